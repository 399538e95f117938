package eyetracking.tobii;

// Stand-in for the Tobii eye tracker library (tobii.jar): stored calibration data.
public class TobiiResearchCalibrationData {
	public byte[] data;
	public int size;
}
