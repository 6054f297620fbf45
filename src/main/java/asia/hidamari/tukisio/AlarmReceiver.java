/*
 * Turns each alarm broadcast from AlarmHelper into a notification whose title and ticker are the
 * NOTICE_TEXT extra. onReceive logs the text and passes it to sendNotification. That method builds
 * a notification that opens SplashActivity when tapped and dismisses itself afterwards.
 */
package asia.hidamari.tukisio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Notification id, starting at 0 and rising after each notify on this receiver instance;
	 * posting with an id that is already showing replaces that notification.
	 */
	private int number = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmReceiver", "Alarm Received! : " + intent.getStringExtra("NOTICE_TEXT"));
		sendNotification(context, intent.getStringExtra("NOTICE_TEXT"));
	}

    private void sendNotification(Context context, String note) {
        Intent intent = new Intent(context, SplashActivity.class);
        // Request code 200 is for an activity intent, apart from the broadcast codes 100 to 199
        // that AlarmHelper uses.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(note);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(note);
        builder.setContentText("");
        builder.setLargeIcon(BitmapFactory.decodeResource(
                                    context.getResources(), R.drawable.icon));
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(number, notification);
        number++;
    }
}
