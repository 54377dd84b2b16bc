package com.quavador.core;

import com.quavador.common.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * One piece of audio for a Player: a WAV file (e.g. from the cache) or PCM bytes just
 * synthesized, with the text segment it speaks. A source with neither text nor audio marks the
 * end of the utterance.
 */
public final class CacheSource {
    private static final int WAV_HEADER_SIZE = 44;
    private final TextSegment segment;
    private final File file;
    private final byte[] pcm;

    public CacheSource(TextSegment segment, File file) {
        this.segment = segment;
        this.file = file;
        this.pcm = null;
    }

    CacheSource(TextSegment segment, byte[] pcm) {
        this.segment = segment;
        this.file = null;
        this.pcm = pcm;
    }

    final boolean isEnd() {
        // new CacheSource(null, null) builds this marker; a source with any field set is played.
        return segment == null && file == null && pcm == null;
    }

    /**
     * The PCM data: the bytes given, or the file without its 44-byte WAV header.
     */
    final byte[] readPcm() throws IOException {
        // The given bytes are returned as they are, not copied.
        if (pcm != null) {
            return pcm;
        }
        if (file == null) {
            // A source with a segment but no audio plays nothing.
            return new byte[0];
        }
        byte[] wav = Util.readAll(new FileInputStream(file));
        // A file of 44 bytes or less yields no audio.
        return wav.length > WAV_HEADER_SIZE ? Arrays.copyOfRange(wav, WAV_HEADER_SIZE, wav.length) : new byte[0];
    }
}
