/*
 * PushReceiver implements it and logs the title of each shown message.
 */
package push;

import notifications.NotificationMessage;

/**
 * Told of each push message once its notification is shown.
 */
public interface NotificationReceivedListener {
  void onNotificationReceived(NotificationMessage message);
}
