/*
 * Vertical level meter that shows the live peak of a recording. All instances share one static
 * record driver, so start, stop and listener calls on any meter act on the same recording. Each
 * frame, getGraphicUpdatedControl reads the peak, adds it to the running min/max/average, and
 * draws a gradient bar covered above the level, optional marker lines and a peak-hold needle. init
 * must run before drawing because it builds the rectangle the drawing uses.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Timing;
import cyvavo.engine.controls.recordDevice.IOnRecordFinishedListener;
import cyvavo.engine.controls.recordDevice.IVURecord;
import cyvavo.engine.controls.recordDevice.VU_JavaRecord;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;

public class VUControl extends BaseControl {
	Color backColor = Color.GRAY;
	RectangleD rect;
	float orangeLevel = 0.5f, redLevel = 0.8f;
	/**
	 * Peak-hold state: the needle keeps lastMaxValue until lastMaxTimeWait timestamp units pass
	 * without a higher peak.
	 */
	double lastMaxValue = 0, lastMaxTime = 0, lastMaxTimeWait = 1000;

	/**
	 * Min and max start at out-of-range sentinels so the first sample replaces both; until then
	 * getOverallResult reports 1000 and -1000.
	 */
	double overallMinValue = 1000, overallMaxValue = -1000, overallSum = 0, overallCount = 0;

	double markerWidth = 20;
	double markerLevelLow = 0;
	double markerLevelHigh = 0;

	/**
	 * Shared by every VUControl and created once, by the first constructor call.
	 */
	public static IVURecord recordDriver = null;

	public VUControl(String name) {
		super(ControlType.VU_METER, name);
		// Both branches create the same driver type, and only when none exists yet.
		switch (SoundControl.getSoundDriver()) {
		case JAVA_SOUND:
			if (recordDriver == null)
				recordDriver = new VU_JavaRecord();
			break;
		default:
			if (recordDriver == null)
				recordDriver = new VU_JavaRecord();
			break;
		}

	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color value) {
		backColor = value;
	}

	/********** record driver *****************/
	public void start() throws Exception {
		recordDriver.start();
	}

	public void stop() throws Exception {
		recordDriver.stop();
	}

	public Status getStatus() {
		return recordDriver.getStatus();
	}

	public float getMaximum() {
		return recordDriver.getMaximum();
	}

	public float getRMS() {
		return recordDriver.getRMS();
	}

	public void setEncodingType(VUControl.EncodingType encodingType) {
		recordDriver.setEncodingType(encodingType);
	}

	/**
	 * Builds a listener but does not register it; pass it to registerOnRecordFinishedListener. A
	 * delay of 0 or less ends the page at once, otherwise Timing.sleepEndPage ends it after the
	 * delay.
	 */
	public IOnRecordFinishedListener setOnRecordListenerForPageEnd(Page parent, int delay) {
		class OnRecordFinishedListener implements IOnRecordFinishedListener {
			@Override
			public void onRecordFinished(long timeStamp) {
				if (delay <= 0)
					parent.setEndStatus();
				else {
					Timing.sleepEndPage(parent, delay);
				}
			}
		}
		return new OnRecordFinishedListener();
	}

	public void registerOnRecordFinishedListener(IOnRecordFinishedListener onRecordFinishedListener) {
		recordDriver.registerOnRecordFinishedListener(onRecordFinishedListener);
	}

	public void unregisterOnRecordFinishedListener() {
		recordDriver.unregisterOnRecordFinishedListener();
	}

	/********** record driver *****************/

	@Override
	public void init(boolean reInit) {
		// On reInit, the pixel geometry is recomputed from the original relative values before the
		// rectangle is rebuilt.
		if (reInit) {
			x = cX(xOrig);
			y = cY(yOrig);
			w = cX(wOrig);
			h = cY(hOrig);
		}
		rect = new RectangleD(getAlignedX(false), getAlignedY(false), w, h);
	}

	public double getOverallMinValue() {
		return overallMinValue;
	}

	public double getOverallMaxValue() {
		return overallMaxValue;
	}

	public double getOverallAvgValue() {
		if (overallCount == 0)
			return 0;
		return overallSum / overallCount;
	}

	/**
	 * Formats min, max and average of every peak sampled so far with two decimals.
	 */
	public String getOverallResult() {
		return String.format("Level=[%.2f,%.2f,%.2f]", getOverallMinValue(), getOverallMaxValue(), getOverallAvgValue());
	}

	/**
	 * Levels are in the same 0–1 range as the peak; 0 or less hides that marker.
	 */
	public void setMarkerLevel(double lowLevel, double highLevel) {
		this.markerLevelLow = lowLevel;
		this.markerLevelHigh = highLevel;
	}

	@Override
	public void getGraphicUpdatedControl() {
		// One sample per frame, so the average is taken over drawn frames, not over time.
		float max = getMaximum();
		if (max > overallMaxValue)
			overallMaxValue = max;
		if (max < overallMinValue)
			overallMinValue = max;
		overallSum += max;
		overallCount++;

		// draw levels background from red to green 0-1
		graphics.drawRectangleGradient(rect, new ColorB(Color.RED), new ColorB(Color.GREEN), 3,
				new ColorB(Color.BLACK));

		// cover the part above the current level with the back color
		if (max < 0.95)
			graphics.drawRectangle(rect.x, rect.y, rect.width, (1 - max) * h, new ColorB(backColor), 3,
					new ColorB(Color.BLACK));

		// draw marker lines for low (green) and high (red) level
		if (markerLevelLow > 0)
			graphics.drawLine(rect.x - markerWidth, rect.y + (1 - markerLevelLow) * h, rect.width + 2 * markerWidth, 0,
					1, new ColorB(Color.GREEN));
		// Lines stick out markerWidth on each side; a high level of 0.8 with h = 200 draws at
		// rect.y + 40.
		if (markerLevelHigh > 0)
			graphics.drawLine(rect.x - markerWidth, rect.y + (1 - markerLevelHigh) * h, rect.width + 2 * markerWidth, 0,
					1, new ColorB(Color.RED));

		// draw needle
		long curTime = Timing.getTimeStamp();
		// Once the hold time expires the needle drops to the current peak; within it, only a
		// higher peak moves the needle and restarts the timer.
		if (curTime > lastMaxTime + lastMaxTimeWait) {
			lastMaxValue = max;
			lastMaxTime = curTime;
		} else {
			if (max > lastMaxValue) {
				lastMaxValue = max;
				lastMaxTime = curTime;
			}
		}

		// Needles below 0.05 are not drawn, and peaks of 0.95 or more show a red bar at the top
		// instead of the black needle.
		if (lastMaxValue < 0.95) {
			if (lastMaxValue > 0.05)
				graphics.drawRectangle(rect.x, rect.y + h - lastMaxValue * h, rect.width, 5, new ColorB(Color.BLACK),
						0, null);
		} else
			graphics.drawRectangle(rect.x, rect.y, rect.width, 5, new ColorB(Color.RED), 0, null);

	}

	/**
	 * Set this to false so that cleanup of this control leaves the shared driver running for other
	 * controls.
	 */
	boolean enableCleanup = true;

	public void setEnableCleanup(boolean value) {
		enableCleanup = value;
	}

	@Override
	public void cleanup() throws Exception {
		if (enableCleanup)
			recordDriver.stop();
	}

	public enum Status {
		/**
		 * getValue gives the fixed codes 0, 1 and 2 for these states.
		 */
		IDLE(0), RECORDING(1), STOPPED(2);
		private final int value;

		private Status(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum EncodingType {
		WAV, MP3
	}

}
