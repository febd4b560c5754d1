/*
 * Refreshes the local schedule table (QuadroHorario_TEMP) for the single active worker in the
 * background, using the first web service that returns a JSON body. doInBackground first fills
 * Trabalhador_TEMP from Trabalhador when it is empty. When exactly one worker is active, it posts
 * that worker's id, the company id and the last update date to each service in turn; otherwise it
 * only clears the temporary schedules. DeletaQuadrosESalvaData is the shared step that empties
 * QuadroHorario_TEMP and records the update date in one transaction. ConectaHorarios sends each
 * request and passes on the returned token, and desserializaJsonHorarios turns the "d" array into
 * rows.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.dao.DatabaseManager.StatusTransacao;
import br.com.melralin.repvpcs.model.QuadroHorario;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;
import br.com.melralin.repvpcs.model_temp.QuadroHorario_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCS_WebAtualizaQuadroDeHorarios extends AsyncTask<Context, Void, Boolean> {

    private Context context;

    /**
     * Returns true when the schedules were refreshed or cleared and the date saved. Returns false
     * when no service gave JSON or a transaction failed, and null if an exception escapes the
     * transactions. Only params[0] is read.
     */
    @Override
    protected Boolean doInBackground(Context... params) {
        context = params[0];
        final DatabaseManager dm = DatabaseManager.getInstance(context);
        final Relogio relogio = dm.getRelogio();
        // The service list is read once, before any transaction, and services are tried in the
        // order it returns them.
        final List<WebService> listaWebService = dm.ListarWebServices();

        try {
            StatusTransacao status = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {
                    boolean retorno = true;
                    //Verifica se temos trabalhadores temporarios. Caso não possuímos, sera necessario importar eles da tabela do trabalhador.
                    if (dm.Listar(Trabalhador_TEMP.class).size() == 0) {
                        List<Trabalhador> tabelaTrabalhador = dm.Listar(Trabalhador.class);
                        // The loop also checks retorno, so copying stops at the first failed
                        // insert; an empty Trabalhador table leaves retorno true and copies
                        // nothing.
                        for (int i = 0; i < tabelaTrabalhador.size() && retorno; i++) {
                            final Trabalhador_TEMP novoTrabalhador = new Trabalhador_TEMP(tabelaTrabalhador.get(i));
                            retorno = dm.InserirOuAtualizar(novoTrabalhador);
                        }
                    }
                    // Throwing, rather than returning Falha, is what makes the transaction roll
                    // back the copies already made.
                    if (!retorno)
                        throw new SQLException("Falha na transação - Rollback - PCS_WebAtualizaQuadroDeHorarios - 2");
                    return StatusTransacao.Sucesso;
                }
            });
            if (status == StatusTransacao.Sucesso) {
                // Only rows with Ativo true count. With none or more than one, no request is sent
                // and the else branch below just clears the schedules, stamped with the app's
                // current time.
                List<Trabalhador_TEMP> tabelaTrabalhador = dm.ListarQuando(Trabalhador_TEMP.class, "Ativo", true);
                if (tabelaTrabalhador.size()==1){
                    ResponseData response = null;

                    // Carrega e envia o json para o servidor
                    JSONObject jsonHorarios = new JSONObject();
                    try {
                        jsonHorarios.put("idTrabalhador", tabelaTrabalhador.get(0).Id);
                        jsonHorarios.put("idEmpresa", relogio.getIdEmpresa());
                        // Sends the date stored under AtualizacaoQuadroHorarios, the same key
                        // DeletaQuadrosESalvaData writes after each refresh.
                        jsonHorarios.put("data", dm.getConfiguracaoDatas("AtualizacaoQuadroHorarios"));

                    } catch (JSONException e) {
                        // A put failure is only printed, so the body is sent with whatever fields
                        // were added before it.
                        e.printStackTrace();
                    }
                    String strjsonHorarios = jsonHorarios.toString();

                    JSONObject jsonObject = null;
                    // Any exception, including the IOException that ConectaHorarios throws for a
                    // status of 400 or more, is logged to logNew.txt and the next service is
                    // tried.
                    for (WebService webService : listaWebService) {
                        try {
                            String token = new GeradorToken().GeraToken(context, webService.getURL());
                            response = ConectaHorarios(webService.getURL() + "/" + context.getString(R.string.QUADRO_HORARIOS), strjsonHorarios, token);
                            // Reset on each attempt, so a value from an earlier service cannot
                            // carry over when this body is empty.
                            jsonObject = null;
                            if (!TextUtils.isEmpty(response.getContent())) {
                                jsonObject = new JSONObject(response.getContent());
                            }
                            // A JSON body ends the loop. An empty body with status 204 clears and
                            // dates the temporary table, then refills it from the current
                            // QuadroHorario rows and returns at once, so alteraTotalAtu(8) below
                            // is skipped on that path.
                            if (jsonObject != null) {
                                break;
                            } else if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT && DeletaQuadrosESalvaData(dm, response.getLastModified()) == StatusTransacao.Sucesso) {
                                // Significa que nossa lista de Quadro de Horarios está atualizada:
                                // ela volta para a tabela temporária, que substitui a definitiva
                                List<QuadroHorario_TEMP> quadrosAtuais = new ArrayList<>();
                                for (QuadroHorario quadro : dm.Listar(QuadroHorario.class))
                                    quadrosAtuais.add(new QuadroHorario_TEMP(quadro));
                                // An empty QuadroHorario table counts as success without any
                                // insert.
                                return quadrosAtuais.isEmpty() || dm.Inserir(quadrosAtuais);
                            }
                        } catch (Exception e) {
                            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro Quadro de Horarios " + e.getMessage(), true);
                            e.printStackTrace();
                        }
                    }
                    // Without a JSON answer from any service the update fails and the schedules
                    // stay as they are.
                    status = jsonObject == null ? StatusTransacao.Falha : DeletaQuadrosESalvaData(dm, response.getLastModified());
                    // response is non-null whenever jsonObject is, since both were set in the
                    // iteration that broke the loop. The table is emptied and dated before
                    // parsing, so a null or empty result from desserializaJsonHorarios still
                    // leaves status Sucesso with no schedules.
                    if (jsonObject != null && status == StatusTransacao.Sucesso) {
                        final ArrayList<QuadroHorario_TEMP> quadros = desserializaJsonHorarios(jsonObject);
                        if (quadros != null && quadros.size() > 0) {
                            // The new rows are inserted in a transaction of their own, separate
                            // from the clearing above; throwing on a failed insert is what
                            // triggers its rollback.
                            status = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                                @Override
                                public StatusTransacao call() throws Exception {
                                    boolean auxretorno;
                                    //inserir (Lista de Quadro de Horarios)
                                    auxretorno = dm.Inserir(quadros);
                                    if (!auxretorno)
                                        throw new SQLException("Falha na transação - Rollback - PCS_WebAtualizaQuadroDeHorarios - 3");
                                    return StatusTransacao.Sucesso;
                                }
                            });
                        }
                    }
                } else {
                    status = DeletaQuadrosESalvaData(dm, CordovaApp.recuperaInstancia().getTime());
                }
            }

            // Adds this task's share, 8, to the update log total only on success.
            if (status == StatusTransacao.Sucesso)
                ClockService.recuperaInstancia().logAtualizacao.alteraTotalAtu(8);
            return status == StatusTransacao.Sucesso;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception escapes, for example from executarComoTransacao, so the
        // caller can receive null instead of a boolean.
        return null;

    }

    /**
     * Empties QuadroHorario_TEMP and upserts AtualizacaoQuadroHorarios, with the date checked by
     * VerificaERetornaDataValida, inside one transaction. Because of the &=, the upsert runs even
     * when the delete reports false; either false then throws, so both steps roll back together.
     * Any failure comes back as Falha instead of an exception.
     */
    private StatusTransacao DeletaQuadrosESalvaData(final DatabaseManager dm, final String data) {
        try {
            return dm.executarComoTransacao(new Callable<StatusTransacao>() {
                @Override
                public StatusTransacao call() throws Exception {
                    boolean auxretorno = dm.DeletarConteudoTabela(QuadroHorario_TEMP.class);
                    Configuracao_TEMP configuracao = new Configuracao_TEMP();
                    configuracao.Chave = "AtualizacaoQuadroHorarios";
                    configuracao.Valor = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(data);
                    auxretorno &= dm.InserirOuAtualizar(configuracao);
                    if (!auxretorno)
                        throw new SQLException("Falha na transação - Rollback - PCS_WebAtualizaQuadroDeHorarios - 1");
                    return StatusTransacao.Sucesso;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return StatusTransacao.Falha;
        }
    }

    /**
     * Throws IOException for any status of 400 or more, so the caller's loop moves on to the next
     * service; lower statuses, including 204, are returned. A failure while handing the response
     * token to GeradorToken.recebeToken is only printed, and the response is still returned.
     */
    private ResponseData ConectaHorarios(String url, String strJson, String token) throws IOException {
        RequestData requestData = new RequestData(token, url, strJson);
        ResponseData responseData = HttpClient.Connect(requestData);
        if (responseData.getStatusCode() >= 400) {
            throw new IOException("Http " + responseData.getStatusCode());
        }

        try {
            GeradorToken.recebeToken(responseData.getToken());
        } catch (Exception er) {
            er.printStackTrace();
        }
        return responseData;
    }

    /**
     * retorna um arraylist de Quadro_Horarios
     *
     * @param jsondados jsondados armazenado no servidor
     */

    private ArrayList<QuadroHorario_TEMP> desserializaJsonHorarios(JSONObject jsondados) {
        // Each element of "d" becomes one row: seven day flags, four alert times from the
        // HoraAlerta keys and four notification flags from the Status keys. An empty array, or any
        // element with a missing key or a wrong type, gives null instead of a partial list.
        try {
            // interação dos objetos (Quadro_Horarios)
            JSONArray arrayHorarios = jsondados.getJSONArray("d");
            if (arrayHorarios.length() > 0) {
                ArrayList<QuadroHorario_TEMP> listaQuadroHorarios = new ArrayList<>();

                for (int i = 0; i < arrayHorarios.length(); i++) {
                    JSONObject objJson = (JSONObject) arrayHorarios.get(i);
                    QuadroHorario_TEMP quadroHorario = new QuadroHorario_TEMP();

                    //boolean
                    quadroHorario.Domingo = objJson.getBoolean("Domingo");
                    quadroHorario.Segunda = objJson.getBoolean("Segunda");
                    quadroHorario.Terca = objJson.getBoolean("Terca");
                    quadroHorario.Quarta = objJson.getBoolean("Quarta");
                    quadroHorario.Quinta = objJson.getBoolean("Quinta");
                    quadroHorario.Sexta = objJson.getBoolean("Sexta");
                    quadroHorario.Sabado = objJson.getBoolean("Sabado");

                    //String
                    quadroHorario.IniExp = objJson.getString("HoraAlertaIniExp");
                    quadroHorario.SaiAlm = objJson.getString("HoraAlertaSaiAlm");
                    quadroHorario.RetAlm = objJson.getString("HoraAlertaRetAlm");
                    quadroHorario.FimExp = objJson.getString("HoraAlertaFimExp");

                    //boolean
                    quadroHorario.NotificaIniExp = objJson.getBoolean("StatusIniExp");
                    quadroHorario.NotificaSaiAlm = objJson.getBoolean("StatusSaiAlm");
                    quadroHorario.NotificaRetAlm = objJson.getBoolean("StatusRetAlm");
                    quadroHorario.NotificaFimExp = objJson.getBoolean("StatusFimExp");

                    listaQuadroHorarios.add(quadroHorario);
                }
                return listaQuadroHorarios;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
