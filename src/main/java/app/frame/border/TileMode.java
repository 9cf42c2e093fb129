/*
 * Chooses whether drawTiled stretches one bitmap over the whole strip or repeats scaled tiles
 * along it.
 */
package app.frame.border;

public enum TileMode {
  Stretch, Repeat
}
