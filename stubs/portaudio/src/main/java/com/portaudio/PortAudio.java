package com.portaudio;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.PointerByReference;

/**
 * Stand-in for PortAudio's Java binding (no registry serves it): the calls the
 * engine and ED make, done by Debian's libportaudio2 through JNA. A missing
 * library or a PortAudio error is a RuntimeException.
 */
public class PortAudio {
	static PortAudioLibrary library;

	static PortAudioLibrary lib() {
		if (library == null) {
			try {
				library = Native.load("portaudio", PortAudioLibrary.class);
			} catch (Throwable ex) {
				try {
					library = Native.load("libportaudio.so.2", PortAudioLibrary.class);
				} catch (Throwable ex2) {
					throw new RuntimeException("PortAudio library not found: " + ex2.getMessage());
				}
			}
		}
		return library;
	}

	static int check(int result) {
		if (result < 0)
			throw new RuntimeException("PortAudio: " + lib().Pa_GetErrorText(result).getString(0));
		return result;
	}

	public static void initialize() {
		check(lib().Pa_Initialize());
	}

	public static void terminate() {
		check(lib().Pa_Terminate());
	}

	public static int getHostApiCount() {
		return check(lib().Pa_GetHostApiCount());
	}

	public static int getDeviceCount() {
		return check(lib().Pa_GetDeviceCount());
	}

	public static int getDefaultOutputDevice() {
		return lib().Pa_GetDefaultOutputDevice();
	}

	// a negative index when the host API is not available
	public static int hostApiTypeIdToHostApiIndex(int hostApiType) {
		return lib().Pa_HostApiTypeIdToHostApiIndex(hostApiType);
	}

	public static int hostApiDeviceIndexToDeviceIndex(int hostApi, int hostApiDeviceIndex) {
		return check(lib().Pa_HostApiDeviceIndexToDeviceIndex(hostApi, hostApiDeviceIndex));
	}

	public static HostApiInfo getHostApiInfo(int hostApi) {
		PortAudioLibrary.PaHostApiInfo pa = lib().Pa_GetHostApiInfo(hostApi);
		if (pa == null)
			throw new RuntimeException("PortAudio: no host API " + hostApi);
		HostApiInfo info = new HostApiInfo();
		info.name = pa.name;
		info.deviceCount = pa.deviceCount;
		info.defaultOutputDevice = pa.defaultOutputDevice;
		return info;
	}

	public static DeviceInfo getDeviceInfo(int device) {
		PortAudioLibrary.PaDeviceInfo pa = lib().Pa_GetDeviceInfo(device);
		if (pa == null)
			throw new RuntimeException("PortAudio: no device " + device);
		DeviceInfo info = new DeviceInfo();
		info.name = pa.name;
		info.defaultLowOutputLatency = pa.defaultLowOutputLatency;
		return info;
	}

	// a blocking stream of 32 bit float samples
	public static BlockingStream openStream(StreamParameters inputParameters, StreamParameters outputParameters, int sampleRate, int framesPerBuffer, int flags) {
		PointerByReference stream = new PointerByReference();
		check(lib().Pa_OpenStream(stream, toNative(inputParameters), toNative(outputParameters), sampleRate,
				new NativeLong(framesPerBuffer), new NativeLong(flags), null, null));
		return new BlockingStream(stream.getValue());
	}

	/**
	 * Only the device, channel count and latency are copied, so every stream opened here uses 32
	 * bit float samples, while the binding's own StreamParameters carries a sampleFormat field the
	 * caller can set.
	 */
	static PortAudioLibrary.PaStreamParameters toNative(StreamParameters parameters) {
		if (parameters == null)
			return null;
		PortAudioLibrary.PaStreamParameters pa = new PortAudioLibrary.PaStreamParameters();
		pa.device = parameters.device;
		pa.channelCount = parameters.channelCount;
		pa.suggestedLatency = parameters.suggestedLatency;
		return pa;
	}
}
