/*
 * Video counterpart of IOnSoundFinishedListener: one callback taking a long time stamp.
 */
package cyvavo.engine.controls.videoDevice;

public interface IOnVideoFinishedListener {
    public void onVideoFinished(long timeStamp);
}
