package ly.img.android.sdk.config

/** Marks a class read from the JSON configuration. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class FancyJsonConfigClass
