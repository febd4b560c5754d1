/*
 * Sends this device's worker data to the configured web services in two phases, each gated by
 * stored configuration dates. When AtualizacaoTrabalhadores is later than AtualizacaoEnviaStatus,
 * every Trabalhador's active status is posted; when it is also later than AtualizacaoEnviaNSR, the
 * NSRTrabalhador records not yet marked Enviado are posted. Each phase cuts its list into batches
 * with CortaLista, serializes each batch to JSON and tries the servers in stored order until one
 * answers "d" true. A phase succeeds only if every batch was accepted, and then a transaction
 * stamps its configuration date with the current time.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.NSRTrabalhador;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.utils.FusoUtils;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PCS_WebEnviaStatusTrabalhadores extends AsyncTask<Context, Void, Boolean>
{
    /**
     * Largest number of records placed in one request; CortaLista caps every batch at this size.
     */
    private static final int TAM_MAX_ENVIO = 100;

    /**
     * Set from the first execute argument at the start of doInBackground and used afterwards for
     * string resources and token generation.
     */
    private Context context;

    @Override
    protected Boolean doInBackground(Context... params)
    {
        Boolean ret = false;
        List<Trabalhador> trabalhadores;
        List<NSRTrabalhador> nsrTrabalhadoresEnviar;
        List<WebService> webservices;
        String conteudo = "", token = "";
        GeradorToken gerToken;

        this.context = params[0];
        DatabaseManager dBManager = DatabaseManager.getInstance(context);
        // Matches the stored configuration date text. Its time zone is the device default here,
        // but serializaNSRTrabalhadores later switches it to the configured GMT offset, so the
        // three configuration dates must be parsed before that call.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date dtTrabalhador, dtStatus, dtEnviaNsr;

        try
        {
            // These strings are parsed below; one that fails to parse throws into the outer catch,
            // so the task returns false before any request is made.
            String sTrabalhador = dBManager.getConfiguracaoDatas("AtualizacaoTrabalhadores");
            String sStatus = dBManager.getConfiguracaoDatas("AtualizacaoEnviaStatus");
            String sEnviaNsr = dBManager.getConfiguracaoDatas("AtualizacaoEnviaNSR");

            webservices = dBManager.ListarWebServices();

            // Converte as String em Date
            dtTrabalhador = sdf.parse(sTrabalhador);
            dtStatus = sdf.parse(sStatus);
            dtEnviaNsr = sdf.parse(sEnviaNsr);


            // Starts true so the NSR phase can still run when the status phase is skipped because
            // worker data has not changed since the last status send.
            ret = true;

            // Controle se os trabalhadores foram atualizados
            if (dtTrabalhador.after(dtStatus))
            {
                // All workers are sent, not only changed ones; with an empty list the loop below
                // never runs and ret stays true, so the status date is still stamped.
                trabalhadores = dBManager.Listar(Trabalhador.class);
                // Holds the remaining count and the next start index; CortaLista reads and
                // advances both on each call.
                Map<String, Integer> mTamanhoIndice = new HashMap<String, Integer>();
                mTamanhoIndice.put("tamanholista", trabalhadores.size());
                mTamanhoIndice.put("indice", 0);

                // Ends when every record has been handed out or when a batch found no server that
                // accepted it; in the latter case the remaining batches are not sent.
                while (mTamanhoIndice.get("tamanholista") > 0 && ret)
                {
                    List<Trabalhador> listaEnviar = (List<Trabalhador>) CortaLista(mTamanhoIndice, trabalhadores);

                    conteudo = SerializaStatus(listaEnviar);

                    // Reset per batch so the batch counts as accepted only if some server returns
                    // "d" true; with no configured web services it stays false.
                    ret = false;
                    for (WebService webService : webservices)
                    {
                        try
                        {
                            gerToken = new GeradorToken();
                            token = "";

                            token = gerToken.GeraToken(context, webService.getURL());

                            // enviaStatus takes the token before the content, unlike
                            // ConectaNsrTrabalhador. An exception from token generation, the
                            // request, an HTTP error status or JSON parsing is caught below and
                            // the next server is tried.
                            String resposta = enviaStatus(webService.getURL() + "/" + context.getString(R.string.STATUS_TRABALHADOR), token, conteudo);

                            JSONObject jsonResposta = new JSONObject(resposta);

                            // Se for false tenta o próximo; se nenhum aceitar, não atualiza a flag
                            ret = jsonResposta.getBoolean("d");

                            if (ret)
                                break;
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }

                // Reached with ret true only when every batch was accepted or there were no
                // workers.
                if (ret)
                {
                    try
                    {
                        Callable<DatabaseManager.StatusTransacao> executarTransacao = new Callable<DatabaseManager.StatusTransacao>()
                        {
                            @Override
                            public DatabaseManager.StatusTransacao call() throws Exception
                            {
                                Configuracao configuracao = new Configuracao();
                                configuracao.Chave = "AtualizacaoEnviaStatus";
                                // The stamp is the current time from CordovaApp; doInBackground
                                // compares it with AtualizacaoTrabalhadores to decide whether
                                // statuses must be sent again.
                                configuracao.Valor = CordovaApp.recuperaInstancia().getTime();

                                // Grava o status do envio do Trabalhador
                                if (!dBManager.InserirOuAtualizar(configuracao))
                                {
                                    // Throwing makes executarComoTransacao handle the failed write
                                    // as a failed transaction.
                                    throw new SQLException("Falha na transação - Rollback - PCS_WebEnviaStatusTrabalhadores - 1");
                                }

                                return DatabaseManager.StatusTransacao.Sucesso;
                            }
                        };

                        // ret follows the transaction outcome, which also gates the NSR phase
                        // below.
                        if (dBManager.executarComoTransacao(executarTransacao) != DatabaseManager.StatusTransacao.Sucesso)
                            ret = false;
                        else
                            ret = true;
                    }
                    catch (Exception err)
                    {
                        err.printStackTrace();
                    }
                }
            }

            // Runs only if the status phase succeeded or was skipped, and only when worker data is
            // newer than the last NSR send.
            if (ret && dtTrabalhador.after(dtEnviaNsr))
            {
                // Only records still flagged as not sent are gathered; this same list is later
                // marked sent, so records stored after this query wait for a later run.
                nsrTrabalhadoresEnviar = dBManager.ListarQuando(NSRTrabalhador.class, "Enviado", false);

                Map<String, Integer> mTamanhoIndice = new HashMap<String, Integer>();
                mTamanhoIndice.put("tamanholista", nsrTrabalhadoresEnviar.size());
                mTamanhoIndice.put("indice", 0);

                while (mTamanhoIndice.get("tamanholista") > 0 && ret)
                {
                    List<NSRTrabalhador> listaEnviar = (List<NSRTrabalhador>) CortaLista(mTamanhoIndice, nsrTrabalhadoresEnviar);

                    conteudo = serializaNSRTrabalhadores(listaEnviar, dBManager, sdf);

                    // Same per-batch server fallback as the status phase.
                    ret = false;
                    for (int i = 0; i < webservices.size(); i++)
                    {
                        try
                        {
                            gerToken = new GeradorToken();
                            token = "";

                            token = gerToken.GeraToken(context, webservices.get(i).getURL());

                            // Here the content comes before the token in the argument order.
                            String resposta = ConectaNsrTrabalhador(webservices.get(i).getURL() + "/" + context.getString(R.string.NSR_TRABALHADOR), conteudo, token);

                            JSONObject jsonResposta = new JSONObject(resposta);

                            // Se for false tenta o próximo; se nenhum aceitar, não atualiza a flag
                            ret = jsonResposta.getBoolean("d");

                            if (ret)
                                break;
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }

                if (ret)
                {
                    try
                    {
                        // Marking the records as sent and stamping AtualizacaoEnviaNSR are grouped
                        // in a single executarComoTransacao call.
                        Callable<DatabaseManager.StatusTransacao> executarTransacao = new Callable<DatabaseManager.StatusTransacao>()
                        {

                            @Override
                            public DatabaseManager.StatusTransacao call() throws Exception
                            {
                                boolean ret = true;

                                // Stops at the first record that fails to save; this ret shadows
                                // the outer one and only controls the transaction.
                                for (int i = 0; i < nsrTrabalhadoresEnviar.size() && ret; i++)
                                {
                                    NSRTrabalhador nsrTrabalhador = nsrTrabalhadoresEnviar.get(i);
                                    nsrTrabalhador.setaEnviado(true);
                                    ret = dBManager.InserirOuAtualizar(nsrTrabalhador);
                                }


                                // The date is stamped only after every record was saved as sent.
                                if (ret)
                                {
                                    Configuracao lastUpdateEnviaNsr = new Configuracao();
                                    lastUpdateEnviaNsr.Chave = "AtualizacaoEnviaNSR";
                                    lastUpdateEnviaNsr.Valor = CordovaApp.recuperaInstancia().getTime();
                                    ret = dBManager.InserirOuAtualizar(lastUpdateEnviaNsr);
                                }

                                if (!ret)
                                {
                                    throw new SQLException("Falha na transação - Rollback - PCS_WebEnviaStatusTrabalhadores - 2");
                                }

                                return DatabaseManager.StatusTransacao.Sucesso;
                            }
                        };
                        // The task result is true only if this transaction reports Sucesso.
                        ret = dBManager.executarComoTransacao(executarTransacao) == DatabaseManager.StatusTransacao.Sucesso;
                    }
                    catch (Exception err)
                    {
                        err.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the next slice of lista and advances the counters in mapTI in place, so successive
     * calls walk the list. For 250 records the first call takes indices 0 to 99 leaving 150 with
     * index 100, the second takes 100 to 199 leaving 50, and the third takes 200 to 249 leaving 0,
     * which ends the caller's loop.
     */
    private List<?> CortaLista(Map<String, Integer> mapTI, List<?> lista)
    {
        try
        {
            int tamanholista = mapTI.get("tamanholista");

            int indice = mapTI.get("indice");

            // The batch is the smaller of what remains and TAM_MAX_ENVIO.
            int aux = tamanholista < TAM_MAX_ENVIO ? tamanholista : TAM_MAX_ENVIO;

            List<Object> out = new ArrayList<Object>();

            for (int idx = 0, i = indice; idx < aux; i++, idx++)
                out.add(lista.get(i));

            mapTI.put("tamanholista", tamanholista - aux);
            mapTI.put("indice", indice + aux);

            return out;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds {"trabalhadoresNoRelogio": [...]} with one entry per worker holding only the worker
     * Id and a ControleDeAtualizacao code; returns null if serialization throws.
     */
    private String SerializaStatus(List<Trabalhador> listaTrabalhadores)
    {
        try
        {
            JSONArray jTrabalhadoresNoRelogio = new JSONArray();

            JSONObject jMain = new JSONObject();
            for (Trabalhador t : listaTrabalhadores)
            {
                JSONObject jTrabalhadorNoRelogio = new JSONObject();

                JSONObject jTrabalhador = new JSONObject();
                jTrabalhador.put("Id", t.Id);

                jTrabalhadorNoRelogio.put("Trabalhador", jTrabalhador);

                int controle = 0;

                // Active workers are sent with code 3 and inactive ones with 0.
                if (t.Ativo)
                    controle = 3;
                else
                    controle = 0;

                jTrabalhadorNoRelogio.put("ControleDeAtualizacao", controle);

                jTrabalhadoresNoRelogio.put(jTrabalhadorNoRelogio);
            }

            jMain.put("trabalhadoresNoRelogio", jTrabalhadoresNoRelogio);

            return jMain.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Posts content with the given token and returns the response body; a status of 400 or above
     * throws IOException, and an empty body returns null without touching the token. When a body
     * arrives, the response token is handed to GeradorToken.recebeToken first, and a failure there
     * is only logged.
     */
    private String enviaStatus(String url, String jsonWebToken, String conteudo) throws IOException
    {
        RequestData requestData = new RequestData(jsonWebToken, url, conteudo);
        ResponseData responseData = HttpClient.Connect(requestData);

        if (responseData.getStatusCode() >= 400)
            throw new IOException("Http " + responseData.getStatusCode());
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

    /**
     * Same request, error and token handling as enviaStatus, with the content and token parameters
     * in the opposite order.
     */
    private String ConectaNsrTrabalhador(String url, String conteudo, String jsonWebToken) throws IOException
    {
        RequestData requestData = new RequestData(jsonWebToken, url, conteudo);
        ResponseData responseData = HttpClient.Connect(requestData);

        if (responseData.getStatusCode() >= 400)
            throw new IOException("Http " + responseData.getStatusCode());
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

    /**
     * Builds {"listaAtualizacaoTrab": [...]} with one entry per NSR record: the clock Id, NSR
     * number, timestamp, the worker's PIS and Nome looked up by Id, operation type and formatted
     * offset. Any failure, such as a missing worker or clock or an unparseable date, returns null.
     */
    private String serializaNSRTrabalhadores(List<NSRTrabalhador> listaNsrs, DatabaseManager dBManager, SimpleDateFormat sdf)
    {
        try
        {
            Relogio relogio = dBManager.getRelogio();
            JSONObject jMain = new JSONObject();

            String fusoHorario = dBManager.getConfiguracao("FusoHorario").Valor;

            // This changes the caller's formatter, so doInBackground must not parse configuration
            // dates with it after this call.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT" + fusoHorario));

            JSONArray jListaAtualizaTrab = new JSONArray();

            for (NSRTrabalhador nsr : listaNsrs)
            {
                Trabalhador trabalhador = dBManager.LerObjeto(Trabalhador.class, "Id",
                        nsr.obtemTrabalhadorID());

                Date data = sdf.parse(nsr.obtemDataHora());

                JSONObject jAtualizaTrab = new JSONObject();

                JSONObject jRelogio = new JSONObject();
                jRelogio.put("Id", relogio.getId());

                jAtualizaTrab.put("Relogio", jRelogio);
                jAtualizaTrab.put("Numero", nsr.obtemNSR());
                // The stored time is parsed as local to the configured offset and the offset is
                // added back, giving epoch milliseconds whose UTC reading equals the stored
                // wall-clock time. With FusoHorario "-3", a stored 10:00:00 parses as 13:00 UTC,
                // and adding -3 hours gives a value that reads 10:00 in UTC. Integer.parseInt
                // needs a whole-hour offset here.
                jAtualizaTrab.put("DataHora", "/Date(" + (data.getTime() + (Integer.parseInt(fusoHorario) * 3600 * 1000)) + ")/");
                jAtualizaTrab.put("PIS", trabalhador.PIS);
                jAtualizaTrab.put("Nome", trabalhador.Nome);
                jAtualizaTrab.put("TipoOperacao", nsr.obtemTipo());
                // The same offset string is formatted by FusoUtils.FormatarZZZZZ for the
                // FusoHorarioMobile field.
                jAtualizaTrab.put("FusoHorarioMobile", FusoUtils.FormatarZZZZZ(fusoHorario));

                jListaAtualizaTrab.put(jAtualizaTrab);
            }

            jMain.put("listaAtualizacaoTrab", jListaAtualizaTrab);

            return jMain.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }
}
