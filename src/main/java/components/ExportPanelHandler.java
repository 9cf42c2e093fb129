/*
 * Implements the action registry with an init call that does nothing and empty maps of main
 * thread, synchronous and worker thread calls, so a registered object has no handlers to run.
 */
package components;

import java.util.Collections;
import java.util.Map;

import events.ActionRegistry;

/** The calls table of {@link ExportPanelKey}: objects registered under it get no state events. */
public class ExportPanelHandler implements ActionRegistry {
    /**
     * One shared no-op handler, returned by every getInitCall.
     */
    private static final EventHandler initCall = (dispatcher, impl, isRevert) -> { };

    @Override
    public EventHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, EventHandler> getMainThreadCalls() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, EventHandler> getSynchronyCalls() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, EventHandler> getWorkerThreadCalls() {
        return Collections.emptyMap();
    }
}
