/*
 * Counts eye-tracker gaze samples that land inside a text control and stops once enough net hits
 * build up. start() must run first: it saves the border colour and skips samples already buffered.
 * Each render() then calls compute() on the new samples and shows the active border while the
 * count rises. It sets STOPPED at frameMaxCount, and cleanup() also forces STOPPED.
 */
package cyvavo.engine.controls.eyeTracking;

import cyvavo.engine.controls.TextControl;

import eyetracking.tobii.GazeDataCallback;
import eyetracking.tobii.TobiiResearchGazeData;

import java.awt.Color;
import java.util.ArrayList;

public class TobiiFixationControl extends TextControl {

	public enum Status {
		IDLE, STARTED, STOPPED
	};

	Status status;

	public Status getStatus() {
		return status;
	}

	public TobiiFixationControl(String name) throws Exception {
		super(name);
		this.controlType = ControlType.EYETRACKER_TOBII_FIXATION;
		status = Status.IDLE;
	}

	int frameMaxCount = 60;

	public void setFixationFrames(int frames) {
		frameMaxCount = frames;
	}

	Color borderColorActive = null;

	public void setBorderColorActive(Color value) {
		borderColorActive = value;
	}

	boolean penalizeNonLooks = true;

	public void setPenalizeNonLooks(boolean value) {
		penalizeNonLooks = value;
	}

	Color origBorderColor;

	public void start() throws Exception {
		origBorderColor = this.getBorderColor();
		lastIndex = GazeDataCallback.getGazeDataBuffer().size(); // only the samples of this page count
		status = Status.STARTED;
	}

	int lastIndex = 0;
	int correctCount = 0;

	/**
	 * Scans only samples added since lastIndex. A valid gaze inside the control adds one, and any
	 * other sample subtracts one if penalizeNonLooks is set. Returns true when the net count rose,
	 * e.g. from 10 with 3 hits and 1 miss to 12.
	 */
	boolean compute() {
		ArrayList<TobiiResearchGazeData> gdc = GazeDataCallback.getGazeDataBuffer();
		int curCorrectCount = correctCount;
		int bufSize = gdc.size();
		for (int index = this.lastIndex; index < bufSize; index++) {
			TobiiResearchGazeData item = gdc.get(index);

			if ((item.leftEyeGazeValid || item.rightEyeGazeValid) && super.hitTest(item.x, item.y)) {
				correctCount++;
			} else {
				if (penalizeNonLooks)
					correctCount--;
			}
		}

		// Floors the count at zero, so looking away never leaves a deficit that later hits must
		// repay.
		if (correctCount < 0)
			correctCount = 0;
		this.lastIndex = bufSize;

		if (correctCount - curCorrectCount > 0)
			return true;

		return false;
	}

	public void render() throws Exception {

		boolean looked = compute();
		if (borderColorActive != null) {
			if (looked) {
				this.setBorderColor(this.borderColorActive);
			} else {
				this.setBorderColor(this.origBorderColor);
			}
		}

		if (correctCount >= frameMaxCount) {
			status = Status.STOPPED;
		}

		getGraphicUpdatedControl();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		graphics.setContinuousRenderingBusy(false);
		status = Status.STOPPED;
	}
}
