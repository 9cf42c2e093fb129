/*
 * Tells the event dispatcher how a RoxAdjustOperation reacts to named events. Its one handler,
 * under "ColorAdjustmentSettings.PREVIEW_DIRTY", calls flagAsDirty on the owner. The init call
 * does the same at setup when the dispatcher already reports that event. All maps are static, so
 * every instance hands out the same ones.
 */
package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

public class AdjustOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    synchronyCalls.put("ColorAdjustmentSettings.PREVIEW_DIRTY", (dispatcher, owner, delayed) -> {
      ((RoxAdjustOperation) owner).flagAsDirty();
    });
  }

  /**
   * Empty, so this operation has no main-thread or worker handlers; the getters return these live
   * maps, not copies.
   */
  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxAdjustOperation operation = (RoxAdjustOperation) owner;
    if (dispatcher.hasEvent("ColorAdjustmentSettings.PREVIEW_DIRTY")) {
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
