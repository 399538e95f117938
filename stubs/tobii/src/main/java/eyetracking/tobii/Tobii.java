package eyetracking.tobii;

import cyvavo.engine.Timing;
import cyvavo.engine.graphics.IGraphics;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tobii eye tracker library (tobii.jar): one simulated eye
 * tracker. findEyeTracker() finds it; while started the gaze follows the mouse
 * over the experiment window (GazeDataCallback); a calibration collects the
 * points it is given and succeeds on them.
 */
public class Tobii {
	public enum EyesToTrackType { LEFTONLY, RIGHTONLY, AVERAGE }

	public static GazeDataCallback gazeDataCallback = null; // null: no gaze data subscribed
	static boolean enabled = false;
	static boolean found = false;
	static IGraphics graphics;
	static EyesToTrackType eyesToTrack = EyesToTrackType.AVERAGE;
	static List<TobiiResearchNormalizedPoint2D> calibrationPoints = new ArrayList<>();
	static TobiiResearchCalibrationResult calibrationResult;

	public Tobii(IGraphics graphics, EyesToTrackType eyesToTrackType) {
		Tobii.graphics = graphics;
		Tobii.eyesToTrack = eyesToTrackType;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static boolean getEnabled() {
		return enabled;
	}

	/**
	 * This always succeeds in the stub, without looking for any connected device, so start and
	 * startCalibration never throw after it.
	 */
	public static void findEyeTracker() throws Exception {
		found = true;
	}

	/**
	 * The stub returns a fixed single handle, 1, and setEyeTracker treats that as the only handle
	 * that finds a tracker.
	 */
	public static long[] findAllEyeTrackers() throws Exception {
		return new long[] { 1 };
	}

	public static void setEyeTracker(long eyeTracker) {
		found = eyeTracker == 1;
	}

	// clears the gaze buffer before it starts
	public static void start() throws Exception {
		start(true);
	}

	public static void start(boolean clear) throws Exception {
		if (!found)
			throw new Exception("Tobii: no eye tracker found.");
		if (clear)
			GazeDataCallback.clear();
		gazeDataCallback = new GazeDataCallback();
	}

	public static void stop() throws Exception {
		GazeDataCallback.getGazeDataBuffer();
		gazeDataCallback = null;
	}

	public static void cleanup() throws Exception {
		stop();
		found = false;
	}

	public static long getSystemTimeStamp() throws Exception {
		return Timing.getTimeStamp();
	}

	public static void replay() throws Exception {
		replay(5, Color.RED, 1, Color.BLACK, 1);
	}

	public static void replay(int radius, Color backColor, int lineWidth, Color lineColor) throws Exception {
		replay(radius, backColor, lineWidth, lineColor, 1);
	}

	// draws the gaze samples frame by frame, replayFactor samples per refresh
	public static void replay(int radius, Color backColor, int lineWidth, Color lineColor, int replayFactor) throws Exception {
		ArrayList<TobiiResearchGazeData> samples = new ArrayList<>(GazeDataCallback.gazeDataBuffer);
		for (int end = 0; end < samples.size(); end += Math.max(1, replayFactor)) {
			graphics.beginFrame();
			for (int i = 0; i <= end && i < samples.size(); i++)
				graphics.drawCircle(samples.get(i).x, samples.get(i).y, radius, backColor, lineWidth, lineColor);
			graphics.endFrame();
			graphics.swapBuffers();
			graphics.pollEvents();
		}
	}

	public static void startCalibration() throws Exception {
		if (!found)
			throw new Exception("Tobii: no eye tracker found.");
		calibrationPoints.clear();
	}

	/**
	 * The body is empty in this stub, so collected points stay until the next startCalibration
	 * clears them.
	 */
	public static void endCalibration() throws Exception {
	}

	/**
	 * The stub always reports success, and collecting a point again replaces the earlier entry
	 * with the same coordinates instead of adding a duplicate.
	 */
	public static boolean calibrationCollectData(float x, float y) throws Exception {
		calibrationDiscardData(x, y);
		calibrationPoints.add(new TobiiResearchNormalizedPoint2D(x, y));
		return true;
	}

	public static void calibrationDiscardData(float x, float y) throws Exception {
		calibrationPoints.removeIf(p -> p.x == x && p.y == y);
	}

	// the simulated eyes look exactly at each collected point
	public static TobiiResearchCalibrationResult calibrationComputeAndApply() throws Exception {
		calibrationResult = new TobiiResearchCalibrationResult();
		calibrationResult.status = (calibrationPoints.isEmpty() ? TobiiEnums.TobiiResearchCalibrationStatus.TOBII_RESEARCH_CALIBRATION_FAILURE
				: TobiiEnums.TobiiResearchCalibrationStatus.TOBII_RESEARCH_CALIBRATION_SUCCESS).getValue();
		int valid = TobiiEnums.TobiiResearchCalibrationEyeValidity.TOBII_RESEARCH_CALIBRATION_EYE_VALIDITY_VALID_AND_USED.getValue();
		for (TobiiResearchNormalizedPoint2D p : calibrationPoints) {
			TobiiResearchCalibrationPoint point = new TobiiResearchCalibrationPoint();
			point.positionX = p.x;
			point.positionY = p.y;
			TobiiResearchCalibrationSample sample = new TobiiResearchCalibrationSample();
			sample.leftValidity = sample.rightValidity = valid;
			sample.leftPosX = sample.rightPosX = p.x;
			sample.leftPosY = sample.rightPosY = p.y;
			point.calibrationSamples.add(sample);
			calibrationResult.calibrationPoints.add(point);
		}
		return calibrationResult;
	}

	public static void freeCalibrationResult() throws Exception {
		calibrationResult = null;
	}

	// the calibration data are the collected points, as pairs of floats
	public static void retrieveCalibrationData(TobiiResearchCalibrationData calibrationData) throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(calibrationPoints.size() * 8);
		for (TobiiResearchNormalizedPoint2D p : calibrationPoints)
			buffer.putFloat(p.x).putFloat(p.y);
		calibrationData.data = buffer.array();
		calibrationData.size = calibrationData.data.length;
	}

	public static void applyCalibrationData(TobiiResearchCalibrationData calibrationData) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(calibrationData.data, 0, calibrationData.size);
		calibrationPoints.clear();
		while (buffer.remaining() >= 8)
			calibrationPoints.add(new TobiiResearchNormalizedPoint2D(buffer.getFloat(), buffer.getFloat()));
	}
}
