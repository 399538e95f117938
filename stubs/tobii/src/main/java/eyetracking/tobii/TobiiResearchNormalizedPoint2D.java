package eyetracking.tobii;

// Stand-in for the Tobii eye tracker library (tobii.jar): a point in normalized screen coordinates.
public class TobiiResearchNormalizedPoint2D {
	public float x, y;

	public TobiiResearchNormalizedPoint2D(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
