/*
 * Drives the main editor menu: a primary row of tools that open through UiStateMenu and, when the
 * layout has a second list, a row of option toggles keyed by option id (0 undo, 1 redo, 2 play, 3
 * trim, 4 background removal). The sub-items come from getItemsProvider through an OptionItemList
 * whose filter, isItemEnabled, shows option 4 only while subMenuEnabled is set. showSubMenu and
 * hideSubMenu flip that flag and re-run the filter. updateItemStates copies each toggle's checked
 * state from history, trim, playback and background-removal state. Every use of
 * BackgroundRemovalSettings catches NoClassDefFoundError, so the menu still works when that class
 * is missing at runtime.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import support.OptionItemList;

import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem;
import ly.img.android.pesdk.ui.panels.item.MenuItemWithState;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import app.ui.support.VisibilityAnimatorListener;

import itemids.ColorPickerIds;
import uiresources.ColorPickerLayouts;

import delegates.PropertyDelegates;

public class MenuToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<MenuItemWithState> {

  private static final int layoutId = ColorPickerLayouts.mainMenuPanel;
  private final HistoryState historyState;
  private final UiConfigMainMenu mainMenuConfig;
  private final UiStateMenu menuState;
  private final TrimSettings trimSettings;
  private final VideoState videoState;

  /**
   * These three stay null until onAttached finds the sub-option list in the layout, so every
   * method that uses them checks subItems or subRecyclerView first.
   */
  private PanelItemAdapter subAdapter;
  private OptionItemList<OptionItem> subItems;
  private RecyclerView subRecyclerView;
  /**
   * Read by isItemEnabled, which makes it control only whether option 4 is shown.
   */
  private boolean subMenuEnabled = false;

  @Keep
  public MenuToolPanel(StateHandler stateHandler) {
    super(stateHandler);

    menuState = stateHandler.getState(UiStateMenu.class);
    mainMenuConfig = stateHandler.getState(UiConfigMainMenu.class);
    videoState = stateHandler.getState(VideoState.class);
    trimSettings = stateHandler.getState(TrimSettings.class);
    historyState = stateHandler.getState(HistoryState.class);
  }

  /**
   * Filter for the sub-items: every id except 4 always passes, and id 4 passes only while the
   * sub-menu is enabled. While filtering, it also sets the background-removal toggle's checked
   * state, which falls back to false when the settings class cannot be loaded.
   */
  private boolean isItemEnabled(OptionItem item) {
    if (4 != item.getOptionId()) {
      return true;
    }
    if (item instanceof BaseToggleItem) {
      boolean removeBackground = false;
      try {
        removeBackground = getStateHandler()
            .getSettingsOf(BackgroundRemovalSettings.class)
            .getRemoveBackground();
      } catch (NoClassDefFoundError ignore) {
      }

      ((BaseToggleItem) item).setChecked(removeBackground);
    }

    return subMenuEnabled;
  }

  public void updateVisibility(UiStateMenu uiStateMenu) {
    if (subRecyclerView != null) {
      // INVISIBLE rather than GONE, so the sub-list keeps its layout space while another panel is
      // current.
      subRecyclerView.setVisibility(uiStateMenu.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * The point where a subclass can supply a different list of sub-options; onAttached reads it
   * once.
   */
  protected DataSourceArrayList<OptionItem> getItemsProvider() {
    return mainMenuConfig.getMenuItems();
  }

  public void redo() {
    redoLocalState();
  }

  public void undo() {
    undoLocalState();
  }

  protected void showSubMenu() {
    // The flag must be set before refresh, because refresh re-runs isItemEnabled, which reads it;
    // the adapter then redraws the flagged items so option 4 appears. A repeated call does
    // nothing.
    if (!subMenuEnabled) {
      subMenuEnabled = true;
      if (subItems != null) {
        subItems.refresh();

        if (subAdapter != null) {
          subAdapter.refreshFlaggedItems();
        }
      }
    }
  }

  protected void hideSubMenu() {
    // Mirror of showSubMenu: clearing the flag first lets the refresh filter option 4 out.
    if (subMenuEnabled) {
      subMenuEnabled = false;
      if (subItems != null) {
        subItems.refresh();
        if (subAdapter != null) {
          subAdapter.refreshFlaggedItems();
        }
      }
    }
  }

  @Override
  public void onItemClick(MenuItemWithState item) {
    if (item != null) {
      menuState.openTool(item.getMenuState());
    }
  }

  /**
   * Re-syncs every toggle with live state. For example, an item with id 3 is checked exactly when
   * trim is enabled. For id 4 none of the first clauses match, so active starts out false, and it
   * keeps that value if the background-removal class cannot be loaded. Undo and redo are queried
   * at history level 0, the level this panel reports.
   */
  protected void updateItemStates() {
    if (subItems != null) {
      for (OptionItem i : subItems) {
        if (i instanceof BaseToggleItem) {
          BaseToggleItem item = (BaseToggleItem) i;

          // Option ids: 0 undo, 1 redo, 2 play, 3 trim, 4 background removal
          boolean active =
              (1 == item.getOptionId() && historyState.canRedo(0))
                  || (0 == item.getOptionId() && historyState.canUndo(0))
                  || (3 == item.getOptionId() && trimSettings.isTrimEnabled())
                  || (2 == item.getOptionId() && videoState.isPlaying());

          if (4 == item.getOptionId()) {
            try {
              active = getStateHandler().getSettingsOf(BackgroundRemovalSettings.class).getRemoveBackground();
            } catch (NoClassDefFoundError ignore) {
            }
          }
          item.setChecked(active);
          // subAdapter is non-null here, because onAttached assigns subItems only together with
          // it.
          subAdapter.refreshItem(item);
        }
      }
    }
  }

  @Override
  protected Animator createExitAnimator(View view) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1, 0),
        ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight())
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
        ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0f)
    );
    set.addListener(new VisibilityAnimatorListener(view));
    // Zero duration makes the menu appear at once, yet the listener still runs, while the exit
    // still takes 300 ms.
    set.setDuration(0);
    return set;
  }

  @Override
  protected int getHistoryLevel() {
    return 0;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Any null that tryGet returns is dropped by removeIf, so the array can hold fewer than the
    // eleven classes listed.
    ArrayList<Class> classes = new ArrayList<>();

    classes.add((Class) PropertyDelegates.tryGet(() -> TransformSettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> ColorAdjustmentSettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> FilterSettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> AudioOverlaySettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> BackgroundRemovalSettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> TrimSettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> LayerListSettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> FocusSettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> OverlaySettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> FrameSettings.class));
    classes.add((Class) PropertyDelegates.tryGet(() -> BrushSettings.class));

    classes.removeIf(Objects::isNull);

    return (Class<? extends Settings>[]) classes.toArray(new Class[0]);
  }

  @Override
  protected int getLayoutResource() {
    return layoutId;
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    UiConfigMainMenu uiConfigMainMenu = getStateHandler().getSettings(UiConfigMainMenu.class);

    HorizontalListView listView = view.findViewById(ColorPickerIds.optionList);
    PanelItemAdapter mainMenu = new PanelItemAdapter();
    mainMenu.setItems(uiConfigMainMenu.getItems());
    mainMenu.setItemClickListener(this);

    listView.setAdapter(mainMenu);

    // The sub-option list is optional in the layout, and without it no sub-adapter or item list is
    // created.
    subRecyclerView = view.findViewById(ColorPickerIds.subOptionList);
    if (subRecyclerView != null) {
      subAdapter = new PanelItemAdapter();
      OptionItemList<OptionItem> subItems = new OptionItemList<>();
      subItems.setItemsProvider(getItemsProvider());
      // Installed before the list is handed to the adapter, so the adapter only ever sees the
      // filtered items.
      subItems.setItemFilter(this::isItemEnabled);
      this.subItems = subItems;
      subAdapter.setItems(subItems);
      subAdapter.setItemClickListener(new MenuItemClickListener());
      subRecyclerView.setAdapter(subAdapter);
    }

    // Runs after the adapters exist, so the toggles start out matching the current history, trim,
    // playback and background state.
    updateItemStates();
  }

  @Override
  protected void onDetached() {
  }

  /**
   * Sends a sub-option tap to its action by option id; ids outside 0 to 4 fall through the switch
   * and do nothing.
   */
  protected class MenuItemClickListener implements PanelItemAdapter.OnItemClickListener<OptionItem> {
    @Override
    public void onItemClick(OptionItem item) {
      switch (item.getOptionId()) {
        case 0:
          undo();
          break;
        case 1:
          redo();
          break;
        case 2:
          if (videoState.isPlaying()) {
            videoState.stopPlayback();
          } else {
            // Play is a single toggle that starts or stops playback depending on the current video
            // state.
            videoState.startPlayback();
          }
          break;
        case 3:
          trimSettings.setTrimEnabled(!trimSettings.isTrimEnabled());
          break;
        case 4:
          try {
            getStateHandler().getSettingsOf(BackgroundRemovalSettings.class).toggleRemoveBackground();
            // The step is pushed after the toggle, at this panel's history level, so the change
            // lands in undo history; if the class is missing, both calls are skipped together.
            getHistoryState().pushHistoryStep(getHistoryLevel(), historySettings);
          } catch (NoClassDefFoundError ignore) {
          }
          break;
      }
    }
  }
}
