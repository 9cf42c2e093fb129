/*
 * Defines the kinds of call that can be recorded, currently one.
 */
package invocation

enum class CallKind {
    MethodCalled,
}
