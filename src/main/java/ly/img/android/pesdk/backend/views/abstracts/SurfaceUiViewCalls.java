/*
 * Maps event names to what a SurfaceUiView does on the main thread: it inherits
 * GlRenderSurfaceViewCalls' main-thread calls and adds resuming rendering when the editor resumes.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/** The calls of {@link SurfaceUiView}: those of its surface view, and a resumed editor resumes rendering. */
public class SurfaceUiViewCalls implements ActionRegistry {

  /**
   * Public so EditorViewBaseCalls can copy it; it is itself a copy, so the put below leaves
   * GlRenderSurfaceViewCalls' table unchanged.
   */
  public static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>(ly.img.android.opengl.egl.GlRenderSurfaceViewCalls.mainThreadCalls);

  static {
    mainThreadCalls.put("EditorShowState.RESUME", (dispatcher, owner, delayed) -> ((SurfaceUiView) owner).resumeRendering());
  }

  /**
   * There are no synchronous or worker-thread calls, and the init call does nothing.
   */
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
