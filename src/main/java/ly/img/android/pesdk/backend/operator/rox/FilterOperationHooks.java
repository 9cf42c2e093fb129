package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks a RoxFilterOperation dirty when the chosen filter or its intensity changes. Both keys in
 * the synchrony map call flagAsDirty. The init call checks the same two keys through hasEvent and
 * flags the owner at setup if either is reported. No main-thread or worker handlers exist.
 */
public class FilterOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    // Neither handler uses dispatcher or delayed; each casts the owner and flags it, and a
    // different owner type fails with ClassCastException.
    synchronyCalls.put("FilterSettings.FILTER", (dispatcher, owner, delayed) -> {
      ((RoxFilterOperation) owner).flagAsDirty();
    });
    synchronyCalls.put("FilterSettings.INTENSITY", (dispatcher, owner, delayed) -> {
      ((RoxFilterOperation) owner).flagAsDirty();
    });
  }

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxFilterOperation operation = (RoxFilterOperation) owner;
    if (dispatcher.hasEvent("FilterSettings.FILTER")
        || dispatcher.hasEvent("FilterSettings.INTENSITY")) {
      operation.flagAsDirty();
    }

  };

  @Override
  public EventHandler getInitCall() {
    return initCall;
  }

  @Override
  public Map<String, EventHandler> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map<String, EventHandler> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map<String, EventHandler> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
