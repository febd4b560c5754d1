package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

/**
 * A partida do app (o comando de partida do README): o servidor simulado com os dados de
 * exemplo, a CordovaApp com a sua página e o ClockService iniciado pela chamada runService() da
 * página, com o app apontado para o servidor simulado.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciaAppTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void iniciaAppComPaginaEServico() throws Exception {
        teste = AppEmTeste.inicia();
        assertEquals("file:///android_asset/www/index.html", teste.paginaCarregada);

        assertSame(teste.servico, ClockService.recuperaInstancia());
        ShadowService sombraServico = shadowOf(teste.servico);
        assertTrue(!sombraServico.isForegroundStopped());
        Notification notificacao = sombraServico.getLastForegroundNotification();
        assertNotNull(notificacao);
        String titulo = notificacao.extras.getString(Notification.EXTRA_TITLE);
        assertEquals("Relógio de ponto ativo", titulo);
        // O ícone pequeno é uma imagem: o Android recusa a notificação com outro recurso
        assertEquals("drawable", teste.app.getResources().getResourceTypeName(notificacao.getSmallIcon().getResId()));

        System.out.println("Servidor simulado: " + teste.servidor.url());
        System.out.println("Página carregada: " + teste.paginaCarregada);
        System.out.println("ClockService em primeiro plano: " + !sombraServico.isForegroundStopped());
        System.out.println("Notificação: " + titulo);
    }
}
