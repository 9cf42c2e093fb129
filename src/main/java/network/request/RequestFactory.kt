/*
 * Turns a batch of raw events and metadata into one network request.
 */
package network.request

import batch.RawBatchEvent
import context.RequestContext

fun interface RequestFactory {
    fun createRequest(context: RequestContext, batchData: List<RawBatchEvent>, batchMetadata: ByteArray): Request
}
