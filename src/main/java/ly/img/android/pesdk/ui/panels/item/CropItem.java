/*
 * Crop tool entry drawn by CropViewHolder and selectable, with a display name that can be built
 * from a crop ratio asset. getDisplayName fills in a missing name once and stores it with setName.
 * Later calls therefore return the stored text without consulting the registry again.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import asset.CropRatioAsset;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;
import registry.AssetRegistry;

/**
 * Items for Crop Tool
 */
public class CropItem extends ClickableItem {
    public CropItem(String name) {
        super(name);
    }

    public CropItem(String name, int id) {
        super(name, id);
    }

    public CropItem(String name, String subtitle) {
        super(name, subtitle);
    }

    public CropItem(String name, int id, ImageSource cropIcon) {
        super(name, id, cropIcon);
    }

    private CropItem() {
        // Uses the free-crop name and id and passes no icon.
        super("imgly_crop_free", cropres.Ids.cropFree);
    }

    /**
     * Without a name set, the name is built from the crop ratio.
     */
    public String getDisplayName(AssetRegistry<CropRatioAsset> assetUtil) {
        // Only a null name triggers the lookup; an empty string is kept as it is.
        if (getName() == null) {
            final CropRatioAsset ratio = getAsset(assetUtil);
            if (ratio != null) {
                // For a ratio with numerator 16 and denominator 9 this stores "16 : 9".
                setName(ratio.getNumerator() + " : " + ratio.getDenominator());
            }
        }

        // Still null when there was no name and no matching ratio.
        return super.getName();
    }

    @Override
    public int getLayout() {
        return cropres.Layouts.crop;
    }

    @Override
    public Class<? extends ly.img.android.pesdk.ui.adapter.PanelItemAdapter.StatefulItemViewHolder<?, ?>> getViewHolderClass() {
        return CropViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    protected CropItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * @return Zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropItem> CREATOR = new Creator<CropItem>() {
        @Override
        public CropItem createFromParcel(Parcel source) {
            return new CropItem(source);
        }

        @Override
        public CropItem[] newArray(int size) {
            return new CropItem[size];
        }
    };

}
