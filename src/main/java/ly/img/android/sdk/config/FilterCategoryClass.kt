/*
 * A named, thumbnailed group of filter items; every field optional.
 */
package ly.img.android.sdk.config

class FilterCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<FilterItem>? = null
}
