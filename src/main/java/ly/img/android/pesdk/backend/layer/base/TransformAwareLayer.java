/*
 * Base for UI-drawing layers that keep their own copy of the editor's canvas transformation.
 * syncTransformFromState refreshes the copy and redraws, activation changes and
 * invalidateTransform only redraw, and viewRect tracks the image size.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import app.geometry.Transformation;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.PooledTouchEvent;

public abstract class TransformAwareLayer extends LayerBase {
    /**
     * Permanent instance that syncTransformFromState overwrites in place.
     */
    protected Transformation transform = Transformation.obtainPermanent();
    protected Rect viewRect = new Rect();

    public TransformAwareLayer(StateHandler stateHandler) {
        super(stateHandler);
        setWillDrawUi(true);
    }

    /**
     * Values are copied before the obtained matrix is recycled, so the layer keeps no reference to
     * it.
     */
    protected void syncTransformFromState(EditorShowState editorShowState) {
        Transformation canvasMatrix = editorShowState.obtainCanvasMatrix();
        transform.set(canvasMatrix);
        canvasMatrix.recycle();

        postInvalidateUi();
    }

    public void invalidateTransform() {
        postInvalidateUi();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onActivated() {
        super.onActivated();
        invalidateTransform();
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        invalidateTransform();
    }

    @Override
    public void onMotionEvent(PooledTouchEvent event) {
        // NOTE: no op
    }

    @Override
    public void onSizeChanged(int newImageWidth, int newImageHeight) {
        super.onSizeChanged(newImageWidth, newImageHeight);
        // E.g. 1080 x 720 gives (0, 0, 1080, 720).
        viewRect.set(0, 0, newImageWidth, newImageHeight);
    }
}
