/*
 * Checks the page's access to settings and to the web service list. The first test reads settings
 * seeded by the sync and writes them three ways: a synchronous setter, a setter that answers by
 * callback, and one that gives no answer. It then switches off connectivity to see the wait times
 * the server sent. The second test adds a server, reads it back as a count, a JSON list and the
 * current URL, then clears the list.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 17: a página lê e grava as configurações e a lista de servidores.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesServidoresTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void paginaLeEGravaConfiguracoes() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        CordovaApp p = teste.pagina();
        assertEquals("3", p.retornaConsiguracao("splash_screen_tempo"));
        // An unknown key yields an empty string.
        assertEquals("", p.retornaConsiguracao("naoExiste"));
        assertTrue(p.atualizarConfig("msgConfirmacao", "Ponto registrado"));
        assertEquals("Ponto registrado", p.retornaConsiguracao("msgConfirmacao"));
        p.insereOuAtualizaConfiguracao("tipoAudio", "2");
        // This setter reports through the JavaScript callback retornoInserePontoNoBanco.
        teste.esperaJavascript("retornoInserePontoNoBanco('true')");
        assertEquals("2", p.retornaConsiguracao("tipoAudio"));
        p.insereOuAtualizaConfiguracaoSemRetorno("volumeAudio", "7");
        // The no-return variant gives no signal, so the test polls until the stored value changes.
        teste.espera(() -> "7".equals(p.retornaConsiguracao("volumeAudio")));

        // Com internet a página não espera; sem internet espera os tempos que o servidor mandou
        assertTrue(p.verificaConexao());
        assertEquals(0, p.splash_screen_tempo());
        ConnectivityManager conectividade = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes verificaConexao report false.
        shadowOf(conectividade).setActiveNetworkInfo(null);
        assertFalse(p.verificaConexao());
        // Offline, the splash wait is the "3" read from splash_screen_tempo above, now returned as
        // an int.
        assertEquals(3, p.splash_screen_tempo());
        assertEquals(60, p.tempoAtualizaHorarioNaHome());
    }

    @Test
    public void paginaGerenciaAListaDeServidores() throws Exception {
        teste = AppEmTeste.inicia();
        CordovaApp p = teste.pagina();
        // Before apontaServidor runs, no web service is registered.
        assertEquals(0, p.getListaWebService());
        teste.apontaServidor();
        assertEquals(1, p.getListaWebService());
        assertEquals(teste.servidor.url(), new JSONArray(p.getListaALlWebService()).getJSONObject(0).getString("URL"));
        assertEquals(teste.servidor.url(), p.URL());
        // After clearing, the count is 0 and the full list serialises as "[]".
        p.limpaWebservices();
        assertEquals(0, p.getListaWebService());
        assertEquals("[]", p.getListaALlWebService());
    }
}
