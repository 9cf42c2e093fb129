/*
 * Delivers push messages to the app's receiver as broadcasts, then checks the notification it
 * shows and what the receiver logs.
 */
package com.ralnoto.veve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Clears earlier notifications first, so the one counted belongs to this message. Setting the
   * package makes the broadcast go only to this app's receivers, and idling runs them.
   */
  private Notification push(Intent message) {
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    manager.cancelAll();
    app.sendBroadcast(message.setPackage(app.getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
    List<Notification> shown = shadowOf(manager).getAllNotifications();
    assertEquals(1, shown.size());
    return shown.get(0);
  }

  @Test
  public void pushMessagesAreShownAndListenersTold() {
    Robolectric.buildActivity(MainActivity.class).setup();
    // The title and body come from the pinpoint.notification extras, and tapping the notification
    // opens MainActivity.
    Notification notification = push(new Intent("com.google.android.c2dm.intent.RECEIVE")
        .putExtra("pinpoint.notification.title", "New drop")
        .putExtra("pinpoint.notification.body", "Open to see it"));
    assertEquals("New drop", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Open to see it", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

    // A message without those extras still shows a notification, just without a title.
    notification = push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("other", "x"));
    assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    // The receiver logs one entry under PushReceiver for each message received.
    assertEquals(2, ShadowLog.getLogsForTag("PushReceiver").size());
  }
}
