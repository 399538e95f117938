package eventbox;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the event box library (eventbox.jar): the answers received since the last clear.
public class ResponseManager {
	List<Response> responses = new ArrayList<>();
	boolean timerPending = false;

	synchronized void add(Response response) {
		responses.add(response);
	}

	public synchronized void clear() {
		responses.clear();
	}

	public synchronized int getResponseCount() {
		return responses.size();
	}

	public synchronized Response getLastResponse() {
		return responses.isEmpty() ? null : responses.get(responses.size() - 1);
	}

	// true while a timer is running
	public boolean waitForTimer() {
		return timerPending;
	}
}
