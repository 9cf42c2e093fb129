/*
 * Broadcast entry point: each intent's extras go to a handler that the application object builds.
 * This receiver is passed as both the received and the opened listener, and the handler's
 * onReceived runs at once. The one callback implemented here only logs.
 */
package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import notifications.NotificationHandlerFactory;
import notifications.NotificationMessage;

/**
 * Receives push messages (the messaging service's RECEIVE broadcast, the message data in its
 * extras) and hands each to the handler the application makes for it.
 */
public class PushReceiver extends BroadcastReceiver implements NotificationReceivedListener, NotificationOpenedListener {
  @Override
  public void onReceive(Context context, Intent intent) {
    // The application object must implement NotificationHandlerFactory, or the cast throws
    // ClassCastException. getExtras returns null for an intent without extras.
    Context application = context.getApplicationContext();
    ((NotificationHandlerFactory) application).createNotificationHandler(application, intent.getExtras(), this, this).onReceived();
  }

  @Override
  public void onNotificationReceived(NotificationMessage message) {
    Log.i("PushReceiver", "Notification shown: " + message.getTitle());
  }
}
