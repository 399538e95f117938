/*
 * Tests playback and recording through SoundControl and RecordControl on the default sound device,
 * and Wav scaling and stereo output. writeSine builds a 440 Hz mono 16 bit tone that the playback
 * and Wav tests read back. waitFor polls a one-element array that the listener lambdas fill with a
 * time stamp, where -1 means nothing was reported yet. The playback check runs once for each
 * driver, clearing the static driver before choosing one.
 */
package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.*;

import cyvavo.engine.controls.soundDevice.ISound.SoundDriver;
import cyvavo.engine.userdata.UserData;
import cyvavo.engine.utils.wavReader.Wav;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

/**
 * Sound and recording as pages use them, on the machine's default sound device
 * (an ALSA null device where there is no sound card). The working directory is target/.
 */
public class SoundTest {

	// a mono 16 bit sine of the given length and peak (1 = full scale)
	static void writeSine(String path, int ms, double peak) throws Exception {
		// At 44100 frames per second, 200 ms gives 8820 frames, and each mono frame is one 2-byte
		// sample.
		int frames = 44100 * ms / 1000;
		ByteBuffer buffer = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
		// Sample i is peak * 32767 * sin(2π·440·i/44100), so peak 0.5 keeps values within about
		// ±16383.
		for (int i = 0; i < frames; i++)
			buffer.putShort((short) (peak * 32767 * Math.sin(2 * Math.PI * 440 * i / 44100)));
		// AudioSystem.write needs the parent folder to exist.
		new File(path).getParentFile().mkdirs();
		// The format is 44100 Hz, 16 bits, one channel, signed and little-endian (false), which
		// matches the buffer's byte order.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(buffer.array()), new AudioFormat(44100, 16, 1, true, false), frames),
				AudioFileFormat.Type.WAVE, new File(path));
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, and returns the value either way, so a
	 * timeout reaches the caller as -1.
	 */
	static long waitFor(long[] value) throws Exception {
		for (int i = 0; i < 100 && value[0] < 0; i++)
			Thread.sleep(50);
		return value[0];
	}

	void playsOnceAndReportsTheFinish(SoundDriver driver) throws Exception {
		writeSine("stimuli/beep.wav", 200, 0.5);
		// The static driver is cleared first, so the driver passed in is the one set.
		SoundControl.soundDriver = null;
		SoundControl.setSoundDriver(driver);
		SoundControl sound = new SoundControl("sound1", "beep.wav");
		long[] finished = { -1 };
		sound.registerOnSoundFinishedListener(timeStamp -> finished[0] = timeStamp);
		sound.play();
		assertTrue(waitFor(finished) >= 0, "no finish reported");
		assertTrue(sound.getOnset() >= 0 && sound.getOffset() >= sound.getOnset());
		// The time stamp given to the listener is the same value the control reports as its
		// offset.
		assertEquals(finished[0], sound.getOffset());

		// once played it does not play again
		Thread.sleep(200); // the play thread ends just after it reports the finish
		// A second finish report would overwrite this -1 and fail the assertion below.
		finished[0] = -1;
		sound.play();
		Thread.sleep(300);
		assertEquals(-1, finished[0]);
		sound.unload();
	}

	@Test
	void javaSoundPlaysOnce() throws Exception {
		playsOnceAndReportsTheFinish(SoundDriver.JAVA_SOUND);
	}

	@Test
	void portAudioPlaysOnce() throws Exception {
		playsOnceAndReportsTheFinish(SoundDriver.PORTAUDIO);
	}

	@Test
	void recordingIsWrittenUnderTheSubject() throws Exception {
		UserData.setItem("subject", "77");
		File folder = new File("results/77");
		// Earlier answer files are removed so that exactly one matches after this run.
		if (folder.exists())
			for (File f : folder.listFiles())
				f.delete();
		RecordControl record = new RecordControl("record1", "answer");
		// The 200 ms limit ends the recording by itself, which is what fires the finish listener.
		record.setTimeLimit(200);
		long[] finished = { -1 };
		record.registerOnRecordFinishedListener(timeStamp -> finished[0] = timeStamp);
		record.start();
		assertTrue(waitFor(finished) >= 0, "no finish reported");
		// Only files named after the given name with an underscore and the .wav extension count.
		File[] files = folder.listFiles((d, n) -> n.startsWith("answer_") && n.endsWith(".wav"));
		assertEquals(1, files.length);
		assertEquals(1, AudioSystem.getAudioFileFormat(files[0]).getFormat().getChannels());
	}

	@Test
	void wavScalesToThePeakAndMakesStereo() throws Exception {
		writeSine("quiet/quiet.wav", 100, 0.1);
		Wav wav = new Wav("quiet/quiet.wav");
		wav.scale(0.99);
		wav.makeStereo();
		wav.write("quiet/loud.wav");

		AudioInputStream loud = AudioSystem.getAudioInputStream(new File("quiet/loud.wav"));
		assertEquals(2, loud.getFormat().getChannels());
		ByteBuffer samples = ByteBuffer.wrap(loud.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		int max = 0;
		// Reads 16 bit samples while at least two bytes remain, covering both channels.
		while (samples.remaining() > 1)
			max = Math.max(max, Math.abs(samples.getShort()));
		// The peak is taken against 32768, so 0.99 of full scale is about 32440.
		assertEquals(0.99, max / 32768.0, 0.001);
	}
}
