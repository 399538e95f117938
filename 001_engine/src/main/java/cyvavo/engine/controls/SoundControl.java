/*
 * Wraps one shared static ISound driver, chosen by driver type, so that every SoundControl plays
 * through the same device object. The static setters pick the driver type, host API and device
 * index, and setDriver builds the matching driver lazily. Instance methods mostly forward loading,
 * playback and status calls to that driver. cleanup clears the driver and waits for playback to
 * end, and an optional listener reports the finish time to Events.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.Timing;
import cyvavo.engine.controls.soundDevice.IOnSoundFinishedListener;
import cyvavo.engine.controls.soundDevice.ISound;
import cyvavo.engine.controls.soundDevice.Sound_Asio;
import cyvavo.engine.controls.soundDevice.Sound_JavaSound;
import cyvavo.engine.controls.soundDevice.Sound_PortAudio;
import cyvavo.engine.graphics.openglnanovg.GraphicsNanoVG;

import org.lwjgl.system.Platform;

/*
 * Sound will create a specific driver (set by setDriver or default) to create an instance
 * of a specific implementation of ISound.
 */

public class SoundControl extends BaseControl {

	public enum HostApi { WASAPI, COREAUDIO, ASIO, ALSA, JACK,
		DIRECTX, OSS, SOUNDMANAGER, MME, WDMKS }
	/**
	 * Each status carries a fixed int code from 0 to 4, read through getValue.
	 */
	public enum Status { IDLE(0), LOADED(1), PLAYING(2), STOPPED(3), ERROR(4);
	
		private final int value;

		Status(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	
	};


	String path;

	String sound; //evaluated sound file for playing

	String soundOrig;
	boolean endPage = false; //if true, then the engine will quit waiting for an event when sound has finished

	/**
	 * Static, so one choice applies to every SoundControl; JAVA_SOUND unless setSoundDriver
	 * changes it.
	 */
	private static ISound.SoundDriver soundDriverType = ISound.SoundDriver.JAVA_SOUND;
	/**
	 * One instance is shared by all controls; it stays null until setDriver runs.
	 */
	public static ISound soundDriver = null;

	boolean allowMultiPlay = false;

	public static ISound.SoundDriver getSoundDriver() {
		return soundDriverType;
	}

	public static void setSoundDriver(ISound.SoundDriver soundDriver) throws Exception {
		// A new type drops the current instance so that setDriver builds one of the new kind; the
		// same type keeps the existing instance.
		if (soundDriverType != soundDriver) {
			SoundControl.soundDriver = null;
		}
		soundDriverType = soundDriver;
		setDriver();
	}

	public SoundControl(String name) throws Exception {
		super(ControlType.SOUND, name);
		setDriver();
	}

	public SoundControl(String name, String path) throws Exception {
		this(name);
		setSoundEval(path);
	}

	public String getSoundEval() {
		return sound;
	}

	public void setSoundEval(String value) throws Exception {
		try {
			sound = value;
			// sound is assigned before the driver call, so it keeps the new path even if loading
			// fails; the error reports soundOrig from setSound, the evaluated path and the
			// driver's message.
			soundDriver.setSound(sound);
		} catch (Exception ex) {
			throw new Exception("Can`t load sound: " + soundOrig + "\n" + 
					"Evaluated to: " + sound + "\n" + ex.getMessage());
		}
	}

	public String getOrigSound() {
		return soundOrig;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String path) {
		soundOrig = path;
	}

	public static void setHostApi(HostApi hostApi) throws Exception {
		// Requires setDriver to have run, either through a constructor or through setSoundDriver.
		if (soundDriver == null) {
			throw new Exception("SoundControl.setHostApi: sound driver not initialized.");
		}
		//check the hostApi works with the current os platform
		if (Platform.get() == Platform.MACOSX) {
			if (hostApi != HostApi.COREAUDIO) {
				throw new Exception("Can't use " + hostApi.name() + " for Mac.");
			}
		} else if (Platform.get() == Platform.WINDOWS) {
			if (hostApi != HostApi.WASAPI && hostApi != HostApi.ASIO
					&& hostApi != HostApi.DIRECTX && hostApi != HostApi.MME
					&& hostApi != HostApi.WDMKS) {
				throw new Exception("Can't use " + hostApi.name() + " for Windows.");
			}
		} else if (Platform.get() == Platform.LINUX) {
			if (hostApi != HostApi.JACK && hostApi != HostApi.ALSA) {
				throw new Exception("Can't use " + hostApi.name() + " for Linux.");
			}
		}		
		soundDriver.setHostApi(hostApi);
	}

	public static void setDeviceIndex(int deviceIndex) throws Exception {
		if (soundDriver == null) {
			throw new Exception("SoundControl.setDeviceIndex: sound driver not initialized.");
		}
		// The type check uses the static type, which matches the instance because setSoundDriver
		// resets the instance on a type change.
		if (soundDriverType != ISound.SoundDriver.PORTAUDIO) {
			throw new Exception("SoundControl.setDeviceIndex: setDeviceIndex can only be used with PortAudio.");
		}
		soundDriver.setDeviceIndex(deviceIndex);
	}

	public static void setDriver() throws Exception {
		// Each case builds a driver only when none exists, so constructors that call this again
		// reuse the shared instance; ASIO on Mac or Linux throws before anything is built.
		switch (soundDriverType) {
		case JAVA_SOUND:
			if (soundDriver == null) {
				soundDriver = new Sound_JavaSound();
			}
			break;
		case PORTAUDIO:
			if (soundDriver == null) {
				soundDriver = new Sound_PortAudio();
			}
			break;
		case ASIO:
			if(Platform.get() != Platform.MACOSX && Platform.get() != Platform.LINUX){
				if (soundDriver == null) {
					soundDriver = new Sound_Asio();
				}
			} else {
				throw new Exception("Can't use ASIO on Mac or Linux.");
			}
			break;		
		}
	}

	//if allowMultiPlay is true then multiple instances of this sound can start simultaneously
	public void setAllowMultiPlay(boolean value) {
		allowMultiPlay = value;
		// Forwarded to the shared driver, so the setting also affects other controls that use it.
		soundDriver.setAllowMultiPlay(value);
	}

	public long getOnset() { 
		return soundDriver.getOnset();
	}

	public long getOffset() {
		return soundDriver.getOffset();
	}

	public void play() throws Exception {
		soundDriver.play();
	}

	public void stop() throws Exception {
		soundDriver.stop();
	}

	public Status getStatus() throws Exception {
		// On an exit request, playback stops before the status is read, so polling callers see the
		// stop.
		if (GraphicsNanoVG.statCheckForExit()) {
			stop();
		}
		return soundDriver.getStatus();
	}
	
	public void setEndPageOnFinish(boolean endPage) {
		if (endPage) {
			// Each true call registers another listener; false only clears the flag and
			// unregisters nothing.
			soundDriver.registerOnSoundFinishedListener(new OnSoundFinishedListener());
		}
		this.endPage = endPage;
	}
	
	public boolean getEndPageOnFinish() {
		return endPage;
	}
	
	public void registerOnSoundFinishedListener(IOnSoundFinishedListener onSoundFinishedListener) {
			soundDriver.registerOnSoundFinishedListener(onSoundFinishedListener);

	}
	
	@Override
	public void cleanup() throws Exception { 
		soundDriver.clear();
		long curTime = Timing.getTimeStamp();
		// Busy-waits until the status leaves PLAYING or 2000 timestamp units pass; started at
		// 1000, it gives up at 3000 and throws, skipping the reset to IDLE and the listener
		// removal.
		while (getStatus() == Status.PLAYING && 
				Timing.getTimeStamp() < curTime + 2000) {
		}
		if (getStatus() == Status.PLAYING) {
			throw new Exception("SoundControl: " + name + "\nTimeout stopping sound.");
		}
		soundDriver.setStatus(Status.IDLE);
		soundDriver.unregisterOnSoundFinishedListener();
	}
	
	public void unload() {
		soundDriver.unload();
	}
	
	//sound object notifies of finish
	class OnSoundFinishedListener implements IOnSoundFinishedListener {
		@Override
		public void onSoundFinished(long timeStamp) {
			// Stores the finish time for the engine's event wait to pick up.
			Events.soundEventReceived = timeStamp;
		}
	}
	
}
