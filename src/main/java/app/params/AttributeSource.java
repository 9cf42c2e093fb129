/*
 * Declares a single accessor that returns a map of named attribute values.
 */
package app.params;

import java.util.Map;

public interface AttributeSource {
    Map<String, Object> getAttributes();
}
