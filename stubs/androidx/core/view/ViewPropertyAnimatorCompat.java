// Stand-in for androidx core's ViewPropertyAnimatorCompat (not on Maven Central): only named as a
// parameter type (app.recycler.animation.RecyclerAnimationListener); no member of it is used.
package androidx.core.view;

/**
 * Has none of androidx's animation methods.
 */
public final class ViewPropertyAnimatorCompat {
    private ViewPropertyAnimatorCompat() {
    }
}
