package ly.img.android.pesdk.utils

/** The switch of a loop: it goes on while [a] is true. */
interface m0_2 {
  var a: Boolean
}
