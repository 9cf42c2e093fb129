/*
 * Provides the brush tool panel: it edits brush size, hardness and color through a slider, option
 * lists and a preview popup. The constructor reads the brush UI config, show state, layer list and
 * brush settings models from the state handler, and it gives the brush a default color when none
 * is set. onAttached binds the views, fills two PanelItemAdapters that both report clicks to
 * onItemClick, and restores the last chosen mode. Option clicks set the mode, which
 * animateSliderForMode turns into a slider range and visibility. Slider changes are written to the
 * setting for the current mode, and the brush preview popup is shown again.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem;
import ly.img.android.pesdk.ui.widgets.BrushToolPreviewView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.DelayedAction;
import app.ui.support.VisibilityAnimatorListener;

import uibrush.PanelIds;
import uibrush.PanelLayouts;
import itemids.ColorPickerIds;

public class BrushToolPanel extends AbstractToolPanel implements
    PanelItemAdapter.OnItemClickListener<OptionItem>,
    SeekSlider.SeekListener, DelayedAction.DelayedActionListener<BrushToolPanel.PopupType> {

  private static final int layoutResource = PanelLayouts.panel_tool_brush;
  private PanelItemAdapter toolAdapter;
  private PanelItemAdapter quickAdapter;
  private SeekSlider slider;
  private HorizontalListView toolList;
  private ArrayList<ThumbnailItem> toolItems;

  private BrushToolPreviewView previewView;
  private View popupView;
  private DelayedAction<PopupType> popupDelay;
  private RecyclerView quickOptionsView;
  private ArrayList<OptionItem> quickOptions;
  /**
   * Current slider target. It survives detach and reattach because onAttached reads it again and
   * reselects the matching tool item.
   */
  private BrushMode mode = BrushMode.NONE;
  private UiConfigBrush brushConfig;
  private EditorShowState showState;
  private LayerListSettings layerSettings;
  private BrushSettings brushSettings;


  @Keep
  public BrushToolPanel(StateHandler stateHandler) {
    super(stateHandler);

    brushConfig = stateHandler.getSettingsModel(UiConfigBrush.class);
    showState = stateHandler.getStateModel(EditorShowState.class);
    layerSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
    brushSettings = stateHandler.getSettingsModel(BrushSettings.class);

    // Seeds the brush color once, so an existing color is kept when the panel is created again.
    if (!brushSettings.hasBrushColor()) {
      brushSettings.setBrushColor(brushConfig.resolveDefaultBrushColor());
    }
  }

  /**
   * Parks the slider transparent and one slider height below its resting place, with the quick
   * options list shifted by the same amount, so animateSliderForMode can slide both in from there.
   */
  private void resetSliderPosition() {
    slider.setAlpha(0);
    slider.setTranslationY(slider.getHeight());
    quickOptionsView.setTranslationY(slider.getHeight());
  }

  @Override
  protected Animator createExitAnimator(View parent) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(parent, "alpha", 1, 0),
        ObjectAnimator.ofFloat(parent, "translationY", 0, toolList.getHeight())
    );
    animatorSet.addListener(new VisibilityAnimatorListener(parent));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  protected ArrayList<OptionItem> createQuickOptionList() {
    return brushConfig.getQuickOptionList();
  }

  /**
   * Create an appear animator for this panel
   *
   * @param parent The parent that was added to ui
   * @return the one shot animation
   */
  @Override
  protected Animator createShowAnimator(View parent) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(parent, "alpha", 0, 1),
        ObjectAnimator.ofFloat(parent, "translationY", toolList.getHeight(), 0)
    );
    animatorSet.addListener(new VisibilityAnimatorListener(parent));
    // The show animation runs with zero duration when the current tool id is exactly
    // "imgly_tool_brush", and for 300 ms in every other case.
    animatorSet.setDuration(
        ("imgly_tool_brush".equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId())) ? 0 :
            300);
    return animatorSet;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only BrushSettings is listed here, so undoLocalState, redoLocalState and saveLocalState act
    // on the brush state.
    return new Class[]{
        BrushSettings.class
    };
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, View attachTo) {
    super.onAttached(context, attachTo);

    // Marks the brush as active while the panel is attached; onBeforeDetach clears it again.
    brushSettings.setActive(true);
    slider = (SeekSlider) attachTo.findViewById(PanelIds.seek_slider);
    toolList = (HorizontalListView) attachTo.findViewById(ColorPickerIds.option_list);
    popupView = attachTo.findViewById(PanelIds.preview_popup);
    quickOptionsView = (RecyclerView) attachTo
        .findViewById(PanelIds.quick_options_list);
    previewView = (BrushToolPreviewView) attachTo.findViewById(PanelIds.brush_preview);
    // The delayed action carries the single popup type and calls back onPopupTimeout on this
    // panel.
    popupDelay = new DelayedAction<PopupType>(PopupType.BRUSH_PREVIEW_POPUP).setListener(this);

    if (popupView != null) {
      popupView.setVisibility(View.GONE);
    }

    if (slider != null) {
      slider.setAlpha(0);
      slider.setMin(0);
      slider.setMax(100);
      // Start values only; animateSliderForMode replaces min, max and steps once a mode is chosen.
      slider.setValue(100);
      slider.setOnSeekBarChangeListener(this);
      // Deferred with post so that it runs after this attach pass, when layout has normally given
      // the slider the height the offsets use.
      slider.post(this::resetSliderPosition);
    }

    quickOptionsView = (HorizontalListView) attachTo
        .findViewById(PanelIds.quick_options_list);
    if (quickOptionsView != null) {
      quickAdapter = new PanelItemAdapter();
      quickOptions = createQuickOptionList();
      quickAdapter.setItems(quickOptions);
      quickAdapter.setItemClickListener(this);
      quickOptionsView.setAdapter(quickAdapter);
    }

    if (toolList != null) {
      toolItems = getBrushItems();

      toolAdapter = new PanelItemAdapter();
      toolAdapter.setItems(toolItems);
      toolAdapter.setItemClickListener(this);

      toolList.setAdapter(toolAdapter);
    }
    // Must come after the tool adapter is set up, because it refreshes items through toolAdapter.
    refreshItemValues();

    if (mode != BrushMode.NONE) {
      animateSliderForMode();

      // BrushMode values equal the option ids of their items (SIZE 5, HARDNESS 1), so the item
      // with id == mode.value is the one to mark as selected.
      for (ThumbnailItem toolItem : toolItems) {
        if (toolItem.getId() == mode.value) {
          toolAdapter.selectItem(toolItem);
          break;
        }
      }
    }
  }

  @Override
  protected int onBeforeDetach(View parent, boolean animated) {
    brushSettings.setActive(false);
    return super.onBeforeDetach(parent, animated);
  }

  @Override
  protected void onDetached() {
    // Nothing to do here
  }


  protected void hidePopup() {
    if (popupView.getVisibility() == View.VISIBLE) {
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(popupView, "alpha", popupView.getAlpha(), 0)
      );
      animatorSet.addListener(new VisibilityAnimatorListener(popupView));
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          popupView.setVisibility(View.GONE);
        }
      });
      animatorSet.setDuration(300);
      animatorSet.start();
    }
  }

  @Override
  public void onItemClick(OptionItem buttonConfig) {
    // Ids map to actions: 3 undo, 2 redo, 6 resets the mode then commits and saves, 7 clears the
    // painting then saves, 4 opens the color tool, 5 and 1 select size and hardness mode. Every
    // path that does not return ends in animateSliderForMode.
    switch (buttonConfig.getId()) {
      case 3:
        undoLocalState();
        break;
      case 2:
        redoLocalState();
        break;
      case 6:
        resetMode();
        commitBrushSettings();
        saveLocalState();
        break;
      case 7:
        resetBrushSettings();
        saveLocalState();
        break;
      case 4:
        openColorMenu();
        mode = BrushMode.NONE;
        break;
      case 5:
        if (mode == BrushMode.SIZE) {
          // Tapping the active mode's item a second time turns the mode off. resetMode already
          // runs the slider animation, so the method returns early to avoid running it twice.
          resetMode();
          return;
        }
        mode = BrushMode.SIZE;
        break;
      case 1:
        if (mode == BrushMode.HARDNESS) {
          resetMode();
          return;
        }
        mode = BrushMode.HARDNESS;
        break;
      default:
        break;
    }
    animateSliderForMode();
  }

  protected void commitBrushSettings() {
    brushSettings.removeFromLayerList();
  }

  @Override
  public void refresh() {
    super.refresh();
  }

  @Override
  public void onValueChanged(SeekSlider slider, float value) {
    switch (mode) {
      case SIZE:
        brushSettings.setBrushSize(value);
        updateBrushPreview();
        break;
      case HARDNESS:
        brushSettings.setBrushHardness(value);
        updateBrushPreview();
        break;
      default:
        break;
    }
  }

  @Override
  public void onPopupTimeout(PopupType popupType) {
    hidePopup();
  }

  protected ArrayList<ThumbnailItem> getBrushItems() {
    return brushConfig.getOptionList();
  }

  protected void openColorMenu() {
    getStateHandler().getStateModel(UiStateMenu.class).openTool("imgly_tool_brush_color");
  }

  protected void updateBrushPreview() {
    Rect rect = showState.getSizeRect();

    // The shorter side of the image rect times the display scale. For example, a 1000x800 rect at
    // scale 0.5 gives 400, which the preview's relative context converts into a unit size for
    // scaling the brush size.
    float size = Math.min(rect.width(), rect.height()) * showState.getScale();

    double unitSize = previewView.getRelativeContext().toRelativeSize(size);

    float widthWorldUnit = (float) (brushSettings.getBrushSize() * unitSize);

    previewView.setSize(widthWorldUnit);
    previewView.setHardness(brushSettings.getBrushHardness());
    previewView.render();

    // The popup fades in only when it is fully GONE. When it is already visible, only the hide
    // timer is scheduled again, so it stays up while the slider moves and hides 1000 ms after a
    // change.
    if (popupView.getVisibility() == View.GONE) {
      popupView.setVisibility(View.VISIBLE);
      popupView.setAlpha(0);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(popupView, "alpha", 0, 1)
      );
      animatorSet.addListener(new VisibilityAnimatorListener(popupView));
      animatorSet.setDuration(300);
      animatorSet.start();
    }
    popupDelay.schedule(1000);
  }

  protected void refreshItemValues() {
    for (OptionItem toolItem : toolItems) {
      // The color option shows the current brush color
      if (toolItem.getId() == 4 && toolItem instanceof ColorItem) {
        ((ColorItem) toolItem).setColor(brushSettings.getBrushColor());
        toolAdapter.refreshItem(toolItem);
      }
    }
  }

  protected void resetBrushSettings() {
    brushSettings.getPainting().clear();
  }

  protected void resetMode() {
    // A null selection clears the highlighted size or hardness item.
    toolAdapter.selectItem(null);
    mode = BrushMode.NONE;
    animateSliderForMode();
  }

  @Override
  public void onTrackingStopped(SeekSlider slider, float value) {
    // Nothing to do here
  }

  protected void animateSliderForMode() {

    float min, max, to;
    boolean active;
    int steps;

    switch (mode) {
      case HARDNESS:
        steps = 255;
        active = true;
        // Hardness is kept at 0.01 or more even when the config allows a lower minimum.
        min = Math.max(brushConfig.getMinimumHardness(), 0.01f);
        max = brushConfig.getMaximumHardness();
        to = brushSettings.getBrushHardness();
        break;
      case SIZE:
        // The size step count is 120, against 255 for hardness and 200 in the inactive case.
        steps = 120;
        active = true;
        Rect rect = getStateHandler().getStateModel(EditorShowState.class).getSizeRect();

        // The lowest size is at least one unit of the image's shorter side. For a 1000x800 rect
        // that is 1/800 = 0.00125, unless the config minimum is higher.
        min = Math.max(brushConfig.getMinimumSize(), 1.f / (Math.min(rect.width(), rect.height())));
        max = brushConfig.getMaximumSize();
        to = brushSettings.getBrushSize();
        break;


      default:
        steps = 200;
        active = false;
        min = 0;
        max = 1;
        to = 0;
        break;
    }

    AnimatorSet animatorSet = new AnimatorSet();

    if (active) {
      // The percentage is read before the range changes and written back afterward, so the thumb
      // keeps its relative position when switching between size and hardness. The value animation
      // then moves it to the stored setting.
      float cur = slider.getPercentageProgress();

      slider.setSteps(steps);
      slider.setMin(min);
      slider.setMax(max);
      slider.setPercentageProgress(cur);

      animatorSet.playTogether(
          ObjectAnimator.ofFloat(slider, "value", slider.getValue(), to),
          ObjectAnimator.ofFloat(slider, "alpha", slider.getAlpha(), 1),
          ObjectAnimator.ofFloat(slider, "translationY", slider.getTranslationY(), 0),
          ObjectAnimator
              .ofFloat(quickOptionsView, "translationY", slider.getTranslationY(), 0)
      );

      int[] loc = new int[2];
      slider.getLocationOnScreen(loc);

      // Subtracting the current translation gives the slider's resting top on screen, which is
      // what the stage must stay clear of after the slide-in. Passing -1 in the other branch is
      // the value used when the slider is hidden.
      updateStageOverlapping((int) (loc[1] - slider.getTranslationY()));
    }
    else {
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(slider, "alpha", slider.getAlpha(), 0),
          ObjectAnimator.ofFloat(slider, "translationY", slider.getTranslationY(),
              slider.getHeight()),
          ObjectAnimator
              .ofFloat(quickOptionsView, "translationY", slider.getTranslationY(),
                  slider.getHeight()
              )
      );

      updateStageOverlapping(-1);
    }

    animatorSet.addListener(new VisibilityAnimatorListener(slider));
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.setDuration(300);
    animatorSet.start();
  }

  /**
   * Mode values double as option item ids; NONE uses 0.
   */
  private enum BrushMode {
    NONE(0),
    SIZE(5),
    HARDNESS(1);
    final int value;

    BrushMode(int value) {

      this.value = value;
    }
  }

  enum PopupType {
    BRUSH_PREVIEW_POPUP
  }
}
