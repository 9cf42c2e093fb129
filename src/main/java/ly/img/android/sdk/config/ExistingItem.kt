/*
 * Refers by identifier to an item the editor already provides.
 */
package ly.img.android.sdk.config

class ExistingItem {
    var identifier: String? = null
}
