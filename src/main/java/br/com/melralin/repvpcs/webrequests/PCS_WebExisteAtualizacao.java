/*
 * Asks the configured web services whether server-side data has changed, sending the stored
 * clock's company identifier with the last local update date of seven data categories. Servers are
 * tried in stored order; a 204 or empty reply moves on to the next one, and the first body that
 * parses as JSON is read as the integer in its "d" field. A missing clock, failed requests, an
 * unparsable answer or no answer at all yields 0.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCS_WebExisteAtualizacao extends AsyncTask<Context, Void, Integer>
{
    /**
     * Set by doInBackground before ExisteAtualizacao runs and used for resources and token calls.
     */
    private Context context;

    @Override
    protected Integer doInBackground(Context... params)
    {
        context = params[0];
        return ExisteAtualizacao();
    }

    private Integer ExisteAtualizacao()
    {
        DatabaseManager dBManager = DatabaseManager.getInstance(context);
        List<WebService> webservices = dBManager.ListarWebServices();
        Relogio relogio = dBManager.getRelogio();
        // Sem relógio cadastrado não há empresa para consultar
        if (relogio == null)
            return 0;
        // Built once; the same serialized request is sent to every server.
        JSONArray mapDatas = construirMapDatas(dBManager);
        JSONObject jsonRequisicao = new JSONObject();
        try {
            jsonRequisicao.put("empIdenti", relogio.getIdEmpresa());
            jsonRequisicao.put("lstDatas", mapDatas);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        String conteudo = jsonRequisicao.toString();
        JSONObject jsonResposta = null;

        for (WebService ws : webservices)
        {

            try
            {
                GeradorToken gerToken = new GeradorToken();
                String token = gerToken.GeraToken(context, ws.getURL());

                // When GeraToken gives null, a new token is requested through GeraNovoToken before
                // sending.
                if (token == null)
                    token = gerToken.GeraNovoToken(context, ws.getURL());

                String resposta = ConectaEXisteAtualizacao(ws.getURL() + "/" + context.getString(R.string.EXISTE_ATUALIZACAO), conteudo, token);

                // A null response leaves jsonResposta null so the next server is tried; a body
                // that fails to parse throws before the break, so the next server is tried as
                // well.
                if (resposta == null)
                    jsonResposta = null;
                else
                    jsonResposta = new JSONObject(resposta);

                if (resposta == null)
                    continue;
                else
                    break;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Holds the first parsed answer, or null when every server failed or returned nothing.
        if (jsonResposta != null)
        {
            try
            {
                // Se retornou "" der erro quando converte em inteiro
                return Integer.parseInt(jsonResposta.getString("d"));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Builds a JSON array of Key/Value objects in the fixed order CATEGORIA, CERCA, SELFIE,
     * QUADRO, RELOGIO, WEBSERVICE, TRABALHADOR, each Value being the stored date string for that
     * category. Each entry has its own try block, so a failure reading one configuration still
     * appends that entry, possibly without its Value, and the rest are still built.
     */
    private JSONArray construirMapDatas(DatabaseManager dBManager)
    {
        JSONObject categoria = new JSONObject();
        JSONArray lista = new JSONArray();

        try
        {
            categoria.put("Key", "CATEGORIA");
            categoria.put("Value", dBManager.getConfiguracaoDatas("AtualizacaoCategoria"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        lista.put(categoria);

        JSONObject cerca = new JSONObject();

        try
        {
            cerca.put("Key", "CERCA");
            cerca.put("Value", dBManager.getConfiguracaoDatas("AtualizacaoCercaVirtual"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        lista.put(cerca);

        JSONObject selfie = new JSONObject();

        try
        {
            selfie.put("Key", "SELFIE");
            selfie.put("Value", dBManager.getConfiguracaoDatas("AtualizacaoPSelfie"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        lista.put(selfie);

        JSONObject quadro = new JSONObject();

        try
        {
            quadro.put("Key", "QUADRO");
            quadro.put("Value", dBManager.getConfiguracaoDatas("AtualizacaoQuadroHorarios"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        lista.put(quadro);

        JSONObject relogio = new JSONObject();

        try
        {
            relogio.put("Key", "RELOGIO");
            relogio.put("Value", dBManager.getConfiguracaoDatas("AtualizacaoRelogio"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        lista.put(relogio);

        JSONObject webservice = new JSONObject();

        try
        {
            webservice.put("Key", "WEBSERVICE");
            webservice.put("Value", dBManager.getConfiguracaoDatas("AtualizacaoServidores"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        lista.put(webservice);

        JSONObject trabalhador = new JSONObject();

        try
        {
            trabalhador.put("Key", "TRABALHADOR");
            // Reads AtualizacaoTrabalhador, a separate key from the AtualizacaoTrabalhadores date
            // that PCS_WebEnviaStatusTrabalhadores compares.
            trabalhador.put("Value", dBManager.getConfiguracaoDatas("AtualizacaoTrabalhador"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        lista.put(trabalhador);

        return lista;
    }

    /**
     * Returns the body of a successful answer and null for HTTP 204 or an empty body; a status of
     * 400 or above throws IOException, so the caller moves to the next server. Before a body is
     * returned, the response token goes to GeradorToken.recebeToken, and a failure there is only
     * logged.
     */
    private String ConectaEXisteAtualizacao(String url, String conteudo, String jsonWebToken) throws IOException
    {
        RequestData requestData = new RequestData(jsonWebToken, url, conteudo);
        ResponseData responseData = HttpClient.Connect(requestData);

        if (responseData.getStatusCode() >= 400)
            throw new IOException("Http " + responseData.getStatusCode());
        else if (responseData.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)
            return null;
        else if (!TextUtils.isEmpty(responseData.getContent()))
        {
            // Atualizar o token
            try
            {
                GeradorToken.recebeToken(responseData.getToken());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return responseData.getContent();
        }

        return null;
    }
}
