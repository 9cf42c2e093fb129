package ly.img.android.sdk.config

/** A URI setting is read like an asset URI: a resource name or a URI string. */
typealias URI = AssetURI
