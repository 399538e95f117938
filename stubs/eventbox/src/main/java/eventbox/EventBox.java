/*
 * Simulates an event box without a serial port. connect starts a single-thread executor, and each
 * answer is queued on it, stored in responseManager and passed to the registered listener.
 * sendTimer schedules a timeout answer after the given milliseconds, and answering before connect
 * throws.
 */
package eventbox;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the event box library (eventbox.jar): one simulated event box,
 * no serial port. connect() reaches it, and each command is answered, on the
 * box's own thread, through the registered listener and the responseManager.
 */
public class EventBox {
	public enum ButtonCode {
		BUTTON1, BUTTON2, BUTTON3, BUTTON4, BUTTON5;

		public static final EnumSet<ButtonCode> NONE = EnumSet.noneOf(ButtonCode.class);
	}

	public enum I2C_MODE { OneShot, Continuously }

	public interface IResponse {
		void getResponse(Response response);
	}

	public ResponseManager responseManager = new ResponseManager();
	IResponse listener;
	ScheduledExecutorService box;
	ScheduledFuture<?> timer;
	long connectTime;

	public EventBox() {
	}

	public void connect() throws Exception {
		box = Executors.newSingleThreadScheduledExecutor();
		connectTime = System.nanoTime();
		answer(Response.Code.Info, 0, "EventBox connected (simulated)");
	}

	public void disconnect() throws Exception {
		if (box != null)
			box.shutdownNow();
		box = null;
	}

	// returns once the box has answered the connect
	public void waitForConnection() throws InterruptedException {
		while (box != null && responseManager.getResponseCount() == 0)
			Thread.sleep(1);
	}

	public void registerResponseListener(IResponse listener) {
		this.listener = listener;
	}

	void answer(Response.Code code, long val, String str) throws Exception {
		if (box == null)
			throw new Exception("EventBox: not connected.");
		Response response = new Response(code, val, str);
		box.execute(() -> deliver(response));
	}

	void deliver(Response response) {
		responseManager.add(response);
		if (listener != null)
			listener.getResponse(response);
	}

	// milliseconds since the connect, the box's own clock
	long time() {
		return (System.nanoTime() - connectTime) / 1000000;
	}

	public void sendInit() throws Exception { answer(Response.Code.Info, 0, "Init"); }
	public void sendVersion() throws Exception { answer(Response.Code.VersionRCV, 0, "EventBox simulator 1.0"); }
	public void sendWav() throws Exception { answer(Response.Code.WavRCV, time(), "Wav"); }
	public void sendWavOff() throws Exception { answer(Response.Code.Info, 0, "Wav off"); }
	public void sendButtonOff() throws Exception { answer(Response.Code.Info, 0, "Buttons off"); }
	public void sendScreenOff() throws Exception { answer(Response.Code.Info, 0, "Screen off"); }
	public void sendMonitor() throws Exception { answer(Response.Code.TimerRCV, time(), "Monitor"); }
	public void sendParPort(int num) throws Exception { answer(Response.Code.Info, num, "ParPort: " + num); }
	public void sendParPortOff() throws Exception { answer(Response.Code.Info, 0, "ParPort off"); }
	public void sendParDirect(int num) throws Exception { answer(Response.Code.Info, num, "ParDirect: " + num); }
	public void sendI2CInit(I2C_MODE mode) throws Exception { answer(Response.Code.Info, 0, "I2C init: " + mode); }
	public void sendI2C_AD_FS() throws Exception { answer(Response.Code.I2CADRCV, 0, "AD FS: "); }
	public void sendI2C_AD_OneShot() throws Exception { answer(Response.Code.I2CADRCV, 0, "AD: "); }
	public void sendI2C_AD_Continuously() throws Exception { answer(Response.Code.I2CADRCV, 0, "AD continuously: "); }

	// each pressed button answers with its code
	public void sendButton(Set<ButtonCode> buttons) throws Exception {
		for (ButtonCode button : buttons)
			answer(Response.Code.values()[button.ordinal()], button.ordinal() + 1, button.toString());
	}

	// the screen answers when it is seen, then the timer with the time it took
	public void sendScreen() throws Exception {
		long start = time();
		answer(Response.Code.ScreenRCV, start, "Screen");
		answer(Response.Code.TimerRCV, time() - start, "Screen timer");
	}

	// times out after timerValue milliseconds
	public void sendTimer(int timerValue) throws Exception {
		if (box == null)
			throw new Exception("EventBox: not connected.");
		responseManager.timerPending = true;
		timer = box.schedule(() -> {
			responseManager.timerPending = false;
			deliver(new Response(Response.Code.TimeoutRCV, timerValue, "Timeout"));
		}, timerValue, TimeUnit.MILLISECONDS);
	}

	public void sendTimerOff() throws Exception {
		if (timer != null)
			timer.cancel(false);
		responseManager.timerPending = false;
		answer(Response.Code.Info, 0, "Timer off");
	}
}
