/*
 * UNKNOWN marks a check that has no answer yet, while YES and NO are settled outcomes.
 */
package backgroundremoval

/** Whether the background of an image can be removed: not known yet, yes or no. */
enum class BackgroundRemovalSupport {
    UNKNOWN, YES, NO
}
