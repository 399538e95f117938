package cyvavo.engine.utils.wavReader;

import cyvavo.engine.io.WavReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 *
 * A sound file in memory: scale it to a peak, make it stereo and write it as a
 * 16 bit WAV file.
 *
 */

public class Wav {
	float[] samples;
	int channels;
	float sampleRate;

	public Wav(String path) throws Exception {
		WavReader wavReader = new WavReader();
		samples = wavReader.readFromFile(path);
		channels = wavReader.getChannelCount();
		sampleRate = wavReader.getSampleRate();
	}

	// scales the samples so that the largest one is peak (1 is full scale)
	public void scale(double peak) {
		float max = 0;
		for (float sample : samples)
			max = Math.max(max, Math.abs(sample));
		if (max == 0)
			return;
		for (int i = 0; i < samples.length; i++)
			samples[i] = (float) (samples[i] * peak / max);
	}

	// a mono sound gets its channel twice
	public void makeStereo() {
		if (channels != 1)
			return;
		float[] stereo = new float[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			stereo[2 * i] = samples[i];
			stereo[2 * i + 1] = samples[i];
		}
		samples = stereo;
		channels = 2;
	}

	public void write(String path) throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (float sample : samples)
			buffer.putShort((short) Math.max(-32768, Math.min(32767, Math.round(sample * 32768))));
		AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
		try (AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(buffer.array()), format, samples.length / channels)) {
			AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File(path));
		}
	}
}
