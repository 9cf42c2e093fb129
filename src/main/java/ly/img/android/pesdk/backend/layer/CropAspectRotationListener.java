/*
 * Binds editor events to a CropLayer notifier. A transformation change in EditorShowState resyncs
 * the layer's transform synchronously, while aspect and rotation changes in TransformSettings are
 * handled on the main thread. The three maps and the init call are static, filled once when the
 * class loads and shared by every instance, and no worker-thread handler is registered. The init
 * call replays whichever of the three events the dispatcher reports as already changed, posting
 * the aspect and rotation callbacks to the main thread so they run where their map entries run.
 */
package ly.img.android.pesdk.backend.layer;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class CropAspectRotationListener implements ActionRegistry {
  private static final HashMap<String, EventHandler> synchronyCalls;
  private static final HashMap<String, EventHandler> mainThreadCalls;
  private static final HashMap<String, EventHandler> workerThreadCalls;
  private static EventHandler initCall;

  public CropAspectRotationListener() {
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
    // The notifier is cast to CropLayer with no check, so registering these handlers for another
    // type fails with a ClassCastException at dispatch.
    synchronyCalls.put(
        "EditorShowState.TRANSFORMATION",
        (dispatcher, notifier, issueNative) -> ((CropLayer) notifier)
            .syncTransformFromState(dispatcher.getState(EditorShowState.class)));
    mainThreadCalls.put(
        "TransformSettings.ASPECT",
        (dispatcher, notifier, issueNative) -> ((CropLayer) notifier).onAspectChanged());
    mainThreadCalls.put(
        "TransformSettings.ROTATION",
        (dispatcher, notifier, issueNative) -> ((CropLayer) notifier).onRotationChanged());
    workerThreadCalls = new HashMap<>();
    // The transformation sync runs inline on the caller's thread, matching its synchronous map
    // entry.
    initCall = (dispatcher, notifier, issuedNative) -> {
      CropLayer cropLayer = (CropLayer) notifier;
      if (dispatcher.hasChanged("EditorShowState.TRANSFORMATION")) {
        cropLayer.syncTransformFromState(dispatcher.getState(EditorShowState.class));
      }

      if (dispatcher.hasChanged("TransformSettings.ASPECT")) {
        // Posted rather than called directly so that onAspectChanged, like its map entry, runs on
        // the main thread.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            cropLayer.onAspectChanged();
          }
        });
      }

      if (dispatcher.hasChanged("TransformSettings.ROTATION")) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            cropLayer.onRotationChanged();
          }
        });
      }
    };
  }
}
