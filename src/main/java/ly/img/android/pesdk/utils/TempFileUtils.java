/*
 * Deletes each named path with File.delete and ignores the result, so files already gone are
 * skipped. The tracking set is stored through a synchronized static setter.
 */
package ly.img.android.pesdk.utils;

import java.io.File;
import java.util.Set;

/**
 * Deletes temporary files by name; holds the set that collects the temporary files made while it is
 * given.
 */
public final class TempFileUtils {
    private static Set<String> trackingSet = null;

    private TempFileUtils() {
    }

    public static synchronized void setTrackingSet(Set<String> set) {
        trackingSet = set;
    }

    public static void deleteFiles(Set<String> fileNames) {
        for (String name : fileNames) {
            new File(name).delete();
        }
    }
}
