// Stand-in for androidx AppCompatActivity (not on Maven Central): an Activity with a FragmentManager
// for its fragments and an object that it hands on to the instance that replaces it.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private FragmentManager fragments;

    /**
     * Fragments are neither saved nor restored when the activity is recreated, whereas androidx
     * brings them back.
     */
    public FragmentManager getSupportFragmentManager() {
        if (fragments == null) fragments = new FragmentManager(this);
        return fragments;
    }

    /** The object to hand on to the next instance of this activity; none unless overridden. */
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    /** What the previous instance handed on, or null. */
    public Object getLastCustomNonConfigurationInstance() {
        return getLastNonConfigurationInstance();
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onDestroy() {
        if (fragments != null) fragments.dispatchDestroy();
        super.onDestroy();
    }
}
