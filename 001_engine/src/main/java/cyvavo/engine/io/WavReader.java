/*
 * Decodes any file Java Sound can open into signed 16-bit little-endian PCM and scales each sample
 * to a float. Channel count, sample rate and frame count are stored in fields, so the getters are
 * meaningful only after readFromFile has returned.
 */
package cyvavo.engine.io;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 *
 * Reads a sound file into interleaved samples between -1 and 1.
 *
 */

public class WavReader {
	int channelCount;
	long frameLength;
	float sampleRate;

	public float[] readFromFile(String path) throws Exception {
		try (AudioInputStream source = AudioSystem.getAudioInputStream(new File(path))) {
			AudioFormat sourceFormat = source.getFormat();
			channelCount = sourceFormat.getChannels();
			sampleRate = sourceFormat.getSampleRate();
			// Keeps the source's rate and channels; the frame size is channelCount * 2 bytes, e.g.
			// 4 for stereo, so only the encoding and bit depth change.
			AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRate, 16, channelCount, channelCount * 2, sampleRate, false);
			try (AudioInputStream pcm = AudioSystem.getAudioInputStream(format, source)) {
				byte[] bytes = pcm.readAllBytes();
				ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
				float[] samples = new float[bytes.length / 2];
				// Dividing by 32768 maps -32768..32767 onto -1..0.99997.
				for (int i = 0; i < samples.length; i++)
					samples[i] = buffer.getShort() / 32768f;
				// Samples are interleaved, so 88,200 stereo samples give 44,100 frames.
				frameLength = samples.length / channelCount;
				return samples;
			}
		}
	}

	public int getChannelCount() {
		return channelCount;
	}

	public long getFrameLength() {
		return frameLength;
	}

	public float getSampleRate() {
		return sampleRate;
	}
}
