/*
 * Holds an outgoing network request: its identifiers, target, headers and raw body.
 */
package network.request

data class Request(
    val id: String,
    val description: String,
    val url: String,
    val headers: Map<String, String>,
    val body: ByteArray,
    val contentType: String?,
)
