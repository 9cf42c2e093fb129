/*
 * Maps event names to what an EditorViewBase does on the main thread: apply the background colour,
 * frame rate or canvas transformation, update layer sizes, redraw, and start an export render.
 * Each handler casts the owner to EditorViewBase and, where it needs one, fetches the state from
 * the dispatcher by class. The table starts from SurfaceUiViewCalls' main-thread calls, so those
 * events reach this view too.
 */
package ly.img.android.pesdk.backend.views;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * The calls of {@link EditorViewBase}: those of its surface view, and the states that change what
 * it draws (background colour, frame rate, canvas transformation, layers, UI overlay, export).
 */
public class EditorViewBaseCalls implements ActionRegistry {

  /**
   * A copy of that table, so the entries put below add to it without changing SurfaceUiViewCalls;
   * a key put here would replace the inherited entry.
   */
  private static final HashMap<String, EventHandler> mainThreadCalls =
      new HashMap<>(ly.img.android.pesdk.backend.views.abstracts.SurfaceUiViewCalls.mainThreadCalls);

  static {
    mainThreadCalls.put("LayerListSettings.BACKGROUND_COLOR", (dispatcher, owner, delayed) ->
        ((EditorViewBase) owner).applyBackgroundColor(dispatcher.getStateByClass(LayerListSettings.class)));
    mainThreadCalls.put("LoadState.SOURCE_INFO", (dispatcher, owner, delayed) ->
        ((EditorViewBase) owner).applyFrameRate(dispatcher.getStateByClass(LoadState.class)));
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", (dispatcher, owner, delayed) ->
        ((EditorViewBase) owner).applyShowState(dispatcher.getStateByClass(EditorShowState.class)));
    mainThreadCalls.put("LayerListSettings.LAYER_LIST", (dispatcher, owner, delayed) -> ((EditorViewBase) owner).updateLayerSizes());
    mainThreadCalls.put("EditorShowState.UI_OVERLAY_INVALID", (dispatcher, owner, delayed) -> ((EditorViewBase) owner).redraw());
    // An export renders the export chain (ending in the save operation) in the background.
    mainThreadCalls.put("EditorSaveState.EXPORT_START", (dispatcher, owner, delayed) -> {
      ((EditorViewBase) owner).requestBackgroundRender();
      ((EditorViewBase) owner).renderBackground();
    });
  }

  /**
   * There are no synchronous or worker-thread calls; both tables stay empty.
   */
  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  /**
   * The init call does nothing.
   */
  private static final EventHandler initCall = (dispatcher, owner, delayed) -> {
  };

  @Override
  public EventHandler getInitCall() {
    return initCall;
  }

  @Override
  public Map<String, EventHandler> getMainThreadCalls() {
    // The static map itself is returned and is shared by every instance.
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
