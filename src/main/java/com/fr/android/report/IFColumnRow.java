package com.fr.android.report;

import com.fr.android.ifbase.IFStringUtils;

/**
 * Turns a cell location such as "A1" or "AB12" into 0-based column and row numbers.
 */
public class IFColumnRow {

    private static final int LETTERS = 26;

    /**
     * "A1" gives 0, "Z3" gives 25, "AA1" gives 26. A location without letters gives -1.
     */
    public static int colFromString(String location) {
        if (IFStringUtils.isEmpty(location)) {
            return -1;
        }
        String text = location.trim().toUpperCase();
        int col = 0;
        int i = 0;
        while (i < text.length() && text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') {
            col = col * LETTERS + (text.charAt(i) - 'A' + 1);
            i++;
        }
        return col - 1;
    }

    /**
     * "A1" gives 0, "B12" gives 11. A location without digits gives -1.
     */
    public static int rowFromString(String location) {
        if (IFStringUtils.isEmpty(location)) {
            return -1;
        }
        String text = location.trim().toUpperCase();
        int i = 0;
        while (i < text.length() && text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') {
            i++;
        }
        try {
            return Integer.parseInt(text.substring(i)) - 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
