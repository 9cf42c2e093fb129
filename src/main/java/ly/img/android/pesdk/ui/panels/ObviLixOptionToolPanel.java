/*
 * Lets the user edit the selected ObviLix layer: a design list swaps the layer's sticker config
 * and seed, and an option bar dispatches by item id to invert, bring to front, remove, undo, redo,
 * or reopen the design tool. Actions read the live selection through getObviLixSettings, while
 * obviLixSettings is a copy cached in onAttached and refresh for the design highlight and the
 * invert toggle. onAttached must run before setSelection, toggleOption or either click listener,
 * because it creates the adapters and looks up the list views. Edits are recorded with
 * saveLocalState or saveEndState, and history is keyed to LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Iterator;

import textdesignres.ObviLixIds;
import textdesignres.ObviLixLayouts;

import app.ui.support.DataSourceIdItemList;

import app.obvilix.ObviLix;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ObviLixItem;
import ly.img.android.pesdk.ui.panels.item.ToggleImageItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import app.ui.support.VisibilityAnimatorListener;

import itemids.ColorPickerIds;

public class ObviLixOptionToolPanel extends AbstractToolPanel
{

    /**
     * Returned by getLayoutResource as the view inflated for this panel.
     */
    private static final int layoutId = ObviLixLayouts.obviLixOptionPanel;
    private HorizontalListView designListView;
    private HorizontalListView optionListView;
    private PanelItemAdapter designAdapter;
    private PanelItemAdapter optionAdapter;
    private ArrayList<OptionItem> quickOptions;
    /**
     * These initializers run after the super(stateHandler) call in the constructor, so
     * getStateHandler() already sees what the superclass constructor set.
     */
    private LayerListSettings layerListSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
    private DataSourceIdItemList<ObviLixItem> designItemList;
    private UiConfigObviLix uiConfigObviLix = getStateHandler().getSettingsModel(UiConfigObviLix.class);
    private AssetConfig assetConfig = getStateHandler().getSettingsModel(AssetConfig.class);
    private UiStateObviLix uiStateObviLix = getStateHandler().getStateModel(UiStateObviLix.class);
    /**
     * Set only in onAttached and refresh, and only when the selected layer is an
     * ObviLixLayerSettings; otherwise it stays null or keeps its earlier value.
     */
    private ObviLixLayerSettings obviLixSettings;

    /**
     * Constructor of the Panel
     *
     * @param stateHandler The state where the state should be taken from
     */
    @Keep
    public ObviLixOptionToolPanel(StateHandler stateHandler)
    {
        super(stateHandler);
    }

    @Override
    protected Animator createExitAnimator(View panel)
    {
        // Fades the whole panel out while sliding it down by the design list's height, e.g. a 120
        // px list moves the panel from 0 to 120 px over 300 ms.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panel, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panel, "translationY", 0, designListView.getHeight())
        );
        animatorSet.addListener(new VisibilityAnimatorListener(panel));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * Creates an options list for all option in the options bar
     *
     * @return The options list
     */
    protected ArrayList<OptionItem> createQuickOptionList()
    {
        // onAttached sets the invert selection on these items and toggleOption changes them later.
        return uiConfigObviLix.getQuickOptionList();
    }


    @Override
    protected Animator createShowAnimator(View panel)
    {
        AnimatorSet animatorSet = new AnimatorSet();

        // Unlike the exit animator, this animates the two lists rather than the panel root, each
        // sliding up from its own height while fading in.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(designListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(optionListView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(designListView, "translationY", designListView.getHeight(), 0),
                ObjectAnimator.ofFloat(optionListView, "translationY", optionListView.getHeight(), 0)
        );

        animatorSet.addListener(new VisibilityAnimatorListener(designListView, optionListView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings()
    {
        // Only LayerListSettings is registered as this panel's history target.
        return new Class[]{
                LayerListSettings.class,
        };
    }

    @Override
    protected int getLayoutResource()
    {
        return layoutId;
    }

    public void openObviLixMenu()
    {
        // Uses the same tool id that deselectObviLixTool closes.
        getUiStateMenu().openTool("imgly_tool_text_design");
    }

    public void commitObviLix()
    {
        // Reads the live selection, so nothing happens when the selected layer is not an ObviLix
        // layer.
        ObviLixLayerSettings obviLixLayer = getObviLixSettings();
        if (obviLixLayer != null)
        {
            layerListSettings.bringLayerToFront(obviLixLayer);
            saveLocalState();
        }
    }

    public void onMenuStateChanged(UiStateMenu stateMenu)
    {
        if (optionListView != null)
        {
            // INVISIBLE rather than GONE keeps the option bar's space in the layout while another
            // panel is current.
            optionListView.setVisibility(stateMenu.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void finishObviLixChange()
    {
        ObviLixLayerSettings obviLixLayer = getObviLixSettings();
        if (obviLixLayer != null)
        {
            // The layer is removed before saveEndState, so the saved end state no longer contains
            // it.
            layerListSettings.removeLayer(obviLixLayer);
            saveEndState();
        }
    }

    @Override
    protected void onAttached(Context context, View view)
    {
        super.onAttached(context, view);
        // setSelection at the end of this block needs designItemList, designAdapter and
        // designListView, so these assignments must come first.
        designItemList = uiConfigObviLix.getObviLixList();
        designListView = (HorizontalListView) view.findViewById(ColorPickerIds.horizontalList);
        optionListView = (HorizontalListView) view.findViewById(ObviLixIds.optionList);
        designAdapter = new PanelItemAdapter();
        designAdapter.setItems(designItemList);
        designAdapter.setItemClickListener(new ObviLixItemClickListener());
        // Caches the selection only if it is an ObviLix layer; obviLixSettings can stay null here.
        if (layerListSettings.getSelectedLayer() instanceof ObviLixLayerSettings)
        {
            this.obviLixSettings = (ObviLixLayerSettings) layerListSettings.getSelectedLayer();
        }
        setSelection();
        if (optionListView != null)
        {
            quickOptions = createQuickOptionList();
            optionAdapter = new PanelItemAdapter();
            optionAdapter.setItems(quickOptions);
            optionAdapter.setItemClickListener(new ObviLixOptionClickListener());
            optionListView.setAdapter(optionAdapter);

            // The invert toggle is synced from the layer. This needs obviLixSettings to be set
            // when the option bar exists.
            for (OptionItem item : quickOptions)
            {
                if (item instanceof ToggleImageItem)
                {
                    ((ToggleImageItem) item).setSelected(obviLixSettings.isInverted());
                }
            }
        }
        if (designListView != null)
        {
            designListView.setAdapter(designAdapter);
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean animate)
    {
        // Marks the selected ObviLix layer inactive before the base detach runs; other layer types
        // are left as they are.
        AbsLayerSettings settings = getObviLixSettings();
        if (settings != null)
        {
            settings.setActive(false);
        }

        return super.onBeforeDetach(view, animate);
    }

    @Override
    protected void onDetached()
    {

    }

    public ObviLixLayerSettings getObviLixSettings()
    {
        // Yields null when nothing is selected or the selection is another layer type; each caller
        // here checks for null.
        AbsLayerSettings layer = layerListSettings.getSelectedLayer();
        return layer instanceof ObviLixLayerSettings ? (ObviLixLayerSettings) layer : null;
    }


    protected UiStateMenu getUiStateMenu() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    /**
     * While attached, an undo or redo ends the session with saveEndState and then closes the tool.
     */
    protected void onUndoRedoChanged() {
        if (this.isAttached()) {
            this.saveEndState();
            this.deselectObviLixTool();
        }

    }

    @Override
    public void refresh() {
        // A selection of any other type leaves the cached settings and the list highlight
        // unchanged.
        if (layerListSettings.getSelectedLayer() instanceof ObviLixLayerSettings) {
            this.obviLixSettings = (ObviLixLayerSettings) layerListSettings.getSelectedLayer();
            this.setSelection();
        }

    }

    protected void setSelection() {
        if (this.obviLixSettings != null) {
            // Highlights the design whose item id equals the layer's sticker config id and scrolls
            // it into view; the findItemById result is passed on unchecked.
            String id = this.obviLixSettings.getStickerConfig().getId();
            ObviLixItem item = this.designItemList.findItemById(id);
            this.designAdapter.selectItem(item);
            this.designListView.scrollItemToVisibleArea(item);
        }

    }

    /**
     * For each BaseToggleItem, id 4 is enabled only when canRedo(1) holds and id 3 only when
     * canUndo(1) holds. For example, one undo step and no redo step enable id 3 and disable id 4.
     * Every toggle item is refreshed, even those with other ids.
     */
    protected void updateOptionStates(HistoryState historyState) {
        if (this.quickOptions != null) {
            Iterator iterator = this.quickOptions.iterator();

            while(iterator.hasNext()) {
                OptionItem option = (OptionItem)iterator.next();
                if (option instanceof BaseToggleItem) {
                    BaseToggleItem toggleItem = (BaseToggleItem)option;
                    // Undo (3) and redo (4) are only enabled while a step is available
                    if (toggleItem.getId() == 4 || toggleItem.getId() == 3) {
                        boolean enabled;
                        if (toggleItem.getId() == 4 && historyState.canRedo(1)) {
                            enabled = true;
                        } else {
                            // Reached when the id is 3, or when it is 4 and no redo step exists.
                            if (toggleItem.getId() != 3 || !historyState.canUndo(1)) {
                                enabled = false;
                            } else {
                                enabled = true;
                            }
                        }

                        toggleItem.setEnabled(enabled);
                    }

                    this.optionAdapter.refreshItem(toggleItem);
                }
            }
        }

    }

    /**
     * Handles only toggle id 1, which the option listener maps to commitObviLix; it is enabled
     * only while the selected layer is not yet the top layer.
     */
    protected void updateUndoStates() {
        if (this.quickOptions != null) {
            Iterator iterator = this.quickOptions.iterator();

            while(iterator.hasNext()) {
                OptionItem option = (OptionItem)iterator.next();
                if (option instanceof BaseToggleItem) {
                    BaseToggleItem toggleItem = (BaseToggleItem)option;
                    if (toggleItem.getId() == 1) {
                        toggleItem.setEnabled(!this.layerListSettings.isTopLayer(this.layerListSettings.getSelectedLayer()));
                    }

                    this.optionAdapter.refreshItem(toggleItem);
                }
            }
        }

    }

    protected void deselectObviLixTool() {
        this.getUiStateMenu().closeTool("imgly_tool_text_design");
    }

    void onMenuChanged(UiStateMenu menuState) {
        // Saves only when the current tool's panelClass is exactly this class, not a subclass.
        if (menuState.getCurrentTool().panelClass == this.getClass()) {
            this.saveLocalState();
        }

    }

    public class ObviLixOptionClickListener implements PanelItemAdapter.OnItemClickListener<OptionItem> {

        @Override
        public void onItemClick(OptionItem item) {
            // Ids: 0 toggles invert, 1 brings the layer to front, 2 removes it, 3 undoes, 4
            // redoes, 5 reopens the design tool; other ids do nothing.
            switch(item.getId()) {
                case 0:
                    // The cast assumes the item with id 0 is a ToggleImageItem.
                    ObviLixOptionToolPanel.this.toggleOption((ToggleImageItem)item);
                    break;
                case 1:
                    ObviLixOptionToolPanel.this.commitObviLix();
                    break;
                case 2:
                    ObviLixOptionToolPanel.this.finishObviLixChange();
                    break;
                case 3:
                    ObviLixOptionToolPanel.this.undoLocalState();
                    break;
                case 4:
                    ObviLixOptionToolPanel.this.redoLocalState();
                    break;
                case 5:
                    ObviLixOptionToolPanel.this.openObviLixMenu();
            }

        }
    }

    public void toggleOption(ToggleImageItem item)
    {
        // Flips the flag on the cached layer, then mirrors the new value onto the item so the
        // button matches the layer.
        obviLixSettings.setInverted(!obviLixSettings.isInverted());
        item.setSelected(obviLixSettings.isInverted());
        optionAdapter.refreshItem(item);
    }

    public class ObviLixItemClickListener implements PanelItemAdapter.OnItemClickListener<ObviLixItem> {

        @Override
        public void onItemClick(ObviLixItem item) {
            // Uses the live selection, not the cached obviLixSettings.
            ObviLixLayerSettings settings = ObviLixOptionToolPanel.this.getObviLixSettings();
            ObviLix obviLix = item.getAsset(ObviLixOptionToolPanel.this.assetConfig.getAssetList(ObviLix.class));
            // A non-ObviLix selection or an unresolved asset makes the tap do nothing.
            if (settings != null && obviLix != null) {
                ObviLixOptionToolPanel.this.uiStateObviLix.setDesignId(obviLix.getSelectionKey());
                settings.setStickerConfig(obviLix);
                // A fresh seed from System.nanoTime() on every tap means choosing the same design
                // again still stores a different seed.
                settings.setSeed(System.nanoTime());
                ObviLixOptionToolPanel.this.saveLocalState();
            }

        }
    }
}
