package cyvavo.engine;

import cyvavo.engine.controls.Page;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.lwjgl.glfw.GLFW;

/**
 * All state is static. Constructing a Timing resets the zero point for every getTimeStamp call.
 */
public class Timing {
	// absolute 0 time at experiment start, executed once upon creation
	static long start;
	static long startStamp;
	static long stopStamp;

	public Timing() {
		// set the absolute start time
		start = System.nanoTime();
	}

	// For doing simple stopwatch like timing
	public static void start() {
		startStamp = System.nanoTime();
	}

	public static long getStart() {
		return startStamp;
	}

	public static void stop() {
		stopStamp = System.nanoTime();
	}

	public static long getStop() {
		return stopStamp;
	}

	public static double getDuration() {
		// Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5.
		return ((double) (stopStamp - startStamp)) / 1000000;
	}

	// getTimeStamp, returns a timestamp relative to the start of this class,
	// preferably at the beginning of the experiment
	public static long getTimeStamp() {
		// Truncates, e.g. 1,999,999 ns elapsed gives 1 ms.
		return (long)(((System.nanoTime() - start) / 1000000.));
	}
	
	public static String getTimeStampAsString() {
		return String.valueOf((long)(((System.nanoTime() - start) / 1000000.)));
	}

	public static long getTimeStamp_us() {
		return (long)(((System.nanoTime() - start) / 1000.));
	}
	
	public static String getTimeStamp_us_AsString() {
		return String.valueOf((long)(((System.nanoTime() - start) / 1000.)));
	}


	// Sets the page's status to ENDED once ms milliseconds have elapsed
	public static void sleepEndPage(Page page, int ms) {
		// One single-thread executor per call. The page status is then set from that thread, not
		// the caller's.
		ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
		exec.schedule(new Runnable() {
			public void run() {
				page.status = Page.Status.ENDED;
			}
		}, ms, TimeUnit.MILLISECONDS);
		// The already-scheduled task still runs after shutdown, and the thread then ends.
		exec.shutdown();
	}

	public static void sleepStuffKey(final int key, final int ms,
			final Events events) {
		ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
		exec.schedule(new Runnable() {
			public void run() {
				events.stuffKey(key);
			}
		}, ms, TimeUnit.MILLISECONDS);
		exec.shutdown();
	}

	public static void sleep_nano(int nano) throws Exception {
		try {
			// nano must be within 0..999999, otherwise the IllegalArgumentException is rewrapped
			// below.
			Thread.sleep(0, nano);
		} catch (Exception ex) {
			throw new Exception("Sleep:\n" + ex.getMessage());
		}
	}

	public static void sleep(long ms) throws Exception {
		try {
			// keep polling window events while sleeping
			long endTime = System.nanoTime() + (1000000 * ms);
			while (System.nanoTime() < endTime) {
				GLFW.glfwPollEvents();
				Thread.sleep(1);	
			}
		} catch (Exception ex) {
			// Only the message is kept, and the original exception type is lost.
			throw new Exception("Sleep:\n" + ex.getMessage());
		}
	}

}
