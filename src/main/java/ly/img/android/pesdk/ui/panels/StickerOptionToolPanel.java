/*
 * Edits the layer selected in LayerListSettings, which must be an image sticker when onAttached
 * runs. Two lists share this panel as their click listener, so onItemClick dispatches on the item
 * id alone, and an option and a quick option with the same id do the same thing. One slider serves
 * four options: seekMode decides which getter fills it and which setter each move calls. Edits to
 * the layer call saveLocalState, while the tint, ink, sticker and sprite duration tools open
 * through UiStateMenu.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;

import app.ui.support.VisibilityAnimatorListener;
import asset.StickerAsset.StickerOptionMode;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Panel for a selected image sticker: the options of {@link UiConfigSticker} that the sticker's
 * option mode allows (1 tint, 2 ink, 5 straighten, 10 contrast, 11 saturation, 12 brightness, 13
 * opacity, 15 background removal) and its quick options (0 add, 3 flip, 6 bring to front, 7
 * delete, 8 redo, 9 undo). Contrast, saturation, brightness and opacity are set on the slider.
 */
public class StickerOptionToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<OptionItem>, SeekSlider.SeekListener {
    private final LayerListSettings layerListSettings;
    private final UiConfigSticker uiConfigSticker;
    /**
     * Set in onAttached from the selected layer; a layer of any other type throws
     * ClassCastException in the cast.
     */
    private ImageStickerLayerSettings stickerSettings;
    private HorizontalListView optionListView;
    private SeekSlider seekSlider;
    // The option the slider sets, -1 while the slider is hidden
    private int seekMode = -1;

    @Keep
    public StickerOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        uiConfigSticker = stateHandler.getSettingsModel(UiConfigSticker.class);
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // Only LayerListSettings is listed, since every sticker edit here goes through a layer
        // held in it.
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.imgly_panel_sticker_options;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        stickerSettings = (ImageStickerLayerSettings) layerListSettings.getSelectedLayer();

        seekSlider = view.findViewById(R.id.imgly_seekSlider);
        // The slider's first visibility comes from the layout; updateSeekSlider runs only after an
        // option tap.
        seekSlider.setOnSeekBarChangeListener(this);

        PanelItemAdapter optionAdapter = new PanelItemAdapter();
        // Filtered per sticker, while the quick options below are shown unfiltered.
        optionAdapter.setItems(createOptionList());
        optionAdapter.setItemClickListener(this);
        optionListView = view.findViewById(R.id.optionList);
        optionListView.setAdapter(optionAdapter);

        PanelItemAdapter quickOptionAdapter = new PanelItemAdapter();
        quickOptionAdapter.setItems(uiConfigSticker.getQuickOptionList());
        quickOptionAdapter.setItemClickListener(this);
        HorizontalListView quickOptionListView = view.findViewById(R.id.quickOptionList);
        quickOptionListView.setAdapter(quickOptionAdapter);
    }

    /**
     * The configured options without those the sticker's option mode does not allow: tint for a
     * solid sticker, ink for a colorized one, ink and the colour adjustments for one with
     * adjustment options.
     */
    protected ArrayList<OptionItem> createOptionList() {
        // Only ids 1, 2, 10, 11 and 12 are filtered; every other id, including 13 and 15, is
        // always kept. For a colorizedMode sticker, 1 is dropped, 2 kept and 10 to 12 dropped.
        StickerOptionMode mode = stickerSettings.getActiveSticker().getOptionMode();
        boolean adjustable = mode == StickerOptionMode.ADJUSTMENT_OPTIONS;
        ArrayList<OptionItem> list = new ArrayList<>();
        for (OptionItem item : uiConfigSticker.getOptionList()) {
            switch (item.getId()) {
                case 1:
                    if (mode == StickerOptionMode.solidMode) list.add(item);
                    break;
                case 2:
                    if (mode == StickerOptionMode.colorizedMode || adjustable) list.add(item);
                    break;
                case 10:
                case 11:
                case 12:
                    if (adjustable) list.add(item);
                    break;
                default:
                    list.add(item);
            }
        }
        return list;
    }

    @Override
    public void onItemClick(OptionItem item) {
        UiStateMenu menu = getStateHandler().getStateModel(UiStateMenu.class);
        // Ids with no case, such as 4, do nothing.
        switch (item.getId()) {
            case 0:
                // Saved before setSelectedLayer(null), unlike case 14, which keeps the sticker
                // selected when the sticker tool opens.
                saveLocalState();
                layerListSettings.setSelectedLayer(null);
                menu.openTool("imgly_tool_sticker");
                break;
            case 1:
                // Tint and ink open their own tools without a save here.
                menu.openTool("imgly_tool_sticker_tint");
                break;
            case 2:
                menu.openTool("imgly_tool_sticker_ink");
                break;
            case 3:
                stickerSettings.flipHorizontal();
                saveLocalState();
                break;
            case 5:
                // Cancels the image rotation: with TransformSettings at 90, the sticker rotation
                // becomes -90.
                stickerSettings.setStickerRotation(-getStateHandler().getSettingsModel(TransformSettings.class).getRotation());
                saveLocalState();
                break;
            case 6:
                // The new layer order is written before the save, so it is part of the saved
                // state.
                layerListSettings.bringLayerToFront(stickerSettings);
                saveLocalState();
                break;
            case 7:
                layerListSettings.removeLayer(stickerSettings);
                break;
            case 8:
                redoLocalState();
                break;
            case 9:
                undoLocalState();
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                // A second tap on the option hides the slider again.
                seekMode = seekMode == item.getId() ? -1 : item.getId();
                updateSeekSlider();
                break;
            case 14:
                // The sticker stays selected, so the sticker tool replaces its sticker.
                saveLocalState();
                menu.openTool("imgly_tool_sticker");
                break;
            case 15:
                stickerSettings.toggleBackgroundRemoval();
                saveLocalState();
                break;
            case 16:
                saveLocalState();
                menu.openTool("imgly_tool_sprite_duration");
                break;
        }
    }

    /** Shows the slider on the value of the option it sets, or hides it. */
    protected void updateSeekSlider() {
        // GONE rather than INVISIBLE, so a hidden slider takes no layout space.
        seekSlider.setVisibility(seekMode == -1 ? View.GONE : View.VISIBLE);
        // Opacity (13) runs from 0 to 1; contrast, saturation and brightness run from -1 to 1, so
        // 0 is their midpoint.
        seekSlider.setMin(seekMode == 13 ? 0f : -1f);
        seekSlider.setMax(1f);
        // With seekMode -1 no case matches, and the slider keeps its old value while hidden.
        switch (seekMode) {
            case 10:
                seekSlider.setValue(stickerSettings.getContrast());
                break;
            case 11:
                seekSlider.setValue(stickerSettings.getSaturation());
                break;
            case 12:
                seekSlider.setValue(stickerSettings.getBrightness());
                break;
            case 13:
                seekSlider.setValue(stickerSettings.getOpacity());
                break;
        }
    }

    @Override
    public void onValueChanged(SeekSlider slider, float value) {
        // Same ids as updateSeekSlider; with seekMode -1 a move writes nothing.
        switch (seekMode) {
            case 10:
                stickerSettings.setContrast(value);
                break;
            case 11:
                stickerSettings.setSaturation(value);
                break;
            case 12:
                stickerSettings.setBrightness(value);
                break;
            case 13:
                stickerSettings.setOpacity(value);
                break;
        }
    }

    @Override
    public void onTrackingStopped(SeekSlider slider, float value) {
        // Saves at every drag end, whichever option the slider sets.
        saveLocalState();
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        // Fades in while rising from the option list's height; needs optionListView from
        // onAttached.
        set.playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(view, "translationY", optionListView.getHeight(), 0f)
        );
        set.addListener(new VisibilityAnimatorListener(view));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        // Mirror of the show animation.
        set.playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(view, "translationY", 0f, optionListView.getHeight())
        );
        set.addListener(new VisibilityAnimatorListener(view));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    @Override
    protected void onDetached() {
        // Reset, so a later attach does not route slider moves to an option chosen before.
        seekMode = -1;
    }
}
