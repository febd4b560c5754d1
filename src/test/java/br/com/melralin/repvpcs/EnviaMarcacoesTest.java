/*
 * Covers the upload paths for marks. New marks and declarations are sent, and the ids the server
 * returns are written back into MarcacoesSql, Selfies and Declaracoes. A send made while the
 * server is stopped leaves the mark pending with flagServicoMarc set, and the ClockService timer
 * delivers it once a server is restarted on the same port. Marks, NSR hour adjustments and report
 * requests in the legacy tables go out through sendRecordings, and a legacy failure sets
 * flagServicoMarcAntiga instead. consulta reads the database directly to check the stored ids.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import br.com.melralin.repvpcs.dao.DatabaseHelper;
import br.com.melralin.repvpcs.model.Declaracao;
import br.com.melralin.repvpcs.model.HoraNSR;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.RelatorioEmail;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import servidor.ServidorSimulado;

/**
 * Job 9: as marcações novas e as declarações prontas vão ao servidor, que devolve os seus ids;
 * as marcações da tabela antiga, os ajustes de hora do NSR e os pedidos de relatório vão pelo
 * envio antigo; um envio que falha fica pendente e o timer do ClockService o refaz.
 */
@RunWith(RobolectricTestRunner.class)
public class EnviaMarcacoesTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void enviaMarcacaoEDeclaracaoEGuardaOsIdsDoServidor() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        CordovaApp p = teste.pagina();
        // Activity 51 is the work-shift mark, and its id is kept to check the ids written back
        // later.
        int jornada = teste.marca(51);
        p.inserirSelfie(jornada, "selfie_jornada", 0);
        // A selfie da visita é tirada antes de a marcação ficar pronta
        int visita = p.getMarcacaoId() + 1;
        p.inserirSelfie(visita, "selfie_visita", 0);
        // inserirSelfie stores the photo asynchronously, so the test waits for the row to exist.
        teste.espera(() -> teste.banco().ListarSelfiesPorId(visita).size() == 1);
        teste.marca(52);
        // As respostas do formulário da visita, gravadas sob a marcação que virou a declaração
        assertTrue(p.salvaListaRespostas("[{\"IdMarcacao\":" + visita + ",\"IdCampo\":\"5201\",\"Valor\":\"ACME\"}]"));
        // Only the work-shift mark counts as pending; the declaration mark never does, which is
        // why the count falls to "0" once the shift is sent.
        assertEquals("1", p.SelecionaCountMarcacoesPendentes());
        assertEquals(1, p.getCountMarcacoesNovasPendentesParaEnvio());

        // This sends a single mark by id in the background, so completion is observed by polling
        // the pending count.
        p.enviaMarcacaoAtual(jornada);
        teste.espera(() -> p.getCountMarcacoesNovasPendentesParaEnvio() == 0);
        JsonObject recebida = teste.servidor.recebidos("ENVIO_MARCACOES_NOVAS").get(0);
        assertEquals(jornada, recebida.get("idMarcacaoMobile").getAsInt());
        // The server id of the first stored mark must reach both the MarcacoesSql mapping and the
        // selfie of that mark.
        int idServidor = teste.servidor.armazem().marcacoes.get(0).Id;
        assertEquals(idServidor, consulta("SELECT IdSql FROM MarcacoesSql WHERE IdLocal = ?", jornada));
        assertEquals(idServidor, teste.banco().ListarSelfiesPorId(jornada).get(0).getIdMarcSQL());
        assertEquals("0", p.SelecionaCountMarcacoesPendentes());

        // The forced send handles what is still pending, here the declaration, and reports 'true'
        // through a JavaScript callback.
        p.ForcaEnvioMarc();
        teste.esperaJavascript("retornoForcaEnvioMarcacoesPendentes('true')");
        Declaracao declaracao = teste.banco().ListarQuando(Declaracao.class, "IdMarcacao", visita).get(0);
        assertTrue(declaracao.isEnviado());
        assertEquals(teste.servidor.armazem().declaracoes.get(0).Id, declaracao.getIdSQLServer());
        JsonObject resposta = teste.servidor.armazem().declaracoes.get(0).Corpo.getAsJsonArray("respostas").get(0).getAsJsonObject();
        // The answer saved with IdCampo "5201" reaches the server as the integer CampoId 5201.
        assertEquals(5201, resposta.get("CampoId").getAsInt());
        assertEquals("ACME", resposta.get("Valor").getAsString());
        // The selfie of the visit is linked to the server id of the declaration.
        assertEquals(declaracao.getIdSQLServer(), consulta("SELECT IdDeclaracao FROM Selfies WHERE IdMarcMobile = ?", visita));
        // Once the sends succeed, neither the sending flag nor the retry-timer flag stays set.
        assertFalse(teste.servico.flagEnviandoMarc);
        assertFalse(teste.servico.flagServicoMarc);
    }

    @Test
    public void envioQueFalhaFicaPendenteEOTimerReenvia() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        CordovaApp p = teste.pagina();
        // The port is kept so the restarted server answers at the same URL the app already uses.
        int porta = teste.servidor.porta();
        teste.servidor.parar();
        int id = teste.marca(51);

        p.enviaMarcacaoAtual(id);
        p.ForcaEnvioMarc();
        // With the server down, the forced send reports 'false' and the mark stays pending.
        teste.esperaJavascript("retornoForcaEnvioMarcacoesPendentes('false')");
        assertEquals(1, p.getCountMarcacoesNovasPendentesParaEnvio());
        assertFalse(teste.servico.flagEnviandoMarc);
        // flagServicoMarc stays set, which means the retry timer is armed.
        assertTrue(teste.servico.flagServicoMarc);

        // O servidor volta e o timer (3 s, depois a cada 5 min) envia a marcação e para
        teste.servidor = ServidorSimulado.iniciar(porta, teste.servidor.armazem());
        teste.espera(() -> p.getCountMarcacoesNovasPendentesParaEnvio() == 0);
        assertTrue(teste.banco().getMarcacoesNovaPorId("" + id).isEnviado());
        // After a successful resend the timer clears its flag and stops.
        teste.espera(() -> !teste.servico.flagServicoMarc);
    }

    @Test
    public void marcacaoAntigaAjusteDeHoraERelatorioVaoPeloEnvioAntigo() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        CordovaApp p = teste.pagina();
        // Uma marcação e um ajuste de hora deixados por uma versão anterior do app
        assertTrue(teste.banco().Inserir(new Marcacao(40, "20261201", "080000", false, "1.11", "1", "-23.5", "-46.6", 100, 10)));
        assertTrue(teste.banco().Inserir(new HoraNSR(41, "01/12/2026 08:00:00", "01/12/2026 08:05:00", false, 10, "-3", "-3")));
        // The report request is stored for sending and is marked Enviado once it has gone out.
        assertTrue(p.gravaEnvioRelatorio("{\"Email\":\"ana@exemplo.test\",\"DataInicio\":\"2026-12-01\",\"DataFim\":\"2026-12-31\",\"IdTrabalhador\":100}"));

        // The argument false is passed as is; this one call sends the legacy marks, the hour
        // adjustments and the report requests.
        p.sendRecordings(false);
        // The report going to Enviado = 1 is the signal to wait for; the other checks follow it.
        teste.espera(() -> teste.banco().ListarQuando(RelatorioEmail.class, "Enviado", 1).size() == 1);
        // numeroSequencial carries the first constructor argument of the legacy mark, 40.
        assertEquals(40, teste.servidor.recebidos("ENVIO_MARCACOES").get(0).get("numeroSequencial").getAsInt());
        assertEquals(0, teste.banco().getMarcacoesPendentesParaEnvio().size());
        assertTrue(teste.servidor.recebidos("NSR_HORA_ANTIGO").get(0).toString().contains("\"Numero\":41"));
        assertTrue(teste.banco().getHoransrPendentes().isEmpty());
        // O relatório "enviado por e-mail" traz a marcação antiga do período
        JsonObject email = teste.servidor.armazem().caixaSaida.get(0);
        assertEquals("ana@exemplo.test", email.get("Para").getAsString());
        // The e-mailed report lists the legacy mark by its NSR, 40.
        assertEquals(40, email.getAsJsonArray("Marcacoes").get(0).getAsJsonObject().get("NSR").getAsInt());
    }

    @Test
    public void marcacaoAntigaQueNaoChegaAoServidorFicaComOTimerDeReenvio() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        assertTrue(teste.banco().Inserir(new Marcacao(40, "20261201", "080000", false, "1.11", "1", "-23.5", "-46.6", 100, 10)));
        // The server is stopped only after the legacy mark is stored, so the send itself fails.
        teste.servidor.parar();

        teste.pagina().sendRecordings(false);
        // A legacy failure sets flagServicoMarcAntiga, not the flag used for new marks.
        teste.espera(() -> teste.servico.flagServicoMarcAntiga);
        assertEquals(1, teste.banco().getMarcacoesPendentesParaEnvio().size());
    }

    /**
     * Reads one int through the helper's private getHelper, taken by reflection. The parameter is
     * bound as a string, and the method returns the first column of the first row, or -1 when no
     * row matches. The cursor is closed by try-with-resources.
     */
    private int consulta(String sql, Object parametro) {
        DatabaseHelper ajudante = ReflectionHelpers.callInstanceMethod(teste.banco(), "getHelper");
        try (Cursor c = ajudante.getReadableDatabase().rawQuery(sql, new String[]{"" + parametro})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
