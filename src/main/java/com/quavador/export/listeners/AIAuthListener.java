package com.quavador.export.listeners;

/**
 * Result of an authorisation request.
 */
public interface AIAuthListener {
    /**
     * 授权成功
     */
    void onAuthSuccess();

    /**
     * 授权失败
     *
     * @param error 失败原因
     */
    void onAuthFailed(String error);
}
