/*
 * Plays a WAV stimulus through PortAudio's blocking-stream API. setSound reads the samples into a
 * float array, picks an output device from the chosen host API or from an explicit index, and
 * opens a stream. play then starts a high-priority thread that writes the samples in buffer-sized
 * chunks, records onset and offset timestamps, and notifies the listener. The status, stopThread
 * and quit fields are shared between the caller and that thread, and they control stopping and
 * stream cleanup. setSound must run before play; the static helpers list host APIs and devices.
 */
package cyvavo.engine.controls.soundDevice;

import com.portaudio.BlockingStream;
import com.portaudio.DeviceInfo;
import com.portaudio.HostApiInfo;
import com.portaudio.PortAudio;
import com.portaudio.StreamParameters;

import cyvavo.engine.Timing;
import cyvavo.engine.controls.SoundControl;
import cyvavo.engine.io.WavReader;
import cyvavo.engine.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.lwjgl.system.Platform;

public class Sound_PortAudio implements ISound {

	/**
	 * The play thread sets this to PLAYING once output starts and to STOPPED once it has finished.
	 * play, stop and clear each read it to decide what to do.
	 */
	SoundControl.Status status = SoundControl.Status.IDLE;
	String path;
	BlockingStream stream;
	float[] floatAr;
	int framesPerBuffer;
	boolean quit = false;
	int numOfFrames;
	/**
	 * A left shift by this value turns a frame count into a float count. For mono the shift is 0
	 * and for stereo it is 1, so 256 stereo frames give 512 floats.
	 */
	int numOfChannelsShift;
	boolean loaded = false;
	int deviceIndex = -1;
	IOnSoundFinishedListener onSoundFinishedListener;
	int hostApiType;
	String hostApiStr;
	boolean allowMultiPlay = false;
	long onset = -1;
	long offset = -1;
	Thread playThread = null;
	boolean stopThread = false;

	@Override
	public SoundControl.Status getStatus() {
		return status;
	}

	@Override
	public void setStatus(SoundControl.Status status) {
		this.status = status;
	}

	/**
	 * Picks a default PortAudio host API type id from the OS; setHostApi can replace it before
	 * setSound runs.
	 */
	public Sound_PortAudio() {

		// PortAudio host API type ids
		switch (Platform.get()) {
			case LINUX:
				hostApiType = 8; // ALSA
				break;
			case MACOSX:
				hostApiType = 5; // CoreAudio
				break;
			case WINDOWS:
				hostApiType = 13; // WASAPI
				break;
			default:
				hostApiType = 2; // MME
				break;
		}
	}

	@Override
	public void registerOnSoundFinishedListener(IOnSoundFinishedListener onSoundFinishedListener) {

		this.onSoundFinishedListener = onSoundFinishedListener;
	}

	@Override
	public void unregisterOnSoundFinishedListener() {

		if (this.onSoundFinishedListener != null)
			this.onSoundFinishedListener = null;
	}

	@Override
	public void setDeviceIndex(int deviceIndex) {

		this.deviceIndex = deviceIndex;
	}

	@Override
	public void setSound(String path) throws Exception {

		try {
			// Sound paths are resolved relative to the stimuli directory.
			this.path = "stimuli/" + path;
			WavReader wavReader = new WavReader();
			floatAr = wavReader.readFromFile(this.path);

			// PortAudio is initialized at most once per instance, however often setSound is
			// called.
			if (!loaded) {
				PortAudio.initialize();
				loaded = true;
			}
			int deviceId = PortAudio.getDefaultOutputDevice();
			// An index of -1 means no device was set explicitly, so the default output device of
			// the selected host API is used. The method fails if that host API is not available on
			// this machine.
			if (deviceIndex == -1) {
				int hostApiIndex = PortAudio.hostApiTypeIdToHostApiIndex(hostApiType);
				if (hostApiIndex < 0)
					throw new Exception("Sound_PortAudio: can't initialize hostApi -> " + hostApiStr);
				HostApiInfo hostApiInfo = PortAudio.getHostApiInfo(hostApiIndex);
				deviceId = hostApiInfo.defaultOutputDevice;
			} else {
				deviceId = deviceIndex;
			}

			DeviceInfo deviceInfo = PortAudio.getDeviceInfo(deviceId);

			StreamParameters streamParameters = new StreamParameters();
			streamParameters.channelCount = wavReader.getChannelCount();
			streamParameters.device = deviceId;
			streamParameters.suggestedLatency = deviceInfo.defaultLowOutputLatency;

			// Resets the chunk size to 256 frames, so a setBufferSize call made before setSound is
			// overwritten.
			framesPerBuffer = 256;
			int flags = 0;
			numOfFrames = (int) wavReader.getFrameLength();
			numOfChannelsShift = wavReader.getChannelCount() - 1;

			stream = PortAudio.openStream(null, streamParameters, (int) wavReader.getSampleRate(), framesPerBuffer, flags);

		} catch (Exception ex) {
			throw new Exception("Sound_PortAudio.setSound: Can't create/initalize sound.\n" + this.path + "\n" + ex.getMessage());
		}

	}

	@Override
	public void setBufferSize(int framesPerBuffer) {

		this.framesPerBuffer = framesPerBuffer;
	}

	public static List<HostApiInfo> getHostApis() {

		List<HostApiInfo> list = new ArrayList<HostApiInfo>();

		int hostCount = PortAudio.getHostApiCount();
		for (int i = 0; i < hostCount; i++) {
			HostApiInfo hai = PortAudio.getHostApiInfo(i);
			list.add(hai);
		}

		return list;
	}

	public static List<DeviceInfo> getDeviceInfo() {

		List<DeviceInfo> list = new ArrayList<DeviceInfo>();

		int deviceCount = PortAudio.getDeviceCount();
		for (int i = 0; i < deviceCount; i++) {

			DeviceInfo di = PortAudio.getDeviceInfo(i);
			list.add(di);
		}

		return list;
	}

	public static void initialize() {

		PortAudio.initialize();
	}

	public static void terminate() {

		PortAudio.terminate();
	}

	/**
	 * Probes PortAudio host API type ids 0 to 14 and skips those with no index on this machine.
	 * The result maps each global device index to "hostApi:device", sorted by index.
	 */
	public static TreeMap<Integer, String> getExtendedInfo() {

		TreeMap<Integer, String> list = new TreeMap<Integer, String>();

		// get devices
		for (int hostApiType = 0; hostApiType < 15; hostApiType++) {

			int hostApiIndex = PortAudio.hostApiTypeIdToHostApiIndex(hostApiType);

			if (hostApiIndex >= 0) {
				HostApiInfo info = PortAudio.getHostApiInfo(hostApiIndex);

				for (int apiDeviceIndex = 0; apiDeviceIndex < info.deviceCount; apiDeviceIndex++) {
					int deviceIndex = PortAudio.hostApiDeviceIndexToDeviceIndex(hostApiIndex, apiDeviceIndex);
					DeviceInfo deviceInfo = PortAudio.getDeviceInfo(deviceIndex);
					list.put(deviceIndex, info.name + ":" + deviceInfo.name);
				}

			}

		}
		return list;
	}

	@Override
	public void setHostApi(SoundControl.HostApi hostApi) {
		hostApiStr = hostApi.toString();

		// PortAudio host API type ids
		switch (hostApi) {
			case WASAPI:
				hostApiType = 13;
				break;
			case COREAUDIO:
				hostApiType = 5;
				break;
			case ASIO:
				hostApiType = 3;
				break;
			case ALSA:
				hostApiType = 8;
				break;
			case JACK:
				hostApiType = 12;
				break;
			case DIRECTX:
				hostApiType = 1;
				break;
			case OSS:
				hostApiType = 7;
				break;
			case SOUNDMANAGER:
				hostApiType = 4;
				break;
			case MME:
				hostApiType = 2;
				break;
			case WDMKS:
				hostApiType = 11;
				break;
			default:
				break;
		}

	}

	@Override
	public void setAllowMultiPlay(boolean value) {

		allowMultiPlay = value;

	}

	@Override
	public long getOnset() {
		return onset;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public void play() throws Exception {

		quit = false;

		if (playThread != null && playThread.isAlive())
			throw new Exception("Sound.play: Sound already playing.");

		// Without multi-play, a sound that has already finished is silently not played again.
		if (!allowMultiPlay)
			if (status == SoundControl.Status.STOPPED)
				return;

		if (path == null || path.length() == 0)
			throw new Exception("Sound.play: Path not set.");

		stopThread = false;
		playThread = new Thread(new PlayThread());
		playThread.setPriority(Thread.MAX_PRIORITY);
		playThread.start();

	}

	@Override
	public void stop() throws Exception {

		// This only raises a flag. The play thread checks it between chunks, so output ends after
		// the current write returns.
		if (status == SoundControl.Status.PLAYING)
			stopThread = true;
	}

	@Override
	public void clear() {

		// While playing, quit makes the thread's finally block stop and close the stream. When
		// idle, the stream is stopped and closed here directly.
		if (status == SoundControl.Status.PLAYING) {
			quit = true;
			stopThread = true;
		} else if (stream != null) {
			if (stream.isActive())
				stream.stop();
			stream.close();
		}

	}

	@Override
	public void unload() {

		if (loaded)
			PortAudio.terminate();
	}

	class PlayThread extends Thread {

		@Override
		public void run() {

			try {
				stream.start();

				int index = 0;
				int framesLeft = numOfFrames;

				// The onset is taken after the stream has started but before the first write.
				onset = Timing.getTimeStamp();
				status = SoundControl.Status.PLAYING;

				// Example: with 600 mono frames and 256-frame chunks, the writes are 256, 256 and
				// 88 frames. The last chunk is clipped to framesLeft.
				while ((framesLeft > 0) && (!stopThread)) {

					int framesToWrite = framesPerBuffer;

					if (framesLeft < framesPerBuffer) {
						framesToWrite = framesLeft;
					}

					// Each write copies exactly framesToWrite frames' worth of floats, starting at
					// the running float index.
					stream.write(Arrays.copyOfRange(floatAr, index, index + (framesToWrite << numOfChannelsShift)), framesToWrite);
					framesLeft -= framesToWrite;
					index += framesToWrite << numOfChannelsShift;
				}

				offset = Timing.getTimeStamp();
				stream.stop();

				// Only multi-play sounds keep the stream open so that they can be replayed.
				if (!allowMultiPlay)
					stream.close();

				// The listener is called before status becomes STOPPED, so during the callback the
				// status still reads PLAYING.
				if (onSoundFinishedListener != null) {
					onSoundFinishedListener.onSoundFinished(offset);
				}
				status = SoundControl.Status.STOPPED;
			} catch (Exception ex) {

				// Errors on the play thread are shown in a dialog because they cannot reach the
				// caller of play.
				JOptionPane.showMessageDialog(null, "Sound: " + getName() + "\n" + Tools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
			} finally {
				// This covers exceptions and quit requests: a stream left active is stopped and
				// closed unless it is a multi-play sound that was not cleared.
				if (stream != null && stream.isActive() && (quit || (!allowMultiPlay))) {
					stream.stop();
					stream.close();
				}
			}
		}
	}

}
