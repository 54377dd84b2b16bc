/*
 * Breaks text into a queue of TextSegment pieces. Each call adds the text to a buffer kept in a
 * field, then cuts pieces from its front until it is empty. Each piece is queued only once the
 * next is cut, and the last is queued after the loop.
 */
package com.quavador.core;

import android.text.TextUtils;

import com.quavador.common.LogConfig;

import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextSplitter {
    /**
     * Matches one listed full-width or ASCII punctuation mark, one or two ellipsis characters, or
     * a run of three to six dots.
     */
    private Pattern separatorPattern = Pattern.compile("([，。！？：；!?;]|([…]{1,2})|([\\.]{3,6}))");
    private int maxLength = 50;
    private StringBuilder chunkBuffer = new StringBuilder();
    private StringBuilder pendingText = new StringBuilder();

    // Cuts the pending text into segments ending at the first separator, or at maxLength characters
    public final Queue<TextSegment> split(String text, String type) {
        if (TextUtils.equals("native", type)) {
            maxLength = 50;
        } else if (TextUtils.equals("cloud", type)) {
            maxLength = 50;
        }
        pendingText.append(text);
        Queue<TextSegment> segments = new LinkedList<>();
        String chunkText = null;
        int currentIndexStart = 0;
        int currentIndexEnd = 0;
        while (true) {
            chunkBuffer.delete(0, chunkBuffer.length());
            if (pendingText.length() > 0) {
                Matcher matcher = separatorPattern.matcher(pendingText);
                if (matcher.find()) {
                    int sepIndex = pendingText.indexOf(matcher.group());
                    LogConfig.log("RefTextSplitter", "match.group = " + matcher.group() + " index = " + sepIndex);
                    String subText;
                    // With maxLength 50, "你好，世界" gives sepIndex 2 and the piece "你好，"; a separator
                    // beyond index 50 yields the first 50 characters instead.
                    if (sepIndex <= maxLength) {
                        subText = pendingText.substring(0, sepIndex + 1);
                    } else {
                        subText = pendingText.substring(0, maxLength);
                    }
                    chunkBuffer.append(subText);
                    pendingText.delete(0, subText.length());
                } else {
                    String subText;
                    // With no separator, a remainder shorter than maxLength is taken whole, so
                    // pendingText is drained within one call.
                    if (pendingText.length() < maxLength) {
                        subText = pendingText.toString();
                    } else {
                        subText = pendingText.substring(0, maxLength);
                    }
                    pendingText.delete(0, subText.length());
                    chunkBuffer.append(subText);
                }
            }
            String chunk = chunkBuffer.toString();
            // An empty chunk means pendingText is exhausted; otherwise the previous chunk is
            // queued first, preserving cut order.
            if (!TextUtils.isEmpty(chunk)) {
                if (!TextUtils.isEmpty(chunkText)) {
                    currentIndexEnd = text.indexOf(chunk, currentIndexStart + chunkText.length());
                    segments.add(new TextSegment(chunkText));
                }
                currentIndexStart = currentIndexEnd;
                chunkText = chunk;
            } else {
                break;
            }
        }
        // Queues the final piece, which the loop held back.
        if (!TextUtils.isEmpty(chunkText)) {
            currentIndexEnd = text.length();
            segments.add(new TextSegment(chunkText));
        }
        return segments;
    }
}
