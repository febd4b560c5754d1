package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: depois da sincronização a página recebe as cercas da trabalhadora; a marcação sem
 * localização pede a cerca escolhida à mão, que vai com ela ao servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class CercasVirtuaisTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    private CordovaApp inicia() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        return teste.pagina();
    }

    // Envia a marcação e devolve o que o servidor recebeu dela
    private JsonObject envia(int id) throws Exception {
        CordovaApp p = teste.pagina();
        p.enviaMarcacaoAtual(id);
        // The server keeps every mark it received, so the one sent is picked by its mobile id.
        teste.espera(() -> p.getCountMarcacoesNovasPendentesParaEnvio() == 0);
        return teste.servidor.recebidos("ENVIO_MARCACOES_NOVAS").stream()
                .filter(m -> m.get("idMarcacaoMobile").getAsInt() == id).findFirst().get();
    }

    @Test
    public void cercasDaTrabalhadoraECercaEscolhidaNaMarcacao() throws Exception {
        CordovaApp p = inicia();
        JSONArray cercas = new JSONArray(p.VerificaERetornaCercas(100, 0));
        assertEquals(1, cercas.length());
        JSONObject sede = cercas.getJSONObject(0);
        assertEquals(7, sede.getInt("Id"));
        assertEquals("-23.550520", sede.getString("Latitude"));
        assertEquals(150, sede.getInt("Raio"));
        // O serviço ainda não tem coordenadas: a primeira marcação também recebe as cercas
        assertEquals(cercas.toString(), p.VerificaERetornaCercasPrimeiraMarc(100, 0, 0, 0));

        int id = teste.marca(51, "0", "0");
        // A mark saved without a location ("0", "0") asks for a fence chosen by hand.
        assertTrue(p.verificaCercaMarc(100, id));
        p.salvaCercaManual(7, id);
        // The fence is saved in the background, so the test waits until the mark no longer asks
        // for one.
        teste.espera(() -> !p.verificaCercaMarc(100, id));
        assertEquals("7", envia(id).get("idCerca").getAsString());
    }

    @Test
    public void marcacaoForaDeTodaCercaNaoPedeCercaEVaiSemCerca() throws Exception {
        CordovaApp p = inicia();
        // A cerca 7 tem 150 m de raio; a marcação é feita a uns 340 m do seu centro
        int id = teste.marca(51);
        assertFalse(p.verificaCercaMarc(100, id));
        // "0" is what the server receives for a mark with no fence.
        assertEquals("0", envia(id).get("idCerca").getAsString());
        // O trabalhador sem cercas não tem o que escolher
        assertNull(p.VerificaERetornaCercas(101, 0));
    }
}
