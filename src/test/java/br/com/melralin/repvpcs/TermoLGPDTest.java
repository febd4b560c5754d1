package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.melralin.repvpcs.model.Trabalhador;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12: o termo da LGPD é pedido conforme a configuração sincronizada; o aceite gravado pela
 * página vai ao servidor pela tarefa LGPD do ClockService, e a sincronização seguinte traz a
 * trabalhadora como aceita; a recusa chega ao servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class TermoLGPDTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void aceiteEnviadoSincronizadoERecusa() throws Exception {
        // Num processo novo a tarefa LGPD não está marcada como ativa
        ClockService.flagEnviandoLGPD = false;
        teste = AppEmTeste.inicia();
        teste.registra();
        CordovaApp p = teste.pagina();
        // The term is only asked after a sync brings the company configuration.
        assertFalse(p.podePedirLPGD());
        teste.sincroniza();
        assertTrue(p.podePedirLPGD());
        assertEquals("false", p.verificaSeIdTrabalhadorAceitouTermoLGPD("100"));

        // A página grava o aceite com a data e a matrícula
        p.aceitarTermo("2026/12/01 08:30:00", "0001");
        teste.espera(() -> trabalhadora().EnviouLGPD == 1);
        assertEquals(100, teste.servidor.recebidos("ACEITA_TERMO_LGPD").get(0).get("trbIdenti").getAsInt());
        // The page's "2026/12/01 08:30:00" reaches the server as "2026-12-01 08:30:00".
        assertEquals("2026-12-01 08:30:00", teste.servidor.armazem().trabalhador(100).LGPD);
        assertEquals("true", p.verificarSeFoiAceitoTermoLGPD("0001"));
        assertEquals("true", p.verficarSeTermFoiAceitoUnicoTrabalhador(100));
        // The following sync must fetch the workers once more, so the acceptance comes from the
        // server.
        int buscas = teste.servidor.recebidos("ATUALIZA_TRABALHADORES").size();
        teste.sincroniza();
        assertEquals(buscas + 1, teste.servidor.recebidos("ATUALIZA_TRABALHADORES").size());
        assertEquals("true", p.verificaSeIdTrabalhadorAceitouTermoLGPD("100"));
        assertEquals(1, trabalhadora().EnviouLGPD);

        // A recusa volta o servidor a "não aceito", e a sincronização a traz
        p.rejeitarLGPD("100");
        // Waits on the server's log of the refusal, because nothing local is checked for it.
        teste.espera(() -> teste.servidor.recebidos("LOG_RECUSA_LGPD").size() == 1);
        teste.sincroniza();
        assertEquals("false", p.verificaSeIdTrabalhadorAceitouTermoLGPD("100"));

        // Um novo aceite, pelo id, é enviado de novo
        p.aceitarTermoIdTrabalhador(100, "2026/12/02 09:00:00");
        teste.espera(() -> trabalhadora().EnviouLGPD == 1);
        assertEquals("2026-12-02 09:00:00", teste.servidor.armazem().trabalhador(100).LGPD);
    }

    private Trabalhador trabalhadora() {
        // Reads worker 100 from the local database by its "Id" column.
        return teste.banco().LerObjeto(Trabalhador.class, "Id", 100);
    }
}
