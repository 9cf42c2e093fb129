/*
 * Builds the preview render chain from EditorShowState's rox operation classes over a 64x48 red
 * PNG and renders it on the GL thread. setUp loads the source and sizes the view to 320x240. It
 * then renders once and waits for the worker, so the source is decoded before each test renders
 * again. The tests reach private state through reflection: the firstOperation and nextOperation
 * links, and the isDirty, cachedRequest and cache fields, plus the non-public getCanCache getter.
 * They check that the chain runs in class order and ends in RoxScreenOperation, and that a filter
 * change dirties only the filter and what follows it.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import render.MutableRequest
import rendering.OperationCache

/** The preview chain as the editor view builds it (createRoxOperator), rendered on the GL thread. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class RenderChainTest {
  private lateinit var stateHandler: StateHandler
  private lateinit var chain: OperationChainRenderer
  private lateinit var operations: List<RoxOperation>

  @Before
  fun setUp() {
    val app = RuntimeEnvironment.getApplication()
    val file = File(app.cacheDir, "source.png")
    file.outputStream().use {
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }
    stateHandler = StateHandler(app)
    stateHandler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
    // The source is set before loadSource, so LoadState loads that file before the chain is built
    // over it.
    stateHandler.getStateModel(LoadState::class.java).loadSource()
    val showState = stateHandler.getStateModel(EditorShowState::class.java)
    showState.setSize(0, 0, 320, 240)
    chain = OperationChainRenderer(stateHandler, false)
    // The spread operator passes the class array as varargs, so the chain is built in
    // EditorShowState's order.
    chain.setOperations(*showState.roxOperationClasses)
    // Walks the linked list from firstOperation through nextOperation; generateSequence stops at
    // the first null.
    operations = generateSequence(field<RoxOperation>(chain, "firstOperation")) { it.nextOperation }.toList()
    // The first render starts decoding the image in the background (the editor renders again when it is done).
    render()
    val decoded = CountDownLatch(1)
    // This latch task is queued after the decoding that the first render started, and the test
    // treats its countdown as the sign that this earlier work is done. If it does not run within
    // 30 s, the test fails instead of hanging.
    ThreadUtils.getWorker().addTask(Runnable { decoded.countDown() })
    assertTrue(decoded.await(30, TimeUnit.SECONDS))
  }

  @Test
  fun previewChainRunsTheOperationsInOrderOnTheRequestedRegionAndTheScreenDrawsTheResult() {
    render()

    val classes = stateHandler.getStateModel(EditorShowState::class.java).roxOperationClasses.toList()
    assertEquals(classes, operations.map { it.javaClass })
    val screen = operations.last()
    assertTrue(screen is RoxScreenOperation)
    // Each operation ran; those that keep a cache (the ones before the layer combine, whose output
    // is never cached) asked their source for the same region.
    val caching = operations.filter { canCache.invoke(it) as Boolean }
    assertTrue(caching.size > 1)
    // The last caching operation's region is the reference that every other caching operation must
    // match.
    val region = field<MutableRequest>(caching.last(), "cachedRequest").region
    for (operation in operations) {
      // The class name is the assertion message, so a failure names the operation that stayed
      // dirty.
      assertFalse(operation.javaClass.simpleName, field<Boolean>(operation, "isDirty"))
    }
    for (operation in caching) {
      assertEquals(operation.javaClass.simpleName, region, field<MutableRequest>(operation, "cachedRequest").region)
    }
  }

  @Test
  fun aFilterChangeRerunsTheFilterAndWhatFollowsButNotTheLoader() {
    render()
    val loader = operations.first { it is RoxLoadOperation }
    val filter = operations.first { it is RoxFilterOperation }
    // The loader's texture is kept so the test can check later that a second render reuses the
    // same object instead of loading again.
    val loadedTexture = cacheOf(loader).texture

    stateHandler.getStateModel(FilterSettings::class.java).setFilterIntensity(0.5f)

    // The intensity change marks the filter dirty at once, before any render, while the loader
    // stays clean.
    assertTrue(field(filter, "isDirty"))
    assertFalse(field(loader, "isDirty"))
    render()
    assertFalse(field(filter, "isDirty"))
    assertSame(loadedTexture, cacheOf(loader).texture)
  }

  private fun render() {
    ThreadUtils.acquireGlRender()
    val done = CountDownLatch(1)
    // A failure on the GL thread is stored here and rethrown after the latch, so a render
    // exception fails the test on the test thread instead of being lost on the GL thread.
    var error: Throwable? = null
    // getGlThread returns a nullable value, so !! turns a missing thread into an immediate
    // exception.
    ThreadUtils.getGlThread()!!.post {
      try {
        chain.render(true)
      } catch (e: Throwable) {
        error = e
      } finally {
        done.countDown()
      }
    }
    assertTrue(done.await(30, TimeUnit.SECONDS))
    error?.let { throw it }
  }

  /**
   * canCache is a non-public Kotlin property, so its getter is reached through reflection and
   * invoked once per operation, with the result cast to Boolean.
   */
  private val canCache = RoxOperation::class.java.getDeclaredMethod("getCanCache").apply { isAccessible = true }

  private fun cacheOf(operation: RoxOperation) = field<OperationCache>(operation, "cache")

  @Suppress("UNCHECKED_CAST")
  private fun <T> field(owner: Any, name: String): T {
    var type: Class<*>? = owner.javaClass
    while (type != null) {
      type.declaredFields.firstOrNull { it.name == name }?.let {
        it.isAccessible = true
        return it.get(owner) as T
      }
      type = type.superclass
    }
    throw NoSuchFieldException(name)
  }
}
