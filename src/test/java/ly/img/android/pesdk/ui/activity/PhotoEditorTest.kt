/*
 * Launches PhotoEditorActivity the way a host app does and checks what the user first sees and
 * does. openEditor writes a 64x48 green PNG and has PhotoEditorBuilder start the editor for result
 * from a plain host activity. It then builds the editor from the intent that the host recorded.
 * The tests check the loaded source, that the main menu list shows the configured items, that a
 * tool panel opens and Cancel returns to the menu, and that Cancel in the menu finishes with
 * RESULT_CANCELED and hands back the source URI. idle drains the worker and the main looper in
 * alternation, because the editor's work moves between the two.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import itemids.ColorPickerIds
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ToolContainer
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import settings.PhotoSettings
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var source: Uri

    /** Starts the photo editor as a host app does: through PhotoEditorBuilder's intent. */
    private fun openEditor(): PhotoEditorActivity {
        val file = folder.newFile("photo.png")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The URI is kept in a field because the cancel test looks for it among the result extras.
        source = Uri.fromFile(file)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val settings = PhotoSettings()
        settings.getSettings(LoadSettings::class.java)!!.source = source
        // Request code 7 is checked at once against the recorded intent, to prove the builder
        // passed it through to startActivityForResult.
        PhotoEditorBuilder(host).withPhotoSettings(settings).openEditor(host, 7)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)

        // The editor is built from the very intent the builder produced, so it receives the
        // settings exactly as a host app would send them.
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, started.intent).setup().get()
        idle()
        return editor
    }

    /** Runs what the editor queued: the worker's tasks (the source loads there), then the main thread's. */
    private fun idle() {
        // The worker and the main thread are drained three times over, because a task on one of
        // them can queue more work on the other. Each worker wait gives up after 30 s and fails
        // the test.
        repeat(3) {
            val done = CountDownLatch(1)
            ThreadUtils.getWorker().addTask(Runnable { done.countDown() })
            assertTrue(done.await(30, TimeUnit.SECONDS))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Depth-first search that returns the view itself or its first match in child order, or null
     * when nothing matches.
     */
    private fun <T : View> View.find(type: Class<T>): T? {
        if (type.isInstance(this)) return type.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
        return null
    }

    @Test
    fun photoEditorOpensOnTheImageWithTheMainMenu() {
        val editor = openEditor()
        val loadState = editor.stateHandler.getStateModel(LoadState::class.java)
        assertEquals(LoadState.SourceType.IMAGE, loadState.sourceType)
        assertEquals(64, loadState.sourceSize.width)
        assertEquals(48, loadState.sourceSize.height)

        // The menu adapter must hold the very item objects from UiConfigMainMenu, in the same
        // order, which assertSame checks one by one.
        val configured = editor.stateHandler.getStateModel(UiConfigMainMenu::class.java).getItems()
        val menuList = editor.findViewById<HorizontalListView>(ColorPickerIds.optionList)
        val adapter = menuList.adapter as PanelItemAdapter
        assertTrue(configured.isNotEmpty())
        assertEquals(configured.size, adapter.itemCount)
        configured.forEachIndexed { i, item -> assertSame(item, adapter.getItemAt(i)) }
        // A child count above zero shows that the list actually laid out rows, not just that it
        // holds data.
        assertTrue(menuList.childCount > 0)
    }

    @Test
    fun tappingAToolOpensItsPanelAndCancelGoesBackToTheMenu() {
        val editor = openEditor()
        val menuState = editor.stateHandler.getStateModel(UiStateMenu::class.java)
        val rootToolId = menuState.getRootTool().getId()
        val menuList = editor.findViewById<HorizontalListView>(ColorPickerIds.optionList)
        // The first menu entry is expected to be a ClickableItem, whose id the current tool must
        // match once it is tapped.
        val tool = (menuList.adapter as PanelItemAdapter).getItemAt(0) as ClickableItem

        // The click goes to the contentId view inside the first row, since that view is the one
        // the row expects to be tapped.
        menuList.getChildAt(0).findViewById<View>(ColorPickerIds.contentId).performClick()
        idle()
        assertEquals(tool.id, menuState.getCurrentToolId())
        val panel = menuState.getCurrentPanel()
        assertFalse(panel is MenuToolPanel)
        val container = editor.window.decorView.find(ToolContainer::class.java)!!
        // The opened panel's view must be the last, and so topmost, child of the ToolContainer.
        assertSame(panel.panelView, container.getChildAt(container.childCount - 1))

        editor.window.decorView.find(CancelButton::class.java)!!.performClick()
        idle()
        assertEquals(rootToolId, menuState.getCurrentToolId())
        // After Cancel, the tool's panel is detached and the current panel's view is again
        // somewhere in the container, which indexOfFirst finds as a position other than -1.
        assertFalse(panel.isAttached)
        assertNotEquals(-1, (0 until container.childCount).indexOfFirst { container.getChildAt(it) === menuState.getCurrentPanel().panelView })
    }

    @Test
    fun cancelInTheMenuSendsTheCanceledResult() {
        val editor = openEditor()

        editor.window.decorView.find(CancelButton::class.java)!!.performClick()
        idle()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        val extras = shadowOf(editor).resultIntent.extras!!
        // The source URI may sit under any key; the test only requires that some extra equals it,
        // using the deprecated Bundle.get.
        assertTrue(extras.keySet().any { @Suppress("DEPRECATION") extras.get(it) == source })
    }
}
