package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.MarcacaoNova;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import servidor.Armazem;
import servidor.Modelo;

/**
 * Jobs 4, 15, 21 e 22: o que o ClockService faz sozinho em segundo plano — a hora confiável do
 * servidor, o aviso de que está online, os lembretes do quadro de horários e a limpeza das
 * marcações antigas.
 */
@RunWith(RobolectricTestRunner.class)
public class TarefasDoServicoTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void paginaRecebeAHoraDoServidorNoFusoDoRelogio() throws Exception {
        teste = AppEmTeste.inicia();
        // The store is changed under its lock and before registration, so clock 10 is registered
        // with offset -5.
        synchronized (teste.servidor.armazem()) {
            teste.servidor.armazem().relogio(10).Fuso = -5;
        }
        CordovaApp p = teste.pagina();
        // Before registration and sync there is no trusted time, so the time locks report false.
        assertFalse(p.Travas());
        teste.registra();
        teste.sincroniza();
        assertFalse(teste.servidor.recebidos("SINCRONIA_RELOGIO").isEmpty());
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        formato.setTimeZone(TimeZone.getTimeZone("GMT-5"));
        // getTime is dd/MM/yyyy HH:mm:ss in the clock's offset. Read as GMT-5, it must match now
        // within 30 s.
        assertEquals(System.currentTimeMillis(), formato.parse(p.getTime()).getTime(), 30000);
        assertTrue(p.Travas());
        assertTrue(p.AptoABaterPonto());

        // A hora confiável anda com o relógio do aparelho desde o boot, não com a hora do sistema;
        // passados 31 dias sem sincronizar, as travas de horário não deixam marcar
        ShadowSystemClock.advanceBy(Duration.ofDays(31));
        // The advance does not move System.currentTimeMillis(), so the 31 days are added by hand.
        assertEquals(System.currentTimeMillis() + Duration.ofDays(31).toMillis(), formato.parse(p.getTime()).getTime(), 30000);
        assertFalse(p.Travas());
    }

    @Test
    public void servicoIniciadoSemOAppComGpsDesligadoESemHora() throws Exception {
        // Depois do boot o Android inicia o ClockService sozinho: sem a tela do app, sem rede,
        // com o GPS desligado e ainda sem hora confiável
        AppEmTeste.limpaEstadoEstatico();
        Application aplicacao = RuntimeEnvironment.getApplication();
        // A null active network means there is no connection at all.
        shadowOf((ConnectivityManager) aplicacao.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(aplicacao.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        // GPS is present on the device but its provider is off.
        shadowOf((LocationManager) aplicacao.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ServiceController<ClockService> controle = Robolectric.buildService(ClockService.class);
        // The helper is built by hand so @After can stop this service.
        teste = new AppEmTeste();
        teste.servico = controle.get();
        controle.create();
        // Even with no network, no GPS and no time, the service must stay in the foreground after
        // create.
        assertFalse(shadowOf(teste.servico).isForegroundStopped());
    }

    @Test
    public void semTravasDeHorarioOAppDeixaMarcarMesmoSemSincronizar() throws Exception {
        teste = AppEmTeste.inicia();
        teste.servidor.alterar("SELFIE", a -> a.empresa(1).TravaHorario = false);
        teste.registra();
        teste.sincroniza();
        ShadowSystemClock.advanceBy(Duration.ofDays(31));
        // With TravaHorario off for company 1, marking is still allowed 31 days after the last
        // sync.
        assertTrue(teste.pagina().Travas());
    }

    @Test
    public void aCadaTresHorasOServidorSabeQueORelogioEstaOnline() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        // Idling the main looper 3 hours is what triggers the online confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        teste.espera(() -> !teste.servidor.recebidos("CONFIRMA_ONLINE").isEmpty());
        String versao = teste.app.getPackageManager().getPackageInfo(teste.app.getPackageName(), 0).versionName;
        assertEquals(versao, teste.servidor.recebidos("CONFIRMA_ONLINE").get(0).get("versaoApp").getAsString());
        // The version sent is the installed versionName, and the server stores it on clock 10.
        assertEquals(versao, teste.servidor.armazem().relogio(10).VersaoApp);
    }

    @Test
    public void lembreteDoQuadroDeHorariosTresMinutosAntesDoHorario() throws Exception {
        teste = AppEmTeste.inicia();
        // O único trabalhador ativo tem um horário daqui a 10 minutos, todos os dias
        LocalDateTime horario = Armazem.agora().plusMinutes(10).withSecond(0);
        teste.servidor.alterar("QUADRO", a -> {
            Modelo.Horario h = new Modelo.Horario();
            h.Domingo = h.Segunda = h.Terca = h.Quarta = h.Quinta = h.Sexta = h.Sabado = true;
            h.HoraAlertaIniExp = horario.format(DateTimeFormatter.ofPattern("HH:mm"));
            h.StatusIniExp = true;
            a.trabalhador(100).QuadroHorarios = List.of(h);
        });
        teste.registra();
        teste.sincroniza();
        // A hora do servidor pedida pelo ciclo chega numa thread que o ciclo não espera
        teste.espera(() -> ReflectionHelpers.<Boolean>getStaticField(ClockService.class, "validTimeNet"));

        // O alarme posto quando o serviço começou dispara e encontra o quadro sincronizado
        ShadowAlarmManager alarmes = shadowOf((AlarmManager) teste.servico.getSystemService(Context.ALARM_SERVICE));
        // The first alarm, set when the service started, reads the synced schedule and sets the
        // reminder alarm.
        alarmes.fireAlarm(alarmes.peekNextScheduledAlarm());
        teste.processa();
        long noHorario = horario.toInstant(Armazem.FUSO).toEpochMilli();
        ShadowAlarmManager.ScheduledAlarm alarme = alarmes.peekNextScheduledAlarm();
        // The alarm is 180000 ms, i.e. 3 minutes, before the schedule: a 10:10 schedule gives
        // 10:07, within 30 s.
        assertEquals(noHorario - 180000, alarme.getTriggerAtMs(), 30000);
        assertTrue(lembretes().isEmpty());

        // Na hora do alarme o lembrete aparece, uma vez, e o alarme seguinte fica para depois do horário
        long horaConfiavel = ClockService.RealBootTimeNet + SystemClock.elapsedRealtime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(noHorario - 180000 - horaConfiavel));
        alarmes.fireAlarm(alarme);
        teste.processa();
        assertEquals(List.of("Não esqueça de marcar seu ponto!"), lembretes());
        // The next alarm falls after the schedule, so the same reminder is not shown again.
        assertTrue(alarmes.peekNextScheduledAlarm().getTriggerAtMs() > noHorario);
    }

    private List<String> lembretes() {
        List<String> textos = new ArrayList<>();
        NotificationManager notificacoes = (NotificationManager) teste.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notificacoes).getAllNotifications())
            if ("idQuadroNotification".equals(n.getChannelId())) {
                // The small icon must be a drawable resource.
                assertEquals("drawable", teste.app.getResources().getResourceTypeName(n.getSmallIcon().getResId()));
                textos.add(n.extras.getString(Notification.EXTRA_TEXT));
            }
        return textos;
    }

    @Test
    public void limpezaApagaAsMarcacoesEnviadasHaMaisDe45Dias() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        DatabaseManager banco = teste.banco();
        // Only row 1 is both older than 45 days and true. Row 2 (false) and row 3 (44 days) must
        // survive.
        banco.Inserir(new MarcacaoNova(1, 1, diasAtras(46), "080000", true, "1", "1", "0", "0", 100, 10, 0, 0, "", 1));
        banco.Inserir(new MarcacaoNova(2, 2, diasAtras(46), "080000", false, "1", "1", "0", "0", 100, 10, 0, 0, "", 1));
        banco.Inserir(new MarcacaoNova(3, 3, diasAtras(44), "080000", true, "1", "1", "0", "0", 100, 10, 0, 0, "", 1));
        // Marcação da tabela antiga, deixada por uma versão anterior do app
        SQLiteDatabase sqlite = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(banco, "getHelper"), "getWritableDatabase");
        // The old Marcacoes table is cleaned by the same task.
        sqlite.execSQL("INSERT INTO Marcacoes (Id, Data, Hora, Enviado, NSR, TrabalhadorID, Relogio) VALUES (4, ?, '080000', 1, 4, 100, 10)",
                new Object[]{diasAtras(46)});
        // A limpeza diária que o ClockService agendou ao começar
        ScheduledThreadPoolExecutor agendador = ReflectionHelpers.getField(teste.servico, "deletaMarcacoes");
        // The queued task is run directly instead of waiting a day for the executor.
        Runnable limpeza = (Runnable) agendador.getQueue().peek();

        // Enquanto as marcações são enviadas a limpeza fica para o dia seguinte
        teste.servico.flagEnviandoMarc = true;
        limpeza.run();
        // While marking is being sent, neither table loses a row.
        assertEquals(3, banco.Listar(MarcacaoNova.class).size());
        assertEquals(1, DatabaseUtils.queryNumEntries(sqlite, "Marcacoes"));
        teste.servico.flagEnviandoMarc = false;
        limpeza.run();
        List<Integer> ficaram = new ArrayList<>();
        for (MarcacaoNova m : banco.Listar(MarcacaoNova.class))
            ficaram.add(m.getId());
        assertEquals(List.of(2, 3), ficaram);
        assertEquals(0, DatabaseUtils.queryNumEntries(sqlite, "Marcacoes"));
    }

    private static String diasAtras(int dias) {
        Calendar data = Calendar.getInstance();
        // DAY_OF_YEAR rolls across months and years. yyyyMMdd matches the Data column.
        data.add(Calendar.DAY_OF_YEAR, -dias);
        return new SimpleDateFormat("yyyyMMdd").format(data.getTime());
    }
}
