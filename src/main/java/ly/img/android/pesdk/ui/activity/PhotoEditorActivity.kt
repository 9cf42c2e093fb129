package ly.img.android.pesdk.ui.activity

/** The photo editor, started by [PhotoEditorBuilder]. */
open class PhotoEditorActivity : EditorActivity()
