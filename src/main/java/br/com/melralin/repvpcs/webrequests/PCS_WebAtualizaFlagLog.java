/*
 * Refreshes the LogRepv setting in a background task. When a clock record exists, it posts the
 * company id to each configured web service and stores the boolean "d" from each reply as "1" or
 * "0". The loop does not stop at the first answer, so the last service to reply sets the value,
 * and any failure ends the loop and is written to logNew.txt.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class PCS_WebAtualizaFlagLog extends AsyncTask<Context, Void, Void> {

    private Context context;
    private String PATH;

    @Override
    protected Void doInBackground(Context... params) {
        context = params[0];
        DatabaseManager dm = DatabaseManager.getInstance(context);

        Relogio relogio = dm.getRelogio();

        if (relogio != null) {
            // Obtendo lista de WebServices
            List<WebService> listaWS = dm.ListarWebServices();

            try {
                // Obtendo dados do relógio
                String json = "{\"idEmpresa\":\"" + relogio.getIdEmpresa() + "\"}";

                // Efetuando requisição via Http
                for (WebService ws : listaWS) {
                    String Token = new GeradorToken().GeraToken(context, ws.getURL());
                    // Conecta never returns null or an empty string: an HTTP error or empty body
                    // throws, and because the try surrounds the loop, the remaining services are
                    // skipped.
                    String response = Conecta(ws.getURL() + "/" +context.getString(R.string.ENVIO_FLAG_LOG), json, Token);

                    JSONObject jo = new JSONObject(response);

                    // Read on each pass, so an existing row is modified in place and a new one is
                    // created only when none exists.
                    Configuracao config = dm.getConfiguracao("LogRepv");
                    if (config == null) {
                        config = new Configuracao();
                        config.setChave("LogRepv");
                        // Example: "d": true gives "1" and false gives "0"; a missing or
                        // non-boolean "d" throws JSONException.
                        config.setValor((String.valueOf(jo.getBoolean("d")).equals("true") ? "1" : "0"));
                    } else {
                        config.setValor((String.valueOf(jo.getBoolean("d")).equals("true") ? "1" : "0"));
                    }

                    dm.InserirOuAtualizar(config);

                }
            } catch (Exception e) {
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro atualizaFlagLog "+e.getMessage(), true);
                e.printStackTrace();
            }
        }
        return null;
    }

    private String Conecta(String ServiceMethodPath, String parms, String Token) throws IOException {
        String conteudoResposta;

        RequestData requestData = new RequestData(Token, ServiceMethodPath, parms);
        ResponseData response = HttpClient.Connect(requestData);

        if (response.getStatusCode() >= 400) {
            throw new IOException("Http " + response.getStatusCode());
        }

        conteudoResposta = response.getContent();
        if (!TextUtils.isEmpty(conteudoResposta)) {
            // Recebendo token atualizado, se for o caso
            try {
                GeradorToken.recebeToken(response.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Enviando para o código chamador...
            return conteudoResposta;
        }

        // Unlike ConectaStatus in the category task, an empty body is treated as an error here.
        throw new IOException("response.getEntity is null");
    }
}
