/*
 * Builds the transform tool panel: rotate and flip buttons, a rotation slider and a list of crop
 * aspects, all of which write to TransformSettings. onAttached marks the settings active, finds
 * the views, sets the slider range to -45..45 and fills the aspect list, selecting the item that
 * matches the aspect resolved from the settings. onBeforeDetach marks the settings inactive again.
 * When the image is horizontally flipped, updateSlider and onValueChanged both mirror the sign
 * between slider value and stored rotation offset, so the two stay in step. The show and exit
 * animations fade the panel and slide it by its own height.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import asset.CropRatioAsset;
import asset.MediaItem;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ClickableItem;
import ly.img.android.pesdk.ui.panels.item.CropItem;
import ly.img.android.pesdk.ui.panels.item.SettingsPanelItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import app.ui.support.VisibilityAnimatorListener;

import itemids.ColorPickerIds;

import transformtool.TransformDrawables;
import transformtool.TransformIds;
import transformtool.TransformLayouts;

/**
 * Tool panel to rotate, flip and choose the crop aspect, backed by {@link TransformSettings}.
 *
 * @see TransformSettings
 * @see ly.img.android.pesdk.ui.model.state.UiConfigAspect
 */
public class TransformToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<ClickableItem>, View.OnClickListener, AdjustSlider.ChangeListener {

    private static final int LAYOUT_RESOURCE = TransformLayouts.toolPanel;
    /**
     * Config objects are read in the constructor from the state handler and are not reassigned
     * afterwards.
     */
    private AssetConfig assetConfig;
    private UiConfigAspect uiConfigAspect;
    private TransformSettings transformSettings;
    private PanelItemAdapter itemAdapter;

    /**
     * Views are found in onAttached, and each may be null if the layout lacks the id. Every use in
     * onAttached is guarded by a null check.
     */
    private ImageSourceView firstImageSourceView;
    private ImageSourceView secondImageSourceView;
    private AdjustSlider rotationSlider;
    private HorizontalListView itemListView;

    /**
     * Creates the panel and reads the needed settings from the state handler.
     *
     * @param stateHandler A holder object of all settings states.
     * @see StateHandler
     * @see AbstractToolPanel
     */
    @Keep
    public TransformToolPanel(StateHandler stateHandler) {
        super(stateHandler);

        assetConfig = stateHandler.getSettings2(AssetConfig.class);
        uiConfigAspect = stateHandler.getSettings2(UiConfigAspect.class);
        transformSettings = stateHandler.getSettings2(TransformSettings.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // Returns TransformSettings as the only settings class for this panel's history.
        return new Class[]{TransformSettings.class};
    }

    @Override
    protected Animator createExitAnimator(View view) {
        // Plays the fade-out (alpha 1 to 0) and the slide-down together over 300. For a view 200
        // high, translationY goes from 0 to 200.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight())
        );
        animatorSet.addListener(new VisibilityAnimatorListener(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * This is the inverse of {@link #createExitAnimator(View)}.
     * The animation is skipped if the transform tool is the current tool of the menu.
     *
     * @param view The view of the panel.
     * @return The created Animator
     */
    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0)
        );
        animatorSet.addListener(new VisibilityAnimatorListener(view));
        UiStateMenu stateMenu = getStateHandler().getStateByKey(UiStateMenu.class);
        // With a duration of 0, the animator jumps straight to its end values: alpha 1 and
        // translationY 0, with no visible motion.
        animatorSet.setDuration("imgly_tool_transform"
                .equals(stateMenu.getCurrentToolId()) ? 0 : 300);
        return animatorSet;
    }

    /**
     * Updates the rotation slider with the rotation offset from the settings.
     */
    protected void updateSlider() {
        // Mirrors the offset's sign on a horizontal flip, so an offset of 10 shows as -10 on the
        // slider. onValueChanged reverses the same mirror, so a slider value of -10 writes back
        // 10.
        if (transformSettings.isHorizontalFlipped()) {
            rotationSlider.setValue(-transformSettings.getRotationOffset());
        } else {
            rotationSlider.setValue(transformSettings.getRotationOffset());
        }
    }

    /**
     * Needs itemAdapter and itemListView, which onAttached creates only when the item list view
     * exists.
     */
    protected void scrollToSelectedItem() {
        MediaItem mediaItem = transformSettings.resolveAspect();

        // Looks up the item by the display name of the aspect resolved from the settings.
        CropItem item = uiConfigAspect.getAspectList().findItemById(mediaItem.getDisplayName());
        if (item instanceof SettingsPanelItem) {
            ((SettingsPanelItem) item).setDisplayName(mediaItem.getDisplayName());
            itemAdapter.refreshItem(item);
        }
        itemAdapter.selectItem(item);
        // Scrolls to two positions before the selected one, clamped at 0. A selected position of 5
        // scrolls to 3; a position of 1 scrolls to 0.
        int localizedViewsCount = 2;
        int position = itemAdapter.getSelectedPosition();
        position = Math.max(position - localizedViewsCount, 0);
        itemListView.scrollToPosition(position);
    }

    /**
     * Connects the views of the panel with the settings and sets all listeners and adapters.
     *
     * @param context The context from the inflater.
     * @param view    The view hierarchy from the inflater.
     */
    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        // Activated before any view is bound; onBeforeDetach turns it off again.
        transformSettings.setActive(true);

        rotationSlider = view.findViewById(TransformIds.slider);
        itemListView = view.findViewById(ColorPickerIds.itemList);
        firstImageSourceView = view.findViewById(TransformIds.first);
        secondImageSourceView = view.findViewById(TransformIds.second);

        if (firstImageSourceView != null) {
            firstImageSourceView.setImageSource(
                    ImageSource.create(TransformDrawables.IMAGE_ROTATE_LEFT)
            );

            firstImageSourceView.setOnClickListener(this);
        }
        if (secondImageSourceView != null) {
            secondImageSourceView.setImageSource(
                    ImageSource.create(TransformDrawables.IMAGE_ROTATE_RIGHT)
            );
            secondImageSourceView.setOnClickListener(this);
        }
        if (rotationSlider != null) {
            // The range is set before updateSlider, so the initial value is applied within
            // -45..45.
            rotationSlider.setMin(-45.0F);
            rotationSlider.setMax(45.0F);

            updateSlider();

            // The listener is attached after updateSlider, so the initial value is set before this
            // panel listens for changes.
            rotationSlider.setChangeListener(this);
        }

        if (itemListView != null) {
            itemAdapter = new PanelItemAdapter();
            itemAdapter.setItems(uiConfigAspect.getAspectList());
            // Preselects the aspect matching the settings' current aspect by display name, the
            // same lookup scrollToSelectedItem uses.
            itemAdapter.selectItem(uiConfigAspect.getAspectList().findItemById(
                    transformSettings.resolveAspect().getDisplayName()));
            itemAdapter.setItemClickListener(this);

            itemListView.setAdapter(itemAdapter);
        }
        if(rotationSlider != null) {
            // update stage overlapping
            int[] position = new int[2];
            // getLocationOnScreen puts x in index 0 and y in index 1; the slider's on-screen y is
            // passed to updateStageOverlapping.
            rotationSlider.getLocationOnScreen(position);
            updateStageOverlapping(position[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // The view with id second rotates counterclockwise and the view with id first flips
        // horizontally. Clicks on any other view do nothing.
        if (v.getId() == TransformIds.second) {
            transformSettings.rotateCounterclockwise();
        } else if (v.getId() == TransformIds.first) {
            transformSettings.flipHorizontal();
        }
    }

    /**
     * Nothing is released here; the settings are deactivated in onBeforeDetach instead.
     */
    @Override
    protected void onDetached() {
    }

    @Override
    protected int onBeforeDetach(View view, boolean dispose) {
        // Deactivates the settings first, then returns whatever the parent's onBeforeDetach
        // returns.
        transformSettings.setActive(false);
        return super.onBeforeDetach(view, dispose);
    }

    @Override
    public void onItemClick(ClickableItem item) {
        // Resolves the clicked item to a crop ratio asset from the asset config's list.
        CropRatioAsset crop = item.getAsset(assetConfig.getAssetList(CropRatioAsset.class));

        // A matching asset applies its aspect. Otherwise only the item with id "imgly_crop_reset"
        // resets the settings; any other item without an asset is ignored.
        if (crop != null) {
            transformSettings.applyAspect(crop);
        } else if ("imgly_crop_reset".equals(item.getId())) {
            transformSettings.reset();
        }
    }

    @Override
    public void onValueChanged(AdjustSlider slider, float value, boolean fromUser) {
        // Reverses updateSlider's mirroring: while the image is flipped, a slider value of 20 is
        // stored as an offset of -20.
        if (transformSettings.isHorizontalFlipped()) {
            transformSettings.applyOrientationOffset(-value);
        } else {
            transformSettings.applyOrientationOffset(value);
        }
    }

}
