/*
 * Contract for a recording driver that targets a path, with start and stop, status, a time limit,
 * an encoding choice and a finish listener; its status and encoding types come from RecordControl.
 */
package cyvavo.engine.controls.recordDevice;

import cyvavo.engine.controls.RecordControl.EncodingType;
import cyvavo.engine.controls.RecordControl.Status;

public interface IRecord {
    public void setRecord(String path) throws Exception;
    public void start() throws Exception;
    public void stop() throws Exception;
    public Status getStatus();
    public void setStatus(Status status);
    public void setTimeLimit(long value);
    public void registerOnRecordFinishedListener(IOnRecordFinishedListener onRecordFinishedListener);
    /**
     * Unregistering takes no listener argument, so callers cannot name which listener to remove.
     */
    public void unregisterOnRecordFinishedListener();
    public void setEncodingType(EncodingType _encodingType);

    public enum RecordDriver {JAVA_RECORD}
}
