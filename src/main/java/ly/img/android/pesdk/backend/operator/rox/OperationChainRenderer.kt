/*
 * Keeps one cached instance per operation class and links those instances into two singly linked
 * chains, one for preview and one for export, each with its own head. setOperations and
 * addExportOperations rebuild a chain from the given classes in order, creating and registering
 * missing operations with the state handler as they go. render picks the head for preview or
 * export and hands rendering to that first operation. Operations report changes through onDirtied,
 * which is forwarded to the optional listener; onRebound re-registers every cached operation, and
 * onRelease frees their GL contexts on the GL thread and unregisters them.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlContextHandle
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

class OperationChainRenderer(
    private val stateHandler: StateHandler,
    private val headlessRenderer: Boolean
) : GlContextHandle(),
    RoxOperation.OperationCallback {

    //region private
    private var firstOperation: RoxOperation? = null
    /**
     * Head of the export chain, linked through nextExportOperation; it stays null until
     * addExportOperations is called, and render(false) throws while it is null.
     */
    private var firstExportOperation: RoxOperation? = null

    private var listener: Listener? = null

    /**
     * One instance per class, in insertion order; the same instance can sit in both chains because
     * each chain uses its own link field.
     */
    private val operationsByClass: MutableMap<Class<out RoxOperation>, RoxOperation> = linkedMapOf()

    /**
     * An empty chain takes the operation as its head; otherwise the operation is linked after the
     * current tail, found from the head with lastAtExport() or last().
     */
    private fun appendToChain(operation: RoxOperation, isForExport: Boolean) {
        if (isForExport) {
            firstExportOperation = firstExportOperation?.also {
                it.lastAtExport().nextExportOperation = operation
            } ?: operation
        } else {
            firstOperation = firstOperation?.also {
                it.last().nextOperation = operation
            } ?: operation
        }
    }

    /**
     * A class listed again, or shared by both chains, gets the cached instance back. A new one is
     * made by reflection, so the class needs an accessible no-argument constructor; it is bound,
     * given this renderer as callback and registered before being cached.
     */
    private fun getOrCreateOperation(operationClass: Class<out RoxOperation>): RoxOperation {
        var operation = operationsByClass[operationClass]
        if (operation == null) {
            operation = operationClass.newInstance()
            operation.bindStateHandler(stateHandler)
            operation.setCallback(this)
            operation.isHeadlessRendered = headlessRenderer
            stateHandler.register(operation)

            operationsByClass[operationClass] = operation
        }
        return operation
    }

    /**
     * Same loop as in onRelease, kept as a function so it can be posted to the GL thread.
     */
    private fun OperationChainRenderer.releaseAllGlContexts() {
        for (operation in operationsByClass.values) {
            operation.releaseGlContext()
        }
    }

    /**
     * The head is cleared, and each cached operation's old next link is cleared before it is
     * appended again.
     */
    private fun buildOperationChain(operations: Array<out Class<out RoxOperation>>, isForExport: Boolean) {
        if (isForExport) {
            firstExportOperation = null
        } else {
            firstOperation = null
        }

        for (operationClass in operations) {
            val operation = getOrCreateOperation(operationClass)
            if (isForExport) {
                operation.nextExportOperation = null
            } else {
                operation.nextOperation = null
            }
            appendToChain(operation, isForExport)
        }
    }
    //endregion

    override fun onDirtied(operation: RoxOperation) {
        // Any dirtied operation in either chain notifies the listener; with no listener set,
        // nothing happens.
        listener?.onChanged()
    }

    fun isHeadlessRenderer() = headlessRenderer

    fun getStateHandler() = stateHandler

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun addExportOperations(vararg operations: Class<out RoxOperation>) {
        buildOperationChain(operations, isForExport = true)
    }

    fun setOperations(vararg operations: Class<out RoxOperation>) {
        buildOperationChain(operations, isForExport = false)
    }

    override fun onRebound() {
        super.onRebound()
        // Ensure all operations are registered.
        for (operationEntry in operationsByClass) {
            // Registers again the same instances that onRelease unregistered, so rebinding reuses
            // the cache instead of creating operations anew.
            stateHandler.register(operationEntry.value)
        }
    }

    override fun onRelease() {
        // GL contexts must be freed on the GL thread, so off that thread the release is posted; if
        // getGlThread returns null, nothing is posted. The unregistering below runs right away in
        // both cases.
        if (Thread.currentThread() is GlThread) {
            for (operation in operationsByClass.values) {
                operation.releaseGlContext()
            }
        } else {
            val glThread = ThreadUtils.getGlThread()
            glThread?.post { releaseAllGlContexts() }
        }

        for (operation in operationsByClass.values) {
            operation.onOperatorReleased()
            stateHandler.unregister(operation)
        }
    }

    fun render(isPreview: Boolean) {
        val startOperation = if (isPreview) {
            firstOperation
        } else {
            firstExportOperation
        }

        // Reached when the chosen chain was never built or was built from an empty class list.
        if (startOperation == null) {
            throw RuntimeException("Operator can't render, because it has no Operations")
        }
        startOperation.render(isPreview)
    }

    interface Listener {
        fun onChanged()
    }
}
