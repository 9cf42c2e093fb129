/*
 * Lets the user type the text of a text layer in a multi-line editor sheet. onAttached binds the
 * views and fills the editor from pendingText or from the selected layer's TextStickerConfig, and
 * notes whether an existing layer is being edited. onGlobalLayout keeps the bottom bar and toolbar
 * clear of the keyboard and sizes the editor in whole lines. onBeforeDetach closes the keyboard
 * and, unless the view is being removed, commits the trimmed text via applyText, which edits the
 * existing config or creates a layer from the font, colors and alignment in UiStateText.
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

import asset.FontAsset;
import asset.TextStickerConfig;

import itemids.ColorPickerIds;

import app.geometry.RectUtils;


import ly.img.android.pesdk.backend.layer.TextLayerRenderer;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.utils.MathUtils;
import app.ui.support.VisibilityAnimatorListener;

import text.TextMeasure;

import app.ui.support.ViewUtils;

import textres.TextIds;
import textres.TextLayouts;

/**
 * UI panel for entering the text of a text layer.
 */
public class TextToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener,
    TextView.OnEditorActionListener {

  private static final int layoutResId = TextLayouts.text;
  /**
   * Config of the selected text layer found in onAttached, or of a layer that applyText created.
   */
  private TextStickerConfig textLayer;
  private View sheetView;
  private EditText textEditor;
  private TextMeasure textMeasure;
  /**
   * True only when onAttached found a selected text layer; applyText uses it to choose between
   * editing and creating.
   */
  private boolean editingExistingText = false;
  /**
   * Text saved at the last detach; a non-empty value takes priority over the layer's text in
   * onAttached.
   */
  private String pendingText                      = "";
  private View toolbarView                                                                                                                                                                              = null;
  private View bottomBar                                                                                                                                                                                = null;
  private View contentView;
  /**
   * Root view of the panel, set in onAttached and read again in onDetached.
   */
  private View rootView                                                                                                                                                                                 = null;
  private UiConfigText textConfig;
  private AssetConfig assetConfig;
  private LayerListSettings layerListSettings;

  /**
   * Creates a new UI panel for entering the text of a text layer
   *
   * @param stateHandler
   *          the state handler
   */
  @Keep
  public TextToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    textConfig = stateHandler.getSettings2(UiConfigText.class);
    assetConfig = stateHandler.getSettings2(AssetConfig.class);
    layerListSettings = stateHandler.getSettings2(LayerListSettings.class);
  }

  /**
   * Returns the selected layer only if it is a text layer, otherwise null.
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
            ObjectAnimator.ofFloat(sheetView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(sheetView, "translationY", sheetView.getHeight(), 0)
    );
    animatorSet.addListener(new VisibilityAnimatorListener(sheetView));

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
        // Android calls onAnimationEnd after a cancel, so this flag makes that call close the
        // keyboard instead of opening it.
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

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[] { LayerListSettings.class, };
  }

  /**
   *
   * @param shouldListen
   *  true to listen for global layout changes otherwise false
   */
  public void setLayoutListening(boolean shouldListen) {
    // The listener is always removed first, so it is never registered twice. Turning listening off
    // also clears the editor and bar offsets.
    if (contentView != null) {
      contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      if (shouldListen) {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        textEditor.setTranslationY(0);

        if (bottomBar != null) {
          bottomBar.setTranslationY(0);
        }
      }
    }
  }

  /**
   * Updates the edited text layer with the given text or adds a new text layer.
   * A blank text removes the selected text layer.
   */
  public void applyText(String text) {
    // The selected layer is read first because both the refresh and the removal branch below need
    // it.
    TextLayerSettings textLayerSettings = getTextLayerSettings();

    if (!text.trim().isEmpty()) {
      // Editing needs both the flag from onAttached and a config; otherwise a new layer is
      // created. Changing "Hi" to "Hello" while editing rewrites the same config instead of adding
      // a layer.
      if (editingExistingText && textLayer != null) {
        textLayer.setText(text);

        // refreshText makes the selected layer show the changed text; it is skipped when no text
        // layer is selected.
        if (textLayerSettings != null) {
          textLayerSettings.refreshText();
        }
      } else {
        UiStateText textState = getStateHandler().getState(UiStateText.class);
        // A new layer takes its font, color, background color and alignment from UiStateText.
        FontAsset typeface = assetConfig.getRequiredAsset(FontAsset.class, textState.getFontId());
        int color = textState.getColor();
        int backgroundColor = textState.getBackgroundColor();
        Paint.Align align = textState.getAlign();

        textLayer = new TextStickerConfig(text, align, typeface, color, backgroundColor);
        // The config is wrapped in a new TextLayerSettings, which is inserted and selected.
        layerListSettings.addAndSelectLayer(getStateHandler().createState(TextLayerSettings.class, textLayer));
      }
    } else if (textLayerSettings != null) {
      layerListSettings.removeLayer(textLayerSettings);
    }
  }

  /**
   * @param open
   *  true if the keyboard should be opened otherwise false
   */
  public void toggleKeyboard(boolean open) {
    // Does nothing before onAttached has bound the editor. Focus comes first because the soft
    // input is shown for the focused editor.
    if (textEditor != null) {
      InputMethodManager keyboard = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (open) {
        textEditor.requestFocusFromTouch();
        keyboard.showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);
      } else {
        keyboard.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
      }
    }
  }

  @Override
  protected void onAttached(Context context, View target) {
    super.onAttached(context, target);
    contentView = target;
    rootView = target.getRootView();

    bottomBar = rootView.findViewById(ColorPickerIds.bottomBar);
    textEditor = ((EditText) target.findViewById(TextIds.textEditor));
    sheetView = target.findViewById(TextIds.sheetView);
    toolbarView = target.findViewById(TextIds.toolbarView);

    TextLayerSettings textLayerSettings = getTextLayerSettings();
    if(textLayerSettings != null){
      textLayer = textLayerSettings.getTextStickerConfig();
    } else {
      textLayer = null;
    }

    // Decides once per attach whether applyText edits or creates.
    editingExistingText = textLayer != null;

    String text = "";
    // Saved pending text wins over the layer's stored text; with neither, the editor starts empty.
    if (!pendingText.isEmpty()) {
      text = pendingText;
    } else if (textLayer != null) {
      text = textLayer.getText();
    }

    textEditor.setText(text);
    textEditor.setSingleLine(false);
    // Five lines is only the starting height; onGlobalLayout later sets the minimum and maximum
    // lines to what fits.
    textEditor.setLines(5);
    textEditor.setSelection(textEditor.getText().length());

    // The TextMeasure filter is installed only when TextLayerRenderer.cacheEnabled is false;
    // otherwise the editor keeps the filters it already has.
    if (!TextLayerRenderer.cacheEnabled) {
      InputFilter[] inputFilters = new InputFilter[1];
      inputFilters[0] = TextMeasure.createFilter();

      textEditor.setFilters(inputFilters);
    }

    setLayoutListening(true);

    // Only the line height of this paint is read, in onGlobalLayout, to size the editor.
    textMeasure = new TextMeasure();
    Paint paint = textMeasure.getPaint();
    paint.setTypeface(textEditor.getTypeface());
    paint.setTextSize(textEditor.getTextSize());
  }

  @Override
  protected int onBeforeDetach(View target, boolean removeView) {
    super.onBeforeDetach(target, removeView);

    if (removeView) {
      layerListSettings.setSelectedLayer(null);
    }

    if (sheetView != null) {
      // Slides from the sheet's current offset down by its measured height, so it does not jump if
      // already shifted.
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(ObjectAnimator.ofFloat(sheetView, "translationY",
          sheetView.getTranslationY(),
          sheetView.getMeasuredHeight()));
      animatorSet.addListener(new VisibilityAnimatorListener(target));

      animatorSet.setDuration(300);
      animatorSet.start();
    }

    // Listening stops before the keyboard hides, so layout changes while it closes no longer move
    // the views.
    setLayoutListening(false);
    toggleKeyboard(false);

    if (!removeView && textEditor != null) {
      applyText(textEditor.getText().toString().trim());
    }

    return 300;
  }

  @Override
  protected void onDetached() {
    // A missing editor gives an empty string, so pendingText is never null when onAttached calls
    // isEmpty on it.
    pendingText = textEditor != null ? textEditor.getText().toString() : "";

    // Refreshes rootView and bottomBar from the current root view and clears the bar's offset from
    // keyboard tracking.
    View root = contentView != null ? contentView.getRootView() : null;
    rootView = root;
    View panelBottomBar = root != null ? root.findViewById(ColorPickerIds.bottomBar) : null;
    bottomBar = panelBottomBar;
    if (panelBottomBar != null) {
      panelBottomBar.setTranslationY(0);
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    getStateHandler().getState(UiStateMenu.class).acceptAndLeave();
    return true;
  }

  @Override
  public void onGlobalLayout() {
    if (contentView != null) {
      Rect visibleRect = ViewUtils.getVisibleRect(contentView.getRootView());

      int[] contentScreenLocation = new int[2];
      contentView.getLocationOnScreen(contentScreenLocation);

      if (contentScreenLocation[1] < visibleRect.top) {
        contentScreenLocation[1] += visibleRect.top;
      }

      // If a view is missing, the method returns early but still hands the rect back through
      // RectUtils.recycle.
      if (textEditor == null || bottomBar == null || toolbarView == null) {
        RectUtils.recycle(visibleRect);
        return;
      }

      // The toolbar fills the visible height minus the bar: a 1200 px visible area and a 150 px
      // bar give 1050 px.
      toolbarView.getLayoutParams().height = visibleRect.height() - bottomBar.getHeight();
      toolbarView.invalidate();

      float barTop = ViewUtils.getScreenTop(bottomBar);
      float barBottom = barTop + bottomBar.getHeight();

      // Example: the bar spans 1800 to 1950 and the visible area ends at 1100, so the overlap is
      // 850 and the bar moves up by 850. A zero or negative overlap gives a translation of 0,
      // which restores the bar.
      float overlap = barBottom - visibleRect.bottom;

      // Move the bar up so that it stays inside the visible area
      bottomBar.setTranslationY(-Math.max(0, overlap));
      MathUtils.clamp(visibleRect,
          barTop + bottomBar.getTranslationY(),
          barBottom + bottomBar.getTranslationY());

      float toolbarTop = ViewUtils.getScreenTop(toolbarView);
      // Only when the bar's top is above the middle of the visible area is the toolbar pushed down
      // below the bar's bottom; it is never moved up.
      if (barTop < visibleRect.centerY()) {
        toolbarView.setTranslationY(Math.max(0, barBottom - toolbarTop));
      }

      // Counts the whole lines that fit above the bar, at least 1: 1050 px at a 50 px line height
      // gives 21. Min and max are set together and only on change, so the editor is not laid out
      // again on every pass.
      int maxLine = Math.max(1, (int) ((visibleRect.height() - bottomBar.getHeight()) / textMeasure.getLineHeight()));

      if (maxLine != textEditor.getMaxLines()) {
        textEditor.setMinLines(maxLine);
        textEditor.setMaxLines(maxLine);
      }
      RectUtils.recycle(visibleRect);
    }
  }
}
