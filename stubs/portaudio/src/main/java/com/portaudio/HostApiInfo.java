package com.portaudio;

// Stand-in for PortAudio's Java binding: a host API (ALSA, JACK, WASAPI, ...).
public class HostApiInfo {
	public String name;
	public int deviceCount;
	public int defaultOutputDevice;
}
