package com.fr.android.stable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the catalogue search rests on: an entry name matches typed Chinese text or pinyin
 * initials, and hits are sorted by pinyin.
 */
@RunWith(RobolectricTestRunner.class)
public class IFPinyinSearchTest {

    @Test
    public void matchesChineseTextOrPinyinInitials() {
        assertTrue(IFChineseStringUtils.containsAsPinyinFormFirstLetter("北京销售报表", "销售"));
        assertTrue(IFChineseStringUtils.containsAsPinyinFormFirstLetter("北京销售报表", "xsbb"));
        assertTrue(IFChineseStringUtils.containsAsPinyinFormFirstLetter("北京销售报表", "BJ "));
        // letters and digits in a name stay as they are
        assertTrue(IFChineseStringUtils.containsAsPinyinFormFirstLetter("2024年KPI报表", "kpib"));
        assertFalse(IFChineseStringUtils.containsAsPinyinFormFirstLetter("北京销售报表", "sh"));
        assertEquals("beijing", IFChineseStringUtils.convertChineseCharacterToPinyin("北京"));
    }

    @Test
    public void sortsByPinyin() {
        List<String> names = new ArrayList<String>(Arrays.asList("上海", "Zeta", "北京", "广州", null, "apple"));
        Collections.sort(names, new IFChinesePinyinComparator<String>() {
            @Override
            public String getObjectStringValue(String ob) {
                return ob;
            }
        });
        assertEquals(Arrays.asList(null, "apple", "北京", "广州", "上海", "Zeta"), names);
    }
}
