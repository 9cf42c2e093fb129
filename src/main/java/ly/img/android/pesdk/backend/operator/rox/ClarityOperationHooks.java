package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks a RoxClarityOperation dirty whenever "ColorAdjustmentSettings.CLARITY" is handled through
 * the synchrony map. The init call repeats that check through hasEvent, so an event the dispatcher
 * already reports still flags the owner at setup.
 */
public class ClarityOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    synchronyCalls.put("ColorAdjustmentSettings.CLARITY", (dispatcher, owner, delayed) -> {
      ((RoxClarityOperation) owner).flagAsDirty();
    });
  }

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  /**
   * Checks the same single key the synchrony map handles; the owner is flagged at most once here,
   * and only if hasEvent returns true.
   */
  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxClarityOperation operation = (RoxClarityOperation) owner;
    if (dispatcher.hasEvent("ColorAdjustmentSettings.CLARITY")) {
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
