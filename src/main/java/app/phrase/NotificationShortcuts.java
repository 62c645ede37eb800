/*
 * Static wrappers around Android's notification-channel and pinned-shortcut calls.
 */
package app.phrase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

public abstract class NotificationShortcuts {

    public static NotificationChannel createNotificationChannel(String channelId, String channelName) {
        // Channels made here use default importance.
        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configureLockscreen(NotificationChannel channel) {
        // SECRET hides this channel's notifications from the lock screen entirely.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
    }

    public static void requestPinShortcut(ShortcutManager shortcutManager, ShortcutInfo shortcut) {
        // With a null result intent, the caller gets no notice when the user confirms the pin.
        shortcutManager.requestPinShortcut(shortcut, null);
    }
}
