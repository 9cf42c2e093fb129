/*
 * Crop item shown with its own mask layout and CropMaskViewHolder; name, selection and parcel data
 * all come from CropItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;

public class CropMaskItem extends CropItem {

    public static final Creator<CropMaskItem> CREATOR =
            new Creator<CropMaskItem>() {
                @Override
                public CropMaskItem createFromParcel(Parcel source) {
                    return new CropMaskItem(source);
                }

                @Override
                public CropMaskItem[] newArray(int size) {
                    return new CropMaskItem[size];
                }
            };

    /**
     * The only constructor, so instances come from a parcel through CREATOR or from subclasses.
     */
    protected CropMaskItem(Parcel in) {
        super(in);
    }

    @Override
    public int getLayout() {
        return cropres.Layouts.cropMask;
    }

    @Override
    public Class<? extends ly.img.android.pesdk.ui.adapter.PanelItemAdapter.StatefulItemViewHolder<?, ?>> getViewHolderClass() {
        return CropMaskViewHolder.class;
    }
}
