package eyetracking.tobii;

import cyvavo.engine.Timing;

import java.awt.Point;
import java.util.ArrayList;

/**
 * Stand-in for the Tobii eye tracker library (tobii.jar). While the simulated
 * tracker runs, the gaze follows the mouse: each read of the buffer adds the
 * samples (at the tracker's rate) since the last read, at the cursor position.
 */
public class GazeDataCallback {
	static final int RATE = 60; // samples per second
	static final float DISTANCE = 650; // mm
	static ArrayList<TobiiResearchGazeData> gazeDataBuffer = new ArrayList<>();
	static long lastTimeStamp = -1;

	public static ArrayList<TobiiResearchGazeData> getGazeDataBuffer() {
		if (Tobii.gazeDataCallback != null && Tobii.graphics != null) {
			long now = Timing.getTimeStamp();
			if (lastTimeStamp < 0)
				lastTimeStamp = now - 1000 / RATE;
			Point cursor = Tobii.graphics.getCursorPosition();
			for (; lastTimeStamp + 1000 / RATE <= now; lastTimeStamp += 1000 / RATE)
				gazeDataBuffer.add(sample(lastTimeStamp + 1000 / RATE, cursor, Tobii.graphics.getWidth(), Tobii.graphics.getHeight()));
		}
		return gazeDataBuffer;
	}

	static TobiiResearchGazeData sample(long timeStamp, Point cursor, int width, int height) {
		TobiiResearchGazeData data = new TobiiResearchGazeData();
		data.timeStamp = timeStamp;
		data.x = cursor.x;
		data.y = cursor.y;
		boolean inside = cursor.x >= 0 && cursor.y >= 0 && cursor.x < width && cursor.y < height;
		data.leftEyeGazeValid = inside && Tobii.eyesToTrack != Tobii.EyesToTrackType.RIGHTONLY;
		data.rightEyeGazeValid = inside && Tobii.eyesToTrack != Tobii.EyesToTrackType.LEFTONLY;
		data.leftEyeBoxGazeValid = data.leftEyeGazeValid;
		data.leftEyeGazeX = data.rightEyeGazeX = (float) cursor.x / width;
		data.leftEyeGazeY = data.rightEyeGazeY = (float) cursor.y / height;
		data.leftEyeBoxGazeZ = data.rightEyeBoxGazeZ = inside ? DISTANCE : 0;
		return data;
	}

	static void clear() {
		gazeDataBuffer.clear();
		lastTimeStamp = -1;
	}
}
