package com.quavador.params;

import com.quavador.JsonUtils;
import com.quavador.speech.SpeechRequestParams;

/**
 * Native grammar compile ("cn.gram"): a text-only request carrying the grammar text as "ebnf" and
 * the path to write the compiled grammar to as "outputPath".
 */
public final class GrammarParams extends SpeechRequestParams {
    private String outputPath;

    public GrammarParams() {
        setCoreProvideType("native");
        setCoreName("cn.gram");
        setNetworkEnabled(false);
        // Text only: nothing is recorded, as the grammar comes in through ebnf.
        setRecording(false);
        setName("GrammarParams");
    }

    /**
     * 设置xbnf语法文本
     */
    public final void setEbnf(String ebnf) {
        JsonUtils.putSafely(params, "ebnf", ebnf);
    }

    /**
     * 设置编译结果的保存路径
     */
    public final void setOutputPath(String outputPath) {
        // Also kept in a field, because getOutputPath reads it from here rather than from params.
        this.outputPath = outputPath;
        JsonUtils.putSafely(params, "outputPath", outputPath);
    }

    /**
     * Null until set.
     */
    public final String getOutputPath() {
        return outputPath;
    }
}
