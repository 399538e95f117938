/*
 * Loads a whole sound file from the stimuli folder into memory and plays it on a background thread
 * through a Java Sound source line. setSound must run first: it reads the format and all bytes and
 * sets the status to LOADED. play then starts a PlayThread, which writes the bytes in chunks,
 * records onset and offset timestamps, and moves the status to PLAYING and then STOPPED, or to
 * ERROR. stop, clear and unload each set a flag that the thread checks between chunks, so playback
 * ends once the chunk being written is done.
 */
package cyvavo.engine.controls.soundDevice;

import cyvavo.engine.Timing;
import cyvavo.engine.controls.SoundControl;
import cyvavo.engine.utils.Tools;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

/**
 *
 * The default sound driver: plays a sound from stimuli/ through Java Sound.
 *
 */

public class Sound_JavaSound implements ISound {

	/**
	 * Without multi-play, play returns quietly once this is STOPPED, so by default a loaded sound
	 * plays only once.
	 */
	SoundControl.Status status = SoundControl.Status.IDLE;
	String path;
	byte[] data;
	AudioFormat format;
	/**
	 * Frames per write; the line is opened with a buffer four times this size in bytes.
	 */
	int framesPerBuffer = 1024;
	IOnSoundFinishedListener onSoundFinishedListener;
	boolean allowMultiPlay = false;
	/**
	 * onset and offset stay -1 until a playback has started or ended.
	 */
	long onset = -1;
	long offset = -1;
	Thread playThread = null;
	/**
	 * Set by the caller and read by the play thread before each chunk.
	 */
	boolean stopThread = false;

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
		this.onSoundFinishedListener = onSoundFinishedListener;
	}

	@Override
	public void unregisterOnSoundFinishedListener() {
		this.onSoundFinishedListener = null;
	}

	// only PortAudio has devices and host APIs
	@Override
	public void setDeviceIndex(int deviceIndex) {
	}

	@Override
	public void setHostApi(SoundControl.HostApi hostApi) {
	}

	@Override
	public void setSound(String path) throws Exception {
		try {
			// The path is relative to stimuli/, so "beep.wav" opens "stimuli/beep.wav".
			this.path = "stimuli/" + path;
			try (AudioInputStream ais = AudioSystem.getAudioInputStream(new File(this.path))) {
				format = ais.getFormat();
				// The whole decoded stream is kept in memory, so playing needs no further file
				// access.
				data = ais.readAllBytes();
			}
			status = SoundControl.Status.LOADED;
		} catch (Exception ex) {
			// The status is not changed on failure, and the message names the path that failed.
			throw new Exception("Sound_JavaSound.setSound: Can't create/initalize sound.\n" + this.path + "\n" + ex.getMessage());
		}
	}

	@Override
	public void setBufferSize(int framesPerBuffer) {
		this.framesPerBuffer = framesPerBuffer;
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
		// Only one play thread may run at a time for this sound.
		if (playThread != null && playThread.isAlive())
			throw new Exception("Sound.play: Sound already playing.");

		if (!allowMultiPlay)
			if (status == SoundControl.Status.STOPPED)
				return;

		if (data == null)
			throw new Exception("Sound.play: Path not set.");

		stopThread = false;
		playThread = new Thread(new PlayThread());
		playThread.setPriority(Thread.MAX_PRIORITY);
		playThread.start();
	}

	@Override
	public void stop() throws Exception {
		if (status == SoundControl.Status.PLAYING)
			stopThread = true;
	}

	@Override
	public void clear() {
		stopThread = true;
	}

	@Override
	public void unload() {
		stopThread = true;
		data = null;
	}

	class PlayThread implements Runnable {

		@Override
		public void run() {
			try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
				// For 16 bit stereo the frame size is 4, so 1024 frames give 4096 bytes per write
				// and a 16384 byte line buffer.
				int bufferBytes = framesPerBuffer * format.getFrameSize();
				line.open(format, bufferBytes * 4);
				line.start();

				// Taken right after the line starts and before any bytes are written.
				onset = Timing.getTimeStamp();
				status = SoundControl.Status.PLAYING;

				// A local reference keeps the array alive, so an unload during playback cannot
				// null it out of the loop.
				byte[] sound = data;
				// The last chunk may be shorter: 10000 bytes with 4096 per write go out as 4096,
				// 4096 and 1808.
				for (int index = 0; index < sound.length && !stopThread; index += bufferBytes)
					line.write(sound, index, Math.min(bufferBytes, sound.length - index));
				// drain waits until the queued audio has played, and it is skipped after a stop so
				// that the line stops promptly.
				if (!stopThread)
					line.drain();
				line.stop();

				// The listener gets the offset before the status becomes STOPPED.
				offset = Timing.getTimeStamp();
				if (onSoundFinishedListener != null) {
					onSoundFinishedListener.onSoundFinished(offset);
				}
				status = SoundControl.Status.STOPPED;
			} catch (Exception ex) {
				// run cannot throw checked exceptions, so errors are shown in a dialog instead.
				status = SoundControl.Status.ERROR;
				JOptionPane.showMessageDialog(null, "Sound: " + path + "\n" + Tools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
			}
		}
	}
}
