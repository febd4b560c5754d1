package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a worker's refusal of the LGPD terms, trying each configured server in turn until one
 * gives a non-empty JSON reply.
 */
public class PCS_WebRejeitaLGPD extends AsyncTask<Context, Void, Boolean> {

    private String idTrab = null;
    private Context c;

    /**
     * Requisição simples para o servidor registrar a recusa dos termos da LGPD pelo trabalhador.
     *
     * @param idTrab - ID do trabalhador para ser enviado ao servidor.
     */
    public PCS_WebRejeitaLGPD(String idTrab) {
        this.idTrab = idTrab;
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        c = params[0];
        DatabaseManager dm = DatabaseManager.getInstance(c);
        JSONObject jsonPost = new JSONObject();

        //Monta os dados do trabalhador para envio
        try {
            jsonPost.put("trbIdenti", idTrab);
            // The timestamp uses the device's default time zone and locale.
            jsonPost.put("dataHora", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is built once and reused for every server attempted.
        String jsonPostString = jsonPost.toString();
        List<WebService> ws = dm.ListarWebServices();

        for (WebService w : ws) {//lista todos os servidores

            try {
                String tokenValido = new GeradorToken().GeraToken(c, w.getURL());

                // A null return for an empty body throws on the next line and moves on to the next
                // server.
                ResponseData responseData = ConectaStatus(w.getURL() + "/" + c.getString(R.string.LOG_RECUSA_LGPD), jsonPostString, tokenValido);

                JSONObject respJson = null;

                //se a resposta do servidor não estiver vazia
                if (responseData.getContent() != null) {
                    respJson = new JSONObject((responseData.getContent()));
                } else {
                    continue;
                }

            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // Reached only after a server returns parseable JSON; its content is not checked and
            // the task always returns false.
            break;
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

        // Same contract as the other request classes: a status of 400 or more throws, a body is
        // returned, and an empty body gives null.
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
