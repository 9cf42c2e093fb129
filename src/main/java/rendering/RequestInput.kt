/*
 * MutableRequest implements it and returns itself as the request.
 */
package rendering

import render.RenderRequest

/** What is handed to an operation's source: the request to render. */
interface RequestInput {
  val request: RenderRequest
}
