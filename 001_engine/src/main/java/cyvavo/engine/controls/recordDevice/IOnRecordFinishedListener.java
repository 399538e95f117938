/*
 * Callback contract for being told when a recording ends, with its end timestamp.
 */
package cyvavo.engine.controls.recordDevice;

public interface IOnRecordFinishedListener {
    public abstract void onRecordFinished(long endTimeStamp);
}
