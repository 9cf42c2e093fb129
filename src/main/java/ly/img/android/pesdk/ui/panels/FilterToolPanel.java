/*
 * Binds a FilterSettings model to two views: a list of filter items and an intensity slider. The
 * constructor pulls the settings, the asset config and the UI config from the StateHandler, and
 * onAttached then copies the current filter and intensity into the views. Item clicks resolve an
 * item to a Filter asset and write it, slider moves write the intensity live, and both a click and
 * the end of a drag call saveLocalState. showSlider fades the slider whenever the choice moves
 * between none and a real filter.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import app.ui.support.VisibilityAnimatorListener;
import filter.Filter;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.panels.item.ClickableItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Tool panel of the filter tool: the configured filter list (a folder opens into its filters) and,
 * while a filter is chosen, the slider of its intensity. Picking an item sets the filter of the
 * FilterSettings; the "none" item clears it.
 */
public class FilterToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<ClickableItem>, SeekSlider.SeekListener {

  private final FilterSettings filterSettings;
  private final AssetConfig assetConfig;
  private final UiConfigFilter uiConfig;
  private HorizontalListView listView;
  private SeekSlider seekSlider;

  @Keep
  public FilterToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    filterSettings = stateHandler.getSettingsModel(FilterSettings.class);
    assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    uiConfig = stateHandler.getStateModel(UiConfigFilter.class);
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only FilterSettings is listed; the filter and its intensity both live there, so one class
    // covers every edit this panel makes.
    return new Class[]{
        FilterSettings.class
    };
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.imgly_panel_filter;
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    listView = view.findViewById(R.id.optionList);
    seekSlider = view.findViewById(R.id.seek_slider);

    // 100 steps over 0 to 1 give 0.01 per step, so an intensity of 0.37 sits on step 37.
    seekSlider.setSteps(100);
    seekSlider.setMin(0f);
    seekSlider.setMax(1f);
    seekSlider.setValue(filterSettings.getFilterIntensity());
    seekSlider.setOnSeekBarChangeListener(this);
    // The slider shows only while a filter is chosen.
    boolean hasFilter = !Filter.NONE.equals(filterSettings.getFilter());
    // Set directly rather than animated, so the panel opens with the slider already in place;
    // showSlider later animates from this alpha.
    seekSlider.setAlpha(hasFilter ? 1f : 0f);
    seekSlider.setVisibility(hasFilter ? View.VISIBLE : View.INVISIBLE);

    PanelItemAdapter adapter = new PanelItemAdapter();
    adapter.setItems(uiConfig.getFilterList());
    adapter.setItemClickListener(this);
    listView.setAdapter(adapter);
    // The folder that holds the current filter is opened on it.
    ClickableItem selected = uiConfig.getFilterList().getById(filterSettings.getFilter().getItemId(), true);
    adapter.selectItemWithCollapse(selected, true);
  }

  @Override
  public void onItemClick(ClickableItem item) {
    // A folder only opens or closes (the adapter does that); its filters are the items.
    if (item instanceof FolderItem) {
      return;
    }
    Filter filter = item.getAsset(assetConfig.getAssetList(Filter.class));
    filterSettings.setFilter(filter);
    // Only a move between none and a real filter changes the slider; picking one real filter after
    // another animates it from 1 to 1.
    showSlider(!Filter.NONE.equals(filter));
    // Called after setFilter, so the history step holds the new filter.
    saveLocalState();
  }

  @Override
  public void onValueChanged(SeekSlider seekSlider, float value) {
    // Runs on every slider move and writes the intensity at once, without a history step.
    filterSettings.setFilterIntensity(value);
  }

  @Override
  public void onTrackingStopped(SeekSlider seekSlider, float value) {
    // Each drag of the slider ends as one history step.
    saveLocalState();
  }

  private void showSlider(boolean show) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Animates from the slider's current alpha, not from 0 or 1, so a tap during a running fade
    // continues from where it is.
    animatorSet.playTogether(ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), show ? 1f : 0f));
    animatorSet.addListener(new VisibilityAnimatorListener(seekSlider));
    animatorSet.setDuration(ANIMATION_DURATION);
    animatorSet.start();
  }

  @Override
  protected void onDetached() {
    // seekSlider is null only if onAttached never ran; dropping the listener stops a detached
    // slider from writing intensity.
    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(null);
    }
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Fades in while rising by the list's height: with a 120 px list, translationY runs from 120
    // to 0. listView must already be set, so onAttached has to run first.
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
    // Reverse of the show animation: from 0 down to the list's height while fading out.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0f, listView.getHeight())
    );
    animatorSet.addListener(new VisibilityAnimatorListener(view));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }
}
