package com.portaudio;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

// Stand-in for PortAudio's Java binding: the C functions of Debian's libportaudio2, called through JNA.
interface PortAudioLibrary extends Library {
	int Pa_Initialize();
	int Pa_Terminate();
	Pointer Pa_GetErrorText(int errorCode);
	int Pa_GetHostApiCount();
	int Pa_GetDeviceCount();
	int Pa_GetDefaultOutputDevice();
	int Pa_HostApiTypeIdToHostApiIndex(int type);
	int Pa_HostApiDeviceIndexToDeviceIndex(int hostApi, int hostApiDeviceIndex);
	PaHostApiInfo Pa_GetHostApiInfo(int hostApi);
	PaDeviceInfo Pa_GetDeviceInfo(int device);
	int Pa_OpenStream(PointerByReference stream, PaStreamParameters inputParameters, PaStreamParameters outputParameters,
			double sampleRate, NativeLong framesPerBuffer, NativeLong flags, Pointer callback, Pointer userData);
	int Pa_StartStream(Pointer stream);
	int Pa_StopStream(Pointer stream);
	int Pa_CloseStream(Pointer stream);
	int Pa_IsStreamActive(Pointer stream);
	int Pa_WriteStream(Pointer stream, float[] buffer, NativeLong frames);

	@Structure.FieldOrder({ "structVersion", "type", "name", "deviceCount", "defaultInputDevice", "defaultOutputDevice" })
	class PaHostApiInfo extends Structure {
		public int structVersion, type;
		public String name;
		public int deviceCount, defaultInputDevice, defaultOutputDevice;
	}

	@Structure.FieldOrder({ "structVersion", "name", "hostApi", "maxInputChannels", "maxOutputChannels", "defaultLowInputLatency",
			"defaultLowOutputLatency", "defaultHighInputLatency", "defaultHighOutputLatency", "defaultSampleRate" })
	class PaDeviceInfo extends Structure {
		public int structVersion;
		public String name;
		public int hostApi, maxInputChannels, maxOutputChannels;
		public double defaultLowInputLatency, defaultLowOutputLatency, defaultHighInputLatency, defaultHighOutputLatency, defaultSampleRate;
	}

	@Structure.FieldOrder({ "device", "channelCount", "sampleFormat", "suggestedLatency", "hostApiSpecificStreamInfo" })
	class PaStreamParameters extends Structure {
		public int device, channelCount;
		public NativeLong sampleFormat = new NativeLong(1); // paFloat32
		public double suggestedLatency;
		public Pointer hostApiSpecificStreamInfo;
	}
}
