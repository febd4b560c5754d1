package br.com.melralin.repvpcs.webrequests;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A network error (connection refused, timeout) is logged and thrown as an IOException, like the
 * HTTP errors that the callers turn into one, so the caller tries the next server.
 */
public final class HttpClient {

    public static boolean enviandoDataNSR;
    public static String url = "https://api.clockservice.example/wcfrepv.svc";

    private HttpClient() {
    }

    /**
     * Receber um RequestData que contenha a URL, o token e o conteúdo a ser postado.
     * @param data
     */
    public static ResponseData Connect(RequestData data) throws IOException {
        ResponseData response = new ResponseData();

        try {
            HttpURLConnection connection = null;
            URL urlHttp = new URL(data.getURL());
            connection = (HttpURLConnection) urlHttp.openConnection();
            // Both the read and connect timeouts are 90 seconds, so a dead server can block a
            // caller for up to three minutes.
            connection.setReadTimeout(90 * 1000);
            connection.setConnectTimeout(90 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            //Se o token for preenchido, reenviar o token.
            if (!TextUtils.isEmpty(data.getToken())) {
                connection.setRequestProperty("Token", data.getToken());
            }
            //Remover as restrições de cabeçalhos se a versão do Android for menor que a API 9.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
                // On API levels 9 and above, restricted headers keep their default handling.
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
            }

            if (!TextUtils.isEmpty(data.getContent())) {
                // Enviar o conteúdo na solicitação de postagem HTTP.
                String jsonString = data.getContent();
                connection.setRequestProperty("Content-Type", "application/json");
                // With no body a zero fixed length is declared, so the POST is sent with no body.
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonString);
                writer.flush();
                writer.close();
                os.close();

            } else {
                connection.setRequestProperty("Content-Length", "0");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(0);
            }


            // Executar solicitação HTTP.
            connection.connect();
            // getResponseCode sends the request if it has not been sent already, so the headers
            // read below belong to this response.
            response.setStatusCode(connection.getResponseCode());

            // Carregar saida HTTP
            String returnData = "";

            //Tentar capturar o Token de retorno.
            String token = connection.getHeaderField("Token");
            if(!TextUtils.isEmpty(token)){
                response.setToken(token);
            }

            //Tentar pegar o lastModified da url
            String lastModified = connection.getHeaderField("Last-Modified");
            if (!TextUtils.isEmpty(lastModified)) {
                response.setLastModified(lastModified);
            }

            // Only a 200 response is read; other successful codes such as 204 leave the content
            // empty.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped when lines are concatenated, which is harmless for
                    // JSON bodies.
                    returnData += line;
                }
            } else {
                Log.e("HttpClient", data.getURL() + " HTTP ERROR: " + response.getStatusCode());
            }
            response.setContent(returnData);
            connection.disconnect();
        } catch (Exception e) {
            Log.e("HttpClient", "Total: " + e.getMessage());
            throw new IOException(e);
        }

        return response;
    }
}
