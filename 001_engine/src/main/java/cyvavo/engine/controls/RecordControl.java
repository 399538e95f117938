/*
 * Acts as a thin front end to one recording driver that all instances share through a static
 * field, passing start, stop, status, path, time limit, encoding and finish listeners on to it.
 * The first instance builds the driver, and every later one reuses it. Each constructor call
 * resets the shared status to IDLE. A raw path given to setRecord is evaluated at once unless it
 * contains "[", in which case it is only stored until setRecordEval supplies the evaluated path.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Timing;
import cyvavo.engine.controls.recordDevice.IOnRecordFinishedListener;
import cyvavo.engine.controls.recordDevice.IRecord;
import cyvavo.engine.controls.recordDevice.Record_JavaRecord;
import cyvavo.engine.graphics.openglnanovg.GraphicsNanoVG;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecordControl extends BaseControl {
    /**
     * Shared by every RecordControl, so stopping or reconfiguring it through one control affects
     * all of them.
     */
    public static IRecord recordDriver = null;

    /**
     * Raw value from setRecord; record holds the path actually handed to the driver.
     */
    String recordOrig;
    String record;
    boolean enableCleanup = true;

    public enum Status {
        IDLE(0),
        RECORDING(1),
        WAITING_TO_STOP(2),
        STOPPED(3);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EncodingType { WAV, MP3 }

    public RecordControl(String name) {
        super(ControlType.RECORD, name);
        // Every sound driver setting leads to Record_JavaRecord, which is built only while the
        // shared field is still null.
        switch (SoundControl.getSoundDriver()) {
        case JAVA_SOUND:
            if (recordDriver == null)
                recordDriver = new Record_JavaRecord();
            break;
        default:
            if (recordDriver == null) {
                recordDriver = new Record_JavaRecord();
            }
            break;
        }
        autoStart = false; //do not autoStart on GUI Refresh
        recordDriver.setStatus(Status.IDLE);
    }

    public RecordControl(String name, String path) throws Exception {
        this(name);
        // The path goes straight to setRecordEval, so recordOrig stays null for controls built
        // this way.
        setRecordEval(path);
    }

    public void start() throws Exception {
        recordDriver.start();
    }

    public void stop() throws Exception {
        recordDriver.stop();
    }

    /**
     * Stops the record not immediately, but after the given delay, in a different thread.
     */
    public void stopWithDelay(final int ms) throws Exception { 
        // The status is set before scheduling, so getStatus reports WAITING_TO_STOP for the whole
        // delay.
        recordDriver.setStatus(Status.WAITING_TO_STOP);
        // Each call creates its own one-thread executor, and any exception thrown by the delayed
        // stop is swallowed inside the task.
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
        exec.schedule(new Runnable() {       
            public void run() {
                try {
                    recordDriver.stop();
                } catch (Exception e) { }
            }
        }, ms, TimeUnit.MILLISECONDS);
        exec.shutdown(); //the scheduled stop still runs, then the worker thread ends
    }

    /**
     * Polling has a side effect: once the graphics loop reports an exit request, each call stops
     * the driver before reading its status.
     */
    public Status getStatus() throws Exception {
        //stop recording if the graphics loop requested exit
        if (GraphicsNanoVG.statCheckForExit()) {
            stop();
        }
        return recordDriver.getStatus();
    }

    public String getOrigRecord() {
        return recordOrig;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String value) throws Exception {
        recordOrig = value;
        // Values containing "[" change only recordOrig, and record keeps its previous value until
        // setRecordEval is called.
        if (!recordOrig.contains("["))
            setRecordEval(recordOrig);
    }

    public String getRecordEval() {
        return record;
    }

    public void setRecordEval(String value) throws Exception {
        try {
            record = value;
            recordDriver.setRecord(record);
        }
        catch (Exception ex) {
            // The driver's exception is replaced rather than wrapped, and the message carries both
            // the raw and the evaluated path.
            throw new Exception("Can`t set record path: " + recordOrig + "\nEvaluated to: " + record);
        }
    }

    public void setTimeLimit(long timeLimit) {
        recordDriver.setTimeLimit(timeLimit);
    }

    @Override
    public void setAutoStart(boolean autoStart) { //overrides base class setAutoStart
        this.autoStart = autoStart;
    }

    public void setEncodingType(EncodingType encodingType) {
        recordDriver.setEncodingType(encodingType);
    }

    /**
     * Only builds the listener and does not register it. A delay of zero or less ends the parent
     * page as soon as recording finishes, and any other value ends it through Timing.sleepEndPage.
     */
    public IOnRecordFinishedListener setOnRecordListenerForPageEnd(final Page parent, final int delay) {
        class OnRecordFinishedListener implements IOnRecordFinishedListener {
            public void onRecordFinished(long timeStamp) {                        
                if (delay <= 0)
                    parent.setEndStatus();
                else
                    Timing.sleepEndPage(parent, delay);
            }
        }
        return new OnRecordFinishedListener();
    }

    public void registerOnRecordFinishedListener(IOnRecordFinishedListener onRecordFinishedListener) {
        recordDriver.registerOnRecordFinishedListener(onRecordFinishedListener);
    }
    public void unregisterOnRecordFinishedListener() {
        recordDriver.unregisterOnRecordFinishedListener();
    }

    public void setEnableCleanup(boolean value) {
        enableCleanup = value;
    }
    /**
     * Stops the shared driver, which also ends a recording started through another RecordControl;
     * setEnableCleanup(false) lets it run on.
     */
    @Override public void cleanup() throws Exception {
        if (enableCleanup)
            recordDriver.stop();
    }

}
