/*
 * Sorts objects by the pinyin of a text that each subclass picks. compare converts both texts with
 * IFChineseStringUtils and hands the two results to IFComparatorUtils.compare, so a subclass only
 * supplies getObjectStringValue.
 */
package com.fr.android.stable;

import com.fr.android.ifbase.IFComparatorUtils;

import java.util.Comparator;

/**
 * 按拼音排序: 两边的文字都转成拼音后比较 (不分大小写, null 在前)
 */
public abstract class IFChinesePinyinComparator<T> implements Comparator<T> {

    /**
     * 参与排序的文字
     */
    public abstract String getObjectStringValue(T ob);

    @Override
    public int compare(T ob1, T ob2) {
        String pinyin1 = IFChineseStringUtils.convertChineseCharacterToPinyin(getObjectStringValue(ob1));
        String pinyin2 = IFChineseStringUtils.convertChineseCharacterToPinyin(getObjectStringValue(ob2));
        return IFComparatorUtils.compare(pinyin1, pinyin2);
    }
}
