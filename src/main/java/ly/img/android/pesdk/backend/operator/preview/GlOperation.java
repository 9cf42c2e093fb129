package ly.img.android.pesdk.backend.operator.preview;

import gltexture.GLTexture;

import ly.img.android.opengl.canvas.GlContextHandle;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * This Object is the base class for OpenGL Render Operations.
 *
 */
public abstract class GlOperation extends GlContextHandle {

    /**
     * Starts dirty so the first render always draws.
     */
    private volatile boolean dirty = true;
    private DirtyListener dirtyListener;
    private volatile boolean pendingDirty = true;
    private volatile boolean inputChanged = true;
    private int lastSourceId = -1;
    private long lastTimestamp = -1;

    protected int width;
    protected int height;
    protected boolean initRequired = true;

    protected GlOperation() {
    }

    /**
     * This will be bound to the an implemented {@link StateHandler}.
     *
     * @param stateHandler A StateHandler
     */
    public abstract void bindStateHandler(StateHandler stateHandler);

    /**
     * Initializes the operation on first use and renders the input texture.
     *
     * @return The output texture if the operation was rendered.
     * Returns the input texture if the Operation chooses to not render.
     */
    public GLTexture process(GLTexture inputTexture) {
        // onInit runs once, until onRelease sets initRequired again so GL objects are recreated in
        // a new context.
        if (initRequired) {
            onInit();
            initRequired = false;
        }

        // A null input counts as id 0 and timestamp 0. A change in either marks the operation
        // dirty.
        final int sourceId = inputTexture != null ? inputTexture.getId() : 0;
        final long timestamp = inputTexture == null ? 0 : inputTexture.getTimestamp();

        if (lastTimestamp != timestamp || lastSourceId != sourceId) {
            inputChanged = true;
            dirty = true;
        }

        lastSourceId = sourceId;
        lastTimestamp = timestamp;

        return onRender(inputTexture);
    }

    public void setDirtyListener(DirtyListener notifier) {
        this.dirtyListener = notifier;
    }

    /**
     * Note: This can run in all threads!
     */
    public void flagAsDirty() {
        // pendingDirty records a flag raised while the operation was already dirty.
        pendingDirty |= dirty;
        dirty = true;

        // A local copy is used so that onRelease clearing the field between the check and the call
        // cannot cause a null dereference.
        DirtyListener listener = this.dirtyListener;
        if (listener != null) {
            listener.onDirty(this);
        }
    }

    protected abstract void onInit();

    /**
     * Resizing does not re-run onInit, which is where the target sizes are read.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public boolean isDirty() {
        return dirty;
    }

    protected abstract GLTexture onRender(GLTexture inputTexture);

    @Override
    public void onRelease() {
        dirtyListener = null;
        initRequired = true;
    }

    @Override
    public String toString() {
        return "GlOperation{" +
                "id=" + getClass().getName() +
                '}';
    }

    public interface DirtyListener {
        void onDirty(GlOperation operation);
    }
}
