package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.utils.PooledTouchEvent;

/**
 * Callbacks a settings object forwards to its visual layer. AbsLayerSettings.noOpLayer implements
 * them all as no-ops.
 */
public interface LayerBehavior {

    /**
     * Notifies the layer about a new size.
     *
     * @param imageWidth  the new width
     * @param imageHeight the new height
     */
    void onSizeChanged(int imageWidth, int imageHeight);

    /**
     * Sets the rect of the image.
     *
     * @param relativeImageRect the position of the image
     */
    void setImageRect(final Rect relativeImageRect);

    /**
     * The no-op layer returns false here. Callers in AbsLayerSettings ignore the result.
     */
    boolean onAttached();

    /**
     * The no-op layer returns false here. Callers in AbsLayerSettings ignore the result.
     */
    boolean onDetached();

    void onActivated();

    void onDeactivated();

    /**
     * Called while dispatching the motion events on the UI.
     *
     * @param event The PooledTouchEvent which should be dispatched
     */
    void onMotionEvent(PooledTouchEvent event);

    /**
     * Should respond true if a click or double click should be fired.
     *
     * @param event the touch event
     * @return true to respond on the click false to ignore the click
     */
    boolean doRespondOnClick(PooledTouchEvent event);

    /**
     * Shows if this Layer is selectable or not.
     *
     * @return if this Layer can be selected
     */
    boolean isSelectable();

    /**
     * If this Layer is position related to cropped image frame
     *
     * @return If this is related to this crop or to the original image size
     */
    boolean isRelativeToCrop();
}
