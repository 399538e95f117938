package eyetracking.tobii;

// Stand-in for the Tobii eye tracker library (tobii.jar): the status values the engine compares with.
public class TobiiEnums {
	public enum TobiiResearchCalibrationStatus {
		TOBII_RESEARCH_CALIBRATION_FAILURE(0), TOBII_RESEARCH_CALIBRATION_SUCCESS(1);

		int value;
		TobiiResearchCalibrationStatus(int value) { this.value = value; }
		public int getValue() { return value; }
	}

	public enum TobiiResearchCalibrationEyeValidity {
		TOBII_RESEARCH_CALIBRATION_EYE_VALIDITY_INVALID_AND_NOT_USED(-1), TOBII_RESEARCH_CALIBRATION_EYE_VALIDITY_VALID_AND_USED(1);

		int value;
		TobiiResearchCalibrationEyeValidity(int value) { this.value = value; }
		public int getValue() { return value; }
	}
}
