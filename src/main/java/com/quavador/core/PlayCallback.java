package com.quavador.core;

import java.util.LinkedList;

/**
 * The queue a Player takes its audio from: CacheSources in order, ending with an end marker
 * (new CacheSource(null, null)).
 */
public class PlayCallback {
    private final LinkedList<CacheSource> sources = new LinkedList<CacheSource>();
    private boolean complete;
    /**
     * Counts resets, so that a reader of an earlier utterance takes nothing of the next one.
     */
    private int generation;

    /**
     * Drops all queued audio, for a new utterance.
     */
    public synchronized void reset() {
        sources.clear();
        complete = false;
        generation++;
        notifyAll();
    }

    public synchronized void setCacheSource(CacheSource source) {
        // The end marker is queued like any source, so a reader reaches it only after the audio
        // before it.
        if (source.isEnd()) {
            complete = true;
        }
        sources.add(source);
        notifyAll();
    }

    /**
     * True once the end marker has been queued.
     */
    synchronized boolean isComplete() {
        return complete;
    }

    synchronized int getGeneration() {
        return generation;
    }

    /**
     * The next source of the utterance queued since the given reset, waiting at most timeoutMs
     * for one; null if none came or the queue has been reset since.
     */
    synchronized CacheSource next(int generation, long timeoutMs) throws InterruptedException {
        // Waits only while nothing is queued for this generation; a new source or a reset wakes
        // it, and a timeout returns with the queue possibly still empty.
        if (generation == this.generation && sources.isEmpty()) {
            wait(timeoutMs);
        }
        // Checked again after the wait, so a reset during it gives null even if the next utterance
        // has already queued sources.
        return generation == this.generation ? sources.poll() : null;
    }
}
