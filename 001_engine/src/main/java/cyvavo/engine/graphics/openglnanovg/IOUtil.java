/*
 * Reads a whole file into a direct LWJGL buffer that grows while reading, and returns it flipped
 * so that it holds exactly the file's bytes.
 */
package cyvavo.engine.graphics.openglnanovg;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.lwjgl.BufferUtils;

/**
 *
 * Reads a file, e.g. a font, into a direct buffer for NanoVG.
 *
 */

public class IOUtil {
	public static ByteBuffer ioResourceToByteBuffer(String resource, int bufferSize) throws IOException {
		// The extra byte lets a file of exactly bufferSize bytes fit without a resize.
		ByteBuffer buffer = BufferUtils.createByteBuffer(bufferSize + 1);
		try (SeekableByteChannel fc = Files.newByteChannel(Paths.get(resource))) {
			while (fc.read(buffer) != -1) {
				if (buffer.remaining() == 0) {
					// When full, the capacity doubles plus one: a hint of 10 gives 11 bytes, then
					// 23, then 47.
					buffer = resizeBuffer(buffer, buffer.capacity() * 2 + 1);
				}
			}
		}
		buffer.flip();
		return buffer;
	}

	private static ByteBuffer resizeBuffer(ByteBuffer buffer, int newCapacity) {
		ByteBuffer newBuffer = BufferUtils.createByteBuffer(newCapacity);
		buffer.flip();
		newBuffer.put(buffer);
		return newBuffer;
	}
}
