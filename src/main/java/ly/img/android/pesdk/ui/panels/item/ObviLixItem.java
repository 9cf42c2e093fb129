/*
 * Clickable, selectable item with a name, id and preview image, laid out with the obviLix layout
 * and bound by ObviLixViewHolder. It adds no state, so parcelling goes through ClickableItem
 * alone.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.ObviLixViewHolder;

/**
 * Item shown with {@link ObviLixViewHolder}.
 */
public class ObviLixItem extends ClickableItem {

    public static final Creator<ObviLixItem> CREATOR =
            new Creator<ObviLixItem>() {
                @Override
                public ObviLixItem createFromParcel(Parcel source) {
                    return new ObviLixItem(source);
                }

                @Override
                public ObviLixItem[] newArray(int size) {
                    return new ObviLixItem[size];
                }
            };

    /**
     * Passes the preview image on through ClickableItem's name, id and image constructor.
     */
    public ObviLixItem(String name, int id, ImageSource previewImage) {
        super(name, id, previewImage);
    }

    @Override
    public int getLayout() {
        return designres.Layouts.obviLix;
    }

    @Override
    public Class<? extends ly.img.android.pesdk.ui.adapter.PanelItemAdapter.StatefulItemViewHolder<?, ?>> getViewHolderClass() {
        return ObviLixViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }



    protected ObviLixItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields of its own, so the parcel layout is ClickableItem's.
        super.writeToParcel(dest, flags);
    }
    /**
     * @return Zero
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
