/*
 * Contract for a level-metering recorder: started and stopped like IRecord but without a path or
 * time limit, using VUControl's status and encoding types.
 */
package cyvavo.engine.controls.recordDevice;

import cyvavo.engine.controls.VUControl.EncodingType;
import cyvavo.engine.controls.VUControl.Status;

public interface IVURecord {
    public void start() throws Exception;
    public void stop() throws Exception;
    public Status getStatus();
    public void registerOnRecordFinishedListener(IOnRecordFinishedListener onRecordFinishedListener);
    public void unregisterOnRecordFinishedListener();
    public void setEncodingType(EncodingType _encodingType);
    /**
     * Peak and RMS readings are returned as floats; the interface does not fix their scale.
     */
    public float getMaximum();
    public float getRMS();

    public enum VURecordDriver {JAVA_RECORD}
}
