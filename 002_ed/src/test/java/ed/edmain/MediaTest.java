package ed.edmain;

import static org.junit.jupiter.api.Assertions.*;

import ed.edmain.compile.CompileFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

/**
 * An experiment compiled and run by ED whose pages end when their sound has
 * played, their recording is written and their video has shown its frames.
 */
public class MediaTest {

	// the media fixture with the sound and the video it plays, made here
	static Path mediaProject() throws Exception {
		Path dir = CompileRunTest.copyFixture("media");
		Files.createDirectories(dir.resolve("stimuli"));
		byte[] silence = new byte[44100 * 2 / 5]; // 0.2 s
		// Each 16-bit mono frame is two bytes, so the frame count is bytes / 2. That is 17640
		// bytes, 8820 frames, 0.2 s at 44100 Hz.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), new AudioFormat(44100, 16, 1, true, false), silence.length / 2),
				AudioFileFormat.Type.WAVE, dir.resolve("stimuli/beep.wav").toFile());
		// ffmpeg has to be on the path. It writes a one-second test pattern at 25 frames per
		// second, and the test stops unless it exits with 0.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=1",
				"-pix_fmt", "yuv420p", dir.resolve("stimuli/clip.mp4").toString()).inheritIO().start().waitFor());
		return dir;
	}

	@Test
	void soundRecordAndVideoPagesEndThemselves() throws Exception {
		Path dir = mediaProject();

		EDmain ed = CompileRunTest.openFixture(dir, "media");
		CompileRunTest.compileAndRun(ed);

		File result = CompileRunTest.waitForResult(dir, ".edr");
		assertNotNull(result, String.join("\n", ed.edProg.getDebugErrors()));
		String rows = String.join("\n", Files.readAllLines(result.toPath()));
		assertFalse(rows.contains("DURATION"), rows); // no page ended by a duration
		// Exactly one recording is written, under results/3.
		File[] recordings = dir.resolve("results/3").toFile().listFiles((d, n) -> n.startsWith("Rec_3_") && n.endsWith(".wav"));
		assertEquals(1, recordings.length);
	}

	@Test
	void loadOnlyListsTheUsedStimuli() throws Exception {
		Path dir = mediaProject();
		EDmain ed = CompileRunTest.openFixture(dir, "media");
		// LOADONLY writes the stimuli the experiment loads to a .tst file.
		ed.run(CompileFile.TestOptions.LOADONLY);
		File tst = CompileRunTest.waitForResult(dir, ".tst");
		assertNotNull(tst, String.join("\n", ed.edProg.getDebugErrors()));
		// beep.wav is listed once. clip.mp4 is made too but does not appear.
		assertEquals(List.of("StimPath\tStimuli\tCount", "beep.wav\tbeep.wav\t1"), Files.readAllLines(tst.toPath()));
	}
}
