package ly.img.android.pesdk.ui.activity

/** The video editor, started by [VideoEditorBuilder]. */
open class VideoEditorActivity : EditorActivity()
