/*
 * Maps integer node type codes from entry data to enum constants, to names, and to the activity
 * class that opens each kind of entry. makeNodeTypeInt and isUnknown also check a reference
 * string. A code of 1 counts only with "cpr", and a code of 2 without "cpt" is read as a form.
 */
package com.fr.android.app;

import com.fr.android.form.IFFormActivity;
import com.fr.android.form.IFFormActivity4BI;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportActivityWithPath;
import com.fr.android.report.IFWebViewActivity;

public enum IFNodeType {

    /* jump types */
    DIR(0),
    CPR(1),
    CPT(2),
    URL(3),
    FRM(4),
    BI(7),
    NULL(-1);

    /**
     * Changed by praseType. Each constant is one shared instance, so a change affects toString,
     * toInt and isSameType for every user of that constant.
     */
    private int index;
    private static final int N_DIR = 0;
    private static final int N_CPR = 1;
    private static final int N_CPT = 2;
    private static final int N_URL = 3;
    private static final int N_FRM = 4;
    private static final int N_BI = 7;

    @Override
    public String toString() {
        // Names come from the current index, not from the constant's own name, so codes without a
        // case, such as 5 or 6, print as NULL.
        switch (index) {
            case N_DIR:
                return "DIR";
            case N_CPR:
                return "CPR";
            case N_CPT:
                return "CPT";
            case N_URL:
                return "URL";
            case N_FRM:
                return "FRM";
            case N_BI:
                return "BI";
            default:
                return "NULL";
        }
    }

    IFNodeType(int i) {
        index = i;
    }

    public void praseType(int type) {
        index = type;
    }

    public int toInt() {
        return index;
    }

    /**
     * Returns null for DIR, NULL and any unlisted code. url is read only for code 3, where ".frm"
     * is tested first, so "a.frm?x=.cpt" opens the form activity. A URL that matches neither file
     * type nor both BI parameters falls back to the web view.
     */
    public static Class class4Activity(int type, String url) {
        Class c = null;
        switch (type) {
            case N_CPR:
                c = IFReportActivity.class;
                break;
            case N_CPT:
                c = IFReportActivity.class;
                break;
            case N_URL:

                if (url.contains(".frm")) {
                    c = IFFormActivityWithPath.class;
                } else if (url.contains(".cpt")) {
                    c = IFReportActivityWithPath.class;
                } else if (url.contains("op=fr_bi") && url.contains("cmd=bi_init")) {
                    c = IFFormActivity4BI.class;
                } else {
                    c = IFWebViewActivity.class;
                }
                break;
            case N_FRM:
                c = IFFormActivity.class;
                break;
            case N_BI:
                c = IFFormActivity4BI.class;
            default:
                break;
        }
        return c;
    }

    /**
     * Codes 5, 6 and any other unlisted value map to NULL, the same as -1.
     */
    public static IFNodeType makeNodeType(int type) {
        switch (type) {
            case N_DIR:
                return DIR;
            case N_CPR:
                return CPR;
            case N_CPT:
                return CPT;
            case N_URL:
                return URL;
            case N_FRM:
                return FRM;
            case N_BI:
                return BI;
            default:
                return NULL;
        }
    }

    public static int makeNodeTypeInt(int type, String referObject) {
        switch (type) {
            case N_DIR:
                return DIR.toInt();
            case N_CPR:
                // Example: (1, "cpr") gives 1, while (1, "cpt") or (1, null) gives -1.
                if (IFComparatorUtils.equals(referObject, "cpr")) {
                    return CPR.toInt();
                } else {
                    return NULL.toInt();
                }
            case N_CPT:
                if (IFComparatorUtils.equals(referObject, "cpt")) {
                    return CPT.toInt();
                } else {
                    // Example: (2, "frm") gives 4, so a code-2 entry without "cpt" is treated as a
                    // form.
                    return FRM.toInt();
                }
            case N_URL:
                return URL.toInt();
            case N_FRM:
                return FRM.toInt();
            case N_BI:
                return BI.toInt();
            default:
                return NULL.toInt();
        }
    }

    public boolean isSameType(IFNodeType model) {
        return index == model.toInt();
    }

    public static boolean isUnknown(int type) {
        return type < 0;
    }

    public static boolean isUnknown(int type, String referObject) {
        // Unknown here means a negative code, or code 1 without "cpr". A code such as 5 is not
        // reported as unknown, although makeNodeType maps it to NULL.
        return (type == N_CPR && !IFComparatorUtils.equals(referObject, "cpr"))
                || type < 0;
    }
}
