// Stand-in for androidx appcompat's AppCompatToggleButton (not on Maven Central): the platform toggle button.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Applies no background tinting, unlike androidx.
 */
public class AppCompatToggleButton extends ToggleButton {
    public AppCompatToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
