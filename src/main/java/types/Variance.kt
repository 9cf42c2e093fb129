/*
 * Lists the three variances a type can be used with: in, out, or neither.
 */
package types

enum class Variance { IN_VARIANCE, OUT_VARIANCE, INVARIANT }
