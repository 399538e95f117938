package eyetracking.tobii;

import java.util.ArrayList;

// Stand-in for the Tobii eye tracker library (tobii.jar): the result of a calibration.
public class TobiiResearchCalibrationResult {
	public int status;
	public ArrayList<TobiiResearchCalibrationPoint> calibrationPoints = new ArrayList<>();
}
