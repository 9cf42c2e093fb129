/*
 * Each update replaces the fraction for its tag, and getValue averages every tag seen since the
 * last reset. All methods lock on the instance.
 */
package ly.img.android.pesdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The progress of several sources, each under its tag: the value is the mean of their parts done
 * (0 to 1).
 */
public class ProgressTracker {
    private final Map<Integer, Float> parts = new HashMap<>();

    public synchronized void update(int tag, long progress, long max) {
        // update(1, 30, 60) and update(2, 10, 10) store 0.5 and 1, so getValue gives 0.75; a max
        // of 0 stores 0.
        parts.put(tag, max > 0 ? (float) progress / max : 0f);
    }

    public synchronized float getValue() {
        float sum = 0f;
        for (float part : parts.values()) {
            sum += part;
        }
        return parts.isEmpty() ? 0f : sum / parts.size();
    }

    public synchronized void reset() {
        parts.clear();
    }
}
