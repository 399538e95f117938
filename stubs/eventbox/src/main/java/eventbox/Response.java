package eventbox;

// Stand-in for the event box library (eventbox.jar): one answer of the box.
public class Response {
	public enum Code { Button1RCV, Button2RCV, Button3RCV, Button4RCV, Button5RCV, WavRCV, ScreenRCV, TimeoutRCV, TimerRCV, VersionRCV, I2CADRCV, ErrorRCV, Info }

	Code code;
	long val;
	String str;
	String errStr = "";
	long systemTime = System.nanoTime() / 1000000;

	Response(Code code, long val, String str) {
		this.code = code;
		this.val = val;
		this.str = str;
	}

	public Code getCode() {
		return code;
	}

	public long getVal() {
		return val;
	}

	public String getStr() {
		return str;
	}

	public String getErrStr() {
		return errStr;
	}

	public long getSystemTime() {
		return systemTime;
	}
}
