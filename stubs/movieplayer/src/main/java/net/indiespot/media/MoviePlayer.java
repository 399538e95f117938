package net.indiespot.media;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;

import static org.lwjgl.opengl.GL11.*;

/**
 * Stand-in for the indiespot media library's MoviePlayer (no registry serves it).
 * Debian's ffmpeg decodes the movie into RGB frames; syncTexture uploads the frame
 * that is due into a texture and leaves it bound. There is no sound.
 */
public class MoviePlayer {
	public Movie movie = new Movie();
	Process decoder;
	DataInputStream frames;
	byte[] frame;
	ByteBuffer pixels;
	int texture = 0;
	long startTime = -1;
	double elapsed = 0; // seconds since the first tick
	int frameIndex = -1; // the frame in the texture
	boolean ended = false;

	public MoviePlayer(File movieFile) throws IOException {
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
				"-show_entries", "stream=width,height,r_frame_rate", "-of", "csv=p=0", movieFile.getPath()).start();
		String[] info = new String(probe.getInputStream().readAllBytes()).trim().split(",");
		if (info.length < 3)
			throw new IOException("MoviePlayer: can't read movie: " + movieFile);
		movie.width = Integer.parseInt(info[0]);
		movie.height = Integer.parseInt(info[1]);
		String[] rate = info[2].split("/");
		movie.framesPerSecond = Double.parseDouble(rate[0]) / (rate.length > 1 ? Double.parseDouble(rate[1]) : 1);

		decoder = new ProcessBuilder("ffmpeg", "-v", "error", "-i", movieFile.getPath(), "-f", "rawvideo", "-pix_fmt", "rgb24", "-")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		frames = new DataInputStream(decoder.getInputStream());
		frame = new byte[movie.width * movie.height * 3];
		pixels = BufferUtils.createByteBuffer(frame.length);
	}

	// keeps the movie's time
	public void tick() {
		long now = System.nanoTime();
		if (startTime < 0)
			startTime = now;
		elapsed = (now - startTime) / 1e9;
	}

	// uploads the frame that is due, skipping at most maxFramesBacklog; false at the end of the movie
	public boolean syncTexture(int maxFramesBacklog) {
		if (texture == 0) {
			texture = glGenTextures();
			glBindTexture(GL_TEXTURE_2D, texture);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
			glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
			glTexImage2D(GL_TEXTURE_2D, 0, GL_RGB, movie.width, movie.height, 0, GL_RGB, GL_UNSIGNED_BYTE, (ByteBuffer) null);
		}
		glBindTexture(GL_TEXTURE_2D, texture);
		int due = (int) (elapsed * movie.framesPerSecond);
		if (due > frameIndex && !ended) {
			int skip = Math.min(due - frameIndex - 1, maxFramesBacklog);
			try {
				for (int i = 0; i <= skip; i++) {
					frames.readFully(frame);
					frameIndex++;
				}
				frameIndex = Math.max(frameIndex, due);
				pixels.clear();
				pixels.put(frame).flip();
				glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
				glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, movie.width, movie.height, GL_RGB, GL_UNSIGNED_BYTE, pixels);
			} catch (IOException ex) {
				ended = true;
			}
		}
		return !ended;
	}

	public void close() throws IOException {
		decoder.destroy();
		frames.close();
		if (texture != 0)
			glDeleteTextures(texture);
		texture = 0;
	}
}
