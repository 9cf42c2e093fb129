/*
 * Keeps the editor's open tools as a stack of entries. openTool builds a panel by reflection from
 * the static id-to-class map and pushes it, leaveTool detaches and pops the top entry, and each
 * change is announced through notifyChanged with a UiStateMenu event key. The root tool is built
 * once and pushed first when the stack is empty, and the loops that leave tools stop once one
 * entry remains. V shows the root tool after loading, U ties a selected layer's tool to that
 * selection, and menuEnabled only gates opening.
 */
package ly.img.android.pesdk.ui.model.state;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * The editor's tool stack: the root tool (the main menu) at the bottom and each opened tool's
 * panel on top of the tool that opened it. Accepting or cancelling a tool leaves it and shows the
 * tool below.
 */
public class UiStateMenu extends ImglyState {
    /**
     * Once the stack is non-empty, openTool refuses this id, so the root entry is only ever pushed
     * as the bottom entry.
     */
    public static final String ROOT_TOOL_ID = "imgly_tool_mainmenu";

    /** The panel class of each tool id. */
    private static final HashMap<String, String> panelClassNames = new HashMap<>();

    static {
        String panels = "ly.img.android.pesdk.ui.panels.";
        panelClassNames.put(ROOT_TOOL_ID, panels + "MenuToolPanel");
        panelClassNames.put("imgly_tool_transform", panels + "TransformToolPanel");
        panelClassNames.put("imgly_tool_adjustment", panels + "AdjustmentToolPanel");
        panelClassNames.put("imgly_tool_filter", panels + "FilterToolPanel");
        panelClassNames.put("imgly_tool_focus", panels + "FocusToolPanel");
        panelClassNames.put("imgly_tool_overlay", panels + "OverlayToolPanel");
        panelClassNames.put("imgly_tool_brush", panels + "BrushToolPanel");
        panelClassNames.put("imgly_tool_brush_color", panels + "ColorOptionBrushToolPanel");
        panelClassNames.put("imgly_tool_frame", panels + "FrameToolPanel");
        panelClassNames.put("imgly_tool_sticker", panels + "StickerToolPanel");
        panelClassNames.put("imgly_tool_sticker_options", panels + "StickerOptionToolPanel");
        panelClassNames.put("imgly_tool_sticker_ink", panels + "ColorOptionStickerInkToolPanel");
        panelClassNames.put("imgly_tool_sticker_tint", panels + "ColorOptionStickerTintToolPanel");
        panelClassNames.put("imgly_tool_text", panels + "TextToolPanel");
        panelClassNames.put("imgly_tool_text_options", panels + "TextOptionToolPanel");
        panelClassNames.put("imgly_tool_text_foreground_color", panels + "ColorOptionTextForegroundToolPanel");
        panelClassNames.put("imgly_tool_text_background_color", panels + "ColorOptionTextBackgroundToolPanel");
        panelClassNames.put("imgly_tool_text_font", panels + "TextFontOptionToolPanel");
        panelClassNames.put("imgly_tool_text_design", panels + "ObviLixToolPanel");
        panelClassNames.put("imgly_tool_text_design_options", panels + "ObviLixOptionToolPanel");
        panelClassNames.put("imgly_tool_audio", panels + "AudioOverlayOptionsToolPanel");
        panelClassNames.put("imgly_tool_audio_gallery", panels + "AudioGalleryToolPanel");
        panelClassNames.put("imgly_tool_trim", panels + "VideoTrimToolPanel");
        panelClassNames.put("imgly_tool_composition", panels + "VideoCompositionToolPanel");
        panelClassNames.put("imgly_tool_composition_trim", panels + "VideoTrimToolPanel");
        panelClassNames.put("imgly_tool_video_library", panels + "VideoLibraryToolPanel");
        panelClassNames.put("imgly_tool_sprite_duration", "ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel");
    }

    /** One opened tool: its id, its panel class and its panel. */
    public static class ToolStackItem {
        public final String id;
        public final Class<? extends AbstractToolPanel> panelClass;
        public final AbstractToolPanel tool;

        ToolStackItem(String id, Class<? extends AbstractToolPanel> panelClass, AbstractToolPanel tool) {
            this.id = id;
            this.panelClass = panelClass;
            this.tool = tool;
        }

        public String getId() {
            return id;
        }
    }

    private final ArrayList<ToolStackItem> toolStack = new ArrayList<>();
    /**
     * Created by getRootTool and then kept. If creation fails, it stays null and the next call
     * tries again.
     */
    private ToolStackItem rootTool;
    private boolean menuEnabled = true;
    /** The tool opened for the selected layer, closed again when the layer is deselected. */
    private String layerToolId;

    /** The panel of the tool, or null if the tool has none in this build. */
    private ToolStackItem createTool(String toolId) {
        // An id missing from the map gives a null className, and Class.forName then throws
        // NullPointerException, which is caught below like a missing class.
        String className = panelClassNames.get(toolId);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends AbstractToolPanel> panelClass = (Class<? extends AbstractToolPanel>) Class.forName(className);
            // Every panel class needs a public constructor that takes the StateHandler. A new
            // panel is built on each open, so reopening a tool gives a fresh panel.
            return new ToolStackItem(toolId, panelClass, panelClass.getConstructor(ly.img.android.pesdk.backend.model.state.manager.StateHandler.class).newInstance(getStateHandler()));
        } catch (ReflectiveOperationException | NullPointerException | LinkageError e) {
            Log.w("UiStateMenu", "No panel for the tool " + toolId, e);
            return null;
        }
    }

    /** The root tool (the main menu). */
    public ToolStackItem getRootTool() {
        if (rootTool == null) {
            rootTool = createTool(ROOT_TOOL_ID);
        }
        return rootTool;
    }

    private ToolStackItem currentItem() {
        return toolStack.isEmpty() ? null : toolStack.get(toolStack.size() - 1);
    }

    public List<ToolStackItem> getToolStack() {
        return new ArrayList<>(toolStack);
    }

    public ToolStackItem getCurrentTool() {
        ToolStackItem current = currentItem();
        // Falls back to the root tool when the stack is empty, so the main menu counts as current
        // before V has pushed anything.
        return current != null ? current : getRootTool();
    }

    public String getCurrentToolId() {
        return getCurrentTool().id;
    }

    public AbstractToolPanel getCurrentPanel() {
        return getCurrentTool().tool;
    }

    /** Whether the root tool (the main menu) is the one shown. */
    public boolean isMainItemShown() {
        // A size of 0 (nothing opened yet) or 1 (only the root) both count as the root being
        // shown; size 2 means one tool sits above it.
        return toolStack.size() <= 1;
    }

    /** The entry of the tool below the panel's own, or null for the root tool or a panel not open. */
    public ToolStackItem findEntry(AbstractToolPanel panel) {
        // Starts at 1 because the entry at 0 has nothing below it. With the stack [root, text,
        // text_font], the text_font panel gives the text entry.
        for (int i = 1; i < toolStack.size(); i++) {
            if (toolStack.get(i).tool.equals(panel)) {
                return toolStack.get(i - 1);
            }
        }
        return null;
    }

    /** Opens the tool on top of the current one (the root tool first, if nothing is open). */
    public void openTool(String toolId) {
        // Nothing opens while disabled. With a non-empty stack, the root id and the id already on
        // top are ignored, so opening the shown tool again pushes nothing. An id lower in the
        // stack is pushed again as a new entry.
        if (!menuEnabled || !toolStack.isEmpty() && (toolId.equals(ROOT_TOOL_ID) || toolId.equals(getCurrentToolId()))) {
            return;
        }
        int size = toolStack.size();
        if (toolStack.isEmpty() && getRootTool() != null) {
            toolStack.add(rootTool);
        }
        // Opening the root id on an empty stack pushes only the root: V on [] gives [root] and
        // sends both events.
        ToolStackItem tool = toolId.equals(ROOT_TOOL_ID) ? null : createTool(toolId);
        if (tool != null) {
            toolStack.add(tool);
        }
        if (toolStack.size() > size) {
            notifyChanged("UiStateMenu.TOOL_STACK_CHANGED");
            notifyChanged("UiStateMenu.ENTER_TOOL");
        }
    }

    /**
     * Leaves the current tool, saving or reverting its changes; a panel that may not be detached
     * is told so instead. The root tool is never left.
     */
    private void leaveTool(boolean revert) {
        // Only a stack of two or more entries has a tool to leave, so the root at index 0 is never
        // popped here.
        ToolStackItem current = toolStack.size() > 1 ? currentItem() : null;
        if (current == null) {
            return;
        }
        // If the panel refuses, the stack and the events stay unchanged. The panel gets true for
        // an accept and false for a revert.
        if (!current.tool.canDetach()) {
            current.tool.onDetachPrevented(!revert);
            return;
        }
        // The panel finds its history level through the entry below it, so it leaves the stack
        // after it is detached.
        current.tool.detach(revert);
        toolStack.remove(current);
        notifyChanged(revert ? "UiStateMenu.LEAVE_AND_REVERT_TOOL" : "UiStateMenu.LEAVE_TOOL");
        notifyChanged("UiStateMenu.TOOL_STACK_CHANGED");
    }

    public void acceptAndLeave() {
        leaveTool(false);
    }

    public void revertAndLeave() {
        leaveTool(true);
    }

    /** Leaves the tools down to and including the given one, if it is open. */
    public void closeTool(String toolId) {
        // Each pass accepts and leaves the top tool until the id is gone or only the root remains.
        // With [root, text, text_options], closing text leaves text_options and then text.
        while (!isMainItemShown() && toolStackHolds(toolId)) {
            int size = toolStack.size();
            acceptAndLeave();
            // An unchanged size means the panel refused to detach, so the loop stops instead of
            // repeating forever.
            if (size == toolStack.size()) {
                return;
            }
        }
    }

    private boolean toolStackHolds(String toolId) {
        for (ToolStackItem item : toolStack) {
            if (item.id.equals(toolId)) {
                return true;
            }
        }
        return false;
    }

    /** Leaves every tool above the root tool. */
    public void reset() {
        // Each tool is accepted rather than reverted, so its changes are kept; a refusing panel
        // ends the loop early.
        while (!isMainItemShown()) {
            int size = toolStack.size();
            acceptAndLeave();
            if (size == toolStack.size()) {
                return;
            }
        }
    }

    /** On the root tool this is the editor's cancel; in a tool it goes back to the root tool. */
    public void closeMenu() {
        if (isMainItemShown()) {
            notifyCancelClicked();
        } else {
            reset();
        }
    }

    /** Sends the tool stack again, so the views show it anew. */
    public void refresh() {
        notifyChanged("UiStateMenu.TOOL_STACK_CHANGED");
    }

    /** While disabled (during an export), no tool is opened. */
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    public void notifyCancelClicked() {
        notifyChanged("UiStateMenu.CANCEL_CLICKED");
    }

    public void notifyAcceptClicked() {
        notifyChanged("UiStateMenu.ACCEPT_CLICKED");
    }

    /** The source is loaded: the root tool is shown. */
    public void V() {
        if (toolStack.isEmpty()) {
            openTool(ROOT_TOOL_ID);
        }
    }

    /** A selected layer opens its tool; deselecting it leaves that tool again. */
    public void U(LayerListSettings layerListSettings) {
        AbsLayerSettings selected = layerListSettings.getSelectedLayer();
        // Only layers whose name is a key in the panel map open a tool, and openTool ignores it if
        // it is already on top. A selected layer without a panel changes nothing, and layerToolId
        // keeps its earlier value.
        if (selected != null && panelClassNames.containsKey(selected.getLayerName())) {
            layerToolId = selected.getLayerName();
            openTool(layerToolId);
        } else if (selected == null && layerToolId != null) {
            // The layer's tool is left only if it is still on top. If another tool was opened
            // above it, layerToolId is cleared and both tools stay open.
            if (layerToolId.equals(getCurrentToolId())) {
                acceptAndLeave();
            }
            layerToolId = null;
        }
    }
}
