/*
 * Typed access to one private SharedPreferences file. Each key object supplies a PrefEntry with
 * the stored name and default, and BooleanPref and EnumPref read and write through it.
 */
package ly.img.android.pesdk.utils

import android.content.Context
import android.content.SharedPreferences
import license.AppContext

/** Values kept in the app's preferences, under a key with a default. */
object PrefUtils {
  interface Pref {
    val prefEntry: PrefEntry
  }

  class PrefEntry(val name: String, val defaultValue: Any)

  val preferences: SharedPreferences
    get() = AppContext.getAppContext().getSharedPreferences("imgly_preferences", Context.MODE_PRIVATE)
}

class BooleanPref(key: PrefUtils.Pref) {
  private val entry = key.prefEntry

  /**
   * The default must be a Boolean, or the cast throws ClassCastException.
   */
  fun get(): Boolean = PrefUtils.preferences.getBoolean(entry.name, entry.defaultValue as Boolean)

  /**
   * apply updates the in-memory values at once and writes them to disk in the background.
   */
  fun set(value: Boolean) = PrefUtils.preferences.edit().putBoolean(entry.name, value).apply()
}

/** An enum value, kept under its name. */
class EnumPref<E : Enum<E>>(key: PrefUtils.Pref) {
  private val entry = key.prefEntry

  @Suppress("UNCHECKED_CAST")
  fun get(): E {
    val default = entry.defaultValue as E
    val name = PrefUtils.preferences.getString(entry.name, null) ?: return default
    // A stored name that matches no constant falls back to the default.
    return default.declaringJavaClass.enumConstants.firstOrNull { it.name == name } ?: default
  }

  fun set(value: E) = PrefUtils.preferences.edit().putString(entry.name, value.name).apply()
}
