package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.text.TextUtils;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Client for the clock registration, status and listing endpoints; every method uses only the
 * first web service returned by the database, so an empty list ends in the catch block.
 */
public class PCS_WebRegistraRelogio {

    /**
     * Envia os dados de um relógio para o servidor para realizar o cadastro inicial;
     *
     * @param numeroSerieRelogio - Número de série do relógio;
     * @param cpfCnpj            - CPF ou CNPJ da empresa;
     * @param dispositivoId      - Identificador do dispositivo;
     * @param context            - Instância da aplicação para obter a URL (Servidor) do web service;
     * @return - Resposta do servidor (Web service)
     */
    public String registraRelogio(String numeroSerieRelogio, String cpfCnpj, String dispositivoId, Context context) {
        // Stays empty unless both the server reply and the saved configuration succeed; every
        // failure path returns "".
        String resposta = "";
        try {
            DatabaseManager datam = DatabaseManager.getInstance(context);
            List<WebService> ws = datam.ListarWebServices();

            //Cria o objeto json
            JSONObject jPost = new JSONObject();
            jPost.put("numeroSerieRelogio", numeroSerieRelogio);
            jPost.put("cpfCnpj", cpfCnpj);
            jPost.put("dispositivoId", dispositivoId);

            DatabaseManager.getInstance(context);

            //Configura URL de acesso ao web service
            String url = ws.get(0).getURL() + "/" + context.getString(R.string.REGISTRA_RELOGIO);
            // No token is sent here, unlike atualizaStatusRelogio, which generates one first.
            ResponseData oResposta = Conecta(url, jPost.toString(), null); //envia dados para o servidor registrar o relógio

            // Conecta returns null for an empty body, so a blank reply reaches the catch as a
            // NullPointerException rather than this test.
            if (!TextUtils.isEmpty(oResposta.getContent())) {
                // Parsing and re-serialising rejects any reply that is not a JSON object before it
                // is returned to the caller.
                resposta = new JSONObject(oResposta.getContent()).toString();
            }

            if (!TextUtils.isEmpty(resposta)) {
                // The server's Last-Modified value is stored as the last valid sync time; the
                // response is returned only if that save commits.
                String data = oResposta.getLastModified();
                if (insereOuAtualizaConfiguracao("HorarioValidoSinc", CordovaApp.recuperaInstancia().VerificaERetornaDataValida(data), context))
                    return resposta;
            }
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro registraRelogio " + e.getMessage(), true);
        }
        return "";
    }

    /**
     * Returns "" on any failure, including a server error or an empty reply.
     */
    public String atualizaStatusRelogio(String statusNumeroSerie, Context context) {
        String resposta = "";
        try {
            List<WebService> ws = DatabaseManager.getInstance(context).ListarWebServices();
            //Cria o json
            JSONObject jPost = new JSONObject();
            jPost.put("status", statusNumeroSerie);

            // A new token is requested before the call, using the same first web service URL as
            // the request.
            String tokenValido = new GeradorToken().GeraNovoToken(context, ws.get(0).getURL());

            //Configura a url
            String url = ws.get(0).getURL() + "/" +
                    context.getString(R.string.ATUALIZA_STATUS_RELOGIO);

            ResponseData oResposta = Conecta(url, jPost.toString(), tokenValido);
            // A null ResponseData from Conecta throws here and is logged, leaving resposta as "".
            resposta = new JSONObject(oResposta.getContent()).toString();
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro atualizaStatusRelogio " + e.getMessage(), true);
        }
        return resposta;
    }

    /**
     * Retorna todas as empresas de um determinado cpf
     *
     * @param cpf          - Cpf do trabalhador a ser listado as empresas
     * @param aplicContext - Instancia da aplicação para dar acesso aos serviços ws disponniveis na base de dados
     * @return Um objeto json contendo todas as empresas do Trabalhador
     */
    public JSONObject listaEmpresas(String cpf, Context aplicContext) {
        // Stays null on any failure; callers must check for null.
        JSONObject respJson = null;
        try {
            List<WebService> ws = DatabaseManager.getInstance(aplicContext).ListarWebServices();
            JSONObject jPost = new JSONObject();
            jPost.put("cpf", cpf);

            //Configura a url
            String url = ws.get(0).getURL() + "/" +
                    aplicContext.getString(R.string.CARREGA_EMPRESAS_CPF);

            ResponseData oResposta = Conecta(url, jPost.toString(), null);

            // The server wraps its payload in a "d" member; only that inner object is returned.
            respJson = new JSONObject(oResposta.getContent()).getJSONObject("d");

        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro listaEmpresas " + e.getMessage(), true);
        }
        return respJson;
    }

    /**
     * Returns null on failure; otherwise the raw reply body, not parsed as JSON.
     */
    public String listaRelogios(int idTrab, int idEmp, Context aplicContext) {
        String jsonResp = null;
        try {
            List<WebService> ws = DatabaseManager.getInstance(aplicContext).ListarWebServices();
            JSONObject jPost = new JSONObject();
            jPost.put("idTrabalhador", idTrab);
            jPost.put("idEmpresa", idEmp);
            //Configura a url
            String url = ws.get(0).getURL() + "/" +
                    aplicContext.getString(R.string.LISTA_RELOGIO_TRABALHADOR);
            ResponseData oResposta = Conecta(url, jPost.toString(), null);
            jsonResp = oResposta.getContent().toString();
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro listaRelogios " + e.getMessage(), true);
        }
        return jsonResp;
    }

    /**
     * Same contract as listaRelogios: raw body on success, null on failure.
     */
    public String registraRelogioToken(String numSerieRep, Context aplicContext) {
        String jsonResp = null;
        try {
            List<WebService> ws = DatabaseManager.getInstance(aplicContext).ListarWebServices();
            JSONObject jPost = new JSONObject();
            jPost.put("NumSerieRep", numSerieRep);
            //Configura a url
            String url = ws.get(0).getURL() + "/" +
                    aplicContext.getString(R.string.REGISTRA_RELOGIO_TOKEN);
            ResponseData oResposta = Conecta(url, jPost.toString(), null);
            jsonResp = oResposta.getContent().toString();
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro registraRelogioToken " + e.getMessage(), true);
        }
        return jsonResp;
    }

    /**
     * Envia as informações para o servidor via post
     *
     * @param url   EndPoint do web service
     * @param json  Objeto contendo os dados a serem enviados
     * @param token Token do servidor para realizar o post
     * @return A resposta do servidor, ou null se o conteúdo estiver vazio
     * @throws IOException caso o servidor retorne um status de erro
     */
    private ResponseData Conecta(String url, String json, String token) throws IOException {

        // Shared by all public methods; a status of 400 or more becomes an IOException so callers
        // log it and fall back to their default result.
        ResponseData response = HttpClient.Connect(new RequestData(token, url, json));

        if (response.getStatusCode() >= 400)
            throw new IOException("Http " + response.getStatusCode());

        //valida a resposta do servidor
        if (!TextUtils.isEmpty(response.getContent())) {

            // Saving the returned token is best effort; a failure there does not discard a valid
            // reply.
            try {
                //armazena o token no arquivo de configuração do app
                GeradorToken.recebeToken(response.getToken());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        } else {
            // Callers that dereference the result without a null check turn an empty body into an
            // exception.
            return null;
        }
    }

    /**
     * Insere/Atualiza uma configuração no banco de dados
     *
     * @param chave   - Chave da configuração a ser definida o valor
     * @param valor   - Valor da configuração
     * @param aplicCx - Instancia da aplicação para dar acesso ao banco de dados através do DataBasemanager
     * @return true se a configuração foi inserida/atualizada com sucesso, false se houve um problema
     */
    private boolean insereOuAtualizaConfiguracao(final String chave, final String valor, Context aplicCx) {
        // Wraps the single save in a transaction so a failed InserirOuAtualizar returns false
        // instead of leaving a partial write.
        final DatabaseManager dm = DatabaseManager.getInstance(aplicCx);
        try {
            if (DatabaseManager.StatusTransacao.Sucesso == dm.executarComoTransacao(
                    new Callable<DatabaseManager.StatusTransacao>() {
                        @Override
                        public DatabaseManager.StatusTransacao call() throws Exception {
                            boolean statusTransacao = true; //indica o status da transação (True = Sucesso, False = Falhou)

                            Configuracao conf = new Configuracao();
                            conf.Chave = chave;
                            conf.Valor = valor;
                            // Starts at true, so the result equals the outcome of this one save.
                            statusTransacao = statusTransacao & dm.InserirOuAtualizar(conf);

                            //Se não houve nenhum problema, seta o status de transação para Sucesso
                            if (statusTransacao)
                                return DatabaseManager.StatusTransacao.Sucesso;
                            else
                                return DatabaseManager.StatusTransacao.Falha;
                        }
                    }

            )) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
