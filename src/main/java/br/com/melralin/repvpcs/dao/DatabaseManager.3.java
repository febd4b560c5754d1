package br.com.melralin.repvpcs.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.Campo;
import br.com.melralin.repvpcs.model.CercaTrabalhador;
import br.com.melralin.repvpcs.model.CercaVirtual;
import br.com.melralin.repvpcs.model.MSGClassificacao;
import br.com.melralin.repvpcs.model.Mensageria;
import br.com.melralin.repvpcs.model.NSRinfo;
import br.com.melralin.repvpcs.model.NumeroMarcacao;
import br.com.melralin.repvpcs.model.Opcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoCampo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoOpcao;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.Campo_TEMP;
import br.com.melralin.repvpcs.model_temp.Categoria_TEMP;
import br.com.melralin.repvpcs.model_temp.CercaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.Classificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.MSGClassificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Mensageria_TEMP;
import br.com.melralin.repvpcs.model_temp.Opcao_TEMP;
import com.j256.ormlite.dao.Dao;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

//classe criada para gerenciar o banco de dados
public class DatabaseManager {

    //<editor-fold desc="atualiza Pesquisa Satisfação local">
    public boolean atualizarPesquisaSatisfacao(JSONArray array) throws JSONException {
        boolean inseriu = true;
        Map<Integer, PesquisaSatisfacao> pesquisas = new HashMap<>();
        Map<Integer, PesquisaSatisfacaoCampo> campos = new HashMap<>();
        Map<Integer, PesquisaSatisfacaoOpcao> opcoes = new HashMap<>();

        // Only active surveys (Status = 1) are read. Whether any exist decides between the merge
        // branch and the plain-insert branch below.
        Cursor cursor = getHelper().getReadableDatabase()
                .rawQuery("SELECT Id FROM PesquisaSatisfacao WHERE Status = 1", null);

        if (cursor != null) {
            // With at least one active local survey, the received array is first indexed by id.
            // Otherwise the else branch inserts everything received.
            if (cursor.moveToFirst()) {
                //achou-se inserindo em uma lista relações objeto x id
                int clsSize = array.length();
                for (int i = 0; i < clsSize; ++i) {
                    JSONArray stsArray = array.getJSONObject(i).getJSONArray("CategoriaStatus");
                    for(int j = 0; j <stsArray.length(); ++j) {
                        //pesquisa satisfação
                        int clsId = stsArray.getJSONObject(j).getInt("Id");
                        PesquisaSatisfacao pesquisaSatisfacao = new PesquisaSatisfacao(stsArray.getJSONObject(j)
                                .getJSONObject("PesquisaSatisfacao"));
                        // Entries whose survey id is zero or negative are ignored in both
                        // branches.
                        if(pesquisaSatisfacao.getId() > 0) {
                            // The first occurrence of a survey, field or option id wins. Later
                            // duplicates in the array are skipped, along with their nested fields
                            // and options.
                            if (!pesquisas.containsKey(pesquisaSatisfacao.getId())) {
                                pesquisas.put(pesquisaSatisfacao.getId(), pesquisaSatisfacao);
                                for(PesquisaSatisfacaoCampo c: pesquisaSatisfacao.getCampos()) {
                                    if (!campos.containsKey(c.getId())) {
                                        campos.put(c.getId(), c);
                                        for(PesquisaSatisfacaoOpcao o: c.getOpcoes()) {
                                            if (!opcoes.containsKey(o.getId())) {
                                                opcoes.put(o.getId(), o);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //apaga opções e campos
                getHelper().getWritableDatabase().execSQL("DELETE FROM PesquisaSatisfacaoOpcao");
                // Options are deleted before fields because option rows point to their field
                // through PesquisaSatisfacaoCampo.
                getHelper().getWritableDatabase().execSQL("DELETE FROM PesquisaSatisfacaoCampo");
                getHelper().getWritableDatabase().execSQL("DELETE FROM PesquisaSatisfacaoCampo");
                // This is a do-while because moveToFirst already succeeded, so the first row is
                // processed before moveToNext is called.
                do {
                    int psId = cursor.getInt(0);
                    // Each active local survey is reloaded by id and then checked against the ids
                    // received in the array.
                    PesquisaSatisfacao ps = obterPesquisaSatisfacaoPorIdPesquisa(psId);
                    //pesquisa satisfação antiga, ausente na lista recebida
                    if(!pesquisas.containsKey(ps.getId())) {
                        int clsSizeDeleted = array.length();
                        for (int i = 0; i < clsSizeDeleted; ++i) {
                            JSONArray stsArrayDeleted = array.getJSONObject(i).getJSONArray("CategoriaStatus");
                            for(int j = 0; j <stsArrayDeleted.length(); ++j) {
                                //pesquisa satisfação
                                int clsId = stsArrayDeleted.getJSONObject(j).getInt("Id");
                                PesquisaSatisfacao pesquisaSatisfacao = new PesquisaSatisfacao(stsArrayDeleted.getJSONObject(j)
                                        .getJSONObject("PesquisaSatisfacao"));
                                int pId = pesquisaSatisfacao.getId();
                                int idAnterior = ps.getId();
                            }
                        }
                    }
                }
                while (cursor.moveToNext());
            }
            else {
                //nenhuma pesquisa ativa local: insere as recebidas
                int clsSize = array.length();
                for (int i = 0; i < clsSize; ++i) {
                    JSONArray stsArray = array.getJSONObject(i).getJSONArray("CategoriaStatus");
                    for(int j = 0; j <stsArray.length(); ++j) {
                        //classificacao id
                        int clsId = stsArray.getJSONObject(j).getInt("Id");
                        //pesquisa satisfação
                        PesquisaSatisfacao pesquisaSatisfacao = new PesquisaSatisfacao(stsArray.getJSONObject(j)
                                .getJSONObject("PesquisaSatisfacao"));
                        // Each valid entry is inserted with its classification id. The returned
                        // flag reflects only the last insert, so an earlier failure can be hidden
                        // by a later success.
                        if (pesquisaSatisfacao.getId() > 0) {
                            //insere e ta feito
                            inseriu = inserirPesquisaSatisfacao(pesquisaSatisfacao, clsId);
                        }
                    }
                }
            }
            // The cursor is closed only when it is not null. Any exception raised on close is
            // ignored, so it never changes the returned flag.
            try {
                cursor.close();
            } catch (Exception ex) {
            }
        }
        return inseriu;
    }
    //</editor-fold>

    //<editor-fold desc="insere Pesquisa Satisfação">
    public boolean inserirPesquisaSatisfacao(PesquisaSatisfacao pesquisaSatisfacao, int clsId) {
        try {
            // The readable database is also used for the writes below.
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // Descricao and TempoLimite are stored through String.valueOf, so a null value is
            // stored as the text "null" rather than SQL NULL.
            db.execSQL("INSERT INTO PesquisaSatisfacao (Id, Descricao, Status, "
                            + "TempoLimite, Classificacao) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{pesquisaSatisfacao.getId(), String.valueOf(pesquisaSatisfacao.getDescricao()),
                    pesquisaSatisfacao.getStatus(), String.valueOf(pesquisaSatisfacao.getTempoLimite()),
                    clsId});
            for(PesquisaSatisfacaoCampo c: pesquisaSatisfacao.getCampos()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Id", c.getId());
                contentValues.put("Inicia", c.getInicia());
                contentValues.put("Status", c.getStatus());
                contentValues.put("Tipo", c.getTipo());
                contentValues.put("Titulo", c.getTitulo());
                contentValues.put("PesquisaSatisfacao", pesquisaSatisfacao.getId());
                // With CONFLICT_IGNORE, an existing row with the same Id is kept unchanged and no
                // exception is raised. The same applies to options below.
                db.insertWithOnConflict("PesquisaSatisfacaoCampo", null, contentValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
                for(PesquisaSatisfacaoOpcao o: c.getOpcoes()) {
                    ContentValues optionValues = new ContentValues();
                    optionValues.put("Id", o.getId());
                    optionValues.put("ProximoCampo", o.getProximoCampo());
                    optionValues.put("Status", o.getStatus());
                    optionValues.put("Texto", o.getTexto());
                    optionValues.put("PesquisaSatisfacaoCampo", c.getId());
                    db.insertWithOnConflict("PesquisaSatisfacaoOpcao", null, optionValues,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

            // True means no exception was thrown. Ignored conflicts still count as success.
            return true;
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "Pesquisa Satisfação insert erro " + e.getMessage(), true);
            e.printStackTrace();
            return false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="envia JSON Web Service para insert ou update">
    public int insereOuAtualizaWebService(WebService web) {
        // The ORMLite createOrUpdate status is mapped to 1 when the row was created and 2 when it
        // was updated.
        Dao.CreateOrUpdateStatus st = null;
        try {
            st = getHelper().getWebServerDao().createOrUpdate(web);
            if (st.isCreated()) {
                return 1;
            } else if (st.isUpdated()) {
                return 2;
            }
        } catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","insereOuAtualizaWebService/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return -1;
        } finally {
            // fechaTransacao runs on every path, including after the return inside try or catch.
            fechaTransacao(getHelper().getWebServerDao());
        }
        // Returns 0 when the status reports neither created nor updated. Returns -1 on an
        // exception.
        return 0;
    }
    //</editor-fold>

    //<editor-fold desc="insere classificação de dados provenientes do webService como entidades TEMP">
    public boolean inserirMensageria_TEMP(Mensageria_TEMP mensageria, int clsId) {
        boolean inseriu = true;
        try {
            MSGClassificacao_TEMP mc = new MSGClassificacao_TEMP();
            mc.IdClassificacao = clsId;
            mc.IdMensageria = mensageria.getId();

            // The &= keeps the result false once any step fails, but later steps still run.
            inseriu &= InserirOuAtualizar(mensageria);
            inseriu &= InserirOuAtualizar(mc);

            List<Campo_TEMP> campos = mensageria.getCampos();
            if (campos != null && campos.size() > 0) {
                for (Campo_TEMP campo : campos) {
                    List<Opcao_TEMP> opcoes = campo.getOpcoes();
                    if (opcoes != null && opcoes.size() > 0) {
                        // Options of every field are written before the fields themselves. Fields
                        // with null or empty option lists are skipped.
                        inseriu &= InserirOuAtualizar(opcoes);
                    }
                }
                // Fields are saved only when the list is non-null and non-empty.
                inseriu &= InserirOuAtualizar(campos);
            }

        } catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","inserirMensageria_TEMP/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return false;
        }
        return inseriu;
    }
    //</editor-fold>

    //<editor-fold desc="retorna mensageria por id de classificacao">
    public Mensageria retornaMensageriaPorClassificacaoId(int clsId) {
        Mensageria mensageria = null;
        try {
            // Only one MSGClassificacao link is read per classification id. If none exists, the
            // method returns null.
            MSGClassificacao msgc = (MSGClassificacao) LerObjeto(MSGClassificacao.class, "IdClassificacao", clsId);
            mensageria = null;
            if (msgc != null) {
                mensageria = (Mensageria) LerObjeto(Mensageria.class, "Id", msgc.IdMensageria);
            }
            if (mensageria != null) {
                // The cast assumes the helper returns an ArrayList. If the field query fails, the
                // helper returns null and the fields are set to null.
                mensageria.setCampos((ArrayList<Campo>) this.retornaCamposPorMensageriaId(mensageria.getId()));
                return mensageria;
            }
        } catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","retornaMensageriaPorCassificacaoId/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return null;
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="retorna mensageria por id de classificacao provenientes do webService como entidades TEMP">
    public Mensageria_TEMP retornaMensageriaPorClassificacaoId_TEMP(int clsId) {
        Mensageria_TEMP mensageria = null;
        try {
            MSGClassificacao_TEMP msgc = (MSGClassificacao_TEMP) LerObjeto(MSGClassificacao_TEMP.class, "IdClassificacao", clsId);
            mensageria = null;
            if (msgc != null) {
                mensageria = (Mensageria_TEMP) LerObjeto(Mensageria_TEMP.class, "Id", msgc.IdMensageria);
            }
            if (mensageria != null) {
                mensageria.setCampos((ArrayList<Campo_TEMP>) this.retornaCamposPorMensageriaId_TEMP(mensageria.getId()));
                return mensageria;
            }
        } catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","retornaMensageriaPorClassificacaoId_TEMP/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return null;
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="retorna último número de marcação">
    public int getMarcacaoId() {
        int retorno = 0;
        try {
            // A null field and value make LerObjeto read without a filter. If nothing is found,
            // the resulting NullPointerException is logged and the method returns 0.
            NumeroMarcacao retorn = (NumeroMarcacao) LerObjeto(NumeroMarcacao.class, null, null);
            retorno = retorn.getNumero(); //Último número de marcação
        }
        catch (Exception ex)
        {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","getMarcacaoId/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return retorno;
    }
    //</editor-fold>

    //<editor-fold desc="retorna campos pelo id da mensageria">
    public List<Campo> retornaCamposPorMensageriaId(int mId) {

        List<Campo> retornoCampo = null;
        try {
            // Fields are returned in ascending Posicao order.
            retornoCampo = getHelper().getCampoDao().queryBuilder().orderBy("Posicao", true).where().eq("IdMensageria", mId).query();
            // The DAO is released before the option lookups below.
            fechaTransacao(getHelper().getCampoDao());
            for (Campo cmp : retornoCampo) {
                // Only fields of type 4 get their options loaded. Other fields keep whatever
                // options they had.
                if (cmp.getTipo() == 4) {
                    cmp.setOpcoes((ArrayList<Opcao>) ListarQuando(Opcao.class, "IdCampo", cmp.getId()));
                }
            }

        }
        catch (SQLException ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","retornaCamposPorMensageriaId/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return null;
        }

        return retornoCampo;
    }
    //</editor-fold>

    //<editor-fold desc="retorna campos pelo id da mensageria provenientes do webService como entidades TEMP">
    public List<Campo_TEMP> retornaCamposPorMensageriaId_TEMP(int mId) {

        List<Campo_TEMP> retornoCampo = null;
        try {
            retornoCampo = getHelper().getCampo_TEMPDao().queryBuilder().orderBy("Posicao", true).where().eq("IdMensageria", mId).query();
            fechaTransacao(getHelper().getCampo_TEMPDao());
            for (Campo_TEMP cmp : retornoCampo) {
                if (cmp.getTipo() == 4) {
                    cmp.setOpcoes((ArrayList<Opcao_TEMP>) ListarQuando(Opcao_TEMP.class, "IdCampo", cmp.getId()));
                }
            }

        }
        catch (SQLException ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","retornaCamposPorMensageria_TEMP/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return null;
        }

        return retornoCampo;
    }
    //</editor-fold>

    //<editor-fold desc="vincula o id da cerca a um id de trabalhador">
    public boolean vinculaCercaTrabalhador(CercaTrabalhador_TEMP ct) {
        boolean inseriu = true;
        try {
            // The link table is checked for an existing (IdCerca, IdTrabalhador) pair, so repeated
            // calls do not create duplicate rows.
            List<CercaTrabalhador> queryCT = getHelper().getCercaTrabalhadorDao().queryBuilder().where().eq("IdCerca", ct.getIdCerca()).and()
                    .eq("IdTrabalhador", ct.getIdTrabalhador())
                    .query();

            // When the pair already exists, nothing is written and the method returns true.
            if (queryCT.size() == 0) {
                inseriu &= Inserir(ct);
            }
        }
        catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","vinculaCercaTrabalhador " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return false;
        }
        return inseriu;
    }
    //</editor-fold>

    //<editor-fold desc="lista cercas pelo id de trabalhador">
    public List<CercaVirtual> listaCercasPorTrabalhador(int idTrabalhador) {
        List<CercaVirtual> queryCerca = null;
        try {
            // The fence ids linked to the worker are collected and then fetched in a single IN
            // query.
            List<CercaTrabalhador> queryCT = (List<CercaTrabalhador>) ListarQuando(CercaTrabalhador.class, "IdTrabalhador", idTrabalhador);
            List<Integer> queryCTList = new ArrayList<>();
            for (CercaTrabalhador ctraba : queryCT) {
                queryCTList.add(ctraba.getIdCerca());
            }
            // A worker with no links produces an empty id list for the IN clause.
            queryCerca = getHelper().getCercaVirtualDao().queryBuilder().where().in("Id", queryCTList).query();
            fechaTransacao(getHelper().getCercaVirtualDao());
        }
        catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","listaCercasPorTrabalhador/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return null;
        }
        return queryCerca;
    }
    //</editor-fold>

    //<editor-fold desc="insere dados de NSR">
    public boolean insereNSR(NSRinfo nsr, boolean reset){
        try {
            boolean inseriu = true;
            inseriu &= Inserir(nsr);
            // With reset false, every other NSR row is deleted, so only the new record remains.
            // With reset true, older rows are kept. Nothing is deleted when the insert fails.
            if(inseriu && !reset) {
                // Rows are selected by Id different from the new record. This relies on Inserir
                // having set the id on nsr.
                List<NSRinfo> nsrs = getHelper().getNsrInfoDao().queryBuilder().where()
                        .ne("Id", nsr.getId()).query();
                fechaTransacao(getHelper().getNsrInfoDao());

                for (NSRinfo oldNSR : nsrs) {
                    inseriu &= Deletar(oldNSR);
                }
            }

            return inseriu;
        }
        catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","insereNSR/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="deleta todas as mensagens mensageria">
    public boolean deleteAllClassificacoesPorCategoria_TEMP(Categoria_TEMP categoria, Map<Categoria_TEMP, ArrayList<Integer>> todasCategorias) {
        boolean deletou_classificacao = true;
        boolean deletou_mensageria = true;

        try {
            // All classifications of the category are loaded. Each one is then checked for whether
            // its message must also be deleted.
            List<Classificacao_TEMP> querClassificacao = (List<Classificacao_TEMP>) ListarQuando(Classificacao_TEMP.class, "CategoriaId", categoria.getId());
            for (Classificacao_TEMP classificacao : querClassificacao) {
                Mensageria_TEMP mensageriaDaClassificacao = this.retornaMensageriaPorClassificacaoId_TEMP(classificacao.getId());
                // A classification without a message goes straight to deleting its links.
                boolean deletarMensagem = true;
                if (mensageriaDaClassificacao != null) {
                    deletarMensagem = false;

                    for (int index = 0; index < todasCategorias.keySet().toArray().length; index++) {
                        for (Classificacao_TEMP classi : ((Categoria_TEMP) todasCategorias.keySet().toArray()[index]).classificacoes) {
                            // A classification pointing to the same message is skipped, unless the
                            // map holds only one category.
                            if (classi.getMensageria().getId() != mensageriaDaClassificacao.getId() || todasCategorias.keySet().toArray().length == 1) {
                                // A different field count marks the message for deletion and stops
                                // the scan of that category.
                                if (classi.getMensageria().getCampos().size() == mensageriaDaClassificacao.getCampos().size()) {
                                    boolean allPerguntasIsEquals = true;
                                    for (Campo_TEMP campoTempPergunta : classi.getMensageria().getCampos()) {
                                        for (Campo_TEMP campoTempPerguntaInterno : mensageriaDaClassificacao.getCampos()) {
                                            // Every field id is compared with every other field
                                            // id. For example, two messages with fields 5 and 6
                                            // compare 5 against 6 and give false, so the result is
                                            // true only when every compared pair has the same id.
                                            allPerguntasIsEquals &= campoTempPergunta.getId() == campoTempPerguntaInterno.getId();
                                        }
                                    }
                                    // The first comparable classification decides the outcome for
                                    // its category. The decision from the last category scanned is
                                    // the one kept.
                                    if (allPerguntasIsEquals) {
                                        deletarMensagem = false;
                                        break;
                                    } else {
                                        deletarMensagem = true;
                                        break;
                                    }
                                } else {
                                    deletarMensagem = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The links are deleted first. Then the options of each field, then the fields,
                // and last the message, so no child row is left pointing to a removed parent.
                if (deletarMensagem) {
                    List<MSGClassificacao_TEMP> querMSGClass = (List<MSGClassificacao_TEMP>) ListarQuando(MSGClassificacao_TEMP.class, "IdClassificacao", classificacao.getId());
                    deletou_classificacao &= Deletar(querMSGClass);
                    if (mensageriaDaClassificacao != null) {
                        List<Campo_TEMP> querCampo = (List<Campo_TEMP>) ListarQuando(Campo_TEMP.class, "IdMensageria", mensageriaDaClassificacao.getId());
                        for (Campo_TEMP camp : querCampo) {
                            List<Opcao_TEMP> querOpcao = (List<Opcao_TEMP>) ListarQuando(Opcao_TEMP.class, "IdCampo", camp.getId());
                            deletou_mensageria &= Deletar(querOpcao);
                        }
                        deletou_mensageria &= Deletar(querCampo);
                        deletou_mensageria &= Deletar(mensageriaDaClassificacao);
                    }
                }
            }
            // The classifications themselves are deleted in every case, after their links and
            // messages are handled.
            deletou_classificacao &= Deletar(querClassificacao);
        }
        catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","deletaAllClassificacoesPorCategoria_TEMP/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return false;
        }
        // The non-short-circuit & evaluates both flags. The result is false when any
        // classification or message delete failed.
        return deletou_classificacao & deletou_mensageria;

    }
    //</editor-fold>

}
