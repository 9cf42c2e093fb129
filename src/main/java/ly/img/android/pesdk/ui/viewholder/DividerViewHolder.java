package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;

import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;

/**
 * This is a simple divider view holder.
 * <p>
 * The Width and height of the item are defined by the layout.
 */

@Keep
public class DividerViewHolder extends PanelItemAdapter.StatefulItemViewHolder<Object, Void> {

    /**
     * @param itemView The Item view.
     */
    @Keep
    public DividerViewHolder(View itemView) {
        // The divider has no data or selection state, so both callbacks below do nothing.
        super(itemView);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void bindData(Object ignore) {

    }

    /**
     * @inheritDoc
     */
    @Override
    public void setSelectedState(boolean selectedState) {

    }

}
