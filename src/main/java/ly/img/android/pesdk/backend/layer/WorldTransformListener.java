/*
 * Delivers transformation changes in EditorShowState to an ImageStickerLayer notifier on the main
 * thread; the synchronous and worker-thread maps stay empty. The static maps and the init call are
 * shared by every instance. The init call posts the same callback to the main thread when the
 * dispatcher reports that the transformation has changed, and the notifier is cast with no check.
 */
package ly.img.android.pesdk.backend.layer;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class WorldTransformListener implements ActionRegistry {
  /**
   * These two maps are filled by their initializers, which run before the static block below
   * because they come first in the source, so mainThreadCalls already exists when the block adds
   * to it.
   */
  private static final HashMap<String, ActionRegistry.EventHandler> synchronyCalls = new HashMap<>();
  private static final HashMap<String, ActionRegistry.EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls;
  private static EventHandler initCall;

  public WorldTransformListener() {
  }

  @Override
  public EventHandler getInitCall() {
    return initCall;
  }

  @Override
  public Map<String, EventHandler> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map<String, EventHandler> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map<String, EventHandler> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  static {
    mainThreadCalls.put(
        "EditorShowState.TRANSFORMATION",
        (dispatcher, notifier, issueNative) -> ((ImageStickerLayer) notifier)
            .onWorldTransformationChanged(
                dispatcher.getState(EditorShowState.class)));
    workerThreadCalls = new HashMap<>();
    initCall = (dispatcher, notifier, issueNative) -> {
      ImageStickerLayer spriteLayer = (ImageStickerLayer) notifier;
      if (dispatcher.hasChanged("EditorShowState.TRANSFORMATION")) {
        // The state is fetched inside the runnable, so the layer gets the state as it is when the
        // runnable runs on the main thread.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            spriteLayer.onWorldTransformationChanged(
                dispatcher.getState(EditorShowState.class));
          }
        });
      }
    };
  }
}
