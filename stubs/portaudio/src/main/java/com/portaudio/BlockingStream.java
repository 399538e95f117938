package com.portaudio;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

// Stand-in for PortAudio's Java binding: an open stream that is written to while it plays.
public class BlockingStream {
	Pointer stream;

	protected BlockingStream(Pointer stream) {
		this.stream = stream;
	}

	public void start() {
		PortAudio.check(PortAudio.lib().Pa_StartStream(stream));
	}

	public void stop() {
		PortAudio.check(PortAudio.lib().Pa_StopStream(stream));
	}

	public void close() {
		if (stream != null)
			PortAudio.check(PortAudio.lib().Pa_CloseStream(stream));
		stream = null;
	}

	// a closed stream is not active
	public boolean isActive() {
		return stream != null && PortAudio.check(PortAudio.lib().Pa_IsStreamActive(stream)) == 1;
	}

	// writes interleaved samples; false when the output underflowed
	public boolean write(float[] buffer, int numFrames) {
		return PortAudio.lib().Pa_WriteStream(stream, buffer, new NativeLong(numFrames)) == 0;
	}
}
