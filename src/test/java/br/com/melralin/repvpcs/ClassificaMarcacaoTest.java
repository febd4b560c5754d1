/*
 * Checks that a mark inherits the worker category's activity and that the activity decides what
 * follows. The app is registered and synced against the simulated server, and the page's category
 * queries are asserted. Marking the activity with a time limit enqueues a delayed WorkManager job,
 * which is forced to run and must post a notification. Marking the declaration activity creates a
 * declaration row ready to send. iniciaProvedores has to run before AppEmTeste.inicia so that
 * WorkManager exists when the mark schedules its job.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.startup.AppInitializer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import br.com.melralin.repvpcs.model.Declaracao;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 8: a marcação recebe a atividade (classificação) da categoria do trabalhador; a atividade
 * com tempo limite agenda o lembrete no WorkManager, e a de declaração gera a declaração.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassificaMarcacaoTest {

    /**
     * Set by the test body and stopped in para, so each test stops the app it started.
     */
    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void classificaAgendaLembreteEGeraDeclaracao() throws Exception {
        // WorkManager must be initialised before the app starts, because the mark of activity 51
        // enqueues through WorkManager.getInstance.
        iniciaProvedores();
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        CordovaApp p = teste.pagina();

        p.getCategoriaPorTrabalhador(100);
        // The page answers this call through a JavaScript callback, so the test waits until the
        // callback carrying category '5' has been loaded.
        teste.esperaJavascript("retornoGetCategoriaPorTrabalhador('5')");
        JSONArray atividades = new JSONArray(p.getCategoriaPorId("5"));
        assertEquals("00:30", atividades.getJSONObject(0).getString("TempoLimit"));
        JSONObject formulario = new JSONObject(p.mensageriaPorClassificacaoId(52));
        // The second field of the form for classification 52 must offer exactly two options.
        assertEquals(2, formulario.getJSONArray("Campos").getJSONObject(1).getJSONArray("Opcoes").length());
        assertFalse(p.retornaAtvDeclaracao(51));
        // Of the two activities, only 52 is a declaration activity, and that drives the
        // declaration branch below.
        assertTrue(p.retornaAtvDeclaracao(52));

        // "00:30" de tempo limite: o lembrete vem 5 minutos antes, em 25 minutos
        int jornada = teste.marca(51);
        // The mark stores its classification id, read back as the string "51".
        assertEquals("51", p.getCategoriaObjPorMarcacao(jornada));
        assertEquals(51, p.obtemIdClassificacaoApartirDaMarcacao("" + jornada));
        assertTrue(p.getCategoriaPorMarcacao(51).contains("Jornada normal"));
        assertTrue(p.validaAtvPreenchida(jornada));
        WorkManagerImpl trabalhos = (WorkManagerImpl) WorkManager.getInstance(teste.app);
        // The reminder is found by its "TempoLimite" tag, and get(0) expects that exactly one job
        // carries it.
        WorkInfo lembrete = trabalhos.getWorkInfosByTag("TempoLimite").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, lembrete.getState());
        String idLembrete = lembrete.getId().toString();
        // WorkManager keeps its specs in a Room database, and Room refuses queries on the main
        // thread, so the read runs on a worker thread. For example, a limit of "00:30" minus 5
        // minutes is 25 × 60 × 1000 = 1,500,000 ms of initial delay.
        assertEquals(25 * 60 * 1000L, (long) Executors.newSingleThreadExecutor().submit(
                () -> trabalhos.getWorkDatabase().workSpecDao().getWorkSpec(idLembrete).initialDelay).get());
        // Passado o atraso o WorkManager roda o NotificacaoTempoLimite, que publica o lembrete
        trabalhos.startWork(idLembrete);
        NotificationManager notificacoes = (NotificationManager) teste.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The worker runs asynchronously, so the test polls until notification id 80421 appears.
        teste.espera(() -> shadowOf(notificacoes).getNotification(80421) != null);
        Notification aviso = shadowOf(notificacoes).getNotification(80421);
        assertEquals("O tempo está acabando!", shadowOf(aviso).getContentTitle());
        // The small icon must be a drawable resource, or Android rejects the notification.
        assertEquals("drawable", teste.app.getResources().getResourceTypeName(aviso.getSmallIcon().getResId()));

        // A atividade de declaração gera a declaração pronta para envio, sem gastar NSR
        int visita = teste.marca(52);
        // The declaration is linked to its mark through IdMarcacao, and marking 52 must create
        // exactly one.
        List<Declaracao> declaracoes = teste.banco().ListarQuando(Declaracao.class, "IdMarcacao", visita);
        assertEquals(1, declaracoes.size());
        // A value of 1 means the declaration is ready to send.
        assertEquals(1, declaracoes.get(0).getProntoEnviar());
        // The query covers the whole of December 2026 for worker 100 and returns both marks made
        // above.
        JSONArray doDia = new JSONArray(p.getMarcacaoDeclaracao("20261201", "20261231", "100"));
        assertEquals(2, doDia.length());
        for (int i = 0; i < 2; i++) {
            JSONObject linha = doDia.getJSONObject(i);
            // The Declaracao flag of each row must match its classification: true goes with 52 and
            // false with 51.
            assertEquals(linha.getBoolean("Declaracao") ? 52 : 51, linha.getInt("ClassificacaoID"));
        }
    }

    // O Android cria os provedores do manifesto (o do androidx.startup inicia o WorkManager) ao
    // iniciar o processo do app; o Robolectric não os cria sozinho
    private static void iniciaProvedores() {
        // Clearing these static singletons makes the startup initializer and WorkManager bind to
        // this test's Robolectric application rather than to one left by an earlier test.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Acquiring a client for the startup authority has the provider created, which initialises
        // WorkManager. The client is closed right away because only its creation matters.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("br.com.praxio.repvpcs.androidx-startup").close();
    }
}
