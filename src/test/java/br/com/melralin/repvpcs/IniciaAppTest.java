package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWebView;

/**
 * A partida do app como o Android a faz: abre a CordovaApp, carrega a página e, como a página
 * faz ao carregar, chama runService(), que inicia e vincula o ClockService.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciaAppTest {

    @Test
    public void iniciaAppComPaginaEServico() {
        ActivityController<CordovaApp> controle = Robolectric.buildActivity(CordovaApp.class).create();
        CordovaApp app = controle.get();
        WebView webView = procuraWebView(app.getWindow().getDecorView());
        ShadowWebView sombraWebView = shadowOf(webView);
        String pagina = sombraWebView.getLastLoadedUrl();
        controle.start().postCreate(null).resume().visible();
        assertEquals("file:///android_asset/www/index.html", pagina);

        // O Android entrega ao app o binder do ClockService quando ele for vinculado
        Application aplicacao = RuntimeEnvironment.getApplication();
        ServiceController<ClockService> controleServico = Robolectric.buildService(ClockService.class);
        ClockService servico = controleServico.get();
        shadowOf(aplicacao).setComponentNameAndServiceForBindService(
                new ComponentName(aplicacao, ClockService.class), servico.onBind(null));

        // A página chama window.CordovaApp.runService() ao carregar
        CordovaApp ponte = (CordovaApp) sombraWebView.getJavascriptInterface("CordovaApp");
        ponte.runService();

        Intent intencao = shadowOf(aplicacao).getNextStartedService();
        assertEquals(ClockService.class.getName(), intencao.getComponent().getClassName());
        controleServico.withIntent(intencao).create().startCommand(0, 1);

        assertSame(servico, ClockService.recuperaInstancia());
        ShadowService sombraServico = shadowOf(servico);
        Notification notificacao = sombraServico.getLastForegroundNotification();
        assertNotNull(notificacao);
        String titulo = notificacao.extras.getString(Notification.EXTRA_TITLE);
        assertEquals("Relógio de ponto ativo", titulo);

        System.out.println("Página carregada: " + pagina);
        System.out.println("ClockService em primeiro plano: " + !sombraServico.isForegroundStopped());
        System.out.println("Notificação: " + titulo);
    }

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
