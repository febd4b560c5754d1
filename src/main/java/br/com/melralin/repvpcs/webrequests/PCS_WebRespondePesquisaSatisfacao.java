package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoResposta;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CLASSE PRA ENVIAR RESPOSTAS DA PESQUISA DE SATISFAÇÃO AO SERVIÇO
 * FUNCIONAMENTO:
 *
 * Abre o banco e pega a lista de respostas não enviadas
 *
 * pra cada resposta na lista:
 * 		se o idSqlMarcação e o IdSqlDeclaração são 0
 * 			a resposta NÃO está ligada a nenhum dos dois ainda e não é enviada.
 * 		senão
 * 			a resposta é adicionada ao array a ser enviado
 *
 * 	se o servidor confirmar o recebimento:
 * 		remove as respostas enviadas do banco
 */
public class PCS_WebRespondePesquisaSatisfacao extends AsyncTask<Context, Void, Boolean> {

    // indica se já há um envio de respostas em andamento
    private static boolean enviandoResposta = false;

    private Context c;

    @Override
    protected Boolean doInBackground(Context... params) {
        c = params[0];
        DatabaseManager dm = DatabaseManager.getInstance(c);

        List<WebService> ws = dm.ListarWebServices();

        // A static flag blocks concurrent sends across task instances; it is read and written
        // without synchronisation.
        if (enviandoResposta)
            return false;

        // The same unsent answers are read and possibly sent again for each server, so a later
        // server may receive answers the earlier one already accepted.
        for (WebService w : ws) {//lista todos os servidores

            try {

                //busca a lista de respostas não enviadas
                List<PesquisaSatisfacaoResposta> respostas = dm.obterTodasPesquisaSatisfacaoRespostaNaoEnviadas();

                enviandoResposta = true;

                JSONArray jArray = new JSONArray();    // resposta a enviar para o serviço
                List<PesquisaSatisfacaoResposta> respostasEnviadas = new ArrayList<>();    // respostas já enviadas pra depois serem deletadas do banco

                for (PesquisaSatisfacaoResposta r : respostas) {

                    r.toString();

                    int idMarc = r.getIdSqlMarcacao();
                    int idDecl = r.getIdSqlDeclaracao();

                    // Answers linked to neither a punch nor a declaration are kept in the database
                    // for a later run.
                    if (idMarc == 0 && idDecl == 0)
                        continue;    // se tudo é 0, não é pra ser enviado

                    // Tracked separately so that only the answers actually sent are deleted after
                    // confirmation.
                    respostasEnviadas.add(r);

                    JSONObject jObj = new JSONObject();

                    jObj.put("IdMarcacao", r.getIdSqlMarcacao());
                    jObj.put("IdDeclaracao", r.getIdSqlDeclaracao());
                    jObj.put("IdTrabalhador", r.getIdTrabalhador());
                    jObj.put("IdPesquisa", r.getIdPesquisa());
                    jObj.put("IdCampo", r.getIdCampo());
                    jObj.put("Titulo", r.getTitulo());
                    jObj.put("Resposta", r.getResposta());
                    jObj.put("Ordem", r.getOrdem());

                    jArray.put(jObj);
                }

                // se não tiver nada pra enviar, deixar pra próxima
                if (jArray.length() == 0)
                    continue;

                JSONObject jfModaDoServer = new JSONObject();
                jfModaDoServer.put("respostas", jArray);

                String tokenValido = new GeradorToken().GeraToken(c, w.getURL());

                ResponseData responseData = ConectaStatus(w.getURL() + "/" + c.getString(R.string.RESPONDE_PESQUISA_SATISFACAO), jfModaDoServer.toString(), tokenValido);

                JSONObject respJson = null;

                //se a resposta do servidor não estiver vazia
                if (responseData.getContent() != null) {
                    respJson = new JSONObject((responseData.getContent()));
                } else {
                    continue;
                }

                if (respJson != null)     // se o server respondeu
                {

                    Log.d("PS", "JSON ENVIADO " + jfModaDoServer);
                    Log.d("PS", "Lista Enviada " + respostasEnviadas);
                    // Deletion happens only when "d" is exactly Boolean true; any other reply
                    // leaves the answers to be resent.
                    if (respJson.get("d").equals(true)) {
                        // remove as respostas que foram enviadas da tabela
                        for (PesquisaSatisfacaoResposta r : respostasEnviadas)
                            dm.deletePesquisaSatisfacaoResposta(r);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                enviandoResposta = false;
                ClockService.recuperaInstancia().paraTarefaPesquisa();
            }
        }
        return false;
    }

    /**
     * Realiza o envio dos dados para o servidor via POST
     *
     * @param url     - Url do web service para o envio
     * @param json    - Objeto json a ser enviado
     * @param tokenJwt - Token de acesso ao servidor
     */
    private ResponseData ConectaStatus(String url, String json, String tokenJwt) throws IOException {
        ResponseData response = HttpClient.Connect(new RequestData(tokenJwt, url, json));

        if (response.getStatusCode() >= 400)
            throw new IOException("Http " + response.getStatusCode());

        //valida a resposta do servidor
        if (!TextUtils.isEmpty(response.getContent())) {

            try {
                //armazena o token no arquivo de configuração do app
                GeradorToken.recebeToken(response.getToken());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        } else {
            return null;
        }
    }
}
