/*
 * Empty type declaring no fields or methods; instances carry no state.
 */
package app.options;

public class NoOpOptions {
}
