/*
 * Schedules a one-off deferred job that runs NotificacaoTempoLimite after a given number of
 * seconds, and cancels such jobs by their tag. agendaTempoLimite first clears the earlier job
 * through limpaNotificacao when this instance has already built a request, then enqueues the new
 * one, so repeated calls leave a single pending reminder. Both methods write failures to the app
 * log text file instead of throwing them.
 */
package br.com.melralin.repvpcs.modulos.Declaracao;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.modulos.Declaracao.Servicos.NotificacaoTempoLimite;

import java.util.concurrent.TimeUnit;

public class PushTempoLimiteController {
    private WorkRequest agendaTempoLimite;
    private WorkManager gerenciadorTempoLimite;

    public PushTempoLimiteController() {


    }

    public void agendaTempoLimite(long atrasoSeg, Context context) {
        try {

            // Cancelling by tag drops every pending job tagged "TempoLimite", including jobs
            // enqueued by other instances.
            if (agendaTempoLimite != null)
                limpaNotificacao(context);

            agendaTempoLimite = new OneTimeWorkRequest.Builder(NotificacaoTempoLimite.class)
                    .addTag("TempoLimite")
                    .setInitialDelay(atrasoSeg, TimeUnit.SECONDS)
                    .build();
            WorkManager.getInstance(context)
                    .enqueue(agendaTempoLimite);

        } catch (Exception e){
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Catch agendaTempoLimite " + e.getMessage(), true);

        }

    }

    public void limpaNotificacao(Context context){
        try{
            WorkManager.getInstance(context).cancelAllWorkByTag("TempoLimite");
        } catch (Exception e){
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Catch limpaNotificacao " + e.getMessage(), true);

        }

    }
}
