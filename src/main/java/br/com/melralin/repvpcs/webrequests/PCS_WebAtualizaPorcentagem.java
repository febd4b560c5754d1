/*
 * Fetches per-company settings from the first configured web service that answers, and stores each
 * value in the local settings table. `doInBackground` posts the company id to each service URL in
 * turn, renewing the token once on an empty reply. It then takes fields from the response's "d"
 * value: the selfie percentage, a confirmation message, a time-lock flag, an optional setting, an
 * LGPD flag, a GPS refresh time and a nested "mob" object of location and network switches. Each
 * group is written through `DatabaseManager.executarComoTransacao`. The private helpers share the
 * `context` field, which is set at the start of `doInBackground`.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;
import br.com.melralin.repvpcs.modulos.configuracao.BloquearNetworkProvider;
import br.com.melralin.repvpcs.modulos.configuracao.BloqueioListenerLocalizacao;
import br.com.melralin.repvpcs.modulos.configuracao.DesbloquearNetworkOnline;
import br.com.melralin.repvpcs.modulos.configuracao.GravarUltimaLocalizacao;
import br.com.melralin.repvpcs.modulos.configuracao.RejeitarLocalizacaoPrecisao;
import br.com.melralin.repvpcs.modulos.configuracao.SemGetLastKnownLocation;
import br.com.melralin.repvpcs.modulos.configuracao.SplashScreenTempo;
import br.com.melralin.repvpcs.modulos.configuracao.TempoAtualizaHorarioNaHome;
import br.com.melralin.repvpcs.modulos.configuracao.TresUltimasLocalizacoes;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The task takes a `Context` as its first argument and returns true only when the percentage
 * transaction reports `Sucesso`. It returns false when no service answered, the percentage could
 * not be read, or any unguarded step threw.
 */
public class PCS_WebAtualizaPorcentagem extends AsyncTask<Context, Void, Boolean> {

    /**
     * Assigned from the task argument before anything else runs, and read later by the
     * `setInstance` calls inside `controleConfiguracaoJSON`'s callable.
     */
    private Context context;

    /**
     * Fallback result when no usable response was found or processing threw; it stays false.
     */
    final boolean success = false;

    @Override
    protected Boolean doInBackground(Context... arg) {
        context = arg[0];
        // The same manager is used for the read of the clock and service list and for every later
        // write.
        DatabaseManager dm = DatabaseManager.getInstance(context);

        Relogio relogio = dm.getRelogio();
        List<WebService> listaLinks = dm.ListarWebServices();
        // Request body built by hand, e.g. company id 7 gives {"idEmpresa":7}.
        String JSONEnviado = "{\"idEmpresa\":" + relogio.getIdEmpresa() + "}";
        ResponseData resposta = null;
        JSONObject jsonResposta = null;
        // Services are tried in list order, and the loop stops at the first that yields a non-null
        // response. A thrown exception, including the `IOException` for HTTP 400 and above, skips
        // the token-renewal retry and moves on to the next service.
        for (WebService item : listaLinks) {

            try {
                //Obtemos o último token da empresa referente a URL
                final GeradorToken gerador = new GeradorToken();
                String authorization = gerador.GeraToken(context, item.getURL());
                //Conectamos a URL e capturarmos a resposta
                resposta = ConectaPorcent(item.getURL() + "/" + context.getString(R.string.GET_PORCENTAGEM_SELFIE), JSONEnviado, authorization);
                // A null result means status 204 or empty content, so the token is renewed and the
                // same request is sent once more.
                if (resposta == null) {
                    //Renovamos o token
                    authorization = gerador.GeraNovoToken(context, item.getURL());
                    resposta = ConectaPorcent(item.getURL() + "/" + context.getString(R.string.GET_PORCENTAGEM_SELFIE), JSONEnviado, authorization);
                }
                if (resposta != null) {
                    //tratamos o conteudo JSON recebido
                    jsonResposta = (resposta.getContent() == null) ? null : new JSONObject(resposta.getContent());
                }
                // Leaving here keeps `resposta` and `jsonResposta` from this service for the
                // processing below.
                if (resposta != null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Final copy so the anonymous callable below can capture it.
        final JSONObject finalJsonResposta = jsonResposta;
        if (finalJsonResposta != null) {
            try {
                // With "d" as a JSON array of quoted strings, Android's `getString` returns the
                // array text, e.g. ["50","Msg","1",...]. The parser then yields 50, or -1 when
                // parsing fails.
                final String porcentagem = String.valueOf(desserializaJsonPorcentagem(finalJsonResposta));
                final String strdate = resposta.getLastModified();

                // Splitting that text on double quotes puts the first, second and third elements
                // at indexes 1, 3 and 5, so index 3 is the second element. This call has no guard
                // of its own, so an exception here skips every later step and the task returns
                // false.
                cadastraMensagem(dm, finalJsonResposta.getString("d").split("\"")[3]);

                // Wrapped separately so a missing third element only logs and does not stop the
                // remaining settings.
                try{
                controleTravasHorarioFuturo(dm, finalJsonResposta.getString("d").split("\"")[5]);
                }catch (Exception e){
                    CordovaApp.gravaLogTxtStatic("logTrava.txt", "Não foi obtido a Flag de trava de horario " + e.getMessage());
                }
                try{
                    // Unlike the quote split above, this reads the sixth array element (index 5)
                    // directly.
                    controleConfiguracaoOpcional(dm, finalJsonResposta.getJSONArray("d").getString(5));
                } catch (Exception e){
                    CordovaApp.gravaLogTxtStatic("logTrava.txt", "Não foi obtido a Flag de trava de horario " + e.getMessage());
                }

                // An exception while reading element 6 is not caught locally and ends the task
                // with false. Failures inside the helper are caught there.
                controleConfiguracaoJSON(dm, finalJsonResposta.getJSONArray("d").getString(6));

                DatabaseManager.StatusTransacao transacao = DatabaseManager.StatusTransacao.Sucesso;
                // With -1 no transaction runs, `transacao` stays `Sucesso`, and the task still
                // returns true without writing the percentage, date, LGPD or GPS keys.
                if (!porcentagem.equals("-1"))
                    transacao = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                        @Override
                        public DatabaseManager.StatusTransacao call() throws Exception {
                            // One temporary object is reused: `Chave` and `Valor` are reassigned
                            // before each write, so each insert stores the pair set just before
                            // it.
                            Configuracao_TEMP configuracao = new Configuracao_TEMP();
                            configuracao.Chave = "porcentagemSelfie";
                            configuracao.Valor = porcentagem;
                            // Starts true and is ANDed with each insert result, so any false
                            // insert turns the outcome into `Falha`.
                            boolean registrosAfetados = true;
                            registrosAfetados &= dm.InserirOuAtualizar(configuracao);

                            configuracao.Chave = "AtualizacaoPSelfie";
                            // The Last-Modified value of the response is passed through
                            // `VerificaERetornaDataValida` before being stored.
                            configuracao.Valor = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(strdate);
                            registrosAfetados &= dm.InserirOuAtualizar(configuracao);
                            // The `finally` block always writes this key with whatever value is
                            // set, so a parse error stores "false". The flag in `CordovaApp` is
                            // cleared after every write.
                            configuracao.Chave = "podePedirLGPD";
                            try {
                                configuracao.Valor = String.valueOf(desserializaJsonLGPD(finalJsonResposta));
                                CordovaApp.gravaLogTxtStatic("logNew.txt", "podePedirLGPD = '" + configuracao.Valor + "'");
                                registrosAfetados &= dm.InserirOuAtualizar(configuracao);
                            } catch (Exception e){
                                configuracao.Valor = "false";
                                CordovaApp.gravaLogTxtStatic("logNew.txt", "podePedirLGPD = 'false' | erro no atualiza dados empresa: " + e.getMessage());
                            } finally {
                                registrosAfetados &= dm.InserirOuAtualizar(configuracao);
                                CordovaApp.CARREGOU_FLAG_LGPD = false;
                            }
                            //atualiza o tempo de sincronização do GPS
                            try {
                                System.out.println("TempoAtualizar GPS TRY");
                                // GPS refresh time is the fifth array element (index 4). A
                                // non-integer stores "0". The result of this insert does not
                                // change the returned status.
                                JSONArray jsonArray = finalJsonResposta.getJSONArray("d");
                                configuracao.Chave = "TempoAtualizarGPS";
                                try {
                                    configuracao.Valor = String.valueOf(jsonArray.getInt(4));
                                } catch (Exception e) {
                                    configuracao.Valor = "0";
                                    CordovaApp.gravaLogTxtStatic("logNew.txt", "TempoAtualizarGPS em atualiza porcentagem: " + e.getMessage());
                                } finally {
                                    dm.InserirOuAtualizar(configuracao);
                                }
                                System.out.println("TempoAtualizar VALOR " + configuracao.Valor);
                                // The GPS sync is restarted from a `Configuracao` built from the
                                // temporary object, which at this point holds `TempoAtualizarGPS`
                                // and its value.
                                CordovaApp.recuperaInstancia().resetarSincronizacaoGPS(new Configuracao(configuracao));
                            } catch (Exception e) {
                                CordovaApp.gravaLogTxtStatic("logNew.txt", "TempoAtualizarGPS em atualiza porcentagem jsonArray talvez?: " + e.getMessage());
                            }

                            if (!registrosAfetados)
                                return DatabaseManager.StatusTransacao.Falha;
                            else
                                return DatabaseManager.StatusTransacao.Sucesso;
                        }
                    });
                // The update counter goes up by one only on a successful transaction, including
                // the case where no transaction ran because the percentage was -1.
                if (transacao == DatabaseManager.StatusTransacao.Sucesso) {
                    ClockService.recuperaInstancia().logAtualizacao.alteraTotalAtu(1);
                }
                return transacao == DatabaseManager.StatusTransacao.Sucesso;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Sends the request and returns the response only when it has non-empty content. It returns
     * null for status 204 or empty content and throws `IOException` for status 400 and above. A
     * new token in the response is handed to `GeradorToken`.
     */
    private ResponseData ConectaPorcent(String URL, String JSONEnviado, String token) throws IOException {
        // conecta ao server e guarda a resposta na classes "ResponseData";
        ResponseData resp = null;
        RequestData req = new RequestData(token, URL, JSONEnviado);
        resp = HttpClient.Connect(req);

        // When the first reply has no content, more requests go out: one to test for content and
        // one to fetch it, then one each for Last-Modified and the status code. These fields can
        // come from different replies.
        if (resp.getContent() == null) {

            if (HttpClient.Connect(req).getContent() != null) {
                resp.setContent(HttpClient.Connect(req).getContent());
            }
            resp.setLastModified(HttpClient.Connect(req).getLastModified());
            resp.setStatusCode(HttpClient.Connect(req).getStatusCode());
        }

        // Status is checked in order: 400 or above throws, 204 returns null, and -1 triggers one
        // fresh request whose result replaces `resp`.
        if (resp.getStatusCode() >= 400) {
            throw new IOException("Http " + resp.getStatusCode());
        } else if (resp.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
            return null;
        } else if (resp.getStatusCode() == -1) { //espera de conexão..
            resp = HttpClient.Connect(req);
        }

        // Empty or null content returns null, which the caller treats as a reason to renew the
        // token.
        if (TextUtils.isEmpty(resp.getContent())) {
            return null;
        } else {
            try {
                // Failure to take the token is only printed, and the response is still returned.
                GeradorToken.recebeToken(resp.getToken());//recebe possivel novo token
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    //analisa o JSON da resposta para a porcentagem;
    private int desserializaJsonPorcentagem(JSONObject jsonObject) {
        // Index 1 of the quote split is the first array element: ["50",...] gives 50. Any
        // exception, such as a non-numeric value or too few parts, yields -1, which the caller
        // uses to skip the transaction.
        try {
            return Integer.parseInt(jsonObject.getString("d").split("\"")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * True only when the fourth element (index 3) is exactly "True". The comparison is
     * case-sensitive, so "true" yields false, and a missing element also yields false.
     */
    private boolean desserializaJsonLGPD(JSONObject jsonObject){
        try {
            return jsonObject.getJSONArray("d").getString(3).equals("True");
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores `msg` under `msgConfirmacao` in its own transaction. A false insert throws
     * `SQLException` inside the callable. Any exception is only printed, so the caller carries on.
     */
    private void cadastraMensagem(final DatabaseManager dm, final String msg) {
        try {
            DatabaseManager.StatusTransacao transacao = DatabaseManager.StatusTransacao.Sucesso;
            transacao = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    Configuracao configuracao = new Configuracao();
                    configuracao.setChave("msgConfirmacao");
                    configuracao.setValor(msg);
                    boolean registrosAfetados = true;
                    registrosAfetados &= dm.InserirOuAtualizar(configuracao);
                    if (!registrosAfetados)
                        throw new SQLException("Falha na transação -cadastraMensagem");
                    else
                        return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the third quoted element under `usarTravasHorario` in its own transaction. An insert
     * returning false throws inside the callable, and errors are printed and logged to a text
     * file.
     */
    private void controleTravasHorarioFuturo(final DatabaseManager dm, final String msg) {
        try {
            DatabaseManager.StatusTransacao transacao = DatabaseManager.StatusTransacao.Sucesso;
            transacao = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    Configuracao configuracao = new Configuracao();
                    configuracao.setChave("usarTravasHorario");
                    configuracao.setValor(msg);
                    boolean registrosAfetados = true;
                    registrosAfetados &= dm.InserirOuAtualizar(configuracao);
                    Log.d("TRAVA",msg);
                    if (!registrosAfetados)
                        throw new SQLException("Falha na transação -cadastraMensagem");
                    else
                        return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro com o cadastro da flag de travas de Horário " + e.getMessage());
        }
    }
    /**
     * Stores the value under `ConfiguracaoOpcional`. If the insert returns false, it tries once
     * more with "0". The callable reports `Sucesso` either way, so only a thrown exception reaches
     * the log.
     */
    private void controleConfiguracaoOpcional(final DatabaseManager dm, final String msg) {
        try {
            DatabaseManager.StatusTransacao transacao = DatabaseManager.StatusTransacao.Sucesso;
            transacao = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    Configuracao configuracao = new Configuracao();
                    configuracao.setChave("ConfiguracaoOpcional");
                    configuracao.setValor(msg);
                    boolean registrosAfetados = dm.InserirOuAtualizar(configuracao);
                    Log.d("ConfiguracaoOpcional",msg);
                    if (!registrosAfetados){
                        configuracao.setValor("0");
                        registrosAfetados = dm.InserirOuAtualizar(configuracao);
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro com o cadastro da flag de travas de Horário " + e.getMessage());
        }
    }

    /**
     * Reads the "mob" object from the seventh element and writes nine settings in one transaction.
     * Each setting falls back to a default when its field is absent or not an integer. After each
     * write, the matching module reloads through `setInstance`, and any error from it is ignored.
     */
    private void controleConfiguracaoJSON (final DatabaseManager dm, final String jsonString) {
        try {
            DatabaseManager.StatusTransacao transacao = DatabaseManager.StatusTransacao.Sucesso;
            transacao = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    CordovaApp.gravaLogTxtStatic("logNew.txt", "JSON do servidor = " + jsonString,true);

                      // If parsing fails, this empty object remains, so every `getInt` below
                      // throws and all nine settings take their defaults ("false" or "0").
                      JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject = new JSONObject(jsonString).getJSONObject("mob");
                    } catch (Exception e) {
                        CordovaApp.gravaLogTxtStatic("logConfiguracao.txt", "JSON do servidor" + e.getMessage(),true);
                    }

                    // A single object is reused. Its key is set before `getInt` can throw, so each
                    // catch block stores its default under the correct key.
                    Configuracao configuracao = new Configuracao();

                    try{
                        configuracao.setChave("sem_get_last_known_location");
                        // Flag fields map 1 to "true" and any other integer to "false", e.g. 2
                        // gives "false".
                        configuracao.setValor(jsonObject.getInt("sem_get_last_known_location") == 1 ? "true" : "false");
                    } catch (Exception e) {
                        configuracao.setValor("false");
                    } finally {
                         dm.InserirOuAtualizar(configuracao);
                        // Runs after the write so the module reads the value just stored.
                        try { SemGetLastKnownLocation.setInstance(context); } catch (Exception e) { }
                    }

                    try{
                        configuracao.setChave("splash_screen_tempo");
                        // Numeric fields are stored as decimal text, e.g. 3 becomes "3". A missing
                        // field stores "0".
                        configuracao.setValor(String.valueOf(jsonObject.getInt("splash_screen_tempo")));
                    } catch (Exception e) {
                        configuracao.setValor("0");
                    } finally {
                        dm.InserirOuAtualizar(configuracao);
                        try { SplashScreenTempo.setInstance(context); } catch (Exception e) { }
                    }

                    try{
                        configuracao.setChave("tempo_atualiza_horario_na_home");
                        configuracao.setValor(String.valueOf(jsonObject.getInt("tempo_atualiza_horario_na_home")));
                    } catch (Exception e) {
                        configuracao.setValor("0");
                    } finally {
                        dm.InserirOuAtualizar(configuracao);
                        try { TempoAtualizaHorarioNaHome.setInstance(context); } catch (Exception e) { }
                    }

                    try{
                        configuracao.setChave("bloqueio_listener_localizacao");
                        configuracao.setValor(jsonObject.getInt("bloqueio_listener_localizacao") == 1 ? "true" : "false");
                    } catch (Exception e) {
                        configuracao.setValor("false");
                    } finally {
                        dm.InserirOuAtualizar(configuracao);
                        try { BloqueioListenerLocalizacao.setInstance(context); } catch (Exception e) { }
                    }

                    try{
                        configuracao.setChave("rejeitar_localizacao_precisao");
                        configuracao.setValor(jsonObject.getInt("rejeitar_localizacao_precisao") == 1 ? "true" : "false");
                    } catch (Exception e) {
                        configuracao.setValor("false");
                    } finally {
                        dm.InserirOuAtualizar(configuracao);
                        try { RejeitarLocalizacaoPrecisao.setInstance(context); } catch (Exception e) { }
                    }

                    try{
                        configuracao.setChave("bloquear_network_provider");
                        configuracao.setValor(jsonObject.getInt("bloquear_network_provider") == 1 ? "true" : "false");
                    } catch (Exception e) {
                        configuracao.setValor("false");
                    } finally {
                        dm.InserirOuAtualizar(configuracao);
                        try { BloquearNetworkProvider.setInstance(context); } catch (Exception e) { }
                    }

                    try{
                        configuracao.setChave("tres_ultimas_localizacoes");
                        configuracao.setValor(jsonObject.getInt("tres_ultimas_localizacoes") == 1 ? "true" : "false");
                    } catch (Exception e) {
                        configuracao.setValor("false");
                    } finally {
                        dm.InserirOuAtualizar(configuracao);
                        try { TresUltimasLocalizacoes.setInstance(context); } catch (Exception e) { }
                    }

                    try{
                        configuracao.setChave("gravar_ultima_localizacao");
                        configuracao.setValor(jsonObject.getInt("gravar_ultima_localizacao") == 1 ? "true" : "false");
                    } catch (Exception e) {
                        configuracao.setValor("false");
                    } finally {
                        dm.InserirOuAtualizar(configuracao);
                        try { GravarUltimaLocalizacao.setInstance(context); } catch (Exception e) { }
                    }

                    try{
                        // The result is true when the flag is 1 or when this device's `Relogio` id
                        // appears in `desbloquear_network_offline_relogios`. That field is a JSON
                        // string holding an object with a "d" array. For example, id 12 with
                        // {"d":[3,12]} gives true.
                        configuracao.setChave("desbloquear_network_offline");
                        boolean contem = false;
                        if (jsonObject.getInt("desbloquear_network_offline") == 1)
                            contem = true;
                        // The id list is consulted only when the flag is not 1. Any error in
                        // reading it leaves the value false.
                        if (!contem){
                            try{
                                int idRelogio = dm.getRelogio().getId();
                                JSONArray jsonArray = new JSONObject(jsonObject.getString("desbloquear_network_offline_relogios")).getJSONArray("d");
                                for(int i=0; i<jsonArray.length();i++){
                                    if(jsonArray.getInt(i)==idRelogio) {contem = true; break; }

                                }
                            } catch (Exception e) { }
                        }
                        configuracao.setValor(contem ? "true" : "false");
                    } catch (Exception e) {
                        // When the flag field is missing or not an integer, the id list alone
                        // decides the value.
                        boolean contem = false;
                        try{
                            int idRelogio = dm.getRelogio().getId();
                            JSONArray jsonArray = new JSONObject(jsonObject.getString("desbloquear_network_offline_relogios")).getJSONArray("d");
                            for(int i=0; i<jsonArray.length();i++){
                                if(jsonArray.getInt(i)==idRelogio) {contem = true; break; }

                            }
                        } catch (Exception err) { }
                        configuracao.setValor(contem ? "true" : "false");
                    } finally {

                        dm.InserirOuAtualizar(configuracao);
                        try { DesbloquearNetworkOnline.setInstance(context); } catch (Exception e) { }
                    }

                    // Returned whatever the individual inserts reported, so the outer catch sees
                    // only errors that escape the callable.
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro com o cadastro da flag de travas de Horário " + e.getMessage());
        }
    }
}
