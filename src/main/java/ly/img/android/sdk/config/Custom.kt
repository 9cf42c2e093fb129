/*
 * Keeps named themes read from raw nested maps, turning each inner map into a Theme with the
 * shared companion ObjectReader.
 */
package ly.img.android.sdk.config

class Custom {
    var themes: MutableMap<String, Theme> = mutableMapOf()

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun parseRaw(values: Map<String, Map<String, Any>>) {
        val reader = reader
        // Clearing first means each parseRaw call replaces the earlier themes instead of merging
        // with them.
        themes.clear()
        for ((key, value) in values) {
            themes[key] = reader.readObjectMap(value)
        }
    }

    companion object {
        val reader = ConfigLoader.ObjectReader(Theme::class.java)
    }
}
