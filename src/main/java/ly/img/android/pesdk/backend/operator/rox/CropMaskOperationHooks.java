package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks a RoxCropMaskOperation dirty when the crop aspect changes or an export starts. Both keys
 * sit in the synchrony map, and each calls flagAsDirty. The init call checks the same two keys
 * through hasEvent, and the main-thread and worker maps stay empty.
 */
public class CropMaskOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    synchronyCalls.put("ProgressState.EXPORT_START", (dispatcher, owner, delayed) -> {
      ((RoxCropMaskOperation) owner).flagAsDirty();
    });
    synchronyCalls.put("TransformSettings.ASPECT", (dispatcher, owner, delayed) -> {
      ((RoxCropMaskOperation) owner).flagAsDirty();
    });
  }

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxCropMaskOperation operation = (RoxCropMaskOperation) owner;
    // Either reported event is enough. Because || stops at the first true, flagAsDirty runs once
    // even when both events are reported.
    if (dispatcher.hasEvent("TransformSettings.ASPECT") || dispatcher.hasEvent("ProgressState.EXPORT_START")) {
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
