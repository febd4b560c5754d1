/*
 * Sends a photo for facial recognition to the configured web services and returns the server's
 * reply body as a string. reconhecimento wraps the photo in {"foto": ...}, requests a new token
 * for each server through GeraNovoToken, and posts to that server's RECONHECIMENTO_FACIAL path
 * through ConectaServidores, which turns any status of 400 or above into an IOException.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.text.TextUtils;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PCS_WebReconhecimentoFacial
{

    private Context context;

    private int idTrabalhador;

    public PCS_WebReconhecimentoFacial(Context context, int idTrabalho)
    {
    }

    public PCS_WebReconhecimentoFacial()
    {
    }


    /**
     * Returns "" when no server answers without error or when the answering server's body is
     * empty.
     */
    public String reconhecimento(Context context, int ptIdTrabalhador, String ptFoto)
    {
        String conteudo, ret = "";

        this.context = context;
        this.idTrabalhador = ptIdTrabalhador;

        DatabaseManager dBManager = DatabaseManager.getInstance(this.context);

        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("foto", ptFoto);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        conteudo = jsonObject.toString();


        // Tenta cada servidor até que um responda sem erro
        for (WebService ws : dBManager.ListarWebServices())
        {
            try
            {
                GeradorToken gerToken = new GeradorToken();

                String tokenString = gerToken.GeraNovoToken(this.context, ws.getURL());

                ResponseData responseData = ConectaServidores(ws.getURL() + "/" + this.context.getString(R.string.RECONHECIMENTO_FACIAL), conteudo, tokenString);

                if (!TextUtils.isEmpty(responseData.getContent()))
                {
                    ret = responseData.getContent();
                }

                // The loop stops at the first server that answers below 400, even with an empty
                // body; only a thrown exception moves on to the next server.
                break;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns the whole response so the caller reads its content itself.
     */
    private ResponseData ConectaServidores(String url, String conteudo, String jsonWebToken) throws IOException
    {
        RequestData requestData = new RequestData(jsonWebToken, url, conteudo);
        ResponseData responseData = HttpClient.Connect(requestData);

        if (responseData.getStatusCode() >= 400)
            throw new IOException("Http " + responseData.getStatusCode());
        else
            return responseData;
    }
}
