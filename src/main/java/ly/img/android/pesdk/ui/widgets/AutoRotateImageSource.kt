package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet

/** An [ImageSourceView] for the editor's buttons: it shows an image source. */
open class AutoRotateImageSource(context: Context, attrs: AttributeSet?) : ImageSourceView(context, attrs)
