/*
 * Builds notifications on the single channel CHANNEL_ID. createChannel registers that channel on
 * Android 8.0 and later, and createNotification builds notifications aimed at it, so the channel
 * has to exist before they are posted there. Each notification opens MainActivity through a
 * PendingIntent whose extras are the type plus every entry of the data map. cancelNotification
 * removes a posted notification by its id.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mirabex.mirabex.MainActivity;
import com.mirabex.mirabex.R;

import java.util.Map;

/**
 * The app's notification channel and the notifications of server messages and route changes. A
 * tap opens MainActivity with the message data as extras (e.g. Date_Data of a changed route).
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "ant_logistics_channel";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_ROUTE_CHANGE = "route_change";
    public static final String DEFAULT_TYPE = TYPE_MESSAGE;

    public static void createChannel(Context context) {
        // Channels exist only from API 26. On older versions nothing is created, and
        // NotificationCompat ignores the channel ID given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * id is also the PendingIntent request code, so notifications with different ids keep separate
     * intents. With the same id, FLAG_UPDATE_CURRENT puts this call's extras into the earlier
     * pending intent.
     */
    public static Notification createNotification(Context context, Map<String, String> data, int id,
                                                  String title, String text, String type) {
        // CLEAR_TOP with SINGLE_TOP hands the intent to a MainActivity already in the task instead
        // of stacking a second one on top of it.
        Intent intent = new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("type", type);
        // The map's extras are put after the type, so a data key named type would replace the type
        // extra.
        if (data != null) {
            for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        }
        // FLAG_IMMUTABLE is set because Android 12 and later require every pending intent to state
        // its mutability.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification from the shade once it is tapped.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_ant_2)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build();
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
