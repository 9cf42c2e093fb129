// Stand-in for androidx appcompat's AppCompatButton (not on Maven Central): the platform button.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Applies no background tinting, unlike androidx.
 */
public class AppCompatButton extends Button {
    public AppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
