/*
 * A font given by identifier, display name and font file URI.
 */
package ly.img.android.sdk.config

class FontElement {
    var identifier: String? = null
    var name: String? = null
    var fontURI: URI? = null
}
