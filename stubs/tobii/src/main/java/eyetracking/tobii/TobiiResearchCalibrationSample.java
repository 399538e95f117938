package eyetracking.tobii;

// Stand-in for the Tobii eye tracker library (tobii.jar): where each eye looked at a calibration point.
public class TobiiResearchCalibrationSample {
	public int leftValidity, rightValidity;
	public float leftPosX, leftPosY, rightPosX, rightPosY;
}
