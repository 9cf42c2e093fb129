package ly.img.android.pesdk.backend.operator.rox;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a RoxVideoCompositionOperation to export, seek, playback and source events. Synchrony
 * handlers mostly call refreshAudioState; REQUEST_NEXT_FRAME calls onFrameTick and a new source
 * calls resetSeekPending. Worker handlers seek on resume, play when the video list changes, and on
 * export done hand delayedExportCallback to the dispatcher, which later pauses the owner. The init
 * call replays only the LoadSettings.SOURCE case.
 */
public class VideoCompositionOperationHooks implements ActionRegistry {

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

  static {
    // EXPORT_DONE is also a worker key; this handler only refreshes audio state, while the worker
    // one schedules the pause.
    synchronyCalls.put("EditorSaveState.EXPORT_DONE", (dispatcher, owner, delayed) -> {
      ((RoxVideoCompositionOperation) owner).refreshAudioState();
    });
    // Unlike the other audio handlers, export start also calls onReset, after refreshAudioState.
    synchronyCalls.put("EditorSaveState.EXPORT_START", (dispatcher, owner, delayed) -> {
      RoxVideoCompositionOperation operation = (RoxVideoCompositionOperation) owner;
      operation.refreshAudioState();
      operation.onReset();
    });
    synchronyCalls.put("LoadSettings.SOURCE", (dispatcher, owner, delayed) -> {
      ((RoxVideoCompositionOperation) owner).resetSeekPending();
    });
    synchronyCalls
        .put("VideoState.REQUEST_NEXT_FRAME", (dispatcher, owner, delayed) -> {
          ((RoxVideoCompositionOperation) owner).onFrameTick();
        });
    synchronyCalls.put("VideoState.SEEK_START", (dispatcher, owner, delayed) -> {
      ((RoxVideoCompositionOperation) owner).refreshAudioState();
    });
    synchronyCalls.put("VideoState.SEEK_STOP", (dispatcher, owner, delayed) -> {
      ((RoxVideoCompositionOperation) owner).refreshAudioState();
    });
    synchronyCalls.put("VideoState.VIDEO_START", (dispatcher, owner, delayed) -> {
      ((RoxVideoCompositionOperation) owner).refreshAudioState();
    });
    synchronyCalls.put("VideoState.VIDEO_STOP", (dispatcher, owner, delayed) -> {
      ((RoxVideoCompositionOperation) owner).refreshAudioState();
    });
  }

  private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  /**
   * A single static callback serves every owner, because the dispatcher passes the owner back in
   * instead of the callback capturing it.
   */
  private static final ActionDispatcher.DispatchCallback delayedExportCallback = (dispatcher, owner) -> {
    RoxVideoCompositionOperation operation = (RoxVideoCompositionOperation) owner;
    operation.onPause();
  };

  static {
    workerThreadCalls.put("EditorSaveState.EXPORT_DONE", (dispatcher, owner, delayed) -> {
      // Nothing is paused now: runDelayed is given 1000, this owner and the callback, and onPause
      // runs only when the dispatcher fires it.
      dispatcher.runDelayed(1000, (RoxVideoCompositionOperation) owner, delayedExportCallback);
    });
    workerThreadCalls.put("EditorShowState.RESUME", (dispatcher, owner, delayed) -> {
      ((RoxVideoCompositionOperation) owner).onSeek();
    });
    workerThreadCalls
        .put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (dispatcher, owner, delayed) -> {
          ((RoxVideoCompositionOperation) owner).onPlay();
        });
  }

  /**
   * Only the source event is checked at setup; export, seek and playback events are not replayed
   * here.
   */
  private static EventHandler initCall = (dispatcher, owner, delayed) -> {
    RoxVideoCompositionOperation operation = (RoxVideoCompositionOperation) owner;
    if (dispatcher.hasEvent("LoadSettings.SOURCE")) {
      operation.resetSeekPending();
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
