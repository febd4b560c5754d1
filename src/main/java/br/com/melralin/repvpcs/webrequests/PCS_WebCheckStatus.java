/*
 * Refreshes the stored list of web services. doInBackground sends the last AtualizacaoServidores
 * date, without a token, to each known service in turn until one returns JSON.
 * desserializaJsonServidores reads that reply's "d" array, and ValidaServidoresNovos keeps only
 * the entries that answer the same request. When any entries remain, one transaction replaces the
 * whole WebService table and saves the response date. ConectaServidores performs each request and
 * turns a status of 400 or more into an IOException.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.dao.DatabaseManager.StatusTransacao;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCS_WebCheckStatus extends AsyncTask<Context, Void, Boolean> {

    private Context context;

    /**
     * Returns true after a successful replacement, and also when no new server passes validation,
     * which leaves the stored list untouched. Returns false when no service returned JSON or a
     * later step threw.
     */
    @Override
    public Boolean doInBackground(Context... params) {
        context = params[0];
        final DatabaseManager dm = DatabaseManager.getInstance(context);

        // Carrega e envia
        JSONObject jsonServidores = new JSONObject();
        try {
            jsonServidores.put("data", dm.getConfiguracaoDatas("AtualizacaoServidores"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strjsonServidores = jsonServidores.toString();

        ResponseData response = null;
        JSONObject jsonDados = null;

        for (WebService webService : dm.ListarWebServices()) {
            try {
                // Each failure, including a status of 400 or more, is printed and the next service
                // is tried; the first non-empty JSON body ends the loop.
                response = ConectaServidores(webService.getURL() + "/" + context.getString(R.string.ATUALIZA_SERVIDORES), strjsonServidores);
                if (!TextUtils.isEmpty(response.getContent())) {
                    jsonDados = new JSONObject(response.getContent());
                } else {
                    jsonDados = null;
                }
                if (jsonDados != null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonDados != null) {
            try {
                ArrayList<WebService> listaServidores = desserializaJsonServidores(jsonDados);
                final String serverDate = response.getLastModified();
                // The same body is sent again to every candidate, so only servers that respond
                // without error are kept.
                listaServidores = ValidaServidoresNovos(listaServidores, strjsonServidores);

                if (listaServidores.size() > 0) {
                    final ArrayList<WebService> ServidoresNovos = listaServidores;

                    StatusTransacao status = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                        @Override
                        public StatusTransacao call() throws Exception {
                            boolean retorno;

                            List<WebService> listaDeletar = dm.ListarWebServices();
                            // Deletes only when the table has rows, so an empty table counts as a
                            // successful delete. The insert and the date upsert still run even if
                            // an earlier step returned false.
                            retorno = listaDeletar.size() > 0 ? dm.Deletar(listaDeletar) : true;
                            retorno &= dm.Inserir(ServidoresNovos);

                            // atualiza a data
                            final Configuracao dataConfiguracao = new Configuracao();
                            dataConfiguracao.Chave = "AtualizacaoServidores";
                            dataConfiguracao.Valor = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(serverDate);
                            retorno &= dm.InserirOuAtualizar(dataConfiguracao);
                            // A false result returns Falha rather than throwing.
                            if (!retorno)
                                return StatusTransacao.Falha;
                            return StatusTransacao.Sucesso;
                        }
                    });
                    // On success, 64 is added to the update log total when that log exists.
                    if (status == StatusTransacao.Sucesso)
                        if (ClockService.recuperaInstancia().logAtualizacao != null)
                            ClockService.recuperaInstancia().logAtualizacao.alteraTotalAtu(64);
                    return status == StatusTransacao.Sucesso;
                }

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Keeps the input order; a server is dropped when its request throws, whether from a
     * connection error or a status of 400 or more.
     */
    private ArrayList<WebService> ValidaServidoresNovos(ArrayList<WebService> listaServidores, String jsonServidores) {

        ArrayList<WebService> listaRetorno = new ArrayList<>();
        for (WebService webService : listaServidores) {
            try {
                ResponseData responseData = ConectaServidores(webService.getURL() + "/" + context.getString(R.string.ATUALIZA_SERVIDORES), jsonServidores);
                if (responseData != null) {
                    listaRetorno.add(webService);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listaRetorno;
    }

    /**
     * Sends a null token and does not pass any response token to GeradorToken.
     */
    private ResponseData ConectaServidores(String url, String jsonServidores) throws IOException {
        RequestData requestData = new RequestData(null, url, jsonServidores);
        ResponseData responseData = HttpClient.Connect(requestData);
        if (responseData.getStatusCode() >= 400) {
            throw new IOException("Http " + responseData.getStatusCode());
        }
        return responseData;
    }

    /*  @param Jsondados
     *  retorna o arraylist do Servidor*/

    private ArrayList<WebService> desserializaJsonServidores(JSONObject Jsondados) {

        // Entries get ids 1 to n in array order, and each takes its priority from the Prioridade
        // key. An empty array or a malformed entry gives null instead of a list.
        try {
            JSONArray dados = Jsondados.getJSONArray("d");
            if (dados.length() > 0) {
                JSONObject JSONServidor;
                WebService servidor;
                ArrayList<WebService> lista = new ArrayList<>();

                for (int i = 0; i < dados.length(); i++) {
                    JSONServidor = dados.getJSONObject(i);
                    servidor = new WebService();
                    servidor.setId(i + 1);
                    servidor.setURL(HttpClient.url);
                    servidor.setPrioridade(JSONServidor.getInt("Prioridade"));
                    lista.add(servidor);
                }

                return lista;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
