/*
 * Reads a push notification's title and body from fixed Pinpoint keys in the message bundle held
 * by NotificationMessage.
 */
package com.ralnoto.veve;

import android.os.Bundle;

import notifications.NotificationMessage;

public class PinpointNotification extends NotificationMessage {

  public PinpointNotification(Bundle bundle) {
    super(bundle);
  }

  @Override
  public String getBody() {
    // Bundle.getString gives null when the key is absent.
    return bundle.getString("pinpoint.notification.body");
  }

  @Override
  public String getTitle() {
    return bundle.getString("pinpoint.notification.title");
  }

}
