/*
 * Exposes the option list's view id as one constant.
 */
package uiresources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class UiResourceIds {
    public static final int optionList = R.id.optionList;
}
