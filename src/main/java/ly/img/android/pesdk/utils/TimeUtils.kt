/*
 * Formats durations as clock-style text.
 */
package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeUtils {
    /** A duration as m:ss, or h:mm:ss from an hour on. */
    @JvmStatic
    fun formatDuration(duration: Long, unit: TimeUnit): String {
        val seconds = unit.toSeconds(duration)
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        // 3725 seconds give 1:02:05 and 125 seconds give 2:05. Sub-second parts are dropped, and
        // Locale.ROOT keeps ASCII digits.
        return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.ROOT, "%d:%02d", m, s)
    }
}
