/*
 * ISound implementation that does no audio work. The device, buffer, host API, multi-play,
 * listener and lifecycle calls do nothing, setSound and play throw, onset and offset read -1, and
 * only the status is stored. The static helpers report an empty driver list and throw when a
 * control panel is requested.
 */
package cyvavo.engine.controls.soundDevice;

import cyvavo.engine.controls.SoundControl;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The ASIO driver. ASIO's host library is Windows-only and is not part of this
 * build: no ASIO driver is available, and a sound can't be set.
 *
 */

public class Sound_Asio implements ISound {

	/**
	 * Starts as IDLE and changes only through setStatus, since no other method in this class
	 * touches it.
	 */
	SoundControl.Status status = SoundControl.Status.IDLE;

	public static List<String> getDriverList() {
		return new ArrayList<>();
	}

	public static void openControlPanel(String driverName) throws Exception {
		throw new Exception("No ASIO driver available: " + driverName);
	}

	public static void shutDownAndUnloadDriver() {
	}

	@Override
	public SoundControl.Status getStatus() {
		return status;
	}

	@Override
	public void setStatus(SoundControl.Status status) {
		this.status = status;
	}

	@Override
	public void registerOnSoundFinishedListener(IOnSoundFinishedListener onSoundFinishedListener) {
	}

	@Override
	public void unregisterOnSoundFinishedListener() {
	}

	@Override
	public void setDeviceIndex(int deviceIndex) {
	}

	@Override
	public void setSound(String path) throws Exception {
		// Failing here lets a caller find out, already while loading, that the sound cannot be
		// used; the path is kept in the message.
		throw new Exception("Sound_Asio.setSound: No ASIO driver available.\n" + path);
	}

	@Override
	public void setBufferSize(int framesPerBuffer) {
	}

	@Override
	public void setHostApi(SoundControl.HostApi hostApi) {
	}

	@Override
	public void setAllowMultiPlay(boolean value) {
	}

	@Override
	public long getOnset() {
		// Fixed at -1 because no sound is ever played; getOffset does the same.
		return -1;
	}

	@Override
	public long getOffset() {
		return -1;
	}

	@Override
	public void play() throws Exception {
		throw new Exception("Sound_Asio.play: No ASIO driver available.");
	}

	@Override
	public void stop() throws Exception {
	}

	@Override
	public void clear() {
	}

	@Override
	public void unload() {
	}
}
