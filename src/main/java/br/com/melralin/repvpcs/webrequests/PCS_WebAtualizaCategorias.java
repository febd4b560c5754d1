/*
 * Synchronizes job categories with the server in a background task. It posts the company id and a
 * map of local category ids to modification dates, then tries each configured web service until
 * one returns parseable JSON. Before applying the answer, it copies the live tables into the _TEMP
 * staging tables; workers are copied only when their staging table is empty. It then upserts each
 * received category, links it to its listed active workers, removes stale links and orphaned
 * categories, rebuilds satisfaction surveys and stores the server's Last-Modified date under
 * AtualizacaoCategoria. Each step is its own transaction and runs only if every earlier one
 * returned Sucesso; an answer with no categories only stores the date.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.dao.DatabaseManager.StatusTransacao;
import br.com.melralin.repvpcs.model.Campo;
import br.com.melralin.repvpcs.model.Categoria;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.Classificacao;
import br.com.melralin.repvpcs.model.MSGClassificacao;
import br.com.melralin.repvpcs.model.Mensageria;
import br.com.melralin.repvpcs.model.Opcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.Campo_TEMP;
import br.com.melralin.repvpcs.model_temp.CategoriaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.Categoria_TEMP;
import br.com.melralin.repvpcs.model_temp.Classificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;
import br.com.melralin.repvpcs.model_temp.MSGClassificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Mensageria_TEMP;
import br.com.melralin.repvpcs.model_temp.Opcao_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCS_WebAtualizaCategorias extends AsyncTask<Context, Void, Boolean> {

    /**
     * Kept from the first execute argument; used to generate tokens and to read the service path
     * resource.
     */
    private Context context;

    @Override
    protected Boolean doInBackground(Context... params) {
        // Only the first Context passed to execute is used.
        context = params[0];
        final DatabaseManager dm = DatabaseManager.getInstance(context);
        Relogio relogio = dm.getRelogio();
        JSONObject json = new JSONObject();
        // Stays true unless a service answers; it then becomes false only when the value under "d"
        // equals the string "[]", which selects the branch that just stamps the update date.
        boolean semConteudo = true;

        Map<Integer, String> map_idcategoria_datacategoria = BuscaMapCategorias(dm);

        try {
            json.put("idEmpresa", relogio.getIdEmpresa());
            // A JSONException here is only printed, so the request is still sent with whatever
            // fields were already put.
            json.put("categoriadata", map_idcategoria_datacategoria);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonVerError = json.toString();
        JSONObject jsonResposta = null;
        final List<WebService> listaWS = dm.ListarWebServices();
        ResponseData responseData = null;


        // Services are tried in list order, and the loop stops at the first one whose body parses
        // as JSON. An HTTP error, an empty body (ConectaStatus then returns null and getContent
        // fails) or a parse error is printed, and the next service is tried. If none succeeds,
        // jsonResposta stays null and the method returns false.
        for (WebService ws : listaWS) {
            try {
                String Token = new GeradorToken().GeraToken(context, ws.getURL());
                responseData = ConectaStatus(ws.getURL() + "/" + context.getString(R.string.CLASIFIC_POR_EMPRESA), jsonVerError, Token);
                jsonResposta = responseData.getContent() == null ? null :
                        new JSONObject(responseData.getContent());
                if (jsonResposta != null) {
                    semConteudo = !jsonResposta.get("d").equals("[]");
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Final copy so the survey transaction below can read the parsed response.
        final JSONObject finalJsonResposta = jsonResposta;
        if (jsonResposta != null && semConteudo) {
            try {
                final Map<Categoria_TEMP, ArrayList<Integer>> categorias = desserializaJsonTodasCategorias(finalJsonResposta);
                // The server's Last-Modified value, later validated and saved as the category
                // update date.
                final String serverdate = responseData.getLastModified();


                //salva trabalhadores e classificacoes_Trabalhadores antes das categorias
                StatusTransacao comandoSQLCategorias = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                    @Override
                    public StatusTransacao call() throws Exception {
                        // Snapshots the live tables into their _TEMP copies before any server data
                        // is applied. Each loop stops at the first failed write, and a Falha
                        // result skips every later step.
                        boolean resultadoInsercao = true;
                        // Staged workers are kept as they are; the live worker table is copied
                        // only when Trabalhador_TEMP is empty, and with an upsert rather than a
                        // plain insert.
                        if (dm.Listar(Trabalhador_TEMP.class).size() == 0) {
                            List<Trabalhador> listaTrabalhador = dm.Listar(Trabalhador.class);
                            for (int i = 0; i < listaTrabalhador.size() && resultadoInsercao; i++) {
                                resultadoInsercao &= dm.InserirOuAtualizar(new Trabalhador_TEMP(listaTrabalhador.get(i)));
                            }
                        }
                        List<Opcao> listaOpcao = dm.Listar(Opcao.class);
                        for (int i = 0; i < listaOpcao.size() && resultadoInsercao; i++) {
                            resultadoInsercao &= dm.Inserir(new Opcao_TEMP(listaOpcao.get(i)));
                        }
                        List<Campo> listaCampo = dm.Listar(Campo.class);
                        for (int i = 0; i < listaCampo.size() && resultadoInsercao; i++) {
                            resultadoInsercao &= dm.Inserir(new Campo_TEMP(listaCampo.get(i)));
                        }

                        List<Mensageria> listaMensageria = dm.Listar(Mensageria.class);
                        for (int i = 0; i < listaMensageria.size() && resultadoInsercao; i++) {
                            resultadoInsercao &= dm.Inserir(new Mensageria_TEMP(listaMensageria.get(i)));
                        }

                        List<Classificacao> listaClass = dm.Listar(Classificacao.class);
                        for (int i = 0; i < listaClass.size() && resultadoInsercao; i++) {
                            resultadoInsercao &= dm.Inserir(new Classificacao_TEMP(listaClass.get(i)));
                        }

                        List<Categoria> listaCategoria = dm.Listar(Categoria.class);
                        for (int i = 0; i < listaCategoria.size() && resultadoInsercao; i++) {
                            resultadoInsercao &= dm.Inserir(new Categoria_TEMP(listaCategoria.get(i)));
                        }

                        List<MSGClassificacao> listaMsgClass = dm.Listar(MSGClassificacao.class);
                        for (int i = 0; i < listaMsgClass.size() && resultadoInsercao; i++) {
                            resultadoInsercao &= dm.Inserir(new MSGClassificacao_TEMP(listaMsgClass.get(i)));
                        }

                        List<CategoriaTrabalhador> ctList = dm.Listar(CategoriaTrabalhador.class);
                        for (int i = 0; i < ctList.size() && resultadoInsercao; i++) {
                            resultadoInsercao &= dm.Inserir(new CategoriaTrabalhador_TEMP(ctList.get(i)));
                        }

                        return resultadoInsercao ? StatusTransacao.Sucesso : StatusTransacao.Falha;

                    }
                });
                if (comandoSQLCategorias == StatusTransacao.Sucesso) {
                    Iterator<Map.Entry<Categoria_TEMP, ArrayList<Integer>>> iterator = categorias.entrySet().iterator();

                    // Categories are applied one at a time, and processing stops at the first
                    // category step that does not return Sucesso.
                    while (iterator.hasNext() && comandoSQLCategorias == DatabaseManager.StatusTransacao.Sucesso) {
                        Map.Entry<Categoria_TEMP, ArrayList<Integer>> mEntry = iterator.next();
                        final Categoria_TEMP categoria = mEntry.getKey();
                        final ArrayList<Integer> idstrab = mEntry.getValue();

                        // Each worker id the server listed for this category gets its own
                        // transaction.
                        for (int i = 0; i < idstrab.size() && comandoSQLCategorias == StatusTransacao.Sucesso; i++) {
                            final Trabalhador_TEMP tt = dm.LerObjeto(Trabalhador_TEMP.class, "Id", idstrab.get(i)); //para caso algm ainda n tenha trab da lista
                            // Ids with no staged worker row, or with an inactive one, are skipped
                            // here and later unlinked by the cleanup transaction.
                            if (tt != null && tt.Ativo) {
                                try {
                                    // An exception in here sets comandoSQLCategorias to Falha,
                                    // which stops the loop.
                                    comandoSQLCategorias = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                                        @Override
                                        public StatusTransacao call() throws Exception {
                                            boolean resultadoInsercao = true;
                                            // A category with no classifications removes this
                                            // worker's link to it; links to other categories stay.
                                            if (categoria.classificacoes.size() == 0) {
                                                List<CategoriaTrabalhador_TEMP> ct_temps = dm.ListarQuandoVarios(CategoriaTrabalhador_TEMP.class, "TrabalhadorId", "CategoriaId", tt.Id, categoria.getId());
                                                resultadoInsercao &= dm.Deletar(ct_temps);
                                            } else {
                                                // Order matters: the category row must exist before
                                                // the worker link, and its classifications are
                                                // cleared before the loop re-inserts the received
                                                // ones. This block runs once per active worker, so a
                                                // category with three active workers has its
                                                // classifications deleted and re-inserted three
                                                // times.
                                                resultadoInsercao &= dm.InserirOuAtualizar(categoria);
                                                resultadoInsercao &= dm.vinculaCategoriaTrabalhador(tt.Id, categoria.getId(), categoria.getDataModificacao());
                                                resultadoInsercao &= dm.deleteAllClassificacoesPorCategoria_TEMP(categoria, categorias);

                                                for (Classificacao_TEMP classificacao : categoria.classificacoes) {
                                                    // Classifications arrive nested under their
                                                    // category, so the parent id is set before saving.
                                                    classificacao.setCategoriaId(categoria.getId());
                                                    resultadoInsercao &= dm.InserirOuAtualizar(classificacao);
                                                    // A classification's messaging row is staged only
                                                    // when its id is positive and it is active (1). It
                                                    // is saved after the classification upsert and is
                                                    // keyed by the classification's id.
                                                    if (classificacao.getMensageria().getId() > 0
                                                            && classificacao.getMensageria().getAtivo() == 1) {
                                                        if (classificacao.getMensageria().getId() > 0) {
                                                            resultadoInsercao &= dm.inserirMensageria_TEMP(classificacao.getMensageria(), classificacao.getId());
                                                        }
                                                    }
                                                }
                                            }

                                            return resultadoInsercao ? StatusTransacao.Sucesso : StatusTransacao.Falha;
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    comandoSQLCategorias = StatusTransacao.Falha;
                                }
                            }
                        }

                        // Cleanup runs once per category, after all of that category's workers
                        // were processed.
                        if (comandoSQLCategorias == StatusTransacao.Sucesso) {
                            comandoSQLCategorias = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                                @Override
                                public StatusTransacao call() throws Exception {
                                    boolean resultadoInsercao = true;
                                    // desvincula da categoria os trabalhadores que não vieram na lista ou estão inativos
                                    List<Trabalhador_TEMP> ListaCompletaTrab_Temp_SRV = dm.ListaTrabalhadoresporCategoria_TEMP(categoria);

                                    for (Trabalhador_TEMP trabTemp_SRV : ListaCompletaTrab_Temp_SRV) {
                                        // Example: the server lists workers 4 and 9 for the
                                        // category. If staged worker 6 is linked to it, or worker
                                        // 9 is inactive, their link rows are deleted.
                                        if (!idstrab.contains(trabTemp_SRV.Id) || !trabTemp_SRV.Ativo) {
                                            List<CategoriaTrabalhador_TEMP> ct_temps
                                                    = dm.ListarQuando(CategoriaTrabalhador_TEMP.class, "TrabalhadorId", trabTemp_SRV.Id);
                                            resultadoInsercao &= dm.Deletar(ct_temps);
                                        }
                                    }
                                    // da uma lista completa das categorias trab do bd em geral
                                    List<Categoria_TEMP> listaCategoriasBD = dm.Listar(Categoria_TEMP.class);

                                    // Any staged category left with no worker link is stripped of
                                    // its old classifications and deleted, including categories
                                    // handled in earlier iterations.
                                    for (Categoria_TEMP categoriaTemp : listaCategoriasBD) {
                                        List<CategoriaTrabalhador_TEMP> ct_temps
                                                = dm.ListarQuando(CategoriaTrabalhador_TEMP.class, "CategoriaId", categoriaTemp.getId());
                                        if (ct_temps.size() == 0) {
                                            resultadoInsercao &= dm.deleteAllClassificacoesAntigasPorCategoria_TEMP(categoriaTemp, categorias);
                                            resultadoInsercao &= dm.Deletar(categoriaTemp);
                                        }
                                    }

                                    return resultadoInsercao ? StatusTransacao.Sucesso : StatusTransacao.Falha;
                                }
                            });
                        }
                    }

                    // Stores the validated server date under AtualizacaoCategoria once every
                    // category step has succeeded.
                    if (comandoSQLCategorias == DatabaseManager.StatusTransacao.Sucesso) {
                        comandoSQLCategorias = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                            public StatusTransacao call() throws Exception {
                                boolean resultadoInsercao = true;
                                Configuracao_TEMP conf = new Configuracao_TEMP();
                                conf.Chave = "AtualizacaoCategoria";
                                conf.Valor = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(serverdate);
                                resultadoInsercao &= dm.InserirOuAtualizar(conf);
                                return resultadoInsercao ? StatusTransacao.Sucesso : StatusTransacao.Falha;
                            }
                        });
                    }


                    if (comandoSQLCategorias == DatabaseManager.StatusTransacao.Sucesso) {
                        comandoSQLCategorias = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                            public StatusTransacao call() throws Exception {
                                boolean resultadoInsercao = true;
                                //pesquisa de satisfação
                                JSONArray array = dm.obterPesquisasPendentes();
                                // Limpando tabelas de pesquisa
                                dm.deleteAllPesquisaSatisfacao();
                                List<Integer> pesquisas = new ArrayList<>();
                                try {
                                    JSONArray categoriaStatus;
                                    int idStatus;
                                    PesquisaSatisfacao ps;
                                    JSONObject json;
                                    JSONArray jArray = finalJsonResposta.getJSONArray("d");

                                    // Walks every category's CategoriaStatus entries. Only surveys
                                    // with a positive id are stored, each tied to its status id,
                                    // and their ids are collected for the pending check.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        json = jArray.getJSONObject(i);
                                        categoriaStatus = json.getJSONArray("CategoriaStatus");

                                        for (int j = 0; j < categoriaStatus.length(); j++) {

                                            idStatus = categoriaStatus.getJSONObject(j).getInt("Id");

                                            ps = new PesquisaSatisfacao(categoriaStatus.getJSONObject(j).getJSONObject("PesquisaSatisfacao"));

                                            if (ps.getId() > 0) {
                                                pesquisas.add(ps.getId());
                                                resultadoInsercao = dm.inserirPesquisaSatisfacao(ps, idStatus);

                                            }
                                        }
                                    }

                                    //Recuperando Pesquisas Pendentes que ainda possuem pesquisa de satisfação
                                    for (int x = 0; x < array.length(); x++) {
                                        JSONObject json2 = array.getJSONObject(x);

                                        // A pending survey is saved back only if its IdPesquisa
                                        // came in this response. For example, with surveys 7 and 9
                                        // received, a pending entry for 7 is restored, while one
                                        // for 5 is only logged and dropped.
                                        if (pesquisas.contains(json2.getInt("IdPesquisa"))) {
                                            dm.salvarPesquisaPendenteQuandoExcluiDoBD(json2);
                                        } else {
                                            CordovaApp.gravaLogTxtStatic("logNew.txt", "Pesquisa Pendente foi excluido, pois a pesquisa de satisfação relacionado foi desvinculado, ou excluido", true);
                                        }
                                    }
                                } catch (Exception e) {
                                    CordovaApp.gravaLogTxtStatic("logNew.txt", "PCS_WebAtualizaCategorias erro pesquisa satisfação ao salvar/atualizar " + e.getMessage(), true);
                                    // desfaz a transação: as pesquisas e as pendentes apagadas acima voltam
                                    throw e;
                                }


                                return resultadoInsercao ? StatusTransacao.Sucesso : StatusTransacao.Falha;
                            }
                        });
                    }


                    // Runs only when the survey transaction returned Sucesso, and writes the
                    // AtualizacaoCategoria key with the same validated date.
                    if (comandoSQLCategorias == DatabaseManager.StatusTransacao.Sucesso) {
                        comandoSQLCategorias = dm.executarComoTransacao(new Callable<StatusTransacao>() {
                            @Override
                            public StatusTransacao call() throws Exception {
                                boolean resultadoInsercao = true;
                                Configuracao_TEMP conf = new Configuracao_TEMP();
                                conf.Chave = "AtualizacaoCategoria";
                                conf.Valor = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(serverdate);
                                resultadoInsercao &= dm.InserirOuAtualizar(conf);
                                return resultadoInsercao ? StatusTransacao.Sucesso : StatusTransacao.Falha;
                            }
                        });
                    }

                    // The update-log progress is advanced only when every transaction succeeded.
                    if (comandoSQLCategorias == StatusTransacao.Sucesso) {
                        ClockService.recuperaInstancia().logAtualizacao.alteraTotalAtu(16);
                    }
                    return comandoSQLCategorias == StatusTransacao.Sucesso;
                }
            } catch (Exception ex) {
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro PCS WebAtualizaCategorias"+ex.getMessage(), true);
                ex.printStackTrace();
            }
        } else if (!semConteudo) {
            // responseData is non-null here because this branch is reached only after a parsed
            // response.
            final String serverDate = responseData.getLastModified();
            try {
                if (dm.executarComoTransacao(new Callable<StatusTransacao>() {
                    @Override
                    public StatusTransacao call() throws Exception {
                        boolean resultadoInsercao = true;
                        Configuracao_TEMP conf = new Configuracao_TEMP();
                        conf.Chave = "AtualizacaoCategoria";
                        conf.Valor = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(serverDate);
                        resultadoInsercao &= dm.InserirOuAtualizar(conf);
                        return resultadoInsercao ? StatusTransacao.Sucesso : StatusTransacao.Falha;
                    }
                }) == StatusTransacao.Sucesso) {
                    ClockService.recuperaInstancia().logAtualizacao.alteraTotalAtu(16);
                    return true;
                }
            } catch (SQLException e) {
                CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro PCS WebAtualizaCategorias 2"+e.getMessage(), true);
                e.printStackTrace();
            }
        }
        // Reached when no service answered, when a transaction failed, or after a logged
        // exception.
        return false;
    }

    /**
     * Builds the categoriadata request field, mapping each local category id to its modification
     * date. When the stored AtualizacaoCategoria date equals "01/01/1970 00:00:00", every category
     * carries that epoch string instead. Example: categories 3 and 8 with that stored date give
     * {3: "01/01/1970 00:00:00", 8: "01/01/1970 00:00:00"}.
     */
    private Map<Integer, String> BuscaMapCategorias(DatabaseManager dao) {
        Map<Integer, String> map = new HashMap<Integer, String>();
        String dataRetorno = dao.getConfiguracaoDatas("AtualizacaoCategoria");
        boolean foiNullsiNao = dataRetorno.equals("01/01/1970 00:00:00");
        List<Categoria> listaCategoria = dao.Listar(Categoria.class);
        for (Categoria categoria : listaCategoria) {
            map.put(categoria.getId(), foiNullsiNao ? "01/01/1970 00:00:00" : categoria.getDataModificacao());
        }
        return map;
    }


    /**
     * Throws IOException for status 400 or above. For a non-empty body it passes the response
     * token to GeradorToken (a failure there is only printed) and returns the response; an empty
     * body yields null.
     */
    private ResponseData ConectaStatus(String URL, String json, String Token) throws IOException {
        RequestData requestData = new RequestData(Token, URL, json);

        ResponseData response = HttpClient.Connect(requestData);
        // Verificando Status Code
        if (response.getStatusCode() >= 400) {
            throw new IOException("Http " + response.getStatusCode());
        }

        // Verificando se recebeu conteúdo...
        if (!TextUtils.isEmpty(response.getContent())) {
            try {
                GeradorToken.recebeToken(response.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        return null;
    }

    /**
     * Maps each element of "d" to a Categoria_TEMP key and the list of worker ids from its
     * TrabalhadorInfo entries. Any parse failure is printed, and null is returned instead of a
     * partial map.
     */
    public Map<Categoria_TEMP, ArrayList<Integer>> desserializaJsonTodasCategorias(JSONObject jsonString) {
        Map<Categoria_TEMP, ArrayList<Integer>> categorias = null;
        try {
            JSONArray jsonArray = jsonString.getJSONArray("d");
            categorias = new HashMap<Categoria_TEMP, ArrayList<Integer>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = (JSONObject) jsonArray.get(i);
                Categoria_TEMP categoria = new Categoria_TEMP(jobj);

                // isNull is true both for a missing key and for JSON null. Such a category gets an
                // empty id list, so no worker is linked and the cleanup step unlinks all of its
                // staged workers.
                if (!jobj.isNull("TrabalhadorInfo")) {
                    JSONArray jsonArray1 = jobj.getJSONArray("TrabalhadorInfo");
                    ArrayList<Integer> ids_trab = new ArrayList<Integer>();
                    for (int x = 0; x < jsonArray1.length(); x++) {
                        ids_trab.add(((JSONObject) jsonArray1.get(x)).getInt("Id"));
                    }
                    categorias.put(categoria, ids_trab);
                } else {
                    categorias.put(categoria, new ArrayList<Integer>());
                }
            }

            return categorias;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
