package ly.img.android.pesdk.backend.operator.rox;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes watermark setting events to a RoxWatermarkOperation, all through the synchrony map. A new
 * image calls reset, alignment or inset calls refresh, and size calls markDirty. The main-thread
 * and worker maps stay empty. The init call only casts the owner, so no setting is replayed at
 * setup, and the first effect comes from the next handled event.
 */
public class WatermarkOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    // Alignment and inset both affect where the watermark sits, so both keys call refresh.
    synchronyCalls.put("WatermarkSettings.ALIGNMENT", (dispatcher, owner, delayed) -> {
      ((RoxWatermarkOperation) owner).refresh();
    });
    // The image key is the only one routed to reset rather than refresh or markDirty.
    synchronyCalls.put("WatermarkSettings.IMAGE", (dispatcher, owner, delayed) -> {
      ((RoxWatermarkOperation) owner).reset();
    });
    synchronyCalls.put("WatermarkSettings.INSET", (dispatcher, owner, delayed) -> {
      ((RoxWatermarkOperation) owner).refresh();
    });
    // Size changes call markDirty, a separate path from both reset and refresh.
    synchronyCalls.put("WatermarkSettings.SIZE", (dispatcher, owner, delayed) -> {
      ((RoxWatermarkOperation) owner).markDirty();
    });
  }

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  /**
   * Checks no events, unlike the other operations' init calls.
   */
  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxWatermarkOperation operation = (RoxWatermarkOperation) owner;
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
