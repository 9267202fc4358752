package com.tallanor.helpeach.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * Chinese characters to pinyin (lower case, no tones, ü as v), by pinyin4j: a character with
 * several readings takes the one of the word it stands in when pinyin4j knows the word ("重庆" is
 * chongqing), otherwise its first reading. Other characters pass through unchanged.
 */
public class CharacterParser {

    /**
     * Built eagerly, and its format is never changed after construction.
     */
    private static final CharacterParser instance = new CharacterParser();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // Tone digits end each syllable, so the word conversion can be split per character.
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * The full pinyin: "北京" gives "beijing".
     */
    public String getSelling(String chs) {
        // An empty chs gives "", and a null chs ends in a NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (String s : syllables(chs)) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * The first letter of each character's pinyin: "北京" gives "bj".
     */
    public String getShortSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (String s : syllables(chs)) {
            sb.append(s.charAt(0));
        }
        return sb.toString();
    }

    /**
     * One entry per character of chs: its pinyin without the tone, or the character itself.
     */
    private List<String> syllables(String chs) {
        List<String> result = new ArrayList<String>();
        try {
            // With retain true, characters without pinyin stay in place, and the "" separator
            // joins syllables directly: "北京" gives "bei3jing1".
            String words = PinyinHelper.toHanYuPinyinString(chs, format, "", true);
            // j walks words in step with i walking chs.
            int j = 0;
            for (int i = 0; i < chs.length(); i++) {
                char c = chs.charAt(i);
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (readings == null || readings.length == 0) {
                    // A mismatch means words has drifted from chs. The exception sends the whole
                    // string to the per-character fallback.
                    if (words.charAt(j) != c) {
                        throw new IllegalStateException(words);
                    }
                    result.add(String.valueOf(c));
                    j++;
                } else {
                    int start = j;
                    // The syllable runs up to its tone digit, and j++ below steps over that digit.
                    while (!Character.isDigit(words.charAt(j))) {
                        j++;
                    }
                    result.add(words.substring(start, j));
                    j++;
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination | RuntimeException e) {
            // Not the shape expected: each character on its own, first reading.
            result.clear();
            // Without word context, a character such as 重 may get a different reading here than in
            // the word pass.
            for (char c : chs.toCharArray()) {
                result.add(firstReading(c));
            }
        }
        return result;
    }

    private String firstReading(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                // Strips the tone digit, so "zhong4" gives "zhong".
                return readings[0].replaceAll("\\d", "");
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Non-Chinese characters, and characters the format rejects, come back unchanged.
        return String.valueOf(c);
    }
}
