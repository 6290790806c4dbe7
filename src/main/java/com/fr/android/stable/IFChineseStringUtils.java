/*
 * Matches a search query against text either directly or through toneless pinyin from the jpinyin
 * library. One matcher compares full pinyin syllables and the other compares only their first
 * letters; both fall back to pinyin only after a plain substring test fails. The two converters
 * walk the input one char at a time and keep any char the library gives no reading for, so mixed
 * Chinese and Latin text survives conversion.
 */
package com.fr.android.stable;

import com.fr.android.ifbase.IFStringUtils;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

public class IFChineseStringUtils {

    /**
     * 是否将输入转化为拼音来搜索
     *
     * @param left  原
     * @param right 输入
     * @return 结果
     */
    public static boolean containsAsPinyinForm(String left, String right) {
        // A direct substring hit returns at once, so no pinyin conversion or lower-casing is done
        // for it.
        if (IFStringUtils.contains(left, right)) {
            return true;
        } else {
            // Only the query is trimmed, so leading or trailing spaces in the query do not stop a
            // match. Both strings are then spelled out fully, so a query "bei" can match a text
            // whose full pinyin starts with "bei".
            right = right.trim();
            left = convertChineseCharacterToPinyin(left);
            right = convertChineseCharacterToPinyin(right);
        }
        //都变成小写再进行比较
        right = right.toLowerCase();
        left = left.toLowerCase();
        right = right.toLowerCase();
        return IFStringUtils.contains(left, right);
    }

    /**
     * 是否将输入转化为拼音首字母来搜索
     *
     * @param left  原
     * @param right 输入
     * @return 结果
     */
    public static boolean containsAsPinyinFormFirstLetter(String left, String right) {
        // Same flow as the full-pinyin matcher, but each Chinese char shrinks to one letter, so a
        // two-char name can match a two-letter query.
        if (IFStringUtils.contains(left, right)) {
            return true;
        } else {
            right = right.trim();
            left = convertChineseCharacterToPinyinFirstLetter(left);
            right = convertChineseCharacterToPinyinFirstLetter(right);
        }
        //都变成小写再进行比较
        right = right.toLowerCase();
        left = left.toLowerCase();
        right = right.toLowerCase();
        return IFStringUtils.contains(left, right);
    }

    /**
     * 汉字转为拼音
     *
     * @param chinese 汉字
     * @return 拼音
     */
    public static String convertChineseCharacterToPinyin(String chinese) {
        if (chinese == null) {
            return null;
        }
        String pinyin = "";
        for (int i = 0; i < chinese.length(); i++) {
            char unit = chinese.charAt(i);

            // For a char with several readings, only the first entry is used. A null result means
            // no reading, and the char is kept unchanged.
            String[] tmp = PinyinHelper.convertToPinyinArray(unit, PinyinFormat.WITHOUT_TONE);
            if (tmp == null) {
                pinyin += unit;
            } else {
                pinyin += tmp[0];
            }
        }
        return pinyin;
    }

    /**
     * 汉字转成拼音首字母
     *
     * @param chinese 汉字
     * @return 拼音首字母
     */
    public static String convertChineseCharacterToPinyinFirstLetter(String chinese) {
        if (chinese == null) {
            return null;
        }
        String pinyin = "";
        for (int i = 0; i < chinese.length(); i++) {
            char unit = chinese.charAt(i);

            String[] tmp = PinyinHelper.convertToPinyinArray(unit, PinyinFormat.WITHOUT_TONE);
            // A char without a reading is kept as is; a char whose first reading is empty adds
            // nothing. Otherwise only the first letter of the first reading is appended.
            if (tmp == null) {
                pinyin += unit;
            } else if (tmp != null && IFStringUtils.isNotEmpty(tmp[0])){
                pinyin += tmp[0].charAt(0);
            }
        }
        return pinyin;
    }

}
