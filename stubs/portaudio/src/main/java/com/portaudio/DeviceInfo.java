package com.portaudio;

// Stand-in for PortAudio's Java binding: a device.
public class DeviceInfo {
	public String name;
	public double defaultLowOutputLatency;
}
