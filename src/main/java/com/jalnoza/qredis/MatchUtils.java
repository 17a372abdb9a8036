package com.jalnoza.qredis;

/**
 * Element-wise equality and sub-array search over Object arrays, with null treated as a value
 * equal only to null. The general indexOf first rejects null arrays and inverted ranges, then
 * clamps both ranges to array bounds. It then slides the pattern window over data and returns the
 * absolute index of the first full match, or -1. The shorter overloads only fill in default
 * bounds.
 */
class MatchUtils {

    /**
     * 查找 data中是否存在 pattern
     * 
     * @param data
     * @param begin
     * @param end
     * @param pattern
     * @param pattern_begin
     * @param pattern_end
     * @return
     */
    public static int indexOf(Object[] data, int begin, int end, Object[] pattern, int pattern_begin, int pattern_end) {
        if (data == null) {
            throw new NullPointerException("data");
        }
        if (pattern == null) {
            throw new NullPointerException("pattern");
        }
        // The inverted-range check runs before clamping. So a range such as begin -5 and end -1
        // passes here, then ends up empty and finds nothing.
        if (end < begin) {
            throw new IllegalArgumentException("begin>end");
        }
        if (pattern_end < pattern_begin) {
            throw new IllegalArgumentException("pattern_begin>pattern_end");
        }
        // Negative starts and ends past the array are clamped to the array limits instead of being
        // rejected, so callers may pass loose bounds.
        if (begin < 0) {
            begin = 0;
        }
        if (pattern_begin < 0) {
            pattern_begin = 0;
        }
        if (end > data.length) {
            end = data.length;
        }
        if (pattern_end > pattern.length) {
            pattern_end = pattern.length;
        }

        // The scan is a plain brute-force search costing up to (end-begin) times the pattern
        // length comparisons. The returned value is an absolute index into data, not an offset
        // from begin.
        for (int i = 0; i < (end - begin); i++) {
            // The search stops once the pattern no longer fits. With data range 0..5 and a pattern
            // of length 2, offsets 0 to 3 are tried, and at offset 4, 0+4+2=6>5 ends the loop.
            if ((begin + i + (pattern_end - pattern_begin)) > end) {
                break;
            }
            int j;
            for (j = 0; j < (pattern_end - pattern_begin); j++) {
                if (!isEquals(data[begin + i + j], pattern[pattern_begin + j])) {
                    break;
                }
            }
            // If j reached the pattern length, no element differed. So an empty pattern matches at
            // begin whenever the data range is non-empty.
            if (j == (pattern_end - pattern_begin)) {
                return begin + i;
            }
        }

        return -1;
    }
    
    /**
     * 查找 data中是否存在 pattern
     * 
     * @param data
     * @param pattern
     * @return
     */
    public static int indexOf(Object[] data, Object[] pattern) {
        if (data == null) {
            throw new NullPointerException("data");
        }
        if (pattern == null) {
            throw new NullPointerException("pattern");
        }
        // Searches the whole of data for the whole of pattern.
        return indexOf(data, 0, data.length, pattern, 0, pattern.length);
    }
    
    public static int indexOf(Object[] data, int begin, Object[] pattern, int patter_begin) {
        if (data == null) {
            throw new NullPointerException("data");
        }
        if (pattern == null) {
            throw new NullPointerException("pattern");
        }
        // Both ranges run from the given start to the end of their array. Negative starts are
        // clamped to 0 by the general method.
        return indexOf(data, begin, data.length, pattern, patter_begin, pattern.length);
    }

    /**
     * 判断v1,v2是否相等
     *  
     * @param v1
     * @param v2
     * @return
     */
    public static boolean isEquals(Object v1, Object v2) {
        if (v1 == null && v2 == null) {
            return true;
        }
        // When both values are non-null, the result comes from v1's equals, so an asymmetric
        // equals can make isEquals(a, b) differ from isEquals(b, a).
        if (v1 != null && v2 != null) {
            return v1.equals(v2);
        }
        return false;
    }

    /**
     * 判断v1 是否和v2 相称(必须是数组)
     *  
     * @param v1
     * @param v2
     * @return
     */
    public static boolean isEquals(Object[] v1, Object[] v2) {
        // Two null arrays count as equal, while a null and a non-null array do not.
        if (v1 == null && v2 == null) {
            return true;
        }
        if (v1 == null || v2 == null) {
            return false;
        }
        if (v1.length != v2.length) {
            return false;
        }
        // Arrays of equal length are compared position by position with the null-aware element
        // check, so [null, "a"] equals [null, "a"].
        for (int i = 0, len = v1.length; i < len; i++) {
            if (!isEquals(v1[i], v2[i])) {
                return false;
            }
        }
        return true;
    }
}
