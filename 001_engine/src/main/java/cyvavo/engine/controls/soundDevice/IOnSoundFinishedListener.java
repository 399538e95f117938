/*
 * Callback with one method that receives a long time stamp; ISound implementations take it through
 * registerOnSoundFinishedListener.
 */
package cyvavo.engine.controls.soundDevice;

public interface IOnSoundFinishedListener {
    public void onSoundFinished(long timeStamp);
}
