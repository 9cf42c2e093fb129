package push;

/**
 * Handed in with each push message for its notification's opening; a shown notification opens the
 * app's launcher activity with the message's data, so no member is called on it.
 */
public interface NotificationOpenedListener {
}
