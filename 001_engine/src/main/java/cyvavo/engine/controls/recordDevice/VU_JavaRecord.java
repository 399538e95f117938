/*
 * Measures input level from a Java Sound capture line. A background thread reads fixed-size
 * buffers, decodes them as 16-bit little-endian samples and stores each buffer's peak and RMS in
 * bufMax and bufRMS, which getMaximum() and getRMS() return to callers that poll them. Format
 * setters rebuild the shared audioFormat that the worker uses to open the line. stop() raises a
 * flag checked once per buffer, after which the worker closes the line, calls the listener with
 * the end timestamp and sets STOPPED. Errors on the worker thread appear in a dialog.
 */
package cyvavo.engine.controls.recordDevice;

import cyvavo.engine.Timing;
import cyvavo.engine.controls.VUControl.EncodingType;
import cyvavo.engine.controls.VUControl.Status;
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

public class VU_JavaRecord implements IVURecord {

    int sampleRate = 44100;
    int sampleSizeInBits = 16;
    int numOfChannels = 1;
    boolean signed = true;
    boolean bigEndian = false;
    boolean isTesting = true;
    /**
     * The level loop decodes 2-byte little-endian samples, so the format must stay 16-bit
     * little-endian for the readings to hold.
     */
    public AudioFormat audioFormat = new AudioFormat((float) sampleRate, sampleSizeInBits, numOfChannels, signed, bigEndian);
    AudioFileFormat.Type audioFileFormatType = AudioFileFormat.Type.WAVE;
    int timeLimit = 120;
    int mp3BitRate = 128;
    TargetDataLine line;
    /**
     * 12288 bytes hold 6144 mono samples, so levels update about every 139 ms at 44100 Hz.
     */
    final int BUFFER_SIZE = 12288;
    ByteArrayOutputStream recBytes;
    EncodingType encodingType = EncodingType.WAV;
    Thread recThread = null;
    boolean stopThread = false;
    Status status = Status.IDLE;
    /**
     * bufMax and bufRMS hold the peak and RMS of the latest buffer, in the range 0 to 1. The
     * worker writes them and the getters read them, and both stay 0 until the first buffer is
     * processed.
     */
    float bufMax = 0f;
    float bufRMS = 0f;
    IOnRecordFinishedListener onRecordFinishedListener;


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

    public AudioFileFormat.Type getAudioFileFormatType() {
        return audioFileFormatType;
    }

    public void setAudioFileFormatType(AudioFileFormat.Type audioFileFormatType) {
        this.audioFileFormatType = audioFileFormatType;
    }

    public void setTimeLimit(int value) {
        timeLimit = value;
    }

    public void setMp3BitRate(int value) {
        mp3BitRate = value;
    }

    @Override
    public void setEncodingType(EncodingType encodingType) {
        this.encodingType = encodingType;
        switch (encodingType) {
            case WAV:
                audioFileFormatType = AudioFileFormat.Type.WAVE;
                break;
            default:
                audioFileFormatType = AudioFileFormat.Type.WAVE;
        }
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public void start() throws Exception {
        if (recThread != null && recThread.isAlive())
            throw new Exception("Record.record: Recording already busy.");
        stopThread = false;
        recThread = new Thread(new RecThread());
        recThread.start();
        // Here the status is set on the caller's thread right after launch, before the line has
        // been opened.
        status = Status.RECORDING;
    }

    @Override
    public float getMaximum() {
        return bufMax;
    }

    @Override
    public float getRMS() {
        return bufRMS;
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
    public void stop() throws Exception {
        stopThread = true;
    }

    void save() throws Exception {
        AudioInputStream audioInputStream = null;
        try {
            String ext = "wav";
            File curPath = new File("results/" + Tools.getDateTime() + "." + ext);
            byte[] audioData = recBytes.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(audioData);
            audioInputStream = new AudioInputStream(bais, audioFormat, audioData.length / audioFormat.getFrameSize());
            AudioSystem.write(audioInputStream, audioFileFormatType, curPath);
        } catch (Exception ex) {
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
                DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
                if (!AudioSystem.isLineSupported(info))
                    throw new Exception("Line not supported");
                line = (TargetDataLine) AudioSystem.getLine(info);
                line.open(audioFormat);
                line.start();
                //Calculations
                byte[] buffer = new byte[BUFFER_SIZE];
                // The array holds one float per 2-byte sample.
                float[] samples = new float[BUFFER_SIZE / 2];
                int read = 0;

                while (read != -1 && !stopThread) {
                    read = line.read(buffer, 0, buffer.length); //read samples. read==-1, exit
                    float rms = 0;
                    float max = 0;
                    int sIndex = 0;
                    // The low byte is masked to 0..255 and the high byte is sign-extended by the
                    // shift. Bytes 0x00,0x80 give -32768, which normalizes to -1.0, and bytes
                    // 0xFF,0x7F give 32767, just under 1.0.
                    for (int i = 0; i < read; ) {
                        int sample = 0;
                        sample |= buffer[i++] & 0xFF; // (reverse these two lines
                        sample |= buffer[i++] << 8;   //  if the format is big endian)
                        // normalize to range of +/-1.0f
                        samples[sIndex++] = sample / 32768.0f;
                    }
                    //Calculate RMS & Find max
                    float curValue;
                    // Peak and RMS are both taken over the whole samples array of 6144 values. RMS
                    // is the square root of the mean square: a constant 0.5 gives 0.5, and a
                    // full-scale square wave gives 1.
                    for (int samp = 0; samp < samples.length; samp++) {
                        //Max
                        if ((curValue = Math.abs(samples[samp])) > max) max = curValue;
                        //RMS
                        rms += curValue * curValue;
                    }//endfor
                    //RMS average
                    rms = (float) Math.sqrt(rms / samples.length);
                    // Each buffer overwrites the published values, so a poller sees only the most
                    // recent buffer.
                    bufRMS = rms;
                    bufMax = max;
                }//endwhile
                //Record finished
                endTime = Timing.getTimeStamp();
                // flush discards data still queued in the line, and nothing captured is saved on
                // this path.
                line.flush();
                line.close();
                //Run user callback
                if (onRecordFinishedListener != null) {
                    // endTime marks the moment the read loop ended.
                    onRecordFinishedListener.onRecordFinished(endTime);
                }//endif
                // If the listener throws, this line is skipped and the status stays RECORDING.
                status = Status.STOPPED;
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, "Sound: " + this.getName() + "\n" + Tools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
            } finally {
                // This closes the line when an exception left it open.
                if (line != null && line.isOpen()) {
                    line.flush();
                    line.close();
                }
            }
        }
    }
}
