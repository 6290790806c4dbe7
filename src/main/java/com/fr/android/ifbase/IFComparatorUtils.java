/*
 * Static helpers that compare and test equality of mixed values: nulls, dates, numbers of any
 * wrapper or big type, numeric strings, booleans, arrays, lists and sets. compare gives an
 * ordering and equals gives a looser equality; both convert a non-number to a Double when the
 * other side is a number, then route numbers through compareNumber. compareNumber handles
 * BigDecimal and BigInteger exactly and compares other numbers as doubles within a tolerance of
 * 1e-9. equals recurses element by element into arrays, lists and sets.
 */
package com.fr.android.ifbase;

import android.graphics.drawable.shapes.Shape;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class defines some methods for comparison.
 */
public class IFComparatorUtils {
    /**
     * Tolerance for comparing two doubles: values closer than this count as equal.
     */
    private static final double NUMBER_FOR_PRECISE_COMPARE = 1.0E-9;

    private IFComparatorUtils() {
    }

    public static int compare(Object obj1, Object obj2) {
        // Null sorts before any non-null value, and two nulls are equal.
        if (obj1 == null || obj2 == null) {
            return (obj1 == null && obj2 == null) ? 0 : (obj1 == null ? -1 : 1);
        }

        if(obj1 instanceof Date || obj2 instanceof Date){
            // When either side is a Date, both are converted; a side that cannot be converted
            // counts as time 0.
            Date date1 = IFDateUtils.object2Date(obj1, true);
            Date date2 = IFDateUtils.object2Date(obj2, true);

            long long1 = date1 == null ? 0 : date1.getTime();
            long long2 = date2 == null ? 0 : date2.getTime();

            return long1 < long2 ? -1 : (long1 == long2 ? 0 : 1);
        }

        // A number against a non-number turns the other side into a Double if it parses; if not,
        // it stays as it is and falls through to the string comparison.
        if(obj1 instanceof Number && !(obj2 instanceof Number)) {
            obj2 = parseDouble(obj2);
        }
        if(obj2 instanceof Number && !(obj1 instanceof Number)) {
            obj1 = parseDouble(obj1);
        }

        if(obj1 instanceof Number && obj2 instanceof Number) {

            return compareNumber((Number)obj1, (Number)obj2);
        }


        // The final fallback compares lower-cased strings, so "Abc" and "abc" compare as 0.
        String obj1Str = obj1.toString().toLowerCase();
        String obj2Str = obj2.toString().toLowerCase();
        return obj1Str.compareTo(obj2Str);
    }


    private static Object parseDouble(Object obj2) {
        //因为这里面是不需要使用format过的值进行判断的。所以不用format值了。
        IFNumberParser tmp = IFNumberParser.readJavaFormatString(obj2.toString());
        // An EMPTY parse result leaves the original object in place, so callers must check whether
        // they got a Number back.
        if(tmp != IFNumberParser.EMPTY) {
            obj2 = new Double(tmp.doubleValue());
        }
        return obj2;
    }

    private static int compareNumber(Number obj1, Number obj2) {
        // Big types are checked first so they are compared exactly instead of being narrowed to
        // double.
        if ((obj1 instanceof BigDecimal) || (obj2 instanceof BigDecimal)) {
            return compareIfHasBigDecimal(obj1, obj2);
        }

        if ((obj1 instanceof BigInteger) || (obj2 instanceof BigInteger)) {
            return compareIfHasBigInteger(obj1, obj2);
        }

        if (obj1.equals(obj2)) {
            return 0;
        }
        // Different wrapper types of the same value, such as Integer 1 and Double 1.0, are equal.
        double difference = obj1.doubleValue() - obj2.doubleValue();
        if (Math.abs(difference) < NUMBER_FOR_PRECISE_COMPARE) {
            return 0;
        }
        return difference < 0 ? -1 : 1;
    }

    private static int compareIfHasBigDecimal(Number obj1, Number obj2) {
        if (obj1 instanceof BigDecimal && obj2 instanceof BigDecimal) {
            return ((BigDecimal) obj1).compareTo((BigDecimal) obj2);
        } else if (obj1 instanceof Double && ((Double) obj1).isInfinite()) {
            return (obj2 instanceof Double) && ((Double) obj2).isInfinite() ? 0 : (((Double) obj1) > 0 ? 1 : -1);
        } else if (obj2 instanceof Double && ((Double) obj2).isInfinite()) {
            return ((Double) obj2) > 0 ? -1 : 1;
        } else if (obj1 instanceof BigDecimal) {
            return compareBigDecimalWithOther((BigDecimal) obj1, obj2);
        } else {
            // The arguments are swapped so the BigDecimal comes first, and the result is negated
            // to keep the caller's order.
            return -compareBigDecimalWithOther((BigDecimal) obj2, obj1);
        }
    }

    private static int compareBigDecimalWithOther(BigDecimal obj1, Number obj2) {
        if (isCommonIntNumber(obj2)) {
            // Integer wrapper types convert exactly through longValue; other types go through
            // toString, so Double 0.1 becomes BigDecimal 0.1 and not its full binary expansion.
            return obj1.compareTo(new BigDecimal(obj2.longValue()));
        } else {
            return obj1.compareTo(new BigDecimal(obj2.toString()));
        }
    }


    private static int compareIfHasBigInteger(Number obj1, Number obj2) {
        if (obj1 instanceof BigInteger && obj2 instanceof BigInteger) {
            return ((BigInteger) obj1).compareTo((BigInteger) obj2);
        } else if (obj1 instanceof BigInteger) {
            return compareBigIntegerWithOther((BigInteger) obj1, obj2);
        } else {
            return -compareBigIntegerWithOther((BigInteger) obj2, obj1);
        }
    }

    /**
     * Fixed-width integer wrapper types whose values fit in a long without loss.
     */
    private static Class[] commonIntNumberType = new Class[] {
            Integer.class,
            Long.class,
            Short.class,
            Byte.class
    };

    private static int compareBigIntegerWithOther(BigInteger obj1, Number obj2) {
        if (isCommonIntNumber(obj2)) {
            return obj1.compareTo(BigInteger.valueOf(obj2.longValue()));
        } else {
            // A non-integer number is compared by widening the BigInteger to BigDecimal, so
            // fractions are kept.
            return new BigDecimal(obj1).compareTo(new BigDecimal(obj2.toString()));
        }
    }

    private static boolean isCommonIntNumber(Number number) {
        return isBelongTypeArray(commonIntNumberType, number);
    }


    /**
     * 判断 number 是否属于 typeArray里的类型
     */
    private static boolean isBelongTypeArray(Class[] typeArray, Number number) {
        for (int i = 0; i < typeArray.length; i++) {
            if (typeArray[i].isInstance(number)) {
                return true;
            }
        }
        return false;
    }

    public static boolean equals(Object obj1, Object obj2) {

        //obj1和obj2都是null或者都指向同一个对象，则返回相等
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {//obj1和obj2中有一个为null，则返回不相等
            return false;
        }

        //都为String类型，则对字符串使用等号比较
        if (obj1 instanceof String && obj2 instanceof String) {
            // Two strings need an exact, case-sensitive match, with no numeric parsing.
            return obj1.equals(obj2);
        }
        if(obj1 instanceof Date || obj2 instanceof Date){
            // Equality with a Date is the same as compare returning 0, so both sides go through
            // the date conversion.
            return compare(obj1, obj2) == 0;
        }

        try {
            //String和BigDecimal比较
            if (obj1 instanceof String && obj2 instanceof BigDecimal) {
                // BigDecimal compareTo ignores scale, so "1.50" equals BigDecimal 1.5; a string
                // that does not parse throws, and the catch returns false.
                return ((BigDecimal)obj2).compareTo(new BigDecimal((String)obj1)) == 0;
            }
            if (obj2 instanceof String && obj1 instanceof BigDecimal) {
                return ((BigDecimal)obj1).compareTo(new BigDecimal((String)obj2)) == 0;
            }
        } catch (Exception e) {
            return false;
        }

        //如果是字符串和数字比较，obj1和其中一个是数字
        if(obj1 instanceof Number && !(obj2 instanceof Number)) {
            // Here a non-numeric string makes the objects unequal at once instead of falling back
            // to a text comparison.
            obj2 = parseDouble(obj2);
            if(!(obj2 instanceof Number)) {
                return false;
            }
        }
        if(obj2 instanceof Number && !(obj1 instanceof Number)) {
            obj1 = parseDouble(obj1);
            if(!(obj1 instanceof Number)) {
                return false;
            }
        }

        //obj1和obj2都是Number，则使用compare方法比较
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumber((Number)obj1, (Number)obj2) == 0;
        }

        //obj1和obj2其中一个是Boolean，则转换为字符串比较
        if (obj1 instanceof Boolean || obj2 instanceof Boolean) {
            // Comparing text lets Boolean.TRUE equal the string "true".
            return obj1.toString().equals(obj2.toString());
        }

        //obj1和obj2都是Shape
        if (obj1 instanceof Shape && obj2 instanceof Shape) {
            return obj1.equals(obj2);
        }

        //obj1和obj2都是数组
        if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
            // Arrays must have the same length and equal elements at each index, each checked by
            // this method recursively.
            int len1 = Array.getLength(obj1);
            int len2 = Array.getLength(obj2);

            if (len1 != len2) {
                return false;
            }

            for(int i=0; i<len1; i++){
                if (!equals(Array.get(obj1, i), Array.get(obj2, i))) {
                    return false;
                }
            }
            return true;
        }

        //obj1和obj2都是List
        if (obj1 instanceof List && obj2 instanceof List) {
            // Lists are compared by size, then element by element with this method's loose
            // equality.
            if (((List)obj1).size() != ((List)obj2).size()) {
                return false;
            }
            for(int i=0; i<((List)obj1).size(); i++){
                if (!equals(((List)obj1).get(i), ((List)obj2).get(i))) {
                    return false;
                }
            }
            return true;
        }

        //obj1和obj2都是Set
        if (obj1 instanceof Set && obj2 instanceof Set) {
            if (((Set)obj1).size() != ((Set)obj2).size()) {
                return false;
            }
            // Sets are paired by iteration order, so each element from one set is compared with
            // the element at the same place in the other.
            Iterator it1 = ((Set)obj1).iterator();
            Iterator it2 = ((Set)obj2).iterator();
            while(it1.hasNext()){
                if (!equals(it1.next(), it2.next())) {
                    return false;
                }
            }
            return true;
        }

        //以上考虑了obj1和obj2可能为各种不同的类型及其组合的情况，最后如果不能断定它们相等的话则使用对象的equals方法比较
        return obj1.equals(obj2);

    }

    public static boolean equalsNoCap(String strA, String strB) {
        // Null is treated as an empty string and both sides are lower-cased before the exact
        // string comparison.
        strA = strA == null ? "" : strA.toLowerCase();
        strB = strB == null ? "" : strB.toLowerCase();
        return equals(strA, strB);
    }
}
