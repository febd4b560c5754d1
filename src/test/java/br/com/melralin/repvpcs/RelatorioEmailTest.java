/*
 * Stores an e-mail report request coming from the page as an unsent row, then runs a send cycle
 * with no punches pending and checks that the request reaches the server and that the row is
 * flagged as sent. The dates arrive as plain days and are widened to the first and last second of
 * those days.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.melralin.repvpcs.model.RelatorioEmail;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18: o pedido de relatório por e-mail fica gravado e chega ao servidor no envio das
 * marcações, mesmo sem marcação antiga pendente.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatorioEmailTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void pedidoDeRelatorioChegaAoServidor() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        CordovaApp p = teste.pagina();
        assertTrue(p.gravaEnvioRelatorio("{\"Email\":\"ana@exemplo.test\",\"DataInicio\":\"2026-12-01\",\"DataFim\":\"2026-12-31\",\"IdTrabalhador\":100}"));
        // The request stays with Enviado 0 until a send run succeeds, when it moves to 1.
        assertEquals(1, teste.banco().ListarQuando(RelatorioEmail.class, "Enviado", 0).size());

        p.sendRecordings(false);
        teste.espera(() -> teste.banco().ListarQuando(RelatorioEmail.class, "Enviado", 1).size() == 1);
        JsonObject pedido = teste.servidor.recebidos("ENVIO_RELATORIO_MARCACAO").get(0);
        // Widening 2026-12-01 to 00:00:00 and 2026-12-31 to 23:59:59 makes the report cover the
        // whole of the last day.
        assertEquals("2026-12-01 00:00:00", pedido.get("DataInicio").getAsString());
        assertEquals("2026-12-31 23:59:59", pedido.get("DataFim").getAsString());
        assertEquals(100, teste.servidor.armazem().caixaSaida.get(0).get("IdTrabalhador").getAsInt());
    }
}
