/*
 * Asks each configured web service, in list order, whether clock restore is enabled, and returns
 * that answer from the background task. Each server gets its own token and a body-less request
 * through ConectaStatus. The first server whose reply parses as JSON decides the result from its
 * "d" field; if every server fails, the task returns false.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Categoria;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PCS_WebRestauraRelogio extends AsyncTask<Context, Void, Boolean> {

    private Context c;

    @Override
    protected Boolean doInBackground(Context... params) {
        c = params[0];
        DatabaseManager dm = DatabaseManager.getInstance(c);
        dm.getRelogio();

        List<WebService> ws = dm.ListarWebServices();

        // An error status, an empty reply or a parse error all end in the catch below, so the loop
        // moves on to the next server.
        for (WebService w : ws) {//lista todos os servidores

            try {
                String tokenValido = new GeradorToken().GeraToken(c, w.getURL());
                ResponseData oResposta = ConectaStatus(w.getURL() + "/" + c.getString(R.string.HABILITA_RESTAURA_RELOGIO), tokenValido);

                JSONObject respJson = null;

                //se a resposta do servidor não estiver vazia
                if (oResposta.getContent() != null) {
                    respJson = new JSONObject((oResposta.getContent()));
                } else {
                    continue;
                }


                if (respJson != null)     // se o server respondeu
                {
                    // parseBoolean is true only for "true" in any case, so any other "d" value
                    // returns false at once without trying further servers.
                    return Boolean.parseBoolean(respJson.getString("d"));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /*
     * Constroi um map<id,ultimaAlteracao> das categorias
     */
    private Map<Integer, String> BuscaMapCategorias(DatabaseManager dm) {
        Map<Integer, String> retorno = new HashMap<>();
        // When the stored "AtualizacaoCategoria" date equals the epoch string, every category is
        // mapped to that same epoch string, not to its own modification date.
        boolean atualizacaoCategoriaZerada = dm.getConfiguracaoDatas("AtualizacaoCategoria").equals("01/01/1970 00:00:00");

        //adiciona na lista os ultimo modificados de cada cateogoria
        for (Categoria c : dm.Listar(Categoria.class))
            retorno.put(c.getId(), atualizacaoCategoriaZerada ? "01/01/1970 00:00:00" : c.getDataModificacao());
        return retorno;
    }

    private ResponseData ConectaStatus(String url, String tokenJwt) throws IOException {
        //configura conexão
        ResponseData response = HttpClient.Connect(new RequestData(tokenJwt, url, null));

        // Status 400 and above becomes an IOException, which the caller's catch turns into a try
        // on the next server.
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
