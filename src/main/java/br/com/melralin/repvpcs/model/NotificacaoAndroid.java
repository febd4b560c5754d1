/*
 * Builds and posts a high-priority system notification that opens CordovaApp when tapped.
 * Notificacao wraps plain strings in a MensagemAlerta and passes it to criarNotificacao. On
 * Android 8.0 (Oreo) and later, criarNotificacao creates a notification channel and uses
 * Notification.Builder; on older releases it uses NotificationCompat.Builder with an explicit
 * priority. Any exception is written to the local log through DatabaseManager instead of reaching
 * the caller.
 */
package br.com.melralin.repvpcs.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.praxio.repvpcs.R;

public class NotificacaoAndroid {

    public void Notificacao(String titulo, String subtitulo, String corpo, Context context) {
        MensagemAlerta mensagemAlerta;
        // MensagemAlerta takes (title, body, subtitle), so corpo is passed second even though it
        // is this method's third parameter.
        mensagemAlerta = new MensagemAlerta(titulo, corpo, subtitulo);

        criarNotificacao(mensagemAlerta, context);
    }

    @SuppressWarnings("deprecation")
    public void criarNotificacao(MensagemAlerta messagemAlerta, Context context) {
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(context.getApplicationContext(), CordovaApp.class);
            // Request code 0 with the same intent yields the same PendingIntent each time, so
            // every notification opens CordovaApp the same way.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

            Notification notification;
            //Android Oreo, Pie+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel ID is fixed. Re-creating a channel that already exists keeps it, so
                // changing the importance here later does not affect devices where the channel
                // already exists.
                String channelID = "idQuadroNotification";

                NotificationChannel chan = new NotificationChannel(channelID,
                        "Lembrete Batida de Ponto", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(chan);
                // From Oreo on, the channel's IMPORTANCE_HIGH sets the priority, which is why this
                // branch sets a channel ID instead of calling setPriority.
                Notification.Builder notificationBuilder = new Notification.Builder(context)
                        .setContentTitle(messagemAlerta.getTitle())
                        .setContentInfo(messagemAlerta.getSubTitle())
                        .setContentText(messagemAlerta.getBody())
                        .setVibrate(new long[]{100, 1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.GREEN, 500, 500)
                        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                        .setSound(soundUri)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(resultPendingIntent)
                        .setChannelId(channelID);
                notification = notificationBuilder.build();
            } else {
                //Android Nougat, Marshmallow and lower versions
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setContentTitle(messagemAlerta.getTitle())
                        .setContentInfo(messagemAlerta.getSubTitle())
                        .setContentText(messagemAlerta.getBody())
                        .setVibrate(new long[]{100, 1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.GREEN, 500, 500)
                        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                        .setSound(soundUri)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(resultPendingIntent)
                        .setPriority(Notification.PRIORITY_HIGH);
                notification = mBuilder.build();
            }
            // The id is the constant app_name resource, so each new notification replaces the one
            // already shown instead of stacking.
            notificationManager.notify(R.string.app_name, notification);
        } catch (Exception e) {
            // Failures are swallowed after logging, so callers never see an exception from this
            // method.
            DatabaseManager db = DatabaseManager.getInstance(context);
            db.GravaLogLocal("erro ao notificar", e.toString(), "", this.getClass().getSimpleName());
        }
    }
}
