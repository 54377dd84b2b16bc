/*
 * Generic helpers for lists and arrays: de-duplication that keeps order, array concatenation, and
 * null-or-empty checks.
 */
package com.cyrolor.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 列表工具类
 */
public class ListUtils<T> {
    /**
     * 去除重复且保留原始顺序
     */
    public List<?> removeDuplicateWithOrder(List<T> src) {
        List<T> dest = new ArrayList<T>();
        for (T str : src) {
            // frequency scans dest using equals, so the cost grows quadratically; [a, b, a, c]
            // becomes [a, b, c].
            if (Collections.frequency(dest, str) < 1)
                dest.add(str);
        }
        return dest;
    }

    /**
     * 合并数组
     */
    public static <T> T[] concat(T[] first, T[] second) {

        // A null side returns the other array itself, not a copy.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }

        // copyOf keeps first's runtime array type; lengths 2 and 3 give a 5-slot array holding
        // first and then second.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;

    }

    public static boolean isEmpty(List data) {
        return (data == null || data.size() == 0);
    }

    public static <T> boolean isEmpty(T[] datas) {
        return (datas == null || datas.length == 0);
    }
}
