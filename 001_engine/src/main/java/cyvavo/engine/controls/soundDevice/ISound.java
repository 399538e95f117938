/*
 * Common contract for a sound on any of the drivers named in SoundDriver. A caller sets the
 * device, buffer size, host API, multi-play flag and file, then plays and stops the sound. Onset
 * and offset times are read back afterwards, and at most one finished listener can be registered
 * or removed.
 */
package cyvavo.engine.controls.soundDevice;

import cyvavo.engine.controls.SoundControl.HostApi;
import cyvavo.engine.controls.SoundControl.Status;

public interface ISound {
    public Status getStatus();
    public void setStatus(Status status);
    public void registerOnSoundFinishedListener(IOnSoundFinishedListener onSoundFinishedListener);
    public void unregisterOnSoundFinishedListener();
    public void setDeviceIndex(int deviceIndex);
    public void setSound(String path) throws Exception;
    public void setBufferSize(int framesPerBuffer);
    public void setHostApi(HostApi hostApi);
    public void setAllowMultiPlay(boolean value);
    public long getOnset();
    public long getOffset();
    public void play() throws Exception;
    public void stop() throws Exception;
    public void clear();
    public void unload();

    /**
     * Sound_Asio is the ASIO entry here, and every sound call on it fails or does nothing.
     */
    public enum SoundDriver {JAVA_SOUND, PORTAUDIO, ASIO}
}
