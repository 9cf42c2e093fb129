/*
 * Reaches the running Application through the platform's ActivityThread.currentApplication(). It
 * exposes that application's context, resources and system services to Kotlin and Java callers. A
 * helper paints a translucent square onto a given bitmap.
 */
package license

import android.app.ActivityThread
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * The editor's one holder of the application context; its callers also name it AppContext2,
 * AppInfo and ContextProvider. It takes the application that the process runs, so the
 * editor reaches the context without being handed one.
 */
object AppContext {
    /**
     * Read again on every access; nothing is cached.
     */
    private val application: Context
        get() = ActivityThread.currentApplication()

    /**
     * JvmName keeps these property getters from clashing on the JVM with getContext() and
     * getResources() below.
     */
    val context: Context
        @JvmName("contextValue") get() = application

    val resources: Resources
        @JvmName("resourcesValue") get() = application.resources

    @JvmStatic
    val themedContext: Context
        get() = application

    @JvmStatic
    fun getContext(): Context = application

    @JvmStatic
    fun getAppContext(): Context = application

    @JvmStatic
    fun getResources(): Resources = application.resources

    @JvmStatic
    fun getAppResource(): Resources = application.resources

    @JvmStatic
    fun getAppResources(): Resources = application.resources

    @JvmStatic
    fun getSystemService(name: String): Any? = application.getSystemService(name)

    /** The version name of the app, which a licence's minimum SDK version is checked against. */
    @JvmStatic
    fun getSdkVersion(): String? = application.packageManager.getPackageInfo(application.packageName, 0).versionName

    /** The app's package name, which a licence names as its bundle identifier. */
    @JvmStatic
    fun getAppIdentifier(): String = application.packageName

    /**
     * Draws the watermark of an unlicensed editor into [rect] of [bitmap], moved by [dx], [dy].
     * The watermark art is a placeholder: a translucent white square.
     */
    @JvmStatic
    fun renderBitmap(bitmap: Bitmap, rect: RectF, dx: Float, dy: Float): Bitmap {
        // Canvas needs a mutable bitmap. The square is painted onto it in place, with rect shifted
        // by dx and dy, and the same bitmap is returned.
        Canvas(bitmap).apply {
            translate(dx, dy)
            drawRect(rect, Paint().apply { color = 0x80FFFFFF.toInt() })
        }
        return bitmap
    }

}
