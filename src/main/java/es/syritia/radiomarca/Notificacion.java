/*
 * Posts and removes one status-bar notification for the app. The constructor keeps the context,
 * the intent to open on tap and the text to show. notificar builds the notification and issues it,
 * and cancelNotificar removes it. Both use the same id, so calling notificar again replaces the
 * shown notification instead of adding a second one.
 */
package es.syritia.radiomarca;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class Notificacion {
	
	private int SIMPLE_NOTFICATION_ID = 1 ;
	
	private Context mContext;
	private Intent intent;
	private String descripcioName;


	public Notificacion(Context mContext, Intent intent, String descripcioName) {
		this.mContext = mContext;
		this.intent = intent;
		this.descripcioName = descripcioName;
	}


	protected void notificar() {
	    
	    // Issues the notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
			    .setSmallIcon(R.drawable.ic_notification_logo)
			    .setContentTitle("Radio Marca No Oficial")
			    .setContentText(descripcioName);
		
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
		// intent's extras, so a repeated notificar opens the latest intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		// Tapping the notification both opens the intent and removes the notification.
		builder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// SIMPLE_NOTFICATION_ID allows you to update the notification later on.
		mNotificationManager.notify(SIMPLE_NOTFICATION_ID, builder.build());
	}
	
	protected void cancelNotificar() {
	    
	    // Removes the notification
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(SIMPLE_NOTFICATION_ID);
	}
	
}
