/*
 * Shows the option and quick-option lists for the selected text layer and handles taps on them by
 * item type code, either by opening a sub-tool or by editing the layer directly. onAttached reads
 * the selected TextLayerSettings and its text config to set the alignment and colors. It then
 * marks the configured option items with those values and keeps the foreground, background and
 * alignment items so updateItems and cycleAlignment can refresh them later. Edits go through
 * LayerListSettings or the layer itself, and many of them call saveLocalState so that history
 * records them. The show and exit animators use the list views bound in onAttached.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.AlignItem
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PairedImageItem
import ly.img.android.pesdk.ui.panels.item.StaticIconItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import app.ui.support.VisibilityAnimatorListener

open class TextOptionToolPanel @Keep constructor(
    stateHandler: StateHandler
) : AbstractToolPanel(stateHandler), PanelItemAdapter.OnItemClickListener<OptionItem> {
    /**
     * State models are fetched once at construction; layerListSettings supplies the selected layer
     * that the edit methods act on.
     */
    private val layerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
    private val uiConfigText = stateHandler.getSettings(UiConfigText::class.java)
    private val uiStateText = stateHandler.getStateModel(UiStateText::class.java)

    /**
     * History for this panel covers only LayerListSettings.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)
    override fun getLayoutResource(): Int = Companion.layoutResource

    companion object {
        private val layoutResource = R.layout.imgly_panel_text
    }

    private lateinit var optionsListView: HorizontalListView
    private lateinit var quickOptionListView: HorizontalListView
    private lateinit var listAdapter: PanelItemAdapter
    private lateinit var quickListAdapter: PanelItemAdapter
    /**
     * Kept so updateQuickOptionStates and updateHistoryButtons can walk the quick items; it is
     * assigned in onAttached, and reading it earlier throws.
     */
    private lateinit var quickOptionList: ArrayList<OptionItem>

    /**
     * Null when nothing is selected or the selection is not a text layer; edit methods then do
     * nothing.
     */
    private var currentTextLayerSettings: TextLayerSettings? = null

    /**
     * Set in onAttached from the option list; they stay null when no item of the matching type and
     * class exists, and later refreshes then skip them.
     */
    private var alignItem: AlignItem? = null
    private var foregroundColorItem: PairedImageItem? = null
    private var backgroundColorItem: PairedImageItem? = null

    /**
     * Alignment that cycleAlignment steps through; onAttached resets it from the layer.
     */
    private var alignment = Paint.Align.LEFT

    /**
     * The defaults hold until onAttached reads the layer's config.
     */
    private var foregroundColor = uiConfigText.defaultForegroundColor

    private var backgroundColor = uiConfigText.defaultBackgroundColor

    /**
     * Marks the configured option list in place: type 3 and 4 items get the current foreground or
     * background color as their index, and type 5 gets the alignment; items whose class fails the
     * cast are left unchanged.
     */
    protected open fun createOptionList(): ArrayList<OptionItem> {
        val list = uiConfigText.options

        for (item in list) {
            when (item.type) {
                3 -> {
                    (item as? PairedImageItem)?.setIndex(foregroundColor)
                }
                4 -> {
                    (item as? PairedImageItem)?.setIndex(backgroundColor)
                }
                5 -> {
                    (item as? AlignItem)?.setAlignment(alignment)
                }
            }
        }

        return list
    }

    /**
     * Returns the configured quick options unchanged.
     */
    protected open fun createQuickOptionList(): ArrayList<OptionItem> {
        val list = uiConfigText.quickOptions

        return list
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // The selection is read before createOptionList so that the items reflect this layer and
        // not the values from a previous attach.
        currentTextLayerSettings = getCurrentTextLayerSettings()
		val textConfig = currentTextLayerSettings?.textStickerConfig
        // Without a selected text layer or config, alignment falls back to LEFT and the colors
        // fall back to the UiConfigText defaults.
        alignment = textConfig?.align ?: Paint.Align.LEFT

        foregroundColor = textConfig?.color ?: uiConfigText.defaultForegroundColor
        backgroundColor = textConfig?.backgroundColor ?: uiConfigText.defaultBackgroundColor

        val list: ArrayList<OptionItem> = createOptionList()

        // Only StaticIconItem entries are checked, and a failed cast stores null; if several items
        // share a type, the last one wins.
        for (item in list) {
            if (item is StaticIconItem) {
                when (item.type) {
                    3 -> {
                        foregroundColorItem = item as? PairedImageItem
                    }
                    4 -> {
                        backgroundColorItem = item as? PairedImageItem
                    }
                    5 -> {
                        alignItem = item as? AlignItem
                    }
                }
            }
        }
        
        listAdapter = PanelItemAdapter()
        listAdapter.setItems(list)
        // Both adapters report clicks to this panel, so onItemClick serves items from either list.
        listAdapter.setItemClickListener(this)

        optionsListView = panelView.findViewById(R.id.optionList)
        optionsListView.adapter = listAdapter

        quickOptionListView = panelView.findViewById(R.id.quickOptionList)

        quickListAdapter = PanelItemAdapter()
        quickOptionList = createQuickOptionList()

        quickListAdapter.setItems(quickOptionList)
        quickListAdapter.setItemClickListener(this)

        quickOptionListView.adapter = quickListAdapter
    }

    /**
     * Only the layer reference is cleared; the cached items and views stay in place.
     */
    override fun onDetached() {
        currentTextLayerSettings = null
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        // The layer is deactivated before the superclass handles detach and revert.
        currentTextLayerSettings?.setActive(false)
        return super.onBeforeDetach(panelView, revertChanges)
    }

    /**
     * Both lists fade in and slide up from their own height to 0 over 300 ms; heights are read
     * when this is called, so a view with height 0 only fades.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet: AnimatorSet = AnimatorSet()

        val animatorList: Array<Animator> = arrayOf(
            ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                optionsListView, "translationY", optionsListView.height.toFloat(), 0f
            ),
            ObjectAnimator.ofFloat(
                quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0f
            )
        )

        animatorSet.playTogether(*animatorList)

        animatorSet.addListener(
            VisibilityAnimatorListener(
                optionsListView, quickOptionListView
            )
        )

        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * The whole panel fades out and slides down by the option list's height.
     */
    override fun createExitAnimator(panelView: View): Animator {

        val animatorSet: AnimatorSet = AnimatorSet()

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(
                panelView, "translationY", 0f, optionsListView.height.toFloat()
            )
        )

        animatorSet.addListener(
            VisibilityAnimatorListener(panelView)
        )
        animatorSet.duration = 300

        return animatorSet
    }

    override fun refresh() {
        // The selection is read again before updateItems, because updateItems works from
        // currentTextLayerSettings.
        currentTextLayerSettings = getCurrentTextLayerSettings()
        updateItems()
    }

    private fun getCurrentTextLayerSettings() =
        layerListSettings.selectedLayer as? TextLayerSettings

    /**
     * Returns without change if there is no text layer or no config; otherwise it copies the
     * config's colors and alignment into the cached items and redraws each one.
     */
    open fun updateItems() {
        val settings = currentTextLayerSettings ?: return
        val textConfig = settings.textStickerConfig ?: return

        foregroundColorItem?.let {
            it.setIndex(textConfig.color)
            listAdapter.refreshItem(it)
        }
        backgroundColorItem?.let {
            it.setIndex(textConfig.backgroundColor)
            listAdapter.refreshItem(it)
        }
        alignItem?.let {
            it.setAlignment(textConfig.align)
            listAdapter.refreshItem(it)
        }
    }

    /**
     * Item type codes: 0 reset, 1 text, 2 font, 3 foreground color, 4 background color, 5
     * alignment, 6 and 7 flip, 8 bring to front, 9 delete, 10 mirror, 11 undo, 12 redo, 13 sprite
     * duration.
     */
    override fun onItemClick(entity: OptionItem) {
        // Type codes not handled here fall through without any action.
        when (entity.type) {
            2 -> {
                openFontTool()
            }
            4 -> {
                openBackgroundColorTool()
            }
            3 -> {
                openForegroundColorTool()
            }
            5 -> {
                cycleAlignment()
            }
            6 -> {
                flipSpriteAxis(false)
            }
            7 -> {
                flipSpriteAxis(true)
            }
            8 -> {
                bringLayerToFront()
            }
            9 -> {
                deleteLayer()
            }
            10 -> {
                mirrorSprite()
            }
            11 -> {
                undoLocalState()
            }
            12 -> {
                redoLocalState()
            }
            1 -> {
                openTextTool()
            }
            0 -> {
                resetTextOption()
            }
            13 -> {
                openSpriteDurationTool()
            }
        }
    }

    protected open fun openTextTool() {
        getUiStateMenu().openTool("imgly_tool_text")
    }

    /**
     * The state is saved and the selection is cleared before the text tool opens, so that tool
     * starts with no selected layer.
     */
    protected open fun resetTextOption() {
        saveLocalState()
        layerListSettings.selectedLayer = null
        getUiStateMenu().openTool("imgly_tool_text")
    }

    protected open fun openSpriteDurationTool() {
        saveLocalState()
        getUiStateMenu().openTool("imgly_tool_sprite_duration")
    }

    open fun bringLayerToFront() {
        // Returns early without a text layer; the save comes after the move so the snapshot holds
        // the new order.
        layerListSettings.bringLayerToFront(currentTextLayerSettings ?: return)
        saveLocalState()
    }

    open fun onToolSelected(menuState: UiStateMenu) {
        // Compares against the runtime class, so a subclass saves only when its own class is the
        // current tool's panel.
        if (menuState.currentTool.panelClass == this::class.java) {
            saveLocalState()
        }
    }

    open fun updateQuickOptionVisibility(menuState: UiStateMenu) {
        // The quick list shows only while this exact instance is the current panel; INVISIBLE
        // keeps its layout space.
        quickOptionListView.visibility =
            if (menuState.currentPanel === this) View.VISIBLE else View.INVISIBLE
    }

    open fun deleteLayer() {
        // Returns early without a text layer; a removal ends with saveEndState rather than
        // saveLocalState.
        layerListSettings.removeLayer(currentTextLayerSettings ?: return)
        saveEndState()
    }

    open fun commitIfAttached() {
        // Does nothing unless attached; otherwise it commits the end state and reopens the text
        // tool.
        if (isAttached) {
            saveEndState()
            openTextTool()
        }
    }

    protected open fun openForegroundColorTool() {
        saveLocalState()
        getUiStateMenu().openTool("imgly_tool_text_foreground_color")

    }

    protected open fun openBackgroundColorTool() {
        getUiStateMenu().openTool("imgly_tool_text_background_color")
    }

    protected open fun openFontTool() {
        saveLocalState()
        getUiStateMenu().openTool("imgly_tool_text_font")
    }

    open fun setAlignment(align: Paint.Align) {
        // The null-aware chain skips both steps when no text layer is selected; refreshText
        // re-renders the text after the change.
        currentTextLayerSettings?.textStickerConfig?.align = align
        currentTextLayerSettings?.refreshText()
    }

    open fun flipSpriteAxis(isVertical: Boolean) {
        if (isVertical) {
            currentTextLayerSettings?.flipVertical()
        } else {
            currentTextLayerSettings?.flipHorizontal()
        }
        saveLocalState()
    }

    open fun mirrorSprite() {
        // Sets the sticker rotation to the negated canvas rotation; for example, a transform
        // rotation of 90 gives -90.
        currentTextLayerSettings?.setStickerRotation(-stateHandler.getSettings(TransformSettings::class.java).getRotation())
        saveLocalState()
    }

    protected open fun getUiStateMenu(): UiStateMenu = stateHandler.getStateModel(UiStateMenu::class.java)

    /**
     * Steps LEFT to CENTER to RIGHT and back to LEFT, so a tap at RIGHT gives LEFT; the item, the
     * layer and UiStateText all receive the new value.
     */
    protected open fun cycleAlignment() {

        alignment = when (alignment) {
            Paint.Align.LEFT -> Paint.Align.CENTER
            Paint.Align.CENTER -> Paint.Align.RIGHT
            Paint.Align.RIGHT -> Paint.Align.LEFT
        }

        alignItem?.let {
            it.setAlignment(alignment)
            listAdapter.refreshItem(it)
        }

        setAlignment(alignment)
        uiStateText.align = alignment
    }

    /**
     * Only BaseToggleItem entries are handled; type 8 is checked while the selected layer is not
     * on top, and every toggle item is redrawn whatever its type.
     */
    open fun updateQuickOptionStates() {
        for (item in quickOptionList) {
            if (item is BaseToggleItem) {
                when (item.type) {
                    8 -> {
                        item.isChecked =
                            !layerListSettings.isTopLayer(layerListSettings.selectedLayer)
                    }
                }
                quickListAdapter.refreshItem(item)
            }
        }
    }

    open fun updateHistoryButtons(historyState: HistoryState) {
        for (item in quickOptionList) {
            if (item is BaseToggleItem) {
                // 12 is the redo item, 11 the undo item
                when (item.type) {
                    12,
                    11 -> {
                        // For example, the redo item is checked exactly when one redo step is
                        // available, and the undo item exactly when one undo step is available.
                        val hasAction =
                            ((item.type == 12
                                    && historyState.canRedo(1))
                                    || (item.type == 11
                                    && historyState.canUndo(1)))

                        item.isChecked = hasAction
                    }
                }
                quickListAdapter.refreshItem(item)
            }
        }
    }
}
