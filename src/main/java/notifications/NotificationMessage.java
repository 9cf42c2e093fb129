/*
 * Subclasses read title and body from the stored bundle.
 */
package notifications;

import android.os.Bundle;

/**
 * A push message read from its bundle; subclasses say which keys hold the title and body.
 */
public abstract class NotificationMessage {
  /**
   * Kept as given, for subclasses to read.
   */
  protected final Bundle bundle;

  public NotificationMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public abstract String getTitle();

  public abstract String getBody();
}
