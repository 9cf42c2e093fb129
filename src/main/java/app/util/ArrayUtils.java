/*
 * Wraps an array as a fixed-size list that writes through to it.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

class ArrayUtils {
    static <T> List<T> asList(T[] ts) {
        return Arrays.asList(ts);
    }
}
