/*
 * Wraps MediaFormat reads so that a missing key yields the caller's default, and gives writes one
 * helper class.
 */
package utils

import android.media.MediaFormat

/** Reads MediaFormat keys with a fallback for missing ones. */
object MediaFormatUtils {
  @JvmStatic
  fun getInt(format: MediaFormat, key: String, default: Int): Int =
    if (format.containsKey(key)) format.getInteger(key) else default

  @JvmStatic
  fun getLong(format: MediaFormat, key: String, default: Long): Long =
    if (format.containsKey(key)) format.getLong(key) else default

  @JvmStatic
  fun getString(format: MediaFormat, key: String, default: String): String =
    format.getString(key) ?: default

  @JvmStatic
  fun setInt(format: MediaFormat, key: String, value: Int) = format.setInteger(key, value)

  @JvmStatic
  fun setLong(format: MediaFormat, key: String, value: Long) = format.setLong(key, value)
}
