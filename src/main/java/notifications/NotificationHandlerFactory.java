/*
 * The application supplies this factory; it gets the message bundle plus both listeners and
 * returns the handler whose onReceived then processes that message.
 */
package notifications;

import android.content.Context;
import android.os.Bundle;

import push.NotificationOpenedListener;
import push.NotificationReceivedListener;

/**
 * Implemented by the application: makes the handler for each incoming push message.
 */
public interface NotificationHandlerFactory {
  NotificationHandler createNotificationHandler(Context context, Bundle bundle, NotificationReceivedListener receivedListener, NotificationOpenedListener openedListener);
}
