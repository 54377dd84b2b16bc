package com.quavador.common;

import com.quavador.AISampleRate;
import com.quavador.audio.AudioSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes PCM data to a WAV file: a 44-byte header, then the data. closeWav fills in the sizes.
 */
public final class WavFileWriter {
    private static final String TAG = "WavFileWriter";
    private static final int HEADER_SIZE = 44;
    private RandomAccessFile file;
    /**
     * Bytes written after the header. An int matches the 32-bit size fields of the WAV header.
     */
    private int dataSize;

    private WavFileWriter(File path, int sampleRate, int channels, int sampleBytes) throws IOException {
        file = new RandomAccessFile(path, "rw");
        // Truncates an existing file, so its old tail cannot follow the new data.
        file.setLength(0);
        int byteRate = sampleRate * channels * sampleBytes;
        file.writeBytes("RIFF");
        // WAV fields are little-endian and RandomAccessFile writes big-endian, hence reverseBytes.
        // 44 - 8 = 36 is the RIFF size with no data yet.
        file.writeInt(Integer.reverseBytes(HEADER_SIZE - 8));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        // A fmt chunk size of 16 and format 1 mark plain PCM.
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) channels));
        file.writeInt(Integer.reverseBytes(sampleRate));
        file.writeInt(Integer.reverseBytes(byteRate));
        // Block align, e.g. 2 channels × 2 bytes = 4 bytes per frame.
        file.writeShort(Short.reverseBytes((short) (channels * sampleBytes)));
        file.writeShort(Short.reverseBytes((short) (8 * sampleBytes)));
        file.writeBytes("data");
        // The data size stays 0 until closeWav; zero needs no byte swap.
        file.writeInt(0);
    }

    /**
     * Takes the format from the source. Null when the file cannot be opened.
     */
    public static WavFileWriter createWavFileWriter(File path, AudioSource source) {
        return createWavFileWriter(path, source.getSampleRate(), source.getChannelCount(), source.getSampleSize());
    }

    /**
     * Null when the file cannot be opened.
     */
    public static WavFileWriter createWavFileWriter(File path, AISampleRate sampleRate, int channels, int sampleBytes) {
        try {
            return new WavFileWriter(path, sampleRate.getValue(), channels, sampleBytes);
        } catch (IOException e) {
            LogConfig.error(TAG, "cannot open " + path + ": " + e);
            return null;
        }
    }

    public synchronized void writeWavData(byte[] data) {
        if (file == null) {
            return;
        }
        try {
            file.write(data);
            // Counted only after a successful write, so the sizes in the header match the bytes in
            // the file.
            dataSize += data.length;
        } catch (IOException e) {
            LogConfig.error(TAG, "write failed: " + e);
        }
    }

    public synchronized void closeWav() {
        if (file == null) {
            return;
        }
        try {
            // Offsets 4 and 40 are the RIFF size and data size fields of the 44-byte header.
            file.seek(4);
            // E.g. 32000 data bytes give a RIFF size of 36 + 32000 = 32036.
            file.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + dataSize));
            file.seek(40);
            file.writeInt(Integer.reverseBytes(dataSize));
            file.close();
        } catch (IOException e) {
            LogConfig.error(TAG, "close failed: " + e);
        }
        // Set to null even after a failure, so later writes and closes do nothing.
        file = null;
    }
}
