/*
 * Binds editor events to a TextLayerRenderer notifier. A horizontal flip in TransformSettings
 * resyncs its mirror state synchronously, and a transformation change in EditorShowState is
 * handled on the main thread. The maps and the init call are static and shared by every instance,
 * and no worker-thread handler is registered. The init call replays whichever of the two events
 * the dispatcher reports as changed, posting the transformation callback to the main thread and
 * running the mirror sync inline.
 */
package ly.img.android.pesdk.backend.layer;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FlipTransformCallbacks implements ActionRegistry {
  private static final HashMap<String, EventHandler> synchronyCalls;
  private static final HashMap<String, EventHandler> mainThreadCalls;
  private static final HashMap<String, EventHandler> workerThreadCalls;
  private static EventHandler initCall;

  public FlipTransformCallbacks() {
  }

  @Override
  public EventHandler getInitCall() {
    return initCall;
  }

  @Override
  public Map<String, ActionRegistry.EventHandler> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map<String, ActionRegistry.EventHandler> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map<String, ActionRegistry.EventHandler> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  static {
    synchronyCalls = new HashMap<>();
    mainThreadCalls = new HashMap<>();
    // The notifier is cast to TextLayerRenderer with no check, so a notifier of any other type
    // fails with a ClassCastException at dispatch.
    synchronyCalls.put(
        "TransformSettings.HORIZONTAL_FLIP",
        (dispatcher, notifier, issueNative
        ) -> ((TextLayerRenderer) notifier).syncMirrorState(dispatcher
            .getState(TransformSettings.class)));
    mainThreadCalls.put(
        "EditorShowState.TRANSFORMATION",
        (dispatcher, notifier, issueNative) -> ((TextLayerRenderer) notifier)
            .onWorldTransformationChanged(
                dispatcher.getState(EditorShowState.class)));
    workerThreadCalls = new HashMap<>();
    initCall = (dispatcher, notifier, issueNative) -> {
      TextLayerRenderer spriteLayer = (TextLayerRenderer) notifier;
      if (dispatcher.hasChanged("EditorShowState.TRANSFORMATION")) {
        // The state is fetched inside the runnable, so the handler gets the state as it is when
        // the runnable runs on the main thread, not as it was when it was posted.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            spriteLayer.onWorldTransformationChanged(
                dispatcher.getState(EditorShowState.class));
          }
        });
      }

      // The mirror sync runs inline on the caller's thread, matching its synchronous map entry.
      if (dispatcher.hasChanged("TransformSettings.HORIZONTAL_FLIP")) {
        spriteLayer.syncMirrorState(dispatcher.getState(TransformSettings.class));
      }
    };
  }
}
