/*
 * Holds one overlay's settings; an unset thumbnail URI reads back as the overlay URI.
 */
package ly.img.android.sdk.config

public class OverlayItem {
    public var identifier: String? = null
    public var name: String? = null
    public var defaultBlendMode: BlendMode =  BlendMode.NORMAL
    public var overlayURI: URI? = null
    public var thumbnailURI: URI? = null
        get() = field ?: overlayURI
}
