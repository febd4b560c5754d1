package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.dao.DatabaseManager.StatusTransacao;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Declaracao;
import br.com.melralin.repvpcs.model.MarcacaoCampo;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.utils.FusoUtils;
import br.com.praxio.repvpcs.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envia as marcações novas pendentes (MarcacoesNovas) e depois as declarações prontas
 * (Declaracoes), uma requisição por item, e grava o id que o servidor devolveu. Retorna true
 * somente se tudo foi enviado; senão mantém a tarefa periódica de envio das marcações novas.
 */
public class PCS_WebEnviaMarcacoes extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... params) {
        Context c = params[0];
        boolean enviouTudo = false;

        try {
            DatabaseManager dm = DatabaseManager.getInstance(c);
            List<WebService> ws = dm.ListarWebServices();
            List<MarcacaoNova> marcacoes = dm.getMarcacoesNovasPendentesParaEnvio();
            // Only declarations with ProntoEnviar 1 and Enviado false are sent.
            List<Declaracao> declaracoes = dm.ListarQuandoVarios(Declaracao.class, "ProntoEnviar", "Enviado", 1, false);
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "PCS_WebEnviaMarcacoes marcacoes: " + marcacoes.size() + " declaracoes: " + declaracoes.size(), true);

            // Envia na ordem do NSR e interrompe na primeira falha; o restante fica para a próxima execução
            enviouTudo = true;
            for (MarcacaoNova m : marcacoes) {
                // relê a linha completa: a lista de pendentes não traz o Fuso, que seria apagado ao gravar Enviado
                if (!EnviaMarcacao(dm.getMarcacoesNovaPorId(String.valueOf(m.getId())), ws, c)) {
                    // Stopping here keeps NSR order: a later marcação never reaches the server
                    // before an earlier one that failed.
                    enviouTudo = false;
                    break;
                }
            }

            // As declarações só vão depois de todas as marcações, pois fazem referência a elas
            for (int i = 0; i < declaracoes.size() && enviouTudo; i++) {
                // The first failed declaration stops the rest until the next run.
                enviouTudo = EnviaDeclaracao(declaracoes.get(i), ws, c);
            }
        } catch (Exception e) {
            // Any exception, even while listing, keeps the periodic task running.
            enviouTudo = false;
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro PCS_WebEnviaMarcacoes " + e.getMessage(), true);
            e.printStackTrace();
        }

        try {
            ClockService servico = ClockService.recuperaInstancia();
            servico.setFlagEnviandoMarc(false);
            if (enviouTudo) {
                // The periodic task stops only when every marcação and declaração was accepted.
                servico.paraTarefaMarcacoesNovas();
            } else {
                //seta flag para envio novamente
                if (!servico.flagServicoMarc)
                    servico.disparaTarefaMarcNova();
            }
        } catch (Exception e) {
            // If there is no service, the error is logged and the result is still returned.
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro PCS_WebEnviaMarcacoes ao finalizar " + e.getMessage(), true);
        }

        CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "PCS_WebEnviaMarcacoes enviou tudo: " + enviouTudo, true);
        return enviouTudo;
    }

    /**
     * Envia uma marcação nova e, se um servidor a aceitar, grava numa só transação Enviado, a
     * referência MarcacoesSql, o id do servidor nas selfies da marcação e libera para envio
     * (StatusEnvio 0) as linhas de rastreabilidade da marcação.
     * Também usado por PCS_WebEnviaMarcacaoAtual.
     *
     * @return true se a marcação foi aceita e gravada como enviada
     */
    static boolean EnviaMarcacao(final MarcacaoNova m, List<WebService> ws, Context c) {
        final DatabaseManager dm = DatabaseManager.getInstance(c);
        try {
            // m must be the full row, because the whole object is saved below.
            final int idSql = EnviaParaServidores(c.getString(R.string.ENVIO_MARCACOES_NOVAS), SerializaMarcacao(m, c), ws, c);
            // 0 means no server accepted, so the attempt is counted below.
            if (idSql > 0) {
                StatusTransacao status = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                    @Override
                    public StatusTransacao call() throws Exception {
                        m.setEnviado(true);
                        // Only this save and the selfie update below can abort the transaction.
                        if (!dm.InserirOuAtualizar(m))
                            throw new SQLException("Falha na transação - Rollback - PCS_WebEnviaMarcacoes - marcação " + m.getId());
                        dm.inserirReferenciaMarcacaoComIdSql(m.getId(), idSql);
                        dm.liberaRastreabilidadeDaMarcacao(m.getId());
                        // A false here rolls back the whole transaction, and the marcação stays
                        // pending.
                        if (!dm.alterarIdSqlSelfie(m.getId(), idSql))
                            throw new SQLException("Falha na transação - Rollback - PCS_WebEnviaMarcacoes - selfie " + m.getId());
                        return StatusTransacao.Sucesso;
                    }
                });
                if (status == StatusTransacao.Sucesso)
                    return true;
            }
        } catch (Exception e) {
            // After an exception the method goes on to count the attempt.
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro ao enviar marcacao nova " + e.getMessage(), true);
            e.printStackTrace();
        }

        // conta mais uma tentativa de envio (TentativaEnvioMarc) nas marcações pendentes
        dm.AtualizaContEnvioMarc(c, 2);
        return false;
    }

    /**
     * Envia uma declaração e, se um servidor a aceitar, grava numa só transação Enviado, o
     * IdSQLServer e o id do servidor nas selfies da declaração.
     */
    private static boolean EnviaDeclaracao(final Declaracao d, List<WebService> ws, Context c) {
        final DatabaseManager dm = DatabaseManager.getInstance(c);
        try {
            // Every Declaracao field goes into the request, plus the local id under
            // idDeclaracaoMobile.
            JsonObject jsonReq = new Gson().toJsonTree(d).getAsJsonObject();
            jsonReq.addProperty("idDeclaracaoMobile", d.getId());
            // As respostas do formulário ficam gravadas sob a marcação que virou a declaração
            jsonReq.add("respostas", JsonParser.parseString(SerializaRespostas(d.getIdMarcacao(), c).toString()));

            final int idSql = EnviaParaServidores(c.getString(R.string.ENVIO_DECLARACOES), jsonReq.toString(), ws, c);
            if (idSql > 0) {
                StatusTransacao status = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                    @Override
                    public StatusTransacao call() throws Exception {
                        d.setEnviado(true);
                        d.setIdSQLServer(idSql);
                        if (!dm.InserirOuAtualizar(d))
                            throw new SQLException("Falha na transação - Rollback - PCS_WebEnviaMarcacoes - declaração " + d.getId());
                        if (!dm.alterarIdSqlSelfieDec(d.getId(), idSql))
                            throw new SQLException("Falha na transação - Rollback - PCS_WebEnviaMarcacoes - selfie declaração " + d.getId());
                        return StatusTransacao.Sucesso;
                    }
                });
                // A failed transaction returns false without counting an attempt, unlike
                // marcações.
                return status == StatusTransacao.Sucesso;
            }
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro ao enviar declaracao " + e.getMessage(), true);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Envia o json a cada servidor, na ordem de prioridade, até que um aceite. A resposta esperada
     * é {"d":idNoServidor}; um id maior que zero significa aceito.
     *
     * @return o id do item no servidor, ou 0 se nenhum servidor aceitou
     */
    private static int EnviaParaServidores(String metodo, String jsonReq, List<WebService> ws, Context c) {
        // The list order is the priority order. An empty list returns 0.
        for (WebService w : ws) {
            try {
                String token = new GeradorToken().GeraNovoTokenEnvioMarc(c, w.getURL());
                String resposta = Conecta(w.getURL() + "/" + metodo, jsonReq, token);

                // A missing or non-integer "d" throws and the next server is tried. 0 or a
                // negative value counts as refused.
                int idSql = new JSONObject(resposta).getInt("d");
                if (idSql > 0)
                    return idSql;

                CordovaApp.gravaLogTxtStatic("logNewMarc.txt", metodo + " recusado por " + w.getURL() + " resposta " + resposta, true);
            } catch (Exception e) {
                CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "erro " + metodo + " em " + w.getURL() + " " + e.getMessage(), true);
            }
        }
        return 0;
    }

    /**
     * Monta o json da marcação nova com os campos de PCS_WebSendMarking, mais o id local e o fuso.
     */
    private static String SerializaMarcacao(MarcacaoNova m, Context c) throws JSONException {
        Configuracao fuso = DatabaseManager.getInstance(c).getConfiguracao("FusoHorario");

        // Data must be 8 characters and hora 6, or substring can throw; hora "083015" is sent as
        // "08:30:15".
        JSONObject jsonReq = new JSONObject();
        jsonReq.put("idMarcacaoMobile", m.getId());
        jsonReq.put("trabalhadoridenti", m.getTrabalhadorID());
        // Data gravada como yyyyMMdd e enviada como dd/MM/yyyy
        jsonReq.put("data", m.getData().substring(6) + "/" + m.getData().substring(4, 6) + "/" + m.getData().substring(0, 4));
        // Hora gravada como HHmmss e enviada como HH:mm:ss
        jsonReq.put("hora", m.getHora().substring(0, 2) + ":" + m.getHora().substring(2, 4) + ":" + m.getHora().substring(4));
        jsonReq.put("tipoMarcacao", m.getTipoLeitura());
        jsonReq.put("numeroSequencial", m.getNSR());
        jsonReq.put("longitude", m.getLongitude());
        jsonReq.put("latitude", m.getLatitude());
        // 0 = sem classificação
        jsonReq.put("idStatus", String.valueOf(m.getClassificacaoID()));

        // The replies are looked up by this marcação's own local id.
        jsonReq.put("respostas", SerializaRespostas(m.getId(), c));

        // Cerca escolhida na marcação (0 = nenhuma)
        jsonReq.put("idCerca", String.valueOf(m.getCercaVirtualID()));
        // foraCerca is always sent as 0.
        jsonReq.put("foraCerca", 0);
        jsonReq.put("versao", m.getVersaoAplicacao());
        // A missing or empty setting falls back to "-3", which is sent as "-03:00".
        jsonReq.put("fuso", FusoUtils.FormatarZZZZZ((fuso == null || TextUtils.isEmpty(fuso.getValor())) ? "-3" : fuso.getValor()));

        return jsonReq.toString();
    }

    /**
     * Monta a lista de respostas (MarcacaoCampo) gravadas sob a marcação informada.
     */
    private static JSONArray SerializaRespostas(int idMarcacao, Context c) throws JSONException {
        List<MarcacaoCampo> mcs = DatabaseManager.getInstance(c).ListarQuando(MarcacaoCampo.class, "IdMarcacao", idMarcacao);

        JSONArray jsArray = new JSONArray();
        // No rows give an empty array, never null.
        if (mcs != null) {
            for (MarcacaoCampo item : mcs) {
                jsArray.put(item.toJson());
            }
        }
        return jsArray;
    }

    /**
     * Envia o json ao servidor e devolve o conteúdo da resposta.
     *
     * @throws IOException Caso o servidor retorne um status de erro ou uma resposta vazia
     */
    private static String Conecta(String endWeb, String jReq, String token) throws IOException {

        ResponseData response = HttpClient.Connect(new RequestData(token, endWeb, jReq));

        // Any 4xx or 5xx status throws, so the next server is tried.
        if (response.getStatusCode() >= 400)
            throw new IOException("Http " + response.getStatusCode());

        if (TextUtils.isEmpty(response.getContent()))
            throw new IOException("response.getEntity is null");

        try {
            // If storing the returned token fails, the send does not fail.
            GeradorToken.recebeToken(response.getToken());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response.getContent();
    }
}
