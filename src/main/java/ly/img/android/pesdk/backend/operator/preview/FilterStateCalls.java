/*
 * Routes the filter settings' change events to a GlFilterOperation so that its next render
 * redraws. Three static tables map event names to handlers; only the synchronous one has entries,
 * one each for filter and intensity changes. A separate init call asks the dispatcher whether
 * either event changed. Every handler casts the passed object to GlFilterOperation and calls
 * flagAsDirty on it, so the registry works only with that operation.
 */
package ly.img.android.pesdk.backend.operator.preview;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

public class FilterStateCalls implements ActionRegistry {

    /**
     * The static block builds the three tables once, and the getters below hand the same maps to
     * every instance.
     */
    private final static HashMap<String, ActionRegistry.EventHandler> synchronyCalls;
    private final static HashMap<String, ActionRegistry.EventHandler> workerThreadCalls;
    private final static HashMap<String, ActionRegistry.EventHandler> mainThreadCalls;

    private static ActionRegistry.EventHandler initCall;

    static {
        synchronyCalls = new HashMap<>();
        synchronyCalls.put("FilterSettings.FILTER", FilterStateCalls::onFilterChanged);
        synchronyCalls.put("FilterSettings.INTENSITY", FilterStateCalls::onIntensityChanged);

        mainThreadCalls = new HashMap<>();

        workerThreadCalls = new HashMap<>();

        // Unlike the synchronous handlers, this one asks the dispatcher which events changed and
        // flags the operation only when the filter or the intensity is among them.
        initCall = FilterStateCalls::onFilterOrIntensityChanged;
    }

    private static void onFilterChanged(
            final ActionDispatcher actionDispatcher,
            final Object object,
            final boolean alone) {

        GlFilterOperation glFilterOperation = (GlFilterOperation) object;
        glFilterOperation.flagAsDirty();
    }

    private static void onIntensityChanged(
            final ActionDispatcher actionDispatcher,
            final Object object,
            final boolean alone) {

        GlFilterOperation glFilterOperation = (GlFilterOperation) object;
        glFilterOperation.flagAsDirty();
    }

    private static void onFilterOrIntensityChanged(
            final ActionDispatcher actionDispatcher,
            final Object object,
            final boolean alone) {

        GlFilterOperation glFilterOperation = (GlFilterOperation) object;

        // Either key is enough: an intensity change with an unchanged filter still marks the
        // operation dirty.
        if (actionDispatcher.isChanged("FilterSettings.FILTER")
                || actionDispatcher.isChanged("FilterSettings.INTENSITY")) {
            glFilterOperation.flagAsDirty();
        }
    }

    @Override
    public Map<String, ActionRegistry.EventHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, ActionRegistry.EventHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, ActionRegistry.EventHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    public EventHandler getInitCall() {
        return initCall;
    }
}
