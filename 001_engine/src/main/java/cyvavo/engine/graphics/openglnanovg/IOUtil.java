package cyvavo.engine.graphics.openglnanovg;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.lwjgl.BufferUtils;

/**
 *
 * Reads a file, or else a class path resource, into a direct buffer for NanoVG.
 *
 */

public class IOUtil {
	public static ByteBuffer ioResourceToByteBuffer(String resource, int bufferSize) throws IOException {
		ByteBuffer buffer;
		Path path = Paths.get(resource);
		if (Files.isReadable(path)) {
			try (SeekableByteChannel fc = Files.newByteChannel(path)) {
				buffer = BufferUtils.createByteBuffer((int) fc.size() + 1);
				while (fc.read(buffer) != -1) ;
			}
		}
		else {
			try (InputStream in = IOUtil.class.getClassLoader().getResourceAsStream(resource)) {
				if (in == null)
					throw new IOException("Can`t read resource: " + resource);
				byte[] data = in.readAllBytes();
				buffer = BufferUtils.createByteBuffer(Math.max(bufferSize, data.length));
				buffer.put(data);
			}
		}
		buffer.flip();
		return buffer;
	}
}
