/*
 * Runs block, returning null instead when a needed class cannot be loaded.
 */
@file:JvmName("ConfigurationKt")

package ly.img.android.sdk.config

fun <T> skipIfNotExists(block: () -> T): T? {
    return try {
        block()
    } catch (ex: NoClassDefFoundError) {
        null
    }
}
