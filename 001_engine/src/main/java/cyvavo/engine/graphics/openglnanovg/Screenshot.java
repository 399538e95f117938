/*
 * Reads the OpenGL back buffer into a direct byte buffer and converts it to a BufferedImage. Rows
 * are flipped and bytes repacked into Java ARGB ints, and the image is written as PNG through
 * ImageIO. The calling thread needs a current OpenGL context, as for any GL call.
 */
package cyvavo.engine.graphics.openglnanovg;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;

import static org.lwjgl.opengl.GL11C.*;

/**
 *
 * Saves the back buffer, the frame about to be shown, as a PNG picture.
 *
 */

public class Screenshot {
	public static void saveScreenShotGL(int width, int height, boolean withAlpha, String path) throws Exception {
		// Four bytes per pixel to match GL_RGBA with GL_UNSIGNED_BYTE; e.g. 1920 x 1080 needs
		// 8,294,400 bytes.
		ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
		glReadBuffer(GL_BACK);
		glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, pixels);

		BufferedImage image = new BufferedImage(width, height, withAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = ((height - 1 - y) * width + x) * 4; // OpenGL rows run bottom up
				// Bytes arrive as R, G, B, A and are packed as A<<24 | R<<16 | G<<8 | B; with
				// withAlpha false, TYPE_INT_RGB ignores the alpha byte.
				int argb = ((pixels.get(i + 3) & 0xff) << 24) | ((pixels.get(i) & 0xff) << 16) | ((pixels.get(i + 1) & 0xff) << 8) | (pixels.get(i + 2) & 0xff);
				image.setRGB(x, y, argb);
			}
		}
		File file = new File(path);
		// A bare file name has no parent folder, so only paths with a folder part get their
		// missing folders created.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}
}
