package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks a RoxSharpnessOperation dirty when "ColorAdjustmentSettings.SHARPNESS" is handled through
 * the synchrony map. At setup, the init call checks the same key through hasEvent and flags the
 * owner if the dispatcher reports it. The main-thread and worker maps are empty.
 */
public class SharpnessOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    synchronyCalls.put("ColorAdjustmentSettings.SHARPNESS", (dispatcher, owner, delayed) -> {
      ((RoxSharpnessOperation) owner).flagAsDirty();
    });
  }

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  /**
   * Mirrors the only synchrony key, so the owner's dirty state at setup matches what handling that
   * event later would produce.
   */
  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxSharpnessOperation operation = (RoxSharpnessOperation) owner;
    if (dispatcher.hasEvent("ColorAdjustmentSettings.SHARPNESS")) {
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
