package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.SpaceItem;

/**
 * This is a simple View for layouting.
 * <p>
 * The size of the item is used along the layout direction, the other dimension matches the parent.
 */

@Keep
public class SpaceFillViewHolder extends PanelItemAdapter.StatefulItemViewHolder<SpaceItem, Void> {

    /**
     * @param itemView The Item view.
     */
    @Keep
    public SpaceFillViewHolder(View itemView) {
        super(itemView);
        // Spacer items take no touches, so taps fall through to what lies beneath.
        receiveTouches = false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setSelectedState(boolean selectedState) {

    }

    /**
     * @inheritDoc
     */
    @Override
    protected void bindData(SpaceItem item) {
        int size = item.getSize();
        // The size applies along the layout direction; the other side matches the parent.
        if (isInVerticalLayout) {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size));
        } else {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
