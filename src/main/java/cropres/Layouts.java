/*
 * Exposes the layout ids of the crop and crop mask list items.
 */
package cropres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Layouts {
    public static final int crop = R.layout.imgly_list_item_crop;
    public static final int cropMask = R.layout.imgly_list_item_crop_mask;
}
