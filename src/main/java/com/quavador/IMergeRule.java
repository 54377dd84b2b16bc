package com.quavador;

/**
 * Chooses the result of a mixed session from the local and the cloud result; either may be null.
 */
public interface IMergeRule {
    /**
     * The returned result stands for the whole mixed session.
     */
    AIResult mergeResult(AIResult localResult, AIResult cloudResult);
}
