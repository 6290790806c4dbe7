/*
 * Maps a distance to a map zoom level by walking a fixed ladder of thresholds, where a shorter
 * distance gives a larger level. Each branch tests the next constant in ascending order, and the
 * level returned belongs to the first threshold the distance falls below.
 */
package com.fr.plugin;

public class IFBaiduLevelHelper {

    private static final int TWEENTY = 10;
    private static final int NINETEEN = 20;
    private static final int EIGHTEEN = 50;
    private static final int  SEVENTEEN = 100;
    private static final int SIXTEEN = 200;
    private static final int FIFTEEN = 500;
    private static final int FOURTEEN = 1000;
    private static final int TIRTEEN = 2000;
    private static final int TWTEEN = 5000;
    private static final int ELE = 10000;
    private static final int TEN = 20000;
    private static final int NINE = 25000;
    private static final int EIGHT = 50000;
    private static final int SEVEN = 100000;
    private static final int SIX = 200000;
    private static final int FIVE = 500000;
    private static final int FOUR = 1000000;
    private static final int THREE = 2000000;



    /**
     * Example: 750 is not below 20, 50, 100, 200 or 500 but is below 1000, so it gives 15.
     * Anything of 1000000 or more gives 3. A negative distance gives 20, and NaN fails every
     * comparison and also gives 3.
     */
    public static float converDistanceTOLevel(final double distance) {
        if (distance < NINETEEN) {
            return 20;
        } else if (distance < EIGHTEEN){
            return 19;
        } else if (distance < SEVENTEEN) {
            return 18;
        } else if (distance < SIXTEEN) {
            return 17;
        } else if (distance < FIFTEEN) {
            return 16;
        } else if (distance < FOURTEEN) {
            return 15;
        } else if (distance < TIRTEEN) {
            return  14;
        } else if (distance < TWTEEN) {
            return 13;
        } else if (distance < ELE) {
            return 12;
        } else if (distance < TEN) {
            return 11;
        } else if (distance < NINE) {
            return 10;
        } else if (distance < EIGHT) {
            return 9;
        } else if (distance < SEVEN) {
            return 8;
        } else if (distance < SIX) {
            return 7;
        } else if (distance < FIVE) {
            return 6;
        } else if (distance < FOUR) {
            return 5;
        } else {
            return 3;
        }

    }




}
