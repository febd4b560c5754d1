/*
 * Hosts the Cordova WebView and registers itself as the JavaScript object "CordovaApp", so the
 * page can call every @JavascriptInterface method below. Those calls arrive on the WebView's own
 * background thread, which is why results meant for the page are posted to the WebView and
 * delivered by loading "javascript:" URLs on appView. Most methods read or write the local
 * database through the DatabaseManager singleton, or write text log files through ServicoArquivo.
 * Time, location and sending work is handed to the bound ClockService, kept in the static
 * mService. Static fields (_instancia, mService, mBound and the cached preference flags) are
 * shared by every instance and by the static log helpers.
 */
package br.com.melralin.repvpcs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import br.com.praxio.repvpcs.R;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Afastamento;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.CercaVirtual;
import br.com.melralin.repvpcs.model.Classificacao;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Declaracao;
import br.com.melralin.repvpcs.model.Horario;
import br.com.melralin.repvpcs.model.MarcacaoCampo;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.Mensageria;
import br.com.melralin.repvpcs.model.NSRinfo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoCampo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoOpcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoPendente;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoResposta;
import br.com.melralin.repvpcs.model.RelatorioEmail;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.RelogioNSR;
import br.com.melralin.repvpcs.model.Selfie;
import br.com.melralin.repvpcs.model.SelfieFlag;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.TrabalhadorSelfie;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.modulos.BloqueioPonto;
import br.com.melralin.repvpcs.modulos.TravaLocalizacao;
import br.com.melralin.repvpcs.modulos.configuracao.BloqueioListenerLocalizacao;
import br.com.melralin.repvpcs.modulos.configuracao.SplashScreenTempo;
import br.com.melralin.repvpcs.modulos.configuracao.TempoAtualizaHorarioNaHome;
import br.com.melralin.repvpcs.utils.GerenciadorDeLogsLocais;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import br.com.melralin.repvpcs.utils.ServicoCriptografia;
import br.com.melralin.repvpcs.utils.ServicoEstadoConexao;
import br.com.melralin.repvpcs.utils.ServicoRastreabilidade;
import br.com.melralin.repvpcs.webrequests.GeradorToken;
import br.com.melralin.repvpcs.webrequests.HttpClient;
import br.com.melralin.repvpcs.webrequests.PCS_WebAtualizaRelogio;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaDadosDatabase;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaFotos;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaLog;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaMarcacaoAtual;
import br.com.melralin.repvpcs.webrequests.PCS_WebEnviaMarcacoes;
import br.com.melralin.repvpcs.webrequests.PCS_WebGeraToken;
import br.com.melralin.repvpcs.webrequests.PCS_WebReconhecimentoFacial;
import br.com.melralin.repvpcs.webrequests.PCS_WebRegistraRelogio;
import br.com.melralin.repvpcs.webrequests.PCS_WebRejeitaLGPD;
import br.com.melralin.repvpcs.webrequests.PCS_WebRestauraRelogio;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the Google API client callbacks so that redirecionaMsgGPS can pass it to
 * GoogleApiClient.Builder. Its own callback bodies at the end of the class are empty; the location
 * settings result is handled by an anonymous ResultCallback inside redirecionaMsgGPS.
 */
@SuppressWarnings("ALL")
public class CordovaApp extends CordovaActivity
        implements
        GoogleApiClient.ConnectionCallbacks,
        ResultCallback<LocationSettingsResult>,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Intent action that scanQR starts with startActivityForResult; the scanned text comes back in
     * onActivityResult under QR_CODE_SCAN.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Request code passed to startResolutionForResult for the location settings dialog, and
     * matched again in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Cached result of the "podePedirLGPD" configuration. podePedirLPGD reloads it from the
     * database on every call while CARREGOU_FLAG_LGPD is false.
     */
    private static boolean PEDE_LGPD;
    /**
     * When true, podePedirLPGD returns the cached PEDE_LGPD without reading the database. This
     * class never sets it, so any change comes from outside.
     */
    public static boolean CARREGOU_FLAG_LGPD;
    /**
     * The three boxed flags are cached from configuration by pedeMatriculaPreferencia. A null
     * PedeMatriculaPreferencia means "not loaded yet" and triggers a reload of all three together;
     * setPedeMatriculaPreferencia and alterarPreferenciaBaterPonto overwrite the cache directly.
     */
    private static Boolean PedeMatriculaPreferencia;
    private static Boolean ReconhecimentoFacial;
    private static Boolean UsaQRCode;
    /**
     * While true, onPause and onResume skip pausing the WebView and skip notifying the service, so
     * opening the camera does not count as leaving the app. AlteraFluxoCamera sets it and both
     * VerificaERetornaCercas methods clear it.
     */
    private static boolean onCamera = false;
    /**
     * A new detector is created on each detectaFace call and stored here.
     */
    detectaFaces detectaRostos;
    /**
     * Request code for the barcode scanner activity started by scanQR.
     */
    private final int QR_CODE_SCAN = 47740;

    //variaveis para desligar o som
    public int tipoAudio, volumeAudio, vibrar;

    /**
     * The token is written on the worker thread in JavaScriptCallback and read inside the runnable
     * posted to the WebView.
     */
    private String _token = "";

    /**
     * These two flags are only stored and returned through their JavaScript getters and setters;
     * no native logic in this class reads them.
     */
    private boolean disparaMarcacao = false;
    private boolean paramLimpaPendentes = false;

    /**
     * Re-entry guard for restaurarRelogio. Every exit path of that method resets it, and
     * notificaRestauracao also clears it when its message reaches the WebView thread.
     */
    private boolean restaurando = false;

    private boolean firstStart = true;

    /**
     * While true, redirecionaMsgGPS does nothing. solicitaGPS sets it from the current state of
     * the GPS provider, and onActivityResult clears it once the settings dialog returns.
     */
    boolean solicitandoGPS = false;

    /**
     * Request code for the runtime permission request made in pedirPermissoes; the plugin below
     * ignores results that carry any other code.
     */
    private static int PERMISSIONS_REQUEST_CODE = 34276423;
    /**
     * Cordova delivers permission results to a CordovaPlugin, so this anonymous plugin receives
     * them and forwards the matching ones to resultadoPermissoes.
     */
    private CordovaPlugin permissionsPlugin = new CordovaPlugin() {
        @Override
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
            if (requestCode == PERMISSIONS_REQUEST_CODE)
                resultadoPermissoes(permissions, grantResults);
        }
    };

    /**
     * Last activity instance, set in onCreate and runService. recuperaInstancia returns it, and
     * the three-argument gravaLogTxtStatic depends on it for a Context.
     */
    private static CordovaApp _instancia;

    /**
     * The bound service is static, so an activity recreated later still sees it. It stays null
     * until onServiceConnected runs.
     */
    private static ClockService mService;
    /**
     * runService sets this to true right after bindService, before the connection completes, and
     * onServiceConnected sets it again. The time getters require both mBound and a non-null
     * mService before they ask the service.
     */
    private static boolean mBound = false;

    /**
     * Receives the bind result started in runService. The binder is cast to
     * ClockService.LocalBinder to reach the running service object.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ClockService.LocalBinder clockBinder = (ClockService.LocalBinder) iBinder;
            mService = clockBinder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // When the service process goes away, the static reference is cleared so callers fall
            // back to their null checks, and the connection is unbound.
            mService = null;
            mBound = false;
            if (mConnection != null)
                unbindService(mConnection);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.init() creates appView, so it must run before the WebView engine is used. The
        // static instance is set before the page loads, so static log helpers work as soon as the
        // page calls them.
        super.onCreate(savedInstanceState);
        super.init();

        _instancia = this;

        WebView mWebView = (WebView) appView.getEngine().getView();
        // Forced dark mode is turned off on API 29 and newer so the page keeps its own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) mWebView.setForceDarkAllowed(false);
        // The page calls native code through this name; each method marked @JavascriptInterface
        // becomes callable, and runs on a WebView background thread rather than the UI thread.
        mWebView.addJavascriptInterface(this, "CordovaApp");

        Bundle extras = getIntent().getExtras();
        // A launch extra can ask the activity to start already moved to the background.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);

        // mService is static, so when the activity is recreated while the service is still bound,
        // time, location and the GPS settings prompt are refreshed here. Failures are ignored.
        if(mService != null) {
            try {
                mService.forceUpdateHora();
                mService.atualizarLocalizacao();
                solicitaGPS();
            }catch (Exception ex){}
        }
        // The app always starts with BloqueioPonto marked as not apt to punch, until the service
        // confirms otherwise.
        inicializarModulos();
    }

    /**
     * Parses data with pattern format1 and formats the result with pattern format2. For example
     * "1405" with "HHmm" and then "HH:mm" gives "14:05". A string that does not match format1
     * throws ParseException back across the bridge.
     */
    @JavascriptInterface
    public String dateFormat(String data, String format1, String format2) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format1);
        Date d = sdf.parse(data);
        SimpleDateFormat sdf2 = new SimpleDateFormat(format2);
        return sdf2.format(d);
    }

    /**
     * Below API 23 permissions are granted at install time, so nothing is requested. Otherwise
     * only the permissions not yet granted are collected, and a request is made only if that list
     * is not empty, so when all are granted no callback reaches resultadoPermissoes.
     */
    @JavascriptInterface
    public void pedirPermissoes(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        try {
            List<String> pedir = new ArrayList<String>();
            String[] permissoes = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
            };
            for(String permissao : permissoes)
                if(!cordovaInterface.hasPermission(permissao)) pedir.add(permissao);

            if(!pedir.isEmpty())
            cordovaInterface.requestPermissions(permissionsPlugin, PERMISSIONS_REQUEST_CODE, pedir.toArray(new String[1]));
        }catch (Exception ex){
            gravaLogTxtStatic("logNew.txt", "Erro pedirPermissoes " + ex.getMessage(), true);
            ex.printStackTrace();
        }
    }

    /**
     * Walks the results in order and stops at the first permission that was not granted. For it,
     * the log is written and the page's notificaPermissoesFaltando is called; on API 23 and newer
     * the extra log and notification run only when the system will no longer show a rationale,
     * while below API 23 that inner block always runs.
     */
    public void resultadoPermissoes(String permissions[], int[] grantResults){
        try {
            int contador;
            for (contador = 0; contador < grantResults.length; contador++) {
                if (grantResults[contador] != PackageManager.PERMISSION_GRANTED) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (!shouldShowRequestPermissionRationale(permissions[contador])) {
                            gravaLogTxtStatic("logNew.txt", "ORDENOU QUE NAO EXIBISSE MAIS AS PERMISSOES Permissao recusada: " + permissions[contador] + " => " + new GregorianCalendar().getTime(), true);
                            appView.loadUrl("javascript:notificaPermissoesFaltando()");
                        }
                    }else{
                        if (!false) {
                            gravaLogTxtStatic("logNew.txt", "ORDENOU QUE NAO EXIBISSE MAIS AS PERMISSOES Permissao recusada: " + permissions[contador] + " => " + new GregorianCalendar().getTime(), true);
                            appView.loadUrl("javascript:notificaPermissoesFaltando()");
                        }
                    }
                    gravaLogTxtStatic("logNew.txt", "Permissao recusada: " + permissions[contador] + " => " + new GregorianCalendar().getTime(), true);
                    appView.loadUrl("javascript:notificaPermissoesFaltando()");
                    return;
                }
            }

            // Only when every entry was granted and the array is not empty does the page's
            // fecharSwal run. An empty result array, which Android returns when a request is
            // interrupted, produces no call to the page.
            if (grantResults != null && grantResults.length > 0) {
                appView.loadUrl("javascript:fecharSwal()");
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean verificaPermissoesAndroid(){
        return true;
    }
    @Override
    public void onBackPressed()
    {
        // Back closes the activity instead of navigating the WebView history.
        finish();
    }
    @Override
    public void onPause() {
        // The pause is skipped while onCamera is set. pauseTimers stops JavaScript timers for
        // every WebView in the process, and the service is told the app went to the background.
        super.onPause();
        if (!onCamera) {

            WebView webView = (WebView) appView.getEngine().getView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }
            // Deprecated method that pauses JavaScript in general for ALL WebViews,
            // should be called on global pause only
            webView.pauseTimers();

            if(mService != null) mService.AppBackground();
        }

    }

    @Override
    public void onResume() {
        // Mirrors onPause and is skipped while onCamera is set. On return the service is told the
        // app is open, punching is blocked again until a new check passes, and a location update
        // is requested. If BloqueioPonto is not synchronized with the server, the GPS prompt and
        // forced time and location refresh run too. Finally the page's clock is restarted through
        // its angular scope.
        super.onResume();
        if (!onCamera) {
            WebView webView = (WebView) appView.getEngine().getView();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                webView.onResume();
            }
            webView.resumeTimers();
            if (mService != null) {
                mService.AppAberto();
                Log.d("GPS", "ABRIU O APP");
                mService.abrindoApp = true;
                BloqueioPonto.getInstance().setAptoABaterPonto(false);
                mService.requestLocationUpdate();

                if (mService != null) if (!BloqueioPonto.getInstance().isSincronizadoComServidor()) {
                    try {
                        solicitaGPS();
                        mService.forceUpdateHora();
                        mService.atualizarLocalizacao();
                    } catch (Exception e) {
                    }
                }
            }

            try {
                this.loadUrl("javascript:angular.element(document.getElementById('all')).scope().disparaRelogio()");
            } catch (Exception ex) {
                Log.e(getClass().getName(), ex.toString());
            }
        }
    }

    @JavascriptInterface
    public void atualizarLocalizacao() {
    }


    /**
     * Asks the service for one location update; does nothing when the service is not bound.
     */
    @JavascriptInterface
    public void atualizarLocalizacaoSingle() {
        if(mService != null) mService.requestLocationUpdate();
    }

    @JavascriptInterface
    public boolean verificarTermoLGPDEmRelogioComUmFuncionario() {
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (mService != null){
                mService.AppBackground();
                if(mService.servicoGPS!=null) mService.servicoGPS.removeAtualizacao();
                mService.servicoGPS = null;
            }
            WebView webView = (WebView)appView.getEngine().getView();
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        } catch(Exception ex){
            ex.printStackTrace();
            gravaLogTxt("destroy.txt", "Messaheg: " + ex.getMessage());
        }
    }

    /**
     * Compares the given class name against each running service. On recent Android versions
     * getRunningServices only lists the caller's own services, which still covers ClockService.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the instance stored by onCreate or runService; it is null until one of them has run.
     */
    public static CordovaApp recuperaInstancia() {
        return _instancia;
    }

    @SuppressLint("HardwareIds")
    @JavascriptInterface
    public String adquireIMEI(){
        String IMEI = "";
        Log.w("CordovaApp", "adquireIMEI Chamado");
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            if(telephonyManager.getDeviceId() != null)
                IMEI = telephonyManager.getDeviceId();
            else
                IMEI = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch(Exception ex){
            GravaLog("erro ao adquirir IMEI",ex.toString());
        }
        return IMEI;
    }

    @JavascriptInterface
    public void geraTokenAutenticacaoAsync(String callback) {
        Log.w("CordovaApp", "geraTokenAutenticacaoAsync Chamado");
        JavaScriptCallback(callback, "");
    }

    @JavascriptInterface
    public void geraTokenAutenticacaoAsync(String callback, String callbackError) {
        Log.w("CordovaApp", "geraTokenAutenticacaoAsync Chamado");
        JavaScriptCallback(callback, callbackError);
    }

    /**
     * Cuts texto to its first tamanhoFinal characters when it is longer, otherwise pads it on the
     * left. For example ("57", 10, '0') gives "0000000057" and ("abcdef", 4, ' ') gives "abcd". A
     * null texto throws inside the try and the method returns null, which the log builders then
     * concatenate as the text "null".
     */
    private String preencheEsquerda(String texto, int tamanhoFinal, char caractereDePreenchimento)
    {
        try
        {
            if (texto.length() > tamanhoFinal)
            {
                texto = texto.substring(0, tamanhoFinal);
            }
            else
            {
                while (texto.length() < tamanhoFinal)
                {
                    texto = caractereDePreenchimento + texto;
                }
            }
            return texto;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String obtemVersao(){
        return getBaseContext().getString(R.string.VERSAO_APP);
    }
    @JavascriptInterface
    public boolean gravaLogTxt(String nomeArquivo, String texto){
        try {
            String path = getString(R.string.CAMINHO_LOG_CATEGORIA) + "/Log";
            SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String data = sdf_1.format(date);

            nomeArquivo = data + " - " + getString(R.string.VERSAO_APP)+" - "+ nomeArquivo;
            texto = format.format(date)+ " - " + texto +" \\n";

            ServicoArquivo.gravaEmArquivo(path,nomeArquivo,texto);
            return false;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public boolean gravaLogTxt(String nomeArquivo, String texto,boolean comData){
        try{
            String path = getString(R.string.CAMINHO_LOG_CATEGORIA) + "/Log";
            if(comData){
                SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                String data = sdf_1.format(date);
                nomeArquivo = data + " - " + getString(R.string.VERSAO_APP)+" - "+ nomeArquivo;
                texto = format.format(date)+ " - " + texto +" \\n";
            }

            ServicoArquivo.gravaEmArquivo(path,nomeArquivo,texto);
            return false;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /*
        Métodos que serão chamados no javascript diretamente
     */
    //retorna a configuração buscada
    @JavascriptInterface
    public String retornaConsiguracao(String chave){
        // Returns the stored value for chave, an empty string when the key does not exist, and
        // null when the database read throws.
        String valor= "";
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        try {
            Configuracao config = dm.getConfiguracao(chave);
            if(config == null)
                return valor;

            valor = config.getValor();
        } catch (Exception e) {
            e.printStackTrace();
            valor = null;
        }
        return valor;

    }

    @JavascriptInterface
    public String getRelogio() {
        String relogio = "";
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        try {
            Relogio model = dm.getRelogio();
            if(model == null)
                return relogio;

            relogio += model.getId();

        } catch (Exception e) {
            e.printStackTrace();
            return relogio;
        }
        return relogio;
    }

    @JavascriptInterface
    public String selectRelogioNSR(){
        String jsonNSR = null;
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        try {
            RelogioNSR nsr = dm.getRelogioNSR();
            if(nsr == null)
                return jsonNSR;

             jsonNSR =  nsr.serializaJson().toString();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return jsonNSR;
    }

    @JavascriptInterface
    public String getAllRelogio(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        String json = "";
        try {
            Relogio model = dm.getRelogio();
            if(model == null)
                return "";

            JSONObject relogio = model.transformaEmJSON();
            json = relogio.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return json;
    }

    @JavascriptInterface
    public String getNextNSR(String idconfig){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        String value = null;
        try {
            value = "" + dm.getNextNSR(idconfig);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return value;

    }

    @JavascriptInterface
    public String SelecionaTrabalhadorPorCracha(String cracha){
        String json = "";
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        try {
                Trabalhador model = dm.getTrabalhadorPorCracha(cracha);
            if(model == null)
                return "";

            json = model.transformaEmJSON().toString();
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt","Erro SelecionaTrabalhadorPorCracha "+ e.getMessage(),true);
            e.printStackTrace();
            return "";
        }
        return json;

    }

    @JavascriptInterface
    public String SelecionaTrabalhadoresAtivo(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        String json = null;
        try {
            List<Trabalhador> trabalhadores =  dm.getTrabalhadoresAtivos();
            final JSONArray arrTrab = new JSONArray();
            for(Trabalhador model : trabalhadores) {
                arrTrab.put(model.transformaEmJSON());
            }
            json = arrTrab.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;

    }

    @JavascriptInterface
    public String SelecionaTodosTrabalhadores(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        String json = null;
        try {
            List<Trabalhador> trabalhadores =  dm.getTodosTrabalhadores();
            final JSONArray arrTrab = new JSONArray();
            for(Trabalhador model : trabalhadores) {
                arrTrab.put(model.transformaEmJSON());
            }
            json = arrTrab.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;

    }

    @JavascriptInterface
    public String SelecionaCountMarcacoesPendentes(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        try {
            return dm.ListaMarccoesPendentesDeEnvio();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @JavascriptInterface
    public Boolean salvaListaRespostas(String json){
        List<MarcacaoCampo> listMarcacao;

        try {
            listMarcacao = MarcacaoCampo.desserializaArray(json);
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
            for(MarcacaoCampo mc : listMarcacao){
                if(!dm.Inserir(mc)){
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public String VerificaERetornaCercas(int trabalhadorId, int latitude){
        List cercas = null;
        String listJSON = null;

        try {
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
            onCamera = false;

            cercas = dm.listaCercasPorTrabalhador(trabalhadorId);

            if(cercas != null && cercas.size() > 0){

                listJSON = transformaCercasEmJson(cercas, false);

            }
        } catch (Exception ex) {
            gravaLogTxtStatic("logNew.txt","erro VerificaERetornaCercas"+ ex.getMessage(),true);
            ex.printStackTrace();

            if(cercas != null)
                listJSON = transformaCercasEmJson(cercas,false);
        }

        return listJSON;
    }

    @JavascriptInterface
    public String VerificaERetornaCercasPrimeiraMarc(int trabalhadorId, int sl, int longitude, int latitude) {
        List cercas = null;
        String listJSON = null;
        try {
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
            onCamera = false;

            cercas = dm.listaCercasPorTrabalhador(trabalhadorId);

            if(cercas != null && cercas.size() > 0){
                String coordenadas = mService.retornaCoordenadas();

                if (!TextUtils.isEmpty(coordenadas)) { //existe coordenadas

                    if (latitude != 0 && longitude != 0) {
                        listJSON = null;
                    } else {
                        listJSON = transformaCercasEmJson(cercas, false);
                    }

                } else { //não existe lat e long
                    listJSON = transformaCercasEmJson(cercas, false);
                }
            }

        } catch (Exception ex) {
            gravaLogTxtStatic("logNew.txt","VerificaCerca: "+ ex.getMessage() +" func: "+ trabalhadorId + "lat:"+latitude+" long:" +longitude,true);

            if(cercas != null)
                listJSON = transformaCercasEmJson(cercas,false);
        }

        return listJSON;
    }

    @JavascriptInterface
    public boolean getTrablhadorSelfiePorTrabalhador(int trabalhadorId){
        TrabalhadorSelfie fts;
        int porcentagem;
        boolean selecionarFoto = false;

        try {
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());

            fts = dm.LerObjeto(TrabalhadorSelfie.class, "TrabalhadorID", trabalhadorId);
            Configuracao config = dm.getConfiguracao("porcentagemSelfie");

            // An empty or null Valor counts as 0 percent. A missing "porcentagemSelfie"
            // configuration throws here, which the outer catch turns into a false return with no
            // callback to the page.
            if(config.Valor != null && config.Valor != "") {
                porcentagem = Integer.parseInt(config.Valor);
            }else{
                porcentagem = 0;
            }

            // A stored record is reused unless it does not exist or has reached index 11, the end
            // of a cycle; in those cases a fresh record starts at index 0 with no selfies.
            if(fts != null && fts.getIndice() != 11){

            }else{
                fts = new TrabalhadorSelfie();
                fts.setIndice(0);
                fts.setTrabalhadorID(trabalhadorId);
                fts.setPorcentagem(porcentagem);
                fts.setQtdSelfie(0);
            }

            if(porcentagem == 0 || porcentagem == 100){

                if(porcentagem == 100){
                    final WebView webView = (WebView) appView.getEngine().getView();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                webView.post(new Runnable() {
                                    public void run() {
                                        appView.loadUrl("javascript:retornoValidacaoSelfie('" + true + "')");
                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                webView.post(new Runnable() {
                                    public void run() {
                                        appView.loadUrl("javascript:retornoValidacaoSelfie('" + false + "')");
                                    }
                                });
                            }

                        }
                    }).start();

                } else{
                    final WebView webView = (WebView) appView.getEngine().getView();
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                webView.post(new Runnable() {
                                    public void run() {
                                        appView.loadUrl("javascript:retornoValidacaoSelfie('" + false + "')");
                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                webView.post(new Runnable() {
                                    public void run() {
                                        appView.loadUrl("javascript:retornoValidacaoSelfie('" + false + "')");
                                    }
                                });
                            }

                        }
                    }).start();
                }




            } else{

                // Quota per cycle is porcentagem/10, so 30 percent allows 3 selfies. A draw is
                // taken when under quota and either a random 1..99 falls at or below the record's
                // current percentage, or the misses so far (indice minus qtdSelfie) reach 10 minus
                // the quota. With 30 percent, once 7 draws have missed, the remaining draws are
                // forced so the quota can still be met.
                if (fts.getQtdSelfie() < (porcentagem/10) && ((new Random().nextInt(99) + 1) <= fts.getPorcentagem()
                        || fts.getQtdSelfie() - fts.getIndice() == (porcentagem / 10) - 10)) {

                    selecionarFoto = true;
                } else {
                    selecionarFoto = false;
                }

                // Index 11 closes the cycle and resets the record. Otherwise the index advances; a
                // hit counts one more selfie, and a miss raises the stored percentage by 10 so the
                // next random draw is more likely to hit.
                if (fts.getIndice() == 11) {
                    fts.setIndice(0);
                    fts.setTrabalhadorID(trabalhadorId);
                    fts.setPorcentagem(porcentagem);
                    fts.setQtdSelfie(0);
                } else {
                    fts.setIndice(fts.getIndice() + 1);
                    if (selecionarFoto == true) {
                        fts.setQtdSelfie(fts.getQtdSelfie() + 1);
                    } else
                        fts.setPorcentagem(fts.getPorcentagem() + 10);
                }

                final WebView webView = (WebView) appView.getEngine().getView();
                final TrabalhadorSelfie finalFts = fts;
                final boolean resultadoPorcentagem = selecionarFoto;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Gives this new worker thread a Looper before calling
                            // GerenciadorMarcacaoPonto. Looper.prepare throws if called twice on
                            // one thread, which is why each call uses a fresh thread.
                            Looper.prepare(); // creates the looper

                            // Saves the updated cycle record. A false result is turned into an
                            // exception so the page receives retornoValidacaoSelfie('false').
                            final boolean resultado = GerenciadorMarcacaoPonto.InsertStatusSelfie(getApplicationContext(), finalFts);


                            if (resultado) {
                                webView.post(new Runnable() {
                                    public void run() {
                                        if (!resultado)
                                            appView.loadUrl("javascript:retornoValidacaoSelfie('" + resultado + "')");
                                        else {
                                            appView.loadUrl("javascript:retornoValidacaoSelfie('" + resultadoPorcentagem + "')");
                                        }
                                    }
                                });
                            } else {
                                throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            webView.post(new Runnable() {
                                public void run() {
                                    appView.loadUrl("javascript:retornoValidacaoSelfie('" + false + "')");
                                }
                            });
                        }

                    }
                }).start();

            }

        }catch (Exception e){
            e.printStackTrace();

        }

        return selecionarFoto;

    }

    @JavascriptInterface
    public int getCountMarcacoesNovasPendentesParaEnvio() {
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());

        List listaMarcacoesPendentes;


        listaMarcacoesPendentes = dm.getMarcacoesNovasPendentesParaEnvio();

        return listaMarcacoesPendentes.size();
    }

    @JavascriptInterface
    public int getListaWebService(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        List<WebService> listaWeb;
        int quantidade = 0;

        listaWeb = dm.getListaWebServices();
        if(listaWeb != null)
            quantidade = listaWeb.size();

        return quantidade;
    }

    @JavascriptInterface
    public String getListaALlWebService(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        List<WebService> listaWeb;
        JSONArray arrWebService;
        String jsonString = "";

        try {
            listaWeb = dm.getListaWebServices();
            if (listaWeb != null) {

                arrWebService = new JSONArray();
                for (WebService obj : listaWeb) {
                    arrWebService.put(obj.transformaEmJSON());
                }
                jsonString = arrWebService.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return jsonString;
    }

    @JavascriptInterface
    public boolean getMarcacoesNovaRepitidas(String dataMarc, String horaMarc, String tralhador){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        boolean naoBaterPonto =false;
        List<MarcacaoNova> marcRepitidas;

        try {

            marcRepitidas = dm.getMarcacoesNovaRepitidas(dataMarc, horaMarc, tralhador);
            if (marcRepitidas != null)
                if (marcRepitidas.size() > 0)
                    naoBaterPonto = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return naoBaterPonto;
    }

    @JavascriptInterface
    public String getMarcaNewDB(String dataMarc, String horaMarc, String tralhador){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        List<MarcacaoNova> marc = null;
        Gson gson = new Gson();

        try {
            marc = dm.getMarcaNewDB(dataMarc, horaMarc, tralhador);

        }catch(Exception e){
            e.printStackTrace();
        }

        return gson.toJson(marc);
    }

    @JavascriptInterface
    public String getMarcaNewDBTodosFunc(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        List<MarcacaoNova> marc = null;
        Gson gson = new Gson();

        try {
            marc = dm.selectTopMarcacaoNova();

        }catch(Exception e){
            e.printStackTrace();
        }

        return gson.toJson(marc);
    }

    @JavascriptInterface
    public String getMarcacoesNovaPorId(String marcId){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        MarcacaoNova marc = null;
        String json = null;
        Gson gson = new Gson();

            try {
                marc = dm.getMarcacoesNovaPorId(marcId);

            }catch(Exception e){
                e.printStackTrace();
            }

            json = gson.toJson(marc);

        return json;
    }

    @JavascriptInterface
    public String getMarcacaoDeclaracao(String dataMarc, String horaMarc, String tralhador){
        JsonArray marcacaoDeclaracao;
        try {
            marcacaoDeclaracao = DatabaseManager.getInstance(getApplicationContext()).getMarcacaoDeclaracao(dataMarc, horaMarc, tralhador);
        }catch(Exception e){
            e.printStackTrace();
            marcacaoDeclaracao = null;
        }
        return new Gson().toJson(marcacaoDeclaracao);
    }

    @JavascriptInterface
    public boolean atualizaPorcentagemSelfie(String porcentagem){
        Configuracao configSelfie = new Configuracao();
        configSelfie.setChave("porcentagemSelfie");
        boolean result = false;
        try {
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
            Configuracao config = dm.getConfiguracao("porcentagemSelfie");

            if(config == null){
                result = true;
            }else{

                if(config.Valor.equals(porcentagem)){
                    result = true;
                }else{

                    result= dm.DeletarConteudoTabela(TrabalhadorSelfie.class);

                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @JavascriptInterface
    public void salvaCercaManual(int cercaId, int marcId){
        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {

                try {
                    Looper.prepare(); // creates the looper
                    boolean resultado = false;

                    resultado = GerenciadorMarcacaoPonto.cercaMarcacao(getApplicationContext(), marcId, cercaId);

                    if (resultado) {
                        webView.post(new Runnable() {
                            public void run() {

                            }
                        });
                    } else {
                        throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                        }
                    });
                }
            }
        }).start();


    }
    @JavascriptInterface
    public boolean logMarcStatus(String pis, String dataHora, String detalhe, String nsr, long numeroRelogio, int idMarcacao) {
        try {
            String nomeArquivo, linhaArquivo;
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());

            linhaArquivo = pis + dataHora +
                    preencheEsquerda(detalhe, 255, ' ') +
                    preencheEsquerda(nsr, 10, '0') +
                    preencheEsquerda(String.valueOf(numeroRelogio), 16, '0') +
                    "_idMarcacao:" + String.valueOf(idMarcacao) + "_status:1";

            nomeArquivo = dataHora.substring(0, 8)   + "_marcStatus" + ".txt";

            ServicoArquivo.gravaEmArquivo(getString(R.string.CAMINHO_LOG_CATEGORIA), nomeArquivo, linhaArquivo);

        } catch (Exception ex) {
            ex.printStackTrace();
            gravaLogTxtStatic("EnvioMarcacao.txt", "Erro logMarcStatus: " + ex.getMessage(), true);
            return false;
        }

        return true;
    }
    @JavascriptInterface
    public boolean logCategoria(String pis, String dataHora, String detalhe, String nsr, long numeroRelogio) {
        try {
            String nomeArquivo, linhaArquivo;
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());

            linhaArquivo = pis + dataHora +
                    preencheEsquerda(detalhe, 255, ' ') +
                    preencheEsquerda(nsr, 10, '0') +
                    preencheEsquerda(String.valueOf(numeroRelogio), 16, '0');

            nomeArquivo = dataHora.substring(0, 8) + ".txt";

            ServicoArquivo.gravaEmArquivo(getString(R.string.CAMINHO_LOG_CATEGORIA), nomeArquivo, ServicoCriptografia.base64String(linhaArquivo));

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }
    @JavascriptInterface
    public boolean logMarcStatusMensageria(String pis, String dataHora, String detalhe, String nsr, int idMarcacao) {

        boolean sucesso = false;

        try {
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
            sucesso = (dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    String nomeArquivo, linhaArquivo;

                    linhaArquivo = pis + dataHora +
                            preencheEsquerda(detalhe, 255, ' ') +
                            preencheEsquerda(nsr, 10, '0') +
                            preencheEsquerda(String.valueOf(dm.numSerieRelogio()), 16, '0') +
                            "__idMarcacao:" + String.valueOf(idMarcacao) + "_status:1";

                    nomeArquivo = dataHora.substring(0, 8) + "_marcStatus" + ".txt";

                    if (ServicoArquivo.gravaEmArquivo(getString(R.string.CAMINHO_LOG_CATEGORIA), nomeArquivo, linhaArquivo))
                        return DatabaseManager.StatusTransacao.Sucesso;
                    else
                        return DatabaseManager.StatusTransacao.Falha;


                }
            })) == DatabaseManager.StatusTransacao.Sucesso;

        } catch (Exception ex) {

            gravaLogTxtStatic("EnvioMarcacao.txt", "Erro logMarcStatusMensageria: " + ex.getMessage(), true);
            ex.printStackTrace();
            return false;
        }

        return sucesso;
    }
    @JavascriptInterface
    public boolean logCategoriaMensageria(String pis, String dataHora, String detalhe, String nsr, String detAtv) {
        boolean sucesso = false;

        try {
            DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
            sucesso = (dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    String nomeArquivo, linhaArquivo, atividade;

                    atividade = detAtv;
                    atividade = atividade.substring(0, atividade.length() - 1);

                    linhaArquivo = pis + dataHora +
                            preencheEsquerda(detalhe, 255, ' ') +
                            preencheEsquerda(nsr, 10, '0') +
                            preencheEsquerda(String.valueOf(dm.numSerieRelogio()), 16, '0') +
                            "_" + atividade;

                    nomeArquivo = dataHora.substring(0, 8) + ".txt";

                    if (ServicoArquivo.gravaEmArquivo(getString(R.string.CAMINHO_LOG_CATEGORIA), nomeArquivo, ServicoCriptografia.base64String(linhaArquivo)))
                        return DatabaseManager.StatusTransacao.Sucesso;
                    else
                        return DatabaseManager.StatusTransacao.Falha;

                }
            })) == DatabaseManager.StatusTransacao.Sucesso;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return sucesso;
    }
    @JavascriptInterface
    public String getMsgConfirmacao(){
        Configuracao config = DatabaseManager.getInstance(getApplicationContext()).getConfiguracao("msgConfirmacao");

        if(config != null)
            return config.getValor();

        return "";
    }
    @JavascriptInterface
    public boolean gravaEnvioRelatorio(String data) {
        DatabaseManager dm;
        JSONObject tarefa;
        RelatorioEmail relEmail;
        try {
            tarefa = new JSONObject(data);
            relEmail = new RelatorioEmail(tarefa);
            dm = DatabaseManager.getInstance(getApplicationContext());
            return dm.Inserir(relEmail);
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    @JavascriptInterface
    public void gravaLogRastreabilidadeComIdMarcacao(String data, String hora, String mensagem, int categoria, int idMarcacao) {
        try {
            ServicoRastreabilidade servicoRastreabilidade = new ServicoRastreabilidade();
            servicoRastreabilidade.gravaLogComIdMarcacao(getBaseContext(), data, hora, mensagem, idMarcacao, categoria);
        }catch (Exception e){
            gravaLogTxtStatic("logNew.txt","erro CordovaApp gravaLogRastreabilidadeComIdMarcacao" + e.getMessage(),true);
        }

    }

    @JavascriptInterface
    public void gravaLogRastreabilidade(String data, String hora, String mensagem, int categoria) {
        try {
            ServicoRastreabilidade servicoRastreabilidade = new ServicoRastreabilidade();

            switch (categoria) {
                case 1:
                    servicoRastreabilidade.gravaLogRastreio(getBaseContext(), data, hora, mensagem, categoria);
                    break;
                case 2:
                    servicoRastreabilidade.gravaLogTravasHorario(getBaseContext(), data, hora, mensagem, categoria);
                    break;
                case 3:
                    servicoRastreabilidade.gravaLogAfastamento(getBaseContext(), data, hora, mensagem, categoria);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            gravaLogTxtStatic("logNew.txt","erro CordovaApp gravaLogRastreabilidade" + e.getMessage(),true);
        }

    }
    @JavascriptInterface
    public void setTravaLocalizacao(boolean fixaValorLocalizacao) {
        TravaLocalizacao.getInstance().setBloqueado(fixaValorLocalizacao);
    }
    @JavascriptInterface
    public boolean isTravaLocalizacao() {

        boolean ativado = false;

        try {

            ativado = BloqueioListenerLocalizacao.getInstance(getApplicationContext()).valor();

        } catch (Exception ex) {
        }

        if(ativado) { return TravaLocalizacao.getInstance().isBloqueado();}

        return false;
    }
    @JavascriptInterface
    public void gravaLogRastreioLocalizacaoNaoAtualizou(String desc){
        ServicoRastreabilidade servicoRastreabilidade;
        Location locGPS;
        Location locNET;
        JSONObject JLocGPS = new JSONObject();
        JSONObject JLocNET = new JSONObject();
        String descJsonLocation;


        try {
            locGPS = (Location) mService.contextoMarcacao.get("localizacaoGps");
            JLocGPS = mService.locationToJson(locGPS);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            locNET = (Location) mService.contextoMarcacao.get("localizacaoNetwork");
            JLocNET = mService.locationToJson(locNET);

        } catch (Exception ed) {
            ed.printStackTrace();
        }

        descJsonLocation = String.format("{\"GPS\": %s, \"Network\": %s, \"Mensagem\": \"%s\"}", JLocGPS.toString(), JLocNET.toString(), desc);

        servicoRastreabilidade = new ServicoRastreabilidade();
        servicoRastreabilidade.gravaLogRastreioLocalizacaoNaoAtualizou(getApplicationContext(), descJsonLocation);
    }
    @JavascriptInterface
    public int idEmpresa(){
        try {
            DatabaseManager dm =  DatabaseManager.getInstance(getBaseContext());
            return dm.getRelogio().getIdEmpresa();

        }catch (Exception e){
            return 0;
        }
    }
    @JavascriptInterface
    public boolean inserirRelogio(final String rel){
        DatabaseManager dm;
        DatabaseManager.StatusTransacao status;
        try {
            dm =  DatabaseManager.getInstance(getBaseContext());
            status =  (dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {

                    JSONObject json = new JSONObject(rel);
                    Relogio rel = new Relogio();


                    rel.setId(json.getInt("Id"));
                    rel.setNumeroSerie(json.getString("NumeroSerie"));
                    rel.setDescricao(json.getString("Descricao"));
                    rel.setSenha(json.getString("Senha"));
                    rel.setIdEmpresa(json.getInt("IdEmpresa"));
                    rel.setCNPJ(json.getString("CNPJ"));
                    rel.setNomeEmpresa(json.getString("NomeEmpresa"));
                    rel.setLogradouro(json.getString("Logradouro"));
                    rel.setComplemento("");
                    rel.setNumero(json.getString("Numero"));
                    rel.setBairro(json.getString("Bairro"));
                    rel.setCep(json.getString("Cep"));
                    rel.setCidade(json.getString("Cidade"));
                    rel.setUF(json.getString("UF"));
                    rel.setIdResponsavel(json.getInt("IdResponsavel"));
                    rel.setCpfResponsavel(json.getString("CpfResponsavel"));
                    rel.setNomeResponsavel(json.getString("NomeResponsavel"));
                    rel.setEmailResponsavel(json.getString("EmailResponsavel"));
                    rel.setDDD(json.getString("DDD"));
                    rel.setFoneResponsavel(json.getString("FoneResponsavel"));
                    rel.setStatus(json.getInt("Status"));


                    if (dm.InserirOuAtualizar(rel)) return DatabaseManager.StatusTransacao.Sucesso;
                    else return DatabaseManager.StatusTransacao.Falha;
                }

            }));

            return status == DatabaseManager.StatusTransacao.Sucesso;

        }catch (Exception e){
            gravaLogTxtStatic("logNew.txt","erro inserirRelogio "+ e.getMessage(),true);
            return false;
        }

    }
    @JavascriptInterface
    public String retornaRelogio(){
        try {
            DatabaseManager dm =  DatabaseManager.getInstance(getBaseContext());

            JSONArray response = new JSONArray();

            Relogio rel =  dm.getRelogio();

            if(rel==null) return null;

            response.put(rel.getId());
            response.put(rel.getNumeroSerie());
            response.put(rel.getDescricao());
            response.put(rel.getSenha());
            response.put(rel.getIdEmpresa());
            response.put(rel.getCNPJ());
            response.put(rel.getNomeEmpresa());
            response.put(rel.getLogradouro());
            response.put(rel.getComplemento());
            response.put(rel.getNumero());
            response.put(rel.getBairro());
            response.put(rel.getCep());
            response.put(rel.getCidade());
            response.put(rel.getUF());
            response.put(rel.getIdResponsavel());
            response.put(rel.getCpfResponsavel());
            response.put(rel.getNomeResponsavel());
            response.put(rel.getEmailResponsavel());
            response.put(rel.getDDD());
            response.put(rel.getFoneResponsavel());
            response.put(rel.getStatus());

            return response.toString();

        }catch (Exception ex){
            return null;

        }
    }

    @JavascriptInterface
    public String getInfoAdd(){
        return DatabaseManager.getInstance(getBaseContext()).getRelogio().getNomeResponsavel();
    }

    @JavascriptInterface
    public boolean removerRelogio(){
        DatabaseManager dm =  DatabaseManager.getInstance(getBaseContext());

        return dm.Deletar(dm.getRelogio());
    }

    @JavascriptInterface
    public String ultimaMarcacao(int id){

        DatabaseManager dm =  DatabaseManager.getInstance(getBaseContext());
        return dm.getDataUltimaMarcacao(getBaseContext(), id);

    }

    @JavascriptInterface
    public int orientacao(){
        int orientacaoAtual;
        try {
            orientacaoAtual = getRequestedOrientation();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if (orientacaoAtual == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return 0;
        }
        return 1;
    }

    @JavascriptInterface
    public String detectaFace(String imagemBase64){
        try {
            byte[] bytes = Base64.decode(imagemBase64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            detectaRostos = new detectaFaces(getBaseContext());
            detectaRostos.setImage(bitmap);
            return detectaRostos.detectFaces();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public void solicitaGPS(){
        try {
            if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                solicitandoGPS = true;
            } else {
                solicitandoGPS = false;
            }
            redirecionaMsgGPS();
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt", "Erro solicitaGPS " + e.getMessage() + " " + new GregorianCalendar().getTime(), true);
        }
    }

    @JavascriptInterface
    public boolean atualizaMarcacao(String idMarcacao, String data, String hora, String latitude, String longitude){
        try {
            DatabaseManager dm = DatabaseManager.getInstance(getBaseContext());
            MarcacaoNova marcacao = dm.getMarcacoesNovaPorId(idMarcacao);
            if (!latitude.isEmpty() && !longitude.isEmpty() && !latitude.equals("") && !longitude.equals("")
                    && !latitude.equals("0") && !longitude.equals("0")
                    && !latitude.equals("undefined") && !longitude.equals("undefined")) {
                marcacao.setLatitude(latitude);
                marcacao.setLongitude(longitude);
                marcacao.setCercaVirtualID(0);
            }
            marcacao.setData(data);
            marcacao.setHora(hora);
            return dm.InserirOuAtualizar(marcacao);
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt", "Erro ao atualizar Marcação no final - ID= " + idMarcacao + " " + e.getMessage(), true);
            return false;
        }
    }

    @JavascriptInterface
    public boolean atualizaMarcacaoSomenteLog(String idMarcacao, String data, String hora, String latitude, String longitude){
        try {
            DatabaseManager dm = DatabaseManager.getInstance(getBaseContext());
            MarcacaoNova marcacao = dm.getMarcacoesNovaPorId(idMarcacao);
            marcacao.setLogHoraLoc(latitude + "_" + longitude + "*" + data + "_" + hora);
            return dm.InserirOuAtualizar(marcacao);
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt", "Erro ao atualizar Marcação no final - ID= " + idMarcacao + " " + e.getMessage(), true);
            return false;
        }
    }

    @JavascriptInterface
    public boolean verificaTempoLimiteMarcacao(String dataFinal, String dataInicial){
        // Both strings are parsed by the legacy Date(String) constructor, so they must be in a
        // form Date.parse accepts. A parse failure is logged and the result is false, the same as
        // a gap under three minutes.
        try {
            // 180000 ms = 3 minutos
            if (new Date(dataFinal).getTime() - new Date(dataInicial).getTime() >= 180000L) {
                return true;
            }
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt", "Erro ao comparar o horario da marcacao (duracao) " + e.getMessage(), true);
        }
        return false;
    }

    @JavascriptInterface
    public void ForcaEnvioMarc(){
        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Looper.prepare throws on a thread that already has one, so it is called only
                    // when the thread has none.
                    if (Looper.myLooper() == null)
                        Looper.prepare();
                    boolean enviou = false;
                    if (mService != null) {
                        mService.setFlagEnviandoMarc(true);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                enviou = new PCS_WebEnviaMarcacoes()
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();
                            } else {
                                enviou = new PCS_WebEnviaMarcacoes().execute(getBaseContext()).get();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new PCS_WebEnviaFotos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                            } else {
                                new PCS_WebEnviaFotos().execute(getBaseContext());
                            }
                        } catch (ExecutionException e) {
                            gravaLogTxtStatic("logNew.txt", "erro ForcaEnvioMarc ExecutionException" + e.getMessage(), true);
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            gravaLogTxtStatic("logNew.txt", "erro ForcaEnvioMarc InterruptedException" + e.getMessage(), true);
                            e.printStackTrace();
                        } catch (Exception e) {
                            gravaLogTxtStatic("logNew.txt", "erro ForcaEnvioMarc Exception" + e.getMessage(), true);
                        }
                        mService.setForcandoEnvioMarc(false);
                    }
                    final boolean resultado = enviou;
                    webView.post(new Runnable() {
                        public void run() {
                            appView.loadUrl("javascript:retornoForcaEnvioMarcacoesPendentes('" + resultado + "')");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    webView.post(new Runnable() {
                        public void run() {
                            appView.loadUrl("javascript:retornoForcaEnvioMarcacoesPendentes('false')");
                        }
                    });
                }
            }
        }).start();
        new Thread() {
            public void run() {
            }
        }.start();
    }

    @JavascriptInterface
    public boolean getForcaEnvioMarc(){
        try {
            return ClockService.recuperaInstancia().isForcandoEnvioMarc();
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt", "erro getForcaEnvioMarc cordovaApp Exception" + e.getMessage(), true);
            return false;
        }
    }

    @JavascriptInterface
    public void setForcaEnvioMarc(boolean forcando){
        try {
            ClockService.recuperaInstancia().setForcandoEnvioMarc(forcando);
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt", "erro setForcaEnvioMarc cordovaApp Exception" + e.getMessage(), true);
        }
    }

    @JavascriptInterface
    public String verificarSeFoiAceitoTermoLGPD(final String matricula) {
        return DatabaseManager.getInstance(getApplication()).verificarSeFoiAceitoTermoLGPD(matricula);
    }
    @JavascriptInterface
    public String verficarSeTermFoiAceitoUnicoTrabalhador(final int id) {
        return DatabaseManager.getInstance(getApplication()).verficarSeTermFoiAceitoUnicoTrabalhador(id);
    }

    /**
     * Records acceptance in the database, then asks the service to send it. The service must be
     * bound, because mService is used without a null check.
     */
    @JavascriptInterface
    public void aceitarTermo(final String database , final String matricula) {
        DatabaseManager.getInstance(getApplication()).aceitarTermo(matricula, database);
        mService.disparaTermoLGPD();
    }
    @JavascriptInterface
    public void aceitarTermoIdTrabalhador(final int trabalhadorId, final String database) {
        DatabaseManager.getInstance(getApplication()).aceitarTermoIdTrabalhador(trabalhadorId, database);
        mService.disparaTermoLGPD();
    }
    @JavascriptInterface
    public String verificaSeIdTrabalhadorAceitouTermoLGPD(String idTrabalhador) {
        return DatabaseManager.getInstance(getApplication()).verificaSeIdTrabalhadorAceitouTermoLGPD(idTrabalhador);
    }
    @JavascriptInterface
    public void disparaTermoLGPD() {
        mService.disparaTermoLGPD();
    }

    @JavascriptInterface
    public boolean inserirFotoComFlag(String foto, String nome, String flag, int id) {
        try {
            return DatabaseManager.getInstance(getApplication()).insertSelfieFlag(new SelfieFlag(foto, nome, flag, id));
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public void rejeitarLGPD(String identificacao) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new PCS_WebRejeitaLGPD(identificacao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
        } else {
            new PCS_WebRejeitaLGPD(identificacao).execute(getBaseContext());
        }
    }

    @JavascriptInterface
    public String existeApenasUmTrabalhador() {
        return DatabaseManager.getInstance(getApplicationContext()).existeApenasUmTrabalhador();
    }

    @JavascriptInterface
    public int obterMatriculaDeUmUnico() {
        return DatabaseManager.getInstance(getApplicationContext()).obterMatriculaDeUmUnico();
    }

    @JavascriptInterface
    public int obterIdDeUmUnicoTrabalhador() {
        return DatabaseManager.getInstance(getApplicationContext()).obterIdDeUmUnicoTrabalhador();
    }

    @JavascriptInterface
    public boolean insereRelogioNSR(String response){
        DatabaseManager dm;
        DatabaseManager.StatusTransacao status;
        try {
            dm =  DatabaseManager.getInstance(getBaseContext());

            status =  (dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {

                    JSONObject obj = new JSONObject(response);
                    RelogioNSR nsr = new RelogioNSR();

                    nsr.setNSR(obj.getInt("NSR"));
                    nsr.setDatahora(obj.getString("Datahora"));
                    nsr.setCNPJ(obj.getString("CNPJ"));
                    nsr.setDescricao(obj.getString("Descricao"));
                    nsr.setLocalOperacao(obj.getString("LocalOperacao"));
                    nsr.setEnviado(obj.getBoolean("Enviado"));
                    if(new JSONObject(obj.get("Relogio").toString()).get("Id").toString().equals(""))
                        nsr.setRelogio(0);
                    else
                        nsr.setRelogio(Integer.parseInt(new JSONObject(obj.get("Relogio").toString()).get("Id").toString()));

                    if (dm.InserirOuAtualizar(nsr)) return DatabaseManager.StatusTransacao.Sucesso;
                    else return DatabaseManager.StatusTransacao.Falha;
                }

            }));

            return status == DatabaseManager.StatusTransacao.Sucesso;

        }catch (Exception e){
            gravaLogTxtStatic("logNew.txt","erro insereRelogioNSR "+ e.getMessage(),true);
            return false;
        }

    }
    @JavascriptInterface
    public boolean insereNSR(final String response){
        DatabaseManager dm;
        DatabaseManager.StatusTransacao status;
        try {
            dm =  DatabaseManager.getInstance(getBaseContext());

            status =  (dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {

                    JSONObject obj = new JSONObject(response);
                    NSRinfo nsR = new NSRinfo();

                    nsR.setId(obj.getInt("Id"));
                    nsR.setNumeroNSR(obj.getInt("NumeroNSR"));

                    if (dm.InserirOuAtualizar(nsR)) return DatabaseManager.StatusTransacao.Sucesso;
                    else return DatabaseManager.StatusTransacao.Falha;
                }

            }));

            return status == DatabaseManager.StatusTransacao.Sucesso;

        }catch (Exception e){
            gravaLogTxtStatic("logNew.txt","erro insereNSR "+ e.getMessage(),true);
            return false;
        }

    }
    @JavascriptInterface
    public boolean atualizarConfig(final String chave, final String valor) {
        DatabaseManager dm;
        DatabaseManager.StatusTransacao status;
        try {
            dm =  DatabaseManager.getInstance(getBaseContext());

            status =  (dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {

                    Configuracao config;
                    if(dm.getConfiguracao(chave) != null){
                        config = dm.getConfiguracao(chave);
                        config.setValor(valor);
                    }
                    else{
                        config = new Configuracao();
                        config.setChave(chave);
                        config.setValor(valor);
                    }

                    if(dm.InserirOuAtualizar(config))
                        return DatabaseManager.StatusTransacao.Sucesso;
                    else return DatabaseManager.StatusTransacao.Falha;
                }

            }));

            return status == DatabaseManager.StatusTransacao.Sucesso;

        }catch (Exception e){
            gravaLogTxtStatic("logNew.txt","erro atualizarConfig "+ e.getMessage(),true);
            return false;
        }
    }
    @JavascriptInterface
    public String carregaEmpresasTrabalhador(String cpf){

        try {
            PCS_WebRegistraRelogio reqRegistraRelogio = new PCS_WebRegistraRelogio();
            return reqRegistraRelogio.listaEmpresas(cpf, getBaseContext()).toString();
        }catch (Exception e) {
            e.printStackTrace();
            gravaLogTxtStatic("logNew.txt", "erro carregaEmpresasTrabalhador " + e.getMessage(), true);
            return null;
        }

    }

    @JavascriptInterface
    public void carregaRelogiosVinculados(final int idTrabalhador, final int idEmpresa){

        try {
            final WebView webView = (WebView)appView.getEngine().getView();
            new Thread(new Runnable() {
                public void run() {
                    try
                    {
                        Looper.prepare(); // creates the looper
                        PCS_WebRegistraRelogio reqRegistraRelogio = new PCS_WebRegistraRelogio();
                        final String listaRelogio = reqRegistraRelogio.listaRelogios(idTrabalhador, idEmpresa, getBaseContext());

                        webView.post(new Runnable() {
                            public void run() {
                                if (listaRelogio != null && !listaRelogio.isEmpty())
                                    appView.loadUrl("javascript:retornoListaRelogio(" + listaRelogio + ",true)");
                                else
                                    appView.loadUrl("javascript:retornoListaRelogio('" + listaRelogio +"',false)");

                            }
                        });

                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        webView.post(new Runnable() {
                            public void run() {
                                appView.loadUrl("javascript:retornoListaRelogio('',false)");
                            }
                        });
                    }

                }
            }).start();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public String registraRelogio(final String nserie, final String cnpj, final String imei){

        try {
            PCS_WebRegistraRelogio reqRegistraRelogio = new PCS_WebRegistraRelogio();
            return reqRegistraRelogio.registraRelogio(nserie, cnpj, imei, getBaseContext());
        }catch (Exception ex) {
            gravaLogTxtStatic("logNew.txt","erro registraRelogio "+ ex.getMessage(),true);
            return "";
        }
    }

    @JavascriptInterface
    public String atualizaStatusRelogio(final String data){

        try {
            PCS_WebRegistraRelogio reqRegistraRelogio = new PCS_WebRegistraRelogio();
            return reqRegistraRelogio.atualizaStatusRelogio(data, getBaseContext());
        }catch (Exception ex) {
            gravaLogTxtStatic("logNew.txt","erro atualizaStatusRelogio "+ ex.getMessage(),true);
            return "";
        }
    }

    @JavascriptInterface
    public boolean liberaAtivacaoAuto(){
        PCS_WebRestauraRelogio restaurarRelogio;
        boolean result = false;
        try {

            if(ServicoEstadoConexao.verificaInternet(getBaseContext())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    restaurarRelogio = new PCS_WebRestauraRelogio();

                    result = restaurarRelogio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();


                } else {
                    restaurarRelogio = new PCS_WebRestauraRelogio();
                    result = restaurarRelogio.execute(getBaseContext()).get();
                }

            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Exception ex){
            gravaLogTxtStatic("logNew.txt","erro atualizaStatusRelogio "+ ex.getMessage(),true);
        }
        return result;
    }

    @JavascriptInterface
    public String registraRelogioToken(final String token) {

        try {
            PCS_WebRegistraRelogio reqRegistraRelogio = new PCS_WebRegistraRelogio();
            return reqRegistraRelogio.registraRelogioToken(token, getBaseContext());
        } catch (Exception ex) {
            gravaLogTxtStatic("logNew.txt", "erro atualizaStatusRelogio " + ex.getMessage(), true);
            return "";
        }
    }

    @JavascriptInterface
    public boolean verificaConexao(){

        try {
            return ServicoEstadoConexao.getConexaoBase(getBaseContext());
        }catch (Exception ex){
            gravaLogTxtStatic("logNew.txt","erro verificaConexao com a internet CordovaApp " + ex.getMessage(),true);
            return false;
        }

    }

        /**
         * Sends the photo for recognition synchronously and returns the service's answer, or an
         * empty string on failure.
         */
        @JavascriptInterface
       public String reconhecimentoFacial(final int trabalhadorID, final String fotoBin){

            try {
                PCS_WebReconhecimentoFacial reqWebReconhecimentoFacial = new PCS_WebReconhecimentoFacial();
                return reqWebReconhecimentoFacial.reconhecimento(getBaseContext(), trabalhadorID, fotoBin);
            }catch (Exception ex){
                gravaLogTxtStatic("logNew.txt","erro reconhecimentoFacial CordovaApp " + ex.getMessage(),true);
                return "";
            }

        }

    @JavascriptInterface
    public String getTrabalhadorPorId(final int id){

        try {
            DatabaseManager dm = DatabaseManager.getInstance(getBaseContext());
            List<Trabalhador> trabList = null;

            trabList = dm.ListarQuandoVarios(Trabalhador.class, "Id", "Ativo", id, true);

            Trabalhador trab = trabList.get(0);

            return trab.transformaEmJSON().toString();
        }catch (Exception ex){
            gravaLogTxtStatic("logNew.txt","erro verificaConexao com a internet CordovaApp " + ex.getMessage(),true);
            return null;
        }
    }
    @JavascriptInterface
    public void gravaLogSincronizacao(String mensagem){}
    @JavascriptInterface
    public void gravaLogSincronizacaoRastreio(String detalhe, Location loc){

        ServicoRastreabilidade servicoRastreabilidade = new ServicoRastreabilidade();
        Context context = getApplicationContext();
        String mensagem = "", hora_gps = "", hora_net = "", mensagem_gps = "", mensagem_net = "";
        long hgps = 0, hnet = 0;

        hgps = ClockService.recuperaInstancia().RealBootTimeGps;
        hora_gps = new Date(ClockService.recuperaInstancia().RealBootTimeGps).toString();
        mensagem_gps = new Date(ClockService.recuperaInstancia().RealBootTimeGps + SystemClock.elapsedRealtime()).toString();

        hnet = ClockService.recuperaInstancia().RealBootTimeNet;
        hora_net = new Date(ClockService.recuperaInstancia().RealBootTimeNet).toString();
        mensagem_net = new Date(ClockService.recuperaInstancia().RealBootTimeNet + SystemClock.elapsedRealtime()).toString();


        mensagem = "Sincronizacao " + detalhe +
                        " \n  Horario GPS " + hgps + " \n GPS_TIME " + hora_gps + " \n GPS - ElapseTime" + mensagem_gps +
                        " \n  Horario NET " + hnet + " \n NET_TIME " + hora_net + " \n NET - ElapseTime" +mensagem_net +
                        " \n  SystemClock.elapsedRealtime() " + SystemClock.elapsedRealtime();

        servicoRastreabilidade.logSincronizaHorario(context, 6, mensagem, loc);
    }
    /* geracao em controller*/

    @JavascriptInterface
    public String getTime(){
        // Asks the service for a valid time and stores it in the static time field. When the
        // service is not bound, the last stored value is returned, which is null before any
        // successful call. Any exception gives "-1".
        try {
            if(mBound && mService != null)
                time = mService.retornaHoraValida(true);
            return time;
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * Writes to the "/Log" folder using the activity stored in _instancia for the resource. The
     * file name gets only a day prefix (no version), and the text gets a timestamp. Before any
     * activity exists, _instancia is null and the write fails into the catch.
     */
    public static boolean gravaLogTxtStatic(String nome, String texto, boolean comData){
        try{
            String path = _instancia.getApplicationContext().getString(R.string.CAMINHO_LOG_CATEGORIA) + "/Log";
            SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String data = sdf_1.format(date);
            nome = data + " - "+ nome;
            texto = format.format(date)+ " - " + texto +" \\n";

            ServicoArquivo.gravaEmArquivo(path,nome,texto);
            return false;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }



    }
    /**
     * Logs the message together with both boot-time bases and whether the network and GPS times
     * are valid. mService must be set, since it is used without a null check.
     */
    public static boolean gravaLogHora(String mensagem){
        return gravaLogTxtStatic("logNew.txt", mensagem + String.format(" RealBootTimeNet = %d, RealBootTimeGps = %d" +
                        "validTimeNet = %s, validTimeGps = %s",
                ClockService.RealBootTimeNet,
                ClockService.RealBootTimeGps,
                mService.isValidTimeNet(),
                mService.isValidTimeGps()));
    }
    /**
     * Writes the text as given, with no date prefixes, and takes the Context from the ClockService
     * instance, so it works while the service runs even when no activity exists.
     */
    public static boolean gravaLogTxtStatic(String nome, String texto){
        try{
            String path = ClockService.recuperaInstancia().getBaseContext().getString(R.string.CAMINHO_LOG_CATEGORIA) + "/Log";
            ServicoArquivo.gravaEmArquivo(path,nome,texto);
            return false;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses with the default lenient SimpleDateFormat and formats the result again, so
     * out-of-range fields roll over: day 31 of month 02 in a non-leap year becomes day 3 of month
     * 03. The normalized text is then checked field by field. Years before 1970, any failed check,
     * or a parse error return "01/01/1970 00:00:00".
     */
    public String VerificaERetornaDataValida(String data){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            if (sdf.parse(data) != null) {
                String[] aux;
                int[] td = {31,28,31,30,31,30,31,31,30,31,30,31}; //tabela de dias dos meses
                String datats = sdf.format(sdf.parse(data));
                String dia,mes,ano,hora,minuto,segundo;
                aux = datats.split(" ");
                if (aux.length == 2) {
                    aux = aux[0].split("/");
                    dia = aux[0];
                    mes = aux[1];
                    ano = aux[2];
                    int auxdia,auxmes,auxano,auxhora,auxminuto,auxsegundo;
                    auxdia = Integer.parseInt(dia);
                    auxmes = Integer.parseInt(mes);
                    auxano = Integer.parseInt(ano);
                    aux = datats.split(" ");
                    aux = aux[1].split(":");
                    hora = aux[0];
                    minuto = aux[1];
                    segundo = aux[2];
                    auxhora = Integer.parseInt(hora);
                    auxminuto = Integer.parseInt(minuto);
                    auxsegundo = Integer.parseInt(segundo);

                    if ((auxdia > 0) && (auxmes > 0) && (auxano >= 1970)) {
                        // Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by
                        // 400. So 2000 is a leap year and 1900 is not, and February then allows 29
                        // days.
                        if (((auxano % 4 == 0) && (auxano % 100 != 0)) || (auxano % 400 == 0)) {
                            td[1] = 29;
                        }

                        if (auxdia <= td[auxmes - 1]) {
                            if (auxdia > 0) {
                                if (auxmes < 13) {
                                    if (auxmes > 0) {
                                        if (auxhora < 24) {
                                            if (auxminuto < 60 && auxsegundo < 60) {
                                                return datats;
                                            } else return "01/01/1970 00:00:00";
                                        } else return "01/01/1970 00:00:00";
                                    } else return "01/01/1970 00:00:00";
                                } else return "01/01/1970 00:00:00";
                            } else return "01/01/1970 00:00:00";
                        } else return "01/01/1970 00:00:00";
                    } else return "01/01/1970 00:00:00";
                } else return "01/01/1970 00:00:00";
            } else return "01/01/1970 00:00:00";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "01/01/1970 00:00:00";
    }
    /* geracao em controller*/
    @JavascriptInterface
    public String getconvertedTime(){
        // Like getTime but asks the service for the time formatted for the server. It shares the
        // static time field, so an unbound call returns whatever any time getter stored last.
        try {
            if(mBound && mService != null)
                time = mService.retornaHoraValidaParaEnviarNoServidor(true);
            return time;
        } catch (Exception e) {
            return "-1";
        }
    }

    @JavascriptInterface
    public void gravaLogHorario(String dtmarcacao, String hrmarcacao, String idTrabalhador){
        String salvarls = String.valueOf(new GregorianCalendar().getTime());
        long hgps = 0, hnet = 0;
        String mensagem_gps = "", hora_gps = "", hora_net = "";
        long el;

        hgps = ClockService.recuperaInstancia().RealBootTimeGps;
        hora_gps = new Date(ClockService.recuperaInstancia().RealBootTimeGps).toString();
        mensagem_gps = new Date(ClockService.recuperaInstancia().RealBootTimeGps + SystemClock.elapsedRealtime()).toString();


        hnet = ClockService.recuperaInstancia().RealBootTimeNet;
        hora_net = new Date(ClockService.recuperaInstancia().RealBootTimeNet).toString();
        el = ClockService.recuperaInstancia().RealBootTimeNet + SystemClock.elapsedRealtime();


        CordovaApp.gravaLogTxtStatic("ServicoClock.txt","Marcacao Data Marcacao " + dtmarcacao + " " + hrmarcacao + " TrabalhadorID " + idTrabalhador +
                " \n  Horario Local " + salvarls +
                " \n  Horario GPS " + hgps + " \n GPS_TIME " + hora_gps + " \n GPS - ElapseTime" + mensagem_gps +
                " \n  Horario NET " + hnet + " \n NET_TIME " + hora_net + " \n NET - ElapseTime" + new Date(el).toString() +
                " \n  SystemClock.elapsedRealtime() " + SystemClock.elapsedRealtime(),true);
    }

    @JavascriptInterface
    public String obterPesquisaSatisfacaoPorIdCategoria(int idAtividade) throws JSONException {
        DatabaseManager dm = DatabaseManager.getInstance(getApplication());
        PesquisaSatisfacao pesquisaSatisfacao = dm.obterPesquisaSatisfacaoPorIdCategoria(idAtividade);
        JSONObject jsonObject = pesquisaSatisfacao.toJSON();
        return jsonObject.toString();
    }

    @JavascriptInterface
    public String obterPesquisaSatisfacaoPorIdPesquisa(int idPesquisa) throws JSONException {
        // Returns the survey with this id as JSON text.
        return DatabaseManager.getInstance(getApplication()).obterPesquisaSatisfacaoPorIdPesquisa(idPesquisa).toJSON().toString();
    }

    @JavascriptInterface
    public String retornaAfastamentos(int idTrabalhador, String data) {
        try {
            Date dataMarcacao = new SimpleDateFormat("yyyyMMdd").parse(data);
            JSONArray afastamentos = obterListaDeAfastamento(idTrabalhador);
            JSONArray impeditivos = new JSONArray();
            for (int i = 0; i < afastamentos.length(); i++) {
                if (!Afastamento.fromJson(afastamentos.getJSONObject(i)).podeMarcarPonto(dataMarcacao)) {
                    impeditivos.put(afastamentos.get(i));
                }
            }
            return impeditivos.toString();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            return new JSONArray().toString();
        }
    }

    @JavascriptInterface
    public JSONArray obterListaDeAfastamento(int idTrabalhador) {
        JSONArray arrayJSON = new JSONArray();
        List<Afastamento> lista = DatabaseManager.getInstance(getApplicationContext()).ListarQuando(Afastamento.class, "idTrabalhador", idTrabalhador);
        for (Afastamento afastamento : lista) {
            if (afastamento.getStatus() == 1) {
                try {
                    afastamento.setDataInicio(afastamento.getDataInicio());
                    afastamento.setDataFim(afastamento.getDataFim());
                    arrayJSON.put(afastamento.toJSON());
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println("afastamentos <");
        System.out.println("afastamentos ><");
        System.out.println(lista.toString());
        System.out.println("afastamentos ><");
        return arrayJSON;
    }

    @JavascriptInterface
    public void excluirPesquisaPendente(int idPesquisaSatisfacao) throws JSONException {
        DatabaseManager dm = DatabaseManager.getInstance(getApplication());
        dm.excluirPesquisaPendente(idPesquisaSatisfacao);
    }

    @JavascriptInterface
    public int obtemIdClassificacaoApartirDaMarcacao(String idDaMarcacao){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        return dm.obtemIdClassificacaoApartirDaMarcacao(idDaMarcacao);
    }
    @JavascriptInterface
    public boolean podePedirLPGD(){
        if(!CARREGOU_FLAG_LGPD){
            try {
                PEDE_LGPD = DatabaseManager.getInstance(getApplication()).getConfiguracao("podePedirLGPD").getValor().equals("true")?true:false;
            }catch(Exception ex){
                return false;
            }
        }
        return PEDE_LGPD;
    }

    @JavascriptInterface
    public void salvarPesquisaSatisfacaoRespostaNoBancoDeDados(int idPesquisa, int idMarcacao, String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        PesquisaSatisfacao pesquisa = DatabaseManager.getInstance(getApplicationContext()).obterPesquisaApartirDoIdPesquisa(idPesquisa);
        ArrayList<PesquisaSatisfacaoResposta> respostas = new ArrayList<>();
        int idTrab = DatabaseManager.getInstance(getApplicationContext()).obterIdTrabalhadorApartirDoIdMarcacao(idMarcacao);
        for (int i = 0; i < pesquisa.getCampos().size(); i++) {
            PesquisaSatisfacaoCampo campo = pesquisa.getCampos().get(i);
            System.out.println(json.toString());
            JSONObject jsonCampo = null;
            try {

                jsonCampo = json.getJSONObject(String.valueOf(campo.getId()));


                //TRABALHANDO COM CAMPO SELECAO E CHECKBOX
                if(campo.getTipo() == 4){
                    for(int ii = 0; ii < campo.getOpcoes().size(); ii++){
                        PesquisaSatisfacaoOpcao opcao = campo.getOpcoes().get(ii);
                        JSONObject jsonValorObjResposta = jsonCampo.getJSONObject(String.valueOf(opcao.getId()));
                        System.out.println("json---: "+jsonValorObjResposta + String.valueOf(opcao.getId()));
                        System.out.println("json---: " + opcao.getTexto());
                        if (jsonValorObjResposta.getBoolean("valor")) {
                            PesquisaSatisfacaoResposta resposta = new PesquisaSatisfacaoResposta();
                            resposta.setIdPesquisa(pesquisa.getId());
                            resposta.setIdTrabalhador(idTrab);
                            resposta.setTitulo(campo.getTitulo());
                            resposta.setIdCampo(campo.getId());
                            resposta.setIdMarcacao(idMarcacao);
                            resposta.setResposta(opcao.getTexto());
                            resposta.setOrdem(jsonValorObjResposta.getInt("ordem"));
                            respostas.add(resposta);
                        }
                    }
                    continue;
                }

                PesquisaSatisfacaoResposta resposta = new PesquisaSatisfacaoResposta();
                resposta.setIdPesquisa(pesquisa.getId());
                resposta.setIdTrabalhador(idTrab);
                resposta.setTitulo(campo.getTitulo());
                resposta.setIdCampo(campo.getId());
                resposta.setIdMarcacao(idMarcacao);
                resposta.setResposta(jsonCampo.getString("valor"));
                resposta.setOrdem(jsonCampo.getInt("ordem"));
                respostas.add(resposta);
            }catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // Answers are inserted only after all fields were read, then the service is asked to send
        // them; if the service is not bound the send request is silently skipped.
        for (PesquisaSatisfacaoResposta resposta: respostas) DatabaseManager.getInstance(getApplicationContext()).inserirResposta(resposta);
        try {
            Log.d("DETALHE", "CHAMANDO NO TRY catch");
            mService.disparaEnvioPesquisaSatisfacaoResposta();
        }catch (Exception ez){ }
    }

    @JavascriptInterface
    public boolean pedeMatriculaPreferencia(){
        try {
            if (PedeMatriculaPreferencia == null) {
                PedeMatriculaPreferencia = DatabaseManager.getInstance(getApplication()).getConfiguracao("PedeMatriculaPreferencia").getValor().equals("true");
                ReconhecimentoFacial = DatabaseManager.getInstance(getApplication()).getConfiguracao("requerRecFacial").getValor().equals("true");
                UsaQRCode = DatabaseManager.getInstance(getApplication()).getConfiguracao("RequerQRCode").getValor().equals("true");
            }
            boolean pemp = PedeMatriculaPreferencia;
            boolean rf = false;
            boolean qrcode = false;

            rf = ReconhecimentoFacial;
            qrcode = UsaQRCode;

            if (pemp && !rf && !qrcode) {
                return true;
            }

        }catch (Exception ex){
            return false;
        }
        return false;
    }

    @JavascriptInterface
    public void setPedeMatriculaPreferencia(String pede){
        Configuracao conf = new Configuracao();
        conf.Chave = "PedeMatriculaPreferencia";
        conf.Valor = pede;
        DatabaseManager.getInstance(getApplication()).InserirOuAtualizar(conf);

        PedeMatriculaPreferencia = conf.Valor.equals("true");
        CordovaApp.gravaLogTxtStatic("logConfiguracao.txt", "Configuração do Trabalhador Pedir Matricula: " + conf.Valor + "\n", true);
    }
    /**
     * Updates the three cached flags without touching the database. A null argument throws at that
     * point and stops the remaining assignments.
     */
    public void alterarPreferenciaBaterPonto(String pedeMatriculaPreferencia, String usaQrCode, String reconhecimentoFacial){
        try {
            PedeMatriculaPreferencia = pedeMatriculaPreferencia.equals("true");
            UsaQRCode = usaQrCode.equals("true");
            ReconhecimentoFacial = reconhecimentoFacial.equals("true");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void iniciarTimerParaQueOTrabalhadorRealizeAPesquisaSatisfacaoAntesQueAcabeOTempo(int idPesquisaSatisfacao, int idMarcacao) throws JSONException {
        PesquisaSatisfacao pesquisa = DatabaseManager.getInstance(getApplicationContext()).obterPesquisaApartirDoIdPesquisa(idPesquisaSatisfacao);
        int IdTrabalhador = DatabaseManager.getInstance(getApplicationContext()).obterIdTrabalhadorApartirDoIdMarcacao(idMarcacao);
        int tempoEmHoras;
        int tempoMinutos;
        System.out.println(idMarcacao);
        System.out.println(IdTrabalhador);
        try {
            PesquisaSatisfacao satisfacao = DatabaseManager.getInstance(getApplication()).obterPesquisaSatisfacaoPorIdPesquisa(idPesquisaSatisfacao);
            if (satisfacao.getTempoLimite().contains(":") && (satisfacao.getTempoLimite().split(":").length == 2)){
                tempoEmHoras = Integer.parseInt(satisfacao.getTempoLimite().split(":")[0]);
                tempoMinutos = Integer.parseInt(satisfacao.getTempoLimite().split(":")[1]);
                DatabaseManager.getInstance(getApplicationContext()).salvarPesquisaPendente(pesquisa, idMarcacao, IdTrabalhador);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

     @JavascriptInterface
    public String retornaPesquisaSatisfacaoPendente() throws JSONException {
        JSONArray arrayJSON = new JSONArray();
         if(!estaFazendoQueryPesquisaSatisfacao){
            estaFazendoQueryPesquisaSatisfacao = true;
        try {
            mService.disparaEnvioPesquisaSatisfacaoResposta();
        }catch (Exception ex){
            gravaLogTxtStatic("logPesquisaSatisfacao.txt", "Erro mService.disparaEnvioPesquisaSatisfacaoResposta: " + ex.toString(), true);
        }
        List<PesquisaSatisfacaoPendente> pesquisaSatisfacaoPendentes = DatabaseManager.getInstance(getApplicationContext()).pesquisasPendentes();
         try {
             pesquisaSatisfacaoPendentes = DatabaseManager.getInstance(getApplicationContext()).excluiPesquisaQueTiveramTempoLimiteEsgotado(pesquisaSatisfacaoPendentes);
         }catch (Exception ex){
            ex.printStackTrace();
            gravaLogTxtStatic("logPesquisaSatisfacao.txt", "Erro mService.excluiPesquisaQueTiveramTempoLimiteEsgotado: " + ex.toString(), true);
        }
        for (PesquisaSatisfacaoPendente p : pesquisaSatisfacaoPendentes){
          arrayJSON.put(p.toJSON());
        }
        estaFazendoQueryPesquisaSatisfacao = false;
       }
        return arrayJSON.toString();
    }

    private static boolean estaFazendoQueryPesquisaSatisfacao = false;

    /**
     * The GPS synchronization is reset before a new one is started with the given configuration,
     * so the new run does not continue from old state.
     */
    public void resetarSincronizacaoGPS(Configuracao configuracao){
        mService.resetarSincronizacaoGPS();
        mService.dispararSincronizacaoGPS(configuracao);
    }
    @JavascriptInterface
    public boolean AptoABaterPonto(){
        try {
            gravaLogTxtStatic("logNew.txt","AptoABaterPonto = " + BloqueioPonto.getInstance().isAptoABaterPonto(), true);
            String ConfiguracaoOpcionalKey = "ConfiguracaoOpcional";
            String valorConfiguracao = DatabaseManager.getInstance(getApplicationContext()).getConfiguracao(ConfiguracaoOpcionalKey).Valor;
            if (valorConfiguracao.equals("1")){
                if(!BloqueioPonto.getInstance().isAptoABaterPonto()) {
                    mService.forceUpdateHora();
                    mService.AtualizarGPS();
                }
                return BloqueioPonto.getInstance().isAptoABaterPonto();
            }
        }catch (Exception ex){}
        return true;
    }

    public void configuracaoOpcionalInicializarCasoNaoTenhaSidoFeito(){
    }

    @JavascriptInterface
    public int tempoAtualizaHorarioNaHome(){
        int tempo = 0;
        boolean temconexao = true;

        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            temconexao = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }catch (Exception exception){
            temconexao = true;
        }

        if (!temconexao)
            try {
                tempo = TempoAtualizaHorarioNaHome.getInstance(getApplicationContext()).valor();
            }catch (Exception exception){
                tempo = 0;
            }
        gravaLogTxtStatic("logDeTelas.txt", String.format("Esperar %d segundos na home, internet = %b", tempo, temconexao), true);
        return tempo;
    }
    @JavascriptInterface
    public int splash_screen_tempo(){

        int tempo = 0;
        boolean temconexao = true;

        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            temconexao = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }catch (Exception exception){
            temconexao = true;
        }

        if (!temconexao)
        try {
            tempo = SplashScreenTempo.getInstance(getApplicationContext()).valor();
        }catch (Exception exception){
            tempo = 0;
        }
        gravaLogTxtStatic("logDeTelas.txt", String.format("Esperar %d segundos na splash screen, internet = %b", tempo, temconexao), true);
        return tempo;
    }

    private void inicializarModulos(){
        BloqueioPonto.getInstance().setAptoABaterPonto(false);
    }

    /**
     * Called from native code; posts to the WebView so the page's atualizarUltimasMarcacoes runs
     * on the UI thread. Errors are ignored.
     */
    public void atualizarUltimasMarcacoes(){
        System.out.println("atualizarUltimasMarcacoes");
        try {
            WebView webView = (WebView) appView.getEngine().getView();
            if (webView != null) {
                webView.post(new Runnable() {
                    public void run() {
                        if (appView != null) {
                            appView.loadUrl("javascript:atualizarUltimasMarcacoes()");
                        }
                    }
                });
            }
        }catch (Exception ex){}
    }

    @JavascriptInterface
    public boolean verificaArqivoRegistro(){
        return false;
    }

    @JavascriptInterface
    public void removeArquivoRegistro(){
        if(verificaArqivoRegistro()){
            String arqui = getFilesDir().getAbsolutePath() + "/" +  getBaseContext().getString(R.string.CAMINHO_RESTAURAR_RELOGIO);
            String arq = "rel" + ".txt";
            ServicoArquivo.removeArquivo(arqui + "/" + arq);

        }
    }

    @JavascriptInterface
    public void gravaDadosRegistrar(){

        try {
            final WebView webView = (WebView) appView.getEngine().getView();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Looper.prepare(); // creates the looper
                        final boolean resultado = GerenciadorMarcacaoPonto.gravaInfoRegistro(getApplicationContext());
                        if (resultado) {
                            webView.post(new Runnable() {
                                public void run() {

                                }
                            });

                        } else {
                            throw new Exception("recadastraInfoRelogio retornou false");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        webView.post(new Runnable() {
                            public void run() {

                            }
                        });
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean fixaOrientacao(int to) { return true; }

    @JavascriptInterface
    public String restaurarRelogio() {


        try {
            PCS_WebRegistraRelogio reqRegistraRelogio;
            if (!restaurando) {
                boolean temInternet = ServicoEstadoConexao.verificaInternet(getBaseContext());
                if (temInternet) {

                    restaurando = true;

                    DatabaseManager dm  = DatabaseManager.getInstance(getApplicationContext());
                    String arqui = ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/" + getBaseContext().getString(R.string.CAMINHO_RESTAURAR_RELOGIO);
                    ArrayList<String> listaArquivosMobie = ServicoArquivo.listaConteudo(arqui);
                    List<String> dados_relogio_web = new ArrayList<String>();
                    String responseRelogio, nmSerie, cnpj, ImeiOriginal;
                    JSONObject relogio = null;

                    if(listaArquivosMobie!=null && listaArquivosMobie.size() >0) {
                        //PEGO OS DADOS DO TXT
                        final File file = new File(arqui + "/" + listaArquivosMobie.get(0));
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String aux = "";
                        // The do-while adds the first line before checking it, so an empty file
                        // gives a list with one null entry, and reading index 19 then throws.
                        aux = br.readLine();
                        do {
                            dados_relogio_web.add(aux);
                            aux = br.readLine();
                        } while (aux != null);
                        br.close();
                        String idRelogio = dados_relogio_web.get(19);

                        if (!idRelogio.equals("")) {


                            reqRegistraRelogio = new PCS_WebRegistraRelogio();
                            responseRelogio = reqRegistraRelogio.registraRelogioToken(idRelogio, getBaseContext());


                            relogio = new JSONObject(responseRelogio);

                            // JSONObject.get throws when "d" is absent, so that case ends in the
                            // generic catch with error code 25121 rather than in the else branch.
                            if (relogio != null && relogio.get("d") != null) {

                                ImeiOriginal = adquireIMEI();

                                nmSerie = relogio.getJSONObject("d").get("NumeroSerieRelogio").toString();
                                cnpj = relogio.getJSONObject("d").get("CnpjEmpresa").toString();

                                String result = registraRelogio(nmSerie, cnpj, ImeiOriginal);
                                restaurando = false;
                                return result;

                            } else {
                                restaurando = false;
                                CordovaApp.gravaLogTxtStatic("logNew.txt", "restaurarRelogio jsonRelogio null ou jsonRelogio.get('d') null ", true);
                                notificaRestauracao("Não foi possivel obter o relógio atualizado nesse momento, tente mais tarde", "erro");
                            }

                        } else {
                            restaurando = false;
                            gravaLogTxtStatic("logNew.txt", "restaurarRelogio linha txt do id do relogio esta vazia ", true);
                            notificaRestauracao("Não foi possivel obter a identificação do relógio nesse momento, tente mais tarde", "erro");
                        }

                    }else {
                        restaurando = false;
                        gravaLogTxtStatic("logNew.txt", "Arquivo de Restauração Vazio: " + "PATH: " + arqui, true);
                        notificaRestauracao("Não foi possivel obter o relógio anterior nesse momento, tente mais tarde", "erro");
                    }

                }else{
                    restaurando = false;
                    gravaLogTxtStatic("logNew.txt", "Restauração sem internet: ", true);
                    notificaRestauracao("Não foi possivel restaurar o relógio sem internet, tente mais tarde", "erro");
                }

            }else
            {
                notificaRestauracao("Já estamos tentando restaurar, aguarde um momento por favor ...", "aviso");
            }

        }catch (FileNotFoundException ex){
            // The three numeric codes tell the cases apart in the page message: 25123 for a
            // missing file, 25122 for a read error, 25121 for anything else.
            restaurando = false;
            notificaRestauracao("Ocorreu um erro ao tentar restaurar o relógio nesse momento, tente mais tarde. Erro: 25123", "erro");
            gravaLogTxtStatic("logNew.txt", "Erro ao restaurar o relógio FileNotFoundException: " + ex.getMessage(), true);
        }catch (IOException ex){
            restaurando = false;
            notificaRestauracao("Ocorreu um erro ao tentar restaurar o relógio nesse momento, tente mais tarde. Erro: 25122", "erro");
            gravaLogTxtStatic("logNew.txt", "Erro ao restaurar o relógio IOException: " + ex.getMessage(), true);
        }catch (Exception ex){
            restaurando = false;
            notificaRestauracao("Ocorreu um erro ao tentar restaurar o relógio nesse momento, tente mais tarde. Erro: 25121", "erro");
            gravaLogTxtStatic("logNew.txt", "Erro ao restaurar o relógio: " + ex.getMessage(), true);
        }

        CordovaApp.gravaLogTxtStatic("logNew.txt", "Chegou ao final e retornou vazio: ", true);
        return "";
    }

    /**
     * Posts the message to the page's notificacaoRestauracao and clears restaurando on the WebView
     * thread. msg and tipo are placed inside single quotes without escaping.
     */
    public void notificaRestauracao(final String msg, final String tipo){

        final WebView webView = (WebView) appView.getEngine().getView();

        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    webView.post(new Runnable() {
                        public void run() {
                            restaurando = false;
                            appView.loadUrl("javascript:notificacaoRestauracao('" + msg + "','" + tipo + "')");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                   gravaLogTxtStatic("logNew.txt", "notificaRestauracao: Não foi possivel exibir notificação de restauração ", true);
                }
            }
        }).start();
    }



    @JavascriptInterface
    public void mudaAudioToque(){

        new Thread() {
            public void run() {
                try{

                    AudioManager am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    tipoAudio   = am.getMode();
                    volumeAudio = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
                    am.setMode(AudioManager.MODE_RINGTONE);
                    vibrator.vibrate(2500);
                }catch (Exception e) {

                    gravaLogTxtStatic("logNew.txt","erro ao forcar o toque do audio "+ e.getMessage(),true);
                }
            }
        }.start();

    }

    @JavascriptInterface
    public void retornaAudioToque(){

        new Thread() {
            @Override
            public void run() {
                try{
                    sleep(2000);
                    AudioManager am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

                    am.setMode(tipoAudio);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, volumeAudio, 0);
                }catch (Exception e) {
                    gravaLogTxtStatic("logNew.txt","erro ao retornar o toque do audio "+ e.getMessage(),true);
                }
            }
        }.start();

    }


    @JavascriptInterface
    public boolean isDisparaMarcacao() {
        return disparaMarcacao;
    }

    @JavascriptInterface
    public void setDisparaMarcacao(boolean disparaMarcacao) {
        this.disparaMarcacao = disparaMarcacao;
    }

    @JavascriptInterface
    public boolean isParamLimpaPendentes() {
        return paramLimpaPendentes;
    }

    @JavascriptInterface
    public void setParamLimpaPendentes(boolean p) {
        this.paramLimpaPendentes = p;
    }

    @JavascriptInterface
    public String retornaCoordenadas() {
        return mService.retornaCoordenadas();
    }

    @JavascriptInterface
    public String criptografa(String texto) {
        String criptografado = "";
        Log.w("CordovaApp", "criptografa Chamado");
        try {
            criptografado = ServicoCriptografia.criptografaAES(texto);
        } catch (Exception e) {
            GravaLog("erro ao criptografar", e.toString());
        }
        return criptografado;
    }

    @JavascriptInterface
    public void AlteraFluxoCamera() { if (!onCamera)                        onCamera = true; }

    @JavascriptInterface
    public String decriptografa(String texto) {
        Log.w("CordovaApp", "decriptografa Chamado");
        try {
            return ServicoCriptografia.decriptografaAES(texto);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    @JavascriptInterface
    public String hashSha256(String texto) {
        Log.w("CordovaApp", "hashSha256 Chamado");
        return ServicoCriptografia.SHA256(texto);
    }

    /**
     * Writes a title and text to the database log with the current time in dd/MM/yyyy HH:mm:ss,
     * recorded under the ClockService class name.
     */
    private void GravaLog(String titulo, String texto) {
        DatabaseManager dm;
        String data;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        data = sdf.format(Long.valueOf(System.currentTimeMillis()));
        dm = DatabaseManager.getInstance(getBaseContext());
        dm.GravaLogLocal(titulo, texto, data, ClockService.class.getSimpleName());

    }
    /**
     * Shared by getTime, getconvertedTime and getRegisterTime; each overwrites it, so a call made
     * while the service is unbound returns whatever the last of them stored.
     */
    static  String time;
    @JavascriptInterface
    public String getRegisterTime() {
        // Same as getTime but asks the service with false instead of true.
        try {
            if(mBound && mService != null)
                time = mService.retornaHoraValida(false);
            return time ;
        } catch (Exception e) {
            return "-1";
        }
    }
    @JavascriptInterface
    public String getTimeETipo() {
        // Returns the time and its type as Gson JSON; when the service is not bound, an empty
        // Horario is serialized instead.
        try {
            Gson gson = new Gson();
            Horario horario = new Horario();
            if(mBound && mService != null)
                horario = mService.retornaHoraValidaObjeto(true);
            return gson.toJson(horario) ;
        } catch (Exception e) {
            return null;
        }
    }
    @JavascriptInterface
    public void atualizaFusosServico() {
        Log.w("CordovaApp", "atualizaFusosServico Chamado");
        if(mService != null)
            mService.atualizaFusos();
    }
    @JavascriptInterface
    public void sendLogCat(String line) {
        Log.w(getClass().getSimpleName(), "JavascriptInterface " + line);
    }
    @JavascriptInterface
    public void stopSendRecordings() {
        Log.w("CordovaApp", "stopSendRecordings Chamado");
        mService.paraTarefaMarcacoes();
        mService.paraTarefaMarcacoesNovas();
        mService.paraTarefaFotos();
    }
    @JavascriptInterface
    public void sendRecordings(boolean limpaPendentes) {
        Log.w("CordovaApp", "sendRecordings Chamado");
        if(limpaPendentes)
            limpaTabelaMarcacoesPendentes();

        ClockService.FlagEnvioMarcacao = true;
        ClockService.FlagEnvioFoto = true;

        mService.paraTarefaMarcacoes();
        mService.paraTarefaMarcacoesNovas();
        mService.paraTarefaFotos();

        mService.disparaTarefaMarcacacoes();
        mService.disparaEnviaFotos();
        mService.disparaTermoLGPD();
        mService.disparaEnvioPesquisaSatisfacaoResposta();

        CordovaApp.gravaLogTxtStatic("ServicoFoto.txt","sendRecording ", true );

    }
    @JavascriptInterface
    public void limpaTabelaMarcacoesPendentes(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        dm.removeTodasAsMarcacoesPendentes();
    }

    @JavascriptInterface
    public void limpaWebservices(){
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        dm.removeTodosWebServices();
    }



    @JavascriptInterface
    public void DoubleKill() {
        Log.w("CordovaApp", "DoubleKill Chamado");
        moveTaskToBack(true);
    }

    @JavascriptInterface
    public void recebeToken(String token) {

        GeradorToken.recebeToken(token);

    }
    @JavascriptInterface
    public String getCurrentVersion() {
        String version = "";
        Log.w("CordovaApp", "getCurrentVersion Chamado");
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
    @JavascriptInterface
    public void openPlayStore() {
        Log.w("CordovaApp", "openPlayStore Chamado");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.melralin.repvpcs")));
    }

    @JavascriptInterface
    public boolean localizacaoFicticia() {
        Log.w("CordovaApp", "localizacaoFicticia Chamado");
        boolean flag = false;
        try {
            flag = ClockService.LocalizacaoFicticia;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    @JavascriptInterface
    public void enviaLogServidorUpdate() {
    }
    @JavascriptInterface
    public void EnviaLogManual() {
        if(ServicoEstadoConexao.getIfConnectionIsFast(getBaseContext())) {
            try {
                GerenciadorDeLogsLocais.gravaSpecsDoAparelho();
                new Thread() {
                    public void run() {
                        PCS_WebEnviaLog webEnviaLog = new PCS_WebEnviaLog();
                        webEnviaLog.ListaLogManual(getApplicationContext());

                        gravaLogTxt("logDeTelas.txt", "Enviou logs", true);

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new PCS_WebEnviaDadosDatabase(true)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext());
                        } else {
                            new PCS_WebEnviaDadosDatabase(true)
                                    .execute(getBaseContext());
                        }
                    }
                }.start();

            } catch (Exception ex) {
                Toast.makeText(this, "Erro ao enviar Logs", Toast.LENGTH_SHORT).show();
                gravaLogTxtStatic("logNew.txt", "Erro EnviaLogManual = " + ex.getMessage(), true);
                ChamaDeletaArquivo("d_");
            }
        }else
        {
            Toast.makeText(this, "ERRO: Sem conexão estável com a internet. Por favor, verifique sua conexão.", Toast.LENGTH_LONG).show();
            gravaLogTxtStatic("logNew.txt", "Erro EnviaLogManual - Aparelho sem internet",true);
        }
    }
    @JavascriptInterface
    public void ChamaDeletaArquivo(String nomeArquivo) {
        String path = ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/" + getString(R.string.CAMINHO_LOG_MOBILE);
        ServicoArquivo.DeletaArquivo(path,nomeArquivo);
    }
    @JavascriptInterface
    public void setIntervalAlertaAtv(boolean igual){

        try {
            WebView webView = (WebView) appView.getEngine().getView();
            ClockService.recuperaInstancia().timerAlertaAtividade(igual,webView,appView);
        }catch (Exception exc) {
            gravaLogTxtStatic("logNew.txt","Erro setIntervalAlertaAtv " + exc.getMessage(), true);
        }
    }


    @JavascriptInterface
    public void insertNSRBanco(final String nsr, final int idMarcacao, final int status)  {
        final WebView webView = (WebView) appView.getEngine().getView();

        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    final boolean resultado = GerenciadorMarcacaoPonto.insereNSR(getApplicationContext(),nsr);

                    if (resultado) {

                        if(resultado){

                            DatabaseManager dm = DatabaseManager.getInstance(getBaseContext());
                            JSONObject json = new JSONObject(nsr);

                            if(dm.AlteraNSRStatusMarcacao(idMarcacao,status,json.getInt("Id"))){
                                Log.d("NSR","Marcacao " + json.getInt("Id") +" Atualizada NSR e STATUS com sucesso");

                            }

                        }
                    } else {
                        throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:obtempontoid('false')");
                        }
                    });

                }
            }
        }).start();
    }



    @JavascriptInterface
    public void insertOrUpdateMarcacoesId(final String MarcId) {
        final WebView webView = (WebView) appView.getEngine().getView();

        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    final boolean resultado = GerenciadorMarcacaoPonto.insertOrUpdateMarcacoesId(getApplicationContext(),
                            MarcId);

                    if (resultado) {
                        webView.post(new Runnable() {
                            public void run() {

                                appView.loadUrl("javascript:inserePontoNoBanco('" + resultado + "')");
                            }
                        });

                    } else {
                        throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:inserePontoNoBanco('false')");
                        }
                    });

                }
            }
        }).start();
    }

    @JavascriptInterface
    public void insertOrUpdateMarcacoesPendenteId(final int MarcId, final int Status) {
        final WebView webView = (WebView) appView.getEngine().getView();

        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    final boolean resultado = GerenciadorMarcacaoPonto.insertOrUpdateMarcacoesPendenteId(getApplicationContext(),
                            MarcId,Status);

                    if (resultado) {
                        webView.post(new Runnable() {
                            public void run() {

                                appView.loadUrl("javascript:retornoMarcacoesPendentes('" + resultado + "')");
                            }
                        });

                    } else {
                        throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:retornoMarcacoesPendentes('false')");
                        }
                    });

                }
            }
        }).start();
    }

    @JavascriptInterface
    public void recuperaGPS() { if (mService != null) {mService.inicializaCapturaLocalizacao(); mService.AppAberto();}}
    @JavascriptInterface
    public void ativaPrimeiraMarcacao(boolean paramPrimeiraMarcacao) {
        if (mService != null) mService.setPrimeiraMarcacao(paramPrimeiraMarcacao);
    }
    @JavascriptInterface
    public boolean consultaPrimeiraMarcacao() {
        // Returns the service's first-punch flag, or false when the service is not bound.
        if (mService != null) return mService.isPrimeiraMarcacao();
        return false;
    }

    /**
     * Called from native code. Updates the page's update label only while the service reports an
     * update in progress. Texto is placed inside single quotes without escaping.
     */
    public void AlteraLabelAtualizacao(final String Texto){
        if(VerificaSeEfetivandoAtualizacao()) {
            WebView webView = (WebView) super.appView.getEngine().getView();
            webView.post(new Runnable() {
                public void run() {
                    appView.loadUrl("javascript:AtualizalabelAtualizacoes('" + Texto + "')");
                }
            });
        }

    }

    @JavascriptInterface
    public void AlteraLabelAtualizacaoJS(final String Texto){
        if(VerificaSeEfetivandoAtualizacao()) {
            WebView webView = (WebView) super.appView.getEngine().getView();
            webView.post(new Runnable() {
                public void run() {
                    appView.loadUrl("javascript:AtualizalabelAtualizacoes('" + Texto + "')");
                }
            });
        }

    }

    @JavascriptInterface
    public int isVersaoAndroid(){
        return Build.VERSION.SDK_INT;
    }


    @JavascriptInterface
    public void inserirSelfie(final int MarcId, final String NomeFoto, final int flag) {

        new Thread(new Runnable() {
            public void run() {
                try {
                Looper.prepare(); // creates the looper

                final boolean resultado = GerenciadorMarcacaoPonto.inserirSelfie(getApplicationContext(), MarcId, NomeFoto, flag);

                if (!resultado) {
                    throw new Exception("Gerenciador inserirSelfie retornou false");
                }
                }catch (Exception ex) {
                    CordovaApp.gravaLogTxtStatic("logNew.txt","erro ao inserirFoto: "+ ex.getMessage(),true);
                    ex.printStackTrace();
                }

                }



                }).start();
    }


    /**
     * Calls NotificaAtualizacao or NotificaAtualizacaoErro on the page's angular scope, chosen by
     * sucesso, on the WebView thread.
     */
    public void NotificaAtualizacao(final boolean sucesso) {
        String função = "";

        if(sucesso)
            função = "NotificaAtualizacao";
        else
            função = "NotificaAtualizacaoErro";

        final String finalFunção = função;
        WebView webView = (WebView) appView.getEngine().getView();
        webView.post(new Runnable() {
            public void run() {
                appView.loadUrl("javascript:angular.element(document.getElementById('all')).scope()." + finalFunção + "()");
            }
        });

    }

    @JavascriptInterface
    public void mudaFlagMarcacao(){
        if(mService != null) {
            mService.setFlagEnviandoMarc(true);
        }
    }


    @JavascriptInterface
    public boolean retornaAtvDeclaracao(int idClassificacao) {
        boolean result = false;
        if (idClassificacao < 0) {
            return false;
        } else {
            try {
                DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
                List<Classificacao> listCategoria = dm.ListarQuando(Classificacao.class, "id", idClassificacao);

                if (listCategoria != null)
                    result = listCategoria.get(0).isDeclaracao();

            } catch (Exception e) {


                gravaLogTxt("logNew.txt", "erro retornaAtvDeclaracao " + e.getMessage());

            }
            return result;
        }
    }

    @JavascriptInterface
    public void alteraStatusProntoEnviarMarcacao(final int idMarcacao, final int status) {
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());

        if(status == 1){

            List<Classificacao> listCategoria;
            MarcacaoNova marcacao = dm.getMarcacoesNovaPorId(String.valueOf(idMarcacao));

            listCategoria = dm.ListarQuando(Classificacao.class,"id", marcacao.getClassificacaoID());
            if(listCategoria.size() > 0 && listCategoria.get(0).getTempoLimit()!= null && !listCategoria.get(0).getTempoLimit().isEmpty()){
                // The limit must be "H:M": hours times 3600 plus minutes times 60, minus 300. For
                // example "02:30" gives 7200 + 1800 - 300 = 8700, five minutes before the limit. A
                // value without a colon makes tempolimite[1] throw back to the page.
                long limite = 0;
                String tempolimite[] = listCategoria.get(0).getTempoLimit().split(":");
                if (tempolimite[0] != null && !tempolimite[0].isEmpty()) {
                    limite = Integer.parseInt(tempolimite[0]) * 60 * 60;
                }

                if (tempolimite[1] != null && !tempolimite[0].isEmpty()) {
                    limite += Integer.parseInt(tempolimite[1]) * 60;
                }

                limite = limite - 300;

                ClockService.recuperaInstancia().pushTrabController.agendaTempoLimite(limite,getBaseContext());
            }else {
                ClockService.recuperaInstancia().pushTrabController.limpaNotificacao(getBaseContext());
            }

            if(listCategoria.size() > 0 && listCategoria.get(0).isDeclaracao()){
                Declaracao declaracaoDepoisDeMarcacao = new Declaracao();

                declaracaoDepoisDeMarcacao.converteMarcacaoDeclaracao(marcacao);
                declaracaoDepoisDeMarcacao.setProntoEnviar(1);

                boolean result = dm.InserirOuAtualizar(declaracaoDepoisDeMarcacao);
                if(result){
                    Selfie f;

                    // The declaration is read back by date, time and worker to get the id the
                    // database assigned, and that id is written into the punch's first selfie.
                    declaracaoDepoisDeMarcacao = dm.getDeclaracoesPorTrab(marcacao.getData(), marcacao.getHora(), marcacao.getTrabalhadorID());

                    if(declaracaoDepoisDeMarcacao!=null){
                        List<Selfie> selfies = dm.ListarSelfiesPorId(marcacao.getId());

                        if(selfies != null && !selfies.isEmpty() && selfies.size() > 0){

                            f = selfies.get(0);
                            f.setIdDecMobile(declaracaoDepoisDeMarcacao.getId());
                            dm.InserirOuAtualizar(f);
                        }
                    }

                }
            }
            else{
                // getNextNSR returns the next number as text; one is added to it and used as both
                // id and number. For example "41" gives 42. A null text from a failed read makes
                // parseInt throw.
                int numNsr = Integer.parseInt(getNextNSR("false"));
                int auxNsr = 0;
                auxNsr = numNsr +1;

                NSRinfo nsr = new NSRinfo();
                nsr.setId(auxNsr);
                nsr.setNumeroNSR(auxNsr);

                insertNSRBanco(new Gson().toJson(nsr),idMarcacao,status);

            }
        }else {

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Looper.prepare(); // creates the looper

                        dm.AlteraStatusEnviarMarcacao(idMarcacao, status);

                    } catch (Exception ex) {
                        gravaLogTxtStatic("logNew.txt", "erro no alteraStatusProntoEnviarMarcacao idMarc+" + idMarcacao+ " status+ "+ status, true);
                        ex.printStackTrace();
                    }
                }
            }).start();
        }

    }

    @JavascriptInterface
    public void desativaGps() {
        Log.d("desativaGps", "Desativado no CordovaApp");
        ClockService.recuperaInstancia().desativaGps();
    }

    @JavascriptInterface
    public void ativaGpsFusedLocation() {
        ClockService.recuperaInstancia().inicializaFusedLocation();
    }

    @JavascriptInterface
    public void desativaFusedLocation() {
        ClockService.recuperaInstancia().desativaGps();
    }

    @JavascriptInterface
    public boolean validaAtvPreenchida(int idMarcacao) {

        boolean result = false;
        DatabaseManager dm = DatabaseManager.getInstance(getBaseContext());

        try {
            result = dm.isAtvPreenchida(idMarcacao);
        } catch (Exception e) {

            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro validaAtvPreenchida " + e.getMessage(), true);

        }

        return result;
    }

    @JavascriptInterface
    public void alteraStatusMarcacao(final int idMarcacao, final String statusTela)  {

        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper
                    GerenciadorMarcacaoPonto.AlteraStatusMarcacao(getApplicationContext(), idMarcacao, statusTela);

                } catch (Exception ex) {
                    CordovaApp.gravaLogTxtStatic("logNew.txt","erro no alteraStatusMarcacao idMarc+" + idMarcacao+ " tela+ "+ statusTela, true);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void alteraEnviadoRelogioNSR(final boolean enviado,final int Id) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    GerenciadorMarcacaoPonto.AlteraEnviadoRelogioNSR(getApplicationContext(), Id, enviado);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

    }
    @JavascriptInterface
    public void resetaMarcacoes() {

        final WebView webView = (WebView) super.appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper
                    GerenciadorMarcacaoPonto.ResetaMarcacoes(getApplicationContext());

                    webView.post(new Runnable() {
                        public void run() {
                            appView.loadUrl("javascript:retornoresetaMarcacoes()");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:retornoresetaMarcacoes()");
                        }
                    });

                }
            }
        }).start();
    }
    @JavascriptInterface
    public boolean verificaCercaMarc(int trabalhadorId, int idMarcacao) {

        boolean result = false;
        DatabaseManager dm = DatabaseManager.getInstance(getBaseContext());

        try {
            result = dm.isCercaVinculado(trabalhadorId, idMarcacao);
        } catch (Exception e) {

            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro verificaCercaMarc " + e.getMessage(), true);

        }

        return result;
    }

    @JavascriptInterface
    public void verificaAtividadeFunc(final int idTrab, final int idMarcacao, final int flag){

        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper
                    final boolean resultado = GerenciadorMarcacaoPonto.consultaAtividadeFunc(getApplicationContext(), idTrab, idMarcacao);

                    if (resultado) {

                        webView.post(new Runnable() {
                            public void run() {

                                appView.loadUrl("javascript:atividadeValidada('" + resultado + "','"+String.valueOf(flag)+"')");
                            }
                        });

                    } else {
                        throw new Exception("consultaAtividadeFunc retornou false");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:atividadeValidada('false','"+String.valueOf(flag)+"')");
                        }
                    });

                }
            }
        }).start();
    }

    @JavascriptInterface
    public boolean VerificaSeAtualizou() {
        boolean flag = false;
        if (mService != null) {
            if (mService.atualizou) {
                flag = true;
                mService.atualizou = false;
            }
        }
        return flag;
    }
    @JavascriptInterface
    public boolean VerificaSeEfetivandoAtualizacao(){
        if(mService != null)
            return mService.efetivandoAtu;
        else return false;
    }
    @JavascriptInterface
    public void ForcarAtualizacao(){
        if(mService != null)
            mService.efetivandoAtu = true;
    }

    @JavascriptInterface
    public boolean VerificaSeAtualizando() {
        if(mService != null)
            return mService.atualizando;
        else return false;
    }
    @JavascriptInterface
    public boolean VerificaSeFalhou() {
        boolean flag = false;
        if (mService != null)
            if (mService.erroNaAtualizacao) {
                flag = true;
                mService.erroNaAtualizacao = false;
            }

        return flag;
    }
    @JavascriptInterface
    public void AlteraStatusMarcacao(boolean realizandoMarcacao) {
        if (mService != null)
            mService.realizandoMarcacao = realizandoMarcacao;
    }
    @JavascriptInterface
    public void AtualizaRelogio() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper
                    PCS_WebAtualizaRelogio reqAtualizaRelogio = new PCS_WebAtualizaRelogio();
                    boolean result = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        result = reqAtualizaRelogio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBaseContext()).get();

                    } else {

                        result = reqAtualizaRelogio.execute(getBaseContext()).get();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /*
         Metodos locais
     */
    private void JavaScriptCallback(String callback, String callbackError) {
        // Generates the token on a worker thread, waiting for it with get(), then calls back on
        // the WebView thread. An empty or null token goes to callbackError when one was given;
        // otherwise callback receives the token, so with no error callback an empty token still
        // goes to callback. An exception calls callbackError with its text when one was given.
        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {

                    if (Looper.myLooper() == null)
                        Looper.prepare();
                    PCS_WebGeraToken token = new PCS_WebGeraToken();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                        _token = token
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        getApplicationContext()).get();
                    } else {

                        _token = token.execute(getApplicationContext()).get();
                    }
                    webView.post(new Runnable() {
                        public void run() {
                            try {
                                if ((_token == null || TextUtils.isEmpty(_token))
                                        && !TextUtils.isEmpty(callbackError))
                                    appView.loadUrl("javascript:" + callbackError
                                            + "('houve um erro ao gerar o token')");
                                else
                                    appView.loadUrl("javascript:" + callback + "('" + _token + "')");
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (!TextUtils.isEmpty(callbackError))
                                    appView.loadUrl("javascript:" + callbackError + "('" + e + "')");
                            }

                        }

                    });

                } catch (Exception e) {
                    try {
                        if (!TextUtils.isEmpty(callbackError))
                            appView.loadUrl("javascript:" + callbackError + "('" + e + "')");
                    } catch (Exception e1) {

                    }

                }
            }
        }).start();
    }

    @JavascriptInterface
    public void enviaMarcacaoAtual(final int idMarcacao) {
        try {
            new Thread() {
                public void run() {
                    PCS_WebEnviaMarcacaoAtual webEnviaMarcacaoAtual = new PCS_WebEnviaMarcacaoAtual();
                    webEnviaMarcacaoAtual.EnviaMarcAtual(idMarcacao,getBaseContext());
                }
            }.start();

        }catch (Exception ex){
            gravaLogTxtStatic("logNew.txt","erro ao tentar enviar a marcação atual enviaMarcacaoAtual "+ ex.getMessage() +" Data: ", true );
        }

    }

    @JavascriptInterface
    public void ForcaAtualizaHora(){
        if(mService != null) {
            mService.forceUpdateHora();
            if(!mService.isOnline()) {
                mService.atualizarLocalizacao();
                mService.abrindoApp = true;
            }
        }
      }

    @JavascriptInterface
    public boolean Travas() {
        if(mService != null)
            return mService.travas();
        return false;
    }

    @JavascriptInterface
    public String VerificaDadosHora() {
        Log.w("CordovaApp", "VerificaDadosHora Chamado");

        String osVersion = Build.VERSION.RELEASE;
        String deviceModel = Build.DEVICE;
        String timeZone = TimeZone.getDefault().getDisplayName();

        DatabaseManager db = DatabaseManager.getInstance(getApplicationContext());
        String hashVersao = "";
        Configuracao config = db.getConfiguracao("HashVersao");
        try {
            hashVersao = ServicoCriptografia.criptografaAES(osVersion+"--"+deviceModel+"--"+timeZone);
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        if(config != null) {
            if(config.Valor.equals(hashVersao))
                return "true";
        }

        boolean resul = false;

        try {
            resul = mService.tentaObterHoras(true);

            if(resul) {

                Configuracao configHash = new Configuracao();
                configHash.Chave = "HashVersao";
                configHash.Valor = hashVersao;
                db.InserirOuAtualizar(configHash);
                return "true";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "false";
    }

    @JavascriptInterface
    public void runService() {
        _instancia = this;
        if(mService == null) {
            Intent intentService = new Intent(this.getBaseContext(), ClockService.class);
            intentService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intentService);

            if (!mBound) {
                bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
                mBound = true;
            }
        }
    }

    @JavascriptInterface
    public void PrimeiraAtualizacao() {
        if (mService != null) {
            mService.primeiraAtualizacao = true;
            mService.disparaExisteAtualizacao();}}

    @JavascriptInterface
    public String URL() {
        return HttpClient.url;
    }

    @JavascriptInterface
    public String mensageriaPorClassificacaoId(final int catId) {
        Mensageria msg = null;
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        try {
            msg = dm.retornaMensageriaPorClassificacaoId(catId);
            if(msg == null) return null;

            return msg.transformaEmJSON().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String getCategoriaPorMarcacao(final int id) {
        List classificacao = null;
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        String retorno = "";

        try {
            classificacao = dm.ListarQuando(Classificacao.class,"Id",id);
            if(classificacao == null) return retorno;

            retorno = new Gson().toJson(classificacao);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return retorno;
    }

    @JavascriptInterface
    public String getCategoriaPorId(final String categoriaId) {
        List<Classificacao> classificacao = null;
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        int catId;

        try {
            catId = Integer.parseInt(categoriaId);
            classificacao = dm.getClassificacaoPorId(catId);
            JSONArray response = new JSONArray();
            for(Classificacao cat : classificacao)
                response.put(cat.serializaJson());

            return response.toString();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    @JavascriptInterface
    public int getMarcacaoId() {
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        int id = 0;

        try {
            id = dm.getUltimaNumeroMarcacao();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return id;
    }

    @JavascriptInterface
    public String getCategoriaObjPorMarcacao(final int idMarcacao) {
        Classificacao classificacao = null;
        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        String retorno = "";

        try {
            classificacao = dm.getClassificacaoObjPorIdMarcacao(idMarcacao);
            if(classificacao == null) return retorno;

            retorno += classificacao.getId();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return retorno;
    }

    @JavascriptInterface
    public void getCategoriaPorTrabalhador(final int idTrabalhador) {

        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    final List<CategoriaTrabalhador> catTrabalhador = DatabaseManager.getInstance(getApplicationContext()).getCategoriaPorTrabalhador(idTrabalhador);

                    if(catTrabalhador == null) {
                        webView.post(new Runnable() {
                            public void run() {
                                appView.loadUrl("javascript:retornoGetCategoriaPorTrabalhador('')");
                            }
                        });
                    } else{
                        if(catTrabalhador.size() > 0) {
                            webView.post(new Runnable() {
                                public void run() {
                                    appView.loadUrl("javascript:retornoGetCategoriaPorTrabalhador('" + catTrabalhador.get(0).CategoriaId + "')");


                                }
                            });
                        }else{
                            webView.post(new Runnable() {
                                public void run() {
                                    appView.loadUrl("javascript:retornoGetCategoriaPorTrabalhador('')");
                                }
                            });
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:retornoGetCategoriaPorTrabalhador('')");
                        }
                    });

                }
            }
        }).start();

    }

    @JavascriptInterface
    public boolean salvarFoto(String bin, String nome){
        boolean result = false;

        try {
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt","vai salvar foto ", true );

            result = ServicoArquivo.gravaEmArquivoLimpo(getString(R.string.CAMINHO_FOTO_MARCACAO), nome + ".bin", bin,false);


        }catch (Exception e){
            CordovaApp.gravaLogTxtStatic("logNew.txt","erro ao salvar foto CodovaApp "+ e.getMessage(),true);
            e.printStackTrace();
        }

        return result;
    }

    @JavascriptInterface
    public boolean salvarFotoComFlag(String bin, String flag, String nome) {
        boolean aux = false;
        try {
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "vai salvar foto ", true);

            aux = ServicoArquivo.gravaEmArquivoLimpo(getString(R.string.CAMINHO_FOTO_MARCACAO) + "/" + "flag" + "/" + flag, nome + ".bin", bin ,false);


        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro ao salvar foto CodovaApp " + e.getMessage(), true);
            e.printStackTrace();
        }

        return aux;
    }

    @JavascriptInterface
    public void insereOuAtualizaConfiguracao(String chave, String valor) {
        Configuracao dadosBanco = DatabaseManager.getInstance(getApplicationContext()).getConfiguracao(chave);
        if (dadosBanco != null) dadosBanco.setValor(valor);
        else {
            dadosBanco = new Configuracao();
            dadosBanco.setValor(valor);
            dadosBanco.setChave(chave);
        }
        final WebView webView = (WebView) appView.getEngine().getView();
        final Configuracao dadosFinal = dadosBanco;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    final boolean resultado = GerenciadorMarcacaoPonto.insereOuAtualizaConfiguracao(getApplicationContext(),
                            dadosFinal);

                    if (resultado) {
                        webView.post(new Runnable() {
                            public void run() {

                                appView.loadUrl("javascript:retornoInserePontoNoBanco('" + resultado + "')");
                            }
                        });


                    } else {
                        throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:retornoInserePontoNoBanco('false')");
                        }
                    });

                }
            }
        }).start();
    }
    @JavascriptInterface
    public void insereOuAtualizaConfiguracaoSemRetorno(String chave, String valor) {

        Configuracao dadosBanco = DatabaseManager.getInstance(getApplicationContext()).getConfiguracao(chave);
        if (dadosBanco != null) dadosBanco.setValor(valor);
        else {
            dadosBanco = new Configuracao();
            dadosBanco.setValor(valor);
            dadosBanco.setChave(chave);
        }
        final Configuracao dadosFinal = dadosBanco;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    final boolean resultado = GerenciadorMarcacaoPonto.insereOuAtualizaConfiguracao(getApplicationContext(),
                            dadosFinal);

                    if (!resultado) {
                        throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void insereOuAtualizaConfiguracaoRegistra(String fusoHorario ,String horarioVerao, String inicioHorarioVerao, String fimHorarioVerao) {

        DatabaseManager dm = DatabaseManager.getInstance(getApplicationContext());
        final Configuracao configFusoHorario = dm.getConfiguracao("FusoHorario");
        configFusoHorario.setValor(fusoHorario);

        final Configuracao configHorarioVerao = dm.getConfiguracao("HorarioVerao");
        configHorarioVerao.setValor(horarioVerao);

        final Configuracao configInicioHorarioVerao = dm.getConfiguracao("InicioHorarioVerao");
        configInicioHorarioVerao.setValor(inicioHorarioVerao);

        final Configuracao configFimHorarioVerao = dm.getConfiguracao("FimHorarioVerao");
        configFimHorarioVerao.setValor(fimHorarioVerao);


        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    GerenciadorMarcacaoPonto.insereOuAtualizaConfiguracao(getApplicationContext(),
                            configFusoHorario);
                    GerenciadorMarcacaoPonto.insereOuAtualizaConfiguracao(getApplicationContext(),
                            configHorarioVerao);
                    GerenciadorMarcacaoPonto.insereOuAtualizaConfiguracao(getApplicationContext(),
                            configInicioHorarioVerao);
                    final boolean resultado = GerenciadorMarcacaoPonto.insereOuAtualizaConfiguracao(getApplicationContext(),
                            configFimHorarioVerao);

                    if (resultado) {
                        webView.post(new Runnable() {
                            public void run() {

                                appView.loadUrl("javascript:retornoInsereOuAtualizaConfiguracaoRegistra()");
                            }
                        });


                    } else {
                        throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {
                            appView.loadUrl("javascript:retornoInsereOuAtualizaConfiguracaoRegistra()");
                        }
                    });

                }
            }
        }).start();
    }

    @JavascriptInterface
    public void insereOuAtualizaWebService(String url, String prioridade) {
        final WebService webFinal = new WebService();
        webFinal.setPrioridade(Integer.parseInt(prioridade));
        webFinal.setURL(url);

        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    final boolean resultado = GerenciadorMarcacaoPonto.insereOuAtualizaWebService(getApplicationContext(),
                            webFinal);

                        webView.post(new Runnable() {
                            public void run() {
                                appView.loadUrl("javascript:retornoinsereOuAtualizaWebService('" + resultado + "')");
                            }
                        });
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:retornoinsereOuAtualizaWebService('0')");
                        }
                    });

                }
            }
        }).start();
    }

    @JavascriptInterface
    public void insereOuAtualizaWebServiceClock(String url, String prioridade) {
        final WebService webFinal = new WebService();
        webFinal.setPrioridade(Integer.parseInt(prioridade));
        webFinal.setURL(url);
        webFinal.setUsuario("");
        webFinal.setSenha("");

        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    GerenciadorMarcacaoPonto.insereOuAtualizaWebService(getApplicationContext(),
                            webFinal);


                    webView.post(new Runnable() {
                        public void run() {
                            appView.loadUrl("javascript:getClock()");
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:getClock()");
                        }
                    });

                }
            }
        }).start();
    }

    @JavascriptInterface
    public void classificaMarcacao(int MarcNovaID, int ClassificacaoID) {
        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper
                    final boolean resultado = GerenciadorMarcacaoPonto.classificaMarcacao(getApplicationContext(),
                            MarcNovaID,ClassificacaoID);

                    if (!resultado) {

                        webView.post(new Runnable() {
                            public void run() {

                                appView.loadUrl("javascript:retornoClassificaMarcacao('" + false + "')");
                            }
                        });
                    }
                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:retornoClassificaMarcacao('" + resultado + "')");
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:retornoClassificaMarcacao('" + false + "')");
                        }
                    });

                }
            }
        }).start();
    }

    @JavascriptInterface
    public void insertMarcacao(String object, int trabalhadorId, String verificaCerca, int idFotoBd) {

        final WebView webView = (WebView) appView.getEngine().getView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); // creates the looper

                    final boolean resultado = GerenciadorMarcacaoPonto.insertMarcacao(getApplicationContext(),
                            object, trabalhadorId, Integer.valueOf(verificaCerca), idFotoBd);

                    if (resultado) {
                        webView.post(new Runnable() {
                            public void run() {

                                appView.loadUrl("javascript:retornoInserePontoNoBanco('" + resultado + "')");
                            }
                        });


                    } else {
                        throw new Exception("GerenciadorAtualizacaoTrabalhador retornou false");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    webView.post(new Runnable() {
                        public void run() {

                            appView.loadUrl("javascript:retornoInserePontoNoBanco('false')");
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Parses the fence centre from its text fields and returns true only when the distance in
     * metres is strictly less than the fence radius.
     */
    private boolean CoordenadasEstaoNaCerca(double latitude, double longitude, CercaVirtual cerca) {
        Location localAtual = new Location("");
        localAtual.setLatitude(latitude);
        localAtual.setLongitude(longitude);
        Location localCerca = new Location("");
        localCerca.setLatitude(Double.parseDouble(cerca.getLatitude()));
        localCerca.setLongitude(Double.parseDouble(cerca.getLongitude()));
        return localCerca.distanceTo(localAtual) < cerca.getRaio();
    }

    /**
     * Does nothing while solicitandoGPS is true. Otherwise it sets the flag, connects a Google API
     * client and asks whether high-accuracy location is allowed. When the user must act, the
     * system dialog opens with REQUEST_CHECK_SETTINGS and onActivityResult clears the flag; after
     * a SUCCESS result the flag stays true until solicitaGPS sets it again.
     */
    public void redirecionaMsgGPS() {
        try {
            if (!solicitandoGPS) {
                solicitandoGPS = true;
                GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getBaseContext())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
                if (googleApiClient != null) {
                    googleApiClient.connect();
                    LocationRequest locationRequest = new LocationRequest();
                    // These interval, priority and distance values only describe the requirement
                    // being checked; no location updates are requested here.
                    locationRequest.setInterval(1000L);
                    locationRequest.setFastestInterval(500L);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setSmallestDisplacement(1.0F);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    // setAlwaysShow asks the system to show the dialog each time instead of
                    // allowing it to be turned off permanently.
                    builder.setAlwaysShow(true);
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                            .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                @Override
                                public void onResult(LocationSettingsResult result) {
                                    Status status = result.getStatus();
                                    int statusCode = status.getStatusCode();
                                    if (statusCode != LocationSettingsStatusCodes.SUCCESS) {
                                        if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                            try {
                                                // Each outcome is also written to the service's
                                                // contextoMarcacao under "GPS", so logs such as
                                                // gravaLogRastreioLocalizacaoNaoAtualizou can show
                                                // what the user was asked.
                                                if (ClockService.recuperaInstancia().contextoMarcacao != null) {
                                                    ClockService.recuperaInstancia().contextoMarcacao.put("GPS", "Pediu p/ Ligar");
                                                }
                                                Log.d("GPS", "verifica gps ativo: vai pedir gps ");
                                                status.startResolutionForResult(CordovaApp.this, REQUEST_CHECK_SETTINGS);
                                            } catch (IntentSender.SendIntentException e) {
                                                gravaLogTxtStatic("logNew.txt", "Houve um erro ao solicitar o gps redirecionaMsgGPS" + e.getMessage(), true);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            if (ClockService.recuperaInstancia().contextoMarcacao != null) {
                                                ClockService.recuperaInstancia().contextoMarcacao.put("GPS", "Ativo");
                                            }
                                        } catch (Exception e) {
                                            Log.d("GPS", "Erro ao gravar rastreio no contexto " + e.getMessage());
                                        }
                                        Log.d("GPS", "verifica gps ativo: gps já esta ativo ");
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt", "erro redirecionaMsgGPS" + e.getMessage(), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (data != null) {
                data.getAction();
            }
            if (requestCode == QR_CODE_SCAN) {
                if (resultCode == RESULT_OK) {
                    if (mService != null) {
                        mService.setPrimeiraMarcacao(true);
                    }
                    String conteudo = data.getStringExtra("SCAN_RESULT");
                    data.getStringExtra("SCAN_RESULT_FORMAT");
                    appView.loadUrl("javascript:RetornaQrcode(" + textoJavascript(conteudo) + ")");
                } else {
                    Toast.makeText(this, "Fechando leitor QR Code. Marcação Cancelada", Toast.LENGTH_SHORT).show();
                    gravaLogTxtStatic("logNew.txt", "Leitura QR Code falhou.", true);
                }
            } else if (requestCode == REQUEST_CHECK_SETTINGS) {
                if (resultCode != RESULT_OK) {
                    if (resultCode == RESULT_CANCELED) {
                        Log.d("GPS", "verifica gps ativo: ok, usuario nao vai ativar ");
                        if (ClockService.recuperaInstancia().contextoMarcacao != null) {
                            ClockService.recuperaInstancia().contextoMarcacao.put("GPS", "Pediu e Recusou");
                        }
                        gravaLogTxtStatic("GPSfusedLocation.txt", "Recusou ligar o GPS", true);
                        solicitandoGPS = false;
                    }
                } else {
                    Log.d("GPS", "verifica gps ativo: ok, usuario vai ativar ");
                    if (ClockService.recuperaInstancia().contextoMarcacao != null) {
                        ClockService.recuperaInstancia().contextoMarcacao.put("GPS", "Pediu e Ligou");
                    }
                    gravaLogTxtStatic("GPSfusedLocation.txt", "Aceitou ligar o GPS", true);
                    ClockService.recuperaInstancia().inicializaCapturaLocalizacao();
                    if (ClockService.recuperaInstancia().servicoGPS != null) {
                        ClockService.recuperaInstancia().servicoGPS.removeAtualizacao();
                    }
                    ClockService.recuperaInstancia().servicoGPS = null;
                    if (mService != null) {
                        mService.setPrimeiraMarcacao(true);
                    }
                    solicitandoGPS = false;
                }
            }
        } catch (Exception e) {
            Log.e("GPS", " ERRO no acept de localização" + e.getMessage());
        }
    }

    private static String textoJavascript(String valor) {
        return JSONObject.quote(valor).replace("%", "\\u0025");
    }

    /**
     * Only when there is exactly one fence is "auto" added to its JSON; with several fences none
     * of them get it. Returns null if serialization fails.
     */
    private String transformaCercasEmJson(List<CercaVirtual> cercas, boolean auto) {
        try {
            JSONArray arrCercas = new JSONArray();
            for (CercaVirtual cerca : cercas) {
                if (cercas.size() == 1) {
                    arrCercas.put(cerca.serializaJson().put("auto", auto));
                    continue;
                }
                arrCercas.put(cerca.serializaJson());
            }
            return arrCercas.toString();
        } catch (Exception e) {
            gravaLogTxtStatic("logNew.txt", "TransformaCercaJson: " + e.getMessage(), true);
            return null;
        }
    }

    /**
     * Same rule as transformaCercasEmJson for selfie records: "auto" is added only when the list
     * has exactly one entry.
     */
    private String transformaTrabalhadorSelfieEmJson(List<TrabalhadorSelfie> selfies, boolean auto) {
        try {
            JSONArray arrSelfies = new JSONArray();
            for (TrabalhadorSelfie selfie : selfies) {
                if (selfies.size() == 1) {
                    arrSelfies.put(selfie.serializaJson().put("auto", auto));
                    continue;
                }
                arrSelfies.put(selfie.serializaJson());
            }
            return arrSelfies.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @JavascriptInterface
    public void AbreBarCode() {
        scanQR();
    }

    public void scanQR() {
        // If no app handles the scan action, the exception is swallowed and nothing happens.
        try {
            startActivityForResult(new Intent(ACTION_SCAN), QR_CODE_SCAN);
        } catch (ActivityNotFoundException e) {
        }
    }

    @JavascriptInterface
    public boolean emPe() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The four interface callbacks below are empty; redirecionaMsgGPS handles the settings result
     * through its own anonymous callback.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
    }

}
