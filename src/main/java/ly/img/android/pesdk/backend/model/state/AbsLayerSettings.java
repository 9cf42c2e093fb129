package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.os.Parcel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.state.events.SettingsProvider;
import ly.img.android.pesdk.backend.layer.base.LayerBehavior;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.utils.PooledTouchEvent;

/**
 * Base class for settings that are bound to a visual layer.
 * <p>
 * The layer is created on demand by {@link #createLayer()} and can be accessed by {@link #getLayer()}.
 */
public abstract class AbsLayerSettings extends ImglySettings {

    protected static final LayerBehavior noOpLayer = new LayerBehavior() {
        @Override
        public void onSizeChanged(int imageWidth, int imageHeight) {
            // NOTE: no op
        }

        @Override
        public void setImageRect(Rect relativeImageRect) {
            // NOTE: no op
        }

        @Override
        public boolean onAttached() {
            return false; // NOTE: no op
        }

        @Override
        public boolean onDetached() {
            return false; // NOTE: no op
        }

        @Override
        public void onActivated() {
            // NOTE: no op
        }

        @Override
        public void onDeactivated() {
            // NOTE: no op
        }

        @Override
        public void onMotionEvent(PooledTouchEvent event) {
            // NOTE: no op
        }

        @Override
        public boolean doRespondOnClick(PooledTouchEvent event) {
          return false; // NOTE: no op
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        public boolean isRelativeToCrop() {
            return false;
        }
    };
    private LayerListSettings layerList = null;
    protected volatile LayerBehavior layer = null;
    /**
     * Fair lock, so threads racing in getLayer acquire it in arrival order.
     */
    protected Lock layerLock = new ReentrantLock(true);
    public boolean activated = false;

    public abstract String getLayerName();

    /**
     * A StateHandler attaches as a handler. Any other non-null provider attaches as state. Null is
     * ignored.
     */
    protected void attachSettings(SettingsProvider provider) {
        if (provider instanceof StateHandler) {
            super.attachToHandler((StateHandler) provider);
        } else if (provider != null) {
            super.attachToState(provider);
        }
    }

    /**
     * If the layer should be displayed as a Button in the toolbar of camera editor
     */
    public abstract boolean isUiVisible();

    /**
     * Whether the layer is kept when the settings are saved; helper layers of the UI are not.
     */
    public boolean isPersistable() {
        return true;
    }

    /**
     * If this settings just represents a ui layer
     */
    public boolean isUiLayer() {
        return false;
    }

    /**
     * This will return your layer. {@link #createLayer()} will only be called once.
     * <p>
     * To create your customized layer override the Method {@link #createLayer()}
     * <p>
     * If {@link #isHandlerAttached()} false noOpLayer will be returned
     *
     * @return the Layer
     */
    public final LayerBehavior getLayer() {
        // Reads the field once without locking. Only a null result takes the locked creation path
        // below.
        LayerBehavior layer = this.layer; // pre check

        if (layer == null) {
            if (isHandlerAttached()) {
                try {
                    EditorShowState showState = getState(EditorShowState.class);
                    Rect imageRect = showState.getImageRect();
                    // Rects are read before locking. Any UnattachedStateException from getState is
                    // thrown before the lock is taken.
                    Rect sizeRect = showState.getSizeRect();

                    // Double-checked creation: the field is checked again under the lock, so
                    // createLayer runs at most once per successful creation.
                    layerLock.lock(); // lock for write
                    if (this.layer == null) {
                        try {
                            layer = createLayer();
                            this.layer = layer;
                        } catch (StateModel.UnattachedStateException ignore) {
                            return noOpLayer; // Return the no operation layer instance without assign instance.
                        } catch (Exception e) {
                            e.printStackTrace();
                            return noOpLayer; // unknown error
                        } finally {
                            // The lock is released before the size callbacks run, so layer code
                            // may call back into getLayer without holding it.
                            layerLock.unlock();
                        }

                        // Pass the current sizes only if the image rect is known
                        if (imageRect.width() > 1) {
                            layer.onSizeChanged(sizeRect.width(), sizeRect.height());
                            layer.setImageRect(imageRect);
                        }

                    } else {
                        // Another thread created the layer between the unlocked check and the
                        // lock.
                        layerLock.unlock();
                        layer = this.layer; // Use the layer that was created meanwhile
                    }

                } catch (StateModel.UnattachedStateException ignore) {
                    return noOpLayer;
                }

            } else {
                // Unattached settings get the no-op layer, so callers never see null from this
                // method.
                layer = noOpLayer; // Return the no operation layer instance without assign instance if not attached
            }
        }

        return layer;
    }

    /**
     * Returns the layer if it exists. The returned value can be null
     *
     * @return the current created layer
     */
    public LayerBehavior getCurrentLayer() {
        return layer;
    }

    public LayerListSettings getLayerList() {
        if (layerList == null) {
            layerList = getSettings2(LayerListSettings.class);
        }
        return layerList;
    }

    /**
     * Creates the layer of this settings.
     * Called by {@link #getLayer()} while {@link #layerLock} is held.
     */
    protected abstract LayerBehavior createLayer()
        throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;


    /**
     * Scale of the layer for relative positions
     *
     * @return scale
     */
    public float getScale() {
        return 1;
    }

    /**
     * Put this layer in front of the layer list
     */
    public void removeFromLayerList() {
        getSettings2(LayerListSettings.class).bringLayerToFront(this);
    }

    /**
     * Sets this layer as the selected layer and set the state as active.
     */
    protected void setActivated(boolean activated, boolean shouldRequestToremoveOtherLayer) {
        // Repeating the same value does nothing, so onActivated and onDeactivated fire only on a
        // real change.
        if (activated != this.activated) {
            this.activated = activated;
            if (activated) {
                // The canvas mode is set before selection and before the layer callback, so the
                // layer sees the new mode when it activates.
                Integer layerStateId = getLayerStateId();
                if (layerStateId != null) {
                    getState(EditorShowState.class).setCanvasMode(layerStateId);
                }
                if (shouldRequestToremoveOtherLayer) {
                    getLayerList().setSelectedLayer(this);
                }
                getLayer().onActivated();
            } else {
                if (shouldRequestToremoveOtherLayer) {
                    getLayerList().deselectLayer(this);
                }
                getLayer().onDeactivated();
            }
        }
    }

    /**
     * Set this as an active layer and update the {@link LayerListSettings}
     *
     * @param activated true to activate this layer.
     */
    public void setActive(boolean activated) {
        setActivated(activated, true);
    }

    /**
     * Check if this is the current selected Layer
     */
    public final boolean isActiveLayer() {
        return getLayerList().getCurrentLayer() == this;
    }

    /**
     * Marks the preview of the layer list as dirty
     */
    public void refreshLayerList() {
        getLayerList().notifyPreviewDirty();
    }

    /**
     * The canvas mode to set when this layer gets activated, or null
     */
    public Integer getLayerStateId() {
        return null;
    }

    /**
     * Skipped when unattached, which avoids forcing layer creation without a handler.
     */
    protected void dispatchAttach() {
        if (isHandlerAttached()) {
            getLayer().onAttached();
        }
    }

    protected void dispatchDetach() {
        if (isHandlerAttached()) {
            getLayer().onDetached();
        }
    }

    /**
     * The next getLayer call creates a new layer through createLayer.
     */
    protected void resetLayer() {
        layer = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * A default method to read a state from a {@link Parcel}
     *
     * @param in the Parcel to read from
     */
    protected AbsLayerSettings(Parcel in) {
        super(in);
    }

    @Deprecated
    public AbsLayerSettings(Class<? extends Enum> stateClass) {
    }

    public AbsLayerSettings() {
    }
}
