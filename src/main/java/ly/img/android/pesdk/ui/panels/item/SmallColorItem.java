/*
 * Only the layout and view holder change; the colour asset, equality, thumbnail and parcel data
 * come from ColorItem2, so a SmallColorItem equals a ColorItem2 holding the same asset.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import asset.ColorAsset;
import ly.img.android.pesdk.ui.viewholder.SmallColorViewHolder;

/**
 * A {@link ColorItem2} shown with a smaller layout and {@link SmallColorViewHolder}.
 */
public class SmallColorItem extends ColorItem2 {

    public static final Creator<SmallColorItem> CREATOR =
            new Creator<SmallColorItem>() {
                @Override
                public SmallColorItem createFromParcel(Parcel source) {
                    return new SmallColorItem(source);
                }

                @Override
                public SmallColorItem[] newArray(int size) {
                    return new SmallColorItem[size];
                }
            };

    public SmallColorItem(int id, ColorAsset color) {
        super(id, color);
    }

    public SmallColorItem(String name, ColorAsset color) {
        super(name, color);
    }



    protected SmallColorItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No extra fields, so the parcel layout matches ColorItem2's and CREATOR reads it back
        // directly.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int getLayout() {
        return designres.Layouts.smallColor;
    }

    @Override
    public Class<? extends ly.img.android.pesdk.ui.adapter.PanelItemAdapter.StatefulItemViewHolder<?, ?>> getViewHolderClass() {
        return SmallColorViewHolder.class;
    }

}
