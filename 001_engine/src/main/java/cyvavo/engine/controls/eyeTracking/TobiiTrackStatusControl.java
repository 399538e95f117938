/*
 * Draws a status panel for a Tobii eye tracker: a plain area where averaged left and right gaze
 * positions appear as dots, a bottom bar colored by how many eyes were valid, and a right-hand bar
 * colored by average distance, with a level marker and scale labels. render calls computeData at
 * most once per nextTimeInterval. computeData reads only the shared gaze samples added since
 * lastIndex and sets the eye positions, colors and distances that render then draws. start, stop
 * and cleanup drive Tobii and keep the status field in step.
 */
package cyvavo.engine.controls.eyeTracking;

import cyvavo.engine.Timing;
import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import eyetracking.tobii.GazeDataCallback;
import eyetracking.tobii.Tobii;
import eyetracking.tobii.TobiiResearchGazeData;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class TobiiTrackStatusControl extends BaseControl {

	public enum Status {
		IDLE, STARTED, STOPPED
	};

	Status status = Status.IDLE;
	RectangleD rect;

	public Status getStatus() {
		return status;
	}

	float orangeLevel = 0.5f;
	float redLevel = 0.8f;

	@Override
	public void init(boolean reInit) {
		if (reInit) {
			this.x = cX(xOrig);
			this.y = cY(yOrig);
			this.w = cX(wOrig);
			this.h = cY(hOrig);
		}

		// The panel area is rebuilt on each init from the aligned position and current size; on
		// reInit the size and position are first rescaled from their original values.
		rect = new RectangleD(this.getAlignedX(false), this.getAlignedY(false), w, h);
	}

	public void setMarkerLevel(double lowLevel, double highLevel) {
		markerLevelLow = lowLevel;
		markerLevelHigh = highLevel;
	}

	Color backColor = Color.GRAY;

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color value) {
		backColor = value;
	}

	double lastMaxValue = 0;
	int lastIndex = 0;

	Color dataColor;

	public TobiiTrackStatusControl(String name) throws Exception {
		super(ControlType.EYETRACKER_TOBII_TRACKSTATUS, name);
		// One text block per scale label, named dist0 to dist5, so render can draw each label by
		// name.
		textNames = new String[textStr.length];
		for (int i = 0; i < textStr.length; i++) {
			textNames[i] = "dist" + i;
			graphics.addTextBlock(textNames[i], textStr[i]);
		}
		status = Status.IDLE;
	}

	public void start() throws Exception {
		Tobii.start();
		status = Status.STARTED;
	}

	public void stop() throws Exception {
		Tobii.stop();
		status = Status.STOPPED;
	}

	ArrayList<Integer> distanceArray = new ArrayList<Integer>();

	Point2D.Float leftEye = new Point2D.Float();
	Point2D.Float rightEye = new Point2D.Float();

	final boolean useAverage = true;
	int distance;

	void computeData() {
		int quality = 0;
		// Cleared first so render averages only this batch; on the early return the eye positions
		// and colors from the previous call stay as they were.
		distanceArray.clear();
		if (Tobii.gazeDataCallback == null)
			return;

		float leftXTot = 0, leftYTot = 0;
		int leftCount = 0;
		float rightXTot = 0, rightYTot = 0;
		int rightCount = 0;
		// -1 marks an eye with no valid sample, which render's greater-than-zero checks skip.
		leftEye.x = -1;
		leftEye.y = -1;
		rightEye.x = -1;
		rightEye.y = -1;

		ArrayList<TobiiResearchGazeData> gdc = GazeDataCallback.getGazeDataBuffer();
		int bufSize = gdc.size();
		// Starting at lastIndex reads each buffered sample only once across calls.
		for (int index = this.lastIndex; index < bufSize; index++) {
			TobiiResearchGazeData item = gdc.get(index);

			// Each sample adds 2 to quality when both eyes are valid, 1 for one eye and 0 for
			// none.
			if (!item.leftEyeGazeValid && !item.rightEyeGazeValid) {
				quality += 0;
			} else if (item.leftEyeGazeValid && item.rightEyeGazeValid) {
				quality += 2;
			} else {
				quality += 1;
			}

			// Each eye's box Z is divided by 10 and truncated; with two values they are averaged,
			// e.g. 612 and 628 give 61, then (61 + 62.8) / 2 = 61.9, truncated to 61.
			int distance = 0;
			if (item.leftEyeBoxGazeValid)
				distance = (int) (item.leftEyeBoxGazeZ / 10);

			if (item.rightEyeGazeValid) {
				if (distance == 0)
					distance = (int) (item.rightEyeBoxGazeZ / 10);
				else
					distance = (int) ((distance + (item.rightEyeBoxGazeZ / 10)) / 2);
			}

			// Zero means no distance for this sample, so the sample is left out of the average and
			// of the quality divisor.
			if (distance > 0)
				distanceArray.add(distance);

			if (item.leftEyeGazeValid) {
				leftXTot += item.leftEyeGazeX;
				leftYTot += item.leftEyeGazeY;
				leftCount++;
			}

			if (item.rightEyeGazeValid) {
				rightXTot += item.rightEyeGazeX;
				rightYTot += item.rightEyeGazeY;
				rightCount++;
			}

		}

		// A positive sum implies at least one valid sample, so the count is never zero here.
		if (leftXTot > 0 && leftYTot > 0) {
			leftEye.x = leftXTot / leftCount;
			leftEye.y = leftYTot / leftCount;

		}

		if (rightXTot > 0 && rightYTot > 0) {
			rightEye.x = rightXTot / rightCount;
			rightEye.y = rightYTot / rightCount;

		}

		this.lastIndex = bufSize;

		// Quality is divided by twice the number of samples with a distance, e.g. 5 such samples
		// and quality 9 give 0.9, which is green, while quality 6 gives 0.6, which is orange.
		float q = distanceArray.size() == 0 ? 0 : quality / (2f * distanceArray.size());
		if (q > 0.8) {
			dataColor = Color.GREEN;
		} else if (q < 0.1) {
			dataColor = Color.RED;
		} else {
			dataColor = Color.ORANGE;
		}

		if (this.distanceArray.size() > 0) {
			// Green from 60 to 65, red at 55 or less or 70 or more, orange for 56 to 59 and 66 to
			// 69.
			this.distance = (int) distanceArray.stream().mapToDouble(x -> (int) x).average().getAsDouble();
			if (this.distance >= 60 && this.distance <= 65) {
				distanceColor = Color.GREEN;
			} else if (this.distance <= 55 || this.distance >= 70) {
				distanceColor = Color.RED;
			} else {
				distanceColor = Color.ORANGE;
			}
		} else {
			this.distance = 0;
			distanceColor = Color.RED;
		}

	}

	Color distanceColor = Color.RED;

	int eyeRadius = 20;
	int barHeight = 25;
	int barDistWidth = 25;
	float barDistMin = 50f;
	float barDistMax = 75f;
	int barDistLevelHeight = 5;

	ColorB lineColor = new ColorB(Color.BLACK);
	ColorB backGroundColor = new ColorB(Color.BLACK);
	ColorB ColorDistBackGround = new ColorB(Color.GRAY);
	ColorB colorDistLevel = new ColorB(Color.BLACK);
	ColorB colorPlainBackGround = new ColorB(Color.BLACK);
	ColorB textForeColor = new ColorB(Color.BLUE);
	ColorB textBackColor = new ColorB(Color.GRAY);
	ColorB colorBackGround = new ColorB(Color.WHITE);
	ColorB colorBar = new ColorB(Color.RED);
	ColorB colorDot = new ColorB(Color.WHITE);
	ColorB textColor = new ColorB(Color.BLACK);
	Font textFont = new Font("Roboto-Regular", Font.BOLD, 12);
	long nextTimeInterval = 150;

	String[] textStr = { "50", "55", "60", "65", "70", "75" };
	String[] textNames;
	float lastLeftEyeX = 0;
	float lastLeftEyeY = 0;
	float lastRightEyeX = 0;
	float lastRightEyeY = 0;
	long nextTime = 0;

	public void render() {

		boolean useOld = false;
		// Between refreshes useOld makes the eye dots reuse their last stored positions.
		if (Timing.getTimeStamp() < nextTime) {
			useOld = true;
		} else {
			nextTime = Timing.getTimeStamp() + nextTimeInterval;
			computeData();
		}

		int distance = 0;
		if (this.distanceArray.size() > 0) {
			distance = (int) distanceArray.stream().mapToDouble(x -> (int) x).average().getAsDouble();
		}

		graphics.drawRectangle(rect.x, rect.y, rect.width - barDistWidth, rect.height - barHeight, colorPlainBackGround,
				3, lineColor);

		graphics.drawRectangle(rect.x, rect.y + rect.height - barHeight, rect.width, barHeight, new ColorB(dataColor),
				3, lineColor);

		graphics.drawRectangle(rect.x + rect.width - barDistWidth, rect.y, barDistWidth, rect.height - barHeight,
				new ColorB(distanceColor), 3, lineColor);

		if (distance > 0) {
			// Maps distance 50 to 75 onto the right bar, e.g. height 225, barHeight 25 and
			// distance 60 give 225 - 0.4 * 200 = 145.
			int barDistLevel = (int) (rect.height
					- ((distance - barDistMin) / (barDistMax - barDistMin)) * (rect.height - barHeight));

			// The marker is drawn only between the panel top and the top of the bottom bar, so
			// distance 50 (offset 225) is skipped.
			if (rect.y + barDistLevel >= rect.y && rect.y + barDistLevel <= rect.y + rect.height - barHeight)
				graphics.drawRectangle(rect.x + rect.width - barDistWidth, rect.y + barDistLevel, barDistWidth,
						barDistLevelHeight, colorDistLevel, 1, lineColor);
		}

		// Labels step upward by (height - barHeight) / 5 and skip index 0, so only 55 to 70 are
		// drawn; with 200 that puts 55 at rect.y + 150 and 70 at rect.y + 30.
		for (int i = 0, y2 = (int) (rect.y + rect.height - barHeight - 10); i < textStr.length - 1; i++, y2 -= (rect.height
				- barHeight) / (textStr.length - 1))
			if (i > 0)
				graphics.drawText(textNames[i], rect.x + rect.width + 10, y2, 100, 100, textFont, textColor, null,
						TextControl.HorizAlign.LEFT, TextControl.VertAlign.CENTER, null, 0);

		if (distance == 0)
			return;

		Rectangle2D r;

		// Gaze coordinates are scaled by the panel size, so they act as fractions of it; fresh
		// positions are saved for reuse until the next refresh.
		if (leftEye.x > 0 && leftEye.y > 0 && !useOld) {
			r = new Rectangle2D.Float((float) (leftEye.x * rect.width), (float) (leftEye.y * rect.height), 2 * eyeRadius,
					2 * eyeRadius);
			lastLeftEyeX = leftEye.x;
			lastLeftEyeY = leftEye.y;
		} else {
			r = new Rectangle2D.Float((float) (lastLeftEyeX * rect.width), (float) (lastLeftEyeY * rect.height),
					2 * eyeRadius, 2 * eyeRadius);
		}
		graphics.drawCircle(rect.x + r.getX(), rect.y + r.getY(), eyeRadius, colorDot, 1, lineColor);

		if (rightEye.x > 0 && rightEye.y > 0 && !useOld) {
			r = new Rectangle2D.Float((float) (rightEye.x * rect.width), (float) (rightEye.y * rect.height), 2 * eyeRadius,
					2 * eyeRadius);
			lastRightEyeX = rightEye.x;
			lastRightEyeY = rightEye.y;
		} else {
			r = new Rectangle2D.Float((float) (lastRightEyeX * rect.width), (float) (lastRightEyeY * rect.height),
					2 * eyeRadius, 2 * eyeRadius);
		}
		graphics.drawCircle(rect.x + r.getX(), rect.y + r.getY(), eyeRadius, colorDot, 1, lineColor);

	}

	double markerWidth = 20;

	double markerLevelLow = 0;
	double markerLevelHigh = 0;

	boolean enableCleanup = true;

	@Override
	public void cleanup() throws Exception {
		// Also clears the continuous-rendering busy flag, besides stopping the tracker.
		Tobii.stop();
		graphics.setContinuousRenderingBusy(false);
		status = Status.STOPPED;
	}
}
