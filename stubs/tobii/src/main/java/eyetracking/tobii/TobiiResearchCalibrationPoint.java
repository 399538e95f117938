package eyetracking.tobii;

import java.util.ArrayList;

// Stand-in for the Tobii eye tracker library (tobii.jar): a calibrated point and its samples.
public class TobiiResearchCalibrationPoint {
	public boolean skip;
	public float positionX, positionY;
	public ArrayList<TobiiResearchCalibrationSample> calibrationSamples = new ArrayList<>();
}
