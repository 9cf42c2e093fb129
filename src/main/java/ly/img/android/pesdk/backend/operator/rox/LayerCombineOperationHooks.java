package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks a RoxLayerCombineOperation dirty when the canvas mode, history, layer list, layer preview
 * or transformation changes. Each of the five synchrony keys calls flagAsDirty with no other work.
 * The init call tests the same five keys through hasEvent, so state already reported before setup
 * still leaves the owner flagged.
 */
public class LayerCombineOperationHooks implements ActionRegistry {

  /**
   * Every entry does the same thing, so adding a key here without adding it to initCall means that
   * event only flags the owner after setup, never at it.
   */
  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    synchronyCalls.put("EditorShowState.CANVAS_MODE", (dispatcher, owner, delayed) -> {
      ((RoxLayerCombineOperation) owner).flagAsDirty();
    });
    synchronyCalls.put("HistoryState.HISTORY_CREATED", (dispatcher, owner, delayed) -> {
      ((RoxLayerCombineOperation) owner).flagAsDirty();
    });
    synchronyCalls.put("LayerListSettings.LAYER_LIST", (dispatcher, owner, delayed) -> {
      ((RoxLayerCombineOperation) owner).flagAsDirty();
    });
    synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", (dispatcher, owner, delayed) -> {
      ((RoxLayerCombineOperation) owner).flagAsDirty();
    });
    synchronyCalls.put("TransformSettings.TRANSFORMATION", (dispatcher, owner, delayed) -> {
      ((RoxLayerCombineOperation) owner).flagAsDirty();
    });
  }

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  /**
   * For example, if both CANVAS_MODE and LAYER_LIST are reported, || stops at CANVAS_MODE and
   * flagAsDirty is called once; with none reported, nothing is called.
   */
  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxLayerCombineOperation operation = (RoxLayerCombineOperation) owner;
    if (dispatcher.hasEvent("EditorShowState.CANVAS_MODE")
        || dispatcher.hasEvent("HistoryState.HISTORY_CREATED")
        || dispatcher.hasEvent("LayerListSettings.LAYER_LIST")
        || dispatcher.hasEvent("LayerListSettings.PREVIEW_DIRTY")
        || dispatcher.hasEvent("TransformSettings.TRANSFORMATION")) {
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
