/*
 * Shows a horizontal list of frame assets, hides the frames that do not suit the image's current
 * aspect, and writes the frame the user taps into FrameSettings. When the panel is attached, it
 * resolves the aspect from TransformSettings before it installs the filter that reads it, then
 * preselects the stored frame. It then records whether a real frame was already chosen, and
 * onItemClick uses that flag to decide whether the tapped frame's relative scale is applied too.
 * On detach, frame settings are turned off while the none frame is still selected.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import asset.CropRatioAsset;
import asset.FrameAsset;

import support.AssetItemList;

import layouts.FrameLayouts;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.AssetItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import app.ui.support.VisibilityAnimatorListener;

import registry.AssetRegistry;
import itemids.ColorPickerIds;

public class FrameToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<AssetItem> {

  private static final int layoutId = FrameLayouts.frameToolPanel;
  private AssetConfig assetConfig;
  private AssetRegistry<FrameAsset> assetQuery;
  private AssetItemList<AssetItem> frameItems;
  private UiConfigFrame uiConfig;
  private FrameSettings frameSettings;
  /**
   * Stays null until onAttached resolves it, so the item filter gives meaningful results only
   * after attach.
   */
  private CropRatioAsset transformState;

  /**
   * Set once, at the end of onAttached, and not changed by clicks, so it describes the frame that
   * was stored when the panel opened.
   */
  private boolean frameSelected = false;
  private HorizontalListView listView;

  @Keep
  public FrameToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    frameItems = new AssetItemList<>();

    frameSettings = stateHandler.getSettings(FrameSettings.class);
    assetConfig = stateHandler.getSettings(AssetConfig.class);
    assetQuery = assetConfig.getAssetList(FrameAsset.class);
    uiConfig = stateHandler.getState(UiConfigFrame.class);
  }

  /**
   * Item filter: one condition is enough to keep an item, and a frame whose scale fails to match
   * the resolved aspect is still kept when it is empty, configured or has no scale set.
   */
  private boolean isItemActive(AssetItem item) {
    FrameAsset frame = item.getAsset(assetQuery);
    return frame.isEmpty()
        || frame.isConfigured()
        || frame.matchesScale(transformState)
        || frame.isScaleUnset();
  }

  @Override
  protected int getHistoryLevel() {
    return 1;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
        FrameSettings.class,
        LayerListSettings.class
    };
  }

  @Override
  protected int getLayoutResource() {
    return layoutId;
  }

  @Override
  public void onItemClick(AssetItem item) {
    FrameAsset frame = item.getAsset(assetConfig.getAssetList(FrameAsset.class));

    // The config is always replaced, whatever was selected when the panel opened.
    frameSettings.setFrameConfig(frame);

    // Apply the frame's relative scale only if no frame was selected when the panel was attached.
    if (!frameSelected) {
      // For example, if the panel opened with imgly_frame_none, frameSelected is false, so every
      // tap in this session also resets the scale to the tapped frame's relative scale.
      frameSettings.setFrameScale(frame.getRelativeScale());
    }
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    listView = view.findViewById(ColorPickerIds.optionList);
    // This must run before setItemFilter, because isItemActive reads transformState.
    transformState = getStateHandler().getState(TransformSettings.class).resolveAspect();

    frameItems.setSource(uiConfig.getFrameList());

    // Register filter to filter the item that didnt support the aspect of the image
    frameItems.setItemFilter(this::isItemActive);

    PanelItemAdapter adapter = new PanelItemAdapter();
    adapter.setItems(frameItems);
    // Items are matched by id against the current frame's display name, so the stored frame starts
    // out highlighted.
    adapter.selectItem(frameItems.findItemById(frameSettings.getFrameConfig().getDisplayName()));
    adapter.setItemClickListener(this);

    if (listView != null) {
      listView.setAdapter(adapter);
    }

    // Computed after the adapter is built, and read only by onItemClick.
    frameSelected = !"imgly_frame_none".equals(
        frameSettings.getFrameConfig().getDisplayName()
    );
  }


  @Override
  protected void onDetached() {
  }

  @Override
  protected int onBeforeDetach(View view, boolean isExit) {
    return super.onBeforeDetach(view, isExit);
  }

  @Override
  public void onDetach() {
    // Deactivate the frame settings if no frame is selected.
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getDisplayName())) {
      // Leaving the panel with only the none frame chosen turns frame rendering off rather than
      // keeping an empty frame active.
      frameSettings.setActive(false);
    }
  }

  @Override
  protected Animator createExitAnimator(View view) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1, 0),
        ObjectAnimator.ofFloat(view, "translationY", 0f, listView != null ? listView.getHeight() : 0f)
    );
    set.addListener(new VisibilityAnimatorListener(view));
    set.setDuration(300);
    return set;
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 0, 1),
        ObjectAnimator.ofFloat(view, "translationY", listView != null ? listView.getHeight() : 0f, 0f)
    );
    set.addListener(new VisibilityAnimatorListener(view));
    set.setDuration(300);
    return set;
  }
}
