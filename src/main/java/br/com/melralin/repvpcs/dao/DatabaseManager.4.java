package br.com.melralin.repvpcs.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.CercaTrabalhador;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.MarcacaoPendente;
import br.com.melralin.repvpcs.model_temp.Campo_TEMP;
import br.com.melralin.repvpcs.model_temp.Categoria_TEMP;
import br.com.melralin.repvpcs.model_temp.CercaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.Classificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.MSGClassificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Mensageria_TEMP;
import br.com.melralin.repvpcs.model_temp.Opcao_TEMP;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DatabaseManager {

    /**
     * Deletes the classifications of one category along with their dependent rows. Dependents go
     * first: message links, then the options of each field, then the fields, then the mensageria
     * itself. The classifications are deleted last. The result is true only if every Deletar call
     * returned true. Any exception logs the error and returns false.
     */
    public boolean deleteAllClassificacoesAntigasPorCategoria_TEMP (Categoria_TEMP categoria_temp, Map<Categoria_TEMP, ArrayList<Integer>> categoriaComAs) {

        boolean deletaClassificacoes_TEMP = false;

        try {
            List<Classificacao_TEMP> classificacaoDaCategoria = (List<Classificacao_TEMP>) ListarQuando(Classificacao_TEMP.class, "CategoriaId", categoria_temp.getId());

            // Starts as true so that each later &= can only turn it false.
            deletaClassificacoes_TEMP = true;

            for (Classificacao_TEMP classificacao : classificacaoDaCategoria){
                Mensageria_TEMP mensageriaPorClassificacao = retornaMensageriaPorClassificacaoId_TEMP(classificacao.getId());

                if (mensageriaPorClassificacao != null) {
                    // Mantém a mensageria quando alguma classificação recebida ainda a utiliza
                    boolean deletaEsseRLU = true;
                    // Every classification under every key of categoriaComAs is scanned, and the
                    // map's values are never read. One match on the mensageria id is enough to
                    // keep it.
                    for (int i = 0; i < categoriaComAs.keySet().toArray().length; i++) {
                        for (Classificacao_TEMP detalhe : ((Categoria_TEMP)categoriaComAs.keySet().toArray()[i]).classificacoes) {
                            if (detalhe.getMensageria().getId() == mensageriaPorClassificacao.getId()){
                                Log.d("DETALHE", "Detalhe igual o que esta vindo ");
                                deletaEsseRLU = false;
                            }
                        }
                    }

                    // A kept mensageria leaves its links, fields and options untouched. Its
                    // classification is still deleted at the end.
                    if (deletaEsseRLU) {
                        // The links pointing to this classification are removed before the fields
                        // and the mensageria they relate to.
                        deletaClassificacoes_TEMP &= Deletar(ListarQuando(MSGClassificacao_TEMP.class, "IdClassificacao", classificacao.getId()));
                        List<Campo_TEMP> todosCampos_TEMP = (List<Campo_TEMP>) ListarQuando(Campo_TEMP.class, "IdMensageria", mensageriaPorClassificacao.getId());
                        for (Campo_TEMP campo_temp : todosCampos_TEMP) {
                            // Options hang off each field, so they are removed before the fields
                            // in the next step.
                            deletaClassificacoes_TEMP &= Deletar(ListarQuando(Opcao_TEMP.class, "IdCampo", campo_temp.getId()));
                        }
                        deletaClassificacoes_TEMP &= Deletar(todosCampos_TEMP);
                        deletaClassificacoes_TEMP &= Deletar(mensageriaPorClassificacao);
                    }
                }
            }
            // This runs for every classification of the category, whether or not its mensageria
            // was kept.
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

    /**
     * Loads the whole table for classType and passes each row to the matching overload, chosen by
     * simple class name. Rows of any other class are skipped. If Listar returns null, size()
     * throws, and the call logs the error and returns false.
     */
    public boolean DeletarConteudoCercaTrabalhador(Class classType) {
        boolean sucesso = true;
        try {
            List<?> CercaTrabalhador = Listar(classType);
            for (int i = 0; i < (CercaTrabalhador.size()); i++) {
                // The equals check is what decides the match. The == comparison alongside it does
                // not change the outcome.
                if (CercaTrabalhador.get(i).getClass().getSimpleName().toString() == "CercaTrabalhador_TEMP" || CercaTrabalhador.get(i).getClass().getSimpleName().equals("CercaTrabalhador_TEMP")) {
                    sucesso &= DeletarConteudoCercaTrabalhador((CercaTrabalhador_TEMP) CercaTrabalhador.get(i));
                }
                else if (CercaTrabalhador.get(i).getClass().getSimpleName().toString() == "CercaTrabalhador" || CercaTrabalhador.get(i).getClass().getSimpleName().equals("CercaTrabalhador")) {
                    sucesso &= DeletarConteudoCercaTrabalhador((CercaTrabalhador) CercaTrabalhador.get(i));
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

    /**
     * Same dispatch as above, but over a list supplied by the caller. An empty list returns true.
     */
    public boolean DeletarConteudoCercaTrabalhador(List<?> listaCercaTrabalhador) {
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

    /**
     * Removes every row with this IdTrabalhador and IdCerca pair, not just the one object passed
     * in. The deleted count is not checked, so matching nothing still returns true.
     */
    public boolean DeletarConteudoCercaTrabalhador(CercaTrabalhador CercaTrabalhador) {
        boolean sucesso = true;
        try {
            DeleteBuilder<?, ?> deletar = (DeleteBuilder<?, ?>) getDaoObjeto(CercaTrabalhador.getClass()).deleteBuilder();
            deletar.where().eq("IdTrabalhador", CercaTrabalhador.getIdTrabalhador()).and().eq("IdCerca", CercaTrabalhador.getIdCerca());
            deletar.delete();
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "DeletarConteudoCercaTrabalhador Class/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
            return false;
        }
        finally {
            // Runs on both the success and the error path.
            fechaTransacao(getDaoObjeto(CercaTrabalhador.getClass()));
        }
        return sucesso;
    }

    /**
     * Same as the CercaTrabalhador overload, applied to the temporary table.
     */
    public boolean DeletarConteudoCercaTrabalhador(CercaTrabalhador_TEMP CercaTrabalhador_TEMP) {
        boolean sucesso = true;
        try {
            DeleteBuilder<?, ?> deletar = (DeleteBuilder<?, ?>) getDaoObjeto(CercaTrabalhador_TEMP.getClass()).deleteBuilder();
            deletar.where().eq("IdTrabalhador", CercaTrabalhador_TEMP.getIdTrabalhador()).and().eq("IdCerca", CercaTrabalhador_TEMP.getIdCerca());
            deletar.delete();
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "DeletarConteudoCercaTrabalhador TEMP/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            e.printStackTrace(); // Print para verificar qual Exr
        return false;
        }
        finally {
            fechaTransacao(getDaoObjeto(CercaTrabalhador_TEMP.getClass()));
        }
        return sucesso;
    }

    /**
     * Success requires create to report more than zero rows. An exception also gives false.
     */
    public boolean Inserir(Object objeto) {
        boolean sucesso = true;
        try {
            Dao dao = getDaoObjeto((Class<?>) objeto.getClass());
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

    /**
     * The DAO comes from the first element's class, so every element must be of that type. An
     * empty list throws at get(0), which is logged, and false is returned. The loop stops at the
     * first failed insert. Rows inserted before it stay in the table, because each one is closed
     * individually.
     */
    public boolean Inserir(List<?> listaInsercao) {
        boolean sucesso;
        try {
            Dao dao = getDaoObjeto(listaInsercao.get(0).getClass());
            sucesso = true;
            for (int idx = 0; idx < (listaInsercao.size()) && sucesso; idx++) {
                long resultadoInsert = dao.create(listaInsercao.get(idx));
                if (resultadoInsert > 0) {
                    sucesso = true;
                } else {
                    sucesso = false;
                }
                // Closed once per row rather than once for the whole list.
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

    /**
     * Both an insert and an update count as success.
     */
    public boolean InserirOuAtualizar(Object entityInsertUpdate) {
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

    /**
     * The loop keeps going while each row is created or updated, and stops after the first row
     * that is neither. The return value reflects only the last row attempted. Earlier rows stay
     * written. An empty list throws at get(0) and returns false.
     */
    public boolean InserirOuAtualizar(List<?> listaInsercao) {
        Dao.CreateOrUpdateStatus result = null;
        boolean sucesso = true;
        try {
            Dao dao = getDaoObjeto(listaInsercao.get(0).getClass());
            for (int idx = 0; idx < (listaInsercao.size()) && (result == null || result.isCreated() || result.isUpdated()); idx++) {
                result = dao.createOrUpdate(listaInsercao.get(idx));
                fechaTransacao(dao);  // Termina a Transação atual
            }
            // A null result only occurs if no row ran.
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

    /**
     * Returns every row of the table, or null on error, so callers must check for null.
     */
    public List<?> Listar(Class classType) {
        try {
            List<?> todasKasse = (List<?>) getDaoObjeto(classType).queryBuilder().query(); // Lista toda tabela
            return todasKasse;
        }
        catch (Exception e){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // This log line has no timestamp, although one is formatted on the line above.
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "Listar Class/Generic Exception; " + e.getMessage() , true);
            e.printStackTrace(); // Print para verificar qual Exr
            return null;
        }
        finally {
            fechaTransacao(getDaoObjeto(classType));
        }
    }

    /**
     * Returns true whenever createOrUpdate does not throw, whatever its status.
     */
    public boolean insertOrUpdateMarcacoesPendenteId(MarcacaoPendente marcacaoPendente){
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

    /**
     * Deletes every pending entry. It also returns false when the table was already empty, since
     * zero rows are removed.
     */
    public boolean removeTodasAsMarcacoesPendentes(){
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

    /**
     * As above, an empty table gives false.
     */
    public boolean removeTodosWebServices(){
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

    /**
     * Returns unsent Marcacoes that are not in MarcacoesPendentes, highest NSR first. On error it
     * returns null. The cursor is closed only when building the list succeeds.
     */
    public List<Marcacao> getMarcacoesPendentesParaEnvio(){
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

    /**
     * The int id is joined directly into the SQL text. The method returns null on error.
     */
    public List<CategoriaTrabalhador> getCategoriaPorTrabalhador(int id){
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

    /**
     * Returns at most 10 rows with ProntoEnviar = 1, highest NSR first. Sent rows and pending rows
     * are not filtered out here.
     */
    public List<MarcacaoNova> selectTopMarcacaoNova(){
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

    /**
     * Unlike the other queries, this one orders by NSR ascending, so the oldest come first. On
     * error it returns the rows already collected, possibly none, and never null.
     */
    public List<MarcacaoNova> getMarcacoesNovasPendentesParaEnvio(){
        List<MarcacaoNova> results = new ArrayList<MarcacaoNova>();
        try {
            Dao dao = getHelper().getMarcacaoNovaDao();
            String sql = "SELECT * FROM `MarcacoesNovas` WHERE Id " +
                    "NOT IN (SELECT MarcacaoID FROM MarcacoesPendentes) " +
                    "AND `Enviado` = 0 "+
                    " AND `ProntoEnviar` = 1 "+
                    "ORDER BY `NSR` ASC";

            GenericRawResults<MarcacaoNova> queryResults = dao.queryRaw(sql, new RawRowMapper<MarcacaoNova>() {
                @Override
                public MarcacaoNova mapRow(String[] columnNames, String[] resultColumns) {
                    // Values are read by column position, 0 through 17, so the table's column
                    // order must match these indexes. Column 8 goes in as the second argument.
                    // Integer.parseInt throws on a null or non-numeric column, which ends the
                    // whole read.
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

            // Rows are mapped as they are iterated, so a mapping failure can leave results partly
            // filled.
            for (MarcacaoNova resultColumns: queryResults) {
                results.add(resultColumns);
            }

            // Skipped when an exception occurs earlier in the try block.
            queryResults.close();
        }
        catch (Exception ex){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovasPendentesParaEnvio/Generic Exception; " + ex.getMessage() , true);
            ex.printStackTrace();
        }

        return results;
    }

    /**
     * Rows with Enviado false and ProntoEnviar 1. On error it returns an empty list rather than
     * null.
     */
    public List<MarcacaoNova> ListaMarccoesPendentesDeEnvioLista(){
        try{
            List<MarcacaoNova>  marcacoes = (List<MarcacaoNova>)ListarQuandoVarios(MarcacaoNova.class, "Enviado", "ProntoEnviar", false, 1);
            return marcacoes;
        }
        catch (Exception e ){
            String datahoraAtual = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "ListaMarccoesPendentesDeEnvio/Generic Exception; " + e.getMessage() + " - " + datahoraAtual, true);
            List<MarcacaoNova> marcacaosERRO = new ArrayList<MarcacaoNova>();
            e.printStackTrace();
            return marcacaosERRO;
        }
    }

    /**
     * Returns true even when no row has this Id, because the updated count is ignored.
     */
    public boolean AlteraClassificacaoMarcacao(int marcacaoID, int classificacaoID) {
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

    /**
     * Same as above: true whenever the update does not throw.
     */
    public boolean AlteraStatusTelaMarcacao(int marcacaoID, String StatusTela) {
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
     * The boolean is joined into the SQL as the text 'true' or 'false', and that text is what
     * Enviado receives.
     */
    public boolean AlteraEnviadoRelogioNSR(int RelogioNSR_ID, boolean enviadoNSR) {
        try {
            boolean sucesso = true;
            SQLiteDatabase db = getHelper().getReadableDatabase();
            String sql = "UPDATE RelogioNSRs SET Enviado = '"+enviadoNSR+"' WHERE Id = "+RelogioNSR_ID;
            db.execSQL(sql);
            return sucesso;
        }
        catch (Exception e){
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "AlteraStatusTelaMarcacao/Generic Exception; " + e.getMessage() , true);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks every row of Marcacoes as not sent, with no filter.
     */
    public boolean ResetaMarcacoes() {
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

    /**
     * Both ids are joined into the SQL as numbers. Returns true even if no row matched.
     */
    public boolean AlteraCercaMarcacao(int marcacaoID, int cercaVirtualID) {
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
}
