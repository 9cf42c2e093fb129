package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;

/**
 * Base class for layer settings that just represent a ui layer.
 */
public abstract class AbsUILayerState extends AbsLayerSettings {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setActivated(boolean activated, boolean shouldRequestToremoveOtherLayer) {
        // Same flow as the base class, except selection goes through setActiveLayer instead of
        // setSelectedLayer.
        if (activated != this.activated) {
            this.activated = activated;
            if (activated) {
                Integer layerStateId = getLayerStateId();
                if (layerStateId != null) {
                    getState(EditorShowState.class).setCanvasMode(layerStateId);
                }
                if (shouldRequestToremoveOtherLayer) {
                    getLayerList().setActiveLayer(this);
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
     * Set this as the active layer.
     *
     * @param activated true to active this layer.
     */
    public void setActive(boolean activated) {
        setActivated(activated, true);
    }

    @Override
    public boolean isUiLayer() {
        return true;
    }

    public AbsUILayerState() {
        // Uses the deprecated constructor, which does nothing with the passed class.
        super(Enum.class);
    }

    /**
     * A default method to read a state from a {@link Parcel}
     *
     * @param in the Parcel to read from
     */
    protected AbsUILayerState(Parcel in) {
        super(in);
    }
}
