package format;

/**
 * Has no members; options hold it, and PartBuilder makes their parts from it.
 */
public class Source {
}
