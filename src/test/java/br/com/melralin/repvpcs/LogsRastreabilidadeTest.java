/*
 * Writes text log files and traceability rows through the page and checks their upload. A manual
 * send delivers the file contents, moves every row to StatusEnvio 1 and removes the sent file.
 * Traceability rows are still sent when the log folder is missing, and a failed upload keeps the
 * file. The hourly cycle sends logs only on the weekday given to this clock by its id.
 * arquivoDeLog locates the day's file by its name suffix.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.melralin.repvpcs.model.LogLocal;
import br.com.melralin.repvpcs.model.Rastreabilidade;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 16: os logs em arquivo e as linhas de rastreabilidade da página chegam ao servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsRastreabilidadeTest {

    /**
     * A marker phrase used to find the file's contents in the logs the server received.
     */
    private static final String LINHA = "abriu a tela de marcação";

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void paginaGravaLogsERastreioEEnviaAoServidor() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        CordovaApp p = teste.pagina();
        // A real mark is needed so that the row of type 4 can be linked to it.
        int id = teste.marca(51);
        p.gravaLogTxt("telas.txt", LINHA);
        p.gravaLogRastreabilidade("{\"tela\":\"marcacao\"}", "12/06/2025 08:00:00", "-23.5 -46.6", 1);
        p.gravaLogRastreabilidade("{\"trava\":true}", "12/06/2025 08:00:01", "", 2);
        p.gravaLogRastreabilidade("{\"afastado\":false}", "12/06/2025 08:00:02", "", 3);
        p.gravaLogRastreabilidadeComIdMarcacao("{\"marcou\":true}", "12/06/2025 08:00:03", "", 4, id);
        p.gravaLogRastreioLocalizacaoNaoAtualizou("GPS sem atualizar");
        Rastreabilidade daMarcacao = teste.banco().ListarQuando(Rastreabilidade.class, "MarcacaoID", id).get(0);
        // The row written with the mark id is stored as type 4.
        assertEquals(4, daMarcacao.getTipo());
        // A linha da marcação só vai depois da marcação
        p.enviaMarcacaoAtual(id);
        teste.espera(() -> p.getCountMarcacoesNovasPendentesParaEnvio() == 0);

        p.EnviaLogManual();
        teste.espera(() -> teste.servidor.armazem().logs.stream().anyMatch(l -> l.Conteudo.contains(LINHA)));
        // The wait ends when no row is left at StatusEnvio 0.
        teste.espera(() -> teste.banco().ListarQuando(Rastreabilidade.class, "StatusEnvio", 0).isEmpty());
        // Five rows were sent: the four written with gravaLogRastreabilidade* and the one for the
        // location that did not update.
        assertEquals(5, teste.banco().ListarQuando(Rastreabilidade.class, "StatusEnvio", 1).size());
        // The row linked to the mark reaches the server with its MarcacaoID.
        assertTrue(teste.servidor.recebidos("ENVIO_DADOS_RASTREIO").stream().anyMatch(r -> r.get("MarcacaoID").getAsInt() == id));
        // After a successful upload the text file is removed.
        assertNull(arquivoDeLog("telas.txt"));
        // The send also records a local log with the device specifications.
        assertFalse(teste.banco().ListarQuando(LogLocal.class, "Descricao", "Especificações do aparelho").isEmpty());
    }

    @Test
    public void semPastaDeLogsORastreioAindaVai() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        CordovaApp p = teste.pagina();
        p.gravaLogRastreabilidade("{\"tela\":\"marcacao\"}", "12/06/2025 08:00:00", "", 1);
        File pasta = new File(teste.app.getFilesDir(), "LogCategoria/Log");
        // File.delete cannot remove a non-empty folder, so the files are deleted first. The folder
        // exists because the earlier write created it, as the asserted delete shows.
        for (File arquivo : pasta.listFiles())
            arquivo.delete();
        assertTrue(pasta.delete());
        p.EnviaLogManual();
        teste.espera(() -> teste.banco().ListarQuando(Rastreabilidade.class, "StatusEnvio", 0).isEmpty());
    }

    @Test
    public void envioDeLogQueFalhaMantemOArquivo() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        CordovaApp p = teste.pagina();
        p.gravaLogTxt("telas.txt", LINHA);
        teste.servidor.parar();
        p.EnviaLogManual();
        // The test takes the appearance of the day's logDeTelas.txt file as the sign that the
        // failed send has finished.
        teste.espera(() -> arquivoDeLog("logDeTelas.txt") != null);
        assertTrue(new String(Files.readAllBytes(arquivoDeLog("telas.txt").toPath())).contains(LINHA));
        // A página pode então apagar o arquivo
        p.ChamaDeletaArquivo(arquivoDeLog("telas.txt").getName());
        assertNull(arquivoDeLog("telas.txt"));
    }

    @Test
    public void enviaOsLogsDeHoraEmHoraNoDiaDoRodizio() throws Exception {
        // O último algarismo do id dá ao relógio um dia útil (0-1 segunda ... 8-9 sexta): o relógio
        // do servidor recebe o dia de hoje; no fim de semana nenhum relógio envia
        int hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday through Friday is 2 to 6.
        boolean diaUtil = hoje >= Calendar.MONDAY && hoje <= Calendar.FRIDAY;
        teste = AppEmTeste.inicia();
        if (diaUtil)
            teste.servidor.alterar("RELOGIO", a -> a.relogio(10).Id = 10 + 2 * (hoje - Calendar.MONDAY));
        teste.registra();
        CordovaApp p = teste.pagina();
        p.gravaLogTxt("telas.txt", LINHA);
        // O ciclo de hora em hora traz do servidor a liberação dos logs (LogRepv) e então os envia
        teste.sincroniza();
        if (diaUtil) {
            teste.espera(() -> teste.servidor.armazem().logs.stream().anyMatch(l -> l.Conteudo.contains(LINHA)));
        } else {
            // On weekends the cycle marks logVazio as "true", sends nothing and leaves
            // logEnviadoSucesso at "0".
            teste.espera(() -> "true".equals(p.retornaConsiguracao("logVazio")));
            assertTrue(teste.servidor.armazem().logs.isEmpty());
            assertEquals("0", p.retornaConsiguracao("logEnviadoSucesso"));
        }
    }

    // O arquivo de log do dia com o nome dado, ou null
    private File arquivoDeLog(String nome) {
        // listFiles returns null when the folder is missing, and that case also yields null.
        File[] arquivos = new File(teste.app.getFilesDir(), "LogCategoria/Log").listFiles((pasta, n) -> n.endsWith(" - " + nome));
        return arquivos == null || arquivos.length == 0 ? null : arquivos[0];
    }
}
