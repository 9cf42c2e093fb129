/*
 * Flip events in TransformSettings reach the sprite layer synchronously, while transformation
 * changes in EditorShowState are handled on the main thread; no worker-thread handler is
 * registered. The static maps and the init call are built once when the class loads and are shared
 * by every instance. On init, the dispatcher's changed flags decide which callbacks are replayed:
 * the transformation one is posted to the main thread and the flip one runs inline on the caller's
 * thread.
 */
package ly.img.android.pesdk.backend.layer;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes flip and transformation events to a ObviLixSpriteLayer; the notifier is cast with no
 * check.
 */
public class FlipTransformListener implements ActionRegistry {
  private static final HashMap<String, ActionRegistry.EventHandler> synchronyCalls;
  private static final HashMap<String, ActionRegistry.EventHandler> mainThreadCalls;
  private static final HashMap<String, EventHandler> workerThreadCalls;
  private static EventHandler initCall;

  public FlipTransformListener() {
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
    synchronyCalls = new HashMap<>();
    mainThreadCalls = new HashMap<>();
    synchronyCalls.put(
        "TransformSettings.HORIZONTAL_FLIP",
        (dispatcher, notifier, issueNative) -> ((ObviLixSpriteLayer) notifier)
            .onTransformSettingsChanged(
                dispatcher.getState(TransformSettings.class)));
    mainThreadCalls.put(
        "EditorShowState.TRANSFORMATION",
        (dispatcher, notifier, issueNative) -> ((ObviLixSpriteLayer) notifier)
            .onWorldTransformationChanged(
                dispatcher.getState(EditorShowState.class)));
    workerThreadCalls = new HashMap<>();
    // Replays the callbacks for events already marked changed, each on the same thread its map
    // entry uses.
    initCall = (dispatcher, notifier, issueNative) -> {
      ObviLixSpriteLayer spriteLayer = (ObviLixSpriteLayer) notifier;
      if (dispatcher.hasChanged("EditorShowState.TRANSFORMATION")) {
        // The state is fetched when the runnable runs on the main thread, not when it is posted.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            spriteLayer.onWorldTransformationChanged(
                dispatcher.getState(EditorShowState.class));
          }
        });
      }

      if (dispatcher.hasChanged("TransformSettings.HORIZONTAL_FLIP")) {
        // Runs directly on the dispatching thread, just as the synchronous map entry for the flip
        // does.
        spriteLayer
            .onTransformSettingsChanged(dispatcher.getState(TransformSettings.class));
      }
    };
  }
}
