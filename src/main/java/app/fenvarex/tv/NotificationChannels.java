/*
 * Static helpers that look up or create notification channels with fixed ids: the availability
 * channel at importance 4 and the cast media channel at importance 2. The string argument is
 * passed as the channel's name, not its id.
 */
package app.fenvarex.tv;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public abstract class NotificationChannels {
    public static NotificationChannel getAvailabilityChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createCastMediaChannel(String channelId) {
        return new NotificationChannel("cast_media_notification", channelId, 2);
    }

    /**
     * Turns off the launcher badge for the given channel.
     */
    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static NotificationChannel createAvailabilityChannel(String channelId) {
        return new NotificationChannel("com.google.android.gms.availability", channelId, 4);
    }
}
