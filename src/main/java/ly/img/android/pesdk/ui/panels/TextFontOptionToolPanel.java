/*
 * Shows a horizontal font list and a vertical style list inside an expandable view; both list the
 * configured items and send clicks to onItemClick. onAttached marks the item that matches the
 * selected text layer's font and scrolls the font list to it. A click marks the item in both
 * lists, stores its style key in UiStateText and, when a text layer is selected, sets the matching
 * font on that layer and refreshes it. Undo history covers LayerListSettings at level 2.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import asset.FontAsset;

import itemids.ColorPickerIds;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.StyleItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;
import app.ui.support.VisibilityAnimatorListener;

import textres.TextIds;
import textres.TextLayouts;

/**
 * UI panel for choosing the font of the selected text layer.
 */
public class TextFontOptionToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<StyleItem> {

  private static final int layoutResId = TextLayouts.textFontOption;
  private HorizontalListView fontListView;
  private DraggableExpandView                                                         expandView;
  private VerticalListView                                                            optionListView;
  private PanelItemAdapter fontAdapter;
  private PanelItemAdapter styleAdapter;
  private UiConfigText                                                             textConfig;
  private UiStateText                                                              textState;
  private AssetConfig                                                                 assetConfig;
  private LayerListSettings layerListSettings;

  /**
   * Creates a new UI panel for choosing the font of the selected text layer
   *
   * @param stateHandler
   *  the state handler
   */
  @Keep
  public TextFontOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    textState = stateHandler.getState(UiStateText.class);
    assetConfig = stateHandler.getSettings2(AssetConfig.class);
    textConfig = stateHandler.getSettings2(UiConfigText.class);
    layerListSettings = stateHandler.getSettings2(LayerListSettings.class);
  }

  /**
   * Returns the selected layer only if it is a text layer, otherwise null. With null, clicks still
   * update UiStateText but change no layer.
   */
  private TextLayerSettings getTextLayerSettings(){
    AbsLayerSettings layer = layerListSettings.getSelectedLayer();
    if(layer instanceof TextLayerSettings){
      return (TextLayerSettings) layer;
    } else {
      return null;
    }
  }

  @Override
  protected Animator createExitAnimator(View target) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(target, "alpha", 1, 0),
        ObjectAnimator.ofFloat(target, "translationY", 0, fontListView.getHeight())
    );

    animatorSet.addListener(new VisibilityAnimatorListener(target));

    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(final View target) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(fontListView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(optionListView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(fontListView, "translationY", fontListView.getHeight(), 0),
        ObjectAnimator.ofFloat(expandView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2f, 0)
    );

    animatorSet.addListener(new VisibilityAnimatorListener(fontListView, optionListView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[] { LayerListSettings.class, };
  }

  @Override
  protected int getHistoryLevel() {
    return 2;
  }

  @Override
  protected void onAttached(Context context, View target) {
    super.onAttached(context, target);
    fontListView = target.findViewById(ColorPickerIds.fontListView);
    expandView = target.findViewById(TextIds.expandView);
    optionListView = target.findViewById(TextIds.optionListView);

    // Without a selected text layer, no item is marked and no scroll happens.
    TextLayerSettings textLayerSettings = getTextLayerSettings();

    StyleItem key = null;
    styleAdapter = new PanelItemAdapter();
    fontAdapter = new PanelItemAdapter();
    fontAdapter.setItems(textConfig.getFonts());
    styleAdapter.setItems(textConfig.getStyles());

    if(textLayerSettings != null){
      // Looks up the layer's current font by item id, and the same item is then marked in both
      // adapters.
      key = textConfig.getFonts().findItemById(textLayerSettings.getTextStickerConfig().getFont().getItemId());

      fontAdapter.selectItem(key);
      styleAdapter.selectItem(key);

      // Copies the layer's text into the static FontAsset.lastTag, which every reader of that
      // field shares.
      FontAsset.lastTag = textLayerSettings.getTextStickerConfig().getText();
    }

    fontAdapter.setItemClickListener(this);
    styleAdapter.setItemClickListener(this);

    // The font adapter lays items out horizontally and the style adapter vertically.
    fontAdapter.setInVerticalLayout2(false);
    styleAdapter.setInVerticalLayout2(true);

    fontListView.setAdapter(fontAdapter);
    optionListView.setAdapter(styleAdapter);

    if(key != null){
      int position = textConfig.getFonts().indexOf(key);
      fontListView.scrollToPosition(position);
    }
  }

  @Override
  protected int onBeforeDetach(View target, boolean removeView) {
    int output = super.onBeforeDetach(target, removeView);

    expandView.close();
    return output;
  }

  @Override
  protected void onDetached() {

  }

  @Override
  public void onItemClick(StyleItem item) {
    expandView.close();

    fontAdapter.selectItem(item);
    styleAdapter.selectItem(item);
    fontListView.scrollItemToVisibleArea(item);
    textState.setFontId(item.getStyleKey());

    TextLayerSettings textLayerSettings = getTextLayerSettings();
    if(textLayerSettings != null){
      textLayerSettings.getTextStickerConfig()
          .setFont(item.findFont(assetConfig.getAssetList(FontAsset.class)));

      textLayerSettings.refreshText();
    }
  }
}
