package eyetracking.tobii;

// Stand-in for the Tobii eye tracker library (tobii.jar): one gaze sample.
public class TobiiResearchGazeData {
	public long timeStamp;
	public int line;
	public double x, y; // gaze point in window pixels
	public boolean leftEyeGazeValid, rightEyeGazeValid, leftEyeBoxGazeValid;
	public float leftEyeGazeX, leftEyeGazeY, rightEyeGazeX, rightEyeGazeY; // normalized
	public float leftEyeBoxGazeZ, rightEyeBoxGazeZ; // distance to the tracker in mm
}
