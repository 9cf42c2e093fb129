/*
 * Inflates layouts with an inflater built from the given context and leaves placing the view to a
 * listener. The listener gets the view, the layout id and the parent.
 */
package helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * Inflates layouts in the context (and theme) it is made for and hands each inflated view to its
 * listener, which adds it where it belongs.
 */
public class ActivityHelper {
    private final LayoutInflater inflater;

    public ActivityHelper(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void inflate(@LayoutRes int layoutResource, ViewGroup rootView, InflateListener listener) {
        // With attachToRoot false, rootView only supplies layout params, so the view has no parent
        // until the listener adds it.
        View view = inflater.inflate(layoutResource, rootView, false);
        listener.onInflated(view, layoutResource, rootView);
    }

    public interface InflateListener {
        void onInflated(View view, int layoutRessourceID, ViewGroup rootView);
    }
}
