/*
 * A flag that a loop checks on each pass to decide whether to keep going.
 */
package ly.img.android.pesdk.utils

/** The switch of a loop: it goes on while [isRunning] is true. */
interface LoopSwitch {
  var isRunning: Boolean
}
