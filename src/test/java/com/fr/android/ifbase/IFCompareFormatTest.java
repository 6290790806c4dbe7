/*
 * Checks the static helpers that compare, convert and format cell values. compare and equals mix
 * numbers, numeric text, dates and date text; objectToString and objectToNumber turn values into
 * plain text or numbers; string2Format turns a pattern string into a java.text Format. In the
 * patterns tested here, a leading D marks a date pattern, T alone gives the shared text format,
 * and other patterns become number formats.
 */
package com.fr.android.ifbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Comparing and formatting cell values: numbers, dates and text.
 */
@RunWith(RobolectricTestRunner.class)
public class IFCompareFormatTest {

    @Test
    public void comparesNumbersDatesAndText() {
        // a number against numeric text compares as numbers, text against text as text
        assertTrue(IFComparatorUtils.compare(10, "9") > 0);
        // Two strings compare as text: '1' sorts before '9', so "10" is less than "9", while
        // against the number 10 above the text "9" counts as the number 9.
        assertTrue(IFComparatorUtils.compare("10", "9") < 0);
        assertTrue(IFComparatorUtils.compare(new BigDecimal("2.5"), 3) < 0);
        // A null sorts below any number.
        assertTrue(IFComparatorUtils.compare(null, 1) < 0);
        // Text comparison ignores case, while equals below stays case sensitive.
        assertEquals(0, IFComparatorUtils.compare("B", "b"));
        // a date against date text
        Date day = new GregorianCalendar(2020, 0, 1).getTime();
        assertTrue(IFComparatorUtils.compare(day, "2020-01-02") < 0);
        // Date text with a midnight time equals the Date for that day, and the bare "2020-01-02"
        // is read as the following day.
        assertEquals(0, IFComparatorUtils.compare(day, "2020-01-01 00:00:00"));

        assertTrue(IFComparatorUtils.equals(1, "1.0"));
        assertTrue(IFComparatorUtils.equals(new BigDecimal("1.0"), "1"));
        // Arrays are compared element by element across types: int 1 against Long 1, and 2 against
        // "2".
        assertTrue(IFComparatorUtils.equals(new int[]{1, 2}, new Object[]{1L, "2"}));
        assertFalse(IFComparatorUtils.equals(1, "one"));
        assertFalse(IFComparatorUtils.equals("a", "A"));
    }

    @Test
    public void convertsValues() {
        // 1.0E10 is written out in full, without an exponent or a trailing ".0".
        assertEquals("10000000000", IFGeneralUtils.objectToString(1.0E10));
        // The float 0.1 gives "0.1" and not the longer digits the same float would show once
        // widened to double.
        assertEquals("0.1", IFGeneralUtils.objectToString(0.1f));
        // Spaces are trimmed and integral text yields an Integer, which is why 42 boxes to an
        // equal Integer.
        assertEquals(42, IFGeneralUtils.objectToNumber(" 42 ", true));
        assertEquals(2.5, IFGeneralUtils.objectToNumber("2.5", true));
        // Text that does not parse as a number yields null when the flag is true; with the flag
        // false, as in the next call, it yields 0.
        assertNull(IFGeneralUtils.objectToNumber("TRANS(546-1000,5,0)", true));
        assertEquals(0, IFGeneralUtils.objectToNumber("abc", false));
    }

    @Test
    public void formatsByPattern() {
        Date day = new GregorianCalendar(2020, 0, 2, 13, 5).getTime();
        // The leading D only marks the kind; the rest becomes a SimpleDateFormat pattern, so 13:05
        // on 2 January 2020 prints as "2020-01-02 13:05".
        Format date = IFFormatFactory.string2Format("Dyyyy-MM-dd HH:mm");
        assertTrue(date instanceof SimpleDateFormat);
        assertEquals("2020-01-02 13:05", date.format(day));

        assertEquals("1,234.50", IFFormatFactory.string2Format("#,##0.00").format(1234.5));
        // The currency placeholder ¤ is printed here as ￥, with two decimals.
        assertEquals("￥12.00", IFFormatFactory.string2Format("¤0.00").format(12));
        // An empty pattern gives no format at all.
        assertNull(IFFormatFactory.string2Format(""));

        Format text = IFFormatFactory.string2Format("T");
        // T returns one shared instance; it groups numbers with commas, passes strings through and
        // turns null into an empty string.
        assertSame(IFTextFormat.getInstance(), text);
        assertEquals("1,234,567.5", text.format(1234567.5));
        assertEquals("abc", text.format("abc"));
        assertEquals("", text.format(null));
    }
}
