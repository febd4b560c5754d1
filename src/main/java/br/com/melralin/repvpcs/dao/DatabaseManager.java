package br.com.melralin.repvpcs.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.HoraNSR;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoCampo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoOpcao;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.RelogioNSR;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.CategoriaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.Categoria_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;
import br.com.melralin.repvpcs.utils.ServicoBancoDeDados;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseManager {

    private static boolean criandohelper = false;
    private static DatabaseManager instance;

    private DatabaseHelper helper;

    public enum StatusTransacao {
        Sucesso, Falha
    }

    private DatabaseManager(Context ctx) {
        ServicoBancoDeDados servNovo = new ServicoBancoDeDados();
        helper = new DatabaseHelper(ctx, servNovo.checaBancoLocal(ctx));
    }

    //Retorna a instância única do gerenciador de banco de dados
    public static DatabaseManager getInstance(Context ctx) {
        try {
            // Busy-waits in one-second steps while another caller is building the instance, so a
            // second caller does not construct a second helper over the same database.
            while (criandohelper) {
                Thread.sleep(1000);
            }
            // The flag is set before construction and cleared after it, so callers arriving during
            // construction wait in the loop above instead of building their own instance.
            if (instance == null && !criandohelper) {
                criandohelper = true;
                instance = new DatabaseManager(ctx);
                criandohelper = false;
            }
            return instance;
        } catch (Exception e) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getInstance/Generic Exception; " + e.getMessage() + " - " + timeStamp, true);
            e.printStackTrace();
            return null;
        }
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Runs func inside one transaction and returns its status. Any exception is logged and
     * reported as Falha rather than rethrown, so a caller can only tell success from failure by
     * the returned value.
     */
    public StatusTransacao executarComoTransacao(Callable<StatusTransacao> func) throws SQLException {
        final ConnectionSource connectionSource = this.getHelper().getConnectionSource();
        final DatabaseConnection connection =    connectionSource.getReadWriteConnection();

        try {
            // The connection is saved as the special connection so that the DAO calls made inside
            // func use this same connection and take part in the transaction.
            return TransactionManager.callInTransaction(connection,
                    connectionSource.saveSpecialConnection(connection),
                    connectionSource.getDatabaseType(), func);
        } catch (SQLException e) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "executarComoTransacao/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "executarComoTransacao/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        } finally {
            connectionSource.clearSpecialConnection(connection);
            connectionSource.releaseConnection(connection);
            connectionSource.close();
        }
        return StatusTransacao.Falha;
    }

    /**
     * Clears the DAO's object cache and closes its last iterator so that a finished query leaves
     * no open cursor behind. Failures are only logged, so cleanup never hides the result of the
     * query it follows.
     */
    private void fechaTransacao(Dao dao) {
        try {
            CloseableWrappedIterable iterable = dao.getWrappedIterable();
            dao.clearObjectCache();
            dao.closeLastIterator();
            iterable.close();
        } catch (SQLException ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "fechaTransacao/SQL Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "fechaTransacao/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first Relogio row, or null when the table is empty or the query fails.
     */
    public Relogio getRelogio() {
        try {
            return (Relogio) getHelper().getRelogioDao().queryBuilder().queryForFirst();
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getRelogio/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return null;
        } finally {
            fechaTransacao(getHelper().getRelogioDao());
        }
    }

    public RelogioNSR getRelogioNSR() {
        try {
            return (RelogioNSR) getHelper().getRelogioNSRDao().queryBuilder().queryForFirst();
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getRelogioNSR/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return null;
        } finally {
            fechaTransacao(getHelper().getRelogioNSRDao());
        }
    }

    /**
     * Returns rows not yet sent, highest NSR first. Returns null, not an empty list, when the
     * query fails.
     */
    public List<HoraNSR> getHoransrPendentes() {
        List<HoraNSR> horaNSRs = null;
        try {
            horaNSRs = getHelper().gethoraNSRDao().queryBuilder().orderBy("NSR", false).where().eq("Enviado", false).query();
            fechaTransacao(getHelper().gethoraNSRDao());
        } catch (SQLException ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getHoraNsrPendentes/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return horaNSRs;
    }

    /**
     * The next NSR is one more than the highest NumeroNSR seen. The temporary table is also
     * checked while an update is in progress. For example, a maximum of 41 in NSRInfos and 45 in
     * NSRInfos_TEMP gives 46.
     */
    public int GetNextNSR() {
        int nsrInfo = 0;
        int nsrInfoTemp = 0;
        try {
            GenericRawResults<String[]> rawResults = getHelper().getNsrInfoDao().queryRaw("SELECT MAX(NumeroNSR) FROM NSRInfos");
            String[] resultArray = rawResults.getFirstResult();
            // MAX over an empty table yields a null column, which leaves the count at 0, so an
            // empty table starts numbering at 1.
            if (resultArray[0] != null) {
                nsrInfo = Integer.parseInt(resultArray[0]);
            }
            fechaTransacao(getHelper().getNsrInfoDao());
            if (CordovaApp.recuperaInstancia().VerificaSeAtualizando()){
                GenericRawResults<String[]> rawResultsTemp = getHelper().getNSRinfo_TEMPDao().queryRaw("SELECT MAX(NumeroNSR) FROM NSRInfos_TEMP");
                String[] resultArrayTemp = rawResultsTemp.getFirstResult();
                if (resultArrayTemp[0] != null) {
                    nsrInfoTemp = Integer.parseInt(resultArrayTemp[0]);
                }
                fechaTransacao(getHelper().getNSRinfo_TEMPDao());
            }

        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getNextNsr/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            Log.e("Database Manager", ex.getMessage() + ex.getStackTrace());
            // -1 signals failure; valid results are always 1 or more.
            return -1;
        }
        if (nsrInfo > nsrInfoTemp)
            return nsrInfo + 1;
        else
            return nsrInfoTemp + 1;
    }

    /**
     * Resolves each category link to its Trabalhador_TEMP by Id, keeping the order of the links.
     * Returns null on any failure.
     */
    public List<Trabalhador_TEMP> ListaTrabalhadoresporCategoria_TEMP(Categoria_TEMP categoria) {
        try {
            List<CategoriaTrabalhador_TEMP> lista_categtrabalhadores = (List<CategoriaTrabalhador_TEMP>) ListarQuando(CategoriaTrabalhador_TEMP.class, "CategoriaId", categoria.getId());
            List<Trabalhador_TEMP> listaTrabalhadores = new ArrayList<Trabalhador_TEMP>();
            for (CategoriaTrabalhador_TEMP categoriaTrabalhador : lista_categtrabalhadores) {
                listaTrabalhadores.add((Trabalhador_TEMP) LerObjeto(Trabalhador_TEMP.class, "Id", categoriaTrabalhador.TrabalhadorId));
            }
            return listaTrabalhadores;
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ListaTrabalhadorCategoria_TEMP/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the count of pending records as text, and "0" when the lookup fails.
     */
    public String ListaMarccoesPendentesDeEnvio() {
        try {
            List<MarcacaoNova> marcacoesPendentes = (List<MarcacaoNova>) ListarQuandoVarios(MarcacaoNova.class, "Enviado",  "ProntoEnviar", false , 1);
            return Integer.toString(marcacoesPendentes.size());
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ListaMarccoesPendentesDeEnvio/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return "0";
    }

    public boolean vinculaCategoriaTrabalhador(int trabalhadorId, int categoriaId, String DataModificacao) {
        try {
            List<CategoriaTrabalhador_TEMP> listaVinculos = null;
            // Deletes the last link for this worker, one at a time, until at most one link
            // remains, so each worker ends with a single category row.
            do {
                listaVinculos = (List<CategoriaTrabalhador_TEMP>) ListarQuando(CategoriaTrabalhador_TEMP.class, "TrabalhadorId", trabalhadorId);
                if (listaVinculos.size() > 1){
                    CategoriaTrabalhador_TEMP auxapagar = listaVinculos.get(listaVinculos.size() - 1);
                    Deletar(auxapagar);
                }
            } while(listaVinculos.size() > 1);

            CategoriaTrabalhador_TEMP categtrabalhador = null;
            if (listaVinculos != null && listaVinculos.size() > 0)
                categtrabalhador = listaVinculos.get(0);
            // The remaining link is updated in place. When the worker has no link yet, a new one
            // is inserted.
            if (categtrabalhador != null) {
                categtrabalhador.CategoriaId = categoriaId;
                categtrabalhador.DataModificacao = DataModificacao;
                return InserirOuAtualizar(categtrabalhador);
            } else {
                categtrabalhador = new CategoriaTrabalhador_TEMP();
                categtrabalhador.TrabalhadorId = trabalhadorId;
                categtrabalhador.CategoriaId = categoriaId;
                categtrabalhador.DataModificacao = DataModificacao;
                return Inserir(categtrabalhador);
            }
        }  catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "VinculaCategoriaTrabalhador/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up one configuration entry by its key. Returns null when none is found or the lookup
     * fails.
     */
    public Configuracao getConfiguracao(String chave) {
        try {
            return (Configuracao) LerObjeto(Configuracao.class, "Chave", chave);
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getConfiguracao/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns active workers sorted by Nome in ascending order, or null on failure.
     */
    public List<Trabalhador> getTrabalhadoresAtivos() {
        try {
            Dao daotrab = getHelper().getTrabalhadorDao();
            QueryBuilder qb = daotrab.queryBuilder().orderBy("Nome", true);
            Where where = qb.where();
            where.eq("Ativo", true);
            return qb.query();
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getTrabalhadoresAtivos/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both when construirWebService yields null and when the query fails.
     */
    public List<WebService> getListaWebServices() {

        try {
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("Select * from WebServices", null);
            List<WebService> lista = construirWebService(cursor);
            if (lista != null)
                return lista;
        } catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getListaWebServices/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return null;
    }

    //função para obter a Pesquisa de Satisfação a partir do código da Categoria//
    public PesquisaSatisfacao obterPesquisaSatisfacaoPorIdCategoria(int idCategoria) {
        PesquisaSatisfacao pesquisa = new PesquisaSatisfacao();
        try {
            Cursor cursorPesquisa = null, cursorCampo = null, cursorCampoOpcao = null;
            // idCategoria is an int formatted with %d, so only digits reach the SQL text.
            cursorPesquisa = getHelper().getReadableDatabase().rawQuery(
                    String.format("SELECT Id, Descricao, Status, TempoLimite FROM PesquisaSatisfacao WHERE Classificacao = %d",
                            idCategoria), null);
            try {
                if (cursorPesquisa != null) {
                    // Only the first matching survey is read, even if several rows share the
                    // classification.
                    if (cursorPesquisa.moveToFirst()) {
                        pesquisa.setId(cursorPesquisa.getInt(0));
                        pesquisa.setDescricao(cursorPesquisa.getString(1));
                        pesquisa.setStatus(cursorPesquisa.getInt(2));
                        pesquisa.setTempoLimite(cursorPesquisa.getString(3));

                        // Only fields with Status = 1 are loaded. Options below are loaded
                        // whatever their status.
                        cursorCampo = getHelper().getReadableDatabase().rawQuery(
                                String.format("SELECT Id, Inicia, Status, Tipo, Titulo FROM PesquisaSatisfacaoCampo WHERE PesquisaSatisfacao = %d AND Status = 1",
                                        pesquisa.getId()), null);
                        try {
                            if (cursorCampo != null) {
                                if (cursorCampo.moveToFirst()) {
                                    PesquisaSatisfacaoCampo campo = null;
                                    do {
                                        campo = new PesquisaSatisfacaoCampo();

                                        campo.setId(cursorCampo.getInt(0));
                                        campo.setInicia(cursorCampo.getInt(1));
                                        campo.setStatus(cursorCampo.getInt(2));
                                        campo.setTipo(cursorCampo.getInt(3));
                                        campo.setTitulo(cursorCampo.getString(4));

                                        cursorCampoOpcao = getHelper().getReadableDatabase().rawQuery(
                                                String.format("SELECT Id, ProximoCampo, Status, Texto FROM PesquisaSatisfacaoOpcao WHERE PesquisaSatisfacaoCampo = %d",
                                                        campo.getId()), null);
                                        try {
                                            if (cursorCampoOpcao != null) {
                                                if (cursorCampoOpcao.moveToFirst()) {
                                                    do {
                                                        PesquisaSatisfacaoOpcao opcao = new PesquisaSatisfacaoOpcao();
                                                        opcao.setId(cursorCampoOpcao.getInt(0));
                                                        opcao.setProximoCampo(cursorCampoOpcao.getInt(1));
                                                        opcao.setStatus(cursorCampoOpcao.getInt(2));
                                                        opcao.setTexto(cursorCampoOpcao.getString(3));

                                                        campo.addOpcao(opcao);
                                                    } while (cursorCampoOpcao.moveToNext());
                                                }
                                            }
                                        } catch (Exception ex) {
                                            // A failure while reading options replaces the survey
                                            // with an empty one.
                                            pesquisa = new PesquisaSatisfacao();
                                        } finally {
                                            // Each field's option cursor is closed before the next
                                            // field opens a new one, so only one option cursor is
                                            // open at a time.
                                            cursorCampoOpcao.close();
                                        }
                                        pesquisa.addCampo(campo);
                                    } while (cursorCampo.moveToNext());
                                }
                            }
                        } catch (Exception ex) {
                            pesquisa = new PesquisaSatisfacao();
                        } finally {
                            cursorCampo.close();
                        }
                    }
                }
            } catch (Exception ex) {
                pesquisa = new PesquisaSatisfacao();
            } finally {
                cursorPesquisa.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pesquisa;
    }

};
