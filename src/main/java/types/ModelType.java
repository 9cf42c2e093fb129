package types;

/**
 * Has no members; it is only the type that TypedModel.getType returns.
 */
public class ModelType {
}
