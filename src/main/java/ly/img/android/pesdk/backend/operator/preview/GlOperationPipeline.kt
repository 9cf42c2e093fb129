/*
 * Runs an ordered chain of GL operations over a texture, with each operation taking the texture
 * the previous one produced. setOperations builds the chain by creating each class through
 * reflection and attaching it, which gives every operation the shared state handler and stage size
 * and registers it with that handler. render then walks the list in insertion order. If the list
 * is empty, render returns the input texture as it is.
 */
package ly.img.android.pesdk.backend.operator.preview

import gltexture.GLTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ObjectList

/**
 * Class to pipe input and render stage with different operations
 */
class GlOperationPipeline(
  private val stateHandler: StateHandler,
  private val stageWidth: Int,
  private val stageHeight: Int
) : GlOperation.DirtyListener {
  private val operations = GlOperationList()

  /**
   * Each operation is set up the same way before it is appended, so the order of attachment is the
   * order in which render runs them.
   */
  private fun attachOperation(operation: GlOperation) {
    operation.bindStateHandler(stateHandler)
    operation.setSize(stageWidth, stageHeight)
    operation.setDirtyListener(this)
    stateHandler.registerOperation(operation)
    operations.append(operation)
  }

  override fun onDirty(operation: GlOperation) {

  }

  /**
   * Render the operations result into the output texture
   */
  fun render(inputTexture: GLTexture?, renderToScreen: Boolean): GLTexture? {
    var texture = inputTexture
    for (operation in operations) {
      // Screen operations are also told whether this pass goes to the screen; all others only
      // transform the texture they receive, which may be null for the first one.
      texture = if (operation is GlScreenOperation) {
        operation.renderWithMode(texture, renderToScreen)
      } else {
        operation.process(texture)
      }
    }
    return texture
  }

  /**
   * Attach new operations
   *
   * @param glOperations in the order to perform
   */
  fun setOperations(vararg glOperations: Class<out GlOperation>) {
    // Clearing first means each call replaces the whole chain instead of extending it.
    operations.clear()
    for (operationClass in glOperations) {
      val operation: GlOperation
      operation = try {
        // This needs an accessible no-argument constructor; reflection failures are rethrown
        // unchecked, so setup stops at the first bad class.
        operationClass.newInstance()
      } catch (e: InstantiationException) {
        throw RuntimeException(e)
      } catch (e: IllegalAccessException) {
        throw RuntimeException(e)
      }
      attachOperation(operation)
    }
  }

  private class GlOperationList : ObjectList<GlOperation>()
}
