/*
 * A delegating ReactNativeHost: it answers the developer-support flag by a direct call on the
 * wrapped host, and the two protected methods by reflection on ReactNativeHost.
 */
package lifecycle;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Wraps the app's React host and hands every call on to it, so lifecycle code sees the host
 * through one object.
 */
public class HostWrapper extends ReactNativeHost {
  private final ReactNativeHost host;

  public HostWrapper(Application application, ReactNativeHost host) {
    // The superclass gets the application; only the three overrides below reach the wrapped host.
    super(application);
    this.host = host;
  }

  @Override
  public boolean getUseDeveloperSupport() {
    return host.getUseDeveloperSupport();
  }

  @Override
  protected String getJSMainModuleName() {
    // The result type is inferred from the return type, so a wrong name or type fails only at run
    // time.
    return call("getJSMainModuleName");
  }

  @Override
  protected List<ReactPackage> getPackages() {
    return call("getPackages");
  }

  // The wrapped host's own methods are protected in another package: reached by reflection.
  @SuppressWarnings("unchecked")
  private <T> T call(String name) {
    try {
      // Looked up on ReactNativeHost, so invoke dispatches to the wrapped host's own override.
      Method method = ReactNativeHost.class.getDeclaredMethod(name);
      method.setAccessible(true);
      return (T) method.invoke(host);
    } catch (ReflectiveOperationException e) {
      // A failed lookup or invoke, including an exception thrown inside the wrapped method,
      // surfaces as an unchecked exception.
      throw new IllegalStateException(e);
    }
  }
}
