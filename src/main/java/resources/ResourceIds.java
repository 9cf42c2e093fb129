/*
 * Two R.id view ids, for findViewById on inflated layouts.
 */
package resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ResourceIds {
    public static final int expandView = R.id.expandView;
    public static final int songList = R.id.songList;
}
