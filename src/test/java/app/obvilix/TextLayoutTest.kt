/*
 * Robolectric tests, with native graphics, of text layout. They cover how a TextBlock's size
 * follows its width and text, how the ObviLixEqualWidth designs choose upper-case lines and fonts
 * from a seed, and how ObviLixCelebrateSimple puts a sticker first. They also cover
 * TextLayoutRenderer drawing and inverting text, and how TextWithImagesSticker sizes its image.
 * The helpers build fonts that all draw with the default typeface, and a StateHandler whose
 * AssetConfig holds the fonts a design may use. Each design test attaches the handler, sets a seed
 * with setTime, then calls layoutText.
 */
package app.obvilix

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import asset.FontAsset
import attributes.TextAttributes
import blocks.TextBlock
import java.io.File
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sticker.DecorativeImageSticker
import sticker.TextWithImagesSticker
import text.TextLine
import text.layout.TextLayoutRenderer

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextLayoutTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** The design fonts ship as app assets; here each one draws with the default typeface. */
    private fun font(id: String) = object : FontAsset(id, "fonts/$id.ttf") {
        override fun getTypeface(): Typeface = Typeface.DEFAULT
    }

    /**
     * The fonts registered in the handler's AssetConfig are the ones the design tests expect to
     * see chosen.
     */
    private fun stateHandler(vararg fontIds: String) =
        StateHandler(RuntimeEnvironment.getApplication(), SettingsList()).also { handler ->
            handler.getStateModel(AssetConfig::class.java).addAssets(*fontIds.map { font(it) }.toTypedArray())
        }

    private fun words(text: String) = TextLine().apply { addWords(text) }

    @Test
    fun textBlockFillsItsWidthAndTakesTheTextsAspect() {
        // The narrow block has half the width and a double space. The wide block must come out
        // exactly twice as tall: a block scales its text to fill its width, so its height follows
        // the text's aspect, and the extra space leaves that aspect unchanged.
        val narrow = TextBlock(words("Hello  world"), 500f, TextAttributes(font("a"))).apply { refresh() }
        val wide = TextBlock(words("Hello world"), 1000f, TextAttributes(font("a"))).apply { refresh() }
        assertTrue(narrow.size.height > 0f)
        assertEquals(2 * narrow.size.height, wide.size.height, 0.01f)
        val segment = wide.segments().single()
        assertEquals("Hello world", segment.text)
        // The single segment's rect spans the full 1000 width and the block's whole height, within
        // 0.5.
        val rect = wide.textRect(segment, 1000f)
        assertEquals(1000f, rect.width, 0.5f)
        assertEquals(wide.size.height, rect.height, 0.5f)
    }

    @Test
    fun equalWidthDesignStacksUpperCaseLinesAndRepeatsForOneSeed() {
        val design = ObviLixEqualWidth()
        design.attach(stateHandler("imgly_font_ultra", "imgly_font_bungee_inline", "imgly_font_petit_formal_script"))
        // Seed 42 fixes the design's random choices, so setting the same seed again later must
        // give the same lines.
        design.setTime(42)
        val layout = design.layoutText("one two three four five", 1000f)
        val lines = layout.blocks.map { it.words().toList() }
        assertEquals(listOf("ONE", "TWO", "THREE", "FOUR", "FIVE"), lines.flatten())
        // Every block is 800 wide, 0.8 of the 1000 frame.
        layout.blocks.forEach { assertEquals(800f, it.size.width, 0.01f) }
        // The expected height is a 0.2 share of the width, plus 0.025 of it per gap between
        // blocks, plus the blocks' own heights. For example, 3 blocks add 1000 * (0.2 + 0.05) =
        // 250 to the sum.
        val height = 1000f * (0.2f + 0.025f * (layout.blocks.size - 1)) + layout.blocks.sumOf { it.size.height.toDouble() }.toFloat()
        assertEquals(height, layout.size.height, 0.1f)

        design.setTime(42)
        assertEquals(lines, design.layoutText("one two three four five", 1000f).blocks.map { it.words().toList() })
    }

    @Test
    fun scriptFontIsUsedOnlyOncePerLayout() {
        // The design is given a script font list. For both seeds, the first block must use the
        // script font and every later block the other registered font.
        val design = ObviLixEqualWidth("script", listOf("imgly_font_petit_formal_script"))
        design.attach(stateHandler("imgly_font_petit_formal_script", "imgly_font_bungee_inline"))
        for (seed in 1L..2L) {
            design.setTime(seed)
            val fonts = design.layoutText("a b c d e f g h", 1000f).blocks.map { it.attributes().font.itemId }
            // There must be more than one block, or the rule that the script font is used once
            // would go untested.
            assertTrue(fonts.size > 1)
            assertEquals("imgly_font_petit_formal_script", fonts[0])
            fonts.drop(1).forEach { assertEquals("imgly_font_bungee_inline", it) }
        }
    }

    @Test
    fun celebrateSimplePutsItsStickerAboveTheLines() {
        val design = ObviLixCelebrateSimple()
        design.attach(stateHandler("imgly_font_amberlight", "imgly_font_rasa_regular"))
        design.setTime(3)
        val blocks = design.layoutText("happy birthday to you", 1000f).blocks
        // The first block is the design's sticker, half the 1000 width tall; all the later blocks
        // are text with a height.
        val sticker = blocks[0] as DecorativeImageSticker
        assertEquals(500f, sticker.size.height, 0f)
        assertTrue(blocks.drop(1).all { it is TextBlock && it.size.height > 0f })
    }

    @Test
    fun rendererDrawsTheTextAndCutsItOutWhenInverted() {
        val renderer = TextLayoutRenderer(stateHandler("imgly_font_ultra"))
        // Lays out "hello" with the fat equal-width design at seed 5.
        renderer.generateLayout(ObviLixEqualWidthFat(), "hello", 5)
        val width = 200
        // getScale is used as width over height, so the bitmap's height is derived from the 200
        // width to fit the layout.
        val height = Math.round(width / renderer.getScale())
        fun draw(flipped: Boolean) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            renderer.draw(Canvas(it), width.toFloat(), Color.RED, flipped)
        }
        fun pixels(bitmap: Bitmap) = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
        val plain = pixels(draw(false))
        val inverted = pixels(draw(true))
        // The plain drawing must hold more than a row's worth of both red pixels and fully empty
        // pixels, so the comparison below checks both kinds.
        assertTrue(plain.count { it == Color.RED } > width)
        assertTrue(plain.count { it == 0 } > width)
        // Inverting swaps the two kinds: every empty pixel turns red, and every red pixel turns
        // fully transparent.
        plain.indices.forEach {
            if (plain[it] == 0) assertEquals(Color.RED, inverted[it])
            if (plain[it] == Color.RED) assertEquals(0, Color.alpha(inverted[it]))
        }
    }

    @Test
    fun stickerImageTakesTheTextsHeightBesideIt() {
        val file = File(folder.root, "image.png")
        // A 200 x 100 PNG, so the image has a 2:1 aspect.
        file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = ImageSource.create(Uri.fromFile(file))
        val block = TextWithImagesSticker(words("Hi"), 1000f, TextAttributes(font("a")), image).apply { refresh() }
        val imageLayout = block.computeImageLayout()
        // The image takes the text's height and keeps its 2:1 aspect. The text frame gets the rest
        // of the 1000 width, and the second segment is the image.
        assertEquals(block.size.height, imageLayout.height, 0.01f)
        assertEquals(imageLayout.width, 2 * imageLayout.height, 0.01f)
        assertEquals(1000f - imageLayout.width, block.textFrame().width, 0.01f)
        assertEquals(imageLayout.width, block.segments()[1].frame.width, 0.01f)

        // Placed on the right, the image takes the frame's right end and the text stops before it.
        val right = TextWithImagesSticker(words("Hi"), 1000f, TextAttributes(font("a")), image,
            imagePosition = TextWithImagesSticker.ImagePosition.right).apply { refresh() }
        assertEquals(1000f - imageLayout.width, right.textFrame().right, 0.01f)
        assertEquals(1000f - imageLayout.width, right.segments()[1].frame.left, 0.01f)
        assertEquals(1000f, right.segments()[1].frame.right, 0.01f)
    }
}
