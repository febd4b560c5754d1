/*
 * Drives the page bridge (CordovaApp) through recording a punch and checks what the database then
 * holds: the stored hour is replaced by the app's own, the NSR is set by the time the punch is
 * finalized and ready to send, and the duplicate checks, listings and edits all see that same
 * record. The second test marks three punches in a row and checks that only the category 51 ones
 * take consecutive NSR numbers, while the category 52 one keeps 0. Each test starts its own
 * AppEmTeste, registers and syncs before touching the page.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.melralin.repvpcs.model.MarcacaoNova;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: a página grava uma marcação (hora confiável, NSR, local, respostas do formulário) e a
 * consulta depois.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistraMarcacaoTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void gravaMarcacaoComHoraConfiavelNsrELocal() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        CordovaApp p = teste.pagina();
        // Baseline read before any punch exists; every later NSR assertion is an offset from this
        // value.
        int nsr = Integer.parseInt(p.getNextNSR("true"));

        // The new id is one past the current counter; the counter only reflects it after the page
        // callback inserePontoNoBanco('true') has arrived.
        int id = p.getMarcacaoId() + 1;
        p.insertOrUpdateMarcacoesId("{\"Id\":1,\"Numero\":" + id + "}");
        teste.esperaJavascript("inserePontoNoBanco('true')");
        assertEquals(id, p.getMarcacaoId());
        // Hora "000000" and an empty LogHoraLoc are sent on purpose: the checks below prove the
        // app fills in its own hour and a dd/MM/yyyy HH:mm:ss log time instead of keeping them.
        p.insertMarcacao("{\"Id\":" + id + ",\"Data\":\"20261212\",\"Hora\":\"000000\",\"TipoLeitura\":\"1\",\"Latitude\":\"-23.55\","
                + "\"Longitude\":\"-46.63\",\"CercaVirtualID\":7,\"LogHoraLoc\":\"\"}", 100, "10", 0);
        teste.esperaJavascript("retornoInserePontoNoBanco('true')");
        MarcacaoNova m = teste.banco().getMarcacoesNovaPorId("" + id);
        // The hour is passed as the failure message, so a failing run shows the value that was
        // stored.
        assertTrue(m.getHora(), m.getHora().matches("\\d{6}") && !m.getHora().equals("000000"));
        assertTrue(m.getLogHoraLoc(), m.getLogHoraLoc().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("-3", m.getFuso());
        assertEquals(100, m.getTrabalhadorID());
        assertEquals("-23.55", m.getLatitude());

        p.classificaMarcacao(id, 51);
        teste.esperaJavascript("retornoClassificaMarcacao('true')");
        assertTrue(p.salvaListaRespostas("[{\"IdMarcacao\":" + id + ",\"IdCampo\":\"5201\",\"Valor\":\"ACME\"}]"));
        p.alteraStatusMarcacao(id, "finalizada");
        // Status changes are applied asynchronously, so the test polls the database instead of
        // reading it right away.
        teste.espera(() -> "finalizada".equals(teste.banco().getMarcacoesNovaPorId("" + id).getStatusTela()));
        p.alteraStatusProntoEnviarMarcacao(id, 1);
        teste.espera(() -> teste.banco().getMarcacoesNovaPorId("" + id).getProntoEnviar() == 1);
        m = teste.banco().getMarcacoesNovaPorId("" + id);
        // After this punch getNextNSR returns the number just used, not the one after it: with a
        // baseline of 4 the punch holds 5 and the call then returns "5".
        assertEquals(nsr + 1, m.getNSR());
        assertEquals("" + (nsr + 1), p.getNextNSR("true"));

        // A mesma hora do mesmo trabalhador é uma marcação repetida
        assertTrue(p.getMarcacoesNovaRepitidas("20261212", m.getHora(), "0001"));
        // Only the exact stored hour counts as a repeat; 235959 differs from it, so the same day
        // and worker give false.
        assertFalse(p.getMarcacoesNovaRepitidas("20261212", "235959", "0001"));
        // The range covers all of December 2026 for worker 100, so exactly the one punch made here
        // is returned.
        JSONArray doDia = new JSONArray(p.getMarcaNewDB("20261201", "20261231", "100"));
        assertEquals(1, doDia.length());
        assertEquals(nsr + 1, doDia.getJSONObject(0).getInt("NSR"));
        assertEquals(nsr + 1, new JSONArray(p.getMarcaNewDBTodosFunc()).getJSONObject(0).getInt("NSR"));
        // The regex splits the six-digit hour into pairs, so for example 101530 is expected as
        // "12/12/2026 10:15:30".
        assertEquals("12/12/2026 " + m.getHora().replaceAll("(..)(..)(..)", "$1:$2:$3"), p.ultimaMarcacao(100));

        // Editing the hour and coordinates resets CercaVirtualID from 7 to 0 but leaves the NSR
        // untouched.
        assertTrue(p.atualizaMarcacao("" + id, "20261212", "101600", "-23.5", "-46.6"));
        m = teste.banco().getMarcacoesNovaPorId("" + id);
        assertEquals("101600", m.getHora());
        assertEquals(0, m.getCercaVirtualID());
        assertEquals(nsr + 1, m.getNSR());

        // Uma marcação dura ao menos 3 minutos
        assertTrue(p.verificaTempoLimiteMarcacao("12/12/2026 10:18:00", "12/12/2026 10:15:00"));
        // The first argument is the later time; 10:17:59 is one second short of three minutes
        // after 10:15:00, while 10:18:00 is exactly three minutes and passes.
        assertFalse(p.verificaTempoLimiteMarcacao("12/12/2026 10:17:59", "12/12/2026 10:15:00"));
        assertEquals("Marcacao registrada com sucesso", p.getMsgConfirmacao());
    }

    @Test
    public void nsrSegueEmSequenciaEADeclaracaoNaoGastaNsr() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        int nsr = Integer.parseInt(teste.pagina().getNextNSR("true"));

        // marca returns the id of the punch it records for the given category.
        int primeira = teste.marca(51);
        int declaracao = teste.marca(52);
        int segunda = teste.marca(51);
        assertEquals(nsr + 1, teste.banco().getMarcacoesNovaPorId("" + primeira).getNSR());
        // The category 52 punch keeps NSR 0 and uses up no number, so the next category 51 punch
        // gets nsr + 2.
        assertEquals(0, teste.banco().getMarcacoesNovaPorId("" + declaracao).getNSR());
        assertEquals(nsr + 2, teste.banco().getMarcacoesNovaPorId("" + segunda).getNSR());
        assertEquals("" + (nsr + 2), teste.pagina().getNextNSR("true"));
    }
}
