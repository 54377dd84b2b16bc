package com.cyrolor.hanzi;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinyin of Chinese text: lower case, without tones, ü written as v. A character with several
 * readings takes its first; other characters stay as they are.
 */
public class HanziToPinyinUtil {
	/**
	 * Shared by every call; only read after the static block has set it up.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The syllables joined without spaces, for example "回复" gives "huifu".
	 */
	public static String getPinYin(String text) {
		StringBuilder pinyin = new StringBuilder();
		for (String syllable : getPinYinList(text)) {
			pinyin.append(syllable);
		}
		return pinyin.toString();
	}

	/**
	 * One entry a character (white space left out), for example "小乐" gives "xiao", "le".
	 */
	public static List<String> getPinYinList(String text) {
		List<String> pinyins = new ArrayList<String>();
		// null text gives an empty list, and getPinYin then gives an empty string.
		if (text == null) {
			return pinyins;
		}
		for (char c : text.toCharArray()) {
			if (Character.isWhitespace(c)) {
				continue;
			}
			String[] readings = null;
			// If this were thrown, readings stays null and the character is kept as it is.
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// Readings are null for a character that is not Chinese, for example "a1" gives "a",
			// "1".
			pinyins.add(readings != null && readings.length != 0 ? readings[0] : String.valueOf(c));
		}
		return pinyins;
	}
}
