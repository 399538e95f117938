/*
 * Opens each file tool of the Tools menu on a shared parent frame, using files made in a temporary
 * folder. Each test fills the tool's fields on the event thread, presses its button and checks the
 * files the tool writes. Tools that answer with a message or a file chooser are handled from the
 * test thread through the Dialogs helpers. Tests that wait for an output file pause briefly before
 * reading it, and every test disposes its tool on the event thread at the end.
 */
package ed.edmain.tools;

import static ed.edmain.Dialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file tools of ED's Tools menu, opened as the menu does, on files made here.
 */
public class ToolsTest {
	/**
	 * A parent frame for the tools, made anew for each test instance and never made visible here.
	 */
	JFrame frame = new JFrame();

	/**
	 * Setting the text with invokeAndWait keeps the change on the event thread and finishes it
	 * before the next click.
	 */
	static void set(javax.swing.JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	@Test
	void createFileListWritesTheFolder(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("pics"));
		Files.write(dir.resolve("pics/cat.png"), new byte[1]);
		CreateFileList tool = open(() -> new CreateFileList(frame), CreateFileList.class);
		// The button is answered by two choices, in order: first the folder to list, then the file
		// to write.
		click(tool, "Source folder");
		choose(dir.resolve("pics").toFile());
		choose(dir.resolve("allFiles.txt").toFile());
		assertTrue(waitUntil(() -> Files.exists(dir.resolve("allFiles.txt"))));
		Thread.sleep(200);
		// The one-byte file only has to exist. Its row holds the full path, an empty relative path
		// because the file lies directly in the chosen folder, the name, and the name without its
		// extension.
		assertEquals(List.of("Path\tRelPath\tName\tNameWOExt", dir.resolve("pics/cat.png") + "\t\tcat.png\tcat"), Files.readAllLines(dir.resolve("allFiles.txt")));
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	void convertPicturesMakesJpgsOverTheBackground(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("png"));
		Files.createDirectories(dir.resolve("jpg"));
		// A new ARGB image is fully transparent, so its jpg should show only the background. Pixel
		// (1,1) must be close to pure red, which allows for jpg compression.
		BufferedImage transparent = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		ImageIO.write(transparent, "png", dir.resolve("png/a.png").toFile());
		ConvertPictures tool = open(() -> new ConvertPictures(frame), ConvertPictures.class);
		click(tool, "Execute");
		// Executing before any path is set is expected to name the missing source path.
		assertTrue(message().contains("Source path not defined."));

		set(tool.srcPathText, dir.resolve("png").toString());
		set(tool.destPathText, dir.resolve("jpg").toString());
		set(tool.backColor, "RED");
		click(tool, "Execute");
		File jpg = dir.resolve("jpg/a.jpg").toFile();
		assertTrue(waitUntil(jpg::exists));
		Thread.sleep(200);
		Color pixel = new Color(ImageIO.read(jpg).getRGB(1, 1));
		assertTrue(pixel.getRed() > 200 && pixel.getGreen() < 50 && pixel.getBlue() < 50, pixel.toString());
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	void renameFilesReplacesInTheNames(@TempDir Path dir) throws Exception {
		// Replacing item_0 with word turns item_01.wav into word1.wav and item_02.wav into
		// word2.wav.
		Files.write(dir.resolve("item_01.wav"), new byte[1]);
		Files.write(dir.resolve("item_02.wav"), new byte[1]);
		RenameFileInFolder tool = open(() -> new RenameFileInFolder(frame), RenameFileInFolder.class);
		set(tool.srcPathText, dir.toString());
		set(tool.find, "item_0");
		set(tool.replace, "word");
		click(tool, "Execute");
		assertTrue(waitUntil(() -> Files.exists(dir.resolve("word1.wav")) && Files.exists(dir.resolve("word2.wav"))));
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	void copyNeededStimuliCopiesAndListsTheMissing(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("stimuli/pics"));
		Files.createDirectories(dir.resolve("needed"));
		Files.write(dir.resolve("stimuli/pics/cat.png"), new byte[1]);
		// The pattern pics/[Pic].png takes the Pic column of each row. cat gives pics/cat.png,
		// which exists and is copied straight into needed. dog gives pics/dog.png, which is
		// missing and becomes the only line of CopyErrors.txt.
		Files.write(dir.resolve("list.txt"), List.of("Word\tPic", "cat\tcat", "dog\tdog"));
		CopyAllNeededStimFromList tool = open(() -> new CopyAllNeededStimFromList(frame), CopyAllNeededStimFromList.class);
		set(tool.srcPathText, dir.resolve("stimuli").toString());
		set(tool.destPathText, dir.resolve("needed").toString());
		set(tool.listPathText, dir.resolve("list.txt").toString());
		set(tool.columnsText, "pics/[Pic].png");
		click(tool, "Execute");
		assertTrue(message().contains("files not found"));
		assertTrue(Files.exists(dir.resolve("needed/cat.png")));
		assertEquals(List.of("pics/dog.png"), Files.readAllLines(dir.resolve("needed/CopyErrors.txt")));
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	void scaleAudioRewritesTheFolder(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("quiet"));
		Files.createDirectories(dir.resolve("loud"));
		byte[] samples = { 0, 0, 0, 16, 0, -16 }; // a mono 16 bit sound, peak 4096
		// The frame length 3 is the six bytes divided by two bytes per mono frame.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(44100, 16, 1, true, false), 3),
				AudioFileFormat.Type.WAVE, dir.resolve("quiet/a.wav").toFile());
		ScaleAudio tool = open(() -> new ScaleAudio(frame), ScaleAudio.class);
		set(tool.srcPathText, dir.resolve("quiet").toString());
		set(tool.destPathText, dir.resolve("loud").toString());
		// Selecting the stereo option is expected to write each mono sample twice, once per
		// channel.
		SwingUtilities.invokeAndWait(() -> find(tool, JRadioButton.class, b -> b.getText().contains("stereo")).setSelected(true));
		click(tool, "Execute");
		assertTrue(waitUntil(() -> Files.exists(dir.resolve("loud/a.wav"))));
		Thread.sleep(200);
		AudioInputStream loud = AudioSystem.getAudioInputStream(dir.resolve("loud/a.wav").toFile());
		assertEquals(2, loud.getFormat().getChannels());
		ByteBuffer scaled = ByteBuffer.wrap(loud.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		// The expected 32440 equals 0.99 × 32768 = 32440.32 with the fraction dropped. The zero
		// samples stay zero, and the negative peak mirrors the positive one.
		assertEquals(List.of(0, 0, 32440, 32440, -32440, -32440), List.of((int) scaled.getShort(), (int) scaled.getShort(), (int) scaled.getShort(),
				(int) scaled.getShort(), (int) scaled.getShort(), (int) scaled.getShort())); // 0.99 of full scale
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	void ipaChartCopiesTheClickedCharacter() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The dialog is built on the event thread, and its checked exception is wrapped
				// because the Runnable cannot throw it.
				new ShowIPA(frame);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		JFrame ipa = null;
		// The chart is found among all frames by its title. If several match, the last one wins;
		// if none does, chart stays null and the click below fails.
		for (Frame f : Frame.getFrames())
			if ("IPA".equals(f.getTitle()))
				ipa = (JFrame) f;
		// An effectively final copy, so the frame can be used inside the lambdas.
		JFrame chart = ipa;
		SwingUtilities.invokeAndWait(() -> find(chart, javax.swing.AbstractButton.class, b -> "ə".equals(b.getText())).doClick());
		// Clicking the character's button is expected to put that character on the system
		// clipboard as a string.
		assertEquals("ə", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		SwingUtilities.invokeAndWait(chart::dispose);
	}
}
