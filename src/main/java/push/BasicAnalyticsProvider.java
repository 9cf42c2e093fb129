/*
 * Writes one info-level log line per event, under the tag PushAnalytics, as the event, a colon and
 * the message title.
 */
package push;

import android.util.Log;

import notifications.NotificationMessage;

/**
 * Records push events in the log.
 */
public class BasicAnalyticsProvider {
  public void recordEvent(String event, NotificationMessage message) {
    Log.i("PushAnalytics", event + ": " + message.getTitle());
  }
}
