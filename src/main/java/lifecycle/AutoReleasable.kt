/*
 * A single-method contract; implementers decide what release frees and how repeated calls behave.
 */
package lifecycle

/** Something that holds resources until release() is called. */
interface AutoReleasable {
  fun release()
}
