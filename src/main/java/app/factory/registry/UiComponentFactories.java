/*
 * Maps editor UI classes to the ActionRegistry that serves each. The UI and menu state models get
 * bindings from app.state, and the color option panel and color view holder get calls objects. The
 * root view, title bar, progress view and tool container widgets get handlers, and the accept and
 * cancel buttons get callbacks. The static block fills all twelve entries when the class first
 * initializes.
 */
package app.factory.registry;

import java.util.HashMap;

import app.state.MenuStateBinding;
import app.state.UiStateBinding;
import events.ActionRegistry;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionPanelCalls;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolderCalls;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.ui.widgets.EditorRootProgressHandler;
import ly.img.android.pesdk.ui.widgets.TitleBarToolHandler;
import ly.img.android.pesdk.ui.widgets.ProgressViewHandler;
import ly.img.android.pesdk.ui.widgets.ToolContainerHandler;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonCallbacks;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButtonCallbacks;

import components.ExportPanelHandler;
import components.ExportPanelKey;
import components.TextStickerHandler;
import components.TextStickerKey;

public class UiComponentFactories {
    /**
     * A lookup must use the exact Class listed, since HashMap compares Class keys by identity; any
     * other class gets null.
     */
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(UiState.class, new UiStateBinding());
        factories.put(UiStateMenu.class, new MenuStateBinding());
        factories.put(ColorOptionToolPanel.class, new ColorOptionPanelCalls());
        factories.put(ColorViewHolder.class, new ColorViewHolderCalls());
        factories.put(EditorRootView.class, new EditorRootProgressHandler());
        factories.put(ImgLyTitleBar.class, new TitleBarToolHandler());
        factories.put(ProgressView.class, new ProgressViewHandler());
        factories.put(ToolContainer.class, new ToolContainerHandler());
        factories.put(AcceptButton.class, new AcceptButtonCallbacks());
        // ExportPanelKey and TextStickerKey, from the components package, are keys here alongside
        // the widget classes, so the export panel and text sticker handlers are found through
        // these key classes.
        factories.put(ExportPanelKey.class, new ExportPanelHandler());
        factories.put(CancelButton.class, new CancelButtonCallbacks());
        factories.put(TextStickerKey.class, new TextStickerHandler());
    }
}
