/*
 * Keeps a local table of Aplicacao entries up to date by asking the "ListaNegra" endpoint every
 * hour for entries since the last stored update time. iniciarAtualizacao runs the task at once on
 * the calling thread, and the task re-posts itself on the Handler after each request. A 200 result
 * replaces the whole table in one transaction and then saves the response's last-modified value as
 * the new DataAtualizacaoListaNegra. Errors leave both the table and the stored time unchanged.
 */
package br.com.melralin.repvpcs.webrequests;

import android.os.Handler;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Aplicacao;
import br.com.melralin.repvpcs.model.Configuracao;

import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicoListaNegra extends GerenciadorHTTP<Aplicacao> {

    /**
     * Lazily created single instance; every access goes through recuperaInstancia.
     */
    private static ServicoListaNegra _instancia;

    /**
     * Handler() binds to the Looper of the thread that builds the instance, so the first
     * recuperaInstancia call must come from a thread with a Looper; Android throws otherwise.
     */
    final Handler tarefa = new Handler();
    /**
     * 3600000 ms is one hour.
     */
    private long INTERVALO_EM_MILISSEGUNDOS = 3600000; //1 hora


    private ServicoListaNegra() {

    }

    public static ServicoListaNegra recuperaInstancia() {
        ServicoListaNegra instancia = _instancia;

        if (instancia == null) {
            instancia = new ServicoListaNegra();
            _instancia = instancia;
        }
        return instancia;
    }

    public void iniciarAtualizacao() {
        // Each call starts its own chain of hourly posts, so calling it twice leaves two chains
        // running.
        tarefaDeAtualizacaoListaNegra.run();
    }


    final Runnable tarefaDeAtualizacaoListaNegra = new Runnable() {
        public void run(){

            JSONObject requestJSON = new JSONObject();
            try {
                DatabaseManager dm = DatabaseManager.getInstance(ClockService.recuperaInstancia().getBaseContext());
                Configuracao dataAtualizacaoListaNegra = dm.getConfiguracao("DataAtualizacaoListaNegra");
                // With no stored value, a fixed default date string is sent as the starting point.
                String valorDoParametro = dataAtualizacaoListaNegra == null ? "01/01/1999 00:00:00" : dataAtualizacaoListaNegra.Valor;
                requestJSON.put("data", valorDoParametro);
                //pegando a lista de aplicativos maliciosos desde a última atualização
            } catch (JSONException e) {
                e.printStackTrace();
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro tarefaDeAtualizacaoListaNegra " +e.getMessage(), true);
            }

            // The request goes out even if building the JSON failed, in which case it carries no
            // "data" key. The next run is scheduled right after, whatever the outcome.
            _instancia.fazRequisicao(
                    requestJSON,
                    "ListaNegra",
                    new TypeToken<List<Aplicacao>>() {
                    }.getType()
            );
            //Agendando a próxima chamada para daqui a 1 hora
            tarefa.postDelayed(tarefaDeAtualizacaoListaNegra, INTERVALO_EM_MILISSEGUNDOS);
        }
    };


    @Override
    protected void requisicaoBemSucedida(
            final List<Aplicacao> aplicativosHospedeiros,
            int statusCode,
            String lastModified) {

        try {
            // Any other status code, even a successful one, leaves the stored list and update time
            // as they were.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                final DatabaseManager dm = DatabaseManager.getInstance(ClockService.recuperaInstancia().getBaseContext());
                DatabaseManager.StatusTransacao resultadoTodasAplicacoes = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                    @Override
                    public DatabaseManager.StatusTransacao call() throws Exception {
                        List<Aplicacao> aplicacoesCadastradas = DatabaseManager.getInstance(ClockService.recuperaInstancia().getBaseContext()).Listar(Aplicacao.class);

                        // Existing rows are deleted only when the table has any; a failed delete
                        // throws inside the transaction.
                        if (aplicacoesCadastradas != null && aplicacoesCadastradas.size() > 0) {
                            boolean operacao = DatabaseManager.getInstance(ClockService.recuperaInstancia().getBaseContext()).DeletarConteudoTabela(Aplicacao.class);
                            if (!operacao) {
                                CordovaApp.gravaLogTxtStatic("logNew.txt", "ServicoListaNegra Houve um erro ao atualizar aplicações maliciosas (DeletarConteudoTabela)", true);
                                throw new Exception("Houve um erro ao atualizar aplicações maliciosas");
                            }
                        }

                        // Inserts the whole received list; on failure it throws, so the return
                        // below is reached only when the insert succeeded.
                        boolean resultadoOperacaoInserir = DatabaseManager.getInstance(ClockService.recuperaInstancia().getBaseContext()).Inserir(aplicativosHospedeiros);
                        if (!resultadoOperacaoInserir) {
                            CordovaApp.gravaLogTxtStatic("logNew.txt", "ServicoListaNegra Houve um erro ao atualizar aplicações maliciosas (inserir)", true);
                            throw new Exception("Houve um erro ao atualizar aplicações maliciosas");
                        }

                        return resultadoOperacaoInserir ? DatabaseManager.StatusTransacao.Sucesso : DatabaseManager.StatusTransacao.Falha;
                    }
                });

                // The update time moves forward only after the table was fully replaced; a null
                // lastModified stores the same fixed default as the request side.
                if (resultadoTodasAplicacoes == DatabaseManager.StatusTransacao.Sucesso) {
                    Configuracao configuracao = new Configuracao();
                    configuracao.Chave = "DataAtualizacaoListaNegra";
                    configuracao.Valor = lastModified==null?"01/01/1999 00:00:00":lastModified;
                    DatabaseManager.getInstance(ClockService.recuperaInstancia().getBaseContext()).InserirOuAtualizar(configuracao);
                }
            }
        } catch (SQLException e) {
            // Only SQLException is caught here.
            CordovaApp.gravaLogTxtStatic("logNew.txt", "ServicoListaNegra erro ao atualizar DataAtualizacaoListaNegra " +e.getMessage(), true);
            e.printStackTrace();
        }
    }

    @Override
    protected void requisicaoMalSucedida(String msgErro, int statusCode) {
    }
}
