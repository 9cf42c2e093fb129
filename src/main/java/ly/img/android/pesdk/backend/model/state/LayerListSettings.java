package ly.img.android.pesdk.backend.model.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import license.AppContext;
import license.ColorRes;
import license.ThemeAttrs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.layer.base.LayerBehavior;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

import app.state.events.LayerSettingsList;
import app.state.events.SettingsProvider;

/**
 * The layer list.
 * <p>
 * This holds a list with all layers, the selected layer and the active layer.<br>
 * </p>
 *
 * @see AbsLayerSettings
 */
public class LayerListSettings extends ImglySettings {
    /**
     * Creates instances from a parcel written by writeToParcel; the read order in the parcel
     * constructor must match the write order there.
     */
    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel in) {
            return new LayerListSettings(in);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };
    /**
     * The layer list.
     *
     * @note For multi element actions you need to use {@link #lockForRead()}.
     * @see #addAndSelectLayer(AbsLayerSettings)
     * @see #insertLayer(int, AbsLayerSettings)
     * @see #addLayer(AbsLayerSettings)
     * @see #removeLayer(AbsLayerSettings)
     * @see #getLayerList()
     */
    @Settings.RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    private LayerSettingsList layerList = null;

    /**
     * The {@link AbsLayerSettings} that has been selected at the moment.
     *
     * @see #getSelectedLayer()
     * @see #setSelectedLayer(AbsLayerSettings)
     */
    private AbsLayerSettings selectedLayer;

    /**
     * The {@link AbsUILayerState} that is active at the moment.
     *
     * @see #getCurrentLayer()
     * @see #setActiveLayer(AbsUILayerState)
     */
    private AbsUILayerState activeLayer;

    /**
     * Contains the rgba normalized components of the background color.
     *
     * @see #getBackgroundColorValues()
     */
    private float[] backgroundColorValues = null;

    /**
     * Flag if the background color has been explicit set or has been set by default
     *
     * @see #getBackgroundColor()
     * @see #setBackgroundColor(int)
     */
    private boolean backgroundColorSet = false;

    /**
     * This lock is used for lock for read / write the list of layer
     */
    private ReentrantReadWriteLock lockObject = new ReentrantReadWriteLock();
    /**
     * The lock used to lock the read lock
     *
     * @see #lockObject
     */
    private Lock readLock = lockObject.readLock();
    /**
     * The lock used to lock the write lock
     *
     * @see #lockObject
     */
    private Lock writeLock = lockObject.writeLock();

    private volatile boolean previewDirty = false;

    private volatile boolean ready = false;

    private Bitmap backgroundBitmap = null;

    public LayerListSettings() {

    }

    //region Parcelable

    /**
     * Read all layer vars from a Parcel
     *
     * @param parcel The parcel to read from
     */
    @SuppressWarnings("unchecked")
    protected LayerListSettings(Parcel parcel) {
        super(parcel);
        // The list is created before reading so readList fills a list bound to this settings
        // object. Entries may still be AbsStaticLayerReferance placeholders until onPrepare or
        // restoreLayerAt resolves them.
        layerList = new LayerSettingsList(this);
        parcel.readList(layerList, AbsLayerSettings.class.getClassLoader());

        // The background color
        backgroundColorValues = parcel.createFloatArray();
        // Mirrors writeToParcel, which writes 0x01 for true and 0x00 for false.
        backgroundColorSet = parcel.readByte() == 0x01;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //endregion

    //region General get function to read the settings

    /**
     * Returns true if one of the layers has changes
     */
    @Override
    public boolean hasChanges() {
        // Only the layers are checked; the background color and selection never count as changes
        // here.
        for (AbsLayerSettings layer : layerList) {
            if (layer.hasChanges()) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region List Getter

    public void lockForRead() {
        // Every lockForRead must be paired with unlockRead on the same thread, because the lock is
        // a ReentrantReadWriteLock.
        readLock.lock();
    }

    public void unlockRead() {
        readLock.unlock();
    }

    /**
     * Return the list of layer Settings
     */
    public List<AbsLayerSettings> getLayerList() {
        // Returns the live list rather than a copy, so callers iterating it should hold
        // lockForRead.
        return layerList;
    }

    /**
     * Creates the layer of each settings in the list, before the editor's views show them.
     */
    public void prepareLayers() {
        lockForRead();
        try {
            for (AbsLayerSettings layerSettings : layerList) {
                layerSettings.getLayer();
            }
        } finally {
            unlockRead();
        }
    }
    //endregion

    //region Layer restore

    /**
     * Restore a layer from the layerList at the given index.
     * Restore resources and dependencies between layer and settings.
     */
    private void restoreLayerAt(int index) {
        AbsLayerSettings layerSettings;
        // The placeholder swap and the attach happen under the write lock, so readers never see a
        // half-resolved entry.
        writeLock.lock();
        try {
            SettingsProvider provider = getBoundState();
            layerSettings = layerList.get(index);
            if (layerSettings instanceof AbsStaticLayerReferance) {
                layerSettings = ((AbsStaticLayerReferance) layerSettings).findLayer(provider);
                layerList.set(index, layerSettings);
            }
            // An AbsStaticLayerReferance has been replaced by its real layer at this point, so the
            // instance at that index is the one that gets attached.
            layerSettings.attachSettings(provider);
        } finally {
            writeLock.unlock();
        }
        // dispatchAttach runs after the write lock is released, so listeners it triggers can take
        // the read lock without waiting on this thread.
        layerSettings.dispatchAttach();
    }
    //endregion

    /**
     * Insert a {@link AbsLayerSettings} on top of the list and select it.
     * The layer will be automatically attached to the {@link LayerListSettings}.
     *
     * @param entry The {@link AbsLayerSettings} to insert to the layer list
     * @return FluentApi
     * @see #addLayer(AbsLayerSettings)
     * @see #removeLayer(AbsLayerSettings)
     */
    public LayerListSettings addAndSelectLayer(AbsLayerSettings entry) {
        // Adding before selecting means selection listeners already find the entry in the list.
        addLayer(entry);
        setSelectedLayer(entry);
        return this;
    }

    /**
     * Insert a {@link AbsLayerSettings} at a specify offset of the list.
     * The layer will be automatically attached to the {@link LayerListSettings}.
     *
     * @param position The index where the new item should be inserted
     * @param entry    The {@link AbsLayerSettings} to insert to the layer list
     * @return FluentApi
     * @see #addAndSelectLayer(AbsLayerSettings)
     * @see #addLayer(AbsLayerSettings)
     * @see #removeLayer(AbsLayerSettings)
     */
    public LayerListSettings insertLayer(int position, AbsLayerSettings entry) {
        // The unlock is not in a finally block, so an exception from add or attachSettings leaves
        // the write lock held.
        writeLock.lock();
        // position follows List.add semantics and must be between 0 and the list size.
        layerList.add(position, entry);
        entry.attachSettings(getBoundState());
        writeLock.unlock();
        // Attach listeners run outside the lock, and only after that are ADD_LAYER and then
        // LAYER_LIST fired.
        entry.dispatchAttach();
        notifyChanged("LayerListSettings.ADD_LAYER");
        notifyChanged("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Insert a {@link AbsLayerSettings} on top of the list.
     * The layer will be automatically attached to the {@link LayerListSettings}.
     *
     * @param entry The {@link AbsLayerSettings} to insert to the layer list
     * @return FluentApi
     * @see #addAndSelectLayer(AbsLayerSettings)
     * @see #insertLayer(int, AbsLayerSettings)
     * @see #removeLayer(AbsLayerSettings)
     */
    public LayerListSettings addLayer(AbsLayerSettings entry) {
        writeLock.lock();
        // Appending puts the layer on top, because the last index is the topmost layer (see
        // isTopLayer).
        layerList.add(entry);
        entry.attachSettings(getBoundState());
        writeLock.unlock();
        entry.dispatchAttach();
        notifyChanged("LayerListSettings.ADD_LAYER");
        notifyChanged("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Moves the layer to the end of the layer list:
     * <br>
     * <pre>
     * Before:
     *      1 2 3 4 5
     *
     * After <code>layerListSettings.bringLayerToFront(2)</code>:
     *      1 3 4 5 2
     * </pre>
     *
     * @param entry the entry to move to the front.
     * @return FluentApi
     */
    public LayerListSettings bringLayerToFront(AbsLayerSettings entry) {
        if (entry != null) {
            boolean changed = false;
            // BRING_TO_FRONT is fired even when the order ends up unchanged; LAYER_LIST is fired
            // only if the entry actually moved.
            notifyChanged("LayerListSettings.BRING_TO_FRONT");
            writeLock.lock();
            try {
                // If the entry is already last, or not in the list, nothing moves. For example,
                // with 1 2 3 and entry 3, oldPosition is 2, which equals lastIndex, so the list
                // stays as it is.
                int oldPosition = layerList.lastIndexOf(entry);
                if (oldPosition >= 0 && oldPosition != layerList.lastIndex()) {
                    // --- Move the entry ---
                    layerList.remove(entry);
                    layerList.add(entry);
                    changed = true;
                }
            } finally {
                writeLock.unlock();
            }
            if (changed) {
                notifyChanged("LayerListSettings.LAYER_LIST");
            }
        }
        return this;
    }

    /**
     * Remove a {@link AbsLayerSettings} from the list.
     * The layer will be automatically detached from the {@link LayerListSettings}.
     *
     * @param entry The {@link AbsLayerSettings} to remove from the layer list
     * @see #addAndSelectLayer(AbsLayerSettings)
     * @see #insertLayer(int, AbsLayerSettings)
     * @see #addLayer(AbsLayerSettings)
     * @see #bringLayerToFront(AbsLayerSettings)
     */
    public LayerListSettings removeLayer(AbsLayerSettings entry) {
        // Clearing the selection before removing the entry makes it deactivate while it is still
        // in the list. The active layer is not cleared here.
        notifyChanged("LayerListSettings.REMOVE_LAYER");
        if (selectedLayer == entry) {
            setSelectedLayer(null);
        }
        writeLock.lock();
        layerList.remove(entry);
        writeLock.unlock();
        // dispatchDetach is called even if the entry was not in the list.
        entry.dispatchDetach();
        notifyChanged("LayerListSettings.LAYER_LIST");
        return this;
    }

    /**
     * Mark the preview as dirty.
     */
    public void notifyPreviewDirty() {
        notifyChanged("LayerListSettings.PREVIEW_DIRTY");
    }

    /**
     * Sets a layer as the active (in edit mode) layer.
     *
     * @param newActiveLayer the new layer to edit, or null if no is in edit mode.
     * @return FluentApi
     */
    public LayerListSettings setActiveLayer(AbsUILayerState newActiveLayer) {
        // Switching layers deactivates the old one before activating the new one. Clearing the
        // active layer resets the canvas mode to the default.
        if (this.activeLayer != newActiveLayer) {
            if (this.activeLayer != null) {
                this.activeLayer.setActivated(false, false);
            }
            this.activeLayer = newActiveLayer;
            if (newActiveLayer != null) {
                this.activeLayer.setActivated(true, false);
            } else {
                EditorShowState editorShowState = getState(EditorShowState.class);
                editorShowState.setCanvasMode(EditorShowState.defaultCanvasMode);
            }
            notifyChanged("LayerListSettings.ACTIVE_LAYER");
        }
        return this;
    }

    //region Selected layer

    /**
     * Deselect the given layer. This method is safe invoke by a not selected layer,
     * it will prevent to deselect a not selected layer.
     *
     * @param layerSettings The layer you want to deselect.
     * @return true if the layer was deselect
     */
    public boolean deselectLayer(AbsLayerSettings layerSettings) {
        // The active layer is checked first. Leaving edit mode reselects the current selection,
        // which goes through the reselect branch and restores that layer's canvas mode.
        if (activeLayer == layerSettings) {
            // Leave the edit mode and reselect the selected layer
            activeLayer = null;
            notifyChanged("LayerListSettings.ACTIVE_LAYER");
            setSelectedLayer(selectedLayer);
            return true;
        } else if (selectedLayer == layerSettings) {
            setSelectedLayer(null);
            // setSelectedLayer already fires SELECTED_LAYER when the selection changes, so
            // listeners get this event twice.
            notifyChanged("LayerListSettings.SELECTED_LAYER");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the current layer. This can be either the active or the selected layer (active has higher priority)
     *
     * @return the current layer or null if there is none
     */
    public AbsLayerSettings getCurrentLayer() {
        // Example: while a selected layer is being edited, the active UI layer is returned instead
        // of it.
        return activeLayer != null ? activeLayer : selectedLayer;
    }

    /**
     * Returns the selected layer, which is optional when an active (edit mode) layer exist.
     *
     * @return the selected layer.
     */
    public AbsLayerSettings getSelectedLayer() {
        return selectedLayer;
    }

    /**
     * Sets a layer as the selected layer.
     *
     * @param newSelectedLayer the new layer to select, or null to unselect.
     * @return FluentApi
     */
    public LayerListSettings setSelectedLayer(AbsLayerSettings newSelectedLayer) {
        if (this.selectedLayer != newSelectedLayer) {
            if (this.selectedLayer != null) {
                this.selectedLayer.setActivated(false, false);
            }
            this.selectedLayer = newSelectedLayer;
            if (newSelectedLayer != null) {
                this.selectedLayer.setActivated(true, false);
            } else {
                EditorShowState editorShowState = getState(EditorShowState.class);
                editorShowState.setCanvasMode(EditorShowState.defaultCanvasMode);
            }
            notifyChanged("LayerListSettings.SELECTED_LAYER");
        } else {
            // Selecting the layer that is already selected re-applies its canvas mode and fires
            // RESELECTED_LAYER instead of SELECTED_LAYER. A null layer id falls back to the
            // default canvas mode.
            if (this.selectedLayer != null) {
                Integer validUiState = this.selectedLayer.getLayerStateId();
                EditorShowState editorShowState = getState(EditorShowState.class);
                editorShowState.setCanvasMode(
                        validUiState != null ? validUiState : EditorShowState.defaultCanvasMode
                );
                notifyChanged("LayerListSettings.RESELECTED_LAYER");
            }
        }
        return this;
    }

    //endregion

    //region Getter & Setter for background color

    /**
     * Set the background color and set the normalized values in the rgba format
     *
     * @param color the corresponding background color.
     * @return FluentApi
     * @see #backgroundColorValues
     */
    public LayerListSettings setBackgroundColor(int color) {
        // A fresh array is stored on each call, so arrays handed out earlier by
        // getBackgroundColorValues keep their old values.
        backgroundColorValues = new float[4];
        // Each channel is mapped from 0..255 to 0..1. For example, red 255 becomes 1.0 and 128
        // becomes about 0.502.
        backgroundColorValues[0] = Color.red(color) / 255f;
        backgroundColorValues[1] = Color.green(color) / 255f;
        backgroundColorValues[2] = Color.blue(color) / 255f;
        backgroundColorValues[3] = Color.alpha(color) / 255f;
        backgroundColorSet = true;
        notifyChanged("LayerListSettings.BACKGROUND_COLOR");
        return this;
    }

    /**
     * Get the normalized background color values as float array
     *
     * @return float array of the 4 components of the rgba color
     * @see #backgroundColorValues
     */
    public float[] getBackgroundColorValues() {
        return backgroundColorValues;
    }

    /**
     * Get the background color as a color integer
     *
     * @return A color integer that is used as background color
     * @see #backgroundColorValues
     */
    public int getBackgroundColor() {
        // The stored values are in r,g,b,a order, while Color.argb takes alpha first. Rounding
        // turns 0.502*255 back into 128. This throws if no color has been set or reset yet.
        return Color.argb(
                Math.round(backgroundColorValues[3] * 255),
                Math.round(backgroundColorValues[0] * 255),
                Math.round(backgroundColorValues[1] * 255),
                Math.round(backgroundColorValues[2] * 255)
        );
    }

    /**
     * Reset the background color to the theme default, unless it has been set explicitly
     */
    public void resetBackgroundColor() {
        // An explicitly set color is never overwritten by the theme default.
        if (backgroundColorSet) {
            return;
        }
        int resId = getSettingsModel(UiConfigTheme.class).getThemeResId();
        Context context = AppContext.getContext();
        int[] attrsArray = {ThemeAttrs.backgroundColorAttr};
        TypedArray array = context.obtainStyledAttributes(resId, attrsArray);
        // If the theme does not define the attribute, the color resource is used.
        int defaultColor = array.getColor(0, AppContext.getResources().getColor(ColorRes.defaultBackgroundColor));
        array.recycle();

        setBackgroundColor(defaultColor);
        // setBackgroundColor marks the color as explicit, so the flag is cleared again to keep it
        // marked as a default that a later reset may replace.
        backgroundColorSet = false;
    }

    //endregion

    //region Top layers helper

    /**
     * Returns true if the given layer is the top layer
     *
     * @param layerSettings The layer to check
     * @return true if this layer is the top one
     */
    public Boolean isTopLayer(AbsLayerSettings layerSettings) {
        readLock.lock();
        try {
            int lastIndex = layerList.lastIndex();
            // An empty list has lastIndex below zero, so it has no top layer and this returns
            // false. Identity is compared, not equals.
            return lastIndex >= 0 && layerList.get(lastIndex) == layerSettings;
        } finally {
            readLock.unlock();
        }
    }

    //endregion

    /**
     * Updates the sizes of all layers
     */
    void updateLayerSizes(EditorShowState editorShowState) {
        readLock.lock();
        try {
            Rect imageRect = editorShowState.getImageRect();
            for (AbsLayerSettings layer : layerList) {
                // The size rect is read again for each layer, but every layer receives the same
                // image rect.
                Rect sizeRect = editorShowState.getSizeRect();
                LayerBehavior layerBehavior = layer.getLayer();
                layerBehavior.onSizeChanged(sizeRect.width(), sizeRect.height());
                layerBehavior.setImageRect(imageRect);
            }
        } finally {
            readLock.unlock();
        }
    }

    //region Parcelable method

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        readLock.lock();
        try {
            List<AbsLayerSettings> drafts = new ArrayList<>(layerList.size());
            AbsLayerSettings src;
            for (int i = 0; i < layerList.size(); i++) {
                src = layerList.get(i);
                // UI-only layers are never saved in the parcel.
                if (src.isUiLayer()) {
                    continue;
                }
                // Visible UI layers are written as references; the parcel constructor plus
                // onPrepare or restoreLayerAt resolve them back to the live instances.
                if (src.isUiVisible()) {
                    // add it by reference
                    src = new AbsStaticLayerReferance(src);
                }
                drafts.add(src);
            }
            // This must stay in the same order as the parcel constructor reads: list, float array,
            // flag byte.
            parcel.writeList(drafts);
            parcel.writeFloatArray(this.backgroundColorValues);
            parcel.writeByte(this.backgroundColorSet ? (byte) 0x01 : 0x00);
        } finally {
            readLock.unlock();
        }
    }

    //endregion

    //region Hash, Equals

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        boolean listsAreEqual;
        LayerListSettings that = (LayerListSettings) o;
        try {
            // Only this object's read lock is taken; the other list is read without its lock.
            // Background color is not part of equality.
            readLock.lock();
            listsAreEqual = layerList.equals(that.layerList);
        } finally {
            readLock.unlock();
        }

        return listsAreEqual;
    }

    /**
     * Return the hash code of all layer concatinated
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Only the layer list goes into the hash, which matches equals.
        result = 31 * result + (layerList.hashCode());
        return result;
    }


    //endregion

    /**
     * The licence this list is configured for; it decides whether the licence watermark is drawn.
     */
    public license.SettingsHolder watermarkConfig() {
        return getConfigType();
    }

    //region State Change handlers

    @Override
    protected void onPrepare() {
        super.onPrepare();
        final SettingsProvider provider = getBoundState();
        // A list restored from a parcel is kept. Only a fresh instance creates an empty one.
        if (layerList == null) {
            layerList = new LayerSettingsList(this);
        }
        StateHandler stateHandler = getStateHandler();
        // Without a state handler, only the existing entries are resolved and attached.
        if (stateHandler != null) {

            // These layers always sit at the bottom, in this order. Missing settings are null and
            // get skipped.
            AbsLayerSettings[] unshiftLayer = {
                    stateHandler.getSettingsNamed("ly.img.android.pesdk.backend.model.state.ColorPipetteState", AbsLayerSettings.class),
                    stateHandler.getSettingsNamed("ly.img.android.pesdk.backend.model.state.FocusSettings", AbsLayerSettings.class),
                    stateHandler.getSettingsNamed("ly.img.android.pesdk.backend.model.state.OverlaySettings", AbsLayerSettings.class),
                    stateHandler.getSettingsNamed("ly.img.android.pesdk.backend.model.state.TransformSettings", AbsLayerSettings.class),
            };
            // These layers are appended on top, unless the list already contains them.
            AbsLayerSettings[] pushLayer = {
                    stateHandler.getSettingsNamed("ly.img.android.pesdk.backend.model.state.FrameSettings", AbsLayerSettings.class),
                    stateHandler.getSettingsNamed("ly.img.android.pesdk.backend.model.state.BrushSettings", AbsLayerSettings.class),
            };

            boolean[] hasPush = new boolean[pushLayer.length];
            AbsLayerSettings layerSettings;
            int position = 0;
            for (AbsLayerSettings anUnshiftLayer : unshiftLayer) {
                layerSettings = anUnshiftLayer;
                if (layerSettings != null) {
                    // insertLayer already attaches and notifies, so the loop below starts at
                    // position to skip them.
                    insertLayer(position, layerSettings);
                    position++;
                }
            }

            List<AbsLayerSettings> layerList = getLayerList();
            for (int i = position; i < layerList.size(); i++) {
                layerSettings = layerList.get(i);

                // Resolve layer references
                if (layerSettings instanceof AbsStaticLayerReferance) {
                    layerSettings = ((AbsStaticLayerReferance) layerSettings).findLayer(stateHandler);
                    layerList.set(i, layerSettings);
                }

                layerSettings.attachSettings(provider);
                for (int j = 0; j < pushLayer.length; j++) {
                    if (pushLayer[j] == layerSettings) {
                        hasPush[j] = true;
                        break;
                    }
                }
                // An older copy of a bottom layer further up the list is removed, so each one
                // appears once. i-- keeps the next entry from being skipped.
                for (AbsLayerSettings anUnshiftLayer : unshiftLayer) {
                    if (anUnshiftLayer == layerSettings) {
                        layerList.remove(i);
                        i--;
                        break;
                    }
                }
            }

            for (int i = 0; i < pushLayer.length; i++) {
                if (hasPush[i]) {
                    continue;
                }
                layerSettings = pushLayer[i];
                if (layerSettings != null) {
                    addLayer(layerSettings);
                }
            }

            // A null color array would make getBackgroundColor fail, so a theme default is ensured
            // here.
            if (backgroundColorValues == null || !backgroundColorSet) {
                resetBackgroundColor();
            }

            // Saves this arranged state as the history baseline.
            saveToHistory();
        } else {
            for (int i = 0; i < layerList.size(); i++) {
                restoreLayerAt(i);
            }
        }
    }

    //endregion

}
