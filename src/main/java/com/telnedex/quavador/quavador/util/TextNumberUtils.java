/*
 * Turns spoken Chinese number text into numeric values. radio2Float reads digit characters one at
 * a time into a decimal string. chiness2Int keeps only digit and unit characters and hands them to
 * hanzi2Int, which builds the value from digit-times-unit groups. When the kept text contains 点,
 * it is split into two parts that are converted separately and joined. Characters outside the
 * known sets are dropped, and parse failures give 0 rather than an exception.
 */
package com.telnedex.quavador.quavador.util;

import android.text.TextUtils;

import com.cyrolor.GalaApplication;
import com.cyrolor.stub.speech2.R;

public class TextNumberUtils {
    
    public static float radio2Float(String text){
        float radio = 0;
        // The index equals the digit value, except 幺 at the last index, which is read as 1.
        // Unlisted characters are skipped, so words around the number are ignored, but text itself
        // must not be null.
        char[] numberChar = new char[]{'零', '一', '二', '三', '四', '五', '六', '七', '八', '九', '幺'};
        char dot = '点';
        // An exact match with the string resource one_hundred returns 100 at once, without
        // scanning the characters.
        if (TextUtils.equals(text, GalaApplication.getApplication().getString(R.string.one_hundred))) {
            radio = 100;
            return radio;
        }
        
        String textRadio = "";
        for(int i = 0; i < text.length(); i++) {
            if(text.charAt(i) == dot) {
                textRadio += ".";
            } else {
                for (int j = 0; j < numberChar.length; j++) {
                    if(text.charAt(i) == numberChar[j]) {
                        // j is reused as the digit to append, and the break ends the inner loop
                        // before j could serve as an index again.
                        if(j == numberChar.length - 1) {
                            j = 1;
                        }
                        textRadio += j;
                        break;
                    }
                }
            }
        }
        
        if (!TextUtils.isEmpty(textRadio)) {
            // A trailing 点 is dropped, so 三点 gives "3." then "3", which is 3.0. 五点五 gives "5.5",
            // which is 5.5.
            if (textRadio.endsWith(".")) {
                textRadio = textRadio.substring(0, textRadio.length() - 1);
            }
            
            // More than one 点, as in 一点二点三 giving "1.2.3", fails to parse and leaves radio at 0.
            try {
                radio = Float.valueOf(textRadio);
            } catch (Exception e) {
                radio = 0;
            }
        }
        
        return radio;
    }
    
    /**
     * 中文数字转换成int
     */
    public static int chiness2Int(String text) {
        int result = 0;
        // 零 is in neither array, so it is removed during filtering.
        char[] lastHanzi = new char[] {
                '一', '二', '三', '四', '五', '六', '七', '八', '九', '幺'
        };// 个位 ,十位的数字
        char[] roles = new char[] {'十', '百', '千', '万', '亿', '点'};// 权 位 数
        String hanzi = "";

        for (int i = 0; i < text.length(); i++) {// 只保留数字和权位汉字
            boolean hasDeal = false;
            for (int j = 0; j < lastHanzi.length; j++) {
                if (lastHanzi[j] == text.charAt(i)) {
                    hanzi += lastHanzi[j];
                    hasDeal = true;
                    break;
                }
            }

            if (!hasDeal) { // 甄别权位
                for (int j = 0; j < roles.length; j++) {
                    if (roles[j] == text.charAt(i)) {
                        hanzi += roles[j];
                        break;
                    }
                }
            }
        }

        // split drops a trailing empty part, so 三点 yields one part and the result stays 0. 三点五
        // gives "3" + "5", which is 35. 点五 gives "0" + "5", which is 5, because hanzi2Int of an
        // empty string is 0.
        if (hanzi.contains("" + roles[5])) { // 含有"点"时按左右两段处理
            String[] s = hanzi.split("" + roles[5]);
            if (s.length == 2) {// 两段分别转换后拼接
                String strResult =
                        String.valueOf(hanzi2Int(s[0])) + String.valueOf(hanzi2Int(s[1]));
                try {
                    // Integer.valueOf throws when the joined digits exceed the int range, and the
                    // empty catch then leaves result at 0.
                    result = Integer.valueOf(strResult);
                } catch (Exception e) {

                }
            }

        } else {
            result = hanzi2Int(hanzi);
        }

        return result;
    }

    /**
     * 只有简单汉字的处理 无点
     */
    private static int hanzi2Int(String text) {
        char[] lastHanzi = new char[] {
                '一', '二', '三', '四', '五', '六', '七', '八', '九', '幺'
        };
        char[] roles = new char[] {'十', '百', '千', '万', '亿'};
        // temp holds the current digit multiplied by the units applied so far. count marks that a
        // unit was applied since the last digit, so the next digit first commits temp to result.
        int result = 0, temp = 1, count = 0;// 临时变量
        for (int i = 0; i < text.length(); i++) {
            boolean hasDeal = false;
            char c = text.charAt(i);

            for (int j = 0; j < lastHanzi.length; j++) {
                if (c != lastHanzi[j]) {
                    continue;
                }

                // Trace for 三百二十五: 三 sets temp to 3, and 百 makes it 300. 二 commits 300 and sets 2,
                // and 十 makes 20. 五 commits 20 (result 320) and sets 5, and the last character
                // adds 5 for 325.
                if (count != 0) {
                    result += temp;
                    count = 0;
                }
                if (j != lastHanzi.length - 1) {
                    temp = j + 1;
                } else {
                    temp = 1;
                }
                hasDeal = true;
                break;
            }

            if (!hasDeal) {
                // 判断权
                for (int j = 0; j < roles.length; j++) { // 处理权位
                    if (c == roles[j]) {
                        switch (j) {
                            case 0:
                                // A leading unit multiplies the initial temp of 1, so 十五 gives 10,
                                // then 15. Units stack on the same group, so 二十万 gives 200000.
                                temp *= 10;
                                break;
                            case 1:
                                temp *= 100;
                                break;
                            case 2:
                                temp *= 1000;
                                break;
                            case 3:
                                temp *= 10000;
                                break;
                            case 4:
                                temp *= 100000000;
                                break;
                        }
                        count++;
                        break;
                    }
                }
            }

            // Only the last character flushes the pending temp. An empty string skips the loop and
            // returns 0.
            if (i == text.length() - 1) { // 已经处理到最后一个汉字
                result += temp;
            }
        }

        return result;
    }
}
