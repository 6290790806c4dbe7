/*
 * Value key made of a main feature name and an optional minor one, used to tell features apart by
 * content. Instances come only from the two createFeature factories, and the fields are never
 * reassigned.
 */
package com.fr.android.tools;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;

public class IFFeature {

    private String mainFeature;

    private String minorFeature;

    public static IFFeature createFeature(String mainFeature){
        return new IFFeature(mainFeature);
    }
    public static IFFeature createFeature(String mainFeature, String minorFeature){
        return new IFFeature(mainFeature, minorFeature);
    }

    private IFFeature(String mainFeature, String minorFeature){
        this.mainFeature = mainFeature;
        this.minorFeature = minorFeature;
    }

    private IFFeature(String mainFeature){
        this.mainFeature = mainFeature;
    }

    /**
     * Both fields must match through IFComparatorUtils.equals, so a feature with no minor name
     * equals only another feature with the same main name and no minor name.
     */
    public boolean equals(Object obj){
        return obj instanceof IFFeature && IFComparatorUtils.equals(((IFFeature) obj).mainFeature, mainFeature)
                && IFComparatorUtils.equals(((IFFeature) obj).minorFeature, minorFeature);
    }

    /**
     * Starts at 11 and adds 17 times the hash of each non-blank name. For main "a" (hash 97) and
     * no minor name, the result is 11 + 1649 = 1660.
     */
    public int hashCode() {
        int hashCode = 11;
        if(IFStringUtils.isNotBlank(mainFeature)){
            hashCode += 17 * mainFeature.hashCode();
        }

        if(IFStringUtils.isNotBlank(minorFeature)){
            hashCode += 17 * minorFeature.hashCode();
        }

        return hashCode;
    }

    public String getMainFeature() {
        return mainFeature;
    }

    public String getMinorFeature() {
        return minorFeature;
    }
}
