package animation

import androidx.recyclerview.widget.DefaultItemAnimator

/** Item animator of the lists whose folders open and close. */
open class FolderItemAnimator : DefaultItemAnimator()
