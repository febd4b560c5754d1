/*
 * Registers the device as a clock through the page against the test server, then reads the stored
 * registration back in several forms, flips the sent flag of the clock's NSR record, lists the
 * worker's linked clocks both with the server up and with it stopped, and finally removes the
 * clock. The second test sends a wrong CNPJ and then a wrong serial, checks the error text the
 * server returns in its "d" object, and checks that nothing is stored on either side.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: o aparelho é cadastrado como relógio pelo servidor e o app guarda e devolve o cadastro.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistroRelogioTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void registraConsultaERemoveRelogio() throws Exception {
        teste = AppEmTeste.inicia();
        CordovaApp p = teste.pagina();

        teste.apontaServidor();
        JSONObject empresas = new JSONObject(p.carregaEmpresasTrabalhador("39053344705"));
        assertEquals(AppEmTeste.CNPJ, empresas.getJSONArray("Empresas").getJSONObject(0).getString("CNPJ"));

        teste.registra();
        assertEquals(p.adquireIMEI(), teste.servidor.armazem().relogio(10).DispositivoId);
        assertEquals("10", p.getRelogio());
        // The clock comes back as a positional array: index 1 is the serial and index 5 the CNPJ,
        // so a change in column order breaks these reads.
        JSONArray relogio = new JSONArray(p.retornaRelogio());
        assertEquals(AppEmTeste.SERIE, relogio.getString(1));
        assertEquals(AppEmTeste.CNPJ, relogio.getString(5));
        assertEquals(1, p.idEmpresa());
        assertEquals("Maria Responsável", p.getInfoAdd());
        assertEquals(10, new JSONObject(p.selectRelogioNSR()).getInt("RelogioID"));
        // A página marca o NSR do relógio como não enviado e depois como enviado
        int idNsr = new JSONObject(p.selectRelogioNSR()).getInt("Id");
        // The flag is written asynchronously; each espera polls selectRelogioNSR until the JSON
        // shows the new value.
        p.alteraEnviadoRelogioNSR(false, idNsr);
        teste.espera(() -> p.selectRelogioNSR().contains("\"Enviado\":false"));
        p.alteraEnviadoRelogioNSR(true, idNsr);
        teste.espera(() -> p.selectRelogioNSR().contains("\"Enviado\":true"));
        assertEquals(AppEmTeste.SERIE, new JSONObject(p.registraRelogioToken(AppEmTeste.SERIE)).getJSONObject("d").getString("NumeroSerieRelogio"));

        // A lista de relógios do trabalhador chega à página
        p.carregaRelogiosVinculados(100, 1);
        // The last argument of the callback reports success: ",true)" here, and ",false)" once the
        // server is stopped.
        String retorno = teste.esperaJavascript("retornoListaRelogio(");
        assertTrue(retorno, retorno.contains("\"NumeroSerie\":\"REP0001\"") && retorno.endsWith(",true)"));
        // Com o servidor fora do ar a página recebe a falha e o app segue
        teste.webView.loadUrl("about:blank");
        teste.servidor.parar();
        p.carregaRelogiosVinculados(100, 1);
        assertTrue(teste.esperaJavascript("retornoListaRelogio(").endsWith(",false)"));

        // After removal getRelogio falls back to the empty string.
        assertTrue(p.removerRelogio());
        assertEquals("", p.getRelogio());
    }

    @Test
    public void servidorRecusaSerieOuCnpjErrados() throws Exception {
        teste = AppEmTeste.inicia();
        CordovaApp p = teste.pagina();
        teste.apontaServidor();

        JSONObject cnpjErrado = new JSONObject(p.registraRelogio(AppEmTeste.SERIE, "99888777000166", p.adquireIMEI()));
        assertEquals("CNPJ não confere com o do relógio", cnpjErrado.getJSONObject("d").getString("Erro"));
        JSONObject serieErrada = new JSONObject(p.registraRelogio("REP9999", AppEmTeste.CNPJ, p.adquireIMEI()));
        assertEquals("Número de série não cadastrado", serieErrada.getJSONObject("d").getString("Erro"));
        // Neither refused request binds the device: the server's DispositivoId for clock 10 stays
        // empty.
        assertEquals("", teste.servidor.armazem().relogio(10).DispositivoId);

        // Sem relógio cadastrado o app não tem o que devolver
        assertEquals("", p.getRelogio());
        // With no clock stored, retornaRelogio gives null and idEmpresa gives 0.
        assertNull(p.retornaRelogio());
        assertEquals(0, p.idEmpresa());
    }
}
