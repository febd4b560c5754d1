package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.CercaMarcacao;
import br.com.melralin.repvpcs.model.ClassificacaoMarcacao;
import br.com.melralin.repvpcs.model.HoraNSR;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.MarcacaoCampo;
import br.com.melralin.repvpcs.model.RelatorioEmail;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends pending punches, NSR/time adjustments and email reports; the order matters, because the
 * adjustments and reports are only sent if every punch went through.
 */
public class PCS_WebSendMarking extends AsyncTask<Context, Void, Void> {

    /**
     * protocolo de envio das marcações, NSR hora e relatórios para o server
     * LOCAL -> SERVER
     * 1) Envia todas as marcações não enviadas, marcando cada uma como enviada;
     *    interrompe na primeira falha.
     * 2) Envia para o server a lista de NSR X HORA se houver alguma ainda não enviada
     *    e a marca como enviada.
     * 3) Envia os relatórios pendentes e os marca como enviados.
     * 4) Se tudo der certo, para a tarefa de marcações; senão, dispara a tarefa de marcações antigas.
     */

    private Context c;

    @Override
    protected Void doInBackground(Context... params) {

        try {
            DatabaseManager dm = DatabaseManager.getInstance(params[0]);
            c = params[0];

            List<Marcacao> marcacoes = dm.getMarcacoesPendentesParaEnvio();
            final List<HoraNSR> listHoraNSR = dm.getHoransrPendentes();
            final List<RelatorioEmail> listaRelatorios = dm.ListarQuando(RelatorioEmail.class, "Enviado", 0);

            boolean marcsEnviadas = true; // status das marcações (Enviadas = true, Falhou = false)

            DatabaseManager.StatusTransacao status = DatabaseManager.StatusTransacao.Falha; //status da transação (Sucesso, Falha)
            final List<WebService> ws = dm.ListarWebServices();

            //envia a lista de marcações
            for (Marcacao m : marcacoes) {
                if (EnviaMarcacao(m, ws) == false) { //assim que encontrar uma marcação que falhou, interrompe o envio
                    marcsEnviadas = false;
                }

                if (marcsEnviadas == false) {
                    // The first punch that fails ends the loop; the transaction below is skipped
                    // and the old-punch task is started to send it again.
                    break;
                }
            }

            //Efetua as transações no banco de dados, somente se os dados forem enviados com sucesso
            if (marcsEnviadas)
                status = dm.executarComoTransacao(
                    new Callable<DatabaseManager.StatusTransacao>() {
                        @Override
                        public DatabaseManager.StatusTransacao call() throws Exception {
                            boolean statusTransacao = true; //indica o status da transação (True = Sucesso, False = Falhou)

                            //envia os nsr/hora caso hajam novos
                            if (listHoraNSR.size() > 0 && EnviaNsrHora(listHoraNSR, ws)) {
                                statusTransacao = statusTransacao & true;

                                //se os ajustes foram envidados, atualiza o status para enviado.
                                for (HoraNSR nsrHora : listHoraNSR) {
                                    nsrHora.setEnviado(true);
                                    // Each save is ANDed in, so a single failed save throws below
                                    // and rolls back all of them.
                                    statusTransacao = statusTransacao & dm.InserirOuAtualizar(nsrHora);
                                }
                            }

                            //envia os relatórios pendentes
                            for (RelatorioEmail rel : listaRelatorios) {
                                // A report that fails to send is skipped without failing the
                                // transaction.
                                if (EnviaRelatorio(rel, ws)) {
                                    rel.setEnviado(1);
                                    statusTransacao = statusTransacao & dm.InserirOuAtualizar(rel);
                                }
                            }

                            if (statusTransacao)
                                return DatabaseManager.StatusTransacao.Sucesso;
                            else
                                throw new SQLException("Falha na transação - Rollback - SEndMarking  Parte 2 - 1");
                        }
                    }

            );


            // Success clears the pending flag and stops the punch task; otherwise the old-punch
            // task is started, unless it is already running.
            if (marcsEnviadas == true && status == DatabaseManager.StatusTransacao.Sucesso) {
                ClockService.FlagEnvioMarcacao = false;
                ClockService.recuperaInstancia().paraTarefaMarcacoes();
            } else {
                //seta flag para envio novamente
                if (!ClockService.recuperaInstancia().flagServicoMarcAntiga)
                    ClockService.recuperaInstancia().disparaTarefaMarcacoesAntigas();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Envia uma lista contendo as informações do NSR e horários alterados.
     *
     * @param listHraNSR - Lista com as alterações do NSR
     */
    private boolean EnviaNsrHora(List<HoraNSR> listHraNSR, List<WebService> ws) {

        JSONObject jsonReqAntigo = new JSONObject();

        try {
            // cria o jsonObject da parte ajuste do NSR e hora

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // The stored dates are read as GMT-3 wall time, so getTime gives the matching UTC
            // epoch milliseconds.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT-3"));

            JSONArray jChanges = new JSONArray();
            for (HoraNSR h : listHraNSR) {
                Date d1, d2;
                d1 = formatter.parse(h.getDataHoraAnt());
                d2 = formatter.parse(h.getDataHoraAtu());

                JSONObject jChanges2 = new JSONObject();
                final JSONObject jRelogio = new JSONObject();
                jRelogio.put("Id", h.getIdRelogio());

                jChanges2.put("Relogio", jRelogio);
                // This is the "/Date(ms)/" format expected by the server, for example
                // "/Date(1700000000000)/".
                jChanges2.put("DataHoraAnterior", "/Date(" + d1.getTime() + ")/");
                jChanges2.put("DataHoraAtual", "/Date(" + d2.getTime() + ")/");
                jChanges2.put("Numero", h.getNSR());
                jChanges.put(jChanges2);
            }

            jsonReqAntigo.put("listaAjusteDataHora", jChanges);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String jsonReq = jsonReqAntigo.toString();
        int position = 0;
        while (position < ws.size()) {
            try {
                String tokenValido = new GeradorToken().GeraToken(c, ws.get(position).getURL());

                String resposta = Conecta(ws.get(position).getURL() + "/" + c.getString(R.string.NSR_HORA_ANTIGO), jsonReq, tokenValido);
                // An exception moves on to the next server, but a reply without "true" returns
                // false at once. The indexOf(...) > 0 test needs "true" after the first character,
                // which holds for a reply like {"d":true}.
                return resposta.indexOf("true") > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            position++;
        }
        return false;
    }

    private boolean EnviaRelatorio(RelatorioEmail rel, List<WebService> ws) {

        String jsonReq = "";
        try {
            jsonReq = rel.TransformaEmJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        for (WebService w : ws) {//lista todos os servidores

            try {
                String tokenValido = new GeradorToken().GeraToken(c, w.getURL());

                String resposta = Conecta(w.getURL() + "/" + c.getString(R.string.ENVIO_RELATORIO_MARCACAO), jsonReq, tokenValido);
                // Unlike EnviaNsrHora, a negative reply here falls through to the next server.
                if (resposta.indexOf("true") > 0)
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Envia as informações de marcação para o servidor
     *
     * @param m - Marcação contendo os dados a serem enviados
     * @return true se o servidor confirmou o recebimento da marcação
     */

    private boolean EnviaMarcacao(Marcacao m, List<WebService> ws) {
        String jsonReq = "";
        try {
            jsonReq = SerializaMarcacao(m, c);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        int position = 0;
        while (position < ws.size()) {
            try {
                // Punches always request a new token, whereas the other sends use GeraToken.
                String tokenValido = new GeradorToken().GeraNovoToken(c, ws.get(position).getURL());

                String resposta = Conecta(ws.get(position).getURL() + "/" + c.getString(R.string.ENVIO_MARCACOES), jsonReq, tokenValido);

                JSONObject jObj = new JSONObject(resposta);

                // The punch is marked as sent before returning true, so a later failure cannot
                // cause it to be sent twice.
                if (jObj.getBoolean("d")) {
                    final DatabaseManager datam = DatabaseManager.getInstance(c);
                    datam.executarComoTransacao(
                            new Callable<DatabaseManager.StatusTransacao>() {
                                @Override
                                public DatabaseManager.StatusTransacao call() throws Exception {
                                    m.setEnviado(true);
                                    datam.InserirOuAtualizar(m);
                                    return DatabaseManager.StatusTransacao.Sucesso;
                                }
                            }
                    );

                }

                return jObj.getBoolean("d");
            } catch (Exception e) {
                e.printStackTrace();
            }

            position++;
        }
        return false;
    }

    /**
     * procura a classificação da marcação, coloca o status correspondente e retorna o json da marcação
     */
    private String SerializaMarcacao(Marcacao m, Context c) throws JSONException {
        DatabaseManager dbm = DatabaseManager.getInstance(c);

        //Define a classificação a ser enviada
        dbm.Listar(ClassificacaoMarcacao.class);
        // The result of this Listar call is not used.
        ClassificacaoMarcacao classificacao = dbm.getClassificacaoPorMarcacao(m.Id);
        // Zero means no classification.
        int status = classificacao != null ? classificacao.IdClassificacao : 0; //se nenhum valor foi definido, define como sem classificaçao

        List<MarcacaoCampo> mcs = dbm.ListarQuando(MarcacaoCampo.class, "IdMarcacao", m.Id);
        CercaMarcacao cerca = dbm.LerObjeto(CercaMarcacao.class, "IdMarcacao", m.Id);


        JSONObject jsonReq = new JSONObject();
        jsonReq.put("trabalhadoridenti", m.getTrabalhadorID());
        // Stored data is yyyyMMdd; for example "20240131" becomes "31/01/2024".
        jsonReq.put("data", m.getData().substring(6) + "/" + m.getData().substring(4, 6) + "/" + m.getData().substring(0, 4));
        // Stored time is HHmmss; for example "083015" becomes "08:30:15".
        jsonReq.put("hora", m.getHora().substring(0, 2) + ":" + m.getHora().substring(2, 4) + ":" + m.getHora().substring(4));
        jsonReq.put("tipoMarcacao", m.getTipoLeitura());
        jsonReq.put("numeroSequencial", m.getNSR());
        jsonReq.put("longitude", m.getLongitude());
        jsonReq.put("latitude", m.getLatitude());
        jsonReq.put("idStatus", String.valueOf(status));

        //Se houver campos associadas, adiciona a lista de respostas
        JSONArray jsArray = new JSONArray();
        if (mcs != null && mcs.size() > 0) {
            for (MarcacaoCampo item : mcs) {
                jsArray.put(item.toJson());
            }
        }

        //Adiciona a lista de respostas (Campos) ao objeto json
        jsonReq.put("respostas", jsArray);

        // Aplica os valores da cerca
        jsonReq.put("idCerca", (cerca == null) ? "0" : String.valueOf(cerca.getIdCerca()));
        // A fence record with id 0 marks the punch as outside the fence; with no record, foraCerca
        // is 0 and idCerca is "0".
        jsonReq.put("foraCerca", (cerca != null && cerca.getIdCerca() == 0) ? 1 : 0);
        jsonReq.put("versao", "1.12.0.1012");

        return jsonReq.toString();
    }

    /**
     * Método generico para enviar qualquer informação que será recebida em formato jsonObject
     * para o web service responsável por receber a requisição do serviço de ponto eletrônico
     *
     * @param endWeb - EndereçoWeb (endPoint) do serviço.
     * @param jReq   - A requisição no formato strings json a ser repassado para o web service
     * @return O conteúdo da resposta do servidor
     * @throws IOException Caso o servidor retorne um status de erro ou uma resposta vazia
     */
    private String Conecta(String endWeb, String jReq, String bearerToken) throws IOException {

        ResponseData response = HttpClient.Connect(new RequestData(bearerToken, endWeb, jReq));

        if (response.getStatusCode() >= 400)
            throw new IOException("Http " + response.getStatusCode());

        //valida a resposta do servidor
        if (!TextUtils.isEmpty(response.getContent())) {

            try {
                //armazena o token no arquivo de configuração do app
                GeradorToken.recebeToken(response.getToken());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response.getContent();

        } else {
            // Unlike the other classes, an empty body throws here, so callers never receive null.
            throw new IOException("response.getEntity is null");
        }
    }
}
