/*
 * Deferred job that posts a single reminder notification, which opens the CordovaApp activity when
 * tapped. doWork calls carregaPushTrabalhador, which creates the notification channel where the
 * platform needs one, builds the notice and posts it under a fixed id. Errors at either level are
 * only logged, and doWork reports success in every case, so WorkManager never retries a failed
 * post.
 */
package br.com.melralin.repvpcs.modulos.Declaracao.Servicos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.praxio.repvpcs.R;

public class NotificacaoTempoLimite extends Worker {
    /**
     * WorkManager's default factory creates the worker through this two-argument constructor.
     */
    public NotificacaoTempoLimite(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        try {
            carregaPushTrabalhador();

        }catch ( Exception e){
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Catch doWork " + e.getMessage(), true);

        }

        return Result.success();
    }

    public void carregaPushTrabalhador(){

        try {

            NotificationChannel channel;
            NotificationManager notificationManager;
            // The channel id given here must match the channel created below on Android 8 and
            // later; older versions ignore it.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                    "pushTempoLimite"
            );

            // Configure the notification channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second one, so
                    // running this on every job still leaves a single channel.
                    channel = new NotificationChannel("pushTempoLimite", "Notificação de Tempo Esgotado", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);

                    builder.setChannelId("pushTempoLimite");
                }
            }else{
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            }

            Intent intentTempoLimite = new Intent(getApplicationContext(), CordovaApp.class);
            PendingIntent pendingIntentTempoLimite = PendingIntent.getActivity(getApplicationContext(),0, intentTempoLimite, 0);


            // Priority is read only before Android 8; from then on the channel's high importance
            // applies. Auto-cancel clears the notice once it is tapped.
            builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setContentTitle("O tempo está acabando!")
                    .setContentText("Não esqueça de marcar seu ponto!")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntentTempoLimite)
                    .setAutoCancel(true);

            // This ID helps you distinguish between
            // different notifications if desired.
            notificationManager.notify(80421, builder.build());

        }catch ( Exception e){
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Catch carregaPushTrabalhador " + e.getMessage(), true);

        }

    }
}
