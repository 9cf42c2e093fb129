/*
 * Lets the user type and color the text of an ObviLix layer, using a multi-line editor and a color
 * list in a bottom sheet. onAttached binds the views and fills the editor and color from the
 * selected ObviLix layer, or takes the color from UiStateObviLix. It then listens for global
 * layout so onGlobalLayout can keep the bottom bar, color list and toolbar inside the area the
 * keyboard leaves visible. Clicking a color only updates the textColor field. onBeforeDetach
 * stores that color in UiStateObviLix and, unless the view is being removed, commits the trimmed
 * text through applyText, while onDetached keeps the typed text in pendingText for the next
 * attach.
 */
package ly.img.android.pesdk.ui.panels;

import license.AppContext;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import itemids.ColorPickerIds;

import app.geometry.RectUtils;


import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.utils.MathUtils;
import app.ui.support.VisibilityAnimatorListener;

import text.TextMeasure;

import app.ui.support.ViewUtils;

import app.obvilix.ObviLix;

import textdesignres.ObviLixIds;
import textdesignres.ObviLixLayouts;

/**
 * UI panel for entering the text of a text design layer.
 */
public class ObviLixToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener,
    TextView.OnEditorActionListener {

  private static final int layoutResId = ObviLixLayouts.obviLix;
  /**
   * Selected ObviLix layer captured in onAttached; when it stays null, applyText creates a new
   * layer instead of editing one.
   */
  private ObviLixLayerSettings textLayer;
  private View contentView;
  /**
   * The target view given to onAttached; its view tree observer carries this panel's global layout
   * listener.
   */
  private View                                                                sheetView;
  /**
   * Looked up from the root view, not from the panel's own layout; onGlobalLayout shifts it up so
   * the keyboard does not cover it.
   */
  private View bottomBar                                               = null;
  private View toolbarView                                                  = null;
  private EditText                                                                    editText;
  /**
   * Its paint is set to the editor's typeface and size, and only its line height is read, to size
   * the editor in whole lines.
   */
  private TextMeasure                                                                 textMeasure;
  private RecyclerView                                                                recyclerView;
  private PanelItemAdapter                                                            itemAdapter;
  /**
   * Color picked in the list; it reaches the layer and UiStateObviLix only in onBeforeDetach.
   */
  private int                                                                         textColor    = 0;
  /**
   * Text left in the editor at the last detach; when non-empty it replaces the layer's own text on
   * the next attach.
   */
  private String                                                                      pendingText  = "";
  private UiConfigObviLix obviLixConfig;
  private LayerListSettings                                                           layerListSettings;

  /**
   * Creates a new UI panel for entering the text of a text design layer
   *
   * @param stateHandler the state handler
   */
  @Keep
  public ObviLixToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    obviLixConfig = stateHandler.getState(UiConfigObviLix.class);
    layerListSettings = stateHandler.getSettings2(LayerListSettings.class);
  }

  /**
   * Only records the color; no layer is recolored until the panel is left with its view kept.
   */
  private void updateColor(ColorItem2 colorItem) {
    textColor = colorItem.getColor().getValue();
  }

  /**
   * Text that is blank after trimming removes the captured layer, so clearing the editor deletes
   * it; blank text with no layer does nothing. Non-blank text fills the captured layer, or builds
   * a new one from the design currently chosen in UiStateObviLix.
   */
  private void applyText(String text, int textColor) {
    if (!text.trim().isEmpty()) {
      if (textLayer == null) {
        UiStateObviLix design = getStateHandler().getState(UiStateObviLix.class);
        AssetConfig assetConfig = getStateHandler().getState(AssetConfig.class);
        ObviLix obviLix = assetConfig.getRequiredAsset(ObviLix.class, design.getDesignId());
        ObviLixLayerSettings newLayer = getStateHandler().createState(ObviLixLayerSettings.class, obviLix);
        newLayer.setText(text);
        newLayer.setColor(textColor);
        // addAndSelectLayer both inserts the layer and makes it the selection.
        layerListSettings.addAndSelectLayer(newLayer);
      } else {
        textLayer.setText(text);
        textLayer.setColor(textColor);
        // Reselecting keeps the edited layer as the current selection after the panel closes.
        layerListSettings.setSelectedLayer(textLayer);
      }
    } else if (textLayer != null) {
      layerListSettings.removeLayer(textLayer);
    }
  }

  /**
   * @param open
   *  true if the keyboard should be opened otherwise false
   */
  private void toggleKeyboard(boolean open) {
    // Does nothing before onAttached has bound the editor. Focus is requested first because the
    // soft input is shown for the focused editor.
    if (editText != null) {
      InputMethodManager keyboard = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (open) {
        editText.requestFocusFromTouch();
        keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      } else {
        // Hiding uses the editor's window token, so the editor must still be attached to a window.
        keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
    }
  }

  @Override
  protected Animator createExitAnimator(View target) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(target, "alpha", 1, 0),
        ObjectAnimator.ofFloat(target, "translationY", 0, target.getHeight())
    );
    animatorSet.addListener(new VisibilityAnimatorListener(target));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(final View target) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
            ObjectAnimator.ofFloat(contentView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0)
    );
    animatorSet.addListener(new VisibilityAnimatorListener(contentView));

    animatorSet.setDuration(300);
    animatorSet.addListener(new Animator.AnimatorListener() {
      boolean cancelled = false;

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        toggleKeyboard(!cancelled);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel, so this flag turns that end call
        // into closing the keyboard.
        cancelled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    return animatorSet;
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  /**
   *
   * @param shouldListen
   *  true to listen for global layout changes otherwise false
   */
  public void setLayoutListening(boolean shouldListen) {
    // The listener is always removed first, so repeated calls with true never register it twice.
    // Turning listening off also clears the offsets that onGlobalLayout applied.
    if (sheetView != null) {
      sheetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      if (shouldListen) {
        sheetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        editText.setTranslationY(0);

        if (bottomBar != null) {
          bottomBar.setTranslationY(0);
        }
      }
    }
  }

  @Override
  protected void onAttached(Context context, View target) {
    super.onAttached(context, target);
    sheetView = target;
    bottomBar = target.getRootView().findViewById(ColorPickerIds.bottomBar);
    editText = ((EditText) target.findViewById(ObviLixIds.editText));
    contentView = target.findViewById(ObviLixIds.contentView);
    recyclerView = target.findViewById(ObviLixIds.recyclerView);
    toolbarView = target.findViewById(ObviLixIds.toolbarView);

    editText.setSingleLine(false);
    // Five lines is only the starting height; onGlobalLayout later sets the minimum and maximum
    // lines to what fits above the keyboard.
    editText.setLines(5);

    // The array holds only the TextMeasure filter, so any filters from the layout are replaced.
    InputFilter[] inputFilters = new InputFilter[1];
    inputFilters[0] = TextMeasure.createFilter();

    editText.setFilters(inputFilters);

    // An existing ObviLix layer supplies both color and text. Otherwise the color last stored in
    // UiStateObviLix is used and the editor starts empty.
    AbsLayerSettings currentText = layerListSettings.getSelectedLayer();
    String text = "";
    if (currentText instanceof ObviLixLayerSettings) {
      textLayer = (ObviLixLayerSettings) currentText;
      textColor = textLayer.getColor();
      text = textLayer.getText();
    } else {
      textColor = getStateHandler().getState(UiStateObviLix.class).getColor();
    }
    if (!pendingText.isEmpty()) {
      text = pendingText;
    }

    editText.setText(text);
    // Puts the cursor after the last character.
    editText.setSelection(editText.getText().length());
    setLayoutListening(true);

    textMeasure = new TextMeasure();
    Paint paint = textMeasure.getPaint();
    paint.setTypeface(editText.getTypeface());
    paint.setTextSize(editText.getTextSize());

    itemAdapter = new PanelItemAdapter();
    itemAdapter.setItems(obviLixConfig.getItems());

    // Preselects and scrolls to the first item whose color equals textColor. If no item matches,
    // no item is preselected and textColor is kept as it is.
    for (ColorItem2 item : obviLixConfig.getItems()) {
      if (item.getColor().getValue() == textColor) {
        itemAdapter.selectItem(item);
        recyclerView.scrollToPosition(itemAdapter.getPositionOf(item));
        break;
      }
    }

    recyclerView.setAdapter(itemAdapter);
    itemAdapter.setItemClickListener((PanelItemAdapter.OnItemClickListener<ColorItem2>) item -> updateColor(item));
  }

  @Override
  protected void onDetached() {
    // Keeps the typed text so the next onAttached shows it again.
    pendingText = editText != null ? editText.getText().toString() : null;

    // Finds the bar again from the current root view and resets its offset, so it is not left
    // shifted from tracking the keyboard.
    View root = sheetView != null ? sheetView.getRootView() : null;
    View panelBottomBar = root != null ? root.findViewById(ColorPickerIds.bottomBar) : null;
    if (panelBottomBar != null) {
      panelBottomBar.setTranslationY(0);
    }
  }

  @Override
  protected int onBeforeDetach(View target, boolean removeView) {
    super.onBeforeDetach(target, removeView);
    if (removeView) {
      layerListSettings.setSelectedLayer(null);
    }
    if (contentView != null) {
      // Slides from the content's current offset down by its measured height, so it does not jump
      // if it was already shifted.
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(ObjectAnimator.ofFloat(contentView, "translationY",
          contentView.getTranslationY(),
          contentView.getMeasuredHeight()));
      animatorSet.addListener(new VisibilityAnimatorListener(target));

      animatorSet.setDuration(300);
      animatorSet.start();
    }

    // Listening stops before the keyboard hides, so layout changes while it closes no longer move
    // the views.
    setLayoutListening(false);
    toggleKeyboard(false);

    // The color is stored even when the text is discarded, so the next new layer starts with it.
    getStateHandler().getState(UiStateObviLix.class).setColor(textColor);

    if (!removeView && editText != null) {
      applyText(editText.getText().toString().trim(), textColor);
    }

    return 300;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    getStateHandler().getState(UiStateMenu.class).acceptAndLeave();
    return true;
  }

  @Override
  public void onGlobalLayout() {
    if (sheetView != null) {
      Rect visibleRect = ViewUtils.getVisibleRect(sheetView.getRootView());

      int[] sheetScreenLocation = new int[2];
      sheetView.getLocationOnScreen(sheetScreenLocation);

      if (sheetScreenLocation[1] < visibleRect.top) {
        sheetScreenLocation[1] += visibleRect.top;
      }

      // If a view is missing, the method returns early but still hands the rect back through
      // RectUtils.recycle.
      if (editText == null || bottomBar == null || toolbarView == null) {
        RectUtils.recycle(visibleRect);
        return;
      }

      // The toolbar fills the visible height minus the bar: a 1200 px visible area and a 150 px
      // bar give 1050 px.
      toolbarView.getLayoutParams().height = visibleRect.height() - bottomBar.getHeight();
      toolbarView.invalidate();

      float barTop = ViewUtils.getScreenTop(bottomBar);
      float barBottom = barTop + bottomBar.getHeight();

      // Example: the bar spans 1800 to 1950 on screen and the visible area ends at 1100, so the
      // overlap is 850 and the bar moves up by 850. A zero or negative overlap gives a translation
      // of 0, which puts the bar back.
      float overlap = barBottom - visibleRect.bottom;

      // Move the bar up so that it stays inside the visible area
      bottomBar.setTranslationY(-Math.max(0, overlap));
      MathUtils.clamp(visibleRect,
          barTop + bottomBar.getTranslationY(),
          barBottom + bottomBar.getTranslationY());

      // The color list is lifted the same way, measured from its own screen top.
      float listTop = ViewUtils.getScreenTop(recyclerView);
      float listBottom = listTop + recyclerView.getHeight();

      overlap = listBottom - visibleRect.bottom;

      recyclerView.setTranslationY(-Math.max(0, overlap));
      MathUtils.clamp(visibleRect,
          listTop + recyclerView.getTranslationY(),
          listBottom + recyclerView.getTranslationY());

      float toolbarTop = ViewUtils.getScreenTop(toolbarView);
      // Only when the bar's top lies above the middle of the visible area is the toolbar pushed
      // down to start below the bar; it is never moved up.
      if (barTop < visibleRect.centerY()) {
        toolbarView.setTranslationY(Math.max(0, barBottom - toolbarTop));
      }

      // Counts the whole lines that fit above the bar, never fewer than 1: 1050 px divided by a 50
      // px line height gives 21. Min and max lines are set together so the editor is exactly that
      // tall, and only on change so the editor is not laid out again on every pass.
      int maxLine = Math.max(1, (int) ((visibleRect.height() - bottomBar.getHeight()) / textMeasure.getLineHeight()));

      if (maxLine != editText.getMaxLines()) {
        editText.setMinLines(maxLine);
        editText.setMaxLines(maxLine);
      }
      RectUtils.recycle(visibleRect);
    }
  }
}
