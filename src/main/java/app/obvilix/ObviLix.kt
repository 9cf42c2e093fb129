/*
 * layoutText turns a text into words and picks a line count through a seeded property. It splits
 * the words into that many lines, has createLines make a block with a font for each, and adds the
 * block heights to the insets and spacing. Subclasses shape the result through transformText,
 * getMaxLineCount, getFontForWord, createLine and getStyleSet. Fonts are looked up in AssetConfig,
 * so attach must run first.
 */
package app.obvilix

import android.os.Parcel
import app.geometry.MultiRect
import asset.FontAsset
import asset.MediaItem
import attributes.TextAttributes
import blocks.TextBlock
import layout.LayoutBlock
import layout.Size
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import model.LayoutResult
import overlay.OverlayRenderer
import properties.ListProperty
import properties.LongProperty
import properties.register
import text.TextLine
import utils.getAsset

/**
 * A text design: lays a text out as lines of words in the design's fonts, one block per line,
 * from top to bottom. Its random choices come from properties that [setTime] seeds, so one seed
 * always gives the same layout.
 */
abstract class ObviLix : MediaItem {

    /**
     * Only these ids travel through a Parcel; the FontAssets are looked up again on every read of
     * fonts.
     */
    private val fontIds: List<String>

    /** Insets around the blocks, relative to the width. */
    val bounds: MultiRect = MultiRect.obtainPermanentFromFloats(0f, 0f, 0f, 0f)

    /** Space between two blocks, relative to the width. */
    var spacing = 0f

    var isCompact = false

    /** The random properties of the design, seeded together by [setTime]. */
    val propertyOwner = mutableListOf<LongProperty>()

    /**
     * Set by attach. Reading fonts before then throws, as the property is lateinit.
     */
    lateinit var assetConfig: AssetConfig

    /**
     * setTime seeds each property with the time plus its position in propertyOwner, so time 100
     * gives 100 and 101 to the first two. Reordering properties changes the layout a time gives.
     */
    private val lineCountProvider = LongProperty(0).register(propertyOwner)
    private val fontProvider: ListProperty<FontAsset> = ListProperty({ fonts }).register(propertyOwner)

    constructor(identifier: String, fonts: List<String>) : super(identifier) {
        fontIds = fonts
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Must read in the order writeToParcel writes: superclass data first, then the font ids.
        fontIds = parcel.createStringArrayList()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(fontIds)
    }

    override val itemClass: Class<out MediaItem>
        get() = ObviLix::class.java

    fun getId(): String = itemId

    fun getSelectionKey(): String = itemId

    val fonts: List<FontAsset>
        get() = fontIds.map { assetConfig.getRequiredAsset(FontAsset::class.java, it) }

    fun attach(stateHandler: StateHandler) {
        assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
    }

    /** Seeds every property: the same time gives the same layout. */
    fun setTime(time: Long) {
        propertyOwner.forEachIndexed { index, property -> property.seed = time + index }
    }

    /**
     * Line breaks are dropped, since layoutText chooses the breaks itself.
     */
    open fun transformText(inputText: String): String = inputText.replace('\n', ' ')

    /** The most lines the words may take. */
    open fun getMaxLineCount(words: TextLine): Int = words.size

    open fun getFontForWord(index: Int, words: TextLine): FontAsset = fontProvider.value

    open fun createLine(words: TextLine, index: Int, width: Float, attributes: TextAttributes): LayoutBlock =
        TextBlock(words, width, attributes)

    open fun createLines(lines: ArrayList<TextLine>, width: Float): MutableList<LayoutBlock> =
        lines.mapIndexedTo(ArrayList()) { index, line ->
            createLine(line, index, width, TextAttributes(getFontForWord(index, line))).also { it.refresh() }
        }

    open fun getStyleSet(): OverlayRenderer? = null

    /**
     * Splits the words evenly into one to [getMaxLineCount] lines, lays the lines out as blocks
     * as wide as the width less the side insets, and stacks them with the spacing between them.
     */
    open fun layoutText(text: String, width: Float): LayoutResult {
        val words = TextLine().apply { addWords(transformText(text)) }
        // Kept between 1 and the word count, so five words give 1..5 and an empty text still gets
        // 1..1.
        val maxLines = getMaxLineCount(words).coerceAtMost(words.size).coerceAtLeast(1)
        val lines = words.splitIntoLines(lineCountProvider.nextInt(1..maxLines))
            .mapTo(ArrayList()) { TextLine().apply { addWords(it) } }
        // Blocks span the width less both side insets: width 1000 with insets of 0.1 gives 800.
        val blocks = createLines(lines, width * (1f - bounds.left - bounds.right))
        // Insets and spacing scale with the width. Width 1000, top and bottom 0.05, spacing 0.02
        // and three blocks start at 1000 x (0.1 + 0.04) = 140 before the block heights.
        var height = width * (bounds.top + bounds.bottom + spacing * (blocks.size - 1))
        blocks.forEach { height += it.size.height }
        return LayoutResult(blocks, Size(width, height), bounds, spacing, getStyleSet())
    }
}
