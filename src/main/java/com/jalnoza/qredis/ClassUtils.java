/*
 * Static type checks for a value's class, each comparing by identity against a boxed wrapper,
 * String, or the array flag. Every method throws NullPointerException for a null class rather than
 * returning false, and none of them looks at primitive classes.
 */
package com.jalnoza.qredis;

class ClassUtils {

    /**
     * 判断是否是整型
     *  
     * @param clazz
     * @return
     */
    public static boolean isInternal(Class<?> clazz) {
        // A null class is rejected the same way in every method here, so callers must check for
        // null before classifying.
        if (clazz == null) {
            throw new NullPointerException("clazz is null");
        }
        // Only the three wrapper classes match, so int.class or long.class returns false, and
        // Byte.class is left to isByte instead.
        return clazz == Short.class || clazz == Integer.class || clazz == Long.class;
    }

    /**
     * 判断是否是浮点型
     *  
     * @param clazz
     * @return
     */
    public static boolean isFloat(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException("clazz is null");
        }
        // Comparison is by identity, so float.class and double.class are not counted as floating
        // point.
        return clazz == Float.class || clazz == Double.class;
    }

    /**
     * 判断是否是整型 或 浮点型
     *  
     * @param clazz
     * @return
     */
    public static boolean isNumber(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException("clazz is null");
        }
        // The result is the union of the two checks above, so Byte and BigDecimal both return
        // false.
        return isInternal(clazz) || isFloat(clazz);
    }

    /**
     * 判断是否是布尔型
     *  
     * @param clazz
     * @return
     */
    public static boolean isBoolean(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException("clazz is null");
        }
        // Only the boxed Boolean matches; boolean.class returns false.
        return clazz == Boolean.class;
    }

    /**
     * 判断是否是字节型
     *  
     * @param clazz
     * @return
     */
    public static boolean isByte(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException("clazz is null");
        }
        // Byte is kept apart from the integer check, so a Byte value is never classed as a number
        // here.
        return clazz == Byte.class;
    }

    /**
     * 判断是否是字符型
     *  
     * @param clazz
     * @return
     */
    public static boolean isChar(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException("clazz is null");
        }
        // Only Character.class matches, not char.class.
        return clazz == Character.class;
    }

    /**
     * 判断是否是字符串型
     *  
     * @param clazz
     * @return
     */
    public static boolean isString(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException("clazz is null");
        }
        // Only the exact String class matches, so other CharSequence types return false.
        return clazz == String.class;
    }

    /**
     * 判断是否是数组
     *  
     * @param clazz
     * @return
     */
    public static boolean isArray(Class<?> clazz) {
        if (clazz == null) {
            throw new NullPointerException("clazz is null");
        }
        // This is true for arrays of primitives as well as arrays of objects, for example
        // int[].class and String[].class.
        return clazz.isArray();
    }
}
