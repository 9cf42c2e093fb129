/*
 * Binds a FocusSettings model to a list of focus items and an intensity slider. An item's id
 * serves as an ordinal into FocusSettings.MODE, both on a click and when marking the current mode
 * at attach. onAttached switches the focus layer on and onBeforeDetach switches it off, so the two
 * stay paired. Clicks and the end of a drag call saveLocalState, while slider moves write the
 * intensity live.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import app.ui.support.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.panels.item.FocusItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Tool panel of the focus tool: the configured focus modes (an item's index is its mode) and, while
 * a focus is set, the slider of its intensity. The focus layer is active while the panel is open,
 * so its handles can be dragged.
 */
public class FocusToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<FocusItem>, SeekSlider.SeekListener {

  private final FocusSettings focusSettings;
  private final UiConfigFocus uiConfig;
  private HorizontalListView listView;
  private SeekSlider seekSlider;

  @Keep
  public FocusToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    focusSettings = stateHandler.getSettingsModel(FocusSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigFocus.class);
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
        FocusSettings.class
    };
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.imgly_panel_focus;
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    // Switched off again in onBeforeDetach, so the focus is active exactly while this panel is
    // attached.
    focusSettings.setActive(true);
    listView = view.findViewById(R.id.optionList);
    seekSlider = view.findViewById(R.id.seek_slider);

    // 100 steps over 0 to 1 give 0.01 per step.
    seekSlider.setSteps(100);
    seekSlider.setMin(0f);
    seekSlider.setMax(1f);
    seekSlider.setValue(focusSettings.getIntensity());
    seekSlider.setOnSeekBarChangeListener(this);
    // The slider shows only while a focus is set.
    boolean hasFocus = focusSettings.getFocusMode() != FocusSettings.MODE.NO_FOCUS;
    seekSlider.setAlpha(hasFocus ? 1f : 0f);
    seekSlider.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);

    PanelItemAdapter adapter = new PanelItemAdapter();
    adapter.setItems(uiConfig.getOptionList());
    adapter.setItemClickListener(this);
    listView.setAdapter(adapter);
    // No break, so every item whose id equals the mode's ordinal is passed to selectItem in list
    // order; with no match nothing is selected here.
    for (FocusItem item : uiConfig.getOptionList()) {
      if (item.getId() == focusSettings.getFocusMode().ordinal()) {
        adapter.selectItem(item);
      }
    }
  }

  @Override
  public void onItemClick(FocusItem item) {
    // Item ids must be valid MODE ordinals: id 2 maps to values()[2], and an id at or past the
    // enum's size throws ArrayIndexOutOfBoundsException.
    FocusSettings.MODE mode = FocusSettings.MODE.values()[item.getId()];
    focusSettings.setFocusMode(mode);
    // Only a move to or from NO_FOCUS changes the slider's alpha target.
    showSlider(mode != FocusSettings.MODE.NO_FOCUS);
    saveLocalState();
  }

  @Override
  public void onValueChanged(SeekSlider seekSlider, float value) {
    // Writes on every slider move; the history step comes only when tracking stops.
    focusSettings.setIntensity(value);
  }

  @Override
  public void onTrackingStopped(SeekSlider seekSlider, float value) {
    // Each drag of the slider ends as one history step.
    saveLocalState();
  }

  private void showSlider(boolean show) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Starts from the current alpha, so a fade that is still running continues without a jump.
    animatorSet.playTogether(ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), show ? 1f : 0f));
    animatorSet.addListener(new VisibilityAnimatorListener(seekSlider));
    animatorSet.setDuration(ANIMATION_DURATION);
    animatorSet.start();
  }

  @Override
  protected int onBeforeDetach(View view, boolean revert) {
    // Switched off before super's result is returned, whether the panel closes with revert or not.
    focusSettings.setActive(false);
    return super.onBeforeDetach(view, revert);
  }

  @Override
  protected void onDetached() {
    // Null only if onAttached never ran; without the listener a detached slider no longer writes
    // intensity.
    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(null);
    }
  }

  @Override
  protected Animator createShowAnimator(View view) {
    // Fades in while rising from the list's height: a 96 px list starts at translationY 96. Needs
    // listView from onAttached.
    AnimatorSet animatorSet = new AnimatorSet();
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
    // Mirror of the show animation, ending one list height lower.
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0f, listView.getHeight())
    );
    animatorSet.addListener(new VisibilityAnimatorListener(view));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }
}
