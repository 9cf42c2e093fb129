/*
 * Maps event names to handlers for the event dispatcher. Only EditorShowState.PREVIEW_DIRTY has a
 * handler: it runs on the main thread and asks the owning GlRenderSurfaceView for a frame. The
 * synchrony and worker maps are empty, and the init call does nothing.
 */
package ly.img.android.opengl.egl;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The calls of {@link GlRenderSurfaceView}: a dirty preview asks for a frame (the first one also builds the render
 * chain once the view has its size).
 */
public class GlRenderSurfaceViewCalls implements ActionRegistry {

  public static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

  static {
    // The owner is cast, so this entry throws for any owner that is not a GlRenderSurfaceView.
    mainThreadCalls.put("EditorShowState.PREVIEW_DIRTY", (dispatcher, owner, delayed) -> ((GlRenderSurfaceView) owner).requestRender());
  }

  private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
  private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

  private static final EventHandler initCall = (dispatcher, owner, delayed) -> {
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
