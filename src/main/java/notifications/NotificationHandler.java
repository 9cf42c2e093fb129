/*
 * One handler per message; onReceived does all the work for it.
 */
package notifications;

/**
 * Handles one received push message.
 */
public interface NotificationHandler {
  void onReceived();
}
