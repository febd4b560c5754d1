/*
 * Obtains session tokens by posting a JSON hash, built from the stored clock record's ids and the
 * device IMEI, to a server endpoint. The static lastToken and timeToken are shared with other
 * request classes. recebeToken stores any non-empty token they receive along with a timestamp, and
 * GeraToken hands that token back while it is under 90 seconds old. Otherwise GeraToken, and
 * GeraNovoToken always, builds the hash and calls ConectaToken. ConectaToken posts it and turns
 * HTTP 400 or above into an IOException. GeraNovoTokenEnvioMarc posts to a different endpoint and
 * logs and swallows every failure, returning null.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.utils.ServicoCriptografia;
import br.com.praxio.repvpcs.R;

import java.io.IOException;

public class GeradorToken {

    /**
     * Starts empty, so the first GeraToken call always goes to the server; GerenciadorHTTP also
     * reads it directly to fill the Token header.
     */
    public static String lastToken = "";

    /**
     * Milliseconds of elapsedRealtime at the last recebeToken, so the 90 second window is not
     * affected by wall-clock changes.
     */
    public static long timeToken;
    public GeradorToken() { }

    public static void recebeToken(String token) {
        // A response without a Token header leaves the previous token and its timestamp untouched.
        if(TextUtils.isEmpty(token)) {
            return;
        }
        lastToken = token;
        timeToken = SystemClock.elapsedRealtime();
    }

    /**
     * Example: a token stored at elapsed 100000 ms is reused on a call at 185000 (85000 < 90000)
     * but not at 191000. A token fetched here is returned without being cached; only recebeToken
     * updates the cache.
     */
    public String GeraToken(Context context, String endereco) throws IOException {
        // Reaproveita o último token enquanto tiver menos de 90 segundos
        if((SystemClock.elapsedRealtime() - timeToken) < (90 * 1000) && !TextUtils.isEmpty(lastToken)) {
            return lastToken;
        }
        String hash = GeraHashEnvioMarc(context);
        // No clock record or a failure while building the hash gives null without any network
        // call.
        if(hash == null) return null;
        // endereco is the base URL; the endpoint name comes from a string resource and is appended
        // after a slash.
        endereco += "/" + context.getString(R.string.START_SESSION);
        return ConectaToken(endereco, hash);
    }

    /**
     * Same as GeraToken but never reuses the cached token.
     */
    public String GeraNovoToken(Context context, String endereco) throws IOException {
        String hash = GeraHashEnvioMarc(context);
        if(hash == null) return null;
        endereco += "/" + context.getString(R.string.START_SESSION);
        return ConectaToken(endereco, hash);
    }

    /**
     * Monta o hash no formato idRelogio_idEmpresa_imei.
     */
    private String GeraHashEnvioMarc(Context context) {
        // Any exception from the database lookup lands in the outer catch, is logged and yields
        // null.
        try {

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            Relogio relogio = databaseManager.getRelogio();
            if (relogio == null) {
                return null;
            }
            String idRel = String.valueOf(relogio.getId());
            String idEmpre = String.valueOf(relogio.getIdEmpresa());

            // An IMEI failure does not abort: the literal text null is sent instead, e.g. clock 7
            // and company 3 give 7_3_null.
            String imei = "null";
            try {
                imei = CordovaApp.recuperaInstancia().adquireIMEI();
            } catch (Exception e) {
                CordovaApp.gravaLogTxtStatic("logNew.txt",
                        "Erro ao ober imei, vai enviar GeraHashEnvioMarc imei NULL " + e.getMessage(),
                        true);
                imei = "null";
            }
            return idRel + "_" + idEmpre + "_" + imei;
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt",
                    "erro ao gerar hash GeraHashEnvioMarc " + e.getMessage(),
                    true);
        }

        return null;
    }

    private String GeraHashInicioSessao(Context context) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        Relogio relogio = databaseManager.getRelogio();
        if (relogio == null) {
            return null;
        }
        String idRel = String.valueOf(relogio.getId());
        String idEmpre = String.valueOf(relogio.getIdEmpresa());

        int tempoDeEspera = 5;

        String dataDoServidor = null;
        while (dataDoServidor == null && tempoDeEspera > 0) {
            try {
                CordovaApp app = CordovaApp.recuperaInstancia();
                dataDoServidor = app.getTime();
                if (dataDoServidor == null) {
                    Thread.sleep(1000);
                    tempoDeEspera--;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }

        if (TextUtils.isEmpty(dataDoServidor)) return null;

        String[] strings = dataDoServidor.split(" ");
        String concatNSR = idRel + strings[0] + idEmpre;

        String concatNSRHash = "";
        try {
            concatNSRHash = ServicoCriptografia.criptografaAES(concatNSR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Intercala hora, minuto e segundo no hash
        String[] hhmmss = strings[1].split(":");
        String nsrModificado = concatNSRHash.substring(0, 11) + hhmmss[0] +
                concatNSRHash.substring(11, 22) + hhmmss[1] +
                concatNSRHash.substring(22, 33) + hhmmss[2] +
                concatNSRHash.substring(33, 44) + idRel;
        try {
            return ServicoCriptografia.criptografaAES(nsrModificado);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String ConectaToken(String url, String hash) throws IOException {
        // The body is built by string concatenation, and newlines are removed from the whole JSON
        // text.
        String hash_json = "{\"hash\":\"" + hash + "\"}";

        hash_json = hash_json.replace("\n", "");
        // A null token makes HttpClient send no Token header.
        RequestData request = new RequestData(null, url, hash_json);
        ResponseData response = HttpClient.Connect(request);
        // Codes below 400 other than 200 reach the return with an empty body, and whatever token
        // header the response carried is returned.
        if (response.getStatusCode() >= 400) {
            throw new IOException("Http " + response.getStatusCode());
        }
        return response.getToken();
    }

    /**
     * Unlike GeraNovoToken, this posts to the TOKEN_ENVIA_MARCACAO endpoint and reports errors
     * only in logNewMarc.txt.
     */
    public String GeraNovoTokenEnvioMarc(Context context, String endereco) {
        try {
            String hash = GeraHashEnvioMarc(context);
            if (hash == null) {
                CordovaApp.gravaLogTxtStatic("logNewMarc.txt",
                        "GeraHashEnvioMarc retornou null ", true);
                return null;
            }
            endereco += "/" + context.getString(R.string.TOKEN_ENVIA_MARCACAO);
            return ConectaToken(endereco, hash);

        } catch (IOException ex) {
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt",
                    "erro GeraNovoTokenEnvioMarc IO" + ex.getMessage(),
                    true);
        } catch (Exception ex) {
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt",
                    "erro GeraNovoTokenEnvioMarc " + ex.getMessage(),
                    true);
        }
        return null;
    }
}
