package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes editor state events to a RoxScreenOperation, marking its preview for redraw when the
 * editor show state reports it dirty or the colour pipette moves.
 */
public class ScreenOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    // Runs on the dispatching thread, so the operation is flagged before the event call returns.
    synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", (dispatcher, owner, delayed) -> {
      ((RoxScreenOperation) owner).flagAsDirty();
    });
  }

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

  static {
    // The pipette moved or was activated: the screen is drawn again, which samples it there. Run
    // on the main thread, after the move has asked the pipette to sample again (requestReset).
    mainThreadCalls.put("ColorPipetteState.POSITION", (dispatcher, owner, delayed) -> {
      ((RoxScreenOperation) owner).flagAsDirty();
    });
  }

  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  /**
   * Catches an event raised before this operation registered; without it the first preview could
   * stay stale.
   */
  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxScreenOperation operation = (RoxScreenOperation) owner;
    if (dispatcher.hasEvent("EditorShowState.PREVIEW_DIRTY")) {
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
