package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.melralin.repvpcs.dao.DatabaseHelper;
import br.com.melralin.repvpcs.model.Declaracao;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 13: a pesquisa de satisfação sincronizada chega à página com campos e opções, fica pendente
 * até o seu tempo limite (também depois de uma nova sincronização) e as respostas vão ao servidor
 * com o id da declaração no servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class PesquisaSatisfacaoTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    // A visita a cliente (52) tem a pesquisa 530, com 10 minutos para responder
    private int visitaComPesquisaPendente() throws Exception {
        // Num processo novo a tarefa de envio das respostas não está marcada como ativa
        ClockService.flagEnviandoPesquisa = false;
        // The static flag is cleared before the app starts, so the service starts with the answer
        // upload marked idle.
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        int visita = teste.marca(52);
        // This starts the 10-minute timer for survey 530 on this visit. It creates the pending row
        // that retornaPesquisaSatisfacaoPendente lists.
        teste.pagina().iniciarTimerParaQueOTrabalhadorRealizeAPesquisaSatisfacaoAntesQueAcabeOTempo(530, visita);
        return visita;
    }

    @Test
    public void pesquisaPendenteRespondidaEEnviada() throws Exception {
        int visita = visitaComPesquisaPendente();
        CordovaApp p = teste.pagina();
        JSONObject pesquisa = new JSONObject(p.obterPesquisaSatisfacaoPorIdCategoria(52));
        assertEquals(530, pesquisa.getInt("Id"));
        JSONObject campo = pesquisa.getJSONArray("Campos").getJSONObject(0);
        assertEquals(5301, campo.getInt("Id"));
        assertEquals("Ruim", campo.getJSONArray("Opcoes").getJSONObject(1).getString("Texto"));
        // The comparison is on the whole string. Lookup by survey id must return exactly the JSON
        // that lookup by category returns.
        assertEquals(pesquisa.toString(), p.obterPesquisaSatisfacaoPorIdPesquisa(530));

        JSONArray pendentes = new JSONArray(p.retornaPesquisaSatisfacaoPendente());
        assertEquals(1, pendentes.length());
        assertEquals(530, pendentes.getJSONObject(0).getInt("IdPesquisa"));
        // The 10-minute limit is written as HH:mm, so 10 minutes shows as "00:10".
        assertEquals("00:10", pendentes.getJSONObject(0).getString("TempoLimite"));
        // Uma nova sincronização das categorias refaz as pesquisas e guarda a pendente como estava
        teste.servidor.alterar("CATEGORIA", a -> a.Categorias.get(0).Descricao = "Equipe de campo");
        teste.sincroniza();
        // Comparing the whole string proves the pending row kept its Id, IdPesquisa and
        // TempoLimite across the resync.
        assertEquals(pendentes.toString(), p.retornaPesquisaSatisfacaoPendente());
        // Com a pesquisa ativa no aparelho, a atualização guarda as pesquisas recebidas no lugar
        JSONObject alterada = new JSONObject(p.obterPesquisaSatisfacaoPorIdCategoria(52));
        alterada.getJSONArray("Campos").getJSONObject(0).put("Titulo", "Avalie a visita");
        JSONObject status = new JSONObject().put("Id", 52).put("PesquisaSatisfacao", alterada);
        // The update takes an array of objects, each with a CategoriaStatus array of {Id:
        // category, PesquisaSatisfacao: survey}.
        assertTrue(teste.banco().atualizarPesquisaSatisfacao(new JSONArray().put(new JSONObject().put("CategoriaStatus", new JSONArray().put(status)))));
        assertEquals(alterada.toString(), p.obterPesquisaSatisfacaoPorIdCategoria(52));

        p.salvarPesquisaSatisfacaoRespostaNoBancoDeDados(530, visita, "{\"5301\":{\"valor\":\"Bom\",\"ordem\":1}}");
        // The pending row is removed by its own Id, not by the survey id 530.
        p.excluirPesquisaPendente(pendentes.getJSONObject(0).getInt("Id"));
        p.ForcaEnvioMarc();
        teste.esperaJavascript("retornoForcaEnvioMarcacoesPendentes('true')");
        // A página consulta as pendentes, o que dispara o envio das respostas
        assertEquals("[]", p.retornaPesquisaSatisfacaoPendente());
        // The answers go out on another thread. Waiting until no unsent answers remain means the
        // server request has already been recorded.
        teste.espera(() -> teste.banco().obterTodasPesquisaSatisfacaoRespostaNaoEnviadas().isEmpty());
        JsonObject resposta = teste.servidor.recebidos("RESPONDE_PESQUISA_SATISFACAO").get(0)
                .getAsJsonArray("respostas").get(0).getAsJsonObject();
        // The answer must carry the declaration's server id (getIdSQLServer), which matches the
        // server's stored declaration, not the local row id.
        int idDeclaracao = teste.banco().ListarQuando(Declaracao.class, "IdMarcacao", visita).get(0).getIdSQLServer();
        assertEquals(teste.servidor.armazem().declaracoes.get(0).Id, idDeclaracao);
        assertEquals(idDeclaracao, resposta.get("IdDeclaracao").getAsInt());
        assertEquals(5301, resposta.get("IdCampo").getAsInt());
        assertEquals("Bom", resposta.get("Resposta").getAsString());
        assertEquals(100, resposta.get("IdTrabalhador").getAsInt());
    }

    @Test
    public void pesquisaPendenteCaiDepoisDoTempoLimite() throws Exception {
        visitaComPesquisaPendente();
        CordovaApp p = teste.pagina();
        // At 9 minutes the survey is inside the 10-minute limit. At 11 minutes it is past it, and
        // reading the list also deletes the row.
        iniciadaHaMinutos(9);
        assertEquals(1, new JSONArray(p.retornaPesquisaSatisfacaoPendente()).length());
        iniciadaHaMinutos(11);
        assertEquals("[]", p.retornaPesquisaSatisfacaoPendente());
        assertTrue(teste.banco().pesquisasPendentes().isEmpty());
    }

    // O relógio anda: a pesquisa pendente passa a ter sido aberta há tantos minutos
    private void iniciadaHaMinutos(int minutos) {
        // The format must match how TempoInicial is stored. For example, minutes = 11 gives now
        // minus 660000 ms.
        String inicio = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutos * 60000L));
        // getHelper is not public, so reflection is used. The UPDATE hits every pending row, and
        // only one exists here.
        DatabaseHelper ajudante = ReflectionHelpers.callInstanceMethod(teste.banco(), "getHelper");
        ajudante.getWritableDatabase().execSQL("UPDATE PesquisaSatisfacaoPendente SET TempoInicial = ?", new Object[]{inicio});
    }
}
