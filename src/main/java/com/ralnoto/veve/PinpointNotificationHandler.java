/*
 * Builds notification messages for Pinpoint pushes. The constructor passes every argument
 * unchanged to BaseNotificationHandler. The one override is the factory step, so each incoming
 * bundle becomes a PinpointNotification that reads the Pinpoint title and body keys.
 */
package com.ralnoto.veve;

import android.content.Context;
import android.os.Bundle;

import notifications.BaseNotificationHandler;
import notifications.NotificationMessage;

import push.BasicAnalyticsProvider;
import push.NotificationOpenedListener;
import push.NotificationReceivedListener;

public class PinpointNotificationHandler extends BaseNotificationHandler {

  public PinpointNotificationHandler(Context applicationContext, Bundle messageData, NotificationReceivedListener receivedListener, NotificationOpenedListener openedListener, BasicAnalyticsProvider basicAnalyticsProvider) {
    super(applicationContext, messageData, receivedListener, openedListener, basicAnalyticsProvider);
  }

  @Override
  protected NotificationMessage createNotification(Bundle bundle) {
    // A new wrapper is made for each bundle passed in.
    return new PinpointNotification(bundle);
  }
  
}
