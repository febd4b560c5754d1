/*
 * Downloads the company's virtual fences and the workers linked to each, as a background task. It
 * posts the company id and the last update date, then tries each configured server in turn. Inside
 * one database transaction it empties the temporary tables, refills them from the response's "d"
 * array, and stores the response's last-modified value as the new update date. The first server
 * that returns a non-empty body ends the loop.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.dao.DatabaseManager.StatusTransacao;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.CercaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.CercaVirtual_TEMP;
import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Atualiza as cercas virtuais da empresa e seus trabalhadores nas tabelas temporárias; a
 * EfetivaAtualizacaoBanco as copia depois para as definitivas. Retorna true quando as cercas foram
 * gravadas, false em qualquer falha.
 */
public class PCS_WebAtualizaCercas extends AsyncTask<Context, Void, Boolean> {

    private Context context;

    @Override
    protected Boolean doInBackground(Context... params) {
        context = params[0];
        final DatabaseManager dm = DatabaseManager.getInstance(context);
        // If the clock record is missing, getIdEmpresa throws and the outer catch returns false.
        final Relogio relogio = dm.getRelogio();
        final List<WebService> listaWebService = dm.ListarWebServices();

        try {
            // Carrega e envia o json para o servidor
            JSONObject jsonCercas = new JSONObject();
            jsonCercas.put("idEmpresa", relogio.getIdEmpresa());
            // Sends the date saved under AtualizacaoCercaVirtual, the same key the transaction
            // rewrites on success.
            jsonCercas.put("data", dm.getConfiguracaoDatas("AtualizacaoCercaVirtual"));
            String strjsonCercas = jsonCercas.toString();

            // Usa o primeiro servidor que responder um json
            for (WebService webService : listaWebService) {
                try {
                    // A token is generated for each server URL before that server is called.
                    String token = new GeradorToken().GeraToken(context, webService.getURL());
                    final ResponseData response = ConectaCercas(webService.getURL() + "/" + context.getString(R.string.ATUALIZA_CERCAS), strjsonCercas, token);
                    // An empty body moves on to the next server without touching the tables.
                    if (TextUtils.isEmpty(response.getContent()))
                        continue;
                    // A body without a "d" array throws here, is logged, and the next server is
                    // tried.
                    final JSONArray arrayCercas = new JSONObject(response.getContent()).getJSONArray("d");

                    StatusTransacao status = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                        @Override
                        public StatusTransacao call() throws Exception {
                            // Both tables are emptied first, so the inserts replace the previous
                            // download rather than merge with it. An empty "d" array leaves both
                            // tables empty.
                            boolean retorno = dm.DeletarConteudoTabela(CercaVirtual_TEMP.class);
                            retorno &= dm.DeletarConteudoCercaTrabalhador(CercaTrabalhador_TEMP.class);
                            // The loops stop once retorno turns false. For example, a failed
                            // insert of the second fence skips every fence and link after it.
                            for (int i = 0; i < arrayCercas.length() && retorno; i++) {
                                JSONObject jsonCerca = arrayCercas.getJSONObject(i);
                                retorno = dm.InserirOuAtualizar(new CercaVirtual_TEMP(jsonCerca));
                                JSONArray trabalhadores = jsonCerca.getJSONArray("Trabalhadores");
                                for (int j = 0; j < trabalhadores.length() && retorno; j++) {
                                    CercaTrabalhador_TEMP cercaTrabalhador = new CercaTrabalhador_TEMP();
                                    // Each link pairs the fence's own Id with a worker's Id from
                                    // its Trabalhadores array.
                                    cercaTrabalhador.setIdCerca(jsonCerca.getInt("Id"));
                                    cercaTrabalhador.setIdTrabalhador(trabalhadores.getJSONObject(j).getInt("Id"));
                                    retorno = dm.vinculaCercaTrabalhador(cercaTrabalhador);
                                }
                            }
                            Configuracao_TEMP configuracao = new Configuracao_TEMP();
                            configuracao.Chave = "AtualizacaoCercaVirtual";
                            // The server's last-modified value, passed through
                            // VerificaERetornaDataValida, becomes the date sent on the next run.
                            configuracao.Valor = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(response.getLastModified());
                            retorno &= dm.InserirOuAtualizar(configuracao);
                            // A false retorno becomes an exception, so the transaction cannot end
                            // as Sucesso.
                            if (!retorno)
                                throw new SQLException("Falha na transação - Rollback - PCS_WebAtualizaCercas");
                            return StatusTransacao.Sucesso;
                        }
                    });
                    if (status == StatusTransacao.Sucesso)
                        ClockService.recuperaInstancia().logAtualizacao.alteraTotalAtu(4);
                    // Returns here whatever the status is, so a failed transaction does not fall
                    // through to the next server.
                    return status == StatusTransacao.Sucesso;
                } catch (Exception e) {
                    // Connection, parsing and HTTP-status exceptions are logged, and the loop
                    // continues with the next server.
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro Cercas Virtuais " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Um status 400 ou maior passa para o próximo servidor.
     */
    private ResponseData ConectaCercas(String url, String strJson, String token) throws IOException {
        ResponseData responseData = HttpClient.Connect(new RequestData(token, url, strJson));
        if (responseData.getStatusCode() >= 400) {
            throw new IOException("Http " + responseData.getStatusCode());
        }

        try {
            // The server's returned token goes to GeradorToken. A failure there is only printed,
            // and the response is still used.
            GeradorToken.recebeToken(responseData.getToken());
        } catch (Exception er) {
            er.printStackTrace();
        }
        return responseData;
    }
}
