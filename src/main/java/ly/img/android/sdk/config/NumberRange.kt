package ly.img.android.sdk.config

/**
 * Bounds of a numeric setting; ConfigLoader checks them on the setters that carry it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FUNCTION)
annotation class NumberRange(val from: Double, val to: Double)
