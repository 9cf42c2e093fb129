/*
 * An interface through which callers obtain the editor's StateHandler without knowing the concrete
 * context.
 */
package base;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/** A context of the editor: it gives access to the editor's state handler. */
public interface BaseContext {
  StateHandler getStateHandler();
}
