/*
 * onReceived turns the stored bundle into a message through the subclass, makes sure the
 * notification channel exists, posts a notification whose tap opens the launcher activity with the
 * bundle as extras, then records the event and calls the received listener, in that order.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import push.BasicAnalyticsProvider;
import push.NotificationOpenedListener;
import push.NotificationReceivedListener;

/**
 * Shows a received push message as a notification that opens the app (its launcher activity, with
 * the message's data), records it and tells the received listener; subclasses turn the bundle into
 * the message.
 */
public abstract class BaseNotificationHandler implements NotificationHandler {
  /**
   * One channel serves every notification from this handler.
   */
  private static final String CHANNEL_ID = "push";
  private final Context context;
  private final Bundle messageData;
  private final NotificationReceivedListener receivedListener;
  private final BasicAnalyticsProvider analyticsProvider;

  public BaseNotificationHandler(Context context, Bundle messageData, NotificationReceivedListener receivedListener, NotificationOpenedListener openedListener, BasicAnalyticsProvider analyticsProvider) {
    this.context = context;
    this.messageData = messageData;
    this.receivedListener = receivedListener;
    this.analyticsProvider = analyticsProvider;
  }

  protected abstract NotificationMessage createNotification(Bundle bundle);

  @Override
  public void onReceived() {
    NotificationMessage message = createNotification(messageData);
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    // Creating a channel whose id already exists does not add a second one, so this runs on every
    // message without piling up channels.
    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
    Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtras(messageData);
    // Also the PendingIntent request code, so each notification gets a distinct intent with its
    // own extras instead of reusing an earlier one's.
    int notificationId = (int) System.currentTimeMillis();
    Notification notification = new Notification.Builder(context, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.stat_notify_chat)
        .setContentTitle(message.getTitle())
        .setContentText(message.getBody())
        .setContentIntent(PendingIntent.getActivity(context, notificationId, open, PendingIntent.FLAG_IMMUTABLE))
        .setAutoCancel(true)
        .build();
    // Posting happens before recording and notifying, so the listener sees a message already
    // shown.
    manager.notify(notificationId, notification);
    analyticsProvider.recordEvent("notification_received", message);
    receivedListener.onNotificationReceived(message);
  }
}
