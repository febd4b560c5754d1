/*
 * Data access layer for a time-clock app. One lazily created DatabaseManager holds a single
 * DatabaseHelper and reads and writes punches in two tables (Marcacao and MarcacaoNova), NSR
 * counters, workers, categories, message forms, geofences, selfies, consent flags and satisfaction
 * surveys. Two access paths are mixed. Generic helpers look up an ORMLite DAO from the entity's
 * simple class name in getDaoObjeto, and other methods run raw SQLiteDatabase queries whose
 * cursors the private construir methods map to objects. After most DAO calls, fechaTransacao
 * clears that DAO's cache and iterators. Each _TEMP entity type has its own DAO beside the main
 * one, and GetNextNSR reads the _TEMP NSR table only while CordovaApp reports an update.
 */
package br.com.melralin.repvpcs.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.Afastamento;
import br.com.melralin.repvpcs.model.Campo;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.CercaTrabalhador;
import br.com.melralin.repvpcs.model.CercaVirtual;
import br.com.melralin.repvpcs.model.Classificacao;
import br.com.melralin.repvpcs.model.ClassificacaoMarcacao;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Declaracao;
import br.com.melralin.repvpcs.model.HoraNSR;
import br.com.melralin.repvpcs.model.LogAtualizacao;
import br.com.melralin.repvpcs.model.LogLocal;
import br.com.melralin.repvpcs.model.MSGClassificacao;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.MarcacaoPendente;
import br.com.melralin.repvpcs.model.Mensageria;
import br.com.melralin.repvpcs.model.NSRinfo;
import br.com.melralin.repvpcs.model.NumeroMarcacao;
import br.com.melralin.repvpcs.model.Opcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoCampo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoOpcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoPendente;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoResposta;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.RelogioNSR;
import br.com.melralin.repvpcs.model.Selfie;
import br.com.melralin.repvpcs.model.SelfieFlag;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.Campo_TEMP;
import br.com.melralin.repvpcs.model_temp.CategoriaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.Categoria_TEMP;
import br.com.melralin.repvpcs.model_temp.CercaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.Classificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.MSGClassificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Mensageria_TEMP;
import br.com.melralin.repvpcs.model_temp.NSRinfo_TEMP;
import br.com.melralin.repvpcs.model_temp.Opcao_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import br.com.melralin.repvpcs.utils.ServicoBancoDeDados;
import br.com.praxio.repvpcs.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.opencsv.CSVWriter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Classe responsável por executar as leituras e escritas de informação no banco de dados.
 *
 * Wraps the app's ORMLite DAOs and raw SQLite access for the punch-record tables. Most methods
 * catch every exception, write it to logNew.txt and return null, false or an empty list, so
 * callers only see failure through those return values.
 */
public class DatabaseManager {

    /**
     * Set to true only while the constructor runs. getInstance polls this flag so that a caller
     * arriving during construction waits for the instance being built instead of building a second
     * one.
     */
    private static boolean criandohelper = false;
    /**
     * The single shared manager. It stays null until the first getInstance call whose constructor
     * completes, and a constructor that throws leaves it null.
     */
    private static DatabaseManager instance;

    /**
     * The only DatabaseHelper used by this class. Every ORMLite DAO, connection source and
     * SQLiteDatabase handle in the methods below is obtained from it through getHelper.
     */
    private DatabaseHelper helper;

    /**
     * Outcome type for executarComoTransacao. The callable decides which value to return, and the
     * method itself returns Falha when the transaction throws.
     */
    public enum StatusTransacao {
        Sucesso, Falha
    }

    /**
     * Private so that getInstance is the only way to build the manager. The helper receives
     * whatever ServicoBancoDeDados.checaBancoLocal returns for this context.
     */
    private DatabaseManager(Context ctx) {
        ServicoBancoDeDados servNovo = new ServicoBancoDeDados();
        helper = new DatabaseHelper(ctx, servNovo.checaBancoLocal(ctx));
    }

    //Retorna a instância única do gerenciador de banco de dados
    public static DatabaseManager getInstance(Context ctx) {
        // Sleeps in one-second steps while another caller is constructing, then returns the shared
        // instance. The ctx argument matters only on the call that actually builds the manager,
        // and later calls get the same object whatever context they pass.
        try {
            while (criandohelper) {
                Thread.sleep(1000);
            }
            // The flag is set before construction and cleared after it, also when the constructor
            // throws, so callers arriving during construction wait in the loop above instead of
            // building their own instance, and none waits forever.
            if (instance == null && !criandohelper) {
                criandohelper = true;
                try {
                    instance = new DatabaseManager(ctx);
                } finally {
                    criandohelper = false;
                }
            }
            // Null here only when the constructor threw on this call. The finally block then
            // cleared the flag, so the next caller tries to build the instance again.
            return instance;
        } catch (Exception e) {
            // Reached when the constructor fails or the sleep is interrupted. The error is logged
            // and null is returned, so every caller of getInstance has to expect a null manager.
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
     * Runs func inside one SQL transaction on a dedicated read-write connection. ORMLite commits
     * when func returns normally and rolls back when it throws. A Falha returned by func is still
     * committed, because the value is not inspected before the commit.
     */
    public StatusTransacao executarComoTransacao(Callable<StatusTransacao> func) throws SQLException {
        final ConnectionSource connectionSource = this.getHelper().getConnectionSource();
        final DatabaseConnection connection =    connectionSource.getReadWriteConnection();

        try {
            // saveSpecialConnection pins this connection to the source. DAO calls made inside func
            // then reuse it, which is what puts them inside the transaction.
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
            // The finally block runs on every path. It unpins and releases the connection and then
            // closes the whole connection source, not just this one connection.
            connectionSource.clearSpecialConnection(connection);
            connectionSource.releaseConnection(connection);
            connectionSource.close();
        }
        // Reached only after a caught exception. Only getReadWriteConnection, which is called
        // before the try, can throw SQLException out of this method.
        return StatusTransacao.Falha;
    }

    /**
     * Cleanup that runs after most DAO operations. It clears the DAO's object cache, closes the
     * DAO's last iterator and closes a wrapped iterable opened just for this call. Failures are
     * logged and never reach the caller, so cleanup cannot turn a successful read into an error.
     */
    private void fechaTransacao(Dao dao) {
        try {
            // The iterable opened here is closed at the end of the same block, so the cleanup
            // leaves no cursor of its own open. A null DAO throws at this point and lands in the
            // generic catch.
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
     * First row of the clock table, in whatever order SQLite returns the rows. Returns null when
     * the table is empty or the query fails. The finally cleanup runs after the return value has
     * been computed.
     */
    public Relogio getRelogio() {
        try {
            return getHelper().getRelogioDao().queryBuilder().queryForFirst();
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getRelogio/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return null;
        } finally {
            fechaTransacao(getHelper().getRelogioDao());
        }
    }

    /**
     * First RelogioNSR row, read the same way as getRelogio: null when the table is empty or on
     * error, with cleanup in finally.
     */
    public RelogioNSR getRelogioNSR() {
        try {
            return getHelper().getRelogioNSRDao().queryBuilder().queryForFirst();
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
     * Unsent HoraNSR rows, highest NSR first. Only SQLException is caught, so null is returned on
     * a database error and other runtime exceptions propagate. The cleanup call runs only when the
     * query succeeds.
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
     * Next NSR number to use. It is one more than the largest NumeroNSR in NSRInfos, or one more
     * than the largest in NSRInfos_TEMP when an update is running and that value is bigger.
     * Example: a main maximum of 120 and a temporary maximum of 125 during an update give 126, and
     * empty tables give 1. Any failure returns -1.
     */
    public int GetNextNSR() {
        int nsrInfo = 0;
        int nsrInfoTemp = 0;
        try {
            GenericRawResults<String[]> rawResults = getHelper().getNsrInfoDao().queryRaw("SELECT MAX(NumeroNSR) FROM NSRInfos");
            String[] resultArray = rawResults.getFirstResult();
            // MAX over an empty table still returns one row, with a null column. That leaves the
            // count at 0, so an empty table yields 1.
            if (resultArray[0] != null) {
                nsrInfo = Integer.parseInt(resultArray[0]);
            }
            fechaTransacao(getHelper().getNsrInfoDao());
            // The temporary table is read only while CordovaApp reports an update in progress.
            // Otherwise nsrInfoTemp stays 0 and the main table alone decides the result.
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
            return -1;
        }
        // On a tie both branches return the same number, so which table wins does not matter.
        if (nsrInfo > nsrInfoTemp)
            return nsrInfo + 1;
        else
            return nsrInfoTemp + 1;
    }

    /**
     * Loads the category's CategoriaTrabalhador_TEMP links, then reads one Trabalhador_TEMP per
     * link by Id. A link whose worker is missing adds a null entry, because LerObjeto returns null
     * when nothing matches. When ListarQuando returns null, the loop throws and the method logs
     * and returns null.
     */
    public List<Trabalhador_TEMP> ListaTrabalhadoresporCategoria_TEMP(Categoria_TEMP categoria) {
        try {
            List<CategoriaTrabalhador_TEMP> lista_categtrabalhadores = ListarQuando(CategoriaTrabalhador_TEMP.class, "CategoriaId", categoria.getId());
            List<Trabalhador_TEMP> listaTrabalhadores = new ArrayList<Trabalhador_TEMP>();
            for (CategoriaTrabalhador_TEMP categoriaTrabalhador : lista_categtrabalhadores) {
                listaTrabalhadores.add(LerObjeto(Trabalhador_TEMP.class, "Id", categoriaTrabalhador.TrabalhadorId));
            }
            return listaTrabalhadores;
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ListaTrabalhadorCategoria_TEMP/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return null;
    }

    public String ListaMarccoesPendentesDeEnvio() {
        try {
            // Counts MarcacaoNova rows with Enviado false and ProntoEnviar 1 and returns the count
            // as text. A null list from ListarQuandoVarios makes size() throw, which ends in the
            // "0" fallback.
            List<MarcacaoNova> marcacoesPendentes = ListarQuandoVarios(MarcacaoNova.class, "Enviado",  "ProntoEnviar", false , 1);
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
            // Keeps at most one CategoriaTrabalhador_TEMP per worker. Extra links are removed
            // first, and then the remaining link is updated in place, or a new link is inserted
            // when the worker had none.
            List<CategoriaTrabalhador_TEMP> listaVinculos = null;
            // Each pass re-reads the worker's links and deletes the last one returned. With three
            // links this runs three queries and two deletes and leaves one link.
            do {
                listaVinculos = ListarQuando(CategoriaTrabalhador_TEMP.class, "TrabalhadorId", trabalhadorId);
                if (listaVinculos.size() > 1){
                    CategoriaTrabalhador_TEMP auxapagar = listaVinculos.get(listaVinculos.size() - 1);
                    Deletar(auxapagar);
                }
            } while(listaVinculos.size() > 1);

            CategoriaTrabalhador_TEMP categtrabalhador = null;
            if (listaVinculos != null && listaVinculos.size() > 0)
                categtrabalhador = listaVinculos.get(0);
            // The existing row keeps its Id, so createOrUpdate rewrites that row instead of adding
            // another. Only CategoriaId and DataModificacao change.
            if (categtrabalhador != null) {
                categtrabalhador.CategoriaId = categoriaId;
                categtrabalhador.DataModificacao = DataModificacao;
                return InserirOuAtualizar(categtrabalhador);
            } else {
                categtrabalhador = new CategoriaTrabalhador_TEMP();
                categtrabalhador.TrabalhadorId = trabalhadorId;
                categtrabalhador.CategoriaId = categoriaId;
                categtrabalhador.DataModificacao = DataModificacao;
                // No link existed, so a fresh row is created. Inserir reports true only when
                // create reports at least one row.
                return Inserir(categtrabalhador);
            }
        }  catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "VinculaCategoriaTrabalhador/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return false;
    }

    public Configuracao getConfiguracao(String chave) {
        try {
            // The key is matched against the Chave column. Returns null when no configuration has
            // that key or when the lookup fails, since LerObjeto logs its own errors and returns
            // null.
            return LerObjeto(Configuracao.class, "Chave", chave);
        } catch (final Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getConfiguracao/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
        }
        return null;
    }

    public List<Trabalhador> getTrabalhadoresAtivos() {
        try {
            // Active workers sorted by Nome in ascending order, built with ORMLite's query
            // builder. Returns null on error. Unlike the neighbouring reads, it does not call
            // fechaTransacao afterwards.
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

    public List<WebService> getListaWebServices() {

        try {
            // Every WebServices row, read with raw SQL and mapped by construirWebService, which
            // also closes the cursor. That mapper never returns null, so the null check passes
            // whenever no exception occurred, and an empty table gives an empty list.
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
        // Starts as an empty survey and is returned unchanged when no survey row has a
        // Classificacao equal to the argument. Only the outermost catch prints a stack trace.
        // Failures at the inner levels only replace the result with a new empty survey.
        PesquisaSatisfacao pesquisa = new PesquisaSatisfacao();
        try {
            Cursor cursorPesquisa = null, cursorCampo = null, cursorCampoOpcao = null;
            // idCategoria is compared with the Classificacao column, the column that
            // inserirPesquisaSatisfacao fills with the clsId it receives. It is written into the
            // SQL text with %d.
            cursorPesquisa = getHelper().getReadableDatabase().rawQuery(
                    String.format("SELECT Id, Descricao, Status, TempoLimite FROM PesquisaSatisfacao WHERE Classificacao = %d",
                            idCategoria), null);
            try {
                if (cursorPesquisa != null) {
                    // Only the first matching survey row is used. Further rows with the same
                    // Classificacao are ignored.
                    if (cursorPesquisa.moveToFirst()) {
                        pesquisa.setId(cursorPesquisa.getInt(0));
                        pesquisa.setDescricao(cursorPesquisa.getString(1));
                        pesquisa.setStatus(cursorPesquisa.getInt(2));
                        pesquisa.setTempoLimite(cursorPesquisa.getString(3));

                        // Only fields with Status 1 are loaded. Options, in the query below, are
                        // loaded for each field without any Status filter.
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

                                                        // Options are added to their field in cursor order,
                                                        // before the field itself is attached to the survey.
                                                        campo.addOpcao(opcao);
                                                    } while (cursorCampoOpcao.moveToNext());
                                                }
                                            }
                                        } catch (Exception ex) {
                                            // An error while reading options replaces the whole
                                            // result with an empty survey, but the loop continues.
                                            // Later fields are then added to that new empty
                                            // object.
                                            pesquisa = new PesquisaSatisfacao();
                                        } finally {
                                            cursorCampoOpcao.close();
                                        }
                                        // The field is attached after its options are read, so
                                        // fields keep the order the cursor returned them in.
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


	
	public PesquisaSatisfacao obterPesquisaSatisfacaoPorIdPesquisa(int idPesquisa)
	{
		PesquisaSatisfacao pesquisa = new PesquisaSatisfacao();
		
		String query = "SELECT Id, Descricao, Status, TempoLimite FROM PesquisaSatisfacao " +
				"WHERE Id = %d";
		
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase bd = getHelper().getReadableDatabase();
			
			// The template's %d is replaced by the survey id, so the query text is built before it
			// runs.
			query = String.format(query, idPesquisa);
			
			cursor = bd.rawQuery(query, null);
			
			try
			{
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						pesquisa.setId(cursor.getInt(0));
						pesquisa.setDescricao(cursor.getString(1));
						pesquisa.setStatus(cursor.getInt(2));
						pesquisa.setTempoLimite(cursor.getString(3));
											
						query = "SELECT Id, Inicia, Status, Tipo, Titulo FROM PesquisaSatisfacaoCampo " +
								"WHERE PesquisaSatisfacao = %d and Status = 1 ";
						
						// Fields are read only after the survey row was found. A missing survey
						// returns the empty object created at the start.
						Cursor camposCursor = bd.rawQuery(String.format(query, pesquisa.getId()), null);
						
						try
						{
							if (camposCursor != null)
							{
								if (camposCursor.moveToFirst())
								{		
									PesquisaSatisfacaoCampo campo;
									
									do 
									{									
										campo = new PesquisaSatisfacaoCampo();
										
										campo.setId(camposCursor.getInt(0));
										campo.setInicia(camposCursor.getInt(1));
										campo.setStatus(camposCursor.getInt(2));
										campo.setTipo(camposCursor.getInt(3));
										campo.setTitulo(camposCursor.getString(4));
										
										query = "SELECT Id, ProximoCampo, Status, Texto FROM PesquisaSatisfacaoOpcao " +
												"WHERE PesquisaSatisfacaoCampo = %d";
														
										// A new options cursor is opened per field and closed in
										// that field's finally block, so at most three cursors are
										// open at once.
										Cursor opcoesCursor = bd.rawQuery(String.format(query, campo.getId()), null);
										try 
										{				
											if (opcoesCursor != null)
											{
												if (opcoesCursor.moveToFirst())
												{
													PesquisaSatisfacaoOpcao opcao;
													
													do 
													{
														opcao = new PesquisaSatisfacaoOpcao();
														
														opcao.setId(opcoesCursor.getInt(0));
														opcao.setProximoCampo(opcoesCursor.getInt(1));
														opcao.setStatus(opcoesCursor.getInt(2));
														opcao.setTexto(opcoesCursor.getString(3));
														
														campo.addOpcao(opcao);
													} while (opcoesCursor.moveToNext());
												}
											}
										} catch (Exception e) {
											// Resets the result to an empty survey, as at the
											// other levels. Fields read afterwards are attached to
											// the new object.
											pesquisa = new PesquisaSatisfacao();
										}
										finally
										{
											opcoesCursor.close();
										}	
										
										pesquisa.addCampo(campo);
									} while (camposCursor.moveToNext());
								}
							}
						}
						catch (Exception e)
						{
							pesquisa = new PesquisaSatisfacao();
						}
						finally
						{
							camposCursor.close();
						}
					}
				}
			}
			catch (Exception e)
			{
				// An error in the survey-level block also empties the result. The cursor is still
				// closed in the finally block below.
				pesquisa = new PesquisaSatisfacao();
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return pesquisa;
	}
	
	public void excluirPesquisaPendente(int idPesquisaPendente)
	{
		SQLiteDatabase bd = getHelper().getWritableDatabase();
		
		String query = "DELETE FROM PesquisaSatisfacaoPendente " +
				"WHERE Id = " + idPesquisaPendente;
		bd.execSQL(query);
	}
	
	/**
	 * Deletes from the database each pending survey whose time limit has passed since
	 * TempoInicial. The list it returns is the one passed in, without the entries that were
	 * deleted.
	 */
	public List<PesquisaSatisfacaoPendente> excluiPesquisaQueTiveramTempoLimiteEsgotado(List<PesquisaSatisfacaoPendente> pendentes)
	{
		Date tempoAtual = Calendar.getInstance().getTime();
		Date tempoComecoPesquisa;
		// Must match the format salvarPesquisaPendente writes into TempoInicial. A value in
		// another format makes parse throw, and the entry is then kept.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		// Iterates over a copy so that entries can be removed from pendentes inside the loop
		// without a ConcurrentModificationException.
		for (PesquisaSatisfacaoPendente pendente : new ArrayList<>(pendentes))
		{
			
			try
			{
				//Validar o tempo limite
				if (pendente.getTempoLimite().contains(":"))
				{
					if (pendente.getTempoLimite().split(":").length == 2)
					{
						//Tempo limite em segundos, para comparar com a diferença em segundos entre o tempoAtual e o tempo da pesquisa
						int tempoLimiteParaResponder = (Integer.parseInt(pendente.getTempoLimite().split(":")[0]) * 60 * 60) + (Integer.parseInt(pendente.getTempoLimite().split(":")[1]) * 60);
			
						tempoComecoPesquisa = sdf.parse(pendente.getTempoInicial());
						
						// The elapsed time is truncated to whole seconds and must be strictly
						// greater than the limit. With 5400 allowed, an entry started 5401 seconds
						// ago is removed and one started 5400 seconds ago is kept.
						if (tempoLimiteParaResponder < ((tempoAtual.getTime() - tempoComecoPesquisa.getTime()) / 1000))
						{
							// The database row is deleted before the list entry is removed. If the
							// delete throws, the entry stays in the returned list.
							excluirPesquisaPendente(pendente.getId());
							pendentes.remove(pendente);
						}
					}			
				}
			}
			catch (Exception e)
			{
				// A parse or delete failure affects only the current entry, and the loop continues
				// with the next one.
				e.printStackTrace();
			}
		}
		
		return pendentes;
	}
	
	public List<Trabalhador> getTodosTrabalhadores() {
		// Every worker row, read through Listar, which already returns null on its own errors.
		try 
		{
			return Listar(Trabalhador.class);
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getTodosTrabalhadores/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return null;
		}
	}
	
	public Trabalhador getTrabalhadorPorCracha(String cracha) {
		
		// The badge value is matched against the Matricula column. Returns null when no worker has
		// it.
		try 
		{
			return LerObjeto(Trabalhador.class, "Matricula", cracha);
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getTrabalhadorPorCracha/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return null;
		}
	}
	
	public String getConfiguracaoDatas(String config) {
		
		// Returns the configured value after CordovaApp.VerificaERetornaDataValida has processed
		// it. The fixed text "01/01/1970 00:00:00" is returned when the key is null, missing or
		// blank, or when the read fails.
		Configuracao configuracao;
		
		try 
		{
			 configuracao = LerObjeto(Configuracao.class, "Chave", config);
			 
			 // A Configuracao whose Valor is null makes equals throw here. That failure is logged
			 // and also ends in the fixed fallback.
			 if (config != null && configuracao != null && !configuracao.getValor().equals(""))
			 {
				return CordovaApp.recuperaInstancia().VerificaERetornaDataValida(configuracao.getValor());
			 }
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getConfiguracaoDatas/Generic Exception; " + e.getMessage() + " config: " + config + " - " + dataHora, true);
			e.printStackTrace();
		}		
		
		return "01/01/1970 00:00:00";
	}
	
	public Marcacao getUltimaMarcacao() {		
			
		// The Marcacao row with the highest Id, which is the most recently inserted one when Ids
		// are assigned in ascending order. Returns null for an empty table or on error.
		try 
		{
			Dao<Marcacao, Integer> dao = getHelper().getMarcacaoDao();		
			
			Marcacao item = dao.queryBuilder().orderBy("Id", false).queryForFirst();
			
			fechaTransacao(getHelper().getMarcacaoDao());
			
			return item;
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getUltimaMarcacao/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return null;
		}		
	}
	
public MarcacaoNova getUltimaMarcacaoNova() {		
			
		// The MarcacaoNova row with the highest Id. Returns null when the table is empty or the
		// query fails.
		try 
		{
			Dao<MarcacaoNova, Integer> dao = getHelper().getMarcacaoNovaDao();		
			
			MarcacaoNova item = dao.queryBuilder().orderBy("Id", false).queryForFirst();
			
			fechaTransacao(getHelper().getMarcacaoDao());
			
			return item;
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getUltimaMarcacao/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return null;
		}		
	}

	public int getUltimaNumeroMarcacao() {		
		
		// Numero of the NumeroMarcacao row with the highest Id. The result is 0 both for an empty
		// table and on error, so callers cannot tell the two apart.
		try 
		{
			Dao<NumeroMarcacao, Integer> dao = getHelper().getNumeroMarcacaoDao();		
			
			NumeroMarcacao item = dao.queryBuilder().orderBy("Id", false).queryForFirst();
			
			fechaTransacao(getHelper().getNumeroMarcacaoDao());
			
			return (item != null)? item.getNumero() : 0;
		} 
		catch (Exception e) {
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getUltimaNumeroMarcacao/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return 0;
		}		
	}
	
	public int getNextNSR(String nsrFirstIsZero) {
		
		// Highest NSRinfo Id, also taking NSRinfo_TEMP into account when the flag is the exact
		// text "true". It returns that Id, not the Id plus one. Example: Id 7 in the main table
		// and 9 in the temporary one give 9 with "true" and 7 with anything else.
		try 
		{
			Dao<NSRinfo, Integer> dao = getHelper().getNsrInfoDao();				
			NSRinfo nsrInfo = dao.queryBuilder().orderBy("Id", false).queryForFirst();
			fechaTransacao(getHelper().getNsrInfoDao());
			
			int idNsrInfo = (nsrInfo != null)? nsrInfo.getId() : 0;
			
			// The constant-first equals also treats a null argument as false.
			if("true".equals(nsrFirstIsZero)) {
				Dao<NSRinfo_TEMP, Integer> dao_temp = getHelper().getNSRinfo_TEMPDao();				
				NSRinfo_TEMP nsrInfoTEMP = dao_temp.queryBuilder().orderBy("Id", false).queryForFirst();
				fechaTransacao(getHelper().getNSRinfo_TEMPDao());	
				
				int idNsrInfoTEMP = (nsrInfoTEMP == null)? 0 : nsrInfoTEMP.getId();
						
				idNsrInfo = (idNsrInfo > idNsrInfoTEMP) ? idNsrInfo : idNsrInfoTEMP;
			}
			
			// Empty tables, and Ids of zero or less, all return 0.
			if(idNsrInfo > 0) {
				return idNsrInfo;
			}else {
				return 0;
			}
		} 
		catch (Exception e) {
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getNextNSR/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return 0;
		}		
	}
	
	public boolean GravaLogLocal(String evento, String detalhe, String data, String tipoLog) {		
		
		// Inserts one LogLocal row. The model's constructor takes tipoLog, data, evento, detalhe,
		// which is not the order of this method's parameters. Returns true when create reports at
		// least one row.
		try 
		{
			LogLocal item = new LogLocal(tipoLog, data, evento, detalhe);
			Dao<LogLocal, Integer> dao = getHelper().getLogLocalDao();
			
			int linhasCriadas = dao.create(item);
			
			boolean retorno = (linhasCriadas > 0);			
		
			fechaTransacao(getHelper().getLogLocalDao());
			
			return retorno;
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "GravaLogLocal/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return false;
		}        
	}
		
	public List<WebService> ListarWebServices()
	{
		// WebService rows by ascending Prioridade. Returns an empty list, not null, on error, so
		// callers can iterate without a null check. Cleanup runs in finally on both paths.
		List<WebService> retorno;
		
		try 
		{
			Dao<WebService, Integer> dao = getHelper().getWebServerDao();
			
			retorno = dao.queryBuilder().orderBy("Prioridade", true).query();
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ListarWebServices/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			
			retorno = new ArrayList<WebService>();
		}
		finally
		{
			fechaTransacao(getHelper().getWebServerDao());
		}
		
		return retorno;
	}
	
	public int insereOuAtualizaTrabalhador_TEMP(Trabalhador_TEMP item) {
		// Result code: 1 when the row was created, 2 when it was updated, 0 when createOrUpdate
		// reports neither, and -1 on an exception.
		int retorno = 0;
		
		try 
		{
			Dao<Trabalhador_TEMP, Integer> dao = getHelper().getTrabalhador_TEMPDao();
			
			Dao.CreateOrUpdateStatus status = dao.createOrUpdate(item);
			
			if (status.isCreated())
			{
				retorno = 1;
			}
			else if (status.isUpdated())
			{
				retorno = 2;
			}
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "insereOuAtualizaTrabalhador_TEMP/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			retorno = -1;
		}
		finally
		{
			fechaTransacao(getHelper().getTrabalhador_TEMPDao());
		}
		
		return retorno;
	}
	
	public JSONArray obterPesquisasPendentes() throws JSONException
	{
		// Every pending survey as a JSONArray of objects keyed by column name. There is no catch,
		// so SQL and JSON errors reach the caller. An empty table yields an empty array.
		String query = "SELECT Id, IdMarcacao, IdDeclaracao, IdPesquisa, IdTrabalhador, TempoInicial, TempoLimite FROM PesquisaSatisfacaoPendente";
		
		SQLiteDatabase bd = getHelper().getReadableDatabase();
				
		JSONArray retorno = new JSONArray();
		
		Cursor cursor = bd.rawQuery(query, null);
		
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				do
				{
					JSONObject item = new JSONObject();
										
					item.put("Id", cursor.getInt(0));
					item.put("IdMarcacao", cursor.getInt(1));
					item.put("IdDeclaracao", cursor.getInt(2));
					item.put("IdPesquisa", cursor.getInt(3));
					item.put("IdTrabalhador", cursor.getInt(4));
					item.put("TempoInicial", cursor.getString(5));
					item.put("TempoLimite", cursor.getString(6));
					
					retorno.put(item);
				}
				while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return retorno;
	}
	
	public boolean deleteAllPesquisaSatisfacao()
	{
		// Empties, in this order, the pending surveys, options, fields and surveys. The method
		// returns false every time, including after a successful run.
		SQLiteDatabase bd = getHelper().getReadableDatabase();
		
		bd.execSQL("DELETE FROM PesquisaSatisfacaoPendente");
		bd.execSQL("DELETE FROM PesquisaSatisfacaoOpcao");
		bd.execSQL("DELETE FROM PesquisaSatisfacaoCampo");
		bd.execSQL("DELETE FROM PesquisaSatisfacao");
		
		return false;
	}

    //<editor-fold desc="atualiza Pesquisa Satisfação local">
    public boolean atualizarPesquisaSatisfacao(JSONArray array) throws JSONException {
        // Replaces the local surveys with those in array. Each element of array holds a
        // CategoriaStatus list whose entries carry a classification Id and a PesquisaSatisfacao
        // object. The path depends on whether any local survey has Status 1. When the cursor
        // itself is null, nothing is written and true is returned.
        boolean inseriu = true;
        // Keyed by Id, these maps collapse duplicates. A survey, field or option that arrives
        // under several classifications is stored only once.
        Map<Integer, PesquisaSatisfacao> pesquisas = new HashMap<>();
        Map<Integer, PesquisaSatisfacaoCampo> campos = new HashMap<>();
        Map<Integer, PesquisaSatisfacaoOpcao> opcoes = new HashMap<>();
        Map<Integer, Integer> classificacoes = new HashMap<>();

        // This cursor selects the path: with at least one active local survey, the received data
        // replaces the local rows; with none, the received surveys are simply inserted.
        Cursor cursor = getHelper().getReadableDatabase()
                .rawQuery("SELECT Id FROM PesquisaSatisfacao WHERE Status = 1", null);

        if (cursor != null) {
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
                        // Entries whose survey Id is 0 or less carry no usable survey and are
                        // skipped.
                        if(pesquisaSatisfacao.getId() > 0) {
                            if (!pesquisas.containsKey(pesquisaSatisfacao.getId())) {
                                pesquisas.put(pesquisaSatisfacao.getId(), pesquisaSatisfacao);
                                // A survey attached to two classifications keeps only the first
                                // clsId seen, so it is stored under a single classification
                                // locally.
                                classificacoes.put(pesquisaSatisfacao.getId(), clsId);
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
                getHelper().getWritableDatabase().execSQL("DELETE FROM PesquisaSatisfacaoCampo");
                getHelper().getWritableDatabase().execSQL("DELETE FROM PesquisaSatisfacaoCampo");
                // Walks the active local surveys and reloads each one by Id after the field and
                // option rows were deleted.
                do {
                    int psId = cursor.getInt(0);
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
                //troca as pesquisas locais pelas recebidas, com os seus campos e opções
                getHelper().getWritableDatabase().execSQL("DELETE FROM PesquisaSatisfacao");
                // inseriu stays true only if every insert succeeds. The &= keeps running the
                // remaining inserts after a failure.
                for (PesquisaSatisfacao pesquisaSatisfacao : pesquisas.values()) {
                    inseriu &= inserirPesquisaSatisfacao(pesquisaSatisfacao, classificacoes.get(pesquisaSatisfacao.getId()));
                }
            }
            else {
                //nenhuma pesquisa ativa local: insere as recebidas
                int clsSize = array.length();
                // No active local survey exists, so each received entry is inserted as it is read,
                // without the duplicate check.
                for (int i = 0; i < clsSize; ++i) {
                    JSONArray stsArray = array.getJSONObject(i).getJSONArray("CategoriaStatus");
                    for(int j = 0; j <stsArray.length(); ++j) {
                        //classificacao id
                        int clsId = stsArray.getJSONObject(j).getInt("Id");
                        //pesquisa satisfação
                        PesquisaSatisfacao pesquisaSatisfacao = new PesquisaSatisfacao(stsArray.getJSONObject(j)
                                .getJSONObject("PesquisaSatisfacao"));
                        if (pesquisaSatisfacao.getId() > 0) {
                            //insere e ta feito
                            inseriu = inserirPesquisaSatisfacao(pesquisaSatisfacao, clsId);
                        }
                    }
                }
            }
            // Errors while closing the cursor are ignored and do not affect the result.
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
        // Writes one survey row tagged with its classification, then each field and each field's
        // options. Field and option rows use CONFLICT_IGNORE, so a row whose key already exists is
        // skipped without error. The survey insert has no conflict clause, so a constraint
        // violation there throws and returns false.
        try {
            SQLiteDatabase db = getHelper().getReadableDatabase();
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
                // Each field points to its survey through the PesquisaSatisfacao column and each
                // option to its field through PesquisaSatisfacaoCampo. These are the columns the
                // readers filter on.
                contentValues.put("PesquisaSatisfacao", pesquisaSatisfacao.getId());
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

            // No transaction wraps these writes, so rows written before a failure stay in place.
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
        // Same result codes as insereOuAtualizaTrabalhador_TEMP: 1 when created, 2 when updated,
        // -1 on an exception. Cleanup runs in finally.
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
            fechaTransacao(getHelper().getWebServerDao());
        }
        // Reached when createOrUpdate reports neither created nor updated.
        return 0;
    }
    //</editor-fold>

    //<editor-fold desc="insere classificação de dados provenientes do webService como entidades TEMP">
    public boolean inserirMensageria_TEMP(Mensageria_TEMP mensageria, int clsId) {
        // Stores a message form and its link to classification clsId, then each field's options,
        // then the fields. Every write runs even after an earlier one failed, and the result is
        // the AND of all of them.
        boolean inseriu = true;
        try {
            MSGClassificacao_TEMP mc = new MSGClassificacao_TEMP();
            mc.IdClassificacao = clsId;
            mc.IdMensageria = mensageria.getId();

            inseriu &= InserirOuAtualizar(mensageria);
            inseriu &= InserirOuAtualizar(mc);

            List<Campo_TEMP> campos = mensageria.getCampos();
            if (campos != null && campos.size() > 0) {
                for (Campo_TEMP campo : campos) {
                    List<Opcao_TEMP> opcoes = campo.getOpcoes();
                    if (opcoes != null && opcoes.size() > 0) {
                        // The list overload of InserirOuAtualizar picks its DAO from the first
                        // element, so each option list must hold a single type.
                        inseriu &= InserirOuAtualizar(opcoes);
                    }
                }
                // Options are written before the fields that own them, and fields after the form
                // and its link.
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
        // Follows MSGClassificacao from the classification to its message form, then attaches the
        // form's fields ordered by Posicao. Returns null when the link or the form is missing, or
        // on error.
        Mensageria mensageria = null;
        try {
            MSGClassificacao msgc = LerObjeto(MSGClassificacao.class, "IdClassificacao", clsId);
            mensageria = null;
            if (msgc != null) {
                mensageria = LerObjeto(Mensageria.class, "Id", msgc.IdMensageria);
            }
            if (mensageria != null) {
                // The cast requires the returned list to be an ArrayList. A null list passes the
                // cast and is set as is. Any other list type throws ClassCastException, which is
                // logged and returns null.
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
        // Temporary counterpart of retornaMensageriaPorClassificacaoId. It reads the _TEMP link,
        // form and fields with the same null and cast rules.
        Mensageria_TEMP mensageria = null;
        try {
            MSGClassificacao_TEMP msgc = LerObjeto(MSGClassificacao_TEMP.class, "IdClassificacao", clsId);
            mensageria = null;
            if (msgc != null) {
                mensageria = LerObjeto(Mensageria_TEMP.class, "Id", msgc.IdMensageria);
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
        // Numero from the NumeroMarcacao row that LerObjeto returns for a null column and a null
        // value. Returns 0 when no object comes back, because getNumero then throws and is caught.
        int retorno = 0;
        try {
            NumeroMarcacao numeroMarcacao = LerObjeto(NumeroMarcacao.class, null, null);
            retorno = numeroMarcacao.getNumero(); //Último número de marcação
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

        // Fields of a message form, ordered by Posicao. Options are loaded only for fields whose
        // Tipo is 4. Only SQLException is caught, so other exceptions, such as a failed cast,
        // reach the caller.
        List<Campo> retornoCampo = null;
        try {
            retornoCampo = getHelper().getCampoDao().queryBuilder().orderBy("Posicao", true).where().eq("IdMensageria", mId).query();
            fechaTransacao(getHelper().getCampoDao());
            for (Campo cmp : retornoCampo) {
                if (cmp.getTipo() == 4) {
                    // A null list from ListarQuando passes the cast and leaves the field with null
                    // options.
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

        // Temporary counterpart of retornaCamposPorMensageriaId: the same Posicao order, the same
        // Tipo 4 rule for loading options, and the same narrow catch.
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
        // Returns true when the pair was already linked or was inserted now, and false when the
        // query or the insert fails.
        boolean inseriu = true;
        try {
            // The temporary link table is checked for an existing (IdCerca, IdTrabalhador) pair, so
            // repeated calls do not create duplicate rows.
            List<CercaTrabalhador_TEMP> queryCT = getHelper().getCercaTrabalhador_TEMPDao().queryBuilder().where().eq("IdCerca", ct.getIdCerca()).and()
                    .eq("IdTrabalhador", ct.getIdTrabalhador())
                    .query();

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
        // Collects the fence ids linked to the worker, then loads those CercaVirtual rows with one
        // IN query. Returns null on error, including when ListarQuando returned null and the loop
        // threw.
        List<CercaVirtual> queryCerca = null;
        try {
            List<CercaTrabalhador> queryCT = ListarQuando(CercaTrabalhador.class, "IdTrabalhador", idTrabalhador);
            List<Integer> queryCTList = new ArrayList<>();
            for (CercaTrabalhador ctraba : queryCT) {
                queryCTList.add(ctraba.getIdCerca());
            }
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
        // Inserts nsr. Unless reset is true, it then deletes every other NSRinfo row so that only
        // the new one remains. With reset set, earlier rows are kept.
        try {
            boolean inseriu = true;
            inseriu &= Inserir(nsr);
            if(inseriu && !reset) {
                // Uses nsr.getId() after create, so the ne condition excludes exactly the row just
                // inserted.
                List<NSRinfo> nsrs = getHelper().getNsrInfoDao().queryBuilder().where()
                        .ne("Id", nsr.getId()).query();
                fechaTransacao(getHelper().getNsrInfoDao());

                for (NSRinfo oldNSR : nsrs) {
                    // The deletes keep running after a failure, and inseriu records whether they
                    // all succeeded.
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
        // Deletes every temporary classification of the category. A classification's message form,
        // with its link, fields and options, is deleted too unless the scan over todasCategorias
        // decides to keep it. Returns false when any delete reports failure or an exception
        // occurs.
        boolean deletou_classificacao = true;
        boolean deletou_mensageria = true;

        try {
            List<Classificacao_TEMP> querClassificacao = ListarQuando(Classificacao_TEMP.class, "CategoriaId", categoria.getId());
            for (Classificacao_TEMP classificacao : querClassificacao) {
                Mensageria_TEMP mensageriaDaClassificacao = this.retornaMensageriaPorClassificacaoId_TEMP(classificacao.getId());
                boolean deletarMensagem = true;
                if (mensageriaDaClassificacao != null) {
                    deletarMensagem = false;

                    // Walks every classification under every key of the map. The map's values are
                    // never read.
                    for (int index = 0; index < todasCategorias.keySet().toArray().length; index++) {
                        for (Classificacao_TEMP classi : ((Categoria_TEMP) todasCategorias.keySet().toArray()[index]).classificacoes) {
                            // Compares only with classifications that use a different form id, or
                            // with all of them when the map has exactly one key. The first
                            // compared classification with the same number of fields ends the
                            // inner scan: keep when every field id matches, delete otherwise. A
                            // different field count also ends the scan with delete.
                            if (classi.getMensageria().getId() != mensageriaDaClassificacao.getId() || todasCategorias.keySet().toArray().length == 1) {
                                if (classi.getMensageria().getCampos().size() == mensageriaDaClassificacao.getCampos().size()) {
                                    boolean allPerguntasIsEquals = true;
                                    for (Campo_TEMP campoTempPergunta : classi.getMensageria().getCampos()) {
                                        // Each field must have a field with the same id in the
                                        // other message. For example, fields 5 and 6 against
                                        // fields 6 and 5 give true.
                                        boolean achouPergunta = false;
                                        for (Campo_TEMP campoTempPerguntaInterno : mensageriaDaClassificacao.getCampos()) {
                                            achouPergunta |= campoTempPergunta.getId() == campoTempPerguntaInterno.getId();
                                        }
                                        allPerguntasIsEquals &= achouPergunta;
                                    }
                                    if (allPerguntasIsEquals) {
                                        deletarMensagem = false;
                                        // break leaves only the inner loop. A later key can
                                        // therefore overwrite this decision, and the last key that
                                        // reaches a comparison decides.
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

                // The link rows go first, then each field's options, then the fields, and the form
                // last.
                if (deletarMensagem) {
                    List<MSGClassificacao_TEMP> querMSGClass = ListarQuando(MSGClassificacao_TEMP.class, "IdClassificacao", classificacao.getId());
                    deletou_classificacao &= Deletar(querMSGClass);
                    if (mensageriaDaClassificacao != null) {
                        List<Campo_TEMP> querCampo = ListarQuando(Campo_TEMP.class, "IdMensageria", mensageriaDaClassificacao.getId());
                        for (Campo_TEMP camp : querCampo) {
                            List<Opcao_TEMP> querOpcao = ListarQuando(Opcao_TEMP.class, "IdCampo", camp.getId());
                            deletou_mensageria &= Deletar(querOpcao);
                        }
                        deletou_mensageria &= Deletar(querCampo);
                        deletou_mensageria &= Deletar(mensageriaDaClassificacao);
                    }
                }
            }
            // The classifications themselves are deleted in every case, whatever happened to their
            // forms.
            deletou_classificacao &= Deletar(querClassificacao);
        }
        catch (Exception ex) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt","deletaAllClassificacoesPorCategoria_TEMP/Generic Exception; " + ex.getMessage() + " - " + timeStamp, true);
            ex.printStackTrace();
            return false;
        }
        return deletou_classificacao & deletou_mensageria;

    }
    //</editor-fold>



    public boolean deleteAllClassificacoesAntigasPorCategoria_TEMP (Categoria_TEMP categoria_temp, Map<Categoria_TEMP, ArrayList<Integer>> todasCategorias) {

        // Starts false, so a failure before the list is read returns false. It is set to true only
        // after the classifications were read.
        boolean deletaClassificacoes_TEMP = false;

        try {
            List<Classificacao_TEMP> classificacaoDaCategoria = ListarQuando(Classificacao_TEMP.class, "CategoriaId", categoria_temp.getId());

            deletaClassificacoes_TEMP = true;

            for (Classificacao_TEMP classificacao : classificacaoDaCategoria){
                Mensageria_TEMP mensageriaPorClassificacao = retornaMensageriaPorClassificacaoId_TEMP(classificacao.getId());

                if (mensageriaPorClassificacao != null) {
                    // Mantém a mensageria quando alguma classificação recebida ainda a utiliza
                    boolean deletaMensageria = true;
                    // Every classification under every key of todasCategorias is scanned, and the
                    // map's values are never read. One match on the mensageria id is enough to
                    // keep it.
                    for (int i = 0; i < todasCategorias.keySet().toArray().length; i++) {
                        for (Classificacao_TEMP detalhe : ((Categoria_TEMP)todasCategorias.keySet().toArray()[i]).classificacoes) {
                            if (detalhe.getMensageria().getId() == mensageriaPorClassificacao.getId()){
                                Log.d("DETALHE", "Detalhe igual o que esta vindo ");
                                deletaMensageria = false;
                            }
                        }
                    }

                    if (deletaMensageria) {
                        // A form no longer used by any received classification is removed in the
                        // order link rows, options, fields, form.
                        deletaClassificacoes_TEMP &= Deletar(ListarQuando(MSGClassificacao_TEMP.class, "IdClassificacao", classificacao.getId()));
                        List<Campo_TEMP> todosCampos_TEMP = ListarQuando(Campo_TEMP.class, "IdMensageria", mensageriaPorClassificacao.getId());
                        for (Campo_TEMP campo_temp : todosCampos_TEMP) {
                            deletaClassificacoes_TEMP &= Deletar(ListarQuando(Opcao_TEMP.class, "IdCampo", campo_temp.getId()));
                        }
                        deletaClassificacoes_TEMP &= Deletar(todosCampos_TEMP);
                        deletaClassificacoes_TEMP &= Deletar(mensageriaPorClassificacao);
                    }
                }
            }
            // As in the method above, the category's classifications are removed whether or not
            // their forms were kept.
            deletaClassificacoes_TEMP &= Deletar(classificacaoDaCategoria);
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "deletaAllClassificacoesPorCategoria_TEMP/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
            deletaClassificacoes_TEMP = false;
        }
        return deletaClassificacoes_TEMP;
    }

    public boolean DeletarConteudoCercaTrabalhador(Class classType) {
        // Lists every row of classType and deletes each by its IdTrabalhador and IdCerca pair
        // through the typed overloads. Rows of other classes are skipped. A null result from
        // Listar makes size() throw, which ends in false.
        boolean sucesso = true;
        try {
            List<?> listaCercaTrabalhador = Listar(classType);
            for (int i = 0; i < (listaCercaTrabalhador.size()); i++) {
                if (listaCercaTrabalhador.get(i).getClass().getSimpleName().toString() == "CercaTrabalhador_TEMP" || listaCercaTrabalhador.get(i).getClass().getSimpleName().equals("CercaTrabalhador_TEMP")) {
                    sucesso &= DeletarConteudoCercaTrabalhador((CercaTrabalhador_TEMP) listaCercaTrabalhador.get(i));
                }
                else if (listaCercaTrabalhador.get(i).getClass().getSimpleName().toString() == "CercaTrabalhador" || listaCercaTrabalhador.get(i).getClass().getSimpleName().equals("CercaTrabalhador")) {
                    sucesso &= DeletarConteudoCercaTrabalhador((CercaTrabalhador) listaCercaTrabalhador.get(i));
                }
            }
            return sucesso;
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "DeletarConteudoCercaTrabalhador/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
            return false;
        }
    }

    public boolean DeletarConteudoCercaTrabalhador(List<?> listaCercaTrabalhador) {
        // Same dispatch by simple class name, but over a list the caller supplies. Elements of
        // other classes are ignored, and a null list returns false through the catch.
        boolean sucesso = true;
        try {
            for (int i = 0; i < (listaCercaTrabalhador.size()); i++) {
                if (listaCercaTrabalhador.get(i).getClass().getSimpleName().equals("CercaTrabalhador")) {
                    sucesso &= DeletarConteudoCercaTrabalhador((CercaTrabalhador)listaCercaTrabalhador.get(i));
                }
                else if (listaCercaTrabalhador.get(i).getClass().getSimpleName().equals("CercaTrabalhador_TEMP")) {
                    sucesso &= DeletarConteudoCercaTrabalhador((CercaTrabalhador_TEMP)listaCercaTrabalhador.get(i));
                }
            }
            return sucesso;
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "DeletarConteudoCercaTrabalhador List/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
            return false;
        }
    }

    public boolean DeletarConteudoCercaTrabalhador(CercaTrabalhador cercaTrabalhador) {
        // Deletes every row holding this worker and fence pair, which can be more than one row.
        // Success does not depend on how many rows were deleted.
        boolean sucesso = true;
        try {
            DeleteBuilder<?, ?> deletar = getDaoObjeto(cercaTrabalhador.getClass()).deleteBuilder();
            deletar.where().eq("IdTrabalhador", cercaTrabalhador.getIdTrabalhador()).and().eq("IdCerca", cercaTrabalhador.getIdCerca());
            deletar.delete();
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "DeletarConteudoCercaTrabalhador Class/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
            return false;
        }
        finally {
            fechaTransacao(getDaoObjeto(cercaTrabalhador.getClass()));
        }
        return sucesso;
    }

    public boolean DeletarConteudoCercaTrabalhador(CercaTrabalhador_TEMP cercaTrabalhador) {
        // Temporary-table version of the pair delete, with the same rule that the number of
        // deleted rows does not matter.
        boolean sucesso = true;
        try {
            DeleteBuilder<?, ?> deletar = getDaoObjeto(cercaTrabalhador.getClass()).deleteBuilder();
            deletar.where().eq("IdTrabalhador", cercaTrabalhador.getIdTrabalhador()).and().eq("IdCerca", cercaTrabalhador.getIdCerca());
            deletar.delete();
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "DeletarConteudoCercaTrabalhador TEMP/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
        return false;
        }
        finally {
            fechaTransacao(getDaoObjeto(cercaTrabalhador.getClass()));
        }
        return sucesso;
    }

    public boolean Inserir(Object objeto) {
        // Creates the object through the DAO chosen for its class. Returns true only when create
        // reports a positive row count.
        boolean sucesso = true;
        try {
            Dao dao = getDaoObjeto(objeto.getClass());
            long resultadoInsert = dao.create(objeto);

            if (resultadoInsert > 0) {
                sucesso = true;
            } else {
                sucesso = false;
            }
        }
        catch(Exception e) {
            sucesso = false;
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "Inserir Object/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
        }
        finally {
            fechaTransacao(getDaoObjeto(objeto.getClass()));
        }
        return sucesso;
    }

    public boolean Inserir(List<?> listaInsercao) {
        // Stops at the first element whose create reports zero rows and returns false. Rows
        // already inserted stay in the table. An empty list makes get(0) throw, which is logged
        // and returns false.
        boolean sucesso;
        try {
            // One DAO, taken from the first element, serves the whole list, so the list must hold
            // a single entity type.
            Dao dao = getDaoObjeto(listaInsercao.get(0).getClass());
            sucesso = true;
            for (int idx = 0; idx < (listaInsercao.size()) && sucesso; idx++) {
                long resultadoInsert = dao.create(listaInsercao.get(idx));
                if (resultadoInsert > 0) {
                    sucesso = true;
                } else {
                    sucesso = false;
                }
                fechaTransacao(dao);  // Termina a Transação atual
            }
        }
        catch(Exception e) {
            sucesso = false;
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "Inserir List/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
        }
        return sucesso;
    }

    public boolean InserirOuAtualizar(Object entityInsertUpdate) {
        // Returns true when createOrUpdate created or updated a row. When it reports neither, or
        // throws, the result is false.
        boolean sucesso = false;
        try {
            Dao dao = getDaoObjeto(entityInsertUpdate.getClass());
            Dao.CreateOrUpdateStatus result = dao.createOrUpdate(entityInsertUpdate);
            if (result.isCreated()) {
                sucesso = true;
            } else if (result.isUpdated()) {
                sucesso = true;
            } else {
                sucesso = false;
            }
        }
        catch(Exception e) {
            sucesso = false;
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "InserirOuAtualizar Object/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
        }
        finally {
            fechaTransacao(getDaoObjeto(entityInsertUpdate.getClass()));
        }
        return sucesso;
    }

    public boolean InserirOuAtualizar(List<?> listaInsercao) {
        Dao.CreateOrUpdateStatus result = null;
        boolean sucesso = true;
        try {
            Dao dao = getDaoObjeto(listaInsercao.get(0).getClass());
            // Processes elements while the previous one was created or updated, so it stops after
            // the first element that did neither. The final result reflects only the last element
            // processed. An empty list throws at get(0) and returns false.
            for (int idx = 0; idx < (listaInsercao.size()) && (result == null || result.isCreated() || result.isUpdated()); idx++) {
                result = dao.createOrUpdate(listaInsercao.get(idx));
                fechaTransacao(dao);  // Termina a Transação atual
            }
            if (result != null && (result.isCreated() || result.isUpdated())) {
                if (result.isCreated()) {
                    sucesso = true;
                } else if (result.isUpdated()) {
                    sucesso = true;
                } else {
                    sucesso = false;
                }
            }
            else{
                sucesso = false;
            }
        }
        catch(Exception e) {
            sucesso = false;
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "InserirOuAtualizar List/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
        }
        return sucesso;
    }

    public <T> List<T> Listar(Class<T> classType) {
        // Every row of the table mapped to classType. Returns null on error. A class name that
        // getDaoObjeto does not know gives a null DAO, and the resulting NullPointerException also
        // ends in null.
        try {
            return (List<T>) getDaoObjeto(classType).queryBuilder().query(); // Lista toda tabela
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "Listar Class/Generic Exception; " + e.getMessage() , true);
            e.printStackTrace(); // Print para verificar qual Exr
            return null;
        }
        finally {
            fechaTransacao(getDaoObjeto(classType));
        }
    }

    public boolean insertOrUpdateMarcacoesPendenteId(MarcacaoPendente marcacaoPendente){
        // Returns true whenever createOrUpdate does not throw, whatever status it reports.
        try{
            Dao<MarcacaoPendente, Integer> dao = getHelper().getMarcacaoPendenteDao();
            dao.createOrUpdate(marcacaoPendente);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            fechaTransacao(getHelper().getMarcacaoPendenteDao());
        }
        return false;
    }

    public boolean removeTodasAsMarcacoesPendentes(){
        // Deletes every MarcacaoPendente row. Returns false both on an error and when the table
        // was already empty.
        boolean sucesso = false;
        try {
            Dao<MarcacaoPendente, Integer> dao = getHelper().getMarcacaoPendenteDao();
            DeleteBuilder<MarcacaoPendente, Integer> deletar = dao.deleteBuilder();
            int resultadoDelete = deletar.delete();
            sucesso = (resultadoDelete > 0);
        }
        catch (Exception e){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "removeTodasAsMarcacoesPendentes/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();
        }
        finally {
            fechaTransacao(getHelper().getMarcacaoPendenteDao());
        }
        return sucesso;
    }

    public boolean removeTodosWebServices(){
        // Deletes every WebService row. As above, an empty table also gives false.
        boolean sucesso = false;
        try {
            int resultadoDelete = getHelper().getWebServerDao().deleteBuilder().delete();
            sucesso = (resultadoDelete > 0);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            fechaTransacao(getHelper().getWebServerDao());
        }
        return sucesso;
    }

    public List<Marcacao> getMarcacoesPendentesParaEnvio(){
        // Unsent Marcacoes rows not listed in MarcacoesPendentes, highest NSR first. Returns an
        // empty list when none match and null on error.
        List<Marcacao> listaDeMarcacoes = null;
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();

            String sql = "SELECT * FROM `Marcacoes` WHERE Id " +
                    "NOT IN (SELECT MarcacaoID FROM MarcacoesPendentes) " +
                    "AND `Enviado` = 0 "+
                    "ORDER BY `NSR` DESC";

            Cursor cursor = db.rawQuery(sql, null);
            listaDeMarcacoes = construirMarcacaoPorCursor(cursor);

            if(cursor != null)
                cursor.close();
        }
        catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesPendentesParaEnvio/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return listaDeMarcacoes;
    }

    public List<CategoriaTrabalhador> getCategoriaPorTrabalhador(int id){
        // Every CategoriaTrabalhadores row for the worker, mapped by
        // construirCategoriaTrabalhador. Returns an empty list when there are none and null on
        // error.
        List<CategoriaTrabalhador> listaDeCategoriaTrabalhador = null;
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();

            String sql = "SELECT * FROM `CategoriaTrabalhadores` WHERE TrabalhadorId = " + id;

            Cursor cursor = db.rawQuery(sql, null);
            listaDeCategoriaTrabalhador = construirCategoriaTrabalhador(cursor);

            if(cursor != null)
                cursor.close();
        }
        catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getCategoriaPorTrabalhador/Generic Exception; " + ex.getMessage() , true);
            ex.printStackTrace();
        }
        return listaDeCategoriaTrabalhador;
    }

    /**
     * Lista as marcações novas ainda não enviadas e fora das pendentes, da maior NSR para a menor.
     * @return As marcações encontradas, ou null em caso de erro
     */
    public List<MarcacaoNova> selectTopMarcacaoAntiga(){
        List<MarcacaoNova> listaDeMarcacoes = null;
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();

            // Same filter as getMarcacoesPendentesParaEnvio, applied to MarcacoesNovas. It does
            // not add the ProntoEnviar test that getMarcacoesNovasPendentesParaEnvio uses.
            String sql = "SELECT * FROM `MarcacoesNovas` WHERE Id " +
                    "NOT IN (SELECT MarcacaoID FROM MarcacoesPendentes) " +
                    "AND `Enviado` = 0 "+
                    "ORDER BY `NSR` DESC";

            Cursor cursor = db.rawQuery(sql, null);
            listaDeMarcacoes = construirMarcacaoNovaPorCursor(cursor);

            if(cursor != null)
                cursor.close();
        }
        catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovasPendentesParaEnvio/Generic Exception; " + ex.getMessage() , true);
            ex.printStackTrace();
        }

        return listaDeMarcacoes;
    }

    public List<MarcacaoNova> selectTopMarcacaoNova(){
        // At most ten MarcacaoNova rows with ProntoEnviar 1, highest NSR first, whether or not
        // they were sent.
        List<MarcacaoNova> listaDeMarcacoes = null;
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();

            String sql = "SELECT * FROM `MarcacoesNovas` WHERE "+
                    "`ProntoEnviar` = 1 "+
                    "ORDER BY `NSR` DESC LIMIT 10";

            Cursor cursor = db.rawQuery(sql, null);
            listaDeMarcacoes = construirMarcacaoNovaPorCursor(cursor);

            if(cursor != null)
                cursor.close();
        }
        catch (Exception ex){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovasPendentesParaEnvio/Generic Exception; " + ex.getMessage() , true);
            ex.printStackTrace();
        }
        return listaDeMarcacoes;
    }

    public List<MarcacaoNova> getMarcacoesNovasPendentesParaEnvio(){
        // Rows ready to send, not yet sent and not in MarcacoesPendentes, oldest NSR first. The
        // rows are mapped by column position through ORMLite raw results. Never returns null: an
        // error yields the rows collected before it, possibly none.
        List<MarcacaoNova> results = new ArrayList<MarcacaoNova>();
        try {
            Dao dao = getHelper().getMarcacaoNovaDao();
            String sql = "SELECT * FROM `MarcacoesNovas` WHERE Id " +
                    "NOT IN (SELECT MarcacaoID FROM MarcacoesPendentes) " +
                    "AND `Enviado` = 0 "+
                    " AND `ProntoEnviar` = 1 "+
                    "ORDER BY `NSR` ASC";

            // Positions follow the MarcacoesNovas column order that SELECT * returns. Reordering
            // that table's columns changes which value reaches which constructor argument.
            GenericRawResults<MarcacaoNova> queryResults = dao.queryRaw(sql, new RawRowMapper<MarcacaoNova>() {
                @Override
                public MarcacaoNova mapRow(String[] columnNames, String[] resultColumns) {
                    // Prefixing with "" turns a null column into the text "null", while
                    // Integer.parseInt on a null column throws and stops the whole read.
                    return new MarcacaoNova(
                            Integer.parseInt(resultColumns[0]),
                            Integer.parseInt(resultColumns[8]),
                            "" + resultColumns[1],
                            "" + resultColumns[2],
                            Boolean.parseBoolean(resultColumns[3]),
                            "" + resultColumns[4],
                            "" + resultColumns[5],
                            "" + resultColumns[6],
                            "" + resultColumns[7],
                            Integer.parseInt(resultColumns[9]),
                            Integer.parseInt(resultColumns[10]),
                            Integer.parseInt(resultColumns[11]),
                            Integer.parseInt(resultColumns[12]),
                            "" + resultColumns[13],
                            Integer.parseInt(resultColumns[14]),
                            resultColumns[15],
                            Integer.parseInt(resultColumns[16]),
                            Integer.parseInt(resultColumns[17])
                            );
                }});

            for (MarcacaoNova resultColumns: queryResults) {
                results.add(resultColumns);
            }

            queryResults.close();
        }
        catch (Exception ex){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovasPendentesParaEnvio/Generic Exception; " + ex.getMessage() , true);
            ex.printStackTrace();
        }

        return results;
    }

    public List<MarcacaoNova> ListaMarccoesPendentesDeEnvioLista(){
        try{
            // List form of the pending count. ListarQuandoVarios catches its own errors, so this
            // can return null even though the catch here returns an empty list.
            return ListarQuandoVarios(MarcacaoNova.class, "Enviado", "ProntoEnviar", false, 1);
        }
        catch (Exception e ){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ListaMarccoesPendentesDeEnvio/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            List<MarcacaoNova> marcacaosERRO = new ArrayList<MarcacaoNova>();
            e.printStackTrace();
            return marcacaosERRO;
        }
    }

    public boolean AlteraClassificacaoMarcacao(int marcacaoID, int classificacaoID) {
        // Sets ClassificacaoID on the MarcacaoNova with that Id. Returns true even when no row
        // matched, because the update count is ignored.
        try {
            boolean sucesso = true;
            Dao<MarcacaoNova, Integer> dao = getHelper().getMarcacaoNovaDao();
            UpdateBuilder<MarcacaoNova, Integer> Atualizar = dao.updateBuilder();
            Atualizar.where().eq("Id", marcacaoID);
            Atualizar.updateColumnValue("ClassificacaoID", classificacaoID);
            Atualizar.update();
            return sucesso;
        }
        catch (Exception e){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "AlteraClassificacaoMarcacao/Generic Exception; " + e.getMessage() , true);
            e.printStackTrace();
            return false;
        }
    }

    public boolean AlteraStatusTelaMarcacao(int marcacaoID, String StatusTela) {
        // Sets StatusTela on the punch with that Id. As with the classification update, a missing
        // row still returns true.
        try {
            boolean sucesso = true;
            Dao<MarcacaoNova, Integer> dao = getHelper().getMarcacaoNovaDao();
            UpdateBuilder<MarcacaoNova, Integer> Atualizar = dao.updateBuilder();
            Atualizar.where().eq("Id", marcacaoID);
            Atualizar.updateColumnValue("StatusTela", StatusTela);
            Atualizar.update();
            return sucesso;
        }
        catch (Exception e){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "AlteraStatusTelaMarcacao/Generic Exception; " + e.getMessage() , true);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Enviado receives 1 or 0, the form in which ORMLite writes and reads the boolean.
     */
    public boolean AlteraEnviadoRelogioNSR(int RelogioNSR_ID, boolean enviadoNSR) {
        try {
            boolean sucesso = true;
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // Both values are written into the SQL as integers. The method returns true whether or
            // not a row matched.
            String sql = "UPDATE RelogioNSRs SET Enviado = "+(enviadoNSR ? 1 : 0)+" WHERE Id = "+RelogioNSR_ID;
            db.execSQL(sql);
            return sucesso;
        }
        catch (Exception e){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "AlteraStatusTelaMarcacao/Generic Exception; " + e.getMessage() , true);
            e.printStackTrace();
            return false;
        }
    }

    public boolean ResetaMarcacoes() {
        // Marks every Marcacoes row as unsent, so each old-table punch becomes a candidate for
        // getMarcacoesPendentesParaEnvio again.
        try {
            boolean sucesso = true;
            SQLiteDatabase db = getHelper().getReadableDatabase();
            String sql = "UPDATE Marcacoes SET Enviado = 0 ;";
            db.execSQL(sql);
            return sucesso;
        }
        catch (Exception e){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ResetaMarcacoes/Generic Exception; " + e.getMessage() , true);
            e.printStackTrace();
            return false;
        }
    }

    public boolean AlteraCercaMarcacao(int marcacaoID, int cercaVirtualID) {
        // Sets CercaVirtualID on one MarcacaoNova row with a direct UPDATE. Returns true unless
        // execSQL throws.
        try {
            boolean sucesso = true;
            SQLiteDatabase db = getHelper().getReadableDatabase();
            String sql = "UPDATE MarcacoesNovas SET CercaVirtualID = "+cercaVirtualID+" WHERE Id = "+marcacaoID;
            db.execSQL(sql);
            return sucesso;
        }
        catch (Exception e){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "AlteraCercaMarcacao/Generic Exception; " + e.getMessage() , true);
            e.printStackTrace();
            return false;
        }
    }


    /*
     *
     * MÉTODOS INTERNOS
     *
     * */
    private ClassificacaoMarcacao construirClassificacaoMarcacaoPorCursor(Cursor cursor) {
        // Reads only the first row. Returns an empty object, not null, when the cursor is null or
        // empty, and closes the cursor in finally.
        ClassificacaoMarcacao classificacaoMarcacao = new ClassificacaoMarcacao();

        if (cursor == null)
            return classificacaoMarcacao;

        try {
            if (cursor.moveToFirst()) {
                classificacaoMarcacao.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                classificacaoMarcacao.setIdClassificacao(cursor.getInt(cursor.getColumnIndex("IdClassificacao")));
                classificacaoMarcacao.setIdMarcacao(cursor.getInt(cursor.getColumnIndex("IdMarcacao")));
            }
        } finally {
            cursor.close();
        }

        return classificacaoMarcacao;
    }


    private List<Marcacao> construirMarcacaoPorCursor(Cursor cursor) {

        List<Marcacao> marcacao = new ArrayList<Marcacao>();

        if (cursor == null)
            return marcacao;

        try {
            if (cursor.moveToFirst()) {
                do {
                    Marcacao m = new Marcacao();
                    m.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    m.setData(cursor.getString(cursor.getColumnIndex("Data")));
                    m.setHora(cursor.getString(cursor.getColumnIndex("Hora")));
                    // Only the text "true" counts as sent here, whereas
                    // construirMarcacaoNovaPorCursor treats "1" as sent.
                    m.setEnviado(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("Enviado"))));

                    m.setVersaoAplicacao(cursor.getString(cursor.getColumnIndex("VersaoAplicacao")));
                    m.setTipoLeitura(cursor.getString(cursor.getColumnIndex("TipoLeitura")));
                    m.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
                    m.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
                    m.setNSR(cursor.getInt(cursor.getColumnIndex("NSR")));
                    m.setTrabalhadorID(cursor.getInt(cursor.getColumnIndex("TrabalhadorID")));
                    m.setRelogioID(cursor.getInt(cursor.getColumnIndex("Relogio")));

                    marcacao.add(m);
                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }
        return marcacao;
    }

    private List<WebService> construirWebService(Cursor cursor) {

        List<WebService> webServices = new ArrayList<WebService>();

        if (cursor == null)
            return webServices;

        try {
            if (cursor.moveToFirst()) {
                do {
                    WebService ws = new WebService();
                    ws.setPrioridade(cursor.getInt(cursor.getColumnIndex("Prioridade")));
                    ws.setSenha(cursor.getString(cursor.getColumnIndex("Senha")));
                    ws.setUsuario(cursor.getString(cursor.getColumnIndex("Usuario")));
                    ws.setURL(cursor.getString(cursor.getColumnIndex("URL")));
                    ws.setId(cursor.getInt(cursor.getColumnIndex("Id")));

                    webServices.add(ws);
                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }
        return webServices;
    }

    private List<CategoriaTrabalhador> construirCategoriaTrabalhador(Cursor cursor) {
        // Each row is first built as a CategoriaTrabalhador_TEMP from CategoriaId, TrabalhadorId
        // and DataModificacao, then copied through the CategoriaTrabalhador constructor. The row's
        // own Id column is not read.
        List<CategoriaTrabalhador> categoriaTrab = new ArrayList<>();

        if (cursor == null)
            return categoriaTrab;

        try {
            if (cursor.moveToFirst()) {
                do {
                    CategoriaTrabalhador_TEMP ct = new CategoriaTrabalhador_TEMP(cursor.getInt(cursor.getColumnIndex("CategoriaId")),
                            cursor.getInt(cursor.getColumnIndex("TrabalhadorId")),
                            cursor.getString(cursor.getColumnIndex("DataModificacao")));

                    categoriaTrab.add(new CategoriaTrabalhador(ct));
                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }

        return categoriaTrab;
    }

    private List<MarcacaoNova> construirMarcacaoNovaPorCursor(Cursor cursor) {

        List<MarcacaoNova> marcacao = new ArrayList<>();

        if (cursor == null)
            return marcacao;

        try {
            if (cursor.moveToFirst()) {
                do {
                    MarcacaoNova m = new MarcacaoNova();
                    m.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    m.setData(cursor.getString(cursor.getColumnIndex("Data")));
                    m.setHora(cursor.getString(cursor.getColumnIndex("Hora")));
                    // Only the text "1" counts as sent. A null Enviado makes equals throw, and the
                    // exception leaves this method after the cursor is closed.
                    m.setEnviado(cursor.getString(cursor.getColumnIndex("Enviado")).equals("1"));

                    m.setVersaoAplicacao(cursor.getString(cursor.getColumnIndex("VersaoAplicacao")));
                    m.setTipoLeitura(cursor.getString(cursor.getColumnIndex("TipoLeitura")));
                    m.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
                    m.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
                    m.setNSR(cursor.getInt(cursor.getColumnIndex("NSR")));
                    m.setTrabalhadorID(cursor.getInt(cursor.getColumnIndex("TrabalhadorID")));
                    m.setRelogioID(cursor.getInt(cursor.getColumnIndex("RelogioID")));
                    m.setClassificacaoID(cursor.getInt(cursor.getColumnIndex("ClassificacaoID")));
                    m.setCercaVirtualID(cursor.getInt(cursor.getColumnIndex("CercaVirtualID")));
                    m.setLogHoraLoc(cursor.getString(cursor.getColumnIndex("LogHoraLoc")));
                    m.setStatusTela(cursor.getString(cursor.getColumnIndex("StatusTela")));
                    m.setProntoEnviar(cursor.getInt(cursor.getColumnIndex("ProntoEnviar")));
                    m.setTentativaEnvioMarc(cursor.getInt(cursor.getColumnIndex("TentativaEnvioMarc")));
                    m.setTentativaServico(cursor.getInt(cursor.getColumnIndex("TentativaServico")));
                    m.setFuso(cursor.getString(cursor.getColumnIndex("Fuso")));

                    marcacao.add(m);

                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }
        return marcacao;
    }

    public List<MarcacaoNova> getMarcacoesNovaRepitidas(String data, String hora, String matricula) {
        // Punches with this exact Data and Hora for the worker whose Matricula matches, found
        // through a join with Trabalhadores. String.valueOf turns a null argument into the text
        // "null". Returns null on error.
        List<MarcacaoNova> m = null;
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery("SELECT MarcacoesNovas.* FROM `MarcacoesNovas` INNER " +
                    "JOIN Trabalhadores ON TrabalhadorID = Trabalhadores.Id WHERE Data = ? AND Hora = ? AND Matricula = ? ",
                    new String[]{String.valueOf(data), String.valueOf(hora), String.valueOf(matricula)});
            m = construirMarcacaoNovaPorCursor(cursor);
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovaRepitidas/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return m;
    }
    public List<MarcacaoNova> getMarcaNewDB(String dataInicial, String dataFinal, String codigoTrabalhador) {
        List<MarcacaoNova> marcacoes = null;
        // Punches of one worker in a date range, inclusive, from both tables: ready MarcacoesNovas
        // rows plus every old Marcacoes row, padded with constant columns to line up with
        // MarcacoesNovas. UNION also drops identical rows. Data is compared as text, so both
        // bounds need the stored format.
        String rel = "SELECT MarcacoesNovas.* FROM MarcacoesNovas WHERE  Data  >= ? AND Data <= ? and TrabalhadorID = ? AND  `ProntoEnviar` = 1 UNION " + "SELECT Marcacoes.*, 0 as ClassificacaoID, 0 as CercaVirtualID, '' as StatusTela, 0 as ProntoEnviar, '' as LogHoraLoc, 0 as TentaTivaServer, 0 as TentativaEnvio, '' as Fuso FROM Marcacoes" + " " + "WHERE  Data  >= ? AND Data <= ? and TrabalhadorID = ?;";
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, new String[]{String.valueOf(dataInicial), String.valueOf(dataFinal), String.valueOf(codigoTrabalhador),
                    String.valueOf(dataInicial), String.valueOf(dataFinal), String.valueOf(codigoTrabalhador)});
            marcacoes = construirMarcacaoNovaPorCursor(cursor);
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovaRepitidas/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return marcacoes;
    }
    public JsonArray getMarcacaoDeclaracao(String dataInicial, String dataFinal, String codigoTrabalhador) {
        JsonArray marcDec = null;
        // Report rows for one worker in a date range: ready punches tagged Declaracao 0 and ready
        // declarations tagged 1, ordered by Data then Hora. In both halves the classification id
        // is exposed as Atividade.
        String rel = "SELECT MarcacoesNovas.Id as Id,MarcacoesNovas.Data as Data, " + "MarcacoesNovas.Hora as Hora, 0 as Declaracao,  MarcacoesNovas.ClassificacaoID as Atividade,  MarcacoesNovas.Enviado as Enviado " + "FROM MarcacoesNovas WHERE  " + "" + "Data  >=   ?  AND " + "Data <= ? and " + "TrabalhadorID = ? " + "AND  ProntoEnviar = 1 " + " " + "UNION " + "" + "SELECT dec.Id as Id, dec.Data as data, dec.Hora as hora, 1 as Declaracao,  dec.ClassificacaoID as Atividade,  dec.Enviado as Enviado FROM Declaracoes dec WHERE   " + "" + " dec.Data  >= ?   AND " + "dec.Data <= ? and dec.TrabalhadorID = ? " + "AND  dec.ProntoEnviar = 1 order by Data, Hora ;";
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, new String[]{String.valueOf(dataInicial), String.valueOf(dataFinal), String.valueOf(codigoTrabalhador),
                    String.valueOf(dataInicial), String.valueOf(dataFinal), String.valueOf(codigoTrabalhador)});
            marcDec = construirRelatorioMarcDec(cursor);
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovaRepitidas/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return marcDec;
    }


    private List<Declaracao> contruirDeclaracaoPornCursor(Cursor cursor) {

        // Reads only each declaration's Id. A null cursor returns null, unlike the other builders,
        // which return empty lists.
        List<Declaracao> decl = new ArrayList<>();
        if (cursor == null)
            return null;

        try {
            Declaracao d;
            if (cursor.moveToFirst()) {
                do {
                    d = new Declaracao();
                    d.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    decl.add(d);
                } while (cursor.moveToNext());
            }

        } finally {
            cursor.close();
        }
        return decl;
    }


    private JsonArray construirRelatorioMarcDec(Cursor cursor) {
        // Converts the report cursor into a Gson array. Enviado and Declaracao become booleans by
        // comparing their text with "1", and Atividade is written out as ClassificacaoID.
        JsonArray marcDec = new JsonArray();

        if (cursor == null)
            return marcDec;

        try {
            if (cursor.moveToFirst()) {
                do {
                    JsonObject jObjeto = new JsonObject();
                    jObjeto.addProperty("Id", cursor.getInt(cursor.getColumnIndex("Id")));
                    jObjeto.addProperty("Data", cursor.getString(cursor.getColumnIndex("Data")));
                    jObjeto.addProperty("Hora", cursor.getString(cursor.getColumnIndex("Hora")));
                    jObjeto.addProperty("Enviado", cursor.getString(cursor.getColumnIndex("Enviado")).equals("1") ? true : false);
                    jObjeto.addProperty("Declaracao", cursor.getString(cursor.getColumnIndex("Declaracao")).equals("1") ? true : false);
                    jObjeto.addProperty("ClassificacaoID", cursor.getInt(cursor.getColumnIndex("Atividade")));
                    marcDec.add(jObjeto);

                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }
        return marcDec;
    }


    public MarcacaoNova getMarcacoesNovaPorId(String id) {
        MarcacaoNova m = null;
        // First MarcacaoNova with the given Id as text. Returns null when no row matches or on
        // error.
        String rel = "SELECT * FROM `MarcacoesNovas` WHERE Id = ?";
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, new String[]{String.valueOf(id)});
            List<MarcacaoNova> marc = construirMarcacaoNovaPorCursor(cursor);

            if (cursor != null)
                cursor.close();

            m = marc.size() > 0 ? marc.get(0) : m;
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovaPorId/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return m;
    }

    public Declaracao getDeclaracoesPorTrab(String data, String hora, int id) {
        Declaracao decl = null;
        // Date and time are bound as parameters and the worker id is concatenated. Returns the
        // first match with only its Id filled, or null.
        String rel = "SELECT * FROM `Declaracoes` WHERE Data = ?" + " and Hora = ? and TrabalhadorID = " + id;
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, new String[]{String.valueOf(data), String.valueOf(hora)});
            List<Declaracao> lista = contruirDeclaracaoPornCursor(cursor);
            if (cursor != null)
                cursor.close();

            decl = lista.size() > 0 ? lista.get(0) : decl;
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getDeclaracoesPorTrab/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return decl;
    }

    public ClassificacaoMarcacao getClassificacaoPorMarcacao(int id) {
        ClassificacaoMarcacao classificacao = null;
        // Returns an empty ClassificacaoMarcacao, not null, when the punch has no classification
        // row, because the builder creates the object before reading.
        String rel = "SELECT * FROM `ClassificacoesMarcacoes` WHERE IdMarcacao = " + id;
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, null);
            classificacao = construirClassificacaoMarcacaoPorCursor(cursor);
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesPendentesParaEnvio/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return classificacao;
    }

    public String getClassificacaoPorIdMarcacao(int idMarc) {
        Classificacao c = null;
        // Descricao of the classification the punch points to through ClassificacaoID. With no
        // match the builder returns an empty Classificacao, so its default Descricao is returned.
        // An exception yields a fixed error text instead.
        String rel = "SELECT Classificacoes.* FROM `Classificacoes` INNER JOIN MarcacoesNovas ON MarcacoesNovas.ClassificacaoID = Classificacoes.Id WHERE MarcacoesNovas.Id = " + idMarc;
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, null);
            c = construirClassificacaoPorCursor(cursor);
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesPendentesParaEnvio/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
            return "Erro ao pesquisar classificação";
        }
        return c.getDescricao();
    }

    public List<Classificacao> getClassificacaoPorId(int idCateg) {
        List<Classificacao> classif = new ArrayList<>();
        // Classifications whose CategoriaId equals the argument, mapped by column position. Column
        // 3 is compared with "1" for the boolean, and a null or empty column 5 becomes "". Returns
        // null on error.
        String rel = "SELECT Classificacoes.* FROM `Classificacoes` WHERE CategoriaId = " + idCateg;
        try {
            GenericRawResults<Classificacao> r = getHelper().getClassificacaoDao().queryRaw(rel, new RawRowMapper<Classificacao>() {
                                                                                                 @Override
                                                                                                 public Classificacao mapRow(String[] columnNames, String[] resultColumns) {
                                                                                                     boolean autodeclarado = resultColumns[3].equals("1");
                                                                                                     String descricao = (resultColumns[5] == null || resultColumns[5].isEmpty()) ? "" : resultColumns[5].toString();
                                                                                                     return new Classificacao(Integer.parseInt(resultColumns[0]),
                                                                                                             resultColumns[1].toString(),
                                                                                                             Integer.parseInt(resultColumns[2]),
                                                                                                             autodeclarado,
                                                                                                             Integer.parseInt(resultColumns[4]),
                                                                                                             descricao);
                                                                                                 }
                                                                                             }
            );

            for (Classificacao obj : r) {
                classif.add(obj);
            }
            r.close();
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getClassificacaoPorId/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
            classif = null;
        }
        return classif;
    }

    public Classificacao getClassificacaoObjPorIdMarcacao(int idMarc) {
        Classificacao classificacao = null;
        // The classification joined through the punch's ClassificacaoID, built from the first
        // three columns. The loop keeps the last row mapped, and the result is null when nothing
        // matches.
        String rel = "SELECT Classificacoes.* FROM `Classificacoes` INNER JOIN MarcacoesNovas ON MarcacoesNovas.ClassificacaoID = Classificacoes.Id WHERE MarcacoesNovas.Id = " + idMarc;
        try {
            GenericRawResults<Classificacao> r = getHelper().getClassificacaoDao().queryRaw(rel, new RawRowMapper<Classificacao>() {
                                                                                                 @Override
                                                                                                 public Classificacao mapRow(String[] columnNames, String[] resultColumns) {
                                                                                                     return new Classificacao(Integer.parseInt(resultColumns[0]), resultColumns[1].toString(), Integer.parseInt(resultColumns[2]));
                                                                                                 }
                                                                                             }
            );
            for (Classificacao obj : r) {
                classificacao = obj;
            }
            r.close();
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesPendentesParaEnvio/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
            classificacao = null;
        }
        return classificacao;
    }

    private Classificacao construirClassificacaoPorCursor(Cursor cursor) {
        // Reads Id and Descricao from the first row only and closes the cursor. A null or empty
        // cursor gives an empty object.
        Classificacao classificacao = new Classificacao();

        if (cursor == null)
            return classificacao;

        try {
            if (cursor.moveToFirst()) {
                classificacao.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                classificacao.setDescricao(cursor.getString(cursor.getColumnIndex("Descricao")));
            }
        } finally {
            cursor.close();
        }

        return classificacao;
    }

    private List<Classificacao> construirClassificacoesPorCursor(Cursor cursor) {
        // Reads Id and Descricao from every row. A null cursor gives an empty list.
        List<Classificacao> classificacao = new ArrayList<>();

        if (cursor == null)
            return classificacao;

        try {
            if (cursor.moveToFirst()) {
                do {
                    Classificacao c = new Classificacao();
                    c.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    c.setDescricao(cursor.getString(cursor.getColumnIndex("Descricao")));

                    classificacao.add(c);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return classificacao;
    }

    private List<Selfie> construirSelfiePorCursor(Cursor cursor) {
        // Maps selfie rows without Id, IdDeclaracao or IdDecMobile. construirSelfiePorCursorDec
        // below reads those as well.
        List<Selfie> selfies = new ArrayList<>();

        if (cursor == null)
            return selfies;

        try {
            if (cursor.moveToFirst()) {
                do {
                    Selfie c = new Selfie();
                    c.setIdMarcMobile(cursor.getInt(cursor.getColumnIndex("IdMarcMobile")));
                    c.setIdMarcSQL(cursor.getInt(cursor.getColumnIndex("IdMarcSQL")));
                    c.setNomeSelfie(cursor.getString(cursor.getColumnIndex("NomeSelfie")));
                    c.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));

                    selfies.add(c);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return selfies;
    }
    private List<Selfie> construirSelfiePorCursorDec(Cursor cursor) {
        // Full selfie mapper used by the listings below. It reads the row Id and both declaration
        // ids in addition to the punch ids, the name and the status.
        List<Selfie> selfies = new ArrayList<>();

        if (cursor == null)
            return selfies;

        try {
            if (cursor.moveToFirst()) {
                do {
                    Selfie c = new Selfie();
                    c.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    c.setIdMarcMobile(cursor.getInt(cursor.getColumnIndex("IdMarcMobile")));
                    c.setIdMarcSQL(cursor.getInt(cursor.getColumnIndex("IdMarcSQL")));
                    c.setNomeSelfie(cursor.getString(cursor.getColumnIndex("NomeSelfie")));
                    c.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                    c.setIdDeclaracao(cursor.getInt(cursor.getColumnIndex("IdDeclaracao")));
                    c.setIdDecMobile(cursor.getInt(cursor.getColumnIndex("IdDecMobile")));

                    selfies.add(c);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return selfies;
    }


    /**
     * Listar itens de uma tabela(classe) utilizando uma condição
     * @param classe nome da classe
     * @param campo nome do campo para pesquisa
     * @param valor valor a ser equiparado como pesquisa
     * @return Lista de objetos do tipo especificado
     */
    public <T> List<T> ListarQuando(Class<T> classe, String campo, Object valor)
    {
        // Returns null, not an empty list, when the query fails. Callers that loop over the result
        // then throw inside their own catch.
        List<T> objetos = null;

        try
        {
            Dao dao = getDaoObjeto(classe);
            QueryBuilder query = dao.queryBuilder();
            Where where = query.where();
            where.eq(campo, valor);
            objetos = query.query();

        }
        catch (Exception e)
        {
            String logDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ListarQuando/Generic Exception; " + e.getMessage() + " - " + logDate, true);
            e.printStackTrace();
        }
        finally {
            fechaTransacao(getDaoObjeto(classe));
        }
 return objetos;
    }

    /**
     *
     * @param classe nome da classe
     * @param campoa primeiro campo para pesquisa
     * @param campob segundo campo para pesquisa
     * @param valora valor a ser equiparado com o campo a
     * @param valorb valor a ser equiparado com o campo b
     * @return Lista de objetos do tipo especificado
     */
    public <T> List<T> ListarQuandoVarios(Class<T> classe, String campoa, String campob, Object valora, Object valorb)
    {
        // The two conditions are joined with AND. Returns null on error, like ListarQuando.
        List<T> objetos = null;

        try
        {
            Dao dao = getDaoObjeto(classe);
            QueryBuilder query = dao.queryBuilder();
            Where where = query.where();
            where.eq(campoa, valora).and().eq(campob, valorb);
            objetos = query.query();

        }
        catch (Exception e)
        {
            String logDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ListarQuandoVarios/Generic Exception; " + e.getMessage() + " - " + logDate, true);
            e.printStackTrace();
        }
        finally {
            fechaTransacao(getDaoObjeto(classe));
        }
        return objetos;
    }

    /**
     * Ler uma informação específica utilizando parâmetros de pesquisa
     * @param classe nome da classe
     * @param campo nome do campo para pesquisa
     * @param valor valor a ser equiparado com o campo para pesquisa
     * @return Objeto genérico
     */
    public <T> T LerObjeto(Class<T> classe, String campo, Object valor)
    {
        // Returns the first match in SQLite's row order, or null when none matches or the query
        // fails.
        T objeto = null;
        try
        {
            Dao dao = getDaoObjeto(classe);
            QueryBuilder query = dao.queryBuilder();
            Where where = query.where();
            where.eq(campo, valor);
            objeto = (T) query.queryForFirst();
        }
        catch (Exception e)
        {
            String logDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "LerObjeto/Generic Exception; " + e.getMessage() + " - " + logDate, true);
            e.printStackTrace();
        }
        finally {
            fechaTransacao(getDaoObjeto(classe));
        }
        return objeto;
    }

    public boolean Deletar(Object objeto)
    {
        // dao.delete matches the object by its id field. Returns true only when at least one row
        // was removed.
        boolean resultado = false;
        try
        {
            Dao dao = getDaoObjeto(objeto.getClass());
            int resposta = dao.delete(objeto);
            if(resposta > 0)
                resultado =  true;
        }
        catch (Exception e)
        {
            String logDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "Deletar objeto/Generic Exception; " + e.getMessage() + " - " + logDate, true);
            e.printStackTrace();
        }
        finally {
            fechaTransacao(getDaoObjeto(objeto.getClass()));
        }
        return resultado;
    }


    public boolean Deletar(List<?> objetos)
    {
        // Stops at the first failed delete. A null or empty list counts as success.
        boolean resultado = true;

        try
        {
            if(objetos != null)
            {
                if(objetos.size() > 0)
                {
                    for (int i = 0; (i < objetos.size()) && resultado; i++)
                    {
                        resultado = resultado && Deletar(objetos.get(i));
                    }
                }
            }
        }
        catch (Exception e)
        {
            String logDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "Deletar List/Generic Exception; " + e.getMessage() + " - " + logDate, true);
            e.printStackTrace();
            return false;
        }
        return  resultado;
    }

    public boolean DeletarConteudoTabela(Class classe)
    {
        // Deletes the table's rows one at a time through Deletar and stops at the first failure.
        // Returns true for an empty table and also when Listar returned null.
        try
        {
            boolean resultado = true;
            List<?> objetos = Listar(classe);
            if (objetos != null)
            {
                if (objetos.size() > 0)
                {
                    for (int i = 0; (i < objetos.size()) && resultado; i++)
                    {
                        resultado = resultado && Deletar(objetos.get(i));
                    }
                }
            }
            return resultado;
        }catch (Exception e)
        {
            String logDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "DeletarConteudoTabela/Generic Exception; " + e.getMessage() + " - " + logDate, true);
            e.printStackTrace();
            return false;
        }
    }

    public List<MarcacaoNova> getCategoriasTrabalhador(int trabalhador, int marcacao) {
        // Returns the punch with the given Id when the worker has at least one category link and
        // the punch belongs to that worker with ClassificacaoID NULL or 0. Otherwise returns an
        // empty list.
        List<MarcacaoNova> marcacoes = new ArrayList<>();
        try {
            List<CategoriaTrabalhador> categorias2 = new ArrayList();
            GenericRawResults<CategoriaTrabalhador> categoriasResult = getHelper().getCategoriaTrabalhadorDao().queryRaw("SELECT * FROM `CategoriaTrabalhadores` WHERE TrabalhadorId = " + trabalhador, new RawRowMapper<CategoriaTrabalhador>() {
                @Override
                public CategoriaTrabalhador mapRow(String[] columnNames, String[] resultColumns) {
                    // The link is built from columns 0, 3, 2 and 1 in that order, so these
                    // positions depend on the CategoriaTrabalhadores column layout.
                    return new CategoriaTrabalhador(Integer.parseInt(resultColumns[0]), Integer.parseInt(resultColumns[3]), Integer.parseInt(resultColumns[2]), resultColumns[1].toString());
                }
            }, new String[0]);

            for (CategoriaTrabalhador categoria : categoriasResult) {
                categorias2.add(categoria);
            }

            categoriasResult.close();

            if (categorias2.size() > 0) {

                GenericRawResults<MarcacaoNova> marcacoesResult = getHelper().getMarcacaoNovaDao().queryRaw("SELECT * FROM `MarcacoesNovas` WHERE TrabalhadorID = " + trabalhador + " and (ClassificacaoID is NULL OR ClassificacaoID =0) and Id = "+ marcacao, new RawRowMapper<MarcacaoNova>() {
                    @Override
                    public MarcacaoNova mapRow(String[] columnNames, String[] resultColumns) {
                        // This uses the shorter MarcacaoNova constructor, which has no row Id from
                        // column 0. Calling toString on a null column throws, and the catch then
                        // returns the list as it stands.
                        return new MarcacaoNova(Integer.parseInt(resultColumns[8]), resultColumns[1].toString(), resultColumns[2].toString(), Boolean.parseBoolean(resultColumns[3]),
                                resultColumns[4].toString(), resultColumns[5].toString(), resultColumns[6].toString(), resultColumns[7].toString(), Integer.parseInt(resultColumns[9]),
                                Integer.parseInt(resultColumns[10]), Integer.parseInt(resultColumns[11]), Integer.parseInt(resultColumns[12]), resultColumns[13].toString(), Integer.parseInt(resultColumns[14]));
                    }
                }, new String[0]);

                for (MarcacaoNova item : marcacoesResult) {
                    marcacoes.add(item);
                }

                marcacoesResult.close();
            }
        } catch (Exception e) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getCategoriasTrabalhador/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();
        }

        return marcacoes;
    }

    /**
     * Retorna o Dao correspondente à classe informada
     */
    private Dao getDaoObjeto(Class classe) {

        try {
            // The switch is on the simple class name. Classes with the same simple name in
            // different packages therefore share a DAO, and any name not listed returns null.
            switch (classe.getSimpleName()) {
                case "Marcacao":
                    return getHelper().getMarcacaoDao();
                case "MarcacaoNova":
                    return getHelper().getMarcacaoNovaDao();
                case "Relogio":
                    return getHelper().getRelogioDao();
                case "HoraNSR":
                    return getHelper().gethoraNSRDao();
                case "NSRinfo":
                    return getHelper().getNsrInfoDao();
                case "NSRinfo_TEMP":
                    return getHelper().getNSRinfo_TEMPDao();
                case "Categoria":
                    return getHelper().getCategoriaDao();
                case "Categoria_TEMP":
                    return getHelper().getCategoria_TEMPDao();
                case "Trabalhador":
                    return getHelper().getTrabalhadorDao();
                case "Trabalhador_TEMP":
                    return getHelper().getTrabalhador_TEMPDao();
                case "Classificacao":
                    return getHelper().getClassificacaoDao();
                case "Classificacao_TEMP":
                    return getHelper().getClassificacao_TEMPDao();
                case "Configuracao":
                    return getHelper().getConfiguracaoDao();
                case "Configuracao_TEMP":
                    return getHelper().getConfiguracao_TEMPDao();
                case "QuadroHorario":
                    return getHelper().getQuadroHorarioDao();
                case "QuadroHorario_TEMP":
                    return getHelper().getQuadroHorario_TEMPDao();
                case "ClassificacaoMarcacao":
                    return getHelper().getClassificacaoMarcacaoDao();
                case "CategoriaTrabalhador":
                    return getHelper().getCategoriaTrabalhadorDao();
                case "CategoriaTrabalhador_TEMP":
                    return getHelper().getCategoriaTrabalhador_TEMPDao();
                case "LogLocal":
                    return getHelper().getLogLocalDao();
                case "WebService":
                    return getHelper().getWebServerDao();
                case "NumeroMarcacao":
                    return getHelper().getNumeroMarcacaoDao();
                case "NSRTrabalhador":
                    return getHelper().getNsrTrabalhadorDao();
                case "NSRTrabalhador_TEMP":
                    return getHelper().getNsrTrabalhador_TEMPDao();
                case "Aplicacao":
                    return getHelper().getAplicacaoDao();
                case "Mensageria":
                    return getHelper().getMensageriaDao();
                case "Mensageria_TEMP":
                    return getHelper().getMensageria_TEMPDao();
                case "Campo":
                    return getHelper().getCampoDao();
                case "Campo_TEMP":
                    return getHelper().getCampo_TEMPDao();
                case "Opcao":
                    return getHelper().getOpcaoDao();
                case "Opcao_TEMP":
                    return getHelper().getOpcao_TEMPDao();
                case "MarcacaoCampo":
                    return getHelper().getMarcacaoCampoDao();
                case "MSGClassificacao":
                    return getHelper().getMSGClassificacaoDao();
                case "MSGClassificacao_TEMP":
                    return getHelper().getMSGClassificacao_TEMPDao();
                case "CercaVirtual":
                    return getHelper().getCercaVirtualDao();
                case "CercaVirtual_TEMP":
                    return getHelper().getCercaVirtual_TEMPDao();
                case "CercaTrabalhador":
                    return getHelper().getCercaTrabalhadorDao();
                case "CercaTrabalhador_TEMP":
                    return getHelper().getCercaTrabalhador_TEMPDao();
                case "CercaMarcacao":
                    return getHelper().getCercaMarcacaoDao();

                case "RelatorioEmail":
                    return getHelper().getRelatorioEmailDao();

                case "TrabalhadorSelfie":
                    return getHelper().getTrabalhadorSelfieDao();

                case "MarcacaoPendente":
                    return getHelper().getMarcacaoPendenteDao();

                case "LogMarcacaoPendente":
                    return getHelper().getLogMarcacaoPendenteDao();

                case "Selfie":
                    return getHelper().getSelfieDao();

                case "LogAtualizacao":
                    return getHelper().getLogAtualizacaoDao();

                case  "RelogioNSR":
                    return getHelper().getRelogioNSRDao();

                case  "Afastamento":
                    return getHelper().getAfastamentoDao();

                case "Declaracao":
                    return getHelper().getDeclaracoesDao();

                case "Rastreabilidade":
                    return getHelper().getRastreabilidadeDao();

                case "PesquisaSatisfacao":
                    return getHelper().getPesquisaSatisfacaoDao();
                case "PesquisaSatisfacaoCampo":
                    return getHelper().getPesquisaSatisfacaoCampoDao();
                case "PesquisaSatisfacaoOpcao":
                    return getHelper().getPesquisaSatisfacaoOpcaoDao();
                case "PesquisaSatisfacaoResposta":
                    return getHelper().getPesquisaSatisfacaoRespostaDao();

            }
        } catch (Exception e) {
            String logDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getDaoObjeto/Generic Exception; " + e.getMessage() + " - " + logDate, true);
            e.printStackTrace();
        }
        return null;
    }

    public List<MarcacaoNova> listarMarcacoesAntigas() {
        // Sent MarcacoesNovas rows dated 45 or more days before today. Data is cast to an integer
        // and compared with today minus 45 days written as a yyyyMMdd number, so stored dates must
        // use that form. Returns null on error.
        List<MarcacaoNova> marcacaoNovas = null;

        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            calendar.add(Calendar.DAY_OF_YEAR, -45);
            int dataLimite = Integer.parseInt(format.format(calendar.getTime()));
            Cursor listMarcacoesAntigas = getHelper().getReadableDatabase().rawQuery(("select * from MarcacoesNovas where Enviado = 1 AND cast(Data as int) <= " + dataLimite), null);
            marcacaoNovas = construirMarcacaoNovaPorCursor(listMarcacoesAntigas);
            if (listMarcacoesAntigas != null) {
                listMarcacoesAntigas.close();
            }

        } catch (Exception e) {

            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "deletaMarcacoesAntigas/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();
            marcacaoNovas = null;
        }

        return marcacaoNovas;
    }

    public boolean removerMarcacoesNovas(List<MarcacaoNova> marcacoes) {

        int linhas = 0;
        boolean valor = true;

        try {
            StringBuilder ids = new StringBuilder();

            ids.append("(");
            if (marcacoes.size() > 0) {
                for (int i = 0; i < marcacoes.size(); i++) {

                    ids.append(String.valueOf(marcacoes.get(i).getId()));

                    if (i != marcacoes.size() - 1) {
                        ids.append(", ");
                    }

                }
                linhas = getHelper().getReadableDatabase().delete("MarcacoesNovas", "id in" + ids.toString() + ")", null);
            }


        } catch (Exception e) {

            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "removerMarcacoesNovas/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();

            valor = false;
        }

        // Returns true only when at least one row was deleted. An empty list deletes nothing and
        // returns false.
        return (linhas > 0 ? valor : false);
    }


    public boolean removerMarcacoesAntigas(List<Marcacao> marcacoes) {
        // Old-table counterpart of removerMarcacoesNovas: one IN-list delete on Marcacoes, true
        // only when some row was removed.
        int linhas = 0;
        boolean valor = true;


        try {
            StringBuilder ids = new StringBuilder();

            ids.append("(");

            if (marcacoes.size() > 0) {
                for (int i = 0; i < marcacoes.size(); i++) {

                    ids.append(String.valueOf(marcacoes.get(i).getId()));

                    if (i != marcacoes.size() - 1) {
                        ids.append(", ");
                    }

                }

                linhas = getHelper().getReadableDatabase().delete("Marcacoes", "id in" + ids.toString() + ")", null);

            }


        } catch (Exception e) {

            e.printStackTrace();

            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "removerMarcacoesAntigas/Generic Exception; " + e.getMessage(), true);
            valor = false;
        }


        return (linhas > 0 ? valor : false);

    }

    public List<Marcacao> listarMarcacoesAntigasTabelaAntiga() {
        // Sent Marcacoes rows at least 45 days old, using the same integer comparison on Data as
        // listarMarcacoesAntigas.
        List<Marcacao> marcacoes = null;

        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            calendar.add(Calendar.DAY_OF_YEAR, -45);
            int dataLimite = Integer.parseInt(format.format(calendar.getTime()));
            Cursor listMarcacoesAntigas = getHelper().getReadableDatabase().rawQuery(("select * from Marcacoes where Enviado = 1 AND cast(Data as int) <= " + dataLimite), null);
            marcacoes = construirMarcacaoPorCursor(listMarcacoesAntigas);
            if (listMarcacoesAntigas != null) {
                listMarcacoesAntigas.close();
            }
        } catch (Exception e) {

            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "deletaMarcacoesAntigas/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();
            marcacoes = null;
        }

        return marcacoes;
    }

    public long numSerieRelogio(){
        // Walks every clock row and keeps the last NumeroSerie read. Returns 0 when the table is
        // empty.
        long resultLong = 0;

        Cursor c = getHelper().getReadableDatabase().rawQuery("select NumeroSerie FROM Relogios", null);

        if (c != null) {
            try{
                if (c.moveToFirst())
                {
                    do
                    {
                        resultLong = c.getLong(c.getColumnIndex("NumeroSerie"));

                    } while(c.moveToNext());
                }
            }
            finally {
                c.close();
            }

        }

        if (c != null) {
            c.close();
        }

        return resultLong;
    }

    public boolean insertRelogioNSR(List<String> objeto) {



        // Builds a RelogioNSRs row from fixed positions 11 to 18 of the list, and positions below
        // 11 are not read. Parse errors are not caught. Returns false when insert reports -1.
        SQLiteDatabase db = getHelper().getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("Id", Integer.parseInt(objeto.get(18)));
        values.put("NSR", objeto.get(11));
        values.put("Datahora", objeto.get(12));
        values.put("CNPJ", objeto.get(13));
        values.put("Descricao", objeto.get(14));
        values.put("LocalOperacao", objeto.get(15));
        // A Boolean placed in ContentValues is stored as 1 or 0, which is the form
        // selectRelogioNSR reads back.
        values.put("Enviado", Boolean.parseBoolean(objeto.get(16)));
        values.put("RelogioID", Integer.parseInt(objeto.get(17)));

        long id = db.insert("RelogioNSRs", null, values);

        return (id != -1);
    }

    public boolean insertSelfieFlag(SelfieFlag selfieFlag) {


        // Inserts the values SelfieFlag.contentValues supplies. Returns false when insert reports
        // -1.
        SQLiteDatabase db = getHelper().getReadableDatabase();


        long id = db.insert("SelfieFlag", null, selfieFlag.contentValues());

        return (id != -1);
    }

    public void updateSelfieFlagEnviado(SelfieFlag selfieFlag) {

        // Writes Enviado as the text 'true', matching the text 'false' that
        // listarSelfieFlagNaoEnviadas filters on.
        SQLiteDatabase db = getHelper().getReadableDatabase();
        db.execSQL("UPDATE SelfieFlag SET Enviado='true' WHERE Id=" + selfieFlag.getId());
    }

    public ArrayList<SelfieFlag> listarSelfieFlagNaoEnviadas(int flag) {

        // Unsent selfie flags with the given Flag value. Mapping errors are printed and leave the
        // rows read so far in the list.
        ArrayList<SelfieFlag> selfieFlagArrayList = new ArrayList<>();

        SQLiteDatabase db = getHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Id, IdTrabalhador, Imagem, Enviado, Flag FROM SelfieFlag WHERE Enviado = \'false\' AND Flag = " + flag, null);


        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        selfieFlagArrayList.add(new SelfieFlag(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4)));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            cursor.close();
        }


        return selfieFlagArrayList;
    }


    public void selectRelogioNSR(String pathLog) {
        // Writes every RelogioNSRs row to rel.txt under pathLog with eight gravaEmArquivo calls
        // per row, one per field in fixed order. Errors are printed only.
        ArrayList<RelogioNSR> relogios = new ArrayList<>();
        Cursor cursor = getHelper().getReadableDatabase().rawQuery("select * FROM RelogioNSRs", null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        RelogioNSR relogio = new RelogioNSR();

                        relogio.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                        relogio.setNSR(cursor.getInt(cursor.getColumnIndex("NSR")));
                        relogio.setDatahora(cursor.getString(cursor.getColumnIndex("Datahora")));
                        relogio.setCNPJ(cursor.getString(cursor.getColumnIndex("CNPJ")));
                        relogio.setDescricao(cursor.getString(cursor.getColumnIndex("Descricao")));
                        relogio.setLocalOperacao(cursor.getString(cursor.getColumnIndex("LocalOperacao")));
                        // Enviado is stored as 1 or 0.
                        relogio.setEnviado(cursor.getInt(cursor.getColumnIndex("Enviado")) == 1);
                        relogio.setRelogio(cursor.getInt(cursor.getColumnIndex("RelogioID")));

                        relogios.add(relogio);

                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }

                for (int i = 0; i < relogios.size(); i++) {

                    ServicoArquivo.gravaEmArquivo(pathLog, "rel.txt", String.valueOf(relogios.get(i).getId()));
                    ServicoArquivo.gravaEmArquivo(pathLog, "rel.txt", String.valueOf(relogios.get(i).getNSR()));
                    ServicoArquivo.gravaEmArquivo(pathLog, "rel.txt", relogios.get(i).getDatahora());
                    ServicoArquivo.gravaEmArquivo(pathLog, "rel.txt", relogios.get(i).getCNPJ());
                    ServicoArquivo.gravaEmArquivo(pathLog, "rel.txt", relogios.get(i).getDescricao());
                    ServicoArquivo.gravaEmArquivo(pathLog, "rel.txt", relogios.get(i).getLocalOperacao());
                    ServicoArquivo.gravaEmArquivo(pathLog, "rel.txt", String.valueOf(relogios.get(i).getEnviado()));
                    ServicoArquivo.gravaEmArquivo(pathLog, "rel.txt", String.valueOf(relogios.get(i).getRelogio()));


                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }



    public boolean AlteraStatusEnviarMarcacao(int Id, int statusEnviarMarcacao){
        boolean resultado = false;
        try{

            // Sets ProntoEnviar on one punch. Returns true when the update runs without throwing,
            // whether or not a row matched.
            UpdateBuilder<MarcacaoNova, Integer> updateBuilder = getHelper().getMarcacaoNovaDao().updateBuilder();
            updateBuilder.where().eq("Id", Id);
            updateBuilder.updateColumnValue("ProntoEnviar", statusEnviarMarcacao);
            updateBuilder.update();
            resultado = true;

        } catch(Exception e){
            resultado = false;
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "AlteraStatusEnviarMarcacao/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();

        }
        return resultado;
    }




    public boolean inserirSelfie(Selfie selfie){
        try{
            // IdMarcSQL starts as NULL. The selfie therefore appears in ListaSelfiesParaEnvio only
            // after alterarIdSqlSelfie fills it, or once IdDeclaracao is set.
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("INSERT INTO Selfies (IdMarcMobile, IdMarcSQL, NomeSelfie, Status) VALUES ("
                    + selfie.getIdMarcMobile() + ", " + "NULL" + " ," + "?," + selfie.getStatus() + ")",
                    new Object[]{String.valueOf(selfie.getNomeSelfie())});
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }


    public String existeApenasUmTrabalhador(){
        // Returns "true" only when exactly one worker is active. Zero or several active workers
        // give "false", as do errors.
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT(Id) AS \" Quantidade de Trabalhadores \" FROM Trabalhadores WHERE Ativo = 1", null);
            int quantidadeTrabalhadores = 0;
            if(cursor.moveToFirst()){
                quantidadeTrabalhadores = cursor.getInt(0);
            }
            cursor.close();
            if(quantidadeTrabalhadores == 1){
                return "true";
            } else {
                return "false";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "false";
    }

    /**
     * Matricula of the first active worker, as the Id lookup below; the TEXT column is parsed, so
     * "0310" gives 310. -1 means no rows or an error.
     */
    public int obterMatriculaDeUmUnico(){
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // There is no ORDER BY, so "first" is whichever active row SQLite returns first.
            Cursor cursor = db.rawQuery("SELECT Matricula FROM Trabalhadores WHERE Ativo = 1 LIMIT 1", null);
            int matricula = -1;
            if(cursor.moveToFirst()){
                matricula = Integer.parseInt(cursor.getString(0));
            }
            cursor.close();
            return matricula;
        }
        catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }
    ///Obter o Id do primeiro trabalhador ativo
    public int obterIdDeUmUnicoTrabalhador(){
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // Returns -1 when no worker is active or the query fails, and the Id of an arbitrary
            // active worker otherwise.
            Cursor cursor = db.rawQuery("SELECT Id FROM Trabalhadores WHERE Ativo = 1 LIMIT 1", null);
            int id = -1;
            if(cursor.moveToFirst()){
                id = cursor.getInt(0);
            }
            cursor.close();
            return id;
        }
        catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }
    ///verifica através da matricula se foi verificado a aceitação da LGPD
    public String verificarSeFoiAceitoTermoLGPD(String matricula){
        try{
            // Returns the stored AceitouLGPD text as it is, which can be null when the column is
            // empty. Returns "false" when no worker matches or on error.
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT AceitouLGPD FROM Trabalhadores WHERE Matricula = ? LIMIT 1", new String[]{String.valueOf(matricula)});
            String temLGPD = "false";
            if(cursor.moveToFirst()){
                temLGPD = cursor.getString(0);
            }
            cursor.close();
            return temLGPD;
        }
        catch (Exception e){
            e.printStackTrace();
            return "false";
        }
    }

    public String verficarSeTermFoiAceitoUnicoTrabalhador(int id){
        // Looks up the worker by Id with the value quoted as text. The result follows the same
        // rules as the lookup by Matricula.
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT AceitouLGPD FROM Trabalhadores WHERE Id = '" + id + "' LIMIT 1", null);
            String temLGPD = "false";
            if(cursor.moveToFirst()){
                temLGPD = cursor.getString(0);
            }
            cursor.close();
            return temLGPD;
        }
        catch (Exception e){
            e.printStackTrace();
            return "false";
        }
    }

    //Atualiza que foi enviado através da matricula
    public void enviouTermo(String matricula){
        // Sets EnviouLGPD to 1 for the Matricula. termosNaoEnviados selects only rows where it is
        // 0.
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("UPDATE Trabalhadores SET EnviouLGPD = 1 WHERE Matricula = ?", new Object[]{String.valueOf(matricula)});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //Atualiza que foi enviado através do id do trabalhador
    public void enviouTermoPeloId(Integer id){
        // Same flag as enviouTermo, selected by worker Id. Errors are printed only.
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("UPDATE Trabalhadores SET EnviouLGPD = '1' WHERE Id=" + id);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    //Marca que o termo foi aceito através da matricula
    public void aceitarTermo(String matricula, String horaLgpd) {
        // AceitouLGPD becomes the text 'true', the value termosNaoEnviados filters on, and
        // HoraLGPD receives the given time. Both values are bound as parameters.
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("UPDATE Trabalhadores SET AceitouLGPD = 'true', HoraLGPD = ?" + " WHERE Matricula = ? ",
                    new Object[]{String.valueOf(horaLgpd), String.valueOf(matricula)});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    //Marca que o termo foi aceito através do Id do trabalhador
    public void aceitarTermoIdTrabalhador(int id, String horaLgpd) {
        // Same update keyed by worker Id. The Id is concatenated and the time is bound.
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("UPDATE Trabalhadores SET AceitouLGPD = 'true', HoraLGPD = ?" + " WHERE Id=" + id,
                    new Object[]{String.valueOf(horaLgpd)});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public String obterIdTrabalhadorPelaMatricula(String matricula){
        // Returns the Id as text, or "-1" when no worker has that Matricula or the query fails.
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT Id FROM Trabalhadores WHERE Matricula = ?", new String[]{String.valueOf(matricula)});
            String id = "-1";
            if (cursor.moveToFirst()){
                id = cursor.getString(0);
            }
            cursor.close();

            return id;
        }
        catch (Exception e){
            e.printStackTrace();
            return "-1";
        }
    }

    ///Obter um hashmap de termos não enviados
    ///em que a chave representa o Id do trabalhador e o valor(value) representa a hora de quando a pessoa aceitou o termo
    public HashMap<Integer, String> termosNaoEnviados(){
        HashMap<Integer, String> termos = new HashMap<>();
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT Id, HoraLGPD FROM Trabalhadores WHERE EnviouLGPD = 0 AND AceitouLGPD = 'true'", null);
            // The cursor starts before the first row, so each of the getCount passes moves to the
            // next row before reading it. A repeated Id keeps only the last HoraLGPD.
            for(int indice = 0; indice < cursor.getCount(); indice++ ){
                if(cursor.moveToNext()){
                    termos.put(cursor.getInt(0), cursor.getString(1));
                }
            }
            cursor.close();
            return termos;
        }
        catch (Exception e){
            e.printStackTrace();
            return termos;
        }
    }

    ///Recebe o Id do trabalhador e verifica se ele aceitou o termo; se não existir nada no Banco de dados, o retorno será "false"
    ///e, em caso de erro, vazio
    public String verificaSeIdTrabalhadorAceitouTermoLGPD(String id){
        try{
            String aceitouLGPD = "";
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT AceitouLGPD FROM Trabalhadores WHERE Id=?", new String[]{String.valueOf(id)});
            if(cursor.moveToFirst()){
                aceitouLGPD = cursor.getString(0);
            } else aceitouLGPD = "false";
            cursor.close();
            return aceitouLGPD;
        }
        catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    ///Métodos de Pesquisa de Satisfação///
    ///Obter o id da classificação
    public int obtemIdClassificacaoApartirDaMarcacao(String idMarcacao){
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // Returns 0 when no punch has that Id or the query fails.
            Cursor cursor = db.rawQuery("SELECT ClassificacaoID FROM MarcacoesNovas WHERE Id=?", new String[]{String.valueOf(idMarcacao)});
            int idClassificacao = 0;
            if(cursor.moveToFirst()){
                idClassificacao = cursor.getInt(0);
            }
            cursor.close();
            return idClassificacao;
        }
        catch (Exception e){
            e.printStackTrace();
            return 0;
        }

    }

    ///Obter o Id do Trabalhador apartir da marcação
    public int obterIdTrabalhadorApartirDoIdMarcacao(int idMarcacao){
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // Returns 0 when the punch is missing or the query fails.
            Cursor cursor = db.rawQuery("SELECT TrabalhadorID FROM MarcacoesNovas WHERE Id=" + idMarcacao, null);
            int trabalhadorId = 0;
            if(cursor.moveToFirst()){
                trabalhadorId = cursor.getInt(0);
            }
            if(cursor != null) cursor.close();
            return trabalhadorId;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }
    ///Obter a Pesquisa ativa apartir do seu id, com seus campos e opções
    public PesquisaSatisfacao obterPesquisaApartirDoIdPesquisa(int idPesquisa){
        // A third survey loader. It requires Status 1 on the survey row as well as on its fields,
        // so an inactive survey returns the empty object.
        PesquisaSatisfacao pesquisa = new PesquisaSatisfacao();
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT Id, Descricao, Status, TempoLimite FROM PesquisaSatisfacao WHERE Id = %d and Status = 1 ", idPesquisa), null);
            if(cursor != null){
                try {
                    if(cursor.moveToFirst()){
                        pesquisa.setId(cursor.getInt(0));
                        pesquisa.setDescricao(cursor.getString(1));
                        pesquisa.setStatus(cursor.getInt(2));
                        pesquisa.setTempoLimite(cursor.getString(3));
                    Cursor cursorCampo = getHelper().getReadableDatabase().rawQuery(String.format("SELECT Id, Inicia, Status, Tipo, Titulo FROM PesquisaSatisfacaoCampo WHERE PesquisaSatisfacao = %d AND Status = 1 ", pesquisa.getId()), null);
                        if(cursorCampo != null){
                            try {
                                if(cursorCampo.moveToFirst()){
                                    do{
                                        PesquisaSatisfacaoCampo campo = new PesquisaSatisfacaoCampo();
                                        campo.setId(cursorCampo.getInt(0));
                                        campo.setInicia(cursorCampo.getInt(1));
                                        campo.setStatus(cursorCampo.getInt(2));
                                        campo.setTipo(cursorCampo.getInt(3));
                                        campo.setTitulo(cursorCampo.getString(4));

                                        Cursor cursorOpcao = getHelper().getReadableDatabase().rawQuery(String.format("SELECT Id, ProximoCampo, Status, Texto FROM PesquisaSatisfacaoOpcao WHERE PesquisaSatisfacaoCampo = %d", campo.getId()), null);
                                        if(cursorOpcao != null) {
                                            try {
                                                if (cursorOpcao.moveToFirst()) {
                                                    do{
                                                        PesquisaSatisfacaoOpcao opcao = new PesquisaSatisfacaoOpcao();
                                                        opcao.setId(cursorOpcao.getInt(0));
                                                        opcao.setProximoCampo(cursorOpcao.getInt(1));
                                                        opcao.setStatus(cursorOpcao.getInt(2));
                                                        opcao.setTexto(cursorOpcao.getString(3));
                                                        campo.addOpcao(opcao);
                                                    } while(cursorOpcao.moveToNext());
                                                }
                                            }
                                            catch (Exception e){
                                                // As in the other loaders, an error empties the
                                                // result while the loops carry on.
                                                pesquisa  = new PesquisaSatisfacao();
                                            }
                                        }
                                        cursorOpcao.close();

                                        pesquisa.addCampo(campo);
                                    } while (cursorCampo.moveToNext());
                                }
                            } catch (Exception e){
                                pesquisa = new PesquisaSatisfacao();
                            }
                        }
                        cursorCampo.close();
                    }
                } catch (Exception e) {
                    pesquisa = new PesquisaSatisfacao();
                }

            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return pesquisa;
    }
    ///Obter todas as respostas da pesquisa de satisfação não enviadas
    public List<PesquisaSatisfacaoResposta> obterTodasPesquisaSatisfacaoRespostaNaoEnviadas(){
        // Loads every unsent answer and tries to fill in missing server references, first from
        // MarcacoesSql by the local punch id and then from Declaracoes. Each reference found is
        // also written back to the answer row.
        List<PesquisaSatisfacaoResposta> respostas = new ArrayList<>();
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT Id, IdMarcacao, idDeclaracao, IdTrabalhador, IdPesquisa, IdCampo, Titulo, Resposta, Ordem, Declaracao, SqlIdDeclaracao, SqlIdMarcacao FROM PesquisaSatisfacaoResposta WHERE Enviado = 'false'"), null);
            if(cursor != null){
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                PesquisaSatisfacaoResposta resposta = new PesquisaSatisfacaoResposta();
                                resposta.setId(cursor.getInt(0));
                                resposta.setIdMarcacao(cursor.getInt(1));
                                resposta.setIdDeclaracao(cursor.getInt(2));
                                resposta.setIdTrabalhador(cursor.getInt(3));
                                resposta.setIdPesquisa(cursor.getInt(4));
                                resposta.setIdCampo(cursor.getInt(5));
                                resposta.setTitulo(cursor.getString(6));
                                resposta.setResposta(cursor.getString(7));
                                resposta.setOrdem(cursor.getInt(8));
                                if(cursor.getString(9) != null){
                                    resposta.seteDeclaracao(cursor.getString(9));
                                }
                                // A stored 0 becomes null, so the checks below treat 0 and a
                                // missing value alike.
                                resposta.setIdSqlDeclaracao(cursor.getInt(10) == 0 ? null: cursor.getInt(10));
                                resposta.setIdSqlMarcacao(cursor.getInt(11) == 0 ? null: cursor.getInt(11));

                                // The punch lookup runs only when neither the server punch id nor
                                // the local declaration id is set.
                                if((resposta.getIdSqlMarcacao() == null || resposta.getIdSqlMarcacao() == 0) && (resposta.getIdDeclaracao() == null || resposta.getIdDeclaracao() == 0)){
                                    //Falhas na busca da marcação são ignoradas
                                    try {
                                        // MarcacoesSql maps local punch ids to server ids.
                                        // inserirReferenciaMarcacaoComIdSql fills it.
                                        Cursor cursorMarc = db.rawQuery(String.format("SELECT IdSql FROM MarcacoesSql WHERE IdLocal = "+ resposta.getIdMarcacao()), null);
                                        try{
                                            if(cursorMarc != null){
                                                if (cursorMarc.moveToFirst()){
                                                    resposta.setIdSqlMarcacao(cursorMarc.getInt(0));
                                                    resposta.setIdDeclaracao(null);
                                                    resposta.setIdSqlDeclaracao(null);
                                                    resposta.seteDeclaracao(false);
                                                    // Saves the punch link and clears the declaration
                                                    // fields in the row, so the next call skips this
                                                    // lookup for this answer.
                                                    getHelper().getWritableDatabase().execSQL("UPDATE PesquisaSatisfacaoResposta SET Declaracao = \"false\", SqlIdDeclaracao=0, IdDeclaracao=0, SqlIdMarcacao = " + resposta.getIdSqlMarcacao() + " WHERE Id = " + resposta.getId());
                                                } else {
                                                    resposta.setIdSqlMarcacao(0);
                                                }
                                            } else {
                                                resposta.setIdSqlMarcacao(0);
                                            }
                                        }
                                        catch (Exception e){

                                        }
                                        cursorMarc.close();
                                    } catch (Exception e){

                                    }
                                }
                                // The declaration lookup runs only when no server id of either
                                // kind is known yet. It matches Declaracoes.IdMarcacao against the
                                // answer's local punch id.
                                if((resposta.getIdSqlDeclaracao() == null || resposta.getIdSqlDeclaracao() == 0) && (resposta.getIdSqlMarcacao() == null || resposta.getIdSqlMarcacao() == 0)){
                                    //Falhas na busca da declaração são ignoradas
                                    try {
                                        Cursor cursorDec = db.rawQuery(String.format("SELECT Id, IdSQLServer FROM Declaracoes WHERE IdMarcacao = "+ resposta.getIdMarcacao()), null);
                                        try{
                                            if(cursorDec != null){
                                                if (cursorDec.moveToFirst()){
                                                    resposta.setIdDeclaracao(cursorDec.getInt(0));
                                                    resposta.setIdSqlDeclaracao(cursorDec.getInt(1));
                                                    resposta.setIdSqlMarcacao(0);
                                                    resposta.seteDeclaracao(true);
                                                    // Saves the declaration link, sets Declaracao to
                                                    // true and clears SqlIdMarcacao in the answer row.
                                                    getHelper().getWritableDatabase().execSQL("UPDATE PesquisaSatisfacaoResposta SET Declaracao = \"true\", SqlIdMarcacao=NULL, IdDeclaracao = " + resposta.getIdDeclaracao() + ", SqlIdDeclaracao = " + resposta.getIdSqlDeclaracao() + " WHERE Id = " + resposta.getId());
                                                }
                                            }
                                        }
                                        catch (Exception e){

                                        }
                                        cursorDec.close();
                                    } catch (Exception e){

                                    }
                                }
                                // The answer is returned even when both lookups found nothing.
                                respostas.add(resposta);
                            } catch (Exception e){
                                // An error on one answer drops only that answer, and the loop
                                // moves on.
                                e.printStackTrace();
                                Log.d("PS", "Erro na atribuição das pesquisas " + e.getMessage());
                            }
                        } while (cursor.moveToNext());
                    }
                }
                catch(Exception e){
                    CordovaApp.gravaLogTxtStatic("EnvioMarcacao.txt", "alterarIdSqlSelfie" + e.getMessage(), true);
                }
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return respostas;
    }
    ///Inserir uma resposta de pesquisa de satisfação
    public void inserirResposta(PesquisaSatisfacaoResposta resposta){
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // The numeric ids are formatted into the SQL and Titulo and Resposta are bound. A null
            // IdDeclaracao formats as the word null, which SQLite stores as NULL. Enviado starts
            // as 'false' so the unsent-answer query picks the row up.
            db.execSQL("INSERT INTO PesquisaSatisfacaoResposta (IdMarcacao, idDeclaracao, IdTrabalhador, IdPesquisa, IdCampo, Titulo, Resposta, Ordem, Enviado)" +
                    " VALUES" + String.format("(%d, %d, %d, %d, %d, ?, ?, %d, 'false')",
                    resposta.getIdMarcacao(),
                    resposta.getIdDeclaracao(),
                    resposta.getIdTrabalhador(),
                    resposta.getIdPesquisa(),
                    resposta.getIdCampo(),
                    resposta.getOrdem()),
                    new Object[]{String.valueOf(resposta.getTitulo()), String.valueOf(resposta.getResposta())});
        }
        catch (Exception e){
            // Errors go only to the Android log and are not reported to the caller.
            Log.d("PesquisaErro.txt", e.getMessage());
        }
    }

    ///Fim dos Métodos de Pesquisa de Satisfação///

    public boolean alterarIdSqlSelfie(int idMarcMobile, int idMarcSql) {
        try {
            // Links every selfie of the local punch to the server punch id, which makes them
            // eligible for ListaSelfiesParaEnvio.
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("UPDATE Selfies SET IdMarcSQL = " + idMarcSql + " WHERE IdMarcMobile = " + idMarcMobile);
            return true;
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("EnvioMarcacao.txt", "alterarIdSqlSelfie" + e.getMessage(), true);
            e.printStackTrace();
            return false;
        }
    }

    public boolean alterarIdSqlSelfieDec(int idDecMobile, int idDeclaracao) {
        try {
            // Sets IdDeclaracao on every selfie whose IdDecMobile matches. The value is quoted as
            // text.
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("UPDATE Selfies SET IdDeclaracao = " + idDeclaracao + " WHERE IdDecMobile = " + "'" + idDecMobile + "'");
            return true;
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("EnvioMarcacao.txt", "alterarIdSqlSelfieDec" + e.getMessage(), true);
            e.printStackTrace();
            return false;
        }
    }

    public boolean alterarStatusSelfie(int idMarcMobile, int status) {
        try {
            // Status 0 is what the selfie listings select. Any other value takes every selfie of
            // the punch out of them.
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("UPDATE Selfies SET Status = " + status + " WHERE IdMarcMobile = " + idMarcMobile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<Selfie> ListaSelfiesParaEnvio(){
        try {
            // Returns null on error and an empty list when no selfie qualifies.
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // Selfies with a server punch or declaration id that are still pending (Status = 0).
            Cursor cursor = db.rawQuery("SELECT * FROM Selfies WHERE (IdMarcSQL is NOT NULL or  IdDeclaracao is NOT NULL) and Status = 0", null);
            List<Selfie> listaSelfies = construirSelfiePorCursorDec(cursor);
            if(cursor != null) cursor.close();
            return listaSelfies;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public List<Selfie> ListaSelfiesDecParaEnvio(){
        // Pending selfies that have a declaration id. Each one also matches the broader
        // ListaSelfiesParaEnvio filter.
        try {
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM Selfies WHERE IdDeclaracao is NOT NULL AND Status = 0", null);
            List<Selfie> listaSelfies = construirSelfiePorCursorDec(cursor);
            if(cursor != null) cursor.close();
            return listaSelfies;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


  public boolean insereLogAtualizacao(LogAtualizacao logAtualizacao)
  {
    // The status column is not written here. listaLogAtualizao returns only rows whose status is
    // 0.
    SQLiteDatabase db = getHelper().getWritableDatabase();

    long idRegistro;

    try
    {
      ContentValues values = new ContentValues();
      values.put("idRelogio", logAtualizacao.getIdRelogio() );
      values.put("existeAtu", logAtualizacao.getExisteAtu() );
      values.put("totalAtu", logAtualizacao.getTotalAtu() );
      values.put("dataAtu", logAtualizacao.getDataAtu() );

      idRegistro = db.insert("Atualizacoes", null, values);
    } catch (Exception e)
    {
      CordovaApp.gravaLogTxtStatic("logNew.txt", "erro insereLogAtualizacao " + e.getMessage(), true);

      return false;
    }

    return idRegistro != -1;
  }

  public List<LogAtualizacao> listaLogAtualizao()
  {
    // Returns null on error. The cursor is closed by construirLogAtualizacaoPorCursor.
    List<LogAtualizacao> logs = null;

    Cursor registros = null;

    try
    {
      SQLiteDatabase db = getHelper().getReadableDatabase();

      registros = db.rawQuery( "SELECT * FROM Atualizacoes where status = 0", null );

      logs = construirLogAtualizacaoPorCursor( registros );
    } catch (Exception e)
    {
      CordovaApp.gravaLogTxtStatic("logNew.txt", "erro listaLogAtualizacao " + e.getMessage(), true);
    }

    return logs;
  }

  private List<LogAtualizacao> construirLogAtualizacaoPorCursor(Cursor cursor)
  {
    // Maps every row, including status, and closes the cursor in finally. A null cursor gives an
    // empty list.
    List<LogAtualizacao> logs = new ArrayList<>();

    if( cursor == null )
    {
      return logs;
    }

    try
    {
      if( cursor.moveToFirst() )
      {
        do
        {
          LogAtualizacao logAtualizacao = new LogAtualizacao();
          logAtualizacao.setIdRelogio( cursor.getInt( cursor.getColumnIndex( "idRelogio" ) ) );
          logAtualizacao.setExisteAtu( cursor.getInt( cursor.getColumnIndex( "existeAtu" ) ) );
          logAtualizacao.setTotalAtu( cursor.getInt( cursor.getColumnIndex( "totalAtu" ) ) );
          logAtualizacao.setDataAtu( cursor.getString( cursor.getColumnIndex( "dataAtu" ) ) ) ;
          logAtualizacao.setStatus( cursor.getInt( cursor.getColumnIndex( "status" ) ) ) ;
          logs.add( logAtualizacao );
        } while (cursor.moveToNext());
      }
    } finally
    {
      cursor.close();
    }

    return logs;
  }


  public boolean atualizaStatusLogAtualizacao(int status, LogAtualizacao logAtualizacao)
  {
    // Updates status on every row with the same idRelogio, not only the entry passed in.
    boolean success = true;
    try
    {
      final UpdateBuilder<LogAtualizacao, Integer> logAtualizacaoIntegerUpdateBuilder = getHelper().getLogAtualizacaoDao().updateBuilder();

      logAtualizacaoIntegerUpdateBuilder.where().eq("idRelogio", logAtualizacao.getIdRelogio());
      logAtualizacaoIntegerUpdateBuilder.updateColumnValue("status", status);
      logAtualizacaoIntegerUpdateBuilder.update();
    } catch (Exception e)
    {
      CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "atualizaStatusLogAtualizacao " + e.getMessage(), true);
      e.printStackTrace();

      success = false;
    }

    return success;
  }

  public boolean isCercaVinculado(int Trabalhador, int IdMarc)
  {
    // Returns true only when the punch has latitude and longitude 0, its CercaVirtualID is 0, and
    // the worker has at least one fence link.
    Cursor registros = null;
    int Contado = 0;

    try
    {
      //Buscando se existe uma cerca Virtual vinculada com o trabalhador através da marcação
      SQLiteDatabase db = getHelper().getReadableDatabase();

      registros = db.rawQuery("SELECT CercaVirtualID FROM MarcacoesNovas where Id = "+IdMarc+ " AND Latitude = 0 AND Longitude = 0", null);

      if(registros != null && registros.moveToFirst()) {

        if(registros.getInt(registros.getColumnIndex("CercaVirtualID")) == 0)
        {
          registros = db.rawQuery("SELECT IdCerca FROM CercaTrabalhadores where IdTrabalhador = "+Trabalhador, null);

          if( registros != null && registros.moveToFirst() ) {
            do
            {
              // Any counted row makes the result true, so the exact count does not matter.
              Contado++;

            } while (registros.moveToNext());
          }
        }

      }

    } catch (Exception e)
    {
      CordovaApp.gravaLogTxtStatic("logNew.txt", "erro listaLogAtualizacao " + e.getMessage(), true);
    } finally
    {
      if( registros != null )
        registros.close();
    }

    return Contado > 0;
  }

  public boolean isAtvPreenchida(int IdMarc)
  {
    // Returns true when the punch exists with ClassificacaoID greater than 0, and false when it is
    // missing or unclassified.
    Cursor registros = null;

    try
    {
      //Buscando se a marcação possui atividades preenchidas
      SQLiteDatabase db = getHelper().getReadableDatabase();

      registros = db.rawQuery("SELECT Id FROM MarcacoesNovas where Id = "+IdMarc+ " AND ClassificacaoID > 0", null);

      if( registros != null && registros.moveToFirst() ) {
        return  registros.getInt(registros.getColumnIndex("Id")) > 0;
      }

    } catch (Exception e) {
      CordovaApp.gravaLogTxtStatic("logNew.txt", "erro listaLogAtualizacao " + e.getMessage(), true);
    } finally
    {
      if( registros != null )
        registros.close();
    }
    return false;
  }

  //Método Criado para Listar a Data da ultima marcação do Trabalhador
  public String getDataUltimaMarcacao(Context ctx, int trabalhadorId) {
    // Latest ready punch of the worker by Data then Hora, formatted as dd/MM/yyyy HH:mm:ss from
    // stored yyyyMMdd and HHmmss text. Example: Hora "083015" becomes "08:30:15". Returns "" when
    // the worker has none.
    String dataHora = "";

    try
    {
      // Once built, the singleton is this same instance, so ctx matters only if the manager did
      // not exist yet.
      DatabaseManager db = DatabaseManager.getInstance(ctx);
      MarcacaoNova marcacao = db.getHelper().getMarcacaoNovaDao().queryBuilder()
              .orderBy("Data", false)
              .orderBy("Hora", false)
              .where()
              .eq("TrabalhadorID", trabalhadorId)
              .and()
              .eq("ProntoEnviar", 1)
              .queryForFirst();

      if(marcacao != null){
        dataHora += marcacao.getData().substring(6, 8) + "/";
        dataHora += marcacao.getData().substring(4, 6) + "/";
        dataHora += marcacao.getData().substring(0, 4) + " ";

        dataHora += marcacao.getHora().substring(0, 2) + ":";
        dataHora += marcacao.getHora().substring(2, 4) + ":";
        dataHora += marcacao.getHora().substring(4, 6);
      }

      fechaTransacao(getHelper().getMarcacaoNovaDao());

      return dataHora;
    } catch (Exception ex){
      CordovaApp.gravaLogTxtStatic("logNew.txt", "erro Listar Data da ultima Marcacao " + ex.getMessage(), true);
      ex.printStackTrace();
    }

    return dataHora;
  }

  public void AtualizaContEnvioMarc(Context ctx, int intServico)
  {
    try
    {
      DatabaseManager db = DatabaseManager.getInstance(ctx);

      /*
         intServico
         1 - incrementa TentativaServico
         outro valor - incrementa TentativaEnvioMarc
       */
      String StrSQL;
      // The column name comes from this fixed choice, never from caller text.
      String strServico;

      if(intServico == 1){
        strServico = "TentativaServico";
      }else{
        strServico = "TentativaEnvioMarc";
      }


      // Ids das MarcacoesNovas pendentes de envio, cujo contador será incrementado
      ArrayList<Integer[]> marcacoesPendentes = db.getIdMarcacoesPendentes();
      // Nothing is updated when no punch is pending.
      if(marcacoesPendentes.size() > 0)
      {
        Iterator it = marcacoesPendentes.iterator();
        String StrIds = "";
        while (it.hasNext())
        {
          Integer[] Ids = (Integer[]) it.next();
          StrIds += Ids[0]+",";
        }
        // Drops the trailing comma and adds the closing parenthesis. Ids 3 and 5 give "3,5)", so
        // the statement ends with IN (3,5).
        StrIds = StrIds.substring(0, (StrIds.length()-1))+")";

        StrSQL = "UPDATE MarcacoesNovas SET " + strServico + " = " +
                 "(" + strServico + " + 1) WHERE Id IN (" + StrIds;

        getHelper().getWritableDatabase().execSQL(StrSQL);
      }
    }catch (Exception ex) {
      CordovaApp.gravaLogTxtStatic("logNew.txt", "erro ao atualizar contadores de envio " + ex.getMessage(), true);
    }
  }

  public ArrayList<Integer[]> getIdMarcacoesPendentes()
  {
    // Ids of punches ready and unsent that are not in MarcacoesPendentes, in ascending NSR order,
    // each wrapped in a one-element array. Uses the same filter as
    // getMarcacoesNovasPendentesParaEnvio. Returns an empty list on error.
    final ArrayList<Integer[]> marcacoesPendentes = new ArrayList<>();
    try {

      Dao<MarcacaoNova, Integer> daoMarcacaoNova = getHelper().getMarcacaoNovaDao();

      GenericRawResults<Integer[]> results =
              daoMarcacaoNova.queryRaw(
                      "SELECT Id FROM `MarcacoesNovas` WHERE Id NOT IN (SELECT MarcacaoID FROM MarcacoesPendentes) AND `Enviado` = 0  AND `ProntoEnviar` = 1 ORDER BY `NSR` ASC"

                      , new RawRowMapper<Integer[]>()
                      {
                        @Override
                        public Integer[] mapRow(String[] columnNames, String[] resultColumns)
                        {
                          return new Integer[]{Integer.parseInt(resultColumns[0])};
                        }
                      });

      for (Integer[] IdsMarcacoes : results) {
        marcacoesPendentes.add(IdsMarcacoes);
      }

      results.close();

    } catch (SQLException e) {
      CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getIdMarcacoesPendentes SQLException " + e.getMessage(), true);

      e.printStackTrace();

    }catch (Exception e){
      CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getIdMarcacoesPendentes Exception " + e.getMessage(), true);

      e.printStackTrace();
    }
    return marcacoesPendentes;
  }

  public int getContEnvioMarcPorId(int idMarcacao)
  {
    // Returns 0 when the punch is missing or the read fails.
    int NumTentativas = 0;
    SQLiteDatabase db = getHelper().getReadableDatabase();
    try
    {
      Cursor c = db.rawQuery("Select TentativaEnvioMarc from MarcacoesNovas WHERE Id="+idMarcacao,null);
      if(c.moveToFirst())
      {
        NumTentativas = c.getInt(c.getColumnIndex("TentativaEnvioMarc"));
      }

      c.close();

    } catch (Exception e) {
      CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getContEnvioMarcPorId Exception " + e.getMessage(), true);
    }

    return NumTentativas;
  }

  public void excluirTodosAFastamentoPorTrabalhador( int idTrabalhador )
  {
    // Removes every leave row for the worker. There is no catch, so SQL errors reach the caller.
    SQLiteDatabase db = getHelper().getWritableDatabase();

    db.execSQL( "DELETE FROM Afastamento WHERE idTrabalhador = " + idTrabalhador );
  }

  public void inserirAfastamento( Afastamento afastamento )
  {
    // All values are bound. String.valueOf turns null dates or reason into the text "null".
    String sql = "INSERT INTO Afastamento (id, idTrabalhador, dataInicio, dataFim, motivo, status, dataAlteracao) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?)";

    SQLiteDatabase database = getHelper().getWritableDatabase();
    database.execSQL( sql, new Object[]{
        afastamento.getId(),
        afastamento.getIdTrabalhador(),
        String.valueOf( afastamento.getDataInicio() ),
        String.valueOf( afastamento.getDataFim() ),
        String.valueOf( afastamento.getMotivo() ),
        afastamento.getStatus(),
        String.valueOf( afastamento.getDataAlteracao() ) } );
  }

  public boolean CriaDBemCSV(Context Ctx) throws SQLException {

    // Exports every table listed in sqlite_master to a separate text file in the log folder. Each
    // name combines today's date, the table name and the app version. The first failing table
    // stops the export with false, and files already written remain.
    String Arquivo = "d_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " - ";
    File  exportDir = new File(
            ClockService.recuperaInstancia().getFilesDir().getAbsolutePath()
                  + "/" + Ctx.getString(R.string.CAMINHO_LOG_MOBILE) );

    SQLiteDatabase db = getHelper().getWritableDatabase();

    Cursor c = db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
    ArrayList<String> tableNames = new ArrayList<String>();

    while(c.moveToNext()){
      tableNames.add(c.getString(0));

    }
    for (int x = 0; x < tableNames.size(); x++)
    {

      try
      {
        File file = new File(exportDir, Arquivo + tableNames.get(x) + " - "+ Ctx.getString(R.string.VERSAO_APP)+".txt");

        file.createNewFile();
        // createNewFile leaves an existing file in place, and FileWriter then truncates it.
        CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
        Cursor curCSV = db.rawQuery("SELECT * FROM " + tableNames.get(x), null);


        // Write the name of the columns (Table Header)
        csvWrite.writeNext(curCSV.getColumnNames());

        while (curCSV.moveToNext())
        {
          int numColumn = curCSV.getColumnCount();
          // Each data row's first cell is prefixed with a literal backslash followed by n.
          String[] strLinha = new String[]{"\\n" + curCSV.getString(0)};

          for(int i=1; i < numColumn; i++){
            // AddItemEmUmArray receives the current length and array, and its result replaces the
            // row, so cells accumulate column by column.
            strLinha = ServicoArquivo.AddItemEmUmArray(strLinha.length, strLinha, curCSV.getString(i));
          }
          csvWrite.writeNext(strLinha);
        }
        csvWrite.close();
        curCSV.close();
      }
      catch(Exception e)
      {
        Log.e("MainActivity", e.getMessage(), e);
        return false;
      }

    }

    return true;

  }

  public boolean AlteraNSRStatusMarcacao(int Id, int StatusMarcacao, int NSR)
  {
    // Sets ProntoEnviar and NSR in a single UPDATE. Returns true unless it throws.
    boolean success = true;
    try
    {
      final UpdateBuilder<MarcacaoNova, Integer> marcacaoNova = getHelper().getMarcacaoNovaDao().updateBuilder();

      marcacaoNova.where().eq("Id", Id);
      marcacaoNova.updateColumnValue("ProntoEnviar", StatusMarcacao);
      marcacaoNova.updateColumnValue("NSR", NSR);
      marcacaoNova.update();
    } catch (Exception e)
    {
      CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt",
          "AlteraNSRStatusMarcacao/Generic Exception; " + e.getMessage(), true);

      e.printStackTrace();

      success = false;
    }

    return success;
  }

  public List<Selfie> ListarSelfiesPorId(int IDMarcacao)
  {
    // All selfies whose IdMarcMobile matches the local punch id. Returns null on error.
    List<Selfie> selfies = null;

    Cursor registros = null;

    try
    {
      SQLiteDatabase db = getHelper().getReadableDatabase();

      registros = db.rawQuery( "SELECT * FROM Selfies WHERE IdMarcMobile = " + IDMarcacao, null );

      selfies = construirSelfiePorCursorDec( registros );
    } catch (Exception e)
    {
      e.printStackTrace();
    } finally
    {
      if( registros != null )
        registros.close();
    }

    return selfies;
  }

  public void inserirReferenciaMarcacaoComIdSql(int id, int idSql)
  {
    // Adds the mapping that obterTodasPesquisaSatisfacaoRespostaNaoEnviadas uses to resolve an
    // answer's server punch id.
    String sql = "INSERT INTO MarcacoesSql (IdLocal, IdSql) VALUES (" + id + "," + idSql + ")";

    SQLiteDatabase database = getHelper().getWritableDatabase();
    database.execSQL(sql);
  }

  // As linhas de rastreabilidade da marcação (StatusEnvio -1) ficam prontas para envio
  public void liberaRastreabilidadeDaMarcacao(int idMarcacao)
  {
    // Rows with any other StatusEnvio keep their value.
    SQLiteDatabase database = getHelper().getWritableDatabase();
    database.execSQL("UPDATE Rastreabilidade SET StatusEnvio = 0 WHERE StatusEnvio = -1 AND MarcacaoID = ?", new Object[]{ idMarcacao });
  }

  public void vinculaRespostaNaMarcacaoOuDeclaracao(PesquisaSatisfacaoResposta pesquisaSatisfacaoResposta) {
    // Sem implementação
  }

  public void deletePesquisaSatisfacaoResposta(PesquisaSatisfacaoResposta pesquisaSatisfacaoResposta)
  {
    // Deletes the answer by Id. There is no catch, so errors reach the caller.
    String sql = "DELETE FROM PesquisaSatisfacaoResposta WHERE " +
            "Id = " + pesquisaSatisfacaoResposta.getId();

    SQLiteDatabase database = getHelper().getWritableDatabase();
    database.execSQL( sql );
  }



  public int salvarPesquisaPendente(PesquisaSatisfacao pesquisa, int idMarcacaoNova, int idTrabalhador) {


    // Records the start time in yyyy/MM/dd HH:mm:ss, the format
    // excluiPesquisaQueTiveramTempoLimiteEsgotado parses. The method returns 0 every time.
    Date data = Calendar.getInstance().getTime();
    SimpleDateFormat formatador = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    String sql = "INSERT INTO PesquisaSatisfacaoPendente (IdMarcacao, IdPesquisa, TempoLimite, IdTrabalhador, TempoInicial) ";
    sql += "VALUES (?, ?, ?, ?, ?)";

    SQLiteDatabase database = getHelper().getWritableDatabase();
    database.execSQL(sql, new Object[]{ idMarcacaoNova, pesquisa.getId(), String.valueOf(pesquisa.getTempoLimite()), idTrabalhador, formatador.format(data) });

    Cursor result = getHelper().getReadableDatabase().rawQuery("Select Id from PesquisaSatisfacaoPendente where IdMarcacao = " + idMarcacaoNova , null);

    try{
      if(result.moveToFirst()) {
        result.getInt(0);
      }
      result.close();
    }catch (Exception ex){}

    return 0;
  }

  public boolean salvarPesquisaPendenteQuandoExcluiDoBD(JSONObject pesquisa) throws JSONException {

    // Restores a pending survey from the JSON form obterPesquisasPendentes builds, keeping its
    // original Id, but only while the referenced survey still exists locally.
    Cursor result = getHelper().getReadableDatabase().rawQuery("Select Id from PesquisaSatisfacao where Id = " + pesquisa.getInt("IdPesquisa"), null);

    int idInserido = 0;

    try{
      if(result.moveToFirst()) {
        idInserido = result.getInt(0);
      }
    }catch (Exception ex){
      return false;
    }

    if(idInserido != 0){
      try{
        String sql = "INSERT INTO PesquisaSatisfacaoPendente (Id, IdMarcacao, IdDeclaracao, IdPesquisa, TempoLimite, IdTrabalhador, TempoInicial) ";
        sql += "VALUES (?, ?, ?, ?, ?, ?, ?)";

        SQLiteDatabase database = getHelper().getWritableDatabase();
        database.execSQL(sql, new Object[]{ pesquisa.getInt("Id"), pesquisa.getInt("IdMarcacao"), pesquisa.getInt("IdDeclaracao"), pesquisa.getInt("IdPesquisa"), pesquisa.getString("TempoLimite"), pesquisa.getInt("IdTrabalhador"), pesquisa.getString("TempoInicial") });
      }catch (Exception ex){
        // Returns true when the survey exists, even if the insert threw.
        return idInserido > 0;
      }
    }

    try{
      result.close();
    }catch (Exception ex){}

    return idInserido > 0;
  }

  public List<PesquisaSatisfacaoPendente> pesquisasPendentes(){
    // Pending surveys as objects. IdDeclaracao is not read here, unlike in
    // obterPesquisasPendentes.
    List<PesquisaSatisfacaoPendente> pesquisas = new ArrayList();

    String sql = "SELECT Id, IdMarcacao, IdPesquisa, TempoLimite, IdTrabalhador, TempoInicial FROM PesquisaSatisfacaoPendente";

    Cursor result = getHelper().getReadableDatabase().rawQuery(sql, null);

    if(result != null) {
      if (result.moveToFirst()) {
        do
        {
          PesquisaSatisfacaoPendente pesquisa = new PesquisaSatisfacaoPendente();

          pesquisa.setId(result.getInt(0));
          pesquisa.setIdMarcacao(result.getInt(1));
          pesquisa.setIdPesquisa(result.getInt(2));
          pesquisa.setTempoLimite(result.getString(3));
          pesquisa.setIdTrabalhador(result.getInt(4));
          pesquisa.setTempoInicial(result.getString(5));

          pesquisas.add(pesquisa);
        }
        while (result.moveToNext());
      }

      result.close();
    }

    return pesquisas;
  }
};
