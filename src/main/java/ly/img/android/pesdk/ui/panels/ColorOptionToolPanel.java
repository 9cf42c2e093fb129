/*
 * Provides an abstract color chooser panel; subclasses supply getColor, setColor and getColorList.
 * onAttached fills a color list, hides the free color picker below its own height, and highlights
 * the item that matches the current color. Clicking an item applies its color, and clicking the
 * same item again toggles the picker. Items of type AdjustableColorItem also drive the shared
 * ColorPipetteState: the pipette is on while such an item is chosen and the picker is hidden, off
 * while the picker is shown, and always off on detach.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.colorpicker.ColorPickerView;
import app.ui.support.VisibilityAnimatorListener;

import itemids.ColorPickerIds;
import uiresources.ColorPickerLayouts;

@Keep
public abstract class ColorOptionToolPanel extends AbstractToolPanel implements
    PanelItemAdapter.OnItemClickListener<ColorItem2>,
    ColorPickerView.ColorSelectionListener {
  private static final int LAYOUT = ColorPickerLayouts.panel_tool_color;
  private ColorPickerView colorPicker;
  private PanelItemAdapter listAdapter;
  private HorizontalListView listView;
  /**
   * The last clicked item; a repeat click on it is what opens or closes the picker.
   */
  private ColorItem2 currentColorConfig = null;
  /**
   * Flipped at the start of toggleColorPicker, so it already holds the new state while the
   * animation runs.
   */
  private boolean colorPickerIsVisible = false;
  private final ColorPipetteState colorPipetteState = getStateHandler().getSettingsModel(ColorPipetteState.class);

  @Keep
  public ColorOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
  }

  private void setSelection() {
    final int colorValue = getColor();

    boolean selected = false;
    for (final ColorItem2 colorItem : getColorList()) {
      // Adjustable items are skipped, so only a fixed item whose RGBA equals the current color
      // gets selected, and the first match wins.
      if (colorItem.getColor().getRgba() == colorValue && !(colorItem instanceof AdjustableColorItem)) {
        listAdapter.selectItem(colorItem);
        listView.scrollItemToVisibleArea(colorItem);
        selected = true;
        break;
      }
    }
    if (!selected) {
      // When no fixed item matches, the selection is cleared rather than left on a stale item.
      listAdapter.selectItem(null);
    }
  }

  private void toggleColorPicker() {
    colorPickerIsVisible = !colorPickerIsVisible;
    AnimatorSet animatorSet = new AnimatorSet();

    if (colorPickerIsVisible) {
      // While the picker is open, an adjustable item's pipette is turned off; closing the picker
      // turns it back on.
      if (currentColorConfig instanceof AdjustableColorItem) {
        colorPipetteState.setActive(false);
      }

      animatorSet.playTogether(
          ObjectAnimator.ofFloat(colorPicker, "translationY", colorPicker.getTranslationY(),
              0
          )
      );
    }
    else {
      if (currentColorConfig instanceof AdjustableColorItem) {
        colorPipetteState.setActive(true);
      }

      animatorSet.playTogether(
          ObjectAnimator.ofFloat(colorPicker, "translationY", colorPicker.getTranslationY(),
              colorPicker.getHeight()
          )
      );
      // Hiding sets GONE only when the slide-out ends, so the picker stays visible while it moves
      // away.
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          colorPicker.setVisibility(View.GONE);
        }
      });
    }
    // Made visible in both directions, because the opening animation starts from a GONE picker.
    colorPicker.setVisibility(View.VISIBLE);
    animatorSet.setDuration(300);
    animatorSet.start();
  }

  @Override
  protected Animator createExitAnimator(View parent) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(parent, "alpha", 1, 0),
        ObjectAnimator.ofFloat(parent, "translationY", 0, listView.getHeight())
    );
    animatorSet.addListener(new VisibilityAnimatorListener(parent));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(View parent) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(parent, "alpha", 0, 1),
        ObjectAnimator.ofFloat(parent, "translationY", listView.getHeight(), 0)
    );
    animatorSet.addListener(new VisibilityAnimatorListener(parent));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT;
  }

  @Override
  protected void onAttached(Context context, View attachTo) {
    super.onAttached(context, attachTo);
    listView = attachTo.findViewById(ColorPickerIds.option_list);
    colorPicker = attachTo.findViewById(ColorPickerIds.color_picker);

    if (colorPicker != null) {
      // Starts one picker height down and hidden, the position toggleColorPicker slides up from.
      colorPicker.setTranslationY(colorPicker.getHeight());
      colorPicker.setVisibility(View.GONE);
      colorPicker.setListener(this);
    }

    if (listView != null) {
      listAdapter = new PanelItemAdapter();
      listAdapter.setItems(getColorList());
      listAdapter.setItemClickListener(this);

      listView.setAdapter(listAdapter);

      setSelection();
    }
  }

  @Override
  protected int onBeforeDetach(View parent, boolean animated) {
    // Detaching always turns the pipette off, whatever item was chosen.
    colorPipetteState.setActive(false);
    return super.onBeforeDetach(parent, animated);
  }

  @Override
  public void onColorPickerSelection(int color) {
    setColor(color);
  }

  @Override
  protected void onDetached() {
    // Nothing to do here
  }

  protected void setPipetteColor() {
    // Applies the sampled color only while the pipette reports an active layer.
    if (colorPipetteState.isActiveLayer()) {
      setColor(colorPipetteState.getCurrentColor());
    }
  }


  @Override
  public void onItemClick(ColorItem2 colorItem) {
    // The toggle runs before currentColorConfig is replaced; because the item is equal to it, its
    // pipette handling sees the same item that is clicked.
    if (colorItem.equals(currentColorConfig)) {
      toggleColorPicker();
    }
    currentColorConfig = colorItem;

    int color = currentColorConfig.getColor().getRgba();
    setColor(color);

    // The picker is updated to the chosen color even while it is hidden, so it opens on that
    // color.
    colorPicker.setSelectedColor(color);
    listView.scrollItemToVisibleArea(currentColorConfig);
    if (currentColorConfig instanceof AdjustableColorItem && !colorPickerIsVisible) {
      AdjustableColorItem adjustableColorItem = (AdjustableColorItem) colorItem;

      // The pipette position is set from the item, and a reset is requested, only when the item
      // has a size; otherwise the pipette keeps its previous position.
      if (adjustableColorItem.isSizeSet()) {
        colorPipetteState.setPosition(adjustableColorItem.getWidth(),
            adjustableColorItem.getHeight()
        );
        colorPipetteState.requestReset();
      }

      colorPipetteState.setActive(true);
    }
    else {
      colorPipetteState.setActive(false);
    }
  }

  public abstract int getColor();

  public abstract ArrayList<ColorItem2> getColorList();

  public abstract void setColor(int color);
}
