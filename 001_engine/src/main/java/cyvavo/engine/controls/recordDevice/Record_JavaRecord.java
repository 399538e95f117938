/*
 * Captures audio from a Java Sound input line into memory on a background thread and writes it to
 * a WAV file under results when recording ends. The format setters rebuild the shared audioFormat.
 * The capture thread uses it to open the line, and save() uses it to frame the bytes, so format
 * changes belong before start(). start() launches the worker, and stop() only raises the
 * stopThread flag. The worker checks that flag after each buffer, then flushes and closes the
 * line, calls save(), passes the end timestamp to the listener and marks the status STOPPED.
 * Errors on the worker thread appear in a dialog instead of reaching the caller.
 */
package cyvavo.engine.controls.recordDevice;

import cyvavo.engine.Timing;
import cyvavo.engine.controls.RecordControl.EncodingType;
import cyvavo.engine.controls.RecordControl.Status;
import cyvavo.engine.userdata.UserData;
import cyvavo.engine.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;

public class Record_JavaRecord implements IRecord {

    int sampleRate = 44100;
    int sampleSizeInBits = 16;
    int numOfChannels = 1;
    boolean signed = true;
    boolean bigEndian = false;
    /**
     * The default is 44100 Hz, 16-bit, mono, signed little-endian PCM, so one frame is 2 bytes.
     * AudioFormat has no setters, so each setter below builds a new one.
     */
    public AudioFormat audioFormat = new AudioFormat((float) sampleRate, sampleSizeInBits, numOfChannels, signed, bigEndian);
    AudioFileFormat.Type audioFileFormatType = AudioFileFormat.Type.WAVE;
    /**
     * The limit is added to Timing.getTimeStamp() to form a deadline, and 0 means no limit.
     */
    long timeLimit = 0;
    int mp3BitRate = 128;
    TargetDataLine line;
    final int BUFFER_SIZE = 4096;
    ByteArrayOutputStream recBytes;
    IOnRecordFinishedListener onRecordFinishedListener;
    Status status = Status.IDLE;
    String recordPath = "Rec";
    EncodingType encodingType = EncodingType.WAV;
    Thread recThread = null;
    boolean stopThread = false;


    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        audioFormat = new AudioFormat((float) this.sampleRate, sampleSizeInBits, numOfChannels, signed, bigEndian);
    }

    public void setSampleSizeInBits(int sampleSizeInBits) {
        this.sampleSizeInBits = sampleSizeInBits;
        audioFormat = new AudioFormat((float) sampleRate, this.sampleSizeInBits, numOfChannels, signed, bigEndian);
    }

    public void setNumberOfChannels(int channels) {
        this.numOfChannels = channels;
        audioFormat = new AudioFormat((float) sampleRate, sampleSizeInBits, numOfChannels, signed, bigEndian);
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
        audioFormat = new AudioFormat((float) sampleRate, sampleSizeInBits, numOfChannels, this.signed, bigEndian);
    }

    public void setBigEndian(boolean bigEndian) {
        this.bigEndian = bigEndian;
        audioFormat = new AudioFormat((float) sampleRate, sampleSizeInBits, numOfChannels, signed, this.bigEndian);
    }

    public AudioFileFormat.Type getAudioFileFormatType() {
        return audioFileFormatType;
    }

    public void setAudioFileFormatType(AudioFileFormat.Type audioFileFormatType) {
        this.audioFileFormatType = audioFileFormatType;
    }

    @Override
    public void setTimeLimit(long value) {
        // A negative value is stored as 0, which the capture loop treats as unlimited.
        if (value < 0) timeLimit = 0;
        else timeLimit = value;
    }

    public void setMp3BitRate(int value) {
        mp3BitRate = value;
    }

    @Override
    public void registerOnRecordFinishedListener(IOnRecordFinishedListener onRecordFinishedListener) {
        this.onRecordFinishedListener = onRecordFinishedListener;
    }

    @Override
    public void unregisterOnRecordFinishedListener() {
        if (onRecordFinishedListener != null) onRecordFinishedListener = null;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public void setRecord(String path) throws Exception {
        this.recordPath=path;
    }

    @Override
    public void setEncodingType(EncodingType encodingType) {
        this.encodingType = encodingType;
        // The default branch maps every other encoding type to WAVE as well.
        switch (encodingType) {
            case WAV:
                audioFileFormatType = AudioFileFormat.Type.WAVE;
                break;
            default:
                audioFileFormatType = AudioFileFormat.Type.WAVE;
        }
    }

    @Override
    public void start() throws Exception {
        // Only a worker that is still alive blocks a new start, so a finished one is simply
        // replaced.
        if (recThread != null && recThread.isAlive())
            throw new Exception("Record.record: Recording already busy.");
        // The path is used as the file name prefix in save(), so it must be non-empty.
        if (recordPath == null || recordPath.length() == 0)
            throw new Exception("Record.record: Path not set.");
        stopThread = false;
        recThread = new Thread(new RecThread());
        recThread.start();
    }

    @Override
    public void stop() throws Exception {
        // This returns at once. Capture ends after the current blocking read, up to one 4096-byte
        // buffer later, which is 2048 frames or about 46 ms at the default format.
        stopThread = true;
    }

    void save() throws Exception {
        AudioInputStream audioInputStream = null;
        try {
            String ext = "wav";
            String subject = UserData.getItem("subject");
            // When the subject is empty, no subdirectory is created and the file goes directly
            // under results.
            if (subject.length() > 0) {
                File dir = new File("results/" + subject);
                if (!(dir.exists() && dir.isDirectory())) {
                    if (!dir.mkdirs())
                        throw new Exception("Record.save:\nCan't create directory: " + dir.getName());
                }
            }
            // The name is the prefix, an underscore, Tools.getDateTime() and ".wav", for example
            // results/S01/Rec_<datetime>.wav.
            File curPath = new File("results/" + subject + "/" + recordPath + "_" + Tools.getDateTime() + "." + ext);
            byte[] audioData = recBytes.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(audioData);
            // The frame count is the byte count divided by the frame size. For example, 88200
            // bytes at 2 bytes per frame gives 44100 frames, one second at 44100 Hz.
            audioInputStream = new AudioInputStream(bais, audioFormat, audioData.length / audioFormat.getFrameSize());
            AudioSystem.write(audioInputStream, audioFileFormatType, curPath);
        } catch (Exception ex) {
            // Only the message is kept, and the finally block still closes both streams.
            throw new Exception("Recording.save:\n" + ex.getMessage());
        } finally {
            if (audioInputStream != null) {
                audioInputStream.close();
            }
            if (recBytes != null) {
                recBytes.close();
            }
        }
    }

    class RecThread extends Thread {

        public void run() {
            try {
                long endTime = 0;
                int read = 0;
                // The deadline is taken before the line is opened, so line setup time counts
                // against the limit.
                long timeLimitEndTime = Timing.getTimeStamp() + timeLimit;
                DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
                if (!AudioSystem.isLineSupported(info))
                    throw new Exception("Line not supported");
                line = (TargetDataLine) AudioSystem.getLine(info);
                line.open(audioFormat);
                line.start();
                byte[] buffer = new byte[BUFFER_SIZE];
                // A fresh buffer for each run means save() writes only this take.
                recBytes = new ByteArrayOutputStream();
                // RECORDING is set only once the line is running, not when start() returns.
                status = Status.RECORDING;
                while (read != -1 && !stopThread) {
                    read = line.read(buffer, 0, buffer.length);
                    recBytes.write(buffer, 0, read);
                    //Check for time limit
                    if (timeLimit > 0 && Timing.getTimeStamp() > timeLimitEndTime) {
                        // The time limit reuses the stop flag, so the buffer just read is still
                        // kept and the limit can be overshot by up to one buffer.
                        stopThread = true;
                    }//endif
                }//endwhile
                //Record finished
                endTime = Timing.getTimeStamp();
                // flush drops captured data that was not read. The line is closed before save() so
                // the device is released while the file is written.
                line.flush();
                line.close();
                save();
                //Run user callback
                if (onRecordFinishedListener != null) {
                    // endTime was taken before saving, so it marks the end of capture rather than
                    // the end of the file write.
                    onRecordFinishedListener.onRecordFinished(endTime);
                }//endif
                // If save() or the listener throws, this line is skipped and the status is never
                // set to STOPPED.
                status = Status.STOPPED;
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, "Sound: " + this.getName() + "\n" + Tools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            } finally {
                // This covers the error paths, where the line may still be open.
                if (line != null && line.isOpen()) {
                    line.flush();
                    line.close();
                }
            }
        }
    }
}
