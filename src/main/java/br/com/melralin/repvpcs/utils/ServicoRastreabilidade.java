/*
 * Writes traceability records (Rastreabilidade) to the local database, one record per call, each
 * describing a clock sync, a location reading or a punch event. Every public logging method builds
 * the record inside a Callable and hands it to DatabaseManager.executarComoTransacao. Every record
 * gets the relogio id from dm.getRelogio(), the current device time formatted as "yyyy-MM-dd
 * HH:mm:ss zZ" and the device time-zone id; the other fields depend on the method. A false return
 * from InserirOuAtualizar becomes an SQLException, and exceptions caught at each method's outer
 * catch are appended to logNew.txt instead of reaching the caller. The class keeps no state, so
 * the methods need no call order, and the location helpers turn a Location into JSON through
 * locationToJson before passing it to gravaLogTravas.
 */
package br.com.melralin.repvpcs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.dao.DatabaseManager.StatusTransacao;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.CercaVirtual;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.Rastreabilidade;
import br.com.melralin.repvpcs.model.Relogio;

import com.google.gson.Gson;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Has no fields, so any instance behaves like any other and each call opens its own transaction
 * through the DatabaseManager singleton.
 */
public class ServicoRastreabilidade {


    /**
     * Records a time sync taken from a GPS fix: the fix's time, accuracy, provider, coordinates
     * and mock flag are copied from local, and marcacaoID is fixed at 0. A null local fails on
     * local.getTime() inside the callable, before anything is saved.
     */
    public void logSincronizaHorarioGPS(final Context context, final int tipo, final String mensagem, final Location local ){
        try {
            // dm is final so the anonymous Callable below can capture it.
            final DatabaseManager dm = DatabaseManager.getInstance(context);

            // The callable returns StatusTransacao.Sucesso only after the insert reports true; any
            // earlier exception ends it without that result.
            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {

                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    // A new formatter starts in the device default zone, so this first format
                    // gives device-local wall time followed by the zone name and numeric offset,
                    // e.g. a device set to UTC ends with "UTC+0000".
                    SimpleDateFormat dfParaString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ");
                    rastreabilidade.setHoraLocal(dfParaString.format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    // The zone is switched only after HoraLocal is formatted; moving this line up
                    // would render the local time in GMT-3 as well. A fix taken at 15:00:00 UTC is
                    // then written as 12:00:00 with offset -0300.
                    dfParaString.setTimeZone(TimeZone.getTimeZone("GMT-3"));
                    rastreabilidade.setHoraSincronizacao(dfParaString.format(new Date(local.getTime())));
                    // Accuracy is a float turned into text, e.g. 12.5f becomes "12.5".
                    rastreabilidade.setPrecisaoSincronizacao(String.valueOf(local.getAccuracy()));
                    rastreabilidade.setProvedorSincronizacao(local.getProvider());
                    // Latitude and longitude are joined by one space, e.g. -23.5 and -46.6 give
                    // "-23.5 -46.6".
                    rastreabilidade.setLatLong(String.valueOf(local.getLatitude()) + " " + String.valueOf(local.getLongitude()));
                    // Stores whether Android flagged the fix as coming from a mock provider.
                    rastreabilidade.setLocFicticia(local.isFromMockProvider());
                    rastreabilidade.setMensagem(mensagem);
                    rastreabilidade.setTipo(tipo);
                    // Status 0 is the value every method here writes, except
                    // gravaLogComIdMarcacao, which writes -1.
                    rastreabilidade.setStatusEnvio(0);
                    rastreabilidade.setMarcacaoID(0);
                    // InserirOuAtualizar reports failure by returning false rather than throwing,
                    // so the result has to be checked.
                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);

                    if (!gravou) {
                        // Throwing here keeps the callable from returning Sucesso when the row was
                        // not saved.
                        throw new SQLException("Falha na transação logSincronizaHorarioGPS");
                    }
                    return StatusTransacao.Sucesso;
                }
            });

        } catch (Exception e) {
            // The failure is appended to logNew.txt and the method returns normally, so callers
            // get no signal that the record was lost.
            CordovaApp.gravaLogTxtStatic("logNew.txt",  "Falha ao gravar rastreabilidade logSincronizaHorarioGPS " + e.getMessage());
        }
    }
    /**
     * Builds a record from a Location with exactly the same fields and formatting as
     * logSincronizaHorarioGPS, so records from the two methods differ only in the tipo and
     * mensagem the caller passes.
     */
    public void logSincronizaHorario(final Context context, final int tipo, final String mensagem, final Location local ){
        try {
             final DatabaseManager dm = DatabaseManager.getInstance(context);

            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {

                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    SimpleDateFormat dfParaString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ");
                    rastreabilidade.setHoraLocal(dfParaString.format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    // As above, HoraLocal has to be formatted before the zone switch so that it
                    // keeps device-local time while the sync time is rendered in GMT-3.
                    dfParaString.setTimeZone(TimeZone.getTimeZone("GMT-3"));
                    rastreabilidade.setHoraSincronizacao(dfParaString.format(new Date(local.getTime())));
                    rastreabilidade.setPrecisaoSincronizacao(String.valueOf(local.getAccuracy()));
                    rastreabilidade.setProvedorSincronizacao(local.getProvider());
                    rastreabilidade.setLatLong(String.valueOf(local.getLatitude()) + " " + String.valueOf(local.getLongitude()));
                    rastreabilidade.setLocFicticia(local.isFromMockProvider());
                    rastreabilidade.setMensagem(mensagem);
                    rastreabilidade.setTipo(tipo);
                    rastreabilidade.setStatusEnvio(0);
                    rastreabilidade.setMarcacaoID(0);
                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);

                    if (!gravou) {
                        throw new SQLException("Falha na transação logSincronizaHorarioGPS");
                    }
                    return StatusTransacao.Sucesso;
                }
            });

        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt",  "Falha ao gravar rastreabilidade logSincronizaHorarioGPS " + e.getMessage());
        }
    }
    /**
     * Records only a message with a fixed tipo of 7. No sync time, provider, accuracy or
     * coordinates are filled in. context need not be final because it is used only outside the
     * callable.
     */
    public void gravaLogRastreioLocalizacaoNaoAtualizou(Context context, final String mensagem)
    {
        try{
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {

                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    SimpleDateFormat dfParaString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ");
                    rastreabilidade.setHoraLocal(dfParaString.format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    dfParaString.setTimeZone(TimeZone.getTimeZone("GMT-3"));

                    rastreabilidade.setMensagem(mensagem);
                    // The type is fixed here instead of being supplied by the caller.
                    rastreabilidade.setTipo(7);
                    rastreabilidade.setStatusEnvio(0);
                    rastreabilidade.setMarcacaoID(0);

                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);

                    if (!gravou) {
                        throw new SQLException("Falha na transação logSincronizaHorarioGPS");
                    }
                    return StatusTransacao.Sucesso;
                }
            });

        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt",  "Falha ao gravar rastreabilidade logSincronizaHorarioGPS " + e.getMessage());
        }
    }

    /**
     * String-based counterpart of logSincronizaHorarioGPS for a location that arrives as separate
     * text values. Precisao and provedor are stored verbatim, and marcacaoID is left unset.
     */
    public void logRetornaLocGPS(final Context context, final int tipo, final String mensagem, final String latitude, final String longitude, final String horaSincronizacao, final String provedor, final String Precisao, final boolean locFicticia) {
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);

            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {
                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    SimpleDateFormat dfParaString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ");
                    rastreabilidade.setHoraLocal(dfParaString.format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    // horaSincronizacao must be epoch milliseconds written as plain digits, e.g.
                    // "1000" is one second after the epoch. A null or a value such as "12.5"
                    // throws NumberFormatException, which aborts the record before the save.
                    long dateHoraLocation = Long.parseLong(horaSincronizacao);
                    dfParaString.setTimeZone(TimeZone.getTimeZone("GMT-3"));
                    // The parsed instant is rendered in GMT-3 by the formatter whose zone was just
                    // changed, while HoraLocal above kept the device zone.
                    rastreabilidade.setHoraSincronizacao(dfParaString.format(new Date(dateHoraLocation)));
                    rastreabilidade.setPrecisaoSincronizacao(Precisao);
                    rastreabilidade.setProvedorSincronizacao(provedor);
                    // String.valueOf on a null String yields "null", so missing coordinates are
                    // stored as the text "null null" rather than causing a failure.
                    rastreabilidade.setLatLong(String.valueOf(latitude) + " " + String.valueOf(longitude));
                    rastreabilidade.setLocFicticia(locFicticia);
                    rastreabilidade.setMensagem(mensagem);
                    rastreabilidade.setTipo(tipo);
                    rastreabilidade.setStatusEnvio(0);
                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);

                    if (!gravou) {
                        throw new SQLException("Falha na transação logRetornaLocGPS");
                    }
                    return StatusTransacao.Sucesso;
                }
            });

        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Falha ao gravar rastreabilidade logRetornaLocGPS " + e.getMessage());
        }
    }
    /**
     * Logs the start of a punch together with a snapshot of the settings and device state in force
     * at that moment. marcacao is the punch as JSON, horaSincronizacao is stored as given, and
     * trabID selects the worker's fences and categories.
     */
    public void logInicioMarcacao(final Context ctx, final int tipo,final String mensagem, final String marcacao, final String horaSincronizacao,final int trabID){
        try {
             final DatabaseManager dm = DatabaseManager.getInstance(ctx);
            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {
                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    MarcacaoNova marcacaoNova;
                    Gson gson = new Gson();

                    // Gson maps the JSON onto MarcacaoNova. A null marcacao makes fromJson return
                    // null, so the later getLatitude call fails and nothing is saved.
                    marcacaoNova = gson.fromJson(marcacao, MarcacaoNova.class);

                    // The clock is read once and used for both the record's id and the "Status
                    // REP" value in the message.
                    final Relogio relogio = dm.getRelogio();

                    rastreabilidade.setRelogioID(relogio.getId());
                    rastreabilidade.setHoraLocal(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ").format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    // The sync time is kept as the caller's text, unlike logRetornaLocGPS, which
                    // parses epoch milliseconds.
                    rastreabilidade.setHoraSincronizacao(horaSincronizacao);
                    // Coordinates come from the parsed punch, joined by a space.
                    rastreabilidade.setLatLong(marcacaoNova.getLatitude() + " " + marcacaoNova.getLongitude());

                    // Only the list's size is used, in the message below, where a null list counts
                    // as 0.
                    List<CercaVirtual> listaCerca = dm.listaCercasPorTrabalhador(trabID);
                    int qtdAtividade = 0 ;

                    List<CategoriaTrabalhador> lstCategoriaTrabalhador =  dm.getCategoriaPorTrabalhador(trabID);

                    if(lstCategoriaTrabalhador != null && lstCategoriaTrabalhador.size() > 0)
                    {
                        // Only the first category is counted. A worker with categories A and B
                        // gets the number of classifications of A, and a worker with none keeps 0.
                        qtdAtividade = dm.getClassificacaoPorId(lstCategoriaTrabalhador.get(0).CategoriaId).size();
                    }

                    // Both the GPS hardware feature and an enabled GPS provider are needed; on a
                    // device without GPS hardware the && stops before LocationManager is queried.
                    boolean gpsAtivo = (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) &&
                            ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER));

                    // The message is mensagem followed by label/value pairs in a fixed order. Each
                    // configuration value is read by key at call time, so the record shows the
                    // settings that applied when the punch began.
                    rastreabilidade.setMensagem(mensagem + " Requer Localizacao: " + dm.getConfiguracao("UsaGps").getValor()
                    + " Cerca Manual: " + dm.getConfiguracao("requerCerca").getValor()
                    + " GPS Ativado: " + gpsAtivo
                    + " Rec.Facial " + dm.getConfiguracao("requerRecFacial").getValor()
                    + " Crachá " + dm.getConfiguracao("EsqueciCracha").getValor()
                    + " Foto " + dm.getConfiguracao("requerFoto").getValor()
                    + " QrCode " + dm.getConfiguracao("RequerQRCode").getValor()
                    + " Moldura " + dm.getConfiguracao("RequerMoldura").getValor()
                    + " Status REP " + relogio.getStatus()
                    + " Qtd. Cercas " +  (listaCerca != null ?  listaCerca.size() : 0)
                    + " Qtd.Atv " + qtdAtividade
                    + "  Fuso REP " + dm.getConfiguracao("FusoHorario").getValor()
                    + "  Modelo  " + Build.DEVICE + " " + Build.MODEL
                    + "  Versão  " + Build.DEVICE + " " +Build.VERSION.RELEASE);

                    rastreabilidade.setTipo(tipo);
                    rastreabilidade.setStatusEnvio(0);
                    // Copying the punch id ties this trace to that punch.
                    rastreabilidade.setMarcacaoID(marcacaoNova.getId());

                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);
                    if (!gravou) {
                        throw new SQLException("Falha na transação logInicioMarcacao");
                    }
                    return StatusTransacao.Sucesso;
                }
            });


        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Falha ao gravar rastreabilidade logInicioMarcacao "+ e.getMessage());
        }
    }

    /**
     * Records a time sync that came from the server. horaServidor is stored as text, the provider
     * is fixed to "Servidor" and no coordinates are written. String.valueOf turns a null
     * horaServidor into "null".
     */
    public void logSincronizaHorarioServidor(Context context, final int tipo, final String mensagem, final String horaServidor)
    {
        try {
              final DatabaseManager dm = DatabaseManager.getInstance(context);
            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {

                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    rastreabilidade.setHoraLocal(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ").format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    rastreabilidade.setHoraSincronizacao(String.valueOf(horaServidor));
                    rastreabilidade.setProvedorSincronizacao("Servidor");
                    rastreabilidade.setMensagem(mensagem);
                    rastreabilidade.setTipo(tipo);
                    rastreabilidade.setStatusEnvio(0);

                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);
                    if (!gravou) {
                        throw new SQLException("Falha na transação logSincronizaHorarioServidor");
                    }
                    return StatusTransacao.Sucesso;
                }
            });

        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt",  "Falha ao gravar rastreabilidade logSincronizaHorarioServidor " + e.getMessage());
        }
    }

    /**
     * Records a punch trace: jsonInfo is followed by the GPS state, device model, OS release and
     * two values read from ClockService's contextoMarcacao. DataMarcacao and LatLong are stored as
     * given.
     */
    public void gravaLogRastreio(final Context ctx, final String jsonInfo, final String DataMarcacao, final String LatLong, final int tipo)
    {
        try{
             final DatabaseManager dm = DatabaseManager.getInstance(ctx);
            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call()  throws Exception{
                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    rastreabilidade.setHoraLocal(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ").format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    rastreabilidade.setHoraSincronizacao(DataMarcacao);
                    rastreabilidade.setLatLong(LatLong);

                    // Same GPS test as in logInicioMarcacao: the hardware feature and an enabled
                    // provider are both needed.
                    boolean gpsAtivo = (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) &&
                            ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER));
                    // These defaults mean a failure partway through the inner try still leaves a
                    // buildable message, with blanks for the parts that were not read.
                    String modeloAparelho = "";
                    String versao = "";
                    String startApp = "";
                    String statusGps = "";



                    // The inner try isolates the device and context reads. If they fail, the error
                    // is logged separately and the record is still saved with whatever was
                    // gathered.
                    try{
                        modeloAparelho = Build.DEVICE + " " + Build.MODEL;
                        versao =  Build.VERSION.RELEASE;
                        // The StartApp and GPS values are read only when contextoMarcacao exists
                        // and isNull does not flag them, so a missing entry leaves the field
                        // empty.
                        if(ClockService.recuperaInstancia().contextoMarcacao != null ) {
                            if(!ClockService.recuperaInstancia().contextoMarcacao.isNull("StartApp"))
                                startApp = ClockService.recuperaInstancia().contextoMarcacao.get("StartApp").toString();
                            if(!ClockService.recuperaInstancia().contextoMarcacao.isNull("GPS"))
                                statusGps = ClockService.recuperaInstancia().contextoMarcacao.get("GPS").toString();
                        }
                    }  catch ( Exception e)
                      {
                          CordovaApp.gravaLogTxtStatic("logNew.txt",  "Falha ao gravar rastreabilidade gravaLogRastreio erro ao obter modelo ou contextoMarcacao" + e.getMessage());
                      }
                    // Each value follows a fixed label, so every record of this kind has the same
                    // text layout.
                    rastreabilidade.setMensagem(jsonInfo + " GPS Ativado: " + gpsAtivo + "  Modelo  "+ modeloAparelho + "  Versão  "+ versao + "  InicioApp  "+ startApp + "  statusGPS  " + statusGps);
                    rastreabilidade.setTipo(tipo);
                    rastreabilidade.setStatusEnvio(0);

                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);
                    if (!gravou) {
                        throw new SQLException("Falha na transação gravaLogRastreio");
                    }
                    return StatusTransacao.Sucesso;
                }
            });


        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Falha ao gravar rastreabilidade gravaLogRastreio "+ e.getMessage());
        }
    }

    /**
     * Records time-lock information. When jsonInfo is empty, the text is taken from ClockService's
     * contextoMarcacao under "TravasHorario" before the transaction starts. DataMarcacao becomes
     * the sync time.
     */
    public void gravaLogTravasHorario(Context context, final String jsonInfo, final String DataMarcacao, final String info2, final int tipo) {
        try {
             final DatabaseManager dm = DatabaseManager.getInstance(context);

            String aux = "";

            // A null jsonInfo throws here and ends in the outer catch. A missing contextoMarcacao
            // or "TravasHorario" entry also ends there, so no record is written.
            if(jsonInfo.isEmpty() || jsonInfo.equals(""))
                aux =  ClockService.recuperaInstancia().contextoMarcacao.getString("TravasHorario");
            else
                aux = jsonInfo;

            // aux is reassigned, so it cannot be captured by the anonymous Callable; this final
            // copy can.
            final String finalJsonInfo = aux;
            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {
                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    rastreabilidade.setHoraLocal(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ").format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    // The punch date is stored verbatim as the sync time, without parsing or
                    // reformatting.
                    rastreabilidade.setHoraSincronizacao(DataMarcacao);

                    rastreabilidade.setMensagem(finalJsonInfo);
                    rastreabilidade.setTipo(tipo);
                    rastreabilidade.setStatusEnvio(0);

                     boolean gravou = dm.InserirOuAtualizar(rastreabilidade);
                    if (!gravou) {
                        throw new SQLException("Falha na transação gravaLogRastreio");
                    }
                    return StatusTransacao.Sucesso;
                }
            });


        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Falha ao gravar rastreabilidade gravaLogRastreio "+ e.getMessage());
        }
    }

    /**
     * Stores finalJsonInfo verbatim as the message, with DataMarcacao as the sync time and the
     * caller's tipo; no coordinates or provider are written.
     */
    public void gravaLogAfastamento(final Context context, final String finalJsonInfo, final String DataMarcacao, final String info2, final int tipo) {
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);


            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {
                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    rastreabilidade.setHoraLocal(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ").format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    rastreabilidade.setHoraSincronizacao(DataMarcacao);

                    rastreabilidade.setMensagem(finalJsonInfo);
                    rastreabilidade.setTipo(tipo);
                    rastreabilidade.setStatusEnvio(0);

                     boolean gravou = dm.InserirOuAtualizar(rastreabilidade);
                    if (!gravou) {
                        throw new SQLException("Falha na transação gravaLogRastreio");
                    }
                    return StatusTransacao.Sucesso;
                }
            });

        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Falha ao gravar rastreabilidade gravaLogRastreio "+ e.getMessage());
        }
    }

    /**
     * Like gravaLogAfastamento, but also links the record to idMarcacao and writes a status of -1
     * instead of 0.
     */
    public void gravaLogComIdMarcacao(final Context context, final String finalJsonInfo, final String DataMarcacao, final String info2, final int idMarcacao, final int tipo)
    {
        try{
              final DatabaseManager dm = DatabaseManager.getInstance(context);

            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {
                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    rastreabilidade.setHoraLocal(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ").format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));
                    rastreabilidade.setHoraSincronizacao(DataMarcacao);

                    rastreabilidade.setMensagem(finalJsonInfo);
                    rastreabilidade.setTipo(tipo);
                    // This is the only status value here that differs from 0, so code reading
                    // statusEnvio can tell these records apart.
                    rastreabilidade.setStatusEnvio(-1);
                    rastreabilidade.setMarcacaoID(idMarcacao);

                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);
                    if (!gravou) {
                        throw new SQLException("Falha na transação gravaLogRastreio");
                    }
                    return StatusTransacao.Sucesso;
                }
            });

        }catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Falha ao gravar rastreabilidade gravaLogRastreio "+ e.getMessage());
        }
    }

    /**
     * Serializes location through locationToJson, adds msg under "msg" and saves the result with
     * tipo 9. A null location makes locationToJson return an empty object, so the message becomes
     * {"msg": ...} alone.
     */
    public void gravaLogTresUltimasLocalizacao(Context context, Location location, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = locationToJson(location);
            jsonObject.put("msg",msg);
        }catch (Exception ex){}

        gravaLogTravas(context,jsonObject.toString(), 9);
    }

    /**
     * Same as gravaLogTresUltimasLocalizacao, but saves with tipo 10.
     */
    public void gravaLogGravaLocalizacao(Context context, Location location, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = locationToJson(location);
            jsonObject.put("msg",msg);

        }catch (Exception ex){}

        gravaLogTravas(context,jsonObject.toString(), 10);
    }

    /**
     * General-purpose writer used by the two location helpers above: it stores json verbatim as
     * the message with the given tipo and sets no sync time, coordinates or marcacao id.
     */
    public void gravaLogTravas(final Context context, final String json, final int tipo) {
        try {
             final DatabaseManager dm = DatabaseManager.getInstance(context);

            dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {
                    Rastreabilidade rastreabilidade = new Rastreabilidade();
                    rastreabilidade.setRelogioID(dm.getRelogio().getId());
                    rastreabilidade.setHoraLocal(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zZ").format(new Date()));
                    rastreabilidade.setFusoLocal(String.valueOf(TimeZone.getDefault().getID()));

                    rastreabilidade.setMensagem(json);
                    rastreabilidade.setTipo(tipo);
                    rastreabilidade.setStatusEnvio(0);

                    boolean gravou = dm.InserirOuAtualizar(rastreabilidade);
                    if (!gravou) {
                        throw new SQLException("Falha na transação gravaLogRastreio");
                    }
                    return StatusTransacao.Sucesso;
                }
            });

        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Falha ao gravar rastreabilidade gravaLogRastreio "+ e.getMessage());
        }
    }

    /**
     * Builds a JSON view of a Location: its coordinates, elapsed-realtime nanos, accuracy,
     * provider, epoch time both as a long and as a Date, plus every extras entry. The result is
     * never null; on failure it holds whatever fields were put before the error.
     */
    public static JSONObject locationToJson(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            // elapsedRealtimeNanos counts from device boot, while date_long below is wall-clock
            // epoch milliseconds, so both clocks are kept.
            json.put("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());

            json.put("accuracy", location.getAccuracy());
            json.put("provider", location.getProvider());
            json.put("date_long", location.getTime());
            json.put("date", new Date(location.getTime()));

            JSONObject extras = new JSONObject();
            // getExtras can return null, in which case this loop throws, the outer catch prints
            // the trace and "extras" is left out of the result.
            for (String k : location.getExtras().keySet()){
                try{
                    // JSONObject.wrap converts each Bundle value into a JSON-compatible form; a
                    // failure on one key is skipped so the other extras are still kept.
                    extras.put(k, JSONObject.wrap(location.getExtras().get(k)));
                } catch (Exception ee){}

            }
            json.put("extras",extras);

        } catch (Exception e) {
            // The stack trace only goes to standard error; the partly filled object is still
            // returned, so callers cannot tell a failure from a complete result.
            e.printStackTrace();
        }
        return json;
    }

}
