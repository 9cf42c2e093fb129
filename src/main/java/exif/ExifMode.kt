package exif

import java.io.Serializable

/** Says which Exif information an image export carries over; kept in the save settings' parcel. */
interface ExifMode : Serializable
