/*
 * Runs an on-screen eye-tracker calibration through the Tobii wrapper and lets the user inspect
 * and redo it. start opens calibration mode, and startCalibration shows each target, optionally as
 * a shrinking ring, and collects data at it. It then computes and applies the calibration and
 * turns the per-point gaze samples into PrecisionRec entries in precisionDic. showResults draws
 * those samples, scaled into the central half of the screen, lets points be picked for
 * recalibration, and loops until space or Accept, after which start frees the result and leaves
 * calibration mode. status records whether calibration mode is open so cleanup can close it, and
 * the tracker's calibration can be saved to or loaded from calib.dat in the working directory.
 */
package cyvavo.engine.controls.eyeTracking;

import cyvavo.engine.Events;
import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import eyetracking.tobii.Tobii;
import eyetracking.tobii.TobiiEnums;
import eyetracking.tobii.TobiiResearchCalibrationData;
import eyetracking.tobii.TobiiResearchCalibrationPoint;
import eyetracking.tobii.TobiiResearchCalibrationResult;
import eyetracking.tobii.TobiiResearchCalibrationSample;
import eyetracking.tobii.TobiiResearchNormalizedPoint2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * All point tables hold normalized coordinates, 0 to 1 across the screen width and height with 0.5
 * at the centre, and are multiplied by graphics.getWidth and getHeight only when drawing.
 */
public class TobiiCalibrateControl extends BaseControl {

    /**
     * Zooming selects the shrinking-ring animation in startCalibration; None shows one static
     * frame per target.
     */
    public enum Zooming {
        Zooming, None
    }

    /**
     * IDLE before start, STARTED while the tracker is in calibration mode, STOPPED once start or
     * cleanup has ended it.
     */
    public enum Status {
        IDLE, STARTED, STOPPED
    }

    /**
     * Field initializers run before this body, so the point tables already exist when the
     * five-point set is chosen, and the radii computed here replace the defaults 50 and 10. With a
     * screen width of 1920 the ring radius is (int) 38.4 = 38 and the dot radius (int) 7.68 = 7,
     * so both scale with the screen.
     */
    public TobiiCalibrateControl(String name) {
        super(ControlType.EYETRACKER_TOBII_CALIBRATE, name);
        this.setNumOfCalibrationPoints(5);
        this.circleRadius = (int) (0.02f * graphics.getWidth());
        this.dotRadius = (int) (0.02f * graphics.getWidth() / 5.0f);
        this.setPointsToCalibrateAdjust();        
        status = Status.IDLE;
    }

    Status status = Status.IDLE;

    public Status getStatus() {
        return status;
    }
    /**
     * Bounds of the control, rebuilt by init from the aligned position and the current size.
     */
    RectangleD rect;

    @Override
    public void init(boolean reInit) {

        // With reInit, position and size are first recomputed from the original values through cX
        // and cY; otherwise the current x, y, w and h are used as they stand.
        if (reInit) {
            this.x = cX(xOrig);
            this.y = cY(yOrig);
            this.w = cX(wOrig);
            this.h = cY(hOrig);
        }

        this.rect = new RectangleD(
                getAlignedX(false),
                getAlignedY(false),
                w,
                h
        );
    }

    /**
     * Stored by setNumOfCalibrationPoints even when the value matches none of the tables.
     */
    int numOfCalibrationPoints;

    /**
     * Save the calibration data
     *
     * @throws Exception
     */
    public void retrieveCalibrationData() throws Exception {

        FileOutputStream fOut = null;
        try {

            TobiiResearchCalibrationData calibrationData = new TobiiResearchCalibrationData();

            // Fills calibrationData with the tracker's current calibration; only the first size
            // bytes of data are meaningful, so both the copy and the write stop at size.
            eyetracking.tobii.Tobii.retrieveCalibrationData(calibrationData);
            // A size of zero writes nothing and leaves any existing calib.dat as it was.
            if (calibrationData.size > 0) {
                
                byte[] buffer = Arrays.copyOf(calibrationData.data, calibrationData.size);
                // Relative path, so the file lands in the process working directory and is
                // overwritten on each save.
                fOut = new FileOutputStream("calib.dat");
                fOut.write(buffer, 0, calibrationData.size);

            }

        } catch (Exception ex) {
            // Any failure, I/O included, is rethrown as a plain Exception carrying only this
            // prefix and the original message.
            throw new Exception("Can't retrieve calibration data.\n" + ex.getMessage());
        } finally {
            // The stream stays null when the tracker returned no data, and is otherwise closed
            // whether or not the write succeeded.
            if (fOut != null) {
                fOut.close();
            }
        }
    }

    /**
     * Apply calibration data
     *
     * @throws Exception
     */
    public void applyCalibrationData() throws Exception {
        try {
            TobiiResearchCalibrationData calibrationData = new TobiiResearchCalibrationData();
            // Reads the whole file written by retrieveCalibrationData and sets size to its length,
            // so the tracker receives exactly the saved bytes; a missing file surfaces as the
            // wrapped exception below.
            calibrationData.data = Files.readAllBytes(Paths.get("calib.dat"));
            calibrationData.size = calibrationData.data.length;
            eyetracking.tobii.Tobii.applyCalibrationData(calibrationData);
        } catch (Exception ex) {
            throw new Exception("Can't apply calibration data.\n"+ex.getMessage());
        }
    }

    /**
     * Start calibrating the eye tracker
     *
     * @throws Exception
     */
    public void start() throws Exception {
        // Calibration mode is entered before any target is shown, and status becomes STARTED only
        // after that call returns, so cleanup knows it must end the mode if anything later throws.
        eyetracking.tobii.Tobii.startCalibration();
        status = Status.STARTED;
        // Null runs the full point set. The results screen appears only when the computation
        // reported success; an Escape press or a finished experiment returns false and skips it.
        boolean result = startCalibration(null);
        if (result) {
            showResults();
        }
        // Freeing the result and ending calibration mode happen here only on the normal path; if
        // startCalibration or showResults throws, these calls are skipped and status stays STARTED
        // for cleanup.
        eyetracking.tobii.Tobii.freeCalibrationResult();
        eyetracking.tobii.Tobii.endCalibration();
        status = Status.STOPPED;

    }

    public int getNumOfCalibrationPoints() {
        return numOfCalibrationPoints;
    }

    public void setNumOfCalibrationPoints(int value) {
        this.numOfCalibrationPoints = value;
        // Only 1, 5 and 9 select a table; any other value leaves pointsToCalibrate as it was,
        // which is null if no table was ever chosen.
        switch (value) {
            case 1: this.pointsToCalibrate = this.pointsToCalibrate1;
                break;
            case 5: this.pointsToCalibrate = this.pointsToCalibrate5;
                break;
            case 9: this.pointsToCalibrate = this.pointsToCalibrate9;
                break;
        }
        // The adjusted copy is rebuilt so showResults and SetMouseAOI match the newly chosen set.
        this.setPointsToCalibrateAdjust();
    }

    TobiiResearchNormalizedPoint2D pointsToCalibrate1[] = {
        new TobiiResearchNormalizedPoint2D(0.5f, 0.5f)
    };

    /**
     * Centre first, then the four corners inset by 0.1 of the screen. Array order is the
     * presentation order and also the index used by mouseAOI and mouseClicked.
     */
    TobiiResearchNormalizedPoint2D pointsToCalibrate5[] = {
        new TobiiResearchNormalizedPoint2D(0.5f, 0.5f),
        new TobiiResearchNormalizedPoint2D(0.1f, 0.1f),
        new TobiiResearchNormalizedPoint2D(0.1f, 0.9f),
        new TobiiResearchNormalizedPoint2D(0.9f, 0.1f),
        new TobiiResearchNormalizedPoint2D(0.9f, 0.9f)
    };

    /**
     * A 3x3 grid on 0.1, 0.5 and 0.9, starting at the centre and then listed out of row order.
     */
    TobiiResearchNormalizedPoint2D pointsToCalibrate9[] = {
        new TobiiResearchNormalizedPoint2D(0.5f, 0.5f),
        new TobiiResearchNormalizedPoint2D(0.1f, 0.1f),
        new TobiiResearchNormalizedPoint2D(0.9f, 0.5f),
        new TobiiResearchNormalizedPoint2D(0.5f, 0.9f),
        new TobiiResearchNormalizedPoint2D(0.1f, 0.9f),
        new TobiiResearchNormalizedPoint2D(0.5f, 0.1f),
        new TobiiResearchNormalizedPoint2D(0.9f, 0.1f),
        new TobiiResearchNormalizedPoint2D(0.1f, 0.5f),
        new TobiiResearchNormalizedPoint2D(0.9f, 0.9f)
    };

    /**
     * Refers to one of the three tables above directly; it is not a copy.
     */
    TobiiResearchNormalizedPoint2D pointsToCalibrate[];
    /**
     * The active points mapped by the same formula as adjustPoint into 0.25 to 0.75, used wherever
     * results are drawn or clicked.
     */
    TobiiResearchNormalizedPoint2D pointsToCalibrateAdjust[];
    /**
     * Points picked on the results screen; showResults fills it and clears it after each
     * recalibration.
     */
    ArrayList<TobiiResearchNormalizedPoint2D> pointsToRecalibrate = new ArrayList<>();
    /**
     * Precision per calibration point, keyed by the coordinates reported in the calibration
     * result. Point2D.Float compares by value, so a key built from the same floats finds the
     * entry.
     */
    HashMap<Point2D.Float, PrecisionRec> precisionDic = new HashMap<>();
    /**
     * One click square per point, built by SetMouseAOI.
     */
    RectangleD mouseAOI[];

    /**
     * Shows each point in turn and collects data for it, then computes and applies the
     * calibration; returns true only when the result status is success. Any exception is rethrown
     * with a class prefix, and the cursor is hidden for the run and shown again in every case.
     */
    boolean startCalibration(ArrayList<TobiiResearchNormalizedPoint2D> pointsToRecalibrate) throws Exception {
        boolean result = false;
        try {
            graphics.hideCursor();

            TobiiResearchNormalizedPoint2D calibrationPoints[];
            // For a recalibration the list is copied into an array, and each point's tracker data
            // is discarded and its old precision entry removed, so the fresh samples replace the
            // earlier ones instead of adding to them.
            if (pointsToRecalibrate != null) {
                calibrationPoints = new TobiiResearchNormalizedPoint2D[pointsToRecalibrate.size()];
                for (int i = 0; i < pointsToRecalibrate.size(); i++) {
                    calibrationPoints[i] = pointsToRecalibrate.get(i);
                }
                for (TobiiResearchNormalizedPoint2D p : pointsToRecalibrate) {
                    Tobii.calibrationDiscardData(p.x, p.y);
                    Point2D.Float pf = new Point2D.Float(p.x, p.y);
                    if (precisionDic.containsKey(pf)) {
                        precisionDic.remove(pf);
                    }
                }
            } else {
                calibrationPoints = this.pointsToCalibrate;
            }

            // escape key
            ArrayList<Integer> keyList = new ArrayList<>(Arrays.asList(27));

            // Escape is checked once per point, before that point is drawn, so a press during an
            // animation takes effect at the next point.
            for (TobiiResearchNormalizedPoint2D point : calibrationPoints) {
                ArrayList<Events.KeyFoundRec> keys = Events.checkKeys(keyList);
                if (keys.size() > 0) {
                    return false;
                }
                // Ten frames with the ring shrinking by a tenth of circleRadius each frame around
                // a fixed dot. With a radius of 50 the ring goes 50, 45, and so on down to 5; the
                // first frame is held 1000 ms and every frame adds 50 ms, about 1.5 s per point.
                if (this.zooming == Zooming.Zooming) {
                    double curCircleRadius = this.circleRadius;
                    for (int step = 0; step < 10; step++) {
                        graphics.clearFrame(this.backColor);
                        graphics.beginFrame();
                        graphics.drawCircle(
                                graphics.getWidth() * point.x,
                                graphics.getHeight() * point.y,
                                curCircleRadius,
                                new ColorB(this.circleColor),
                                this.lineWidthCircle,
                                new ColorB(this.lineColorCircle)
                        );
                        graphics.drawCircle(
                                graphics.getWidth() * point.x,
                                graphics.getHeight() * point.y,
                                this.dotRadius,
                                new ColorB(this.dotColor),
                                this.lineWidthDot,
                                new ColorB(this.lineColorDot)
                        );
                        graphics.endFrame();
                        graphics.swapBuffers();
                        if (step == 0) {
                            Thread.sleep(1000);
                        }
                        curCircleRadius -= this.circleRadius / 10.0;
                        // Floating-point subtraction can leave a tiny negative value after the
                        // last step, so the radius is clamped at 0.
                        if (curCircleRadius < 0) {
                            curCircleRadius = 0;
                        }
                        Thread.sleep(50);
                    }

                } else {
                    // Static variant: one frame of ring and dot held for 750 ms.
                    graphics.clearFrame(backColor);
                    graphics.beginFrame();
                    graphics.drawCircle(
                            graphics.getWidth() * point.x,
                            graphics.getHeight() * point.y,
                            circleRadius,
                            new ColorB(circleColor),
                            this.lineWidthCircle,
                            new ColorB(lineColorCircle)
                    );
                    graphics.drawCircle(
                            graphics.getWidth() * point.x,
                            graphics.getHeight() * point.y,
                            dotRadius,
                            new ColorB(this.dotColor),
                            this.lineWidthDot,
                            new ColorB(lineColorDot)
                    );
                    graphics.endFrame();
                    graphics.swapBuffers();
                    Thread.sleep(750);
                }
                if (eyetracking.tobii.Tobii.calibrationCollectData(point.x, point.y)) {
                    eyetracking.tobii.Tobii.calibrationCollectData(point.x, point.y);
                }
                // Events are polled once per point, so a request to end the experiment stops the
                // run before the next target.
                graphics.pollEvents();
                if (Events.experimentFinished) {
                    return false;
                }
            }

            TobiiResearchCalibrationResult calibrationResult = eyetracking.tobii.Tobii.calibrationComputeAndApply();

            if (calibrationResult.status == TobiiEnums.TobiiResearchCalibrationStatus.TOBII_RESEARCH_CALIBRATION_SUCCESS.getValue()) {
                for (TobiiResearchCalibrationPoint cpoint : calibrationResult.calibrationPoints) {
                    // Points the tracker marked skip, or with zero in either coordinate, get no
                    // precision entry.
                    if (!cpoint.skip && cpoint.positionX != 0 && cpoint.positionY != 0) {

                        PrecisionRec pr = new PrecisionRec();

                        // Each sample becomes one averaged gaze point: the left eye alone, the
                        // right eye alone, or their mean when both are valid and used. For a left
                        // x of 0.40 and a right x of 0.60 the result is 0.50.
                        for (TobiiResearchCalibrationSample cs : cpoint.calibrationSamples) {
                            float avX = 0; // averaged x of both eyes
                            float avY = 0; // averaged y of both eyes
                            if (cs.leftValidity == TobiiEnums.TobiiResearchCalibrationEyeValidity.TOBII_RESEARCH_CALIBRATION_EYE_VALIDITY_VALID_AND_USED.getValue()) {
                                avX = cs.leftPosX;
                                avY = cs.leftPosY;
                            }
                            if (cs.rightValidity == TobiiEnums.TobiiResearchCalibrationEyeValidity.TOBII_RESEARCH_CALIBRATION_EYE_VALIDITY_VALID_AND_USED.getValue()) {
                                // A zero here means the left eye contributed nothing, so the right
                                // value is taken unchanged.
                                if (avX > 0) {
                                    avX = (avX + cs.rightPosX) / 2;
                                } else {
                                    avX = cs.rightPosX;
                                }
                                if (avY > 0) {
                                    avY = (avY + cs.rightPosY) / 2;
                                } else {
                                    avY = cs.rightPosY;
                                }
                            }
                            // Samples with no usable eye keep avX at 0 and are left out of the
                            // precision figures.
                            if (avX > 0) {
                                pr.avXY.add(new TobiiResearchNormalizedPoint2D(avX, avY));
                            }
                        }
                        pr.CalcPrecision();

                        Point2D.Float pf = new Point2D.Float(cpoint.positionX, cpoint.positionY);
                        // put replaces any entry already held for the same coordinates.
                        precisionDic.put(pf, pr);
                    }
                }
                // Success is reported even when no point produced an entry.
                result = true;
            }
        } catch (Exception ex) {
            throw new Exception("TobiiCalibrateControl:\n" + ex.getMessage());
        } finally {
            graphics.showCursor();
        }
        return result;
    }

    /**
     * Interactive results screen. Each pass redraws everything from the current state and then
     * waits for space or a click. Space or Accept return false. Recalibrate reruns only the
     * selected points and Recalibrate All reruns the full set, after which the loop redraws with
     * the updated precisionDic.
     */
    boolean showResults() throws Exception {
        graphics.showCursor();
        // The click squares must be built from the current adjusted points before any click is
        // tested.
        this.SetMouseAOI();
        // Turns on mouse-down capture so clicks reach Events.mouseBuffer.
        Events.mouseDownEnabled = true;
        // create UI elements
        TextControl tbRecalibrate = new TextControl("recalibrate");
        tbRecalibrate.setTextEval("Recalibrate");
        tbRecalibrate.setFont("Roboto-Regular", Font.PLAIN, 18);
        tbRecalibrate.setX(0.5);
        tbRecalibrate.setY(0.90);
        tbRecalibrate.setWidth(0.1);
        tbRecalibrate.setHeight(0.05);
        tbRecalibrate.setBackColor(this.buttonBackColor);
        tbRecalibrate.setForeColor(this.textColor);
        tbRecalibrate.init(false);

        TextControl tbRecAll = new TextControl("recAll");
        tbRecAll.setTextEval("Recalibrate All");
        tbRecAll.setFont("Roboto-Regular", Font.PLAIN, 18);
        tbRecAll.setXAlign(XAlign.LEFT);
        tbRecAll.setX(tbRecalibrate.getRight() + 50.0);
        tbRecAll.setY(0.90);
        tbRecAll.setWidth(0.10f);
        tbRecAll.setHeight(0.05f);
        tbRecAll.setBackColor(this.buttonBackColor);
        tbRecAll.setForeColor(this.textColor);
        tbRecAll.init(false);

        TextControl tbAccept = new TextControl("accept");
        tbAccept.setTextEval("Accept (space)");
        tbAccept.setFont("Roboto-Regular", Font.PLAIN, 18);
        tbAccept.setXAlign(XAlign.LEFT);
        tbAccept.setX(tbRecAll.getRight() + 50.0);
        tbAccept.setY(0.90);
        tbAccept.setWidth(0.1);
        tbAccept.setHeight(0.05f);
        tbAccept.setBackColor(this.buttonBackColor);
        tbAccept.setForeColor(this.textColor);
        tbAccept.init(false);

        // Any selection left over from an earlier results screen is dropped.
        mouseClicked.clear();

        // space key
        ArrayList<Integer> keyList = new ArrayList<>(Arrays.asList(32));

        while (Events.checkKeys(keyList).size() == 0) {
            // Buffers are cleared at the top of each pass, so only input that arrives after this
            // redraw is acted on.
            Events.keyboardBuffer.clear();
            Events.mouseBuffer.clear();
            graphics.clearFrame(backColor);
            graphics.beginFrame();
            // Selected points are outlined in green.
            for (int i : mouseClicked) {
                graphics.drawRectangle(
                        mouseAOI[i],
                        new ColorB(Color.GREEN),
                        lineWidthRect,
                        new ColorB(this.lineColorRect)
                );
            }
            // Targets are drawn at adjusted positions, the same squeezed mapping used for the gaze
            // samples, so the offsets between them appear at half scale.
            for (TobiiResearchNormalizedPoint2D point : this.pointsToCalibrateAdjust) {
                graphics.drawCircle(
                        graphics.getWidth() * point.x,
                        graphics.getHeight() * point.y,
                        circleRadius,
                        new ColorB(circleColor),
                        this.lineWidthCircle,
                        new ColorB(lineColorCircle)
                );
                graphics.drawCircle(
                        graphics.getWidth() * point.x,
                        graphics.getHeight() * point.y,
                        dotRadius,
                        new ColorB(this.dotColor),
                        this.lineWidthDot,
                        new ColorB(lineColorDot)
                );
            }

            // Each gaze sample is drawn as a small circle joined to its target by a white line;
            // drawLine gets the target as origin and the sample minus the target as its second
            // pair. A target at 0.1 with a sample at 0.12 maps to 0.30 and 0.31, so they are 0.01
            // of the screen apart.
            for (Map.Entry<Point2D.Float, PrecisionRec> kvp : precisionDic.entrySet()) {
                for (TobiiResearchNormalizedPoint2D p : kvp.getValue().avXY) {
                    Point2D.Float pAdjust = this.adjustPoint(p);
                    Point2D.Float pOrigAdjust = this.adjustPoint(kvp.getKey().x, kvp.getKey().y);
                    graphics.drawCircle(
                            graphics.getWidth() * pAdjust.x,
                            graphics.getHeight() * pAdjust.y,
                            gazeRadius,
                            new ColorB(gazeColor),
                            lineWidthCircle,
                            new ColorB(circleColor)
                    );
                    graphics.drawLine(
                            graphics.getWidth() * pOrigAdjust.x, // x₀
                            graphics.getHeight() * pOrigAdjust.y, // y₀
                            graphics.getWidth() * (pAdjust.x - pOrigAdjust.x),
                            graphics.getHeight() * (pAdjust.y - pOrigAdjust.y),
                            1,
                            new ColorB(Color.WHITE)
                    );
                }
                // Precision text is placed 40 to the right of the target and 30 and 60 below it, x
                // deviation above y. The format keeps at most four decimals, so 0.012345 prints as
                // 0.0123.
                int xAdj = 40;
                int yAdj1 = 30;
                int yAdj2 = yAdj1 + 30;
                Point2D.Float pAdjust = this.adjustPoint(kvp.getKey().x, kvp.getKey().y);
                DecimalFormat df = new DecimalFormat("#.####");
                graphics.drawTextBox(
                        df.format(kvp.getValue().precX),
                        pAdjust.x * graphics.getWidth() + xAdj,
                        pAdjust.y * graphics.getHeight() + yAdj1,
                        50.0, 30.0,
                        new java.awt.Font("Roboto-Regular", java.awt.Font.BOLD, 12),
                        new ColorB(Color.BLACK),
                        null
                );
                pAdjust = this.adjustPoint(kvp.getKey().x, kvp.getKey().y);
                graphics.drawTextBox(
                        df.format(kvp.getValue().precY),
                        pAdjust.x * graphics.getWidth() + xAdj,
                        pAdjust.y * graphics.getHeight() + yAdj2,
                        50.0, 30.0,
                        new java.awt.Font("Roboto-Regular", java.awt.Font.BOLD, 12),
                        new ColorB(Color.BLACK),
                        null
                );

            }

            // Buttons are drawn last so they sit on top of the circles and lines.
            tbRecalibrate.getGraphicUpdatedControl();
            tbRecAll.getGraphicUpdatedControl();
            tbAccept.getGraphicUpdatedControl();
            graphics.endFrame();
            graphics.swapBuffers();
            Thread.sleep(100);
            // Polls every 100 ms until space or any mouse input arrives.
            while (Events.checkKeys(keyList).size() == 0 && Events.mouseBuffer.size() == 0) {
                Thread.sleep(100);
                graphics.pollEvents();
            }
            if (Events.checkKeys(keyList).size() > 0) {
                return false;
            }

            if (Events.mouseBuffer.size() > 0) {
                // Only the first buffered click is tested against the buttons.
                if (tbRecalibrate.hitTest(Events.mouseBuffer.get(0))) {
                    // Recalibrate with nothing selected changes nothing, and the screen simply
                    // redraws.
                    if (pointsToRecalibrate.size() > 0) {
                        startCalibration(pointsToRecalibrate);
                        pointsToRecalibrate.clear();
                        mouseClicked.clear();
                        graphics.clearFrame(backColor);
                    }
                } else if (tbRecAll.hitTest(Events.mouseBuffer.get(0))) {
                    // Null means nothing is discarded beforehand and the whole set runs again; as
                    // with Recalibrate, the boolean result is not checked, so an Escape abort just
                    // returns to this screen.
                    startCalibration(null);
                    pointsToRecalibrate.clear();
                    mouseClicked.clear();
                    graphics.clearFrame(backColor);
                } else if (tbAccept.hitTest(Events.mouseBuffer.get(0))) {
                    return false;
                } else {
                    // Any other click is tested against every square, edges included; each hit
                    // appends the index and the unadjusted point, so a point clicked twice is
                    // listed twice.
                    for (int i = 0; i < mouseAOI.length; i++) {
                        for (Events.MouseRec mr : Events.mouseBuffer) {
                            if (mr.xPos >= this.mouseAOI[i].x && mr.xPos <= this.mouseAOI[i].x + this.mouseAOI[i].width
                                    && mr.yPos >= this.mouseAOI[i].y && mr.yPos <= this.mouseAOI[i].y + this.mouseAOI[i].height) {
                                mouseClicked.add(i);
                                pointsToRecalibrate.add(new TobiiResearchNormalizedPoint2D(this.pointsToCalibrate[i].x, this.pointsToCalibrate[i].y));
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Indices into mouseAOI of the selected points, used only to draw the green highlight.
     */
    ArrayList<Integer> mouseClicked = new ArrayList<>();

    /**
     * Builds one 100 by 100 pixel square centred on each adjusted point. A point adjusted to 0.3
     * on a 1920-pixel-wide screen gives a square starting at x 576 - 50 = 526.
     */
    void SetMouseAOI() {
        int mouseAOIHalfWidth = 50;
        this.mouseAOI = new RectangleD[this.pointsToCalibrate.length];
        for (int i = 0; i < this.pointsToCalibrateAdjust.length; i++) {
            this.mouseAOI[i] = new RectangleD(
                    (int) (this.pointsToCalibrateAdjust[i].x * graphics.getWidth() - mouseAOIHalfWidth),
                    (int) (this.pointsToCalibrateAdjust[i].y * graphics.getHeight() - mouseAOIHalfWidth),
                    mouseAOIHalfWidth * 2,
                    mouseAOIHalfWidth * 2);
        }
    }

    /**
     * Appearance defaults, public so a caller can change them before start; circleRadius and
     * dotRadius are overwritten by the constructor.
     */
    public Color backColor = Color.GRAY;
    public Color circleColor = Color.RED;
    public Color dotColor = Color.BLACK;
    public Color textColor = Color.WHITE;
    public Color buttonBackColor = Color.DARK_GRAY;
    public Color gazeColor = Color.YELLOW;
    public int gazeRadius = 5;
    public double circleRadius = 50;
    public double borderWidth = 3;
    public double dotRadius = 10;
    public int lineWidthCircle = 1;
    public int lineWidthDot = 1;
    public Color lineColorCircle = Color.BLACK;
    public Color lineColorDot = Color.BLACK;
    public Color lineColorRect = Color.BLACK;
    public int lineWidthRect = 3;

    public Zooming zooming = Zooming.Zooming;

    /**
     * Chooses the point set first, then applies the colours, the ring radius and zooming.
     * dotRadius and the line settings keep their current values.
     */
    public void SetParameters(
            int numOfCalibrationPoints,
            Color backColor,
            Color circleColor,
            Color dotColor,
            int circleRadius,
            Zooming zooming
    ) {
        this.setNumOfCalibrationPoints(numOfCalibrationPoints);
        this.backColor = backColor;
        this.circleColor = circleColor;
        this.dotColor = dotColor;
        this.circleRadius = circleRadius;
        this.zooming = zooming;
        this.setPointsToCalibrateAdjust();
    }

    /**
     * Maps each active point into a new array; pointsToCalibrate must already be set, which the
     * constructor ensures by choosing five points before calling this.
     */
    void setPointsToCalibrateAdjust() {

        this.pointsToCalibrateAdjust = new TobiiResearchNormalizedPoint2D[this.pointsToCalibrate.length];
        for (int i = 0; i < this.pointsToCalibrate.length; i++) {
            this.pointsToCalibrateAdjust[i] = new TobiiResearchNormalizedPoint2D(
                    adjustOffset + adjustFac * this.pointsToCalibrate[i].x,
                    adjustOffset + adjustFac * this.pointsToCalibrate[i].y);
        }
    }

    /**
     * x' = 0.25 + 0.5 x, so 0 maps to 0.25, 0.5 stays at 0.5 and 1 maps to 0.75: the whole screen
     * is shown inside its central half with the centre fixed.
     */
    float adjustFac = 0.5f;
    float adjustOffset = 0.25f;

    Point2D.Float adjustPoint(float x, float y) {
        return adjustPoint(new TobiiResearchNormalizedPoint2D(x, y));
    }

    Point2D.Float adjustPoint(TobiiResearchNormalizedPoint2D p) {
        return new Point2D.Float(adjustOffset + adjustFac * p.x, adjustOffset + adjustFac * p.y);
    }

    /**
     * Gaze points gathered for one calibration point, and their spread along x and along y.
     */
    class PrecisionRec {

        public boolean valid;
        public ArrayList<TobiiResearchNormalizedPoint2D> avXY = new ArrayList<>();
        public double precX;
        public double precY;

        /**
         * Population standard deviation per axis: the mean first, then the root of the mean
         * squared distance from it. Samples at x 0.4 and 0.6 give a mean of 0.5, squared
         * deviations of 0.01 each, and sqrt(0.02 / 2) = 0.1. The sums build on precX and precY,
         * which start at 0 in a new record; with no samples both divisions are 0/0 and the results
         * are NaN.
         */
        public void CalcPrecision() {
            double averageX = 0;
            double averageY = 0;
            for (int i = 0; i < this.avXY.size(); i++) {
                averageX += this.avXY.get(i).x;
                averageY += this.avXY.get(i).y;
            }
            averageX /= this.avXY.size();
            averageY /= this.avXY.size();
            for (int i = 0; i < this.avXY.size(); i++) {
                this.precX += Math.pow(averageX - this.avXY.get(i).x, 2);
                this.precY += Math.pow(averageY - this.avXY.get(i).y, 2);
            }
            this.precX = Math.sqrt(this.precX / this.avXY.size());
            this.precY = Math.sqrt(this.precY / this.avXY.size());
        }
    }

    @Override
    public void cleanup() throws Exception {
        // Frees the result and ends calibration mode only if start was left while that mode was
        // open. status becomes STOPPED either way, so a second call does nothing to the tracker.
        if (status == TobiiCalibrateControl.Status.STARTED) {
            eyetracking.tobii.Tobii.freeCalibrationResult();
            eyetracking.tobii.Tobii.endCalibration();
        }
        this.status = TobiiCalibrateControl.Status.STOPPED;
    }

}
