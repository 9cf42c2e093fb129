package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Wires a RoxLoadOperation to a single worker-thread event, "EditorShowState.IMAGE_RECT", whose
 * handler calls onUpdateRect on the owner. The synchrony and main-thread maps stay empty, and the
 * init call only casts the owner, checking no events.
 */
public class LoadOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  static {
    workerThreadCalls.put("EditorShowState.IMAGE_RECT", (dispatcher, owner, delayed) -> {
      RoxLoadOperation operation = (RoxLoadOperation) owner;
      // When delayed is true the handler does nothing, so onUpdateRect runs only for calls made
      // with delayed false.
      if (!delayed) {
        operation.onUpdateRect();
      }
    });
  }

  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxLoadOperation operation = (RoxLoadOperation) owner;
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
