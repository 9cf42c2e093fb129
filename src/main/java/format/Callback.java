package format;

/**
 * Has no members; options only hold it and hand it back.
 */
public interface Callback {
}
