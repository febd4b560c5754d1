/*
 * Downloads the clock settings from the first web service that returns a JSON body and stores them
 * locally. doInBackground tries each configured service with a new token and takes the "d" object.
 * It merges that object into the stored Relogio through desserializaJsonRelogio. It then writes
 * the Relogio and a set of Configuracao keys in one transaction: GPS, photo, time zone, daylight
 * saving period, QR code, badge, fence, face recognition and ID prompt. ConverteData and
 * ProcuraSeparador turn the server's "/Date(millis±offset)/" text into a formatted date, and
 * ConectaRelogio performs each request and passes on the returned token.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.dao.DatabaseManager.StatusTransacao;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.WebService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class PCS_WebAtualizaRelogio extends AsyncTask<Context, Void, Boolean> {

    private Context context;

    /**
     * Returns true only when the transaction reports Sucesso. Returns false when no service gave
     * JSON, when the transaction failed, or when any step after the loop threw.
     */
    @Override
    protected Boolean doInBackground(Context... params) {
        context = params[0];
        final DatabaseManager dm = DatabaseManager.getInstance(context);
        JSONObject jsonDados = null;
        ResponseData response = null;
        // Conecta até conseguir com o webservice
        for (WebService webService : dm.ListarWebServices()) {
            try {
                GeradorToken geradorToken = new GeradorToken();
                // GeraNovoToken is called a second time when the first call gives null; the result
                // of that second call is sent as it is.
                String token = geradorToken.GeraNovoToken(context, webService.getURL());
                if (token == null) {
                    token = geradorToken.GeraNovoToken(context, webService.getURL());
                }
                // The request carries no body. Any exception, such as the IOException for a status
                // of 400 or more, is printed and the next service is tried; the first non-empty
                // JSON body stops the loop.
                response = ConectaRelogio(webService.getURL() + "/RecuperaRelogioComCERGPSFlagPedeMatricula", null, token);

                if (!TextUtils.isEmpty(response.getContent())) {
                    jsonDados = new JSONObject(response.getContent());
                } else {
                    jsonDados = null;
                }

                if (jsonDados != null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonDados != null){
            try {
                final JSONObject jsonObject = jsonDados.getJSONObject("d");
                final Relogio relogio = desserializaJsonRelogio(jsonObject, dm);
                // The response's Last-Modified value, not the device clock, becomes the
                // AtualizacaoRelogio date.
                final String serverdate = response.getLastModified();

                // Every upsert runs even after one fails, because the results are combined with
                // &=. Any false makes the callable return Falha instead of throwing.
                StatusTransacao status = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                    @Override
                    public StatusTransacao call() throws Exception {
                        Configuracao configuracao = new Configuracao();
                        configuracao.Chave = "AtualizacaoRelogio";
                        configuracao.Valor = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(serverdate);
                        boolean retorno = dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "UsaGps";
                        configuracao.Valor = relogio.getUsaGPS();
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "requerFoto";
                        configuracao.Valor = relogio.getRequerFoto();
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "fotoDadosMobile";
                        configuracao.Valor = relogio.getFotoDadosMobile();
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "FusoHorario";
                        // The time zone and daylight saving values are taken as text straight from
                        // the JSON, not from the Relogio.
                        configuracao.Valor = jsonObject.getString("Fuso");
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "HorarioVerao";
                        configuracao.Valor = jsonObject.getString("HorarioVerao");
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "InicioHorarioVerao";
                        configuracao.Valor = jsonObject.getString("DataInicio");
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "InicioHorarioVerao";
                        // ConverteData gives "dd/MM/yyyy HH:mm:ss" text, or an empty string when
                        // the input is empty or cannot be parsed.
                        configuracao.Valor = ConverteData(jsonObject.getString("DataInicio"));
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "FimHorarioVerao";
                        configuracao.Valor = ConverteData(jsonObject.getString("DataFim"));
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        // Emissao de Moldura QR Code
                        configuracao = new Configuracao();
                        configuracao.Chave = "RequerMoldura";
                        configuracao.Valor = relogio.getRequerMoldura();
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        // Emissao de Moldura QR Code
                        configuracao = new Configuracao();
                        configuracao.Chave = "RequerQRCode";
                        configuracao.Valor = relogio.getRequerQRCode();
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        // Esqueci meu Cracha
                        configuracao = new Configuracao();
                        configuracao.Chave = "EsqueciCracha";
                        configuracao.Valor = relogio.getRequerEsqueciCracha();
                        retorno &= dm.InserirOuAtualizar(configuracao);
                        // Delimitacao de Cerca por endereço
                        configuracao = new Configuracao();
                        configuracao.Chave = "requerCerca";
                        configuracao.Valor = relogio.getRequerCerca();
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "requerRecFacial";
                        configuracao.Valor = relogio.getReconhecimentoFacial();
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        configuracao = new Configuracao();
                        configuracao.Chave = "PedeMatriculaPreferencia";
                        // Only the exact text "1" maps to "true"; any other value, such as "0" or
                        // an empty string, maps to "false". The value is logged and applied
                        // through alterarPreferenciaBaterPonto, together with the QR code and face
                        // recognition flags, before it is saved.
                        configuracao.Valor = jsonObject.getString("PedirMatricula").equals("1") ? "true" : "false";
                        CordovaApp.gravaLogTxtStatic("logConfiguracao.txt", "Configuração do Servidor Pedir Matricula: " + configuracao.Valor + "\n", true);
                        CordovaApp.recuperaInstancia().alterarPreferenciaBaterPonto(configuracao.Valor, relogio.getRequerQRCode(), relogio.getReconhecimentoFacial());
                        retorno &= dm.InserirOuAtualizar(configuracao);

                        // The merged Relogio is saved last, in the same transaction as the keys.
                        retorno &= dm.InserirOuAtualizar(relogio);

                        return retorno ? StatusTransacao.Sucesso : StatusTransacao.Falha;
                    }
                });
                if (status == StatusTransacao.Sucesso) {
                    // Only after a successful write are the service time zones refreshed and 2
                    // added to the update log total; the log can be null, hence the check.
                    CordovaApp.recuperaInstancia().atualizaFusosServico();
                    if (ClockService.recuperaInstancia().logAtualizacao!=null)
                    ClockService.recuperaInstancia().logAtualizacao.alteraTotalAtu(2);
                }
                return status == StatusTransacao.Sucesso;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Example: "/Date(1700000000000-0300)/" loses its wrapper and becomes "1700000000000-0300".
     * The separator splits it into the milliseconds "1700000000000" and the offset "-0300".
     * Removing the zeros from the offset gives "-3", so the date is formatted in zone GMT-3. An
     * empty input, or any parse error, returns "".
     */
    private String ConverteData(String stringData) {
        String finalData = "";
        try {
            if (!stringData.equals("")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                stringData = stringData.replace("/Date(", "").replace(")/", "");
                String data = stringData.substring(0, ProcuraSeparador(stringData));
                String timeZone = stringData.substring(ProcuraSeparador(stringData), stringData.length()).replace("0", "");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
                Date date = new Date(Long.parseLong(data));
                finalData = dateFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalData;
    }

    /**
     * Finds where the milliseconds end and the offset begins: '-' first, then '+', otherwise the
     * end of the text (no offset).
     */
    private int ProcuraSeparador(String stringData) {
        int IndexSeparador = stringData.indexOf("-");
        if (IndexSeparador == -1) {
            IndexSeparador = stringData.indexOf("+");
        }
        if (IndexSeparador == -1) {
            // With no sign, all of it is the milliseconds and the zone is plain "GMT".
            IndexSeparador = stringData.length();
        }

        return IndexSeparador;
    }

    /**
     * A status of 400 or more throws IOException. A non-empty body passes the response token to
     * GeradorToken.recebeToken, where failures are only printed, and the response is returned. An
     * empty body returns null and the token is not passed on.
     */
    private ResponseData ConectaRelogio(String url, String strJson, String token) throws IOException {
        RequestData requestData = new RequestData(token, url, strJson);
        ResponseData responseData = HttpClient.Connect(requestData);
        if (responseData.getStatusCode() >= 400) {
            throw new IOException("Http " + responseData.getStatusCode());
        }
        if (!TextUtils.isEmpty(responseData.getContent())) {
            try {
                GeradorToken.recebeToken(responseData.getToken());
            } catch (Exception er) {
                er.printStackTrace();
            }
            return responseData;
        }
        return null;
    }

    /**
     * retorna o relogio
     *
     * @param jsondados o jsonobject
     */

    public Relogio desserializaJsonRelogio(JSONObject jsondados, DatabaseManager dm) {

        // Starts from the Relogio already stored, so fields absent from the response keep their
        // local values; id, status, description, company, password and the feature flags are
        // overwritten. A missing key or a wrong type ends in the catch, and null is returned.
        try {

            Relogio relogio = dm.getRelogio();

            relogio.setId(jsondados.getInt("Id"));
            relogio.setStatus(jsondados.getInt("Status"));
            relogio.setDescricao(jsondados.getString("Descricao"));
            relogio.setNomeEmpresa(jsondados.getString("Empresa"));
            relogio.setSenha(jsondados.getString("Senha"));

            // The stored responsible name is kept when the field reads as the text "null", which
            // is what getString gives for a JSON null.
            String responsavel = jsondados.getString("Responsavel");
            if (!responsavel.equals("null")){
                relogio.setNomeResponsavel(jsondados.getString("Responsavel"));
            }
            relogio.setUsaGPS(jsondados.getString("Gps"));
            relogio.setRequerFoto(jsondados.getString("Selfie"));
            relogio.setFotoDadosMobile(jsondados.getString("SelfieMobile"));
            relogio.setRequerQRCode(jsondados.getString("RequerQRCode")); // Emissao de Moldura QR CODE
            relogio.setRequerMoldura(jsondados.getString("RequerMoldura")); // Emissao de Moldura QR CODE
            relogio.setRequerEsqueciCracha(jsondados.getString("EsqueciCracha")); // Esqueci o cracha
            relogio.setRequerCerca(jsondados.getString("RequerCercaManual")); // Delimitação de cerca por endereço
            relogio.setReconhecimentoFacial(jsondados.getString("RecFacial"));

            return relogio;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
