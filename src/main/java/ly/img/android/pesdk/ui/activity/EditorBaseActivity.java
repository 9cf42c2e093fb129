package ly.img.android.pesdk.ui.activity;

import license.AppContext;
import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import license.SettingsHolder;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.utils.ThreadUtils;
import helper.ActivityHelper;

/**
 * This class is the Base Activity used by all Views in this UI lib.
 */
public class EditorBaseActivity extends androidx.appcompat.app.AppCompatActivity implements EditorUiContext {
  /**
   * Size of the on-disk HTTP response cache in megabytes; it is read only when the cache is
   * installed, so changing it later affects only installs that come after.
   */
  public static int cacheSizeMb = 12;
  /**
   * Bundle key under which the settings list is saved and read back; onSaveInstanceState and
   * initStateManager must use the same key.
   */
  private static String settingsListKey = "settingsList";

  /**
   * Returns a LayoutInflater that uses the given theme as default for all inflated views.
   *
   * @param themeContext the context that is used to create the LayoutInflater
   * @param defaultTheme the theme that should set as default
   * @return the themed LayoutInflater
   */
  public static LayoutInflater inflaterForTheme(Context themeContext, int defaultTheme) {
    // Editor contexts build their own themed inflater so that views inflated through them keep the
    // editor's wrapper chain.
    if (themeContext instanceof EditorUiContext) {
      return ((EditorUiContext) themeContext).getThemedInflater(defaultTheme);
    } else {
      return LayoutInflater.from(new ContextThemeWrapper(themeContext, defaultTheme));
    }
  }

  /**
   * Returns the LayoutInflater of the given context.
   *
   * @param context the context that is used to create the LayoutInflater
   * @return the LayoutInflater of the context
   */
  public static LayoutInflater inflaterFor(Context context) {
    if (context instanceof EditorUiContext) {
      return ((EditorUiContext) context).getContextInflater();
    } else {
      return LayoutInflater.from(context);
    }
  }

  /**
   * @param context needs to be a EditorUiContext
   * @return the themedContext from the original activity
   */
  public static ThemedContextWrapper themedContextOf(Context context) {
    // Only editor contexts carry a themed wrapper, so any other context is rejected here rather
    // than returning null.
    if (!(context instanceof EditorUiContext)) {
      throw new IllegalArgumentException("Context needs to be an ImgLyContext");
    }
    return ((EditorUiContext) context).getThemedContext(0);
  }

  private LayoutInflater inflater;

  private ActivityHelper themeHelper;
  private ThemedContextWrapper themeContext;
  private EditorPreview preview;
  private int requestCounter = 0;
  /**
   * Maps each request code to its callback; an entry is removed when its result arrives, and all
   * entries are dropped on finish.
   */
  private final HashMap<Integer, ResultListener> resultListeners = new HashMap<>();
  private AbstractEditorBuilder intentConfig = null;
  protected String sourceUri = null;
  protected String outputUri = null;
  private StateHandler stateManager = null;
  /**
   * A fair lock, so threads waiting to create the state manager get it in arrival order.
   */
  private Lock stateLock = new ReentrantLock(true);

  @SuppressWarnings("WeakerAccess")
  @Override
  public ThemedContextWrapper getThemedContext(int defaultTheme) {
    // Theme 0 means the activity's current theme and returns the shared wrapper; any other theme
    // gets a new wrapper on every call.
    if (defaultTheme == 0) {
      return themeContext;
    } else {
      return new ThemedContextWrapper(this, defaultTheme);
    }
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  public LayoutInflater getThemedInflater(int defaultTheme) {
    if (defaultTheme == 0) {
      return inflater;
    } else {
      return LayoutInflater.from(new ThemedContextWrapper(this, defaultTheme));
    }
  }

  @Override
  public EditorBaseActivity getEditorActivity() {
    return this;
  }

  /**
   * Searches for the EditorPreview.
   *
   * @return the EditorPreview or null
   */
  @SuppressWarnings("unused")
  public EditorPreview findEditorPreview(ViewGroup viewGroup) {
    // Depth-first search that returns the first preview in child order, or null if the tree has
    // none.
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View child = viewGroup.getChildAt(i);
      if (child instanceof EditorPreview) {
        return (EditorPreview) child;
      } else if (child instanceof ViewGroup) {
        EditorPreview find = findEditorPreview((ViewGroup) child);
        if (find != null) {
          return find;
        }
      }
    }
    return null;
  }

  /**
   * Starts an new Activity for an Result.
   *
   * @param intent         the intent to start another Activity
   * @param resultListener the callback when the activity finished
   */
  public void startForResult(final Intent intent, final ResultListener resultListener) {
    // The counter and the listener map are touched only on the main thread, so two requests can
    // never share a request code.
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        int requestCode = requestCounter++;
        resultListeners.put(requestCode, resultListener);
        startActivityForResult(intent, requestCode);
      }
    });
  }


  /**
   * @returns the EditorPreview
   */
  public EditorPreview getPreview() {
    // The lookup result is cached only when it is non-null, so a missing preview is searched for
    // again on the next call.
    if (preview == null) {
      preview = findEditorPreview((ViewGroup) getWindow().getDecorView().getRootView());
    }

    return preview;
  }

  /**
   * Get the intent config object for this editor type.
   * It is created from the intent on first access.
   *
   * @return the config object
   */
  @SuppressWarnings("unused")
  public AbstractEditorBuilder getIntentConfig() {
    if (intentConfig != null) {
      return intentConfig;
    }
    // Built from the launching intent on first use and then reused until onDestroy clears it on
    // finish.
    return intentConfig = AbstractEditorBuilder.builderFor(super.getIntent());
  }


  /**
   * This method returns an instance of an state holder which may hold a StateManager instance;
   *
   * @return null by default; or an instance of an state holder; or an instance of StateManager as state holder;
   */
  protected SettingsHolder getStateSource() {
    return null;
  }

  /**
   * Create an HttpResponseCache to store online http/https request on the disk.
   */
  protected void installHttpCache() {
    try {
      // Uses external cache storage when it exists and falls back to internal cache storage
      // otherwise, for example when no external storage is mounted.
      File httpCacheDir = AppContext.getAppContext().getExternalCacheDir();
      if (httpCacheDir == null || !httpCacheDir.exists()) {
        httpCacheDir = AppContext.getAppContext().getCacheDir();
      }

      // Converts megabytes to bytes; the default of 12 gives 1024 * 1024 * 12 = 12582912 bytes.
      final int size = 1024 * 1024 * cacheSizeMb;
      HttpResponseCache.install(new File(httpCacheDir, "http"), size);
    } catch (IOException e) {
      // A failed install is only logged, and the editor then runs without an HTTP cache.
      e.printStackTrace();
    }
  }


  /**
   * Init the stateManager.
   *
   * @param savedInstanceState the state that bypass the current States.
   * @return true if a state manager was created.
   */
  public boolean initStateManager(Bundle savedInstanceState) {
    // The lock makes check-and-create atomic, so concurrent callers never build two state
    // managers. If creation throws, the lock is not released.
    stateLock.lock();
    boolean createManager = false;
    if (stateManager == null) {
      // A handler kept from a previous instance takes priority. It is then only re-bound to this
      // activity, and no settings are read.
      StateHandler stateHandler = (StateHandler) getLastCustomNonConfigurationInstance();
      if (stateHandler == null) {
        // Next priority is the settings list saved in the bundle; with no bundle or no saved list,
        // the intent config is used.
        SettingsList settingsList = savedInstanceState == null ?
          null :
          (SettingsList) savedInstanceState.getParcelable(settingsListKey);

        if (settingsList != null) {
          stateHandler = new StateHandler(this, settingsList);
        }

        if (stateHandler == null) {
          settingsList = getIntentConfig().getSettingsList();
          SettingsHolder stateSource = getStateSource();
          if (stateSource == null) {
            stateHandler = new StateHandler(this, settingsList);
          } else {
            stateHandler = new StateHandler(this, stateSource, settingsList);
          }
        }

        // Whichever settings list built the handler is released here once the handler has been
        // created.
        settingsList.release();
      }

      // Binds the handler, whether new or retained, to this activity before publishing it in the
      // field.
      stateHandler.switchHandler(this);
      stateManager = stateHandler;

      createManager = true;
    }
    stateLock.unlock();
    return createManager;
  }


  /**
   * Force the Response Cache to flush the queue on disk.
   */
  protected void flushHttpCache() {
    HttpResponseCache installed = HttpResponseCache.getInstalled();

    if (installed != null) {
      installed.flush();
    }
  }

  @Override
  public AssetConfig getAssetConfig() {
    return getStateHandler().getState(AssetConfig.class);
  }

  // Retains the state handler and hands it out as the retained instance
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // The handler is retained before being handed out, so it outlives this instance and can be
    // picked up again through getLastCustomNonConfigurationInstance().
    stateManager.retain();

    return stateManager;
  }

  @Override
  @Deprecated
  public Intent getIntent() {
    return super.getIntent();
  }


  @Override
  public StateHandler getStateHandler() {
    if (stateManager == null) {
      // Lazy creation with no saved state means the settings come from the retained handler or the
      // intent.
      initStateManager(null);
    }
    return stateManager;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    final ResultListener listener = resultListeners.remove(requestCode);
    if (listener != null) {
      // The listener runs on a worker thread, not the UI thread, so a listener that touches views
      // must post back itself.
      ThreadUtils.getWorker().addTask(new ThreadUtils.NamedTask("onActivityResult") {
        @Override
        public void run() {
          listener.onResult(resultCode, data);
        }
      });
    } else {
      Log.e("IMGLY", "OnActivityResult callback is null");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    installHttpCache();

    inflater = LayoutInflater.from(this);
    themeHelper = new ActivityHelper(this);
    themeContext = new ThemedContextWrapper(this, 0);

    // The broadcast name and permission from the intent config are kept here as sourceUri and
    // outputUri.
    sourceUri = getIntentConfig().getBroadcastName();
    outputUri = getIntentConfig().getBroadcastPermission();

    // No state handler was carried over from a previous instance
    if (getLastCustomNonConfigurationInstance() == null) {
      // The GL render is acquired only by an instance that did not inherit a handler; the release
      // in onDestroy runs only when finishing.
      ThreadUtils.acquireGlRender();
    }
  }

  @Override
  protected void onDestroy() {
    // Leaves ImageSource a theme wrapper on the application context, so that it does not hold this
    // activity after it is destroyed.
    if (stateManager != null) {
      int themeRes = stateManager.getState(UiConfigTheme.class).getThemeRes();
      ImageSource.setContextThemeWrapper(
        new ContextThemeWrapper(AppContext.getAppContext(), themeRes)
      );
    }

    // Rendering and references are torn down only when finishing; a configuration-change destroy
    // keeps them for the next instance.
    if (isFinishing()) {
      EditorPreview preview = getPreview();
      if (preview != null) {
        preview.releaseRendering();
      }
      flushHttpCache();
      ThreadUtils.saveReleaseGlRender();

      resultListeners.clear();
      intentConfig = null;
      stateManager = null;
      themeContext = null;
      inflater = null;
      themeHelper = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    EditorPreview preview = getPreview();
    if (preview != null) {
      preview.pauseRendering();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    EditorPreview preview = getPreview();
    if (preview != null) {
      preview.resumeRendering2();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // On configuration changes the handler carries over as the retained instance, so the settings
    // are parcelled only for a real process-level save.
    if (isChangingConfigurations() == false) {
      // Save state Manager only if it really needed
      outState.putParcelable(settingsListKey, getStateHandler().getSettingsList());
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public LayoutInflater getContextInflater() {
    return inflater;
  }

  /**
   * This class is a special ThemeContextWrapper that adds some special handling for the activityRef.
   */
  public static class ThemedContextWrapper extends ContextThemeWrapper implements EditorUiContext {
    private final WeakReference<EditorBaseActivity> activityRef;

    public ThemedContextWrapper(EditorBaseActivity activity, int themeResId) {
      super(activity, themeResId);
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public ThemedContextWrapper getThemedContext(int defaultTheme) {
      // All calls go through the weak reference, so they throw once the activity has been
      // collected.
      return activityRef.get().getThemedContext(defaultTheme);
    }

    @Override
    public LayoutInflater getThemedInflater(int defaultTheme) {
      return activityRef.get().getThemedInflater(defaultTheme);
    }

    @Override
    public EditorBaseActivity getEditorActivity() {
      return activityRef.get();
    }

    @Override
    public AssetConfig getAssetConfig() {
      return activityRef.get().getAssetConfig();
    }

    @Override
    public StateHandler getStateHandler() {
      return activityRef.get().getStateHandler();
    }

    @Override
    public LayoutInflater getContextInflater() {
      return activityRef.get().inflater;
    }
  }

  /**
   * Overrides the current theme and re inflate chain for further inflation
   * @param id the id of the theme to change
   */
  @Override
  public void setTheme(int id) {
    super.setTheme(id);
    // Rebuilds every cached inflater and wrapper from the new theme, so inflation that follows
    // uses it.
    inflater = LayoutInflater.from(new ThemedContextWrapper(this, id));
    themeHelper = new ActivityHelper(new ThemedContextWrapper(this, id));
    themeContext = new ThemedContextWrapper(this, id);

    ImageSource.setContextThemeWrapper(new ThemedContextWrapper(this, id));
  }

  /**
   * An listener that will be called if the startActivityForResult() activity exits.
   */
  public interface ResultListener {
    /**
     * @param resultCode the result code
     * @param data       the resulting data
     */
    void onResult(int resultCode, Intent data);
  }

}
