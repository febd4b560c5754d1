/*
 * Keeps the time-clock app's background work alive as a sticky foreground service and holds the
 * trusted time used for punches. Trusted time comes from a server clock request or a GPS fix. It
 * is kept as an offset from elapsedRealtime (RealBootTimeNet, RealBootTimeGps), and the formatting
 * methods, the alarm task and the punch checks in travas add the current elapsed time back to it.
 * onCreate starts, in order, location capture, time acquisition, retry executors for pending
 * punches, the hourly update checker, photo sending, the online ping and the cleanup of old
 * punches. The hourly runnable mExisteAtualizacao refreshes the time, drives a state machine that
 * downloads changed server data flagged as powers of two and commits it, and starts log and
 * battery threads. Plain flags such as atualizando, realizandoMarcacao, flagEnviandoMarc and the
 * validTime pair are shared between these executors, the listener callbacks and other classes that
 * reach the service through recuperaInstancia.
 */
package br.com.melralin.repvpcs;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.dao.DeletaTabelasBanco;
import br.com.melralin.repvpcs.dao.EfetivaAtualizacaoBanco;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Declaracao;
import br.com.melralin.repvpcs.model.HoraNSR;
import br.com.melralin.repvpcs.model.Horario;
import br.com.melralin.repvpcs.model.Localizacao;
import br.com.melralin.repvpcs.model.LogAtualizacao;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.NSRinfo;
import br.com.melralin.repvpcs.model.NotificacaoAndroid;
import br.com.melralin.repvpcs.model.QuadroHorario;
import br.com.melralin.repvpcs.model.RelatorioEmail;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.modulos.BloqueioPonto;
import br.com.melralin.repvpcs.modulos.Declaracao.PushTempoLimiteController;
import br.com.melralin.repvpcs.modulos.TravaLocalizacao;
import br.com.melralin.repvpcs.modulos.configuracao.BloquearNetworkProvider;
import br.com.melralin.repvpcs.modulos.configuracao.DesbloquearNetworkOnline;
import br.com.melralin.repvpcs.modulos.configuracao.GravarUltimaLocalizacao;
import br.com.melralin.repvpcs.modulos.configuracao.RejeitarLocalizacaoPrecisao;
import br.com.melralin.repvpcs.modulos.configuracao.SemGetLastKnownLocation;
import br.com.melralin.repvpcs.modulos.configuracao.TresUltimasLocalizacoes;
import br.com.melralin.repvpcs.utils.GerenciadorDeLogsLocais;
import br.com.melralin.repvpcs.utils.GravarUltimaLocalizacaoBd;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import br.com.melralin.repvpcs.utils.ServicoEstadoConexao;
import br.com.melralin.repvpcs.utils.ServicoGPS;
import br.com.melralin.repvpcs.utils.ServicoRastreabilidade;
import br.com.melralin.repvpcs.utils.TresUltimasLocalizacoesUtils;
import br.com.melralin.repvpcs.webrequests.PCS_WebAceitaTermo;
import br.com.melralin.repvpcs.webrequests.PCS_WebAtualizaCategorias;
import br.com.melralin.repvpcs.webrequests.PCS_WebAtualizaCercas;
import br.com.melralin.repvpcs.webrequests.PCS_WebAtualizaFlagLog;
import br.com.melralin.repvpcs.webrequests.PCS_WebAtualizaPorcentagem;
import br.com.melralin.repvpcs.webrequests.PCS_WebAtualizaQuadroDeHorarios;
import br.com.melralin.repvpcs.webrequests.PCS_WebAtualizaRelogio;
import br.com.melralin.repvpcs.webrequests.PCS_WebCheckStatus;
import br.com.melralin.repvpcs.webrequests.PCS_WebClockRequest;
import br.com.melralin.repvpcs.webrequests.PCS_WebConfirmaOnline;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaFotos;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaLog;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaLogAtualizacao;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaMarcacoes;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaStatusTrabalhadores;
import br.com.melralin.repvpcs.webrequests.PCS_WebExisteAtualizacao;
import br.com.melralin.repvpcs.webrequests.PCS_WebGetFlagLogRepv;
import br.com.melralin.repvpcs.webrequests.PCS_WebRespondePesquisaSatisfacao;
import br.com.melralin.repvpcs.webrequests.PCS_WebSendMarking;
import br.com.melralin.repvpcs.webrequests.PCS_WebTrabalhadores;
import br.com.melralin.repvpcs.webrequests.ServicoListaNegra;
import br.com.praxio.repvpcs.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class ClockService extends Service {
    private static final String TAG = ClockService.class.getSimpleName();
    /**
     * Created by carregaModulos near the end of onCreate, so it is null for code that runs before
     * that point.
     */
    public PushTempoLimiteController pushTrabController;

    /**
     * Per-provider location filters: locEar_gps uses the GPS pair and locEar_general the network
     * pair. They are built only at the very end of onCreate. A fix delivered before that makes the
     * filter calls throw inside their try blocks, and those exceptions are swallowed, so the fix
     * is accepted unfiltered.
     */
    public TresUltimasLocalizacoesUtils tresUltimasLocalizacoesGPS;
    public GravarUltimaLocalizacaoBd gravarUltimaLocalizacaoGPS;
    public TresUltimasLocalizacoesUtils tresUltimasLocalizacoesNetwork;
    public GravarUltimaLocalizacaoBd gravarUltimaLocalizacaoNetwork;

    /**
     * Registered for the "PCS_alarm" broadcast in onCreate and unregistered in onDestroy; each
     * broadcast reruns tarefaNotificacoesQuadroHorario.
     */
    BroadcastReceiver receptorMensagens;
    /**
     * Upper bound for the reminder alarm delay: tarefaNotificacoesQuadroHorario clamps
     * INTERVALO_NOTIFICACAO to this value, so the alarm wakes the task at least once an hour even
     * when the next schedule is far away.
     */
    private static final long INTERVALO_NOTIFICACAO_MAXIMO = 1000 * 60 * 60; // 1 hora
    /**
     * Set true by onCreate and by either listener's onProviderEnabled, false by
     * onProviderDisabled. retornaHoraValidaObjeto reads it to decide whether to stop location
     * updates after the first zoned time request.
     */
    private boolean primeiraMarcacao = true;
    /**
     * Delay between online confirmations: mHandlerTaskOnline reposts itself with this value after
     * each run.
     */
    private static final int INTERVALO_ONLINE = (1000 * 60 * 60 * 3); // 3 hora
    /**
     * Recomputed on every run of tarefaNotificacoesQuadroHorario that has a valid time. Without a
     * valid time the previous value, or this initial one, is reused for the next alarm.
     */
    private long INTERVALO_NOTIFICACAO = 180000L; // 3 minutos
    private final long DATA_DE_GARANTIA = 1420077600000L;
    /**
     * Set in onCreate before any scheduled work starts. Runnables and other classes read it
     * through recuperaInstancia, which returns null until onCreate has run.
     */
    private static ClockService _instancia = null; /* Guarda a instancia do serviço atual. */
    /**
     * Accuracy limit in metres used by ConectaGps to discard network fixes that are too coarse.
     */
    private static final int RAIO_PRECISAO_POSICAO = 50;
    /**
     * Makes retornaHoraValidaObjeto remove the location listeners at most once per service
     * instance.
     */
    private boolean desligadoGpsNaPrimeiraVez = false;
    /**
     * Created while the service object is constructed, so the Handler is bound to that thread's
     * looper and mHandlerTaskOnline reposts run there.
     */
    Handler mHandlerOnline = new Handler();
    /**
     * The fix currently chosen by ConectaGps. localizacaoGps and localizacaoNetwork are candidates
     * that ConectaGps moves into this field and then nulls. Each candidate is consumed once, while
     * this field keeps the last choice.
     */
    private Localizacao localizacao;
    private Localizacao localizacaoGps;
    public Horario horarioRetorno = new Horario();
    /**
     * A self-rescheduling loop: iniciaVerificaOnline runs it once synchronously from onCreate.
     * Each run starts the online confirmation request in the background and posts itself again
     * INTERVALO_ONLINE later.
     */
    Runnable mHandlerTaskOnline = new Runnable() {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new PCS_WebConfirmaOnline().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                } else {
                    new PCS_WebConfirmaOnline().execute(getBaseContext());
                }
                // The repost sits after the request inside the same try, so an exception while
                // starting the request skips the repost and the loop does not continue.
                mHandlerOnline.postDelayed(mHandlerTaskOnline, INTERVALO_ONLINE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Assigned by inicializaCapturaLocalizacao, which onCreate calls before the other location
     * methods. atualizarLocalizacao, desativaGps, alteraIntervaloDeAtualizacaoDeLocalizacao and
     * requestSingleUpdate dereference it directly.
     */
    private LocationManager locationManager;

    /**
     * Diagnostic JSON built up during the service's life: onCreate stores the start time, each
     * location listener stores its latest raw fix, and travas stores a summary of why a punch was
     * allowed.
     */
    public JSONObject contextoMarcacao = new JSONObject();
    /**
     * Each dispara method assigns a new executor to these fields, and the matching para method
     * calls shutdownNow on whatever executor the field holds at that moment.
     */
    private ScheduledExecutorService agendadorMarcacoes;
    public ScheduledExecutorService agendadorMarcacoesNovas;
    private ScheduledExecutorService agendadorTermoLGPD;
    private ScheduledExecutorService agendadorFotoLGPD;
    private ScheduledExecutorService agendadorEnvioFotos;
    private ScheduledExecutorService agendadorEnviaPesquisaSatisfacaoResposta;
    private ScheduledExecutorService agendadorCategorias;
    private ScheduledExecutorService atualizaPorcentagem;

    private ScheduledExecutorService enviaLogServidor;
    private boolean logVazio = false;

    private ScheduledExecutorService tocaSomAtv;
    private ScheduledExecutorService deletaMarcacoes;

    /**
     * Used by createHoraNsr to detect clock corrections. NewTime keeps the last recorded boot
     * offset. OldTime is the absolute time that this old offset gives at the moment of the next
     * call.
     */
    private long OldTime = 0, NewTime = 0;

    private ScheduledExecutorService SincronizaHorarioServidor;
    /**
     * Raised while tentaObterHoras waits on a query thread, so that an overlapping call skips
     * starting another query.
     */
    private boolean consultandohora = false;
    /**
     * Validity of the server and GPS offsets, shared by every instance through static fields.
     * temHoraValida is true when either is set.
     */
    private static boolean validTimeNet = false;
    private static boolean validTimeGps = false;
    /**
     * Offsets mean epoch milliseconds minus elapsedRealtime at the moment of sampling, so current
     * time is offset plus elapsedRealtime(). Example: the server reports 1,700,000,000,000 at
     * elapsed 50,000, so the offset is 1,699,999,950,000; ten seconds later, elapsed 60,000 gives
     * 1,700,000,010,000.
     */
    public static long RealBootTimeGps = 0, RealBootTimeNet = 0;

    /**
     * Caches filled by disparaTarefaMarcacacoes. They are reloaded from the database only when the
     * list is null or empty or the count is zero, so a non-zero value is reused on later calls.
     */
    private List<Marcacao> marcacoesPendentesAntigas = null;
    private int marcacoesPendendsNova;
    private ScheduledExecutorService existeAtualizacao;
    /**
     * Set when the retry executor for new punches, or for old-format punches, is started. Cleared
     * by paraTarefaMarcacoesNovas and paraTarefaMarcacoes.
     */
    public boolean flagServicoMarc = false;
    public boolean flagServicoMarcAntiga = false;
    public boolean flagServicoFotos;
    boolean retornoMarcacao;
    boolean retornoMarcacaoNovas;

    /**
     * While true, photo retries, the hourly log upload and the old-record cleanup keep out of the
     * way of punch sending.
     */
    public boolean flagEnviandoMarc = false;
    /**
     * Static guards that stop disparaTermoLGPD and disparaEnvioPesquisaSatisfacaoResposta from
     * scheduling a second executor. paraTarefaLGPD and paraTarefaPesquisa clear them.
     */
    public static boolean flagEnviandoLGPD;
    public static boolean flagEnviandoPesquisa;
    /**
     * Stored by timerAlertaAtividade and used by mTocaSomAlertaAtv to run JavaScript in the app's
     * web view.
     */
    public WebView wv = null;
    public CordovaWebView appView = null;
    public boolean atualizaAtivacao = false;
    public static boolean FlagGPSAtivo = false;
    /**
     * Copied from the default time zone on each accepted GPS fix. obtemHoradeGps reads it before
     * adding the one-hour correction.
     */
    private boolean DayLightGps = false;
    /**
     * Time zone and daylight-saving configuration as strings. fuso is appended to "GMT" to form a
     * zone id, so "-3" gives "GMT-3". InicioVerao and FimVerao are parsed with the pattern
     * dd/MM/yyyy HH:mm:ss.
     */
    private String fuso;
    private String Verao;
    private String InicioVerao;
    private String FimVerao;
    /**
     * Mirror of the "ErroGps" configuration, "0" or "1". onCreate loads it and
     * confereDiferencaHoras flips and persists it.
     */
    private String ErroGps;

    /**
     * The update cycle starts in DeletarTabelasTEMP, so the first run of mExisteAtualizacao after
     * the service starts clears the temporary tables before it checks for anything.
     */
    private EstadoApp estado_app = EstadoApp.Aberto;
    private EstadoAtualizacao estado_atu = EstadoAtualizacao.DeletarTabelasTEMP;

    /**
     * States of the update cycle in mExisteAtualizacao. estado_atu keeps its value between hourly
     * runs, so a cycle that stops with an exception resumes from that state next time.
     */
    private enum EstadoAtualizacao {
        Atualizar,
        EviarStatusTrab,
        AguardaParaAtualizar,
        EfetivarAtualizacaoBanco,
        DeletarTabelasTEMP
    }

    /**
     * Whether the UI is in the foreground. It decides whether update progress labels are shown and
     * whether the hourly checker keeps running.
     */
    private enum EstadoApp {
        Background,
        Aberto
    }

    AlarmManager alarmeQuadroHorarios;
    /**
     * Broadcast for "PCS_alarm" used by tarefaNotificacoesQuadroHorario both to cancel and to set
     * the reminder alarm. It is created in onCreate.
     */
    PendingIntent pendingIntentHorarios;

    public static boolean LogEnviadoSucesso = false;

    private ScheduledExecutorService servicologBateria;

    private ScheduledExecutorService agendadorSincronizacaoGPS;

    /**
     * Set from the worker download result in the update cycle. After a successful commit it routes
     * the state machine through EviarStatusTrab.
     */
    private boolean enviastatusTrabalhador = false;
    /**
     * atualizando is true while an update cycle runs. AppAberto then leaves the checker running,
     * and overlapping hourly runs skip the cycle.
     */
    public boolean atualizando = false;
    public boolean efetivandoAtu = false;
    public boolean atualizou = false;
    public boolean primeiraAtualizacao = false;
    public boolean erroNaAtualizacao = false;
    public boolean realizandoMarcacao = false;
    public LogAtualizacao logAtualizacao;
    public ServicoGPS servicoGPS;
    /**
     * Refreshed by retornaCoordenadas from the Ficticia flag of the fix it holds. It is false when
     * no fix has been chosen yet.
     */
    public static boolean LocalizacaoFicticia = false;

    /**
     * Delegates to requestLocationUpdate, which asks both providers for one more fix each.
     */
    public void removerUpdateGPS() {
        requestLocationUpdate();
    }

    public boolean isForcandoEnvioMarc() {
        return forcandoEnvioMarc;
    }

    public void setForcandoEnvioMarc(boolean forcandoEnvioMarc) {
        this.forcandoEnvioMarc = forcandoEnvioMarc;
    }

    public boolean forcandoEnvioMarc;
    /**
     * Static switches read by the retry runnables: FlagEnvioMarcacao gates mHandlerEnvioMarcacoes
     * and FlagEnvioFoto gates mHandlerEnvioFotosServidor.
     */
    public static boolean FlagEnvioMarcacao = true;
    public static boolean FlagEnvioFoto = true;

    public void setFlagEnviandoMarc(boolean flagEnviandoMarc) {
        this.flagEnviandoMarc = flagEnviandoMarc;
    }


    /**
     * Asks each provider for one fix, delivered on the main looper to the same listeners that
     * receive continuous updates. It returns silently when neither fine nor coarse location
     * permission is granted.
     */
    public void atualizarLocalizacao() {
        if (ActivityCompat.checkSelfPermission(ClockService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ClockService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locEar_general, Looper.getMainLooper());
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locEar_gps, Looper.getMainLooper());

    }

    /**
     * Same single-fix request as atualizarLocalizacao with GPS first. The try turns a missing
     * provider or a null locationManager into a debug log instead of an exception for the caller.
     */
    public void requestLocationUpdate() {
        try {
            Log.d("GPS", "inicializaCapturaLocalizacao chamou o sigle");
            if (ActivityCompat.checkSelfPermission(ClockService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ClockService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return;
            }
            Log.d("SINGLE", "chegou no request");
            locationManager.requestSingleUpdate("gps", locEar_gps, Looper.getMainLooper());
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locEar_general, Looper.getMainLooper());
        } catch (Exception e) {
            Log.d("GPS", "requestLocationUpdate chamou o sigle cathc" + e.getMessage());
        }
    }

    /**
     * Alias kept for callers; it performs the same single-fix request.
     */
    public void AtualizarGPS(){
        requestLocationUpdate();
    }

    /**
     * Resets the category timestamp to the epoch string so that the next category download fetches
     * everything. It then waits on that download from a plain background thread.
     * disparaExisteAtualizacao treats this exact string as the mark of a first update.
     */
    public void atualizaAtividade() {
        new Thread(() -> {
            try {
                DatabaseManager instance = DatabaseManager.getInstance(ClockService.this.getBaseContext());
                Configuracao confAtividade = new Configuracao();
                confAtividade.Chave = "AtualizacaoCategoria";
                confAtividade.Valor = "01/01/1970 00:00:00";
                // The download runs only if the reset was stored. The get() call blocks this
                // worker thread, not the caller.
                if (instance.InserirOuAtualizar(confAtividade)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new PCS_WebAtualizaCategorias()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ClockService.this.getBaseContext())
                                .get();
                    } else {
                        new PCS_WebAtualizaCategorias().execute(ClockService.this.getBaseContext()).get();
                    }
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Marks the app as backgrounded and starts the hourly update checker, which only runs update
     * cycles in the background or on a first update.
     */
    public void AppBackground() {
        estado_app = EstadoApp.Background;
        disparaExisteAtualizacao();
    }

    /**
     * Stops the checker when the app is opened, unless a cycle is in progress. In that case the
     * cycle finishes, and its finally block stops the checker when the app is open.
     */
    public void AppAberto() {
        estado_app = EstadoApp.Aberto;
        if (!atualizando) {
            pararExisteAtualizacao();
        }
    }

    /**
     * contFotos is a cached count. It is recomputed from the private photo folder only when it is
     * zero. With photos and good sending conditions it sends at once. Otherwise it starts a retry
     * executor that first runs after two minutes and then every fifteen minutes.
     */
    public void disparaEnviaFotos() {
        try {
            CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "disparaEnviaFotos qtd:" + contFotos, true);
            if (contFotos == 0) {
                contFotos = verificaFotos();
            }
            CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "disparaEnviaFotos qtd após verificacao:" + contFotos, true);
            if (contFotos > 0) {
                CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "disparaEnviaFotos condicaoEnvio " + ServicoEstadoConexao.verificaCondicoesDeEnvioDeFotos(getBaseContext()), true);
                if (ServicoEstadoConexao.verificaCondicoesDeEnvioDeFotos(getBaseContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new PCS_WebEnviaFotos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                    } else {
                        new PCS_WebEnviaFotos().execute(getBaseContext());
                    }
                } else {
                    flagServicoFotos = true;
                    agendadorEnvioFotos = Executors.newScheduledThreadPool(133);
                    agendadorEnvioFotos.scheduleWithFixedDelay(mHandlerEnvioFotosServidor, 2 * 60, 15 * 60, TimeUnit.SECONDS);
                    CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "disparaEnviaFotos startServico", true);
                }
            }
        } catch (RuntimeException re) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro runtime disparaEnviaFotos " + re.getMessage(), true);
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro except disparaEnviaFotos " + e.getMessage(), true);
        }
    }

    /**
     * Counts the files in the private photo folder. A null listing counts as zero. It reads the
     * folder through recuperaInstancia, so it depends on onCreate having stored the instance.
     */
    public int verificaFotos() {
        ArrayList<String> fotos =
                ServicoArquivo.listaConteudo(ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/" +
                        getBaseContext().getString(R.string.CAMINHO_FOTO_MARCACAO));
        if (fotos != null) {
            return fotos.size();
        }
        return 0;
    }

    /**
     * Starts the photo retry executor only when no punch is being made or sent. It uses the same
     * two-minute first delay and fifteen-minute period as disparaEnviaFotos.
     */
    public void enviaFotosDiretamente() {
        CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "enviaFotosDiretamente  realizandoMarcacao " + realizandoMarcacao + " flagEnviandoMarc " + flagEnviandoMarc, true);
        if (!this.realizandoMarcacao && !this.flagEnviandoMarc) {
            flagServicoFotos = true;
            CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "enviaFotosDiretamente  iniciando servico ", true);
            agendadorEnvioFotos = Executors.newScheduledThreadPool(133);
            agendadorEnvioFotos.scheduleWithFixedDelay(mHandlerEnvioFotosServidor, 2 * 60, 15 * 60, TimeUnit.SECONDS);
        }
    }


    /**
     * Runs mHandlerEnvioMarcacoes immediately and then every 780 seconds (13 minutes). That
     * handler shuts the executor down once no old-format punches remain.
     */
    public void disparaTarefaMarcacoesAntigas() {
        flagServicoMarcAntiga = true;
        agendadorMarcacoes = Executors.newScheduledThreadPool(1);
        agendadorMarcacoes.scheduleWithFixedDelay(mHandlerEnvioMarcacoes, 0, (780), TimeUnit.SECONDS);
    }

    public boolean isPrimeiraMarcacao() {
        return primeiraMarcacao;
    }

    public void setPrimeiraMarcacao(boolean primeiraMarcacao) {
        this.primeiraMarcacao = primeiraMarcacao;
    }

    /**
     * Schedules the consent-term upload immediately and then every 13 minutes. The static flag
     * stops a second call from adding another executor while one is active.
     */
    public void disparaTermoLGPD() {
        if (!flagEnviandoLGPD) {
            flagEnviandoLGPD = true;
            agendadorTermoLGPD = Executors.newScheduledThreadPool(2);
            agendadorTermoLGPD.scheduleWithFixedDelay(mHandlerEnviaLGPD, 0, (780), TimeUnit.SECONDS);
        }
    }

    /**
     * tempo.Valor is the period in seconds, parsed into the static tempoAtualizarGPS. For example
     * "300" requests fresh fixes immediately and then every five minutes, and "0" schedules
     * nothing. A null argument or non-numeric text throws to the caller, which onCreate catches.
     */
    public void dispararSincronizacaoGPS(Configuracao tempo) {
        System.out.println("dispararSincronizacaoGPS()");
        System.out.println(verificarSePodeSincronizarGPS());
        System.out.println(tempo.Valor);
        System.out.println("dispararSincronizacaoGPS()");
        tempoAtualizarGPS = Integer.parseInt(tempo.Valor);
        if (verificarSePodeSincronizarGPS()) {
            System.out.println("dispararSincronizacaoGPS() agendadorSincronizacaoGPS");
            agendadorSincronizacaoGPS = Executors.newScheduledThreadPool(2);
            agendadorSincronizacaoGPS.scheduleWithFixedDelay(mHandlerSincronizacaoGPS, 0, tempoAtualizarGPS, TimeUnit.SECONDS);
        }
    }
    /**
     * Stops future GPS refresh runs. It does not reset tempoAtualizarGPS, so a later
     * dispararSincronizacaoGPS call reparses it from its argument.
     */
    public void resetarSincronizacaoGPS(){
        if(this.agendadorSincronizacaoGPS != null){
            this.agendadorSincronizacaoGPS.shutdown();
        }
    }

    /**
     * True for any non-zero period, including a negative one parsed from the configuration.
     */
    public boolean verificarSePodeSincronizarGPS() {
        if (tempoAtualizarGPS != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sends survey answers immediately and then hourly. The static guard stops a second executor
     * until paraTarefaPesquisa clears it.
     */
    public void disparaEnvioPesquisaSatisfacaoResposta() {
        if (!flagEnviandoPesquisa) {
            flagEnviandoPesquisa = true;
            agendadorEnviaPesquisaSatisfacaoResposta = Executors.newScheduledThreadPool(3);
            agendadorEnviaPesquisaSatisfacaoResposta.scheduleWithFixedDelay(mHandlerEnviaPesquisaSatisfacaoResposta, 0, 1, TimeUnit.HOURS);
        }
    }

    /**
     * Runs mHandlerEnvioMarcacoesNovas after three seconds and then every five minutes. Memory
     * errors and exceptions are written to the text log instead of reaching the caller.
     */
    public void disparaTarefaMarcNova() {
        try {
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "Dispara Tarefa MarcNova ", true);
            flagServicoMarc = true;
            agendadorMarcacoesNovas = Executors.newScheduledThreadPool(7);
            agendadorMarcacoesNovas.scheduleWithFixedDelay(mHandlerEnvioMarcacoesNovas, 3, (300), TimeUnit.SECONDS); // 5 minutos
        } catch (OutOfMemoryError oomE) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro de memoria disparaTarefaMarcNova " + oomE.getMessage(), true);
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro disparaTarefaMarcNova  " + e.getMessage(), true);
        }
    }

    /**
     * Decides how pending records leave the device. When online, it starts one immediate send task
     * for old-format punches or email reports and another for new punches or declarations. When
     * offline, it starts the retry executors that keep trying on their own schedule.
     */
    public void disparaTarefaMarcacacoes() {
        // se tiver internet envia as marcacoes pendentes
        // se nao tiver internet inicia o servico de reenvio
        try {
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "Dispara Tarefa Marcacoes ", true);
            DatabaseManager instance = DatabaseManager.getInstance(ClockService.this.getBaseContext());
            // Both caches are refreshed only when empty or zero, so a value computed by an earlier
            // call is reused as is.
            if (marcacoesPendentesAntigas == null || marcacoesPendentesAntigas.size() == 0) {
                marcacoesPendentesAntigas = instance.getMarcacoesPendentesParaEnvio();
            }
            // The database returns the pending count as text; anything that does not parse as an
            // integer is treated as zero and logged.
            if (marcacoesPendendsNova == 0) {
                try {
                    marcacoesPendendsNova = Integer.parseInt(instance.ListaMarccoesPendentesDeEnvio());
                } catch (Exception e) {
                    marcacoesPendendsNova = 0;
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro ao converter marcacoesPendentes " + e.getMessage(), true);
                }
            }
            if (ServicoEstadoConexao.getConexaoBase(getBaseContext())) { // tem rede
                CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "Dispara Tarefa Marcacoes com internet qtd " + marcacoesPendendsNova, true);
                // SE tem marcacoes antigas ou relatorios pendentes
                if (marcacoesPendentesAntigas.size() > 0 || !instance.ListarQuando(RelatorioEmail.class, "Enviado", 0).isEmpty()) {
                    CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "_TemMarcAntigaPendente", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new PCS_WebSendMarking().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                    } else {
                        new PCS_WebSendMarking().execute(getBaseContext());
                    }
                }
                // Declarations count as pending when ProntoEnviar is 1 and Enviado is not, going
                // by the arguments passed.
                if (marcacoesPendendsNova > 0 || !(instance.ListarQuandoVarios(Declaracao.class, "ProntoEnviar", "Enviado", 1, false).isEmpty())) { // tem marc nova pendentes ou decl pendentes
                    CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "Dispara Tarefa Marcacoes com internet e marcacoes pendentes", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new PCS_WebEnviaMarcacoes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                    } else {
                        new PCS_WebEnviaMarcacoes().execute(getBaseContext());
                    }
                } else {
                    CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "Dispara Tarefa Marcacoes com internet e sem marcacoes pendentes", true);
                }
            } else { // nao tem internet
                CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "Dispara Tarefa Marcacoes  sem internet qtd" + marcacoesPendendsNova, true);
                // se existe marcacoes antigas
                if (marcacoesPendentesAntigas.size() > 0) {
                    flagServicoMarcAntiga = true;
                    agendadorMarcacoes = Executors.newScheduledThreadPool(1);
                    agendadorMarcacoes.scheduleWithFixedDelay(mHandlerEnvioMarcacoes, 0, (780), TimeUnit.SECONDS);
                }
                // Offline with new punches or ready declarations: the five-minute retry executor
                // takes over until paraTarefaMarcacoesNovas stops it.
                if (marcacoesPendendsNova > 0
                        || !(instance.ListarQuandoVarios(Declaracao.class, "ProntoEnviar", "Enviado", 1, false).isEmpty())) {
                    // Tem marcacoes aguardando envio - inicia servico de reenvio de marcacoes
                    CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "### disparaTarefaMarcacacoes não tem internet e vai rodar o servico ### qtd marc:" + marcacoesPendendsNova, true);
                    flagServicoMarc = true;
                    agendadorMarcacoesNovas = Executors.newScheduledThreadPool(482017);
                    agendadorMarcacoesNovas.scheduleWithFixedDelay(mHandlerEnvioMarcacoesNovas, 3, (300), TimeUnit.SECONDS); // 5 minutos
                }
            }
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "### disparaTarefaMarcacacoes exception ### " + e.getMessage(), true);
            GerenciadorDeLogsLocais.gravaLog("Erro ao começar envio de marcacoes", e.toString(), getBaseContext());
        }
    }


    /**
     * Clears the flag first and then interrupts the executor. Callers that test flagServicoMarc
     * see the task as stopped even if shutdownNow throws.
     */
    public void paraTarefaMarcacoesNovas() {
        try {
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "### Parando tarefas marcacoes Novas ###", true);
            CordovaApp.gravaLogTxtStatic("logDeTelas.txt", "### Parando tarefas marcacoes Novas ###", true);
            flagServicoMarc = false;
            if (agendadorMarcacoesNovas != null) agendadorMarcacoesNovas.shutdownNow();
        } catch (Exception e) {
            GerenciadorDeLogsLocais.gravaLog("Erro ao parar envio de marcacoes", e.toString(), getBaseContext());
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro ao parar paraTarefaMarcacoesNovas", true);
        }
    }

    /**
     * Clears flagServicoFotos and interrupts the photo retry executor. Errors go to the local log
     * table.
     */
    public void paraTarefaFotos() {
        try {
            CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "paraTarefaFotos", true);
            flagServicoFotos = false;
            if (agendadorEnvioFotos != null) {
                agendadorEnvioFotos.shutdownNow();
            }
        } catch (Exception e) {
            GerenciadorDeLogsLocais.gravaLog("Erro ao parar envio de Fotos", e.toString(), getBaseContext());
        }
    }

    /**
     * Stopping point for the old-format retry; mHandlerEnvioMarcacoes calls it itself when nothing
     * is left to send.
     */
    public void paraTarefaMarcacoes() {
        try {
            flagServicoMarcAntiga = false;
            if (agendadorMarcacoes != null)
                agendadorMarcacoes.shutdownNow();
        } catch (Exception e) {
            GravaLog("Erro ao parar envio de marcacoes", e.toString());
        }
    }

    /**
     * Clearing the static flag lets disparaEnvioPesquisaSatisfacaoResposta schedule again. The
     * catch only writes a fixed line to the survey log.
     */
    public void paraTarefaPesquisa() {
        try {
            flagEnviandoPesquisa = false;
            if (agendadorEnviaPesquisaSatisfacaoResposta != null)
                agendadorEnviaPesquisaSatisfacaoResposta.shutdownNow();
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logPesquisaSatisfacao.txt", "paraTarefaPesquisa executou", true);
        }
    }

    /**
     * Same pattern for the consent term: clear the guard, then interrupt its executor.
     */
    public void paraTarefaLGPD() {
        try {
            flagEnviandoLGPD = false;
            if (agendadorTermoLGPD != null)
                agendadorTermoLGPD.shutdownNow();
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logLGPD.txt", "paraTarefaLGPD executou", true);
        }
    }

    /**
     * Runs the first online confirmation on the calling thread; later runs come from the handler's
     * own reposting.
     */
    private void iniciaVerificaOnline() {
        mHandlerTaskOnline.run();
    }

    /**
     * Creates a new executor for the hourly check. When the category timestamp still holds the
     * epoch string, the first run starts at once and primeiraAtualizacao is raised, which allows a
     * cycle even with the app open. Otherwise the first run waits ten seconds. A missing
     * configuration throws inside the try and leaves primeiraAtualizacao unchanged.
     */
    public void disparaExisteAtualizacao() {
        existeAtualizacao = Executors.newScheduledThreadPool(5); // verificar a quantidade de threads q calhar usar
        try {
            String dataConf = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("AtualizacaoCategoria").Valor;
            if ((dataConf.equals("01/01/1970 00:00:00"))) {
                primeiraAtualizacao = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (primeiraAtualizacao) {
            existeAtualizacao.scheduleWithFixedDelay(mExisteAtualizacao, 0, (60 * 60), TimeUnit.SECONDS );    // Verifica uma vez na hora (1hora)

        } else {
            existeAtualizacao.scheduleWithFixedDelay(mExisteAtualizacao, 10, (60 * 60), TimeUnit.SECONDS);
        }

    }

    // pode ser que precise fazer um parar e um reiniciar
    private void pararExisteAtualizacao() {
        try {
            if (existeAtualizacao != null) existeAtualizacao.shutdownNow();
        } catch (Exception e) {
            GerenciadorDeLogsLocais.gravaLog("Erro ao parar serviço de atualização", e.toString(), getBaseContext());
        }
    }

    /**
     * Restarts the hourly schedule from zero, but only while the app is in the background.
     */
    private void reiniciaExisteAtualizacao() {
        if (estado_app == EstadoApp.Background) { // se esta em background
            pararExisteAtualizacao();
            disparaExisteAtualizacao();
        }
    }

    /**
     * Gives the current epoch milliseconds from the preferred offset. With no valid source the
     * offset is 0, so the result is only the elapsed time since boot. Long.MIN_VALUE signals an
     * exception.
     */
    public long retornaHorario() {
        try {
            return retornaMelhorTickHora().getHorario() + SystemClock.elapsedRealtime();
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logGPS.txt", "linha 1132: Erro retornaHorario " + e.getMessage(), true);
        }
        return Long.MIN_VALUE;
    }

    /**
     * Binding clients receive a LocalBinder and call getService on it to reach this instance
     * directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Cached photo count shared by disparaEnviaFotos; it stays as set until that method finds it
     * zero again.
     */
    int contFotos;

    /**
     * Builds the foreground notification, then starts location, time, sending, update, photo, ping
     * and cleanup work in that order. It registers the reminder alarm receiver, loads the zone
     * settings and starts the periodic GPS refresh. Finally it copies photos into private storage
     * on a separate thread.
     */
    @Override
    public void onCreate() {
        try {
            if ( contextoMarcacao != null )
                contextoMarcacao.put("StartApp", new GregorianCalendar().getTime().toString());
            CordovaApp.gravaLogTxtStatic("bateria.txt", "Iniciou o ServicoBateria onCreate ", true);
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            CordovaApp.gravaLogTxtStatic("bateria.txt", "Iniciou o Servico bateria = " + getBaseContext().registerReceiver(null, ifilter).getIntExtra("level", -1) + "%" + " Dispositivo: " +  Build.BRAND  + " modelo: " + Build.MODEL, true);
            // Loads and initialises the AsyncTask class on this thread, the main thread for a
            // service, before any task is created from a background thread.
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("bateria.txt","erro ao obtero nivel da bateria - Inicio ClockService " + e.getMessage(), true);
        } catch (Throwable ignore) {}
        // The instance is published before the start-up calls below, several of which reach it
        // through recuperaInstancia.
        _instancia = this;

        // inicia o servico em primeiro plano
        Intent notificationIntent = new Intent(getApplicationContext(), CordovaApp.class);
        // Tapping the notification opens the app's main activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        // Before API 26 a notification needs no channel. From 26 on the channel must exist before
        // a foreground notification can use it. Creating an existing channel again has no effect.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getBaseContext().getString(R.string.nomeNotificacao))
                    .setContentIntent(pendingIntent)
                    .setContentText("Acesso rápido ao Ponto Certificado")
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm).build();
        } else{ // api >= 26
            NotificationChannel channel = new NotificationChannel("idForegroundService", "Serviço em execução", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            notification = new Notification.Builder(this)
                    .setContentTitle(getBaseContext().getString(R.string.nomeNotificacao))
                    .setContentIntent(pendingIntent)
                    .setChannelId("idForegroundService")
                    .setContentText("Acesso rápido ao Ponto Certificado")
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm).build();
        }

        // Makes the service a foreground service with notification id 1, which keeps it from being
        // treated as a background service.
        startForeground(1, notification);

        // Location capture goes first because it assigns locationManager, which later calls such
        // as atualizarLocalizacao use directly.
        inicializaCapturaLocalizacao();
        tentaObterHoras();
        disparaTarefaMarcacacoes(); // quando liga o celular dispara o envio de marcacoes
        disparaExisteAtualizacao();
        disparaEnviaFotos();
        iniciaVerificaOnline();
        setPrimeiraMarcacao(true);
        deletaMarcacoesAntigas();

        carregaModulos();

        // Recepcao de chamadas do Alarme QuadroHorarios
        receptorMensagens = new BroadcastReceiver(){  // Receptor
            @Override
            public void onReceive(Context context, Intent intent) {
                tarefaNotificacoesQuadroHorario.run();
            }};
        registerReceiver(receptorMensagens, new IntentFilter("PCS_alarm"));
        pendingIntentHorarios = PendingIntent.getBroadcast(
                this, 0, new Intent("PCS_alarm"), 0);
        // The first direct run schedules the first alarm; later runs come from the receiver.
        tarefaNotificacoesQuadroHorario.run();

        // Defaults to "0" and switches to "1" only when the stored configuration says so.
        ErroGps = "0";
        try {
            Configuracao configErroGps = DatabaseManager.getInstance(getApplicationContext()).getConfiguracao("ErroGps");

            if (configErroGps != null && (configErroGps.Valor.equals("1"))) {
                ErroGps = "1";
            }


            // Each value is loaded only while its field is still null, so values already set are
            // not overwritten here.
            if (DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FusoHorario") != null && fuso == null) {
                fuso = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FusoHorario").Valor;
            }
            if (DatabaseManager.getInstance(getBaseContext()).getConfiguracao("HorarioVerao") != null && Verao == null) {
                Verao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("HorarioVerao").Valor;
            }
            if (DatabaseManager.getInstance(getBaseContext()).getConfiguracao("InicioHorarioVerao") != null && InicioVerao == null) {
                InicioVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("InicioHorarioVerao").Valor;
            }

            if (DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FimHorarioVerao") != null && FimVerao == null) {
                FimVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FimHorarioVerao").Valor;
            }

            ServicoListaNegra.recuperaInstancia().iniciarAtualizacao();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            System.out.println("Iniciando ServicoGPS");
            // A missing "TempoAtualizarGPS" configuration reaches dispararSincronizacaoGPS as null
            // and throws; the catch keeps service creation going.
            dispararSincronizacaoGPS(DatabaseManager.getInstance(getBaseContext()).getConfiguracao("TempoAtualizarGPS"));
            System.out.println("ServicoGPS Iniciado");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Erro ao iniciar o ServicoGPS");
        }
        // Moves pending selfie files from the public external folder into the app's private
        // folder. For each file it reads the content, removes any private copy, writes the new one
        // and deletes the public file only if the write succeeded. A failure on one file is
        // recorded in an error file and the loop continues.
        new Thread() { // vai copiar fotos do diretorio publico para o privado
            @Override
            public void run() {
                try {
                    String caminhoEnvioPublico =
                            Environment.getExternalStorageDirectory().getPath() + "/" +
                            ClockService.recuperaInstancia().getBaseContext().getString(R.string.CAMINHO_FOTO_MARCACAO);
                    String caminhoEnvioPrivado =
                            ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/" +
                                    ClockService.recuperaInstancia().getBaseContext().getString(R.string.CAMINHO_FOTO_MARCACAO);
                    ArrayList<String> fotos = ServicoArquivo.listaConteudo(caminhoEnvioPublico);
                    // A null listing here throws and is handled by the outer catch, which writes
                    // the same error file.
                    for (String nomeFoto : fotos) {
                        try {
                            String base64 = ServicoArquivo.leConteudo(caminhoEnvioPublico + "/" + nomeFoto);
                            ServicoArquivo.removeArquivo(caminhoEnvioPrivado + "/" + nomeFoto);
                            if (ServicoArquivo.gravaEmArquivo(ClockService.recuperaInstancia().getBaseContext().getString(R.string.CAMINHO_FOTO_MARCACAO), nomeFoto, base64)) {
                                ServicoArquivo.removeArquivo(caminhoEnvioPublico + "/" + nomeFoto);
                            }
                            System.out.println("SELFIE PENDENTE: " + nomeFoto);
                        } catch (Exception e) {
                            ServicoArquivo.gravaEmArquivo(
                                    ClockService.recuperaInstancia().getFilesDir().getAbsolutePath()
                                            + ClockService.recuperaInstancia().getBaseContext().getString(R.string.CAMINHO_FOTO_MARCACAO)
                                    , "erro.txt", "API 30 : ERRO : " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    System.out.println("API 30 : ERRO : " + e.getMessage());
                    ServicoArquivo.gravaEmArquivo(
                            ClockService.recuperaInstancia().getFilesDir().getAbsolutePath(
                            ) + ClockService.recuperaInstancia().getBaseContext().getString(R.string.CAMINHO_FOTO_MARCACAO), "erro.txt", "API 30 : ERRO : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();

        try {
            // Requests one fix from each provider. Exceptions are ignored because location is
            // optional at start-up.
            atualizarLocalizacao();
        } catch (Exception ignored) {};

        // The four filter helpers are created last; listeners handle their absence through their
        // own try blocks.
        try {//suporte a aplicação de correção de rota
            tresUltimasLocalizacoesGPS = new TresUltimasLocalizacoesUtils();
            tresUltimasLocalizacoesNetwork = new TresUltimasLocalizacoesUtils();
            gravarUltimaLocalizacaoGPS = new GravarUltimaLocalizacaoBd();
            gravarUltimaLocalizacaoNetwork = new GravarUltimaLocalizacaoBd();
        } catch (Exception ignored) { }
    }

    /**
     * Creates the push time-limit controller; onCreate calls it after the sending and update tasks
     * have been started.
     */
    private void carregaModulos() {
        pushTrabController = new PushTempoLimiteController();
    }

    /**
     * When the user swipes the task away, an alarm restarts this service one second later.
     * ELAPSED_REALTIME does not wake the device, so the restart waits until the device is awake.
     * FLAG_ONE_SHOT lets the PendingIntent fire once.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent){
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Logs a warning and then stops the named service through the framework.
     */
    @Override
    public boolean stopService(Intent name)
    {
        Log.w(getClass().getName(), "SERVICE STOPPED!!");
        return super.stopService(name);
    }

    /**
     * Unregisters the alarm receiver so it does not outlive the service; the null check covers a
     * destroy before onCreate registered it.
     */
    @Override
    public void onDestroy() {
        Log.e(getClass().getName() , "SERVICE DESTROYED!!!!!!!!!!!!");

        if (receptorMensagens != null) unregisterReceiver(receptorMensagens);
    }

    /**
     * Returns "latitude|longitude" from a fix at most three minutes old, for example
     * "-23.5|-46.6". Without GPS hardware it returns null. When no fresh fix exists it restarts
     * capture and returns null. LocalizacaoFicticia is refreshed from the fix held, whether or not
     * coordinates were returned.
     */
    public String retornaCoordenadas() {
        try {
            boolean temGps = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            String coordenada = null;
            if (temGps) {
                Log.v("GPS", "eRetorna coordenadas");
                if (ConectaGps(false)) {
                    if (localizacao.Coordenadas != null) {
                        coordenada = String.valueOf(localizacao.Coordenadas.getLatitude()) + "|" + String.valueOf(localizacao.Coordenadas.getLongitude());
                        CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "obtem antigo " + coordenada, true);
                    }
                } else {
                    inicializaCapturaLocalizacao();
                    Log.v("GPS", " retornaCoordenadas localizacao null");

                }
            }
            LocalizacaoFicticia = localizacao != null && localizacao.Ficticia;
            return coordenada;
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "Erro retornaCoordenadas " + e, true);
            return null;
        }
    }

    /**
     * Uses the fused location service's last result only when both coordinates are non-zero and
     * its sync time is within the last five minutes. For example, a sync at 10:02 checked at 10:06
     * gives a cutoff of 10:01, which is before 10:02, so the coordinates are returned. Any other
     * case returns null.
     */
    public String retornaFused() {
        try {
            String coordenada = null;
            if (servicoGPS != null) {
                if (!String.valueOf(servicoGPS.getLatitude()).isEmpty() && servicoGPS.getLatitude() != 0 && !String.valueOf(servicoGPS.getLongitude()).isEmpty() && servicoGPS.getLongitude() != 0) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT-3"));
                    calendar.add(Calendar.MINUTE, -5);
                    // The cutoff is built from the current time in GMT-3 minus five minutes.
                    // Comparing Date objects uses absolute instants, so the zone does not shift
                    // the test.
                    if (calendar.getTime().before(servicoGPS.getHorarioSincronizado())) {
                        CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "obtem fusedLocation horario que obteve o horario " + servicoGPS.getHorarioSincronizado() +
                                " latlong " + String.valueOf(servicoGPS.getLatitude()) + "|" + String.valueOf(servicoGPS.getLongitude()), true);
                        coordenada = String.valueOf(servicoGPS.getLatitude()) + "|" + String.valueOf(servicoGPS.getLongitude());
                    }
                }
            }
            return coordenada;
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "Erro retornaFused " + e, true);
            return null;
        }
    }

    /**
     * Reloads all four zone settings unconditionally; a missing key throws a NullPointerException
     * to the caller.
     */
    public void atualizaFusos() {
        fuso = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FusoHorario").Valor;
        Verao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("HorarioVerao").Valor;
        InicioVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("InicioHorarioVerao").Valor;
        FimVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FimHorarioVerao").Valor;
    }

    /**
     * Static access point used by runnables, threads and other classes; returns null before
     * onCreate or in a process where the service has not started.
     */
    public static ClockService recuperaInstancia() {
        return _instancia;
    }

    /**
     * Binder for clients in the same process; getService hands back the running instance.
     */
    public class LocalBinder extends Binder {
        public ClockService getService() {
            return ClockService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Refreshes the time sources first, then formats offset plus elapsedRealtime as dd/MM/yyyy
     * HH:mm:ss in GMT-3. With usaFusoDoRelogio it loads the configured zone and adds one hour
     * inside the daylight-saving window. For example, 15:00 UTC with fuso "-4" gives 11:00:00, or
     * 12:00:00 inside the window. It returns null when no source is valid.
     */
    public String retornaHoraValida(Boolean usaFusoDoRelogio) {
        String dataAtual = null;
        tentaObterHoras();

        if (temHoraValida()) {
            long tempoAtual = retornaMelhorTickHora().getHorario() + SystemClock.elapsedRealtime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));
            // Defaults are set first, so a failed lookup keeps GMT-3 without daylight saving. A
            // lookup that fails halfway leaves earlier keys loaded and later ones at their
            // defaults. These assignments also overwrite the shared fields.
            if (usaFusoDoRelogio) {
                fuso = "-3";
                Verao = "0";
                InicioVerao = "01/01/01 01:00:00";
                FimVerao = "01/01/01 01:00:00";
                try {
                    fuso = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FusoHorario").Valor;
                    Verao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("HorarioVerao").Valor;
                    InicioVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("InicioHorarioVerao").Valor;
                    FimVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FimHorarioVerao").Valor;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT" + fuso));
                // Both bounds are parsed in the configured zone and compared with the absolute
                // instant, so the test is "strictly between start and end".
                if (Verao.equals("1")) {
                    try {
                        if (sdf.parse(InicioVerao).getTime() < tempoAtual && sdf.parse(FimVerao).getTime() > tempoAtual) {
                            tempoAtual = tempoAtual + (3600000L);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            dataAtual = sdf.format(new Date(tempoAtual));
        } else {
            if (temHoraValida()) {
                pendingIntentHorarios = PendingIntent.getBroadcast(
                        this, 0, new Intent("PCS_alarm")
                                .putExtra("RealBootTimeNet", RealBootTimeNet)
                                .putExtra("RealBootTimeGps", RealBootTimeGps), 0);
                tarefaNotificacoesQuadroHorario.run();
            }
        }
        return dataAtual;
    }

    /**
     * Same computation as retornaHoraValida with the pattern yyyy/MM/dd HH:mm:ss, the form sent to
     * the server. It also returns null when no source is valid.
     */
    public String retornaHoraValidaParaEnviarNoServidor(Boolean usaFusoDoRelogio) {
        String dataAtual = null;
        tentaObterHoras(); //// coloquei para capturar horario atual

        if (temHoraValida()) {
            long tempoAtual = retornaMelhorTickHora().getHorario() + SystemClock.elapsedRealtime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");        // pegando o horário atualizado
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));

            if (usaFusoDoRelogio) {
                fuso = "-3";
                Verao = "0";
                InicioVerao = "01/01/01 01:00:00";
                FimVerao = "01/01/01 01:00:00";

                try {
                    fuso = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FusoHorario").Valor;
                    Verao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("HorarioVerao").Valor;
                    InicioVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("InicioHorarioVerao").Valor;
                    FimVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FimHorarioVerao").Valor;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT" + fuso));

                if (Verao.equals("1")) {
                    try {
                        if (sdf.parse(InicioVerao).getTime() < tempoAtual && sdf.parse(FimVerao).getTime() > tempoAtual) {
                            tempoAtual = tempoAtual + (3600000L);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            dataAtual = sdf.format(new Date(tempoAtual));
        } else {
            if (temHoraValida()) {
                pendingIntentHorarios = PendingIntent.getBroadcast(
                        this, 0, new Intent("PCS_alarm")
                                .putExtra("RealBootTimeNet", RealBootTimeNet)
                                .putExtra("RealBootTimeGps", RealBootTimeGps), 0);
                tarefaNotificacoesQuadroHorario.run();
            }
        }
        return dataAtual;
    }

    /**
     * Same time computation as retornaHoraValida, but it returns the Horario from
     * retornaMelhorTickHora with the formatted string stored in it. The raw offset and source type
     * (7 server, 6 GPS) stay as they were; only the string carries the zone. It returns null
     * without a valid source.
     */
    public Horario retornaHoraValidaObjeto(Boolean usaFusoDoRelogio) {
        String dataAtual = null;
        tentaObterHoras();

        if (temHoraValida()) {
            Horario h = retornaMelhorTickHora();
            long tempoAtual = h.getHorario() + SystemClock.elapsedRealtime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));

            if (usaFusoDoRelogio) {
                fuso = "-3";
                Verao = "0";
                InicioVerao = "01/01/01 01:00:00";
                FimVerao = "01/01/01 01:00:00";
                try {
                    fuso = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FusoHorario").Valor;
                    Verao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("HorarioVerao").Valor;
                    InicioVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("InicioHorarioVerao").Valor;
                    FimVerao = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FimHorarioVerao").Valor;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT" + fuso));
                if (Verao.equals("1")) {
                    try {
                        if (sdf.parse(InicioVerao).getTime() < tempoAtual && sdf.parse(FimVerao).getTime() > tempoAtual) {
                            tempoAtual = tempoAtual + (3600000L);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            dataAtual = sdf.format(new Date(tempoAtual));
            h.setHoraString(dataAtual);
            // On the first zoned request for the first punch, once the opening fix has been
            // handled, both listeners are removed once, ending the continuous location updates
            // started at capture.
            if (usaFusoDoRelogio && primeiraMarcacao && !desligadoGpsNaPrimeiraVez && !abrindoApp) {
                desligadoGpsNaPrimeiraVez = true;
                Log.d("MRS", "Desativado na ClockService");
                if (localizacaoGps != null || locEar_gps != null)
                    locationManager.removeUpdates(locEar_gps);
                if (localizacaoNetwork != null || locEar_general != null)
                    locationManager.removeUpdates(locEar_general);
            }
            return h;
        } else {
            if (temHoraValida()) {
                pendingIntentHorarios = PendingIntent.getBroadcast(
                        this, 0, new Intent("PCS_alarm")
                                .putExtra("RealBootTimeNet", RealBootTimeNet)
                                .putExtra("RealBootTimeGps", RealBootTimeGps), 0);
                tarefaNotificacoesQuadroHorario.run();
            }
        }
        return null;
    }

    /**
     * Removes both listeners, stops the fused location service and drops it so that
     * inicializaFusedLocation can create a new one.
     */
    public void desativaGps() {
        locationManager.removeUpdates(locEar_gps);
        locationManager.removeUpdates(locEar_general);
        if (servicoGPS != null) servicoGPS.removeAtualizacao();
        servicoGPS = null;
    }

    /**
     * Re-registers both providers with the given minimum interval and a minimum distance of 0. It
     * refreshes each candidate from the last known fix unless SemGetLastKnownLocation forbids it.
     * A candidate's timestamp is updated only when the cached fix has coordinates. All errors are
     * logged, not thrown.
     */
    public void alteraIntervaloDeAtualizacaoDeLocalizacao(long milissegundos){
        try {
            locationManager.removeUpdates(locEar_gps);
            locationManager.removeUpdates(locEar_general);

            List<String> providers = locationManager.getAllProviders();

            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "não tem pessição de GPS ACCESS_FINE_LOCATION alteraIntervaloDeAtualizacaoDeLocalizacao ", true);
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, milissegundos, 0, locEar_gps);
                try {
                    // When the SemGetLastKnownLocation setting cannot be read, the catch falls
                    // back to reading the cached fix anyway.
                    boolean bloquear = SemGetLastKnownLocation.getInstance(getApplicationContext()).valor();
                    if (!bloquear) {
                        localizacaoGps = new Localizacao(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                    }
                } catch (Exception e) {
                    localizacaoGps = new Localizacao(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                }
                if (localizacaoGps.Coordenadas != null) {
                    locationChangedMillisGps = SystemClock.elapsedRealtime();
                }
            }
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, milissegundos, 0, locEar_general);
                try {
                    boolean bloquear = SemGetLastKnownLocation.getInstance(getApplicationContext()).valor();
                    if (!bloquear) {
                        localizacaoNetwork = new Localizacao(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                    }
                } catch (Exception e) {
                    localizacaoNetwork = new Localizacao(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                }
                if (localizacaoNetwork.Coordenadas != null) {
                    locationChangedMillisToNet = SystemClock.elapsedRealtime();
                }
            }

        } catch(Exception e){
            CordovaApp.gravaLogTxtStatic("logNew.txt", e.getMessage(), true);

        }

    }

    /**
     * Convenience overload; the flag passed does not change what the method does.
     */
    public Boolean tentaObterHoras() {
        return tentaObterHoras(false);
    }

    /**
     * Tries the server first, when online and no server time is valid, then GPS, when the hardware
     * exists, the provider is enabled and no GPS time is valid. Each query thread is joined, so
     * the caller waits. It returns true only when both sources are valid, after checking them
     * against each other.
     */
    public Boolean tentaObterHoras(Boolean tentarForce) {
        // consultandohora is raised around each join so that a concurrent call skips a query that
        // is already pending.
        if (!consultandohora && !validTimeNet && isOnline()) { //rodando consulta
            consultandohora = true;
            Thread consultaWeb = new Thread(tentaObterHorasWeb);
            try {
                consultaWeb.start();
                consultaWeb.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            consultandohora = false;
        }
        if (!consultandohora && !validTimeGps && getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) { //rodando consulta

            LocationManager gerenciadorLocalizacao = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            locationSingle = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (gerenciadorLocalizacao.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                consultandohora = true;
                Thread consultaGps = new Thread(tentaObterHorasGps);
                try {
                    consultaGps.start();
                    consultaGps.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                consultandohora = false;
            } else {
                // With the GPS provider off and no usable time at all, the UI is asked to prompt
                // for GPS (when the app is open) and location capture is restarted.
                if (!temHoraValida() && retornaMelhorTickHora().getHorario() <= 0) {
                    if (CordovaApp.recuperaInstancia() != null)
                        CordovaApp.recuperaInstancia().redirecionaMsgGPS();
                    inicializaCapturaLocalizacao();
                }
            }
        }
        // The two offsets can be compared only when both are valid, so the one-hour check happens
        // only here.
        if (validTimeGps && validTimeNet) {
            confereDiferencaHoras();
            return true;
        } else
            return false;
    }

    /**
     * dif is the server offset minus the GPS offset. A gap between 55 and 65 minutes means GPS
     * time is about one hour behind, so ErroGps becomes "1" and is persisted. Example: a gap of
     * 3,600,000 ms lies between 3,300,000 and 3,900,000. A gap of the same size the other way
     * while ErroGps is "1" resets it to "0".
     */
    private void confereDiferencaHoras() {
        long t1 = RealBootTimeNet;
        long t2 = RealBootTimeGps;
        try {
            long dif = t1 - t2;
            // Verifica se possivelmente ouve uma barreira de correcao de hora
            if (ErroGps.equals("0") && dif > (1000 * 60 * 55) && dif < (1000 * 60 * 65)) {
                Configuracao novo_conf = new Configuracao();
                novo_conf.Chave = "ErroGps";
                novo_conf.Valor = "1";
                ErroGps = "1";
                DatabaseManager.getInstance(getApplicationContext()).InserirOuAtualizar(novo_conf);
            }
            // Verifica se a barreira de correcao de hora passou
            else if (ErroGps.equals("1") && dif < -(1000 * 60 * 55) && dif > -(1000 * 60 * 65)) {
                Configuracao novo_conf = new Configuracao();
                novo_conf.Chave = "ErroGps";
                novo_conf.Valor = "0";
                ErroGps = "0";
                DatabaseManager.getInstance(getApplicationContext()).InserirOuAtualizar(novo_conf);
            }
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro confereDiferencaHoras: " + e.getMessage(), true);
        }
    }

    private LocationManager locationSingle;

    /**
     * Gets the location manager, asks for single fixes, and registers continuous updates with no
     * minimum time or distance on each enabled provider. It seeds the candidates from cached
     * fixes. When offline and with no valid time, it also asks the UI to turn GPS on and requests
     * new fixes. Errors are only logged.
     */
    public void inicializaCapturaLocalizacao() {
        try {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            locationSingle = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // The enabled-provider list is read once, so a provider switched on after this call is
            // picked up only on the next call.
            List<String> enabledProviders = locationManager.getProviders(true);
            requestLocationUpdate();
            if (ActivityCompat.checkSelfPermission(ClockService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ClockService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return;
            }
            try {
                Log.d("GPS", "inicializaCapturaLocalizacao chamou o sigle");
            } catch(Exception e){
                Log.d("GPS", "inicializaCapturaLocalizacao chamou o sigle cathc" + e.getMessage());
            }

            if (enabledProviders.contains(LocationManager.GPS_PROVIDER)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "não tem pessição de GPS ACCESS_FINE_LOCATION inicializaCapturaLocalizacao ", true);
                    return;
                }
                // A single request plus continuous updates on the main looper. Every GPS fix then
                // reaches locEar_gps until the listener is removed.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locEar_gps, Looper.getMainLooper());
                Log.d("MRS", "inicializaCaptura");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locEar_gps, Looper.getMainLooper());

                try {
                    // When SemGetLastKnownLocation is true, the cached fix is skipped and only
                    // fresh fixes fill the candidate. If the setting cannot be read, the catch
                    // uses the cached fix.
                    boolean bloquear = SemGetLastKnownLocation.getInstance(getApplicationContext()).valor();
                    if (!bloquear) {
                        localizacaoGps = new Localizacao(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        if (localizacaoGps.Coordenadas != null) {
                            locationChangedMillisGps = SystemClock.elapsedRealtime();
                        }
                        Log.d("GPS", "inicializaCapturaLocalizacao obteve gps ? " + (localizacaoGps != null ? "true" : "false"));
                    }
                } catch (Exception e) {
                    localizacaoGps = new Localizacao(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                    if (localizacaoGps.Coordenadas != null) {
                        locationChangedMillisGps = SystemClock.elapsedRealtime();
                    }
                    Log.d("GPS", "inicializaCapturaLocalizacao obteve gps ? " + (localizacaoGps  == null ? "false" : "true"));

                }

            }

            if (enabledProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                Log.d("MRS", "inicializaCaptura");
                // The network provider is registered the same way, but without the API-level
                // permission branch that the GPS block has.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locEar_general, Looper.getMainLooper());
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locEar_general, Looper.getMainLooper());

                try {
                    boolean bloquear = SemGetLastKnownLocation.getInstance(getApplicationContext()).valor();
                    if (!bloquear) {
                        localizacaoNetwork = new Localizacao(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                        if (localizacaoNetwork.Coordenadas != null) {
                            locationChangedMillisToNet = SystemClock.elapsedRealtime();
                        }
                    }
                } catch (Exception e) {
                    localizacaoNetwork = new Localizacao(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                    if (localizacaoNetwork.Coordenadas != null) {
                        locationChangedMillisToNet = SystemClock.elapsedRealtime();
                    }
                }
            }

            // Offline with no valid time from either source: the UI is asked to request GPS, a
            // time update is attempted and one fix per provider is requested.
            if (!isOnline() && !validTimeGps && !validTimeNet && CordovaApp.recuperaInstancia() != null) {
                Log.d("MRS", "vai solicitarGPS");

                CordovaApp.recuperaInstancia().solicitaGPS();
                forceUpdateHora();
                atualizarLocalizacao();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GPS", "Erro inicializaCapturaLocalizacao " + e.getMessage());

        }
    }

    /**
     * Creates the fused location service once; later calls leave the existing instance in place
     * until desativaGps drops it.
     */
    public void inicializaFusedLocation() {
        if ( servicoGPS == null ) {
            Log.v("teste", "servicoGPS null vai iniciar ");
            servicoGPS = new ServicoGPS(getBaseContext(), 100L).get_instancia();
        }else{
            Log.v("teste", "servicoGPS null nao inicia");
        }
    }

    /**
     * Records a HoraNSR row when the clock offset changes by two seconds or more. The delta equals
     * the difference between the old and new offsets. For example, offsets of 1,000,000 and then
     * 1,005,000 give 5,000 and a row is written, while a change of 1,500 writes nothing. On the
     * first call OldTime is 0, so a row is written with both times equal to now.
     */
    private void createHoraNsr(){

        if ( !temHoraValida() ) return;

        if (NewTime != 0) OldTime = NewTime + SystemClock.elapsedRealtime();
        else OldTime = 0;
        // NewTime is updated before the early returns below, so a skipped write still moves the
        // comparison base to the latest offset.
        NewTime = retornaMelhorTickHora().getHorario();

        Log.w("teste", "Oldtime: " + OldTime + " Newtime: " + NewTime + " Delta: " + Math.abs(NewTime + SystemClock.elapsedRealtime() - OldTime) );
        if ((Math.abs(NewTime + SystemClock.elapsedRealtime() - OldTime)) < 2000) return; // Sistema velho - Não deve registrar valor

        // Se chega aqui, tem que gravar a hora e o NSR, usando os dados da marcação atual
        DatabaseManager sInfo = DatabaseManager.getInstance(getBaseContext());

        int id_relogio = -1;
        int NSR_atual;
        int id_relogio_atual;
        // Without a registered clock, or when its id is -1, no row is written because the record
        // needs a clock id.
        if (sInfo.getRelogio() == null) return;
        //Inicio de definir o NSR
        try {
            // A failure while reading the next NSR or the clock id ends the method without
            // writing.
            NSR_atual = sInfo.GetNextNSR();
            id_relogio_atual = sInfo.getRelogio().getId();
        }catch (Exception e){ e.printStackTrace(); return; }

        if (id_relogio_atual != -1)
            id_relogio = id_relogio_atual;
        else
            return; // se o relogio for zerado (igual a -1), não tem como armazenar os dados
        //Fim de definir o NSR

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));

        String DataHora_agora = sdf.format(NewTime + SystemClock.elapsedRealtime());
        String DataHora_ultimo = (OldTime != 0) ? sdf.format(OldTime) : sdf.format(NewTime + SystemClock.elapsedRealtime());

        // Stores the previous and current times formatted in GMT-3 with both zone fields "-3".
        // NSRinfo with the same number reserves it so that the next punch does not reuse it.
        sInfo.Inserir(new HoraNSR(NSR_atual, DataHora_ultimo, DataHora_agora, false, id_relogio, "-3" , "-3")); // -3 FUSO
        sInfo.Inserir(new NSRinfo(NSR_atual)); // Cria a informação no NSR atual para não zerar o valor quando chegar a marcação

    }

    /**
     * True while the active network is connected or still connecting. A null active network means
     * offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Needs a fix under one minute old and rejects fictitious ones. It stores the fix time minus
     * elapsedRealtime as the GPS offset and passes positive values through reguladorHorario. With
     * ErroGps "1" it adds one hour inside the daylight-saving window. It then validates the result
     * as a GPS time. A failed validation zeroes the offset and returns false. Other exceptions in
     * that block are caught and the method returns true.
     */
    private boolean obtemHoradeGps() {
        Log.d("MRS", "obtemHoradeGps entrou");

        if (ConectaGps(true)) {
            Log.d("MRS", "obtemHoradeGps entrou no if");
            if (localizacao.Ficticia) return false;
            // This sets only the offset. validTimeGps is changed by tentaObterHorasGps according
            // to the result returned here.
            RealBootTimeGps = localizacao.Coordenadas.getTime() - SystemClock.elapsedRealtime();

            if (RealBootTimeGps > 0) {
                RealBootTimeGps = reguladorHorario(RealBootTimeGps);
            }
            // Se tiver alguma hora possivelmente errada
            try {
                if (ErroGps.equals("1")) {
                    Log.w(TAG, "Erro GPS = 1");
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    // Correção do horário de verão no fuso
                    if (sdf.parse(InicioVerao).getTime() < localizacao.Coordenadas.getTime() && sdf.parse(FimVerao).getTime() > localizacao.Coordenadas.getTime() && DayLightGps) {
                        Log.w(TAG, "Entrou em correção");
                        RealBootTimeGps = RealBootTimeGps + (3600000L);
                    }
                }
                Date dataObtida = new Date(RealBootTimeGps);
                dataObtida.setTime(dataObtida.getTime() + SystemClock.elapsedRealtime());
                // Type 6 marks the value as GPS time for validaHorarioSincronizacao, which keeps
                // separate records for server and GPS sources.
                if (!validaHorarioSincronizacao(dataObtida, 6)) {
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "Horario Errado GPS  " + dataObtida.toString() + " ElapsedRealTime " + SystemClock.elapsedRealtime() + " RealBootTimeGPS " + RealBootTimeGps);
                    RealBootTimeGps = 0;
                    Log.d("HR", "Hora do GPS errada " + new Date(dataObtida.getTime()).toString());
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Log.d("HR", "não obteve o GPS conectado, vai tentar atualizar para ver se pega");
            // With no fresh fix, capture is restarted so that a later attempt has a candidate.
            inicializaCapturaLocalizacao();
        }
        return false;
    }

    public boolean isValidTimeNet() { return validTimeNet; }
    public boolean isValidTimeGps() { return validTimeGps; }

    /**
     * When online, it runs the server query and then asks both providers for new fixes. When
     * usarTravasHorario is "True", both sources are invalidated and their offsets zeroed first, so
     * only a time obtained after this call counts as valid.
     */
    public void forceUpdateHora() {
        try {
            if (isOnline()) {
                Log.d("HR", "Força a correção de Hora");
                Thread consultaWeb = new Thread(tentaObterHorasWeb);
                DatabaseManager sInfo = DatabaseManager.getInstance(getBaseContext());
                if (sInfo.getConfiguracao("usarTravasHorario") != null && sInfo.getConfiguracao("usarTravasHorario").getValor().equals("True")) {
                    Log.d("TRAVA", "Usa travas atualizacao de horario");
                    validTimeNet = false;
                    validTimeGps = false;
                    RealBootTimeGps = 0;
                    RealBootTimeNet = 0;
                }
                try {
                    consultaWeb.start();
                    consultaWeb.join();
                } catch (InterruptedException e){
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro CarregaHoraDeWebserver Manual " + e.getMessage(), true);
                    e.printStackTrace();
                }
                catch (Exception e){
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro CarregaHoraDeWebserver Manual ex " + e.getMessage(), true);
                }
                requestLocationUpdate();
            }
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro forcaUpdateHora " + e.getMessage());
        }
    }

    /**
     * Only calls forceUpdateHora when online; forceUpdateHora checks the connection again itself.
     */
    public void forceUpdateNetwork() {
        if (isOnline()) forceUpdateHora();
    }

    /**
     * Picks the current fix and reports whether it is fresh. Fresh means under one minute old when
     * updating the time, or under three minutes otherwise. For example, a GPS fix stored 45,000 ms
     * ago passes both limits, while one stored 70,000 ms ago passes only the three-minute limit.
     */
    private boolean ConectaGps(boolean atualizaHorario) {
        Log.d("GPS", "ConectaGps ");

        int accuracy = RAIO_PRECISAO_POSICAO;

        int limite = atualizaHorario ? 60000 : 180000;  // para atualizar horário 1 minuto, senão 3 minutos
        try {
            /* Aqui verifica se o gps atualiza está abaixo de 50m de diferença */

            try {
                // With RejeitarLocalizacaoPrecisao on, or when that setting cannot be read, a
                // network fix with accuracy above 50 m or reported as 0 is discarded.
                boolean bloquear = RejeitarLocalizacaoPrecisao.getInstance(getApplicationContext()).valor();
                if(bloquear) {
                    if (localizacaoNetwork != null && localizacaoNetwork.Coordenadas != null && (localizacaoNetwork.Coordenadas.getAccuracy() > accuracy || localizacaoNetwork.Coordenadas.getAccuracy() == 0)) {
                        localizacaoNetwork = null;
                    }
                }
            } catch(Exception e){
                try {
                    if (localizacaoNetwork != null && localizacaoNetwork.Coordenadas != null && (localizacaoNetwork.Coordenadas.getAccuracy() > accuracy || localizacaoNetwork.Coordenadas.getAccuracy() == 0)) {
                        localizacaoNetwork = null;
                    }
                } catch(Exception e1){
                    Log.d("GPS", "erro retorna coordenadas " + e1.getMessage());
                    return false;
                }
            }

            /* Aqui verifica se o gps ele utiliza a rede ou gps */
            if (localizacaoGps != null && localizacaoGps.Coordenadas != null && localizacaoNetwork != null && localizacaoNetwork.Coordenadas != null) {
                if (localizacaoGps.Coordenadas != null ) {
                    if (locationChangedMillisGps > locationChangedMillisToNet) {
                        localizacao = localizacaoGps; // utiliza localização do gps
                        localizacaoGps = null;
                    } else {                      // utiliza localização da rede
                        localizacao = localizacaoNetwork;
                        localizacaoNetwork = null;
                    }
                }

            } else if (localizacaoGps != null && localizacaoGps.Coordenadas != null) {
                localizacao = localizacaoGps;
                localizacaoGps = null;
            } else if (localizacaoNetwork != null && localizacaoNetwork.Coordenadas != null) {
                localizacao = localizacaoNetwork;
                localizacaoNetwork = null;
            }

            // When no new candidate exists, the previous choice is kept, and its age keeps growing
            // until it passes the limit.
            if (localizacao != null && localizacao.Coordenadas != null) {
                Log.d("HR", "net " + locationChangedMillisToNet + " gps " + locationChangedMillisGps + " limite " + limite);
                long nowMillis = SystemClock.elapsedRealtime();
                double locationChangedMillis = 0;
                // Age is measured from the timestamp of the provider that delivered the chosen
                // fix. Any provider other than "network" uses the GPS timestamp.
                if (localizacao.Coordenadas.getProvider().equals("network")) {
                    locationChangedMillis = locationChangedMillisToNet;
                } else {
                    locationChangedMillis = locationChangedMillisGps;
                }

                return (nowMillis - locationChangedMillis < limite) ? true : false;
            }
            return false;


        } catch (Exception e) {
            Log.d("GPS", "erro retorna coordenadas " + e.getMessage());
        }

        return false;
    }

    /**
     * Either source is enough; retornaMelhorTickHora decides which one is used.
     */
    private boolean temHoraValida() {
        return validTimeGps || validTimeNet;
    }

    // tipo de horario: 7 = servidor, 6 = GPS, 3 = sem horario valido
    private Horario retornaMelhorTickHora() {
        Horario h = new Horario(0L, 3, "");
        try {
            if (validTimeNet) {
                h.setHorario(RealBootTimeNet);
                h.setTipoHorario(7);
            } else if (validTimeGps) {
                h.setHorario(RealBootTimeGps);
                h.setTipoHorario(6);
            }
        } catch (Exception e){ CordovaApp.gravaLogTxtStatic("logNew.txt", "retornaMelhorTickHora Exception " + e.getMessage(), true); }
        return h;
    }

    /**
     * Writes one configuration key inside a database transaction. It returns false when the write
     * reports failure or anything throws.
     */
    private boolean insereOuAtualizaConfiguracao(String chave, String valor) {
        final DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        try {
            return dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                @Override
                public DatabaseManager.StatusTransacao call() throws Exception {
                    Configuracao conf = new Configuracao();

                    conf.Chave = chave;
                    conf.Valor = valor;

                    boolean status = true;

                    status = status & dm.InserirOuAtualizar(conf);
                    if (!status) return DatabaseManager.StatusTransacao.Falha;

                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            }) == DatabaseManager.StatusTransacao.Sucesso;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Accepts or rejects a candidate time against the stored reference times and records the
     * result. It returns true when time checks are switched off with the exact value "False". It
     * rejects a time more than 90 days after both references or before both of them. Without any
     * stored reference that case still returns true. Any exception also returns true.
     */
    public boolean validaHorarioSincronizacao(Date date, int tipoHorario) {
        try {
            Log.d("HR", "validaHorarioSincronizacao " + date.toString() + " Tipo " + tipoHorario);
            DatabaseManager _db = DatabaseManager.getInstance(getApplicationContext());
            if (_db.getConfiguracao("usarTravasHorario") != null && _db.getConfiguracao("usarTravasHorario").getValor().equals("False")) {
                Log.d("TRAVA", "NAO USA TRAVA DE HORARIO FUTURO ");
                return true;
            }
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            final long MillisSyncDelta = 7776000000L;
            long lastSyncTime = 0;
            long lastClockMod = 0;
            if (_db.getConfiguracao("HorarioValidoSinc") != null) {
                lastSyncTime = format.parse(_db.getConfiguracao("HorarioValidoSinc").getValor()).getTime();
            }
            if (_db.getConfiguracao("AtualizacaoRelogio") != null) {
                lastClockMod = format.parse(_db.getConfiguracao("AtualizacaoRelogio").getValor()).getTime();
            }
            Log.d("HR", "lastSyncTime " + new Date(lastSyncTime).toString());
            Log.d("HR", "lastClockMod " + new Date(lastClockMod).toString());
            // AptoBaterPonto is recomputed on every validation. With exactly one active worker it
            // becomes true unless the last punch is more than 60 days older than the candidate.
            // MillisSyncDelta*2/3 is 7,776,000,000*2/3 = 5,184,000,000 ms. With any other number
            // of workers it becomes false.
            if (_db.getTrabalhadoresAtivos() != null && _db.getTrabalhadoresAtivos().size() == 1) {
                Log.d("HR", "Só tem 1 trabalhador no relógio");
                long lastMarcMilis = 0;
                if (_db.getUltimaMarcacao() != null) {
                    format = new SimpleDateFormat("yyyyMMddHHmmss");
                    lastMarcMilis = format.parse(_db.getUltimaMarcacao().getData() + _db.getUltimaMarcacao().getHora()).getTime();
                }
                Log.d("HR", "1 trab lastMarcMilis " + new Date (lastMarcMilis).toString());

                if (date.getTime() - lastMarcMilis > MillisSyncDelta * 2/3 && lastMarcMilis != 0) {
                    Log.d("HR", "AptoBaterPonto false ");
                    insereOuAtualizaConfiguracao("AptoBaterPonto", "false");
                } else {
                    Log.d("HR", "AptoBaterPonto ");
                    insereOuAtualizaConfiguracao("AptoBaterPonto", "true");
                }
            } else {
                insereOuAtualizaConfiguracao("AptoBaterPonto", "false");
            }
            // Seeds HorarioGPSValido as "false" so that the read below finds a value.
            if (_db.getConfiguracao("HorarioGPSValido") == null) {
                Configuracao confGPS = new Configuracao();
                confGPS.setChave("HorarioGPSValido");
                confGPS.setValor("false");
                _db.InserirOuAtualizar(confGPS);
            }

            // Example: last sync 99 days before the candidate and last clock change even older
            // gives more than 7,776,000,000 ms after both, so the time is rejected. A candidate
            // earlier than both references is rejected too.
            if (((date.getTime() - lastSyncTime) > MillisSyncDelta && (date.getTime() - lastClockMod) > MillisSyncDelta) || (date.getTime() - lastSyncTime) < 0 && (date.getTime() - lastClockMod < 0)) {
                // Caso o horario esteja mais de 90 dias a frente ou antes das ultimas sincronizacoes
                if (!(_db.getConfiguracao("HorarioGPSValido").getValor().equals("true")) || tipoHorario == 6) {
                    insereOuAtualizaConfiguracao("WebClockRequestValido", "false");
                }
                if (lastSyncTime == 0 && lastClockMod == 0) {
                    return true;
                } else {
                    return false;
                }


            } else {
                // Caso Horário de sincronizaçao seja valido
                if (tipoHorario == 7) {
                    Log.d("HR", "vai atualizar o  HorarioValidoSinc ");
                    insereOuAtualizaConfiguracao("HorarioValidoSinc", CordovaApp.recuperaInstancia().VerificaERetornaDataValida(format.format(date).toString()));
                } else if (tipoHorario == 6) {
                    insereOuAtualizaConfiguracao("HorarioGPSValido", "true");
                }
                insereOuAtualizaConfiguracao("WebClockRequestValido", "true");
                return true;
            }


        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro validaHorarioSincronizacao: " + e.getMessage());
            CordovaApp.gravaLogHora("Erro validaHorarioSincronizacao:");
            return true;
        }

    }

    /**
     * Runs the clock request synchronously on the calling thread. It parses the answer as
     * dd/MM/yyyy HH:mm:ss in GMT-3 and checks it as a server time. When valid, it stores the
     * server offset and marks the device as synced and allowed to punch. It returns false on
     * rejection, empty text or any exception.
     */
    private boolean CarregaHoraDeWebserver() {
        PCS_WebClockRequest task = new PCS_WebClockRequest();
        String retorno = "";
        Boolean HoraCarregada = false;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            retorno = task.doInBackground(getApplicationContext());
            if (retorno != "") {
                format.setTimeZone(TimeZone.getTimeZone("GMT-3"));
                Date data = format.parse(retorno);
                if (validaHorarioSincronizacao(data, 7)) { // Valida o horario
                    HoraCarregada = true;
                    // Offset equals server time minus elapsedRealtime now, so later reads follow
                    // the server without another request.
                    RealBootTimeNet = data.getTime() - SystemClock.elapsedRealtime();
                    CordovaApp.recuperaInstancia().gravaLogSincronizacao("PCS_WebClockRequest");
                    BloqueioPonto.getInstance().setAptoABaterPonto(true);
                    BloqueioPonto.getInstance().setSincronizadoComServidor(true);
                } else { //se o horario estiver errado
                    Log.d("HR", "Hora do Servidor errada " + data.toString());
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "Horario Errado Servidor " + data.toString() + " ElapsedRealTime " + SystemClock.elapsedRealtime() + " RealBootTimeNet " + RealBootTimeNet);
                }
            }
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "CarregaHoraDeWebserver catch " + e.getMessage(), true);
            e.printStackTrace();
        }
        return HoraCarregada;
    }

    /**
     * Decides whether a punch may go ahead based on how recently the time was synced. It passes
     * when the checks are disabled. It also passes within one hour after the last sync. Within 30
     * days it passes when the last new punch is under 60 days old, AptoBaterPonto is true, or
     * there is no punch yet. All other cases, including an invalid server request state, return
     * false.
     */
    public boolean travas() {
        try {
            System.out.println("!!!Entra travas");
            DatabaseManager _db = DatabaseManager.getInstance(getApplicationContext());
            if (_db.getConfiguracao("usarTravasHorario") != null &&
                    _db.getConfiguracao("usarTravasHorario").getValor().toLowerCase().equals("false")) {
                Log.d("TRAVA", "NAO USA TRAVA DE HORARIO FUTURO travas");
                return true;
            }
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            new ServicoRastreabilidade();
            Configuracao ReqConf = _db.getConfiguracao("WebClockRequestValido");
            Configuracao SyncConf = _db.getConfiguracao("HorarioValidoSinc");
            if (ReqConf != null && ReqConf.getValor().equals("true") ) {
                // Only the raw offset is used here; the zone applied by retornaHoraValidaObjeto
                // affects its string, not getHorario. With no valid time SystemTime stays 0, so
                // the differences below come out negative and fail the range checks.
                Horario h = retornaHoraValidaObjeto(true);
                long SystemTime = 0;
                if ( h != null && h.getHorario() > 0 ) {
                    SystemTime = h.getHorario() + SystemClock.elapsedRealtime();
                }
                // A fixed reference date is used when no sync time is stored.
                long lastSyncTime = (SyncConf != null) ? format.parse(_db.getConfiguracao("HorarioValidoSinc").getValor()).getTime() : format.parse("08/07/2021 00:00:00").getTime();
                Log.d("HR", "Horário atual " + new Date(SystemTime).toString());
                Log.d("HR", "lastSyncTime das travas " + new Date(lastSyncTime).toString());
                // Se menos de 1 hr sincronizada
                long diferencaLST = SystemTime - lastSyncTime;
                final long OneHrMillisSync = 3600000L;
                // Example: a sync 40 minutes ago gives 2,400,000 ms, which is within 3,600,000, so
                // the punch passes and the reason is stored in contextoMarcacao.
                if (diferencaLST >= 0 && diferencaLST <= OneHrMillisSync) {
                    System.out.println("!!Zaldo! Trava sync menos de uma hora");
                    Log.d("HR", "diferença menor que 1 hroa da ultima sincronização");
                    try {
                        String dados = " Passou com menos de 1 hora  WebClockRequestValido " + _db.getConfiguracao("WebClockRequestValido").getValor();
                        dados += " DataMarcacao " + new Date(retornaHoraValidaObjeto(true).getHorario() + SystemClock.elapsedRealtime()).toString();
                        dados += " HorarioValidoSinc " + _db.getConfiguracao("HorarioValidoSinc").getValor();
                        if (!_instancia.contextoMarcacao.isNull("TravasHorario")) _instancia.contextoMarcacao.remove("TravasHorario");
                        _instancia.contextoMarcacao.put("TravasHorario", dados);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                long lastMarcMilis = 0;
                if (_db.getUltimaMarcacaoNova() != null) {
                    lastMarcMilis = simpleDateFormat.parse(_db.getUltimaMarcacaoNova().getData() + _db.getUltimaMarcacaoNova().getHora()).getTime();
                }
                Configuracao AptoConf = _db.getConfiguracao("AptoBaterPonto");
                // Se entre 1 hrs e 30 dias sincronizado
                if (diferencaLST >= 0 && diferencaLST < 2592000000L) {
                    if ((SystemTime - lastMarcMilis) >= 0 && (SystemTime - lastMarcMilis) < 5184000000L ||
                            (AptoConf != null && AptoConf.getValor().toLowerCase().equals("true")) || lastMarcMilis == 0) { // Se certificar que a ultima marcaçao esta em até 60 dias
                        Log.d("HR", "Horario dentro dos critérios");
                        if (_db.getConfiguracao("AptoBaterPonto").getValor().equals("true")) {
                            Log.d("HR", "AptoBaterPonto esta true, vai ficar false");
                            insereOuAtualizaConfiguracao("AptoBaterPonto", "false");
                        }
                        try {
                            String dados = " Passou com restrições  WebClockRequestValido " + _db.getConfiguracao("WebClockRequestValido").getValor();
                            dados += " DataMarcacao " + new Date(retornaHoraValidaObjeto(true).getHorario() + SystemClock.elapsedRealtime()).toString();
                            dados += " HorarioValidoSinc " + _db.getConfiguracao("HorarioValidoSinc").getValor();
                            dados += " lastMarcMilis " + (lastMarcMilis > 0 ? new Date(lastMarcMilis).toString() : "0");
                            dados += " AptoBaterPonto " + _db.getConfiguracao("AptoBaterPonto").getValor();
                            if (!_instancia.contextoMarcacao.isNull("TravasHorario")) _instancia.contextoMarcacao.remove("TravasHorario");
                            _instancia.contextoMarcacao.put("TravasHorario", dados);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            } else {
                Log.d("HR", "Horário invalido");
            }

        } catch (ParseException pe) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro nas travas de horario ParseException " + pe.getMessage());
            pe.printStackTrace();
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro nas travas de horario Exception " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests one GPS fix through both manager fields, which come from the same system service.
     * It needs both to be assigned, which happens in inicializaCapturaLocalizacao and
     * tentaObterHoras.
     */
    public void requestSingleUpdate() {
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locEar_gps, Looper.getMainLooper());
        locationSingle.requestSingleUpdate(LocationManager.GPS_PROVIDER, locEar_gps, Looper.getMainLooper());
    }

    public void gravarLogLocalizacao(Location location){
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());
            json.put("accuracy", location.getAccuracy());
            json.put("provider", location.getProvider());
            json.put("date_long", location.getTime());
            json.put("date", new Date(location.getTime()));
            JSONObject extras = new JSONObject();
            for(String key : location.getExtras().keySet()){
                try {
                    extras.put(key, JSONObject.wrap(location.getExtras().get(key)));
                } catch(Exception e){
                }
            }
            json.put("extras", extras);

        }catch (Exception e){
            e.printStackTrace();
        }
        json.toString();
    }

    /**
     * Serialises a fix with its coordinates, accuracy, provider, times and extras. A value that
     * cannot be wrapped is skipped for its key only. The background location permission is stored
     * as the int result of the check, or as the exception text. A failure partway, such as absent
     * extras, returns the fields gathered so far.
     */
    public JSONObject locationToJson(Location location){
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());
            json.put("accuracy", location.getAccuracy());
            json.put("provider", location.getProvider());
            json.put("date_long", location.getTime());
            json.put("date", new Date(location.getTime()));
            JSONObject extras = new JSONObject();
            for(String key : location.getExtras().keySet()){
                try {
                    extras.put(key, JSONObject.wrap(location.getExtras().get(key)));
                } catch(Exception e){

                }
            }
            json.put("extras", extras);
            try {
                json.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
            } catch (Exception e){
                json.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, e.getMessage());
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Network candidate for ConectaGps, filled by locEar_general and the cached-fix seeding.
     */
    private Localizacao localizacaoNetwork;
    /**
     * elapsedRealtime in milliseconds at which each provider's candidate was stored. ConectaGps
     * compares the two and measures the age of the chosen fix with them.
     */
    private double locationChangedMillisGps;
    private double locationChangedMillisToNet;
    private Localizacao localizacaoSingle;
    /**
     * True until the first accepted fix from either listener triggers a direct GPS time attempt.
     */
    boolean abrindoApp = true;

    /**
     * Handles every GPS fix. It records it in contextoMarcacao, applies the optional
     * three-last-locations filter and then the optional last-location filter. Only a fix that
     * passes both becomes the GPS candidate, refreshes localizacao through ConectaGps and clears
     * the location and punch blocks.
     */
    LocationListener locEar_gps = new LocationListener() {
        public void onLocationChanged(Location location) {
            boolean podePegarLocalizacao = true;
            try {
                Log.d("MRS", " Entrou gps " + abrindoApp + " precicao " + location.getAccuracy());
                contextoMarcacao.put("localizacaoGps", location);
            } catch(Exception e){
                e.printStackTrace();
            }
            boolean flagUtilizar3ultimasLocalizacoes = false;
            try { flagUtilizar3ultimasLocalizacoes = TresUltimasLocalizacoes.getInstance(getApplicationContext()).valor(); } catch (Exception e){}
            // When the three-last filter is on, a fix that it rejects stops here; a fix that it
            // accepts is added to its history.
            if (flagUtilizar3ultimasLocalizacoes) {
                try {
                    podePegarLocalizacao = tresUltimasLocalizacoesGPS.validarLocalizacao(location, getApplicationContext());
                    if (podePegarLocalizacao) {
                        try {
                            tresUltimasLocalizacoesGPS.adicionarLocalizacao(location);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            boolean validarLocalizacaoGPS = true;

            if (podePegarLocalizacao) {

                    boolean gravarUltimaLocalizacaoGPSon = false;
                    try {
                        gravarUltimaLocalizacaoGPSon = GravarUltimaLocalizacao.getInstance(getApplicationContext()).valor();
                    } catch (Exception ignored) {

                    }
                    // With the last-location setting on, the fix must pass validar before gravar
                    // stores it. A validar failure that throws is ignored and the fix counts as
                    // valid.
                    if(gravarUltimaLocalizacaoGPSon) {
                        try {
                            validarLocalizacaoGPS = gravarUltimaLocalizacaoGPS.validar(location, getApplicationContext());
                        } catch (Exception ignored) {

                        } ;
                    }

                    if (gravarUltimaLocalizacaoGPSon && validarLocalizacaoGPS) {
                        try {
                            gravarUltimaLocalizacaoGPS.gravar(location, getApplicationContext());
                        } catch (Exception ignored) {

                        } ;
                    }

                        /// fase extra - aplicacao de dupla verificacao de localização
                if (validarLocalizacaoGPS) {
                    locationChangedMillisGps = SystemClock.elapsedRealtime();
                    localizacaoGps = new Localizacao(location);
                    DayLightGps = TimeZone.getDefault().useDaylightTime();
                    // ConectaGps(true) moves the new candidate into localizacao straight away, so
                    // the next freshness check sees this fix.
                    ConectaGps(true);
                    BloqueioPonto.getInstance().setAptoABaterPonto(true);
                    TravaLocalizacao.getInstance().setBloqueado(false);
                    Log.d("MRS", " pegou gps abrindo app " + abrindoApp + " precicao " + location.getAccuracy());
                    // The first accepted fix tries to derive GPS time directly on the main thread
                    // and logs the tracking sync; later fixes write only a sync log line.
                    if (abrindoApp ) {
                        obtemHoradeGps();
                        abrindoApp = false;
                        CordovaApp.recuperaInstancia().gravaLogSincronizacaoRastreio(location.getProvider() + ": locEar_gps", location);
                    } else {
                        CordovaApp.recuperaInstancia().gravaLogSincronizacao("locEar_gps");
                    }
                }
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // Provider switches toggle primeiraMarcacao, which decides whether retornaHoraValidaObjeto
        // removes the listeners.
        public void onProviderEnabled(String provider) {
            setPrimeiraMarcacao(true);
        }

        public void onProviderDisabled(String provider) {
            setPrimeiraMarcacao(false);
        }
    };
    /**
     * Handles every network fix. It is ignored entirely when BloquearNetworkProvider is on.
     * Otherwise it needs the device online, unless DesbloquearNetworkOnline is on, and then goes
     * through the same two filters as the GPS listener before becoming the network candidate. A
     * sync log line is written for every fix.
     */
    LocationListener locEar_general = new LocationListener() {

        public void onLocationChanged(Location location) {

            boolean podePegarLocalizacao = true;
            try {
                Log.d("MRS", " Entrou network " + abrindoApp + " precicao " + location.getAccuracy());
                contextoMarcacao.put("localizacaoNetwork", location);
            }catch(Exception e){
                e.printStackTrace();
            }
            boolean bloquearNetwork = false;
            boolean podeDesbloquearNetwork = false;
            try {
                bloquearNetwork = BloquearNetworkProvider.getInstance(getApplicationContext()).valor();
            } catch(Exception e){}

            boolean flagUtilizar3ultimasLocalizacoes = false;
            try { flagUtilizar3ultimasLocalizacoes = TresUltimasLocalizacoes.getInstance(getApplicationContext()).valor(); } catch (Exception e){}
            if (!bloquearNetwork) {
                try {
                    podeDesbloquearNetwork = DesbloquearNetworkOnline.getInstance(getApplicationContext()).valor();
                } catch (Exception e) {}
                // Verifica se o network está conectado a rede
                if ( podeDesbloquearNetwork || isOnline() ) {
                    if (flagUtilizar3ultimasLocalizacoes) {
                        try {
                            podePegarLocalizacao = tresUltimasLocalizacoesNetwork.validarLocalizacao(location, getApplicationContext());
                            if (podePegarLocalizacao) {
                                try {
                                    tresUltimasLocalizacoesNetwork.adicionarLocalizacao(location);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (podePegarLocalizacao) {

                        boolean validarLocalizacaoNetwork = true;
                        boolean gravarUltimaLocalizacaoNetworkon = false;
                        try {
                            gravarUltimaLocalizacaoNetworkon = GravarUltimaLocalizacao.getInstance(getApplicationContext()).valor();
                        } catch (Exception ignored) {

                        }
                        if(gravarUltimaLocalizacaoNetworkon) {
                            try {
                                validarLocalizacaoNetwork = gravarUltimaLocalizacaoNetwork.validar(location, getApplicationContext());
                            } catch (Exception ignored) {

                            } ;
                        }

                        if (gravarUltimaLocalizacaoNetworkon && validarLocalizacaoNetwork) {
                            try {
                                gravarUltimaLocalizacaoNetwork.gravar(location, getApplicationContext());
                            } catch (Exception ignored) {

                            } ;
                        }

                    /// fase extra - aplicacao de dupla verificacao de localização
                        if (validarLocalizacaoNetwork) {
                            locationChangedMillisToNet = SystemClock.elapsedRealtime();
                            localizacaoNetwork = new Localizacao(location);
                            ConectaGps(true);
                            TravaLocalizacao.getInstance().setBloqueado(false);
                            BloqueioPonto.getInstance().setAptoABaterPonto(true);
                            Log.d("MRS", " pegou gps abrindo network " + abrindoApp + " precicao " + location.getAccuracy());
                            if (abrindoApp) {
                                obtemHoradeGps();
                                CordovaApp.recuperaInstancia().gravaLogSincronizacaoRastreio(location.getProvider() + ": locEar_general", location);
                                abrindoApp = false;
                            }
                        }
                    }
                }else{
                    podePegarLocalizacao = true;
                }
            } else {
                podePegarLocalizacao = true;
            }

            CordovaApp.recuperaInstancia().gravaLogSincronizacao(String.format(
                    "locEar_general isOnline: %b, BloquearNetworkProvider, podePegarLocalizacao = %b",
                    isOnline(),
                    bloquearNetwork,
                    podePegarLocalizacao
                    ));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
            setPrimeiraMarcacao(true);
        }

        public void onProviderDisabled(String provider) {
            setPrimeiraMarcacao(false);
        }
    };

    /**
     * Copies the delivered fix into localizacaoSingle; any exception is written to logNew.txt
     * instead of reaching the location framework.
     */
    LocationListener SingleNET = new LocationListener() {

        public void onLocationChanged(Location location) {
            try {
                localizacaoSingle.Coordenadas = location;
            } catch ( Exception e ) {
                CordovaApp.gravaLogTxtStatic("logNew.txt", "SingleNET Erro onLocationChanged " + e.getMessage(), true);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * GPS counterpart of SingleNET with the same copy and logging.
     */
    LocationListener SingleGPS = new LocationListener() {

        public void onLocationChanged(Location location) {
            try {
                localizacaoSingle.Coordenadas = location;
            } catch ( Exception e ) {
                CordovaApp.gravaLogTxtStatic("logNew.txt", "SingleGPS Erro onLocationChanged " + e.getMessage(), true);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Writes a titled entry with the device timestamp and this class name as its type into the
     * local log table.
     */
    private void GravaLog(String titulo, String texto) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String nowDateTime = simpleDateFormat.format(System.currentTimeMillis());
        String tipoLog = ClockService.class.getSimpleName();
        DatabaseManager.getInstance(getBaseContext()).GravaLogLocal(titulo, texto, nowDateTime, tipoLog);
    }

    /**
     * Maps the last digit of the clock id to a weekday number in getDiaSemana's scale (2 Monday to
     * 6 Friday): 0–1 give 2, 2–3 give 3, 4–5 give 4, 6–7 give 5 and 8–9 give 6. For example, id
     * 1234 ends in 4, so logs go out on day 4. A negative id uses its last digit as well.
     */
    public int getRodizioLog(int id_relogio){ // obtem o numero do rodizio
        int rodizio = 6;
        String idRelogio = String.valueOf(id_relogio);
        int ultimoNumero = Integer.valueOf(idRelogio.substring(idRelogio.length() - 1, idRelogio.length()));
        switch (ultimoNumero){
            case 0:
            case 1:
                rodizio = 2;
                break;
            case 2:
            case 3:
                rodizio = 3;
                break;
            case 4:
            case 5:
                rodizio = 4;
                break;
            case 6:
            case 7:
                rodizio = 5;
                break;
            case 8:
            case 9:
                rodizio = 6;
                break;
        }

        return rodizio;
    }

    // é usado para saber a respectiva data da semana, as regras de dia da semana são definidas assim:
    // Domingo = 1, Segunda = 2, Terça - 3, Quarta - 4, Quinta - 5, Sexta - 6, Sábado - 7
    public int getDiaSemana(){
        Date d = new Date();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        int diaDaSemana = gc.get(Calendar.DAY_OF_WEEK);
        return diaDaSemana;
    }

    /**
     * Loads the key or creates it when missing, then stores the number as text.
     */
    public void setLogServerEnviadoSucesso(DatabaseManager database, int valor){
        Configuracao logEnviadoSucesso = new Configuracao();
        logEnviadoSucesso = database.getConfiguracao("logEnviadoSucesso");

        if(logEnviadoSucesso == null){
            logEnviadoSucesso = new Configuracao();
            logEnviadoSucesso.setChave("logEnviadoSucesso");
        }

        logEnviadoSucesso.setValor(String.valueOf(valor));
        database.InserirOuAtualizar(logEnviadoSucesso);
    }

    /**
     * Stores the boolean as the text "true" or "false" under "logVazio".
     */
    public void setLogVazio(DatabaseManager database, boolean valor){
        Configuracao logVazio = new Configuracao();
        logVazio = database.getConfiguracao("logVazio");

        if(logVazio == null){
            logVazio = new Configuracao();
            logVazio.setChave("logVazio");
        }

        logVazio.setValor(String.valueOf(valor));
        database.InserirOuAtualizar(logVazio);
    }

    /**
     * Creates "logVazio" with "1" when missing and returns the stored text parsed as an int; text
     * that is not a whole number throws NumberFormatException to the caller.
     */
    public int isLogVazio(DatabaseManager database){ // retorna se o log está vazio ou nao
        Configuracao logVazio = new Configuracao();
        logVazio = database.getConfiguracao("logVazio");

        if(logVazio == null){
            logVazio = new Configuracao();
            logVazio.setChave("logVazio");
            logVazio.setValor("1");
            database.InserirOuAtualizar(logVazio);
        }

        return Integer.parseInt(logVazio.getValor());
    }

    /**
     * Creates "logEnviadoSucesso" with "0" when missing, so the first rotation day counts the log
     * as not yet sent.
     */
    public int isLogEnviadoServer(DatabaseManager database){ // retorna se o log já foi enviado com sucesso ou nao
        Configuracao logEnviadoSucesso = new Configuracao();
        logEnviadoSucesso = database.getConfiguracao("logEnviadoSucesso");

        if(logEnviadoSucesso == null){
            logEnviadoSucesso = new Configuracao();
            logEnviadoSucesso.setChave("logEnviadoSucesso");
            logEnviadoSucesso.setValor("0");
            database.InserirOuAtualizar(logEnviadoSucesso);
        }
        return Integer.parseInt(logEnviadoSucesso.getValor());
    }


    /**
     * Upload is allowed only when the "LogRepv" value is exactly "1"; a missing key means not
     * allowed.
     */
    public boolean liberaLog(DatabaseManager database){ // verifica se o servidor liberou o envio
        Configuracao flagLogRepv = new Configuracao();
        flagLogRepv = database.getConfiguracao("LogRepv");

        if(flagLogRepv != null) {
            if (flagLogRepv.getValor().equals("1")) return true;
        }
        return false;
    }

    /**
     * Returns the running task so that callers can block on get() for the result.
     */
    public AsyncTask<Context, Void, Boolean> importaFlagLog(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new PCS_WebGetFlagLogRepv().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
        } else {
            return new PCS_WebGetFlagLogRepv().execute(getBaseContext());
        }
    }


    /**
     * Runs every five minutes while new punches are pending. It increments the send counter and
     * starts a send task without waiting for it. When offline, it rewrites the daily status files
     * so that each pending punch is marked as not sent.
     */
    final Runnable mHandlerEnvioMarcacoesNovas = new Runnable() {
        public void run() {
            try {
                CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "mHandlerEnvioMarcacoesNovas executou ", true);
                DatabaseManager.getInstance(getBaseContext()).AtualizaContEnvioMarc(getBaseContext(),1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        new PCS_WebEnviaMarcacoes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                    }catch (Exception e){
                        CordovaApp.gravaLogTxtStatic("logNew.txt", "Exception mHandlerEnvioMarcacoesNovas Erro " + e.getMessage(), true);
                    }
                } else {
                    CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "mHandlerEnvioMarcacoesNovas else versao - vai executar do mesmo jeito", true);
                    new PCS_WebEnviaMarcacoes().execute(getBaseContext());
                }
                CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "mHandlerEnvioMarcacoesNovas executou", true);
                if(ServicoEstadoConexao.getConexaoBase(getBaseContext())){
                    CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "mHandlerEnvioMarcacoesNovas tem internet ", true);
                } else {
                    CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "mHandlerEnvioMarcacoesNovas nao tem internet", true);
                    try {
                        try {
                            CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "Não tem internet data: internet: " + ServicoEstadoConexao.getSinalInternet(getBaseContext()), true);
                        } catch (Exception E) {
                            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro ao criar log de rastreio de localizacao" + E.getMessage(), true);
                        }
                        File arquivoMarcStatus;
                        String pathCategoria = ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/" + getBaseContext().getString(R.string.CAMINHO_LOG_CATEGORIA);

                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                        List<MarcacaoNova> marcacoesPendentes = DatabaseManager.getInstance(getBaseContext()).getMarcacoesNovasPendentesParaEnvio();
                        String line;

                        // marca como nao enviadas, no arquivo de status do dia, as marcacoes pendentes
                        for (MarcacaoNova marc : marcacoesPendentes) {

                            // The punch date is stored as yyyyMMdd; the file name rearranges it as
                            // ddMMyyyy followed by "_marcStatus.txt". A date shorter than eight
                            // characters throws and ends the loop through the outer catch.
                            arquivoMarcStatus = new File(pathCategoria + "/" + marc.getData().substring(6, 8) + marc.getData().substring(4, 6) + marc.getData().substring(0, 4) + "_marcStatus.txt");
                            if (arquivoMarcStatus.exists()) {
                                BufferedReader reader = new BufferedReader(new FileReader(arquivoMarcStatus));
                                try {
                                    line = reader.readLine();
                                } catch(Exception e2){
                                    CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro ao recuperar o conteudo da linha do arquivo " + e2.getMessage(), true);
                                    line = "";
                                }

                                List<String> lines = new ArrayList<String>();
                                // Every non-empty line is kept. A line containing this punch's id
                                // has its final character replaced with '0', and the whole file is
                                // then written back with the lines in their original order.
                                do {
                                    if (line != null && !line.equals("")) {
                                        if (line.contains("idMarcacao:" + String.valueOf(marc.getId()))) {
                                            line = line.replace(line, line.substring(0, line.length()-1) + "0");
                                        }
                                        lines.add(line.toString());
                                    }
                                    line = reader.readLine();
                                } while (line != null);

                                reader.close();
                                BufferedWriter writer = new BufferedWriter(new FileWriter(arquivoMarcStatus));

                                for(String newLine : lines){
                                    writer.write(newLine);
                                    writer.newLine();
                                    writer.flush();
                                }
                                writer.close();
                            }
                        }
                    } catch (IOException ioE){
                        CordovaApp.gravaLogTxtStatic("logNew.txt", " mHandlerEnvioMarcacoesNovas Erro I/O " + ioE.getMessage(), true);
                    } catch (OutOfMemoryError oomE){
                        CordovaApp.gravaLogTxtStatic("logNew.txt", " mHandlerEnvioMarcacoesNovas Erro manipulacao arquivo nao enviado: OutOfMemoryError  " + oomE.getMessage(), true);
                    } catch (Exception exception) {
                        CordovaApp.gravaLogTxtStatic("logNew.txt", " mHandlerEnvioMarcacoesNovas Erro manipulacao arquivo enviado:  " + exception.getMessage(), true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Exception mHandlerEnvioMarcacoesNovas  Erro 2" + ex.getMessage(), true);
            }
        }
    };
//<< Envio Fotos >>
final Runnable mHandlerEnvioFotosServidor = new Runnable() {
    public void run() {
        try {
            CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "Executou servico mHandlerEnvioFotosServidor ", true);
            if ( FlagEnvioFoto && ServicoEstadoConexao.verificaCondicoesDeEnvioDeFotos(getBaseContext()) ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new PCS_WebEnviaFotos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                } else {
                    new PCS_WebEnviaFotos().execute(getBaseContext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Exception mHandlerEnvioFotosServidor  Erro "+ ex.getMessage(), true);
        }
    }
};

    /**
     * Starts the consent-term upload on each run. Clearing the guard on failure lets
     * disparaTermoLGPD schedule again.
     */
    final Runnable mHandlerEnviaLGPD = new Runnable() {
        public void run() {
            try {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new PCS_WebAceitaTermo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                } else {
                    new PCS_WebAceitaTermo().execute(getBaseContext());
                }
            } catch (Exception ex) {
                flagEnviandoLGPD = false;
                ex.printStackTrace();
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Exception mHandlerEnvioFotosServidor  Erro "+ ex.getMessage(), true);
            }
        }
    };

    /**
     * Requests one fix from each provider on each period; the finally block clears
     * flagSincronizacaoGPS whether or not the request threw.
     */
    final Runnable mHandlerSincronizacaoGPS = new Runnable() {
        public void run() {
            try {
                System.out.println("mHandlerSincronizacaoGPS try");
                requestLocationUpdate();
            } catch (Exception ex) {
                System.out.println("mHandlerSincronizacaoGPS catch");
                ex.printStackTrace();
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Exception mHandlerSincronizacaoGPS  Erro "+ ex.getMessage(), true);
            } finally {
                System.out.println("mHandlerSincronizacaoGPS finally");
                flagSincronizacaoGPS = false;
            }
        }
    };

    /**
     * Starts the survey-answer upload on each hourly run; failures are logged to logNew.txt.
     */
    final Runnable mHandlerEnviaPesquisaSatisfacaoResposta = new Runnable() {
        public void run() {
            try {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new PCS_WebRespondePesquisaSatisfacao().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                } else {
                    new PCS_WebRespondePesquisaSatisfacao().execute(getBaseContext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Exception mHandlerEnvioFotosServidor  Erro "+ ex.getMessage(), true);
            }
        }
    };


    /**
     * Reloads pending old-format punches on each run. It stops its own executor when none remain,
     * and otherwise sends them only when sending is enabled and internet is reachable.
     */
    final Runnable mHandlerEnvioMarcacoes = new Runnable() {
        public void run() {
            try {
                CordovaApp.gravaLogTxtStatic("logNew.txt", "EXECUTOU mHandlerEnvioMarcacoes", true);
                List<Marcacao> marcacoesAntigasPendentes = DatabaseManager.getInstance(getBaseContext()).getMarcacoesPendentesParaEnvio();
                if (marcacoesAntigasPendentes.size() == 0) {
                    paraTarefaMarcacoes();
                } else {
                    if ( FlagEnvioMarcacao && ServicoEstadoConexao.verificaInternet(getBaseContext()) ) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new PCS_WebSendMarking().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                        } else {
                            new PCS_WebSendMarking().execute(getBaseContext());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Exception mHandlerEnvioMarcacoes Erro" + ex.getMessage(), true);
            }
        }
    };

    /**
     * Hourly job. It refreshes the server time on a separate thread and, when allowed, runs the
     * update state machine on the executor thread. It then starts two threads: one uploads the
     * device log on its rotation day, the other logs the battery and sends pending new punches.
     */
    final Runnable mExisteAtualizacao = new Runnable() {
        @Override
        public void run() {
            new Thread(() -> {
                try {
                    if (isOnline()) {
                        if (CarregaHoraDeWebserver()) {
                            createHoraNsr();
                            validTimeNet = true;
                        } else {
                            validTimeNet = false;
                        }
                    }
                } catch (Exception e) {
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro mHandlerSincronizaHorarioServer " + e.getMessage(), true);
                }
            }).start();

            // && binds tighter than ||, so a cycle runs either in the background with no punch in
            // progress, or on a first update regardless of app state. Both cases require that no
            // cycle is already running.
            if (!atualizando && !realizandoMarcacao && estado_app == EstadoApp.Background
                    || !atualizando && primeiraAtualizacao) {
                atualizando = true;
                Relogio relogio = DatabaseManager.getInstance(getBaseContext()).getRelogio();
                boolean abortado = false;
                boolean erro = false;
                boolean houveAtualizacao = false;
                try {
                    logAtualizacao = new LogAtualizacao();
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    if (relogio != null) {
                        logAtualizacao.setIdRelogio(relogio.getId());
                        logAtualizacao.setDataAtu(format.format(new Date()));
                    }
                    // controle holds the update bits still to process; -1 ends the loop.
                    // tentativas counts server checks and esperas counts one-second waits for a
                    // punch to finish.
                    int controle = 0; // -1 encerra o ciclo de atualizacao
                    int tentativas = 0;
                    int esperas = 0;
                    int existeAtu = 0;
                    while (controle != -1) {
                        switch (estado_atu) {
                            case Atualizar: {
                                // More than ten checks in one cycle aborts it as an error.
                                if (tentativas > 10) {
                                    throw new Exception("Tentativas excedidas");
                                }
                                tentativas++;
                                if (estado_app == EstadoApp.Aberto) {
                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Verificando se há atualizações");
                                }
                                if (relogio != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        existeAtu = new PCS_WebExisteAtualizacao().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                    } else {
                                        existeAtu = new PCS_WebExisteAtualizacao().execute(getBaseContext()).get();
                                    }
                                    Thread.sleep(1000L);
                                    logAtualizacao.setExisteAtu(existeAtu);
                                } else {
                                    existeAtu = 0;
                                }
                                // existeAtu is read as a sum of the powers of two from 64 down to
                                // 1, and each power present runs one download. For example, 42 =
                                // 32+8+2 runs workers, then the schedule table, then the clock
                                // data. A failed download stops the loop through sucesso.
                                controle = existeAtu;
                                boolean sucesso = true;
                                // cada potencia de 2 contida em existeAtu indica um item a atualizar
                                int flag = 64;
                                while (sucesso && controle > 0) {
                                    int restante = controle - flag;
                                    if (restante >= 0) {
                                        switch (flag) {
                                            case 64:
                                                if (estado_app == EstadoApp.Aberto) {
                                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Atualizando servidores");
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    sucesso = new PCS_WebCheckStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                                } else {
                                                    sucesso = new PCS_WebCheckStatus().execute(getBaseContext()).get();
                                                }
                                                break;
                                            case 32:
                                                if (estado_app == EstadoApp.Aberto) {
                                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Atualizando trabalhadores");
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    sucesso = new PCS_WebTrabalhadores().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                                } else {
                                                    sucesso = new PCS_WebTrabalhadores().execute(getBaseContext()).get();
                                                }
                                                // The outcome of the worker download decides whether
                                                // statuses are sent after the commit.
                                                enviastatusTrabalhador = sucesso;
                                                break;
                                            case 16:
                                                if (estado_app == EstadoApp.Aberto) {
                                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Atualizando lista de classificações");
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    sucesso = new PCS_WebAtualizaCategorias().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                                } else {
                                                    sucesso = new PCS_WebAtualizaCategorias().execute(getBaseContext()).get();
                                                }
                                                break;
                                            case 8:
                                                if (estado_app == EstadoApp.Aberto) {
                                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Atualizando quadro de horários");
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    sucesso = new PCS_WebAtualizaQuadroDeHorarios().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                                } else {
                                                    sucesso = new PCS_WebAtualizaQuadroDeHorarios().execute(getBaseContext()).get();
                                                }
                                                break;
                                            case 4:
                                                if (estado_app == EstadoApp.Aberto) {
                                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Atualizando lista de cercas virtuais");
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    sucesso = new PCS_WebAtualizaCercas().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                                } else {
                                                    sucesso = new PCS_WebAtualizaCercas().execute(getBaseContext()).get();
                                                }
                                                break;
                                            case 2:
                                                if (estado_app == EstadoApp.Aberto) {
                                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Atualizando informações do relógio");
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    // The log flag is refreshed together with the clock
                                                    // data, and only the clock download result counts
                                                    // for sucesso.
                                                    sucesso = new PCS_WebAtualizaRelogio().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                                    new PCS_WebAtualizaFlagLog().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                                } else {
                                                    sucesso = new PCS_WebAtualizaRelogio().execute(getBaseContext()).get();
                                                    new PCS_WebAtualizaFlagLog().execute(getBaseContext()).get();
                                                }
                                                break;
                                            case 1:
                                                if (estado_app == EstadoApp.Aberto) {
                                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Atualizando porcentagem de selfie");
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    sucesso = new PCS_WebAtualizaPorcentagem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                                } else {
                                                    sucesso = new PCS_WebAtualizaPorcentagem().execute(getBaseContext()).get();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        controle = restante;
                                    }
                                    flag /= 2;
                                }
                                // A failure goes to cleanup. Found updates go to the wait state.
                                // When nothing is found the state stays Atualizar and the check
                                // repeats, and the cycle ends on the second empty check.
                                if (!sucesso) {
                                    estado_atu = EstadoAtualizacao.DeletarTabelasTEMP;
                                } else if (existeAtu > 0) {
                                    estado_atu = EstadoAtualizacao.AguardaParaAtualizar;
                                    houveAtualizacao = true;
                                } else if (tentativas == 2) {
                                    controle = -1;
                                }
                                break;
                            }
                            // Waits up to 61 one-second sleeps for an ongoing punch to finish
                            // before committing. If the punch still runs after that, the cycle is
                            // aborted, which suppresses the error report.
                            case AguardaParaAtualizar:
                                if (!realizandoMarcacao) {
                                    efetivandoAtu = true;
                                    estado_atu = EstadoAtualizacao.EfetivarAtualizacaoBanco;
                                } else if (esperas <= 60) {
                                    esperas++;
                                    Thread.sleep(1000L);
                                } else {
                                    abortado = true;
                                    throw new Exception("Abortar atualização");
                                }
                                break;
                            // The commit receives existeAtu so it knows which downloaded items to
                            // apply. A successful commit ends first-update mode, so the cleanup
                            // that follows closes the cycle.
                            case EfetivarAtualizacaoBanco: {
                                if (estado_app == EstadoApp.Aberto) {
                                    CordovaApp.recuperaInstancia().AlteraLabelAtualizacao("Finalizando atualização");
                                }
                                boolean efetivou;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    efetivou = new EfetivaAtualizacaoBanco().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext(), existeAtu).get();
                                } else {
                                    efetivou = new EfetivaAtualizacaoBanco().execute(getBaseContext(), existeAtu).get();
                                }
                                if (efetivou && primeiraAtualizacao) {
                                    primeiraAtualizacao = false;
                                }
                                if (!efetivou) {
                                    estado_atu = EstadoAtualizacao.DeletarTabelasTEMP;
                                    houveAtualizacao = false;
                                } else if (enviastatusTrabalhador) {
                                    estado_atu = EstadoAtualizacao.EviarStatusTrab;
                                } else {
                                    estado_atu = EstadoAtualizacao.DeletarTabelasTEMP;
                                }
                                break;
                            }
                            // Up to three attempts to send worker statuses. The flag is then
                            // cleared whatever the outcome, and the cycle moves on to cleanup.
                            case EviarStatusTrab:
                                if (enviastatusTrabalhador) {
                                    int tentativasEnvio = 0;
                                    boolean enviado = false;
                                    while (tentativasEnvio < 3 && !enviado) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            enviado = new PCS_WebEnviaStatusTrabalhadores().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                        } else {
                                            enviado = new PCS_WebEnviaStatusTrabalhadores().execute(getBaseContext()).get();
                                        }
                                        tentativasEnvio++;
                                    }
                                }
                                estado_atu = EstadoAtualizacao.DeletarTabelasTEMP;
                                enviastatusTrabalhador = false;
                                break;
                            // Successful cleanup sets the next state to Atualizar. Outside
                            // first-update mode it also ends the loop, which is why the first run
                            // after start-up only cleans up.
                            case DeletarTabelasTEMP: {
                                boolean deletou;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    deletou = new DeletaTabelasBanco().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                } else {
                                    deletou = new DeletaTabelasBanco().execute(getBaseContext()).get();
                                }
                                if (deletou) {
                                    estado_atu = EstadoAtualizacao.Atualizar;
                                    if (!primeiraAtualizacao) {
                                        controle = -1;
                                    }
                                } else {
                                    // The cycle ends as an error; the next one starts with the
                                    // cleanup again.
                                    throw new Exception("Falha ao deletar tabelas temporárias");
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    // An abort is not counted as an error. estado_atu keeps its current value, so
                    // the next hourly run resumes from it.
                    e.printStackTrace();
                    erro = !abortado;
                } finally {
                    // These flags are reset whatever the outcome, so the next hourly run and
                    // AppAberto see no cycle in progress.
                    atualizando = false;
                    primeiraAtualizacao = false;
                    efetivandoAtu = false;
                    // A log is stored and sent only after a real update or an error, and only when
                    // a clock set its date. An open app stops the checker and is notified; in the
                    // background the result is kept in atualizou or erroNaAtualizacao for the UI
                    // to read later.
                    if (!abortado && (erro || houveAtualizacao)) {
                        try {
                            if (!TextUtils.isEmpty(logAtualizacao.getDataAtu())) {
                                DatabaseManager.getInstance(getBaseContext()).insereLogAtualizacao(logAtualizacao);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new PCS_WebEnviaLogAtualizacao().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                                } else {
                                    new PCS_WebEnviaLogAtualizacao().execute(getBaseContext()).get();
                                }
                            }
                        } catch (Exception e) {
                            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro ao enviar logAtualizacao para o servidor ", true);
                        }
                        if (estado_app == EstadoApp.Aberto) {
                            pararExisteAtualizacao();
                            CordovaApp.recuperaInstancia().NotificaAtualizacao(!erro);
                        } else if (estado_app == EstadoApp.Background) {
                            if (erro) {
                                erroNaAtualizacao = true;
                            } else {
                                atualizou = true;
                            }
                        }
                    }
                }
            }

            // On the weekday that matches the clock's rotation, the log is uploaded once, when the
            // server allows it and no punch is being made or sent. On other days the sent and
            // empty flags are reset so that the next rotation day sends again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DatabaseManager instance = DatabaseManager.getInstance(getBaseContext());
                        Boolean logLiberado;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            logLiberado = new PCS_WebGetFlagLogRepv().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext()).get();
                        } else {
                            logLiberado = new PCS_WebGetFlagLogRepv().execute(getApplicationContext()).get();
                        }
                        if (logLiberado) {
                            // Without a clock the id is 0, which maps to rotation day 2.
                            int idRelogio = instance.getRelogio() != null ? instance.getRelogio().getId() : 0;
                            int rodizioLog = getRodizioLog(idRelogio);
                            if (getDiaSemana() == rodizioLog) {
                                if (isLogEnviadoServer(instance) == 0 && !realizandoMarcacao && !flagEnviandoMarc) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new PCS_WebEnviaLog().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                                    } else {
                                        new PCS_WebEnviaLog().execute(getBaseContext());
                                    }
                                }
                            } else {
                                setLogServerEnviadoSucesso(instance, 0);
                                setLogVazio(instance, true);
                            }
                        }
                    } catch (Exception e) {
                        CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro envio de log " + e.getMessage(), true);
                    }
                }
            }).start();

            // Writes battery level and charging state to the battery log. It also sends pending
            // new punches hourly, independently of the retry executor.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CordovaApp.gravaLogTxtStatic("bateria.txt", "##mHandlerLogBateria rodando.. ", true);
                        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        Intent batteryStatus = getBaseContext().registerReceiver(null, ifilter);
                        boolean carregando = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
                        CordovaApp.gravaLogTxtStatic("bateria.txt", "bateria = " + batteryStatus.getIntExtra("level", -1) + "%" + " Dispositivo: " + Build.BRAND + " modelo: " + Build.MODEL + " Carregando? " + carregando, true);
                    } catch (Exception e) {
                        CordovaApp.gravaLogTxtStatic("bateria.txt", "erro ao obter o nivel da bateria - Inicio ClockService " + e.getMessage(), true);
                    }
                    try {
                        if (DatabaseManager.getInstance(getBaseContext()).getMarcacoesNovasPendentesParaEnvio().size() > 0) {
                            CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "Tem Marc. Pendentes e vai Enviar as marcações (juntoGravalogBateria) ", true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new PCS_WebEnviaMarcacoes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                            } else {
                                new PCS_WebEnviaMarcacoes().execute(getBaseContext());
                            }
                        }
                    } catch (Exception e) {
                        CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro ao enviar marcJunto do atualizar " + e.getMessage(), true);
                    }
                }
            }).start();
        }
    };

    /**
     * Reschedules the reminder alarm and shows a reminder when a schedule entry is due. The alarm
     * is set three minutes before the next entry and capped at one hour. For example, an entry 20
     * minutes ahead gives 17 minutes, one two hours ahead is capped at 60 minutes, and no entry
     * gives 60 minutes.
     */
    Runnable tarefaNotificacoesQuadroHorario = new Runnable() {
        @Override
        public void run() {
            try {
                Bundle extras = Intent.parseUri("PCS_alarm", 0).getExtras();
                if (extras != null) {
                    RealBootTimeGps = extras.getLong("RealBootTimeGps", 0L);
                    RealBootTimeNet = extras.getLong("RealBootTimeNet", 0L);
                    validTimeGps = RealBootTimeGps > 0;
                    validTimeNet = RealBootTimeNet > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                alarmeQuadroHorarios = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The previous alarm is cancelled first so that only one pending reminder alarm
                // exists.
                alarmeQuadroHorarios.cancel(pendingIntentHorarios);
                List quadros = DatabaseManager.getInstance(getBaseContext()).Listar(QuadroHorario.class);
                if (temHoraValida()) {
                    long proximoHorario = GerenciadorQuadroHorario.proximoHorario(quadros,
                            new Date(retornaMelhorTickHora().getHorario() + SystemClock.elapsedRealtime()), getBaseContext());
                    // agenda o alarme para 3 minutos antes do proximo horario
                    INTERVALO_NOTIFICACAO = proximoHorario > 0
                            ? proximoHorario - SystemClock.elapsedRealtime() - retornaMelhorTickHora().getHorario() - 180000L
                            : INTERVALO_NOTIFICACAO_MAXIMO;
                    if (INTERVALO_NOTIFICACAO_MAXIMO < INTERVALO_NOTIFICACAO) {
                        INTERVALO_NOTIFICACAO = INTERVALO_NOTIFICACAO_MAXIMO;
                    }
                    if (GerenciadorQuadroHorario.horaDeNotificar(quadros,
                            new Date(retornaMelhorTickHora().getHorario() + SystemClock.elapsedRealtime()), getBaseContext())) {
                        Log.d(TAG, "horaDeNotificar true");
                        new NotificacaoAndroid().Notificacao(getBaseContext().getString(R.string.app_name), null,
                                "Não esqueça de marcar seu ponto!", getBaseContext());
                    }
                }
                // The delay comes from the validated time but is added to the device clock. A
                // negative delay, such as an entry less than three minutes away, puts the trigger
                // in the past, and AlarmManager then delivers it right away.
                alarmeQuadroHorarios.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVALO_NOTIFICACAO, pendingIntentHorarios);
                Log.d(TAG, "saindo, INTERVALO_NOTIFICACAO = " + String.valueOf(INTERVALO_NOTIFICACAO));
            } catch (Exception e) {
                GerenciadorDeLogsLocais.gravaLog("Erro Quadro Horarios", e.toString(), getBaseContext());
            }
        }
    };

    /**
     * Starts the server clock request on its own thread. On success it records a time-change entry
     * and marks server time valid; on failure it clears that validity.
     */
    Runnable tentaObterHorasWeb = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    if (CarregaHoraDeWebserver()) {
                        createHoraNsr();
                        validTimeNet = true;
                    } else {
                        validTimeNet = false;
                    }
                }
            }.start();
        }
    };

    /**
     * Prepares a Looper on this new thread before calling obtemHoradeGps. The result sets
     * validTimeGps, and a success also records a time-change entry through createHoraNsr.
     */
    Runnable tentaObterHorasGps = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            if (obtemHoradeGps()) {
                createHoraNsr();
                validTimeGps = true;
            } else {
                validTimeGps = false;
            }
        }
    };

    public static boolean EnviandoMarcacao = false;

    /**
     * Cleared at the end of each GPS refresh run.
     */
    public static boolean flagSincronizacaoGPS;
    /**
     * Refresh period in seconds set by dispararSincronizacaoGPS; 0 means no periodic refresh.
     */
    public static int tempoAtualizarGPS = 0;

    /**
     * Deletes the expired punches from both the new and the old table, but skips the run while a
     * punch is being made or sent.
     */
    final Runnable mRemoveMarcacoesAntigas = new Runnable() { // remove do banco as marcacoes antigas
        @Override
        public void run() {
            if (!realizandoMarcacao && !flagEnviandoMarc ) {
                DatabaseManager db = DatabaseManager.getInstance(getBaseContext());
                List<MarcacaoNova> marcacoesNovas = db.listarMarcacoesAntigas();
                db.removerMarcacoesNovas(marcacoesNovas);
                List<Marcacao> marcacoes = db.listarMarcacoesAntigasTabelaAntiga();
                db.removerMarcacoesAntigas(marcacoes);
            }
        }
    };

    /**
     * First cleanup three minutes after start, then once a day.
     */
    public void deletaMarcacoesAntigas(){
        deletaMarcacoes = Executors.newScheduledThreadPool(1906);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            deletaMarcacoes.scheduleWithFixedDelay(mRemoveMarcacoesAntigas, 180, (86400), TimeUnit.SECONDS); // 1 vez por dia
        else
            deletaMarcacoes.scheduleWithFixedDelay(mRemoveMarcacoesAntigas, 30, (60*60*24*7), TimeUnit.SECONDS);
    }

    /**
     * Keeps the given views for the sound task. desliga=true stops the repeating alert. Otherwise
     * any previous alert is stopped and a new one starts after two minutes and repeats every 30
     * seconds.
     */
    public void timerAlertaAtividade(boolean desliga, WebView wv, CordovaWebView appView) {
        try {
            this.wv = wv;
            this.appView = appView;
            if ( desliga ) {
                if ( tocaSomAtv != null ) tocaSomAtv.shutdownNow();
            } else {

                if ( tocaSomAtv != null ) tocaSomAtv.shutdownNow();
                tocaSomAtv = Executors.newScheduledThreadPool(108);
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                    tocaSomAtv.scheduleWithFixedDelay(mTocaSomAlertaAtv, 2*60, 30, TimeUnit.SECONDS);
                else
                    tocaSomAtv.scheduleWithFixedDelay(mTocaSomAlertaAtv, 2*60, 30, TimeUnit.SECONDS);
            }
        } catch(Exception e){ CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro timerAlertaAtividade " + e.getMessage(), true); }
    }

    /**
     * Posts to the web view's thread and calls the page function tocaSomAlerta with a null
     * argument, since the concatenation produces the text "tocaSomAlerta(null)". On an exception
     * it tries the same post once more.
     */
    final Runnable mTocaSomAlertaAtv = new Runnable() {
        @Override
        public void run() {
            try {
                if(Looper.myLooper() == null) Looper.prepare();
                ClockService.recuperaInstancia().wv.post(new Runnable() {
                    @Override
                    public void run() {
                        ClockService.recuperaInstancia().appView.loadUrl("javascript:tocaSomAlerta(" + null + ")");
                    }
                });

            } catch(Exception e){
                e.printStackTrace();
                ClockService.recuperaInstancia().wv.post(new Runnable() {
                    @Override
                    public void run() {
                        ClockService.recuperaInstancia().appView.loadUrl("javascript:tocaSomAlerta(" + null + ")");
                    }
                });
            }
        }
    };

    // corrige o rollover de semanas do GPS (1024 semanas)
    public long reguladorHorario(long horario) {
        if (horario > 0 && horario < 1546300800000L) {
            horario += 619315200000L;
        }
        try {
            new GregorianCalendar().setTimeInMillis(SystemClock.elapsedRealtime() + horario);
            fuso = DatabaseManager.getInstance(getBaseContext()).getConfiguracao("FusoHorario").Valor;
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("testeErroGps.txt", "Erro regulador Horario " + e.getMessage(), true);
        }
        return horario;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The restarted
     * service runs onCreate again, and onStartCommand then receives a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

}
