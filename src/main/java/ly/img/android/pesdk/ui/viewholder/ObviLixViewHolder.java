/*
 * A DefaultViewHolder that adds nothing of its own. @Keep on the class and on its View constructor
 * keeps both from being stripped by code shrinking.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;

/** Holder of an {@link ly.img.android.pesdk.ui.panels.item.ObviLixItem}: its name and preview image. */
@Keep
public class ObviLixViewHolder extends DefaultViewHolder {
    @Keep
    public ObviLixViewHolder(View item) {
        super(item);
    }
}
