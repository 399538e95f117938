package eventbox;

// Stand-in for the event box library (eventbox.jar): the figures of a number of round trip times.
public class RoundTrip {
	int count;
	int size = 0;
	double total = 0;
	public double average, minimum, maximum;

	public RoundTrip(int count) {
		this.count = count;
	}

	public void add(double time) {
		minimum = size == 0 ? time : Math.min(minimum, time);
		maximum = size == 0 ? time : Math.max(maximum, time);
		total += time;
		size++;
		average = total / size;
	}

	public boolean isFinished() {
		return size >= count;
	}

	public int size() {
		return size;
	}
}
