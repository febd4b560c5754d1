package br.com.melralin.repvpcs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.webrequests.GeradorToken;
import br.com.melralin.repvpcs.webrequests.HttpClient;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import servidor.ServidorSimulado;

/**
 * O app em execução para os testes, como o Android o inicia: o servidor simulado com os dados de
 * exemplo, a CordovaApp com a sua página e o ClockService iniciado e vinculado por runService(),
 * apontados para o servidor simulado pelas configurações do próprio app.
 */
public class AppEmTeste {

    public static final String SERIE = "REP0001";
    public static final String CNPJ = "11222333000181";

    public ServidorSimulado servidor;
    public ActivityController<CordovaApp> controle;
    public CordovaApp app;
    public WebView webView;
    public ClockService servico;
    public String paginaCarregada;

    public static AppEmTeste inicia() throws Exception {
        // This runs before anything else, so the singletons and flags left by the previous test
        // don't point the new activity at an old database or service.
        limpaEstadoEstatico();
        AppEmTeste teste = new AppEmTeste();
        // Port 0 lets the system pick a free port; url() returns the real one.
        teste.servidor = ServidorSimulado.iniciar(0, Paths.get("stubs/dados.json"));
        HttpClient.url = teste.servidor.url();
        // O aparelho tem o seu identificador e está no Wi-Fi
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ConnectivityManager conectividade = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(conectividade).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        teste.controle = Robolectric.buildActivity(CordovaApp.class).create();
        teste.app = teste.controle.get();
        teste.webView = procuraWebView(teste.app.getWindow().getDecorView());
        // This keeps the page loaded during create, because later javascript: calls replace the
        // last loaded URL.
        teste.paginaCarregada = teste.sombra().getLastLoadedUrl();
        teste.controle.start().postCreate(null).resume().visible();

        // O Android entrega ao app o binder do ClockService quando ele é vinculado
        Application aplicacao = RuntimeEnvironment.getApplication();
        ServiceController<ClockService> controleServico = Robolectric.buildService(ClockService.class);
        // The binder must be registered before runService() binds, or the app would get no
        // service. get() is the same instance that is created below.
        shadowOf(aplicacao).setComponentNameAndServiceForBindService(
                new ComponentName(aplicacao, ClockService.class), controleServico.get().onBind(null));

        // A página chama window.CordovaApp.runService() ao carregar
        teste.pagina().runService();
        // Robolectric only records startService; the recorded intent is what the service is then
        // created and started with (flags 0, start id 1).
        Intent intencao = shadowOf(aplicacao).getNextStartedService();
        teste.servico = controleServico.withIntent(intencao).create().startCommand(0, 1).get();
        teste.processa();
        return teste;
    }

    public ShadowWebView sombra() {
        return shadowOf(webView);
    }

    // O objeto que a página vê como window.CordovaApp
    public CordovaApp pagina() {
        return (CordovaApp) sombra().getJavascriptInterface("CordovaApp");
    }

    public void processa() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Espera a página receber uma chamada javascript: que comece com o prefixo
    public String esperaJavascript(String prefixo) throws InterruptedException {
        // 300 turns of 100 ms give about 30 s before the call fails.
        for (int i = 0; i < 300; i++) {
            processa();
            String url = sombra().getLastLoadedUrl();
            // Only the last loaded URL is seen, so a matching call that a later call overwrites is
            // missed.
            if (url != null && url.startsWith("javascript:" + prefixo))
                return url;
            Thread.sleep(100);
        }
        throw new AssertionError("A página não recebeu javascript:" + prefixo + "; última: " + sombra().getLastLoadedUrl());
    }

    // A página grava o endereço do servidor
    public void apontaServidor() throws Exception {
        pagina().insereOuAtualizaWebService(servidor.url(), "1");
        esperaJavascript("retornoinsereOuAtualizaWebService('true')");
    }

    // O cadastro do relógio como a página o faz: servidor, registro e gravação da resposta
    public JSONObject registra() throws Exception {
        CordovaApp p = pagina();
        apontaServidor();
        JSONObject d = new JSONObject(p.registraRelogio(SERIE, CNPJ, p.adquireIMEI())).getJSONObject("d");
        p.inserirRelogio(d.toString());
        p.insereRelogioNSR(d.getJSONObject("RelogioNSR").toString());
        p.insereNSR(d.getJSONObject("NSR").toString());
        p.insereOuAtualizaConfiguracaoRegistra(d.getString("Fuso"), d.getString("HorarioVerao"), d.getString("DataInicio"), d.getString("DataFim"));
        esperaJavascript("retornoInsereOuAtualizaConfiguracaoRegistra");
        return d;
    }

    // A página pede a primeira atualização dos cadastros e o ClockService faz o ciclo, que
    // termina enviando o log da atualização
    public void sincroniza() throws Exception {
        // A finished cycle is detected by the log count going up from this value.
        int ciclos = servidor.recebidos("LOG_ATUALIZACAO_MOBILE").size();
        // This clears the last URL so an end-of-cycle notice left by an earlier cycle isn't taken
        // for this one's.
        webView.loadUrl("about:blank");
        pagina().PrimeiraAtualizacao();
        // This waits up to 600 × 100 ms, about 60 s.
        for (int i = 0; i < 600 && servidor.recebidos("LOG_ATUALIZACAO_MOBILE").size() == ciclos; i++) {
            processa();
            Thread.sleep(100);
        }
        if (servidor.recebidos("LOG_ATUALIZACAO_MOBILE").size() == ciclos)
            throw new AssertionError("O ciclo de atualização não terminou");
        // O aviso de fim do ciclo chega à página depois do log; sem esperá-lo, ele tomaria o lugar
        // da resposta de uma chamada seguinte
        esperaJavascript("angular.element(document.getElementById('all')).scope().NotificaAtualizacao");
    }

    public DatabaseManager banco() {
        return DatabaseManager.getInstance(app.getApplicationContext());
    }

    public void para() throws Exception {
        if (servidor != null)
            servidor.parar();
        // The service's executors are stopped so their threads don't keep working against the next
        // test's server and database.
        for (Field campo : ClockService.class.getDeclaredFields()) {
            if (ExecutorService.class.isAssignableFrom(campo.getType())) {
                campo.setAccessible(true);
                ExecutorService executor = (ExecutorService) campo.get(servico);
                if (executor != null)
                    executor.shutdownNow();
            }
        }
    }

    // Espera uma condição que threads e timers do app cumprem
    public void espera(BooleanSupplier condicao) throws InterruptedException {
        // A condição é lida uma vez a cada volta: há consultas da página que consomem o aviso
        boolean aconteceu = condicao.getAsBoolean();
        for (int i = 0; i < 300 && !aconteceu; i++) {
            processa();
            Thread.sleep(100);
            aconteceu = condicao.getAsBoolean();
        }
        if (!aconteceu)
            throw new AssertionError("A condição esperada não se cumpriu");
    }


    // Uma marcação do trabalhador 100 como a página a faz: número, gravação, classificação e
    // liberação para envio (que dá o NSR, ou a declaração quando a classificação a pede)
    public int marca(int idClassificacao) throws Exception {
        return marca(idClassificacao, "-23.55", "-46.63");
    }

    // A mesma marcação no lugar dado (sem localização a página grava "0", "0")
    public int marca(int idClassificacao, String latitude, String longitude) throws Exception {
        CordovaApp p = pagina();
        // The next number is one past the last stored; the counter row is always Id 1.
        int id = p.getMarcacaoId() + 1;
        p.insertOrUpdateMarcacoesId("{\"Id\":1,\"Numero\":" + id + "}");
        esperaJavascript("inserePontoNoBanco('true')");
        p.insertMarcacao("{\"Id\":" + id + ",\"Data\":\"20261212\",\"Hora\":\"000000\",\"TipoLeitura\":\"1\",\"Latitude\":\"" + latitude + "\","
                + "\"Longitude\":\"" + longitude + "\",\"VersaoAplicacao\":\"1.12.0.1012\",\"LogHoraLoc\":\"\"}", 100, "10", 0);
        esperaJavascript("retornoInserePontoNoBanco('true')");
        p.classificaMarcacao(id, idClassificacao);
        esperaJavascript("retornoClassificaMarcacao('true')");
        p.alteraStatusProntoEnviarMarcacao(id, 1);
        // The wait ends either when the classification asks for a declaration or when the mark is
        // flagged ready to send.
        espera(() -> p.retornaAtvDeclaracao(idClassificacao) || banco().getMarcacoesNovaPorId("" + id).getProntoEnviar() == 1);
        return id;
    }

    // O Robolectric reaproveita as classes do app entre os testes de uma classe de teste
    static void limpaEstadoEstatico() {
        // The fields are reset by name, so renaming one in the app makes this throw at run time.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CordovaApp.class, "_instancia", null);
        ReflectionHelpers.setStaticField(CordovaApp.class, "mService", null);
        ReflectionHelpers.setStaticField(CordovaApp.class, "mBound", false);
        ReflectionHelpers.setStaticField(ClockService.class, "_instancia", null);
        // A hora confiável de um app recém-aberto ainda não veio do servidor nem do GPS
        ReflectionHelpers.setStaticField(ClockService.class, "validTimeNet", false);
        ReflectionHelpers.setStaticField(ClockService.class, "validTimeGps", false);
        ClockService.RealBootTimeNet = ClockService.RealBootTimeGps = 0;
        // This clears a cached token, so a token from the previous test's server is not reused.
        GeradorToken.lastToken = "";
        GeradorToken.timeToken = 0;
    }

    /**
     * The search is depth-first and returns the first WebView found, or null if there is none.
     */
    private static WebView procuraWebView(View vista) {
        if (vista instanceof WebView)
            return (WebView) vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                WebView achado = procuraWebView(((ViewGroup) vista).getChildAt(i));
                if (achado != null)
                    return achado;
            }
        }
        return null;
    }

}
