package exif

/** The Exif mode of a photo export unless one is set. */
class DefaultExifMode : ExifMode
