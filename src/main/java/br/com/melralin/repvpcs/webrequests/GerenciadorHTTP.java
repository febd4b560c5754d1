/*
 * Base class for asynchronous POST calls that try each stored web service in order and deliver
 * parsed results to subclass callbacks. fazRequisicao starts a thread that sends the JSON with the
 * shared GeradorToken.lastToken and stops at the first status below 400. It converts that body to
 * a List of T and calls requisicaoBemSucedida, or requisicaoMalSucedida on failure, both on that
 * background thread. In both outcomes the token from the response is handed back to GeradorToken.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.utils.ConversorJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class GerenciadorHTTP<T> {

    private Context _contexto;

    /**
     * The context is taken from the ClockService instance at construction and is later used by the
     * worker thread for the database.
     */
    public GerenciadorHTTP() {
        ClockService clockService = ClockService.recuperaInstancia();
        _contexto = clockService.getBaseContext();
    }

    /**
     * Runs on the worker thread, not the UI thread.
     */
    protected abstract void requisicaoBemSucedida(List<T> objetosDeRetorno, int statusCode, String lastModified);

    protected abstract void requisicaoMalSucedida(String msgErro, int statusCode);

    public void fazRequisicao(JSONObject objetoASerEnviado, final String nomeDoMetodo, final Type tipoDoRetorno) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<WebService> listaDestino = DatabaseManager
                        .getInstance(_contexto)
                        .ListarWebServices();

                boolean requisicaoFoiSucedida = false;
                ResponseData responseData = null;

                // Tenta cada servidor até obter uma resposta sem erro
                for (int i = 0; i < listaDestino.size() && !requisicaoFoiSucedida; i++) {
                    try {
                        WebService destino = listaDestino.get(i);
                        RequestData requestData = new RequestData(GeradorToken.lastToken, destino.getURL() + "/" + nomeDoMetodo, objetoASerEnviado.toString());
                        responseData = HttpClient.Connect(requestData);
                        // Status 400 or above, or an exception from Connect, moves on to the next
                        // server; responseData keeps the last response actually received.
                        if (responseData.getStatusCode() < 400) {
                            requisicaoFoiSucedida = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (requisicaoFoiSucedida) {
                    try {
                        // HttpClient reads a body only for status 200, so for example a 201 gives
                        // empty content and an empty list.
                        List<T> objetosDeRetorno = TextUtils.isEmpty(responseData.getContent()) ? new ArrayList<T>() : ConversorJson.recuperaInstancia().deStringJsonParaColecao(responseData.getContent(), tipoDoRetorno);
                        requisicaoBemSucedida(objetosDeRetorno, responseData.getStatusCode(), responseData.getLastModified());
                    } catch (Exception e) {
                        // A parse failure or an exception thrown by requisicaoBemSucedida itself
                        // is reported as a failure with the real status code.
                        int statusCode = -1;
                        if (responseData != null) {
                            statusCode = responseData.getStatusCode();
                        }
                        requisicaoMalSucedida(e.getMessage(), statusCode);
                        return;
                    }finally {
                        // The finally block runs even after the return in the catch block, so the
                        // token is always offered to recebeToken, which ignores an empty value.
                        GeradorToken.recebeToken(responseData != null ? responseData.getToken() : "");
                    }
                } else {
                    GeradorToken.recebeToken(responseData != null ? responseData.getToken() : "");
                    // Stays -1 when the server list is empty or every attempt threw before a
                    // response was received.
                    int statusCode = -1;
                    if (responseData != null) {
                        statusCode = responseData.getStatusCode();
                    }
                    requisicaoMalSucedida("Houve durante a requisicao", statusCode);
                }
            }
        }).start();
    }
}
