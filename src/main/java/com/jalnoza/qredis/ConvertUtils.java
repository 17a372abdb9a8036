/*
 * Converts between loose arrays, typed arrays and flat key/value arrays. Map-to-array and
 * array-to-map both use the same layout: key at an even index, value at the next odd index. Null
 * input returns null instead of throwing.
 */
package com.jalnoza.qredis;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConvertUtils {
    /**
     * 转换数组
     *  
     * @param <T>
     * @param data
     * @param clazz
     * @return
     */
    public static <T> T[] ConvertArray(Object data, Class<T> clazz) {
        if (data == null) {
            return null;
        }
        Class<?> dataClazz = data.getClass();
        // A non-array object is rejected, because Array.getLength and Array.get would fail on it
        // anyway.
        if (!dataClazz.isArray()) {
            throw new IllegalArgumentException("data is not array");
        }
        int length = Array.getLength(data);
        @SuppressWarnings("unchecked")
        T[] arrays = (T[]) Array.newInstance(clazz, length);
        for (int i = 0; i < length; i++) {
            // Array.get boxes primitive elements: an int[] {1, 2} yields Integer values. An
            // element that is not a clazz instance throws ArrayStoreException.
            arrays[i] = (T) Array.get(data, i);
        }
        return arrays;
    }

    /**
     * 把MAP转换成数组
     *  
     * @param <T>
     * @param data
     * @return
     */
    public static <T, V> Object[] ConvertArray(Map<T, V> data) {
        if (data == null) {
            return null;
        }
        List<Object> list = new ArrayList<Object>();
        // The output follows the map's own iteration order. For {a=1, b=2} it gives [a, 1, b, 2]
        // or [b, 2, a, 1].
        for (T key : data.keySet()) {
            V value = data.get(key);

            list.add(key);
            list.add(value);
        }
        return list.toArray();
    }

    /**
     * 把数组转换成MAP
     *  
     * @param <T>
     * @param data
     * @return
     */
    public static <T> Map<T, T> ConvertMap(T[] data) {
        if (data == null) {
            return null;
        }
        Map<T, T> map = new HashMap<T, T>();
        // Integer division drops a trailing unpaired element: a length-5 array gives 2 entries and
        // data[4] is ignored. A repeated key keeps its later value.
        for (int i = 0; i < data.length / 2; i++) {
            map.put(data[i * 2], data[i * 2 + 1]);
        }
        return map;
    }
}
