package app.ui.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Simple listener that makes the views visible on start and sets them to View.INVISIBLE
 * after the animation ends with an alpha near 0
 */
public class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    private View[] views;
    private boolean canceled = false;

    public VisibilityAnimatorListener(View... views) {
        this.views = views;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        canceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!canceled) {
            for (View view : views) {
                // Only views that have faded below 1% opacity are hidden, so an animation that
                // ends opaque keeps its views showing.
                if (view.getAlpha() < 0.01f) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        canceled = false;
        // Views are made visible before the first frame so a fade-in can be seen.
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
