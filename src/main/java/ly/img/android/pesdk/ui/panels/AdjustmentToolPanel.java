/*
 * Lets the user tune color adjustments on a slider. Each tool item id selects which
 * ColorAdjustmentSettings property the shared SeekSlider edits, and seekMode holds that choice.
 * onAttached builds both item lists and hides the slider. onItemClick sets seekMode and calls
 * updateSeekSlider, which reads the property back into slider space and animates the slider in or
 * out. onValueChanged converts slider values back and writes them to the settings. History steps
 * are pushed when a drag ends or the slider closes, and the quick option items call undo and redo
 * on this panel's history level.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import adjustmentres.AdjustmentIds;
import adjustmentres.AdjustmentLayouts;


import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import app.ui.support.VisibilityAnimatorListener;

import uibrush.PanelIds;

@SuppressWarnings("unused")
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.SeekListener, PanelItemAdapter.OnItemClickListener<ToolItem> {
    /**
     * Layout inflated by the base class; it must contain the tool list, the seek slider and,
     * optionally, the quick option list looked up in onAttached.
     */
    private static final int LAYOUT_RESOURCE = AdjustmentLayouts.adjustment_panel;

    private ArrayList<OptionItem> quickOptions;
    private PanelItemAdapter toolAdapter;
    private PanelItemAdapter quickOptionAdapter;

    // 2: no tool selected, 14: reset all adjustments
    private int seekMode = 2;
    private ColorAdjustmentSettings adjustmentSettings;
    private HorizontalListView toolListView;

    private RecyclerView quickOptionListView;
    private SeekSlider seekSlider;
    private UiConfigAdjustment uiConfig;

    @Keep
    public AdjustmentToolPanel(StateHandler stateHandler) {
        super(stateHandler);

        // Every slider edit and every reset writes into this one settings object, which
        // getHistorySettings also registers for history.
        adjustmentSettings = stateHandler.getStateModelOrCreate(ColorAdjustmentSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);


    }

    @Override
    protected Animator createExitAnimator(View mainView) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fader = ObjectAnimator.ofFloat(mainView, "alpha", 1.0f, 0.0f);
        animatorSet.playTogether(
                fader,
                ObjectAnimator.ofFloat(mainView, "translationY", 0f, toolListView.getHeight())
        );
        animatorSet.addListener(new VisibilityAnimatorListener(mainView));
        animatorSet.setDuration(ANIMATION_DURATION);
        return animatorSet;
    }

    protected ArrayList<OptionItem> createQuickOptionList() {

        return uiConfig.getQuickOptions();
    }

    @Override
    protected Animator createShowAnimator(View mainView) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fader = ObjectAnimator.ofFloat(mainView, "alpha", 0.0f, 1.0f);
        animatorSet.playTogether(
                fader,
                ObjectAnimator.ofFloat(mainView, "translationY", toolListView.getHeight(), 0f)
        );
        animatorSet.addListener(new VisibilityAnimatorListener(mainView));
        UiStateMenu uiStateMenu = getStateHandler().getStateModel(UiStateMenu.class);
        boolean isCurrentTool = "imgly_tool_adjustment".equals(uiStateMenu.getCurrentToolId());
        // When the adjustment tool is already the current tool, the panel appears at once with no
        // slide.
        animatorSet.setDuration(isCurrentTool ? 0 : ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    public void onValueChanged(SeekSlider seekSlider, float value) {
        // The slider works in -1..1, and some properties are stored on another scale. Contrast
        // doubles only positive values: slider 0.4 gives 0.8, slider -0.4 stays -0.4. Shadow
        // always doubles, so 0.3 gives 0.6.
        switch (seekMode) {
            case 7:
                adjustmentSettings.setBrightness(value);
                break;
            case 5:
                adjustmentSettings.setContrast(value > 0 ? value * 2 : value);
                break;
            case 9:
                adjustmentSettings.setHighlight(value);
                break;
            case 11:
                adjustmentSettings.setShadow(value * 2);
                break;
            case 4:
                adjustmentSettings.setClarity(value);
                break;
            case 6:
                adjustmentSettings.setSaturation(value);
                break;
            case 10:
                adjustmentSettings.setExposure(value);
                break;
            case 8:
                adjustmentSettings.setTemperature(value);
                break;
            case 15:
                adjustmentSettings.setSharpness(value);
                break;
            case 3:
                // Gamma is stored around 1, and negative slider values are halved first: slider
                // -0.6 gives gamma 0.7, and slider 0.5 gives 1.5. updateSeekSlider undoes this
                // mapping.
                value = value > 0 ? value : value * 0.5f;
                adjustmentSettings.setGamma(1 + value);
                break;

            case 13:
                adjustmentSettings.setWhites(value);
                break;

            case 12:
                adjustmentSettings.setBlacks(value);
                break;

        }
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // The base class uses these settings for the local save, undo and redo steps and for the
        // initial and end states of this panel.
        return new Class[]{
                ColorAdjustmentSettings.class
        };
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }


    /**
     * @return the main tool items
     * @see #createQuickOptionList()
     * @see UiConfigAdjustment
     */
    protected ArrayList<ToolItem> createMainToolList() {
        return uiConfig.getMainTools();
    }

    /**
     * This method updates the undo/redo quick option
     * items to match the current history state.
     *
     * @param state HistoryState
     */
    protected void updateQuickOptions(HistoryState state) {
        // Nothing is done before onAttached has created the quick options.
        if (quickOptions != null) {
            for (OptionItem item : quickOptions) {
                if (item instanceof BaseToggleItem) {
                    BaseToggleItem optionItem = (BaseToggleItem) item;
                    // id 1: redo, id 0: undo
                    boolean enabled = (optionItem.getId() == 1 &&
                            state.canRedo(1)) ||
                            (optionItem.getId() == 0 &&
                                    state.canUndo(1));
                    optionItem.setChecked(enabled);
                    quickOptionAdapter.refreshItem(optionItem);
                }
            }
        }
    }

    /**
     * Trigger a update to the {@link #seekSlider}/{@link #adjustmentSettings}
     * when a new tool item was clicked.
     *
     * @param toolItem given click {@link ToolItem}
     */
    @Override
    public void onItemClick(ToolItem toolItem) {
        // Reset clears every adjustment and the selection. seekMode then becomes 14 on the first
        // click, or 2 if reset was already the mode, and either way the slider hides.
        if (toolItem.getId() == 14) {
            adjustmentSettings.resetAdjustments();
            toolAdapter.selectItem(null);
        }
        // Clicking the selected tool again toggles it off. For example, seekMode 7 plus a click on
        // id 7 gives seekMode 2, no selection and a hidden slider.
        boolean isSameId = seekMode == toolItem.getId();
        seekMode = isSameId ? 2 : toolItem.getId();

        if (isSameId) {
            toolAdapter.selectItem(null);
        }
        updateSeekSlider();
    }

    /**
     * this update the {@link #seekSlider} for the relevant item based of {@link #seekMode}
     */
    protected void updateSeekSlider() {
        boolean show;
        float newValue = 0;
        switch (seekMode) {
            case 2:
            case 14:
                // Closing the slider or resetting records one history step, so the finished edit
                // can be undone as a whole.
                saveLocalState();
                show = false;
                break;
            case 7:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getBrightness();
                break;
            case 5:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getContrast();
                // Inverse of the contrast write: a stored 0.8 shows as 0.4, and negative values
                // are kept as they are.
                newValue = newValue > 0 ? newValue * 0.5f : newValue;
                break;
            case 9:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getHighlight();
                break;
            case 11:
                show = true;
                seekSlider.setSnapValue(0f);
                // Inverse of the shadow write: a stored 0.6 shows as 0.3.
                newValue = adjustmentSettings.getShadow() * 0.5f;
                break;
            case 4:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getClarity();
                break;
            case 6:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getSaturation();
                break;
            case 10:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getExposure();
                break;
            case 8:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getTemperature();
                break;
            case 15:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getSharpness();
                break;
            case 3:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getGamma() - 1f;
                // Inverse of the gamma write: gamma 0.7 gives -0.3, which is doubled to -0.6, and
                // gamma 1.5 gives 0.5.
                newValue = newValue > 0 ? newValue : newValue * 2f;
                break;
            case 13:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getWhites();
                break;
            case 12:
                show = true;
                seekSlider.setSnapValue(0f);
                newValue = adjustmentSettings.getBlacks();
                break;
            default:
                throw new RuntimeException("Unsupported SeekMode " + seekMode);
        }

        // The percentage is read before the range changes and restored after it, so the knob keeps
        // its position until the value animation moves it to newValue.
        float progress = seekSlider.getPercentageProgress();
        // Every mode shares one -1..1 range with 1024 steps, so the value conversions in the
        // switch above keep each property within it.
        seekSlider.setSteps(1024);
        seekSlider.setMin(-1f);
        seekSlider.setMax(1f);
        seekSlider.setPercentageProgress(progress);

        AnimatorSet animatorSet = new AnimatorSet();
        // Value, fade and slide run together. When hiding, the slider and the quick list both move
        // down by the slider height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), newValue),
                ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), show ? 1f : 0f),
                ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), show ? 0f : seekSlider.getHeight()),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekSlider.getTranslationY(), show ? 0f : seekSlider.getHeight())
        );

        if (show) {
            int[] loc = new int[2];
            seekSlider.getLocationOnScreen(loc);
            // The slider's screen top minus its current translation is its resting top, for
            // example 1500 minus 120 gives 1380. The editor state gets that y as the start of the
            // area the panel covers, or -1 when nothing covers it.
            updateStageOverlapping((int) (loc[1] - seekSlider.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }
        animatorSet.addListener(new VisibilityAnimatorListener(seekSlider));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }


    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        toolListView = (HorizontalListView) view.findViewById(PanelIds.imgly_tools_list);
        toolAdapter = new PanelItemAdapter();
        List<ToolItem> toolItems = createMainToolList();
        toolAdapter.setItems(toolItems);
        toolAdapter.setItemClickListener(this);
        toolListView.setAdapter(toolAdapter);

        quickOptionListView = (HorizontalListView) view.findViewById(AdjustmentIds.imgly_quick_list);
        if (quickOptionListView != null) {
            quickOptionAdapter = new PanelItemAdapter();
            // The quick options come from UiConfigAdjustment; UndoRedoClickListener maps id 0 to
            // undo and id 1 to redo.
            quickOptions = createQuickOptionList();
            quickOptionAdapter.setItems(quickOptions);
            quickOptionAdapter.setItemClickListener(new UndoRedoClickListener());
            quickOptionListView.setAdapter(quickOptionAdapter);
        }

        seekSlider = (SeekSlider) view.findViewById(AdjustmentIds.imgly_seekSlider);
        seekSlider.setAlpha(0.0f);
        seekSlider.setOnSeekBarChangeListener(this);
        // The heights are read in a post because they are only known after layout. This parks the
        // slider and the quick list below their resting places, ready for the first show
        // animation.
        seekSlider.post(new Runnable() {
            @Override
            public void run() {
                seekSlider.setAlpha(0.0f);
                seekSlider.setTranslationY(seekSlider.getHeight());
                quickOptionListView.setTranslationY(seekSlider.getHeight());
            }
        });

        // On re-attach the panel still remembers a tool mode. The loop selects and scrolls to the
        // matching item and shows the slider again. If no item has that id, the slider stays
        // hidden.
        if (seekMode != 2 && seekMode != 14) {
            for (int i = 0; i < toolItems.size(); i++) {
                ToolItem toolItem = toolItems.get(i);
                if (toolItem.getId() == seekMode) {
                    toolAdapter.selectItem(toolItem);
                    toolListView.scrollToPosition(i);
                    updateSeekSlider();
                    return;
                }
            }
        }
    }

    @Override
    protected void onDetached() {
        if (seekSlider != null) {
            // Detaching the listener stops late slider events from writing into the settings after
            // the views are gone.
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onTrackingStopped(SeekSlider seekSlider, float value) {
        // Saving only when the drag ends gives one history step per drag instead of one per value
        // change.
        saveLocalState();
    }

    /**
     * @see #quickOptionAdapter
     * @see #quickOptionListView
     */
    protected class UndoRedoClickListener implements PanelItemAdapter.OnItemClickListener<OptionItem> {
        @Override
        public void onItemClick(OptionItem optionItem) {
            // Ids other than 0 and 1 are ignored. Undo and redo act on this panel's own history
            // level through the base class.
            switch (optionItem.getId()) {
                case 0:
                    undoLocalState();
                    break;
                case 1:
                    redoLocalState();
                    break;
            }
        }
    }
}
