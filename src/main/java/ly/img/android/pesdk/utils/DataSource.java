/*
 * Registration of listeners for lists that report their changes through
 * DataSourceArrayList.Listener callbacks.
 */
package ly.img.android.pesdk.utils;

/** A list that tells its listeners about every change. */
public interface DataSource {
  void addListener(DataSourceArrayList.Listener listener);

  void removeListener(DataSourceArrayList.Listener listener);
}
