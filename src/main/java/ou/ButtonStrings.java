/*
 * Holds one string resource id as a static field.
 */
package ou;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ButtonStrings {
    public static final int PLAY_PAUSE = R.string.imgly_play_pause;
}
