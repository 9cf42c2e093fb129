// Stand-in for androidx Fragment (not on Maven Central): a part of an AppCompatActivity's screen that
// its FragmentManager creates (onCreateView, onViewCreated) inside a container view; its Lifecycle
// (androidx.lifecycle, for lifecycleScope) follows those steps from CREATED to RESUMED and DESTROYED.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class Fragment implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
    /** The Lifecycle of the current view: created with it, destroyed when it is taken out. */
    private LifecycleRegistry viewLifecycle;
    AppCompatActivity host;
    String tag;
    int containerId;
    boolean detached;
    View view;

    /**
     * Nothing is inflated by default here, and savedInstanceState is always null because
     * createView passes null. androidx instead hands a recreated fragment its saved state.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public LifecycleOwner getViewLifecycleOwner() {
        LifecycleRegistry current = viewLifecycle;
        if (current == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return () -> current;
    }

    public final AppCompatActivity getActivity() {
        return host;
    }

    public Context getContext() {
        return host;
    }

    public final Resources getResources() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return host.getResources();
    }

    public final String getTag() {
        return tag;
    }

    /**
     * This goes straight to the activity, so the result reaches the activity's
     * onRequestPermissionsResult with this request code. androidx delivers it to the fragment's
     * own callback.
     */
    public final void requestPermissions(String[] permissions, int requestCode) {
        requireHost().requestPermissions(permissions, requestCode);
    }

    /**
     * The result likewise reaches the activity's onActivityResult rather than the fragment's own,
     * as it would in androidx.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        requireHost().startActivityForResult(intent, requestCode);
    }

    private AppCompatActivity requireHost() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        return host;
    }

    /** Creates the view in the container and brings the fragment to RESUMED. */
    void createView() {
        if (lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED) lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        ViewGroup container = containerId == 0 ? null : host.findViewById(containerId);
        if (containerId != 0 && container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId) + " for fragment " + this);
        }
        view = onCreateView(host.getLayoutInflater(), container, null);
        if (view != null) {
            if (container != null) container.addView(view);
            viewLifecycle = LifecycleRegistry.createUnsafe(this);
            viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            onViewCreated(view, null);
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (viewLifecycle != null) viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    /** Takes the view out of its container and the fragment back to CREATED. */
    void destroyView() {
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        if (viewLifecycle != null) viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        viewLifecycle = null;
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }

    void destroy() {
        destroyView();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        host = null;
    }
}
