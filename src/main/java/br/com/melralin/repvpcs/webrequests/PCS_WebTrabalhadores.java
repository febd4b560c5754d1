/*
 * Fetches the clock's company worker list from the configured web services in the background and
 * stages it in the temporary tables. doInBackground sends the company id to each service in turn
 * until one returns parseable JSON, then hands the response to SalvaTrabalhadoresBanco. That
 * method turns the "d" array into Trabalhador_TEMP and Afastamento lists. In one transaction it
 * copies current workers into the temporary table, adds each received worker with a new NSR
 * record, and resets several update keys. A second transaction then stores the absences. The
 * task's Boolean result is true only when the worker transaction succeeds or the list is empty.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Afastamento;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;
import br.com.melralin.repvpcs.model_temp.NSRTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.NSRinfo_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCS_WebTrabalhadores extends AsyncTask<Context, Void, Boolean> {

    /**
     * Context taken from the first doInBackground argument; the nested transaction callbacks use
     * it to reach DatabaseManager.
     */
    private Context c;

    @Override
    protected Boolean doInBackground(Context... contextos) {
        Boolean resultado = false;
        c = contextos[0];

        DatabaseManager DataM = DatabaseManager.getInstance(c);

        Relogio relogio = DataM.getRelogio();

        // With no clock registered there is no company id to send, so the task ends with false
        // before any network call.
        if (relogio == null) {
            return resultado;
        }

        JSONObject respostaRequisicao = null;
        String stringRequisicao;
        JSONObject requisicao = new JSONObject();
        try {
            // If put fails, the error is only printed and the body is sent as an empty object.
            requisicao.put("empIdenti", String.valueOf(relogio.getIdEmpresa()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stringRequisicao = requisicao.toString();
        // Keeps the response of the last service tried, even a failed one, so lastModified below
        // can come from a service whose content was not used.
        ResponseData RetorData = null;

        // Services are tried in list order; an HTTP error makes obtemTrabalhadores throw, and a
        // null result makes getContent throw, so both fall to the catch and the next service is
        // tried.
        for (WebService ws : DataM.ListarWebServices()) {
            try {
                GeradorToken gerToken = new GeradorToken();
                String url = ws.getURL() + "/" + c.getString(R.string.ATUALIZA_TRABALHADORES);
                String tokenGerado = gerToken.GeraToken(c, ws.getURL());
                RetorData = obtemTrabalhadores(url, tokenGerado, stringRequisicao);

                if (!TextUtils.isEmpty(RetorData.getContent()))
                    respostaRequisicao = new JSONObject(RetorData.getContent());
                else
                    respostaRequisicao = null;

                // The first non-empty JSON response wins; later services are not called.
                if (respostaRequisicao != null)
                    break;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String lastModified = RetorData != null ? RetorData.getLastModified() : null;

        // When no service answered with content, nothing is written and the task returns false.
        if (respostaRequisicao != null) {
            resultado = SalvaTrabalhadoresBanco(DataM, relogio, respostaRequisicao, lastModified);
        }
        return resultado;

    }

    /**
     * Returns true after a successful worker transaction or when the response has no workers. It
     * returns false when the transaction fails or when parsing or a database call throws.
     */
    private boolean SalvaTrabalhadoresBanco(final DatabaseManager dm, Relogio relogio, JSONObject respostaRequisicao, String lastModified) {
        boolean resultado = false;
        final List<Trabalhador_TEMP> trabalhadores;
        final List<Afastamento> afastamentos;

        try {
            trabalhadores = desserializaResposta(respostaRequisicao, relogio);
            afastamentos = desserializaRespostaAfastamento(respostaRequisicao);

            // An empty list skips both transactions and the temporary tables entirely (see the
            // else branch).
            if (trabalhadores.size() > 0) {

                resultado = dm.executarComoTransacao(
                        new Callable<DatabaseManager.StatusTransacao>() {
                            @Override
                            public DatabaseManager.StatusTransacao call() throws Exception {
                                List<Trabalhador> temListaDeTrabalhadores = dm.Listar(Trabalhador.class);
                                // Shared success flag for the whole transaction: once any step
                                // fails, later loop bodies are skipped and the transaction returns
                                // Falha.
                                boolean inserir = true;

                                // Copies every current Trabalhador into Trabalhador_TEMP first, so
                                // the staging table starts as the live list before the received
                                // workers are added or updated.
                                for (int i = 0; i < temListaDeTrabalhadores.size(); i++) {
                                    if (inserir) {
                                        Trabalhador_TEMP objetoTemporarioDeTrabalhador_TEMP = new Trabalhador_TEMP(temListaDeTrabalhadores.get(i));
                                        inserir = dm.InserirOuAtualizar(objetoTemporarioDeTrabalhador_TEMP);
                                    }
                                }
                                for (int i = 0; i < trabalhadores.size(); i++) {
                                    if (inserir) {
                                        Trabalhador_TEMP newTrabalhador = trabalhadores.get(i);

                                        // o retorno da insercao e usado como tipo do NSR (-1 indica falha)
                                        int tipo = dm.insereOuAtualizaTrabalhador_TEMP(newTrabalhador);
                                        // The insert result doubles as the NSR type, so a -1 here
                                        // both fails the flag and would be an invalid type.
                                        inserir = tipo != -1;

                                        //gera o nsr trabalhador
                                        NSRinfo_TEMP nsrInfoTemp = new NSRinfo_TEMP();
                                        // Each received worker gets its own NSR number, and its
                                        // NSRinfo_TEMP row uses that number as both id and NSR
                                        // value.
                                        int newNsr = dm.GetNextNSR();
                                        // A negative next NSR marks failure.
                                        inserir &= newNsr >= 0;
                                        nsrInfoTemp.setId(newNsr);
                                        nsrInfoTemp.setNumeroNSR(newNsr);
                                        inserir &= dm.Inserir(nsrInfoTemp);

                                        //insere o nsr para o trabalhador
                                        NSRTrabalhador_TEMP nsrTrabalhador = new NSRTrabalhador_TEMP();
                                        nsrTrabalhador.setaEnviado(false);
                                        nsrTrabalhador.setaNSR(nsrInfoTemp.getNumeroNSR());
                                        nsrTrabalhador.setaTrabalhadorID(newTrabalhador.Id);
                                        // Inactive workers always get type 3, overriding whatever
                                        // the insert returned.
                                        if (!newTrabalhador.Ativo) {
                                            tipo = 3;
                                        }
                                        nsrTrabalhador.setaTipo(tipo);
                                        nsrTrabalhador.setaEnviado(false);
                                        nsrTrabalhador.setaDataHora(CordovaApp.recuperaInstancia().getTime());
                                        inserir &= dm.Inserir(nsrTrabalhador);

                                        try{
                                            // Clears the worker's stored absences before the
                                            // second transaction inserts the new ones; a failure
                                            // here is only printed and does not touch the flag.
                                            DatabaseManager.getInstance(c).excluirTodosAFastamentoPorTrabalhador(nsrTrabalhador.obtemTrabalhadorID());
                                        }catch(Exception e){
                                            System.out.println("Afastamento insert PCS_WebTrabalhadores catch excluirTodosAFastamentos");
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Counts active workers in the staging table after the merge; when
                                // exactly one is active, the schedule key is reset to the 1970
                                // value.
                                List<Trabalhador_TEMP> lstTrabalhadores = dm.ListarQuando(Trabalhador_TEMP.class, "Ativo", true);

                                if (lstTrabalhadores.size() == 1) {
                                    Configuracao_TEMP atualizacaoQuadroHorarios = new Configuracao_TEMP();
                                    atualizacaoQuadroHorarios.Chave = "AtualizacaoQuadroHorarios";
                                    atualizacaoQuadroHorarios.Valor = "01/01/1970 00:00:00";
                                    inserir &= dm.InserirOuAtualizar(atualizacaoQuadroHorarios);
                                }

                                Configuracao_TEMP config = new Configuracao_TEMP();
                                config.Chave = "AtualizacaoTrabalhadores";
                                // Records the clock's current time as the moment workers were
                                // updated.
                                config.Valor = CordovaApp.recuperaInstancia().getTime();

                                inserir &= dm.InserirOuAtualizar(config);

                                Configuracao_TEMP configCategoria = new Configuracao_TEMP();
                                configCategoria.Chave = "AtualizacaoCategoria";
                                configCategoria.Valor = "01/01/1970 00:00:00";
                                inserir &= dm.InserirOuAtualizar(configCategoria);

                                Configuracao_TEMP configCerca = new Configuracao_TEMP();
                                configCerca.Chave = "AtualizacaoCercaVirtual";
                                configCerca.Valor = "01/01/1970 00:00:00";
                                inserir &= dm.InserirOuAtualizar(configCerca);

                                // Any single failed step above makes the whole transaction report
                                // Falha, and resultado becomes false.
                                if (inserir)
                                    return DatabaseManager.StatusTransacao.Sucesso;
                                else
                                    return DatabaseManager.StatusTransacao.Falha;

                            }
                        }) == DatabaseManager.StatusTransacao.Sucesso;

                // Runs even when the worker transaction failed. It always reports Sucesso, and its
                // result is ignored, so absence errors never change resultado.
                dm.executarComoTransacao(
                        new Callable<DatabaseManager.StatusTransacao>() {
                            @Override
                            public DatabaseManager.StatusTransacao call() throws Exception {
                                try{
                                    for (Afastamento afastamento : afastamentos) {
                                        DatabaseManager.getInstance(c).inserirAfastamento(afastamento);
                                    }
                                }catch(Exception e){
                                    System.out.println("Afastamento insert PCS_WebTrabalhadores catch inserirAfastamento");
                                    e.printStackTrace();
                                }

                                return DatabaseManager.StatusTransacao.Sucesso;
                            }
                        });



                if (resultado) {
                    // Runs only after a successful worker transaction.
                    ClockService.recuperaInstancia().logAtualizacao.alteraTotalAtu(32);
                }

                try {
                    Configuracao_TEMP configuracao = new Configuracao_TEMP();
                    configuracao.setChave("AtualizacaoTrabalhador");
                    // lastModified goes to the temporary settings, so it reaches the live ones
                    // only when EfetivaAtualizacaoBanco commits the workers. It may be null.
                    configuracao.setValor(lastModified);
                    // Any exception here is swallowed, so a failed write of this key never changes
                    // resultado.
                    dm.InserirOuAtualizar(configuracao);
                }catch(Exception e){
                }

            } else {
                // With no workers received, lastModified goes straight into the live Configuracao
                // table rather than the temporary one, and the run counts as a success.
                try {
                    Configuracao configuracao = new Configuracao();
                    configuracao.setChave("AtualizacaoTrabalhador");
                    configuracao.setValor(lastModified);
                    dm.InserirOuAtualizar(configuracao);
                }catch(Exception e){
                }

                resultado = true;
            }
        } catch (Exception e) {
            resultado = false;
            e.printStackTrace();
        }
        return resultado;
    }

    /**
     * Status 400 or above throws, letting the caller move on to the next service. A lower status
     * with empty content returns null.
     */
    private ResponseData obtemTrabalhadores(String url, String tokenGerado, String requisicao) throws IOException {

        RequestData dadosRequisicao = new RequestData(tokenGerado, url, requisicao);
        ResponseData result = HttpClient.Connect(dadosRequisicao);

        if (result.getStatusCode() >= 400) {
            throw new IOException("Http " + result.getStatusCode());
        } else if (!TextUtils.isEmpty(result.getContent())) {
            try {
                // Passes the response token to GeradorToken; a failure there is printed and the
                // response is still returned.
                GeradorToken.recebeToken(result.getToken());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        return null;
    }

    private List<Trabalhador_TEMP> desserializaResposta(JSONObject jsObject, Relogio relogio) throws JSONException {

        List<Trabalhador_TEMP> lista = new ArrayList<>();
        int idEmpresa = 0;
        // The response must hold a "d" array; getJSONArray throws when it is missing, which fails
        // the whole save.
        JSONArray TrabalhadorClientes = jsObject.getJSONArray("d");
        if (TrabalhadorClientes.length() > 0) {
            idEmpresa = TrabalhadorClientes.getJSONObject(0).getJSONObject("Empresa").getJSONObject("Id").getInt("intValue");
        }

        for (int i = 0; i < TrabalhadorClientes.length(); i++) {
            JSONObject obj = TrabalhadorClientes.getJSONObject(i);
            Trabalhador_TEMP t = new Trabalhador_TEMP();
            // Each entry must hold these keys and a nested "Trabalhador" object; any missing one
            // throws and aborts the list.
            t.Ativo = obj.getBoolean("Ativo");
            t.Matricula = obj.getString("Matricula");
            t.StatusTrabalhador = obj.getInt("StatusTrabalhador");
            t.Cargo = obj.getString("Cargo");
            t.Foto = obj.getString("Foto");
            JSONObject jsTrabalhador = obj.getJSONObject("Trabalhador");
            t.Id = jsTrabalhador.getInt("Id");
            t.Nome = jsTrabalhador.getString("Nome");
            t.PIS = jsTrabalhador.getString("Pis");
            t.CPF = jsTrabalhador.getString("Cpf");
            String LGPD = jsTrabalhador.getString("LGPD");
            // Only the exact string "0" counts as not accepted. For example, "1" gives AceitouLGPD
            // "true" and EnviouLGPD 1, while "0" gives "false" and 0.
            t.AceitouLGPD = LGPD.equals("0") ? "false" : "true";
            t.EnviouLGPD = t.AceitouLGPD.equals("true") ? 1 : 0;
            // Company id is read from each entry's own Empresa.Id.intValue.
            t.IdEmpresa = TrabalhadorClientes.getJSONObject(i)
                    .getJSONObject("Empresa")
                    .getJSONObject("Id")
                    .getInt("intValue");
            // Company name comes from the local clock, not from the response.
            t.NomeEmpresa = relogio.getNomeEmpresa();
            lista.add(t);

        }

        return lista;
    }

    /**
     * Walks the same "d" array and flattens every worker's "Afastamentos" entries into one list,
     * each tagged with the owning worker's id.
     */
    private List<Afastamento> desserializaRespostaAfastamento(JSONObject jsObject) throws JSONException, ParseException {

        List<Afastamento> a = new ArrayList<>();

        JSONArray TrabalhadorClientes = jsObject.getJSONArray("d");

        for (int i = 0; i < TrabalhadorClientes.length(); i++) {
            JSONArray AfastaTrabalhador = TrabalhadorClientes.getJSONObject(i).getJSONArray("Afastamentos");

            for (int k = 0; k < AfastaTrabalhador.length(); k++) {
                JSONObject AfastaPas = AfastaTrabalhador.getJSONObject(k);
                // Each entry has an outer object, which supplies Id and Status, and an inner
                // "Afastamento" object, which supplies dates, description and its own Status.
                JSONObject AfastaPas2 = AfastaTrabalhador.getJSONObject(k).getJSONObject("Afastamento");

                Afastamento afas = new Afastamento();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                afas.setIdTrabalhador(TrabalhadorClientes.getJSONObject(i)
                                             .getJSONObject("Trabalhador")
                                             .getInt("Id"));
                // Keeps only the text before the first space, parses it as dd/MM/yyyy and rewrites
                // it as yyyyMMdd; a value not matching that pattern throws ParseException.
                afas.setDataFim(sdf.format(new SimpleDateFormat("dd/MM/yyyy").parse(AfastaPas2.getString("DataFimFormatado").split(" ")[0])));
                afas.setDataInicio(sdf.format(new SimpleDateFormat("dd/MM/yyyy").parse(AfastaPas2.getString("DataInicioFormatado").split(" ")[0])));
                // Unlike the start and end dates, the change date is stored exactly as received.
                afas.setDataAlteracao(AfastaPas2.getString("DataAlteracaoFormatado"));
                afas.setId(AfastaPas.getInt("Id"));
                afas.setMotivo(AfastaPas2.getString("Descricao"));

                // An absence is active (1) only when both the inner and the outer Status are 1;
                // any other combination stores 0.
                if (AfastaPas2.getInt("Status") == 1 && AfastaPas.getInt("Status") == 1) {
                    afas.setStatus(1);
                } else {
                    afas.setStatus(0);
                }

                a.add(afas);
            }
        }

        return a;
    }

}
