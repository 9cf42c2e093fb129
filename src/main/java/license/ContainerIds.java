/*
 * Copies the editor root id and the confirm dialog and info overlay container ids into named
 * constants.
 */
package license;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ContainerIds {
    public static final int EDITOR = R.id.imgly_editor;
    public static final int container_confirmDialog = R.id.container_confirmDialog;
    public static final int container_infoOverlay = R.id.container_infoOverlay;
}
