/*
 * Holds serialization export options; exportType defaults to a file URL, other fields start null.
 */
package ly.img.android.sdk.config

public class Serialization {
    public var enabled: Boolean? = null
    public var exportType: SerializationExportType =  SerializationExportType.FILE_URL
    public var filename: String? = null
    public var embedSourceImage: Boolean? = null
}
