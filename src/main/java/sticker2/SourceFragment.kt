/*
 * Base fragment whose listener does nothing until a caller replaces it.
 */
package sticker2

import androidx.fragment.app.Fragment

abstract class SourceFragment : Fragment() {

    var sourceListener: StickerSelectedListener = NoOpSourceListener()

    open fun onSourceReset() {

    }

}
