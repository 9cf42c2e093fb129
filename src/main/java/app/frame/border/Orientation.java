/*
 * Tells drawPart whether a strip's center tiles repeat along x (Horizontal) or along y (Vertical).
 */
package app.frame.border;

public enum Orientation {
  Horizontal, Vertical
}
