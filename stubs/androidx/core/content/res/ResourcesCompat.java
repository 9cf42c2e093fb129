// Stand-in for androidx core's ResourcesCompat (not on Maven Central): themed colour look-ups on Resources.
package androidx.core.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static int getColor(Resources res, int id, Resources.Theme theme) {
        return res.getColor(id, theme);
    }

    public static ColorStateList getColorStateList(Resources res, int id, Resources.Theme theme) {
        return res.getColorStateList(id, theme);
    }
}
