package cyvavo.engine.graphics.vsynclistener;

import cyvavo.engine.controls.Page;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Holds the v-sync listeners. Each one runs once, right after the next buffer
 * swap, and is then dropped.
 *
 */

public class VSyncListenerInitiator {
	List<VSyncListener> listeners = new ArrayList<>();

	public synchronized void add(Page page, VSyncListener listener) {
		listener.page = page;
		listeners.add(listener);
	}

	public synchronized void clear() {
		listeners.clear();
	}

	public synchronized int count() {
		return listeners.size();
	}

	public void executeAll() throws Exception {
		List<VSyncListener> current;
		synchronized (this) {
			current = new ArrayList<>(listeners);
			listeners.clear();
		}
		for (VSyncListener listener : current)
			listener.execute();
	}
}
