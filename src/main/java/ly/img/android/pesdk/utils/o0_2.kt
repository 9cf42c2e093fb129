package ly.img.android.pesdk.utils

/** A named thread that runs [loop] with itself as the loop's switch. */
class o0_2(name: String, private val loop: (m0_2) -> Unit) : Thread(name), m0_2 {
  @Volatile
  override var a = true

  override fun run() = loop(this)

  /** Waits for the loop to end; with turnOff true it is switched off first. */
  fun o(turnOff: Boolean) {
    if (turnOff) a = false
    if (currentThread() !== this && isAlive) join()
  }
}
