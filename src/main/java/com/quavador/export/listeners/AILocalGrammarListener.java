package com.quavador.export.listeners;

import com.quavador.AIError;

/**
 * Callbacks of the local grammar compiler.
 */
public interface AILocalGrammarListener {
    /**
     * 引擎初始化完成时的回调通知，0为成功
     */
    void onInit(int status);

    /**
     * Called when an error occurs.
     *
     * @param error 错误信息
     */
    void onError(AIError error);

    /**
     * 语法编译完成
     *
     * @param recordId   本次编译的recordId
     * @param outputPath 编译结果的文件路径
     */
    void onUpdateCompleted(String recordId, String outputPath);
}
