/*
 * Contract for models that report their kind as a ModelType.
 */
package app.model;

import types.ModelType;

public interface TypedModel {
    ModelType getType();
}
