/*
 * Binds an OverlaySettings model to three views: the overlay list, a list of blend modes and an
 * intensity slider. The constructor fetches the settings, AssetConfig and the UI config from the
 * StateHandler, and onAttached copies the current overlay, blend mode and intensity into the
 * views. An overlay click writes the overlay and then its own blend mode, and selectBlendMode
 * brings the blend list back in line with the settings; a separate listener handles the blend
 * list. Every finished change calls saveLocalState, and showOptions fades the blend list and the
 * slider together when the choice moves between none and a real overlay.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import app.ui.support.VisibilityAnimatorListener;
import asset.OverlayAsset;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.panels.item.ClickableItem;
import ly.img.android.pesdk.ui.panels.item.g_2;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Tool panel of the overlay tool: the configured overlays and, while an overlay is chosen, the
 * configured blend modes and the slider of its intensity. Picking an overlay sets it with its own
 * blend mode; picking a blend mode sets that one.
 */
public class OverlayToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<ClickableItem>, SeekSlider.SeekListener {

  private final OverlaySettings overlaySettings;
  private final AssetConfig assetConfig;
  private final UiConfigOverlay uiConfig;
  private HorizontalListView listView;
  private HorizontalListView blendModeListView;
  private PanelItemAdapter blendModeAdapter;
  private SeekSlider seekSlider;

  @Keep
  public OverlayToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    overlaySettings = stateHandler.getSettingsModel(OverlaySettings.class);
    assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    uiConfig = stateHandler.getStateModel(UiConfigOverlay.class);
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
        OverlaySettings.class
    };
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.imgly_panel_overlay;
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    listView = view.findViewById(R.id.optionList);
    blendModeListView = view.findViewById(R.id.blend_mode_list);
    seekSlider = view.findViewById(R.id.seek_slider);

    // 100 steps over 0 to 1 give 0.01 per step.
    seekSlider.setSteps(100);
    seekSlider.setMin(0f);
    seekSlider.setMax(1f);
    seekSlider.setValue(overlaySettings.getIntensity());
    seekSlider.setOnSeekBarChangeListener(this);
    // The blend modes and the slider show only while an overlay is chosen.
    boolean hasOverlay = !OverlayAsset.NONE.equals(overlaySettings.getOverlayAsset());
    // Both views get the same alpha and visibility, matching showOptions, which always animates
    // them as a pair.
    for (View option : new View[]{seekSlider, blendModeListView}) {
      option.setAlpha(hasOverlay ? 1f : 0f);
      option.setVisibility(hasOverlay ? View.VISIBLE : View.INVISIBLE);
    }

    PanelItemAdapter adapter = new PanelItemAdapter();
    adapter.setItems(uiConfig.getOverlayList());
    adapter.setItemClickListener(this);
    listView.setAdapter(adapter);
    adapter.selectItem(uiConfig.getOverlayList().findItemById(overlaySettings.getOverlayAsset().getItemId()));

    blendModeAdapter = new PanelItemAdapter();
    blendModeAdapter.setItems(uiConfig.getBlendModeList());
    // A listener of its own, because blend items are a different item type and set only the blend
    // mode, not the overlay.
    blendModeAdapter.setItemClickListener(new BlendModeClickListener());
    blendModeListView.setAdapter(blendModeAdapter);
    // Needs blendModeAdapter, so it must run after that adapter is created above.
    selectBlendMode();
  }

  /** Selects the item of the overlay's blend mode, if the list offers it. */
  private void selectBlendMode() {
    // Compared with ==, and the first matching item wins; if no item carries the settings' blend
    // mode, selectItem gets null.
    for (g_2 item : uiConfig.getBlendModeList()) {
      if (item.getBlendMode() == overlaySettings.getBlendMode()) {
        blendModeAdapter.selectItem(item);
        return;
      }
    }
    blendModeAdapter.selectItem(null);
  }

  @Override
  public void onItemClick(ClickableItem item) {
    // Unlike the filter panel, there is no folder check: every item is resolved as an overlay
    // asset.
    OverlayAsset overlay = item.getAsset(assetConfig.getAssetList(OverlayAsset.class));
    overlaySettings.setOverlayAsset(overlay);
    // The overlay's own blend mode replaces the one picked before, so choosing a new overlay
    // discards a manual blend choice.
    overlaySettings.setBlendMode(overlay.getBlendMode());
    // Called after setBlendMode, so the list shows the mode just written.
    selectBlendMode();
    showOptions(!OverlayAsset.NONE.equals(overlay));
    // Called once after both writes, so the overlay and its blend mode change together.
    saveLocalState();
  }

  @Override
  public void onValueChanged(SeekSlider seekSlider, float value) {
    overlaySettings.setIntensity(value);
  }

  @Override
  public void onTrackingStopped(SeekSlider seekSlider, float value) {
    // Each drag of the slider ends as one history step.
    saveLocalState();
  }

  private void showOptions(boolean show) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Each view animates from its own current alpha, so an interrupted fade resumes where it
    // stopped.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), show ? 1f : 0f),
        ObjectAnimator.ofFloat(blendModeListView, "alpha", blendModeListView.getAlpha(), show ? 1f : 0f)
    );
    animatorSet.addListener(new VisibilityAnimatorListener(seekSlider, blendModeListView));
    animatorSet.setDuration(ANIMATION_DURATION);
    animatorSet.start();
  }

  @Override
  protected void onDetached() {
    // Null only if onAttached never ran; without the listener the slider no longer writes
    // intensity.
    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(null);
    }
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Fades in while rising from the overlay list's height, e.g. from translationY 140 for a 140
    // px list.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(view, "translationY", listView.getHeight(), 0f)
    );
    animatorSet.addListener(new VisibilityAnimatorListener(view));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }

  @Override
  protected Animator createExitAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Mirror of the show animation.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0f, listView.getHeight())
    );
    animatorSet.addListener(new VisibilityAnimatorListener(view));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }

  /** Sets the blend mode of the chosen overlay. */
  protected class BlendModeClickListener implements PanelItemAdapter.OnItemClickListener<g_2> {
    @Override
    public void onItemClick(g_2 item) {
      // Only the blend mode changes; the overlay and its intensity stay as they are.
      overlaySettings.setBlendMode(item.getBlendMode());
      saveLocalState();
    }
  }
}
