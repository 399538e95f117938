package com.portaudio;

// Stand-in for PortAudio's Java binding: the device, channels and latency of a stream.
public class StreamParameters {
	public int device;
	public int channelCount;
	public double suggestedLatency;
}
