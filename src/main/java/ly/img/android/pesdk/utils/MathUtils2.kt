/*
 * Lets code name MathUtils as MathUtils2; both refer to one object.
 */
package ly.img.android.pesdk.utils

typealias MathUtils2 = MathUtils
