package format;

/**
 * Has no members; options only hold it and hand it to PresetFactory and PartBuilder.
 */
public class Mode {
}
