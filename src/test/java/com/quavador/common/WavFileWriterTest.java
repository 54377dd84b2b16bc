package com.quavador.common;

import static org.junit.Assert.assertEquals;

import com.quavador.AISampleRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WavFileWriterTest {

    @Test
    public void writesHeaderWithFormatAndSizes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out.wav");
        WavFileWriter writer = WavFileWriter.createWavFileWriter(file, AISampleRate.SAMPLE_RATE_16K, 1, 2);
        writer.writeWavData(new byte[]{1, 2, 3, 4});
        writer.writeWavData(new byte[]{5, 6});
        writer.closeWav();

        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 6, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(36 + 6, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(32000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(6, header.getInt(40));
        assertEquals(6, wav[49]);
    }
}
