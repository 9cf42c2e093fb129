/*
 * Runs the loop lambda on its own thread, passing itself as the switch.
 */
package ly.img.android.pesdk.utils

/** A named thread that runs [loop] with itself as the loop's switch. */
class LoopThread(name: String, private val loop: (LoopSwitch) -> Unit) : Thread(name), LoopSwitch {
  @Volatile
  override var isRunning = true

  override fun run() = loop(this)

  /** Waits for the loop to end; with turnOff true it is switched off first. */
  fun join(turnOff: Boolean) {
    if (turnOff) isRunning = false
    // The join is skipped on the loop thread itself, which could never see its own end.
    if (currentThread() !== this && isAlive) join()
  }
}
