package br.com.melralin.repvpcs.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.RelogioNSR;
import br.com.melralin.repvpcs.model.SelfieFlag;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Wraps the app's ORMLite DAOs and raw SQLite access for the punch-record tables. Most methods
 * catch every exception, write it to logNew.txt and return null, false or an empty list, so
 * callers only see failure through those return values.
 */
public class DatabaseManager {

    static private DatabaseManager instance;

    /**
     * Listar itens de uma tabela(classe) utilizando uma condição
     * @param classe nome da classe
     * @param campo nome do campo para pesquisa
     * @param valor valor a ser equiparado como pesquisa
     * @return Lista de objetos do tipo especificado
     */
    public List<?> ListarQuando(Class classe, String campo, Object valor)
    {
        // Stays null when the query throws, so callers must check for null as well as for an empty
        // list.
        List<?> objetos = null;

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
            // Looks the DAO up again by class instead of reusing the one from the try block, so
            // this still runs when that lookup failed.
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
    public List<?> ListarQuandoVarios(Class classe, String campoa, String campob, Object valora, Object valorb)
    {
        // Stays null when the query throws.
        List<?> objetos = null;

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
    public Object LerObjeto(Class classe, String campo, Object valor)
    {
        // Stays null both when nothing matches and when the query throws, and callers cannot tell
        // the two apart.
        Object objeto = null;
        try
        {
            Dao dao = getDaoObjeto(classe);
            QueryBuilder query = dao.queryBuilder();
            Where where = query.where();
            where.eq(campo, valor);
            // Returns only the first matching row. Any other rows that match are ignored.
            objeto =  query.queryForFirst();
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
        boolean resultado = false;
        try
        {
            // A null argument throws here before the try block catches anything, and the finally
            // block then throws again on the same call.
            Dao dao = getDaoObjeto(objeto.getClass());
            int resposta = dao.delete(objeto);
            // Counts as success only if at least one row was removed, so deleting an object that
            // is not in the table returns false.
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
        // Starts as true, so a null or empty list counts as success.
        boolean resultado = true;

        try
        {
            if(objetos != null)
            {
                if(objetos.size() > 0)
                {
                    // Stops at the first delete that fails. Rows already removed stay removed,
                    // because nothing here rolls them back.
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

    /**
     * Deletes the rows one at a time by loading the whole table first, and stops at the first
     * failure, which can leave the table partly cleared.
     */
    public boolean DeletarConteudoTabela(Class classe)
    {
        try
        {
            boolean resultado = true;
            // If Listar returns null, for example after an error, this method still returns true.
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

    /**
     * Returns the MarcacaoNova row with the given Id, but only if it belongs to this worker, is
     * not yet classified, and the worker has at least one CategoriaTrabalhador row. Otherwise the
     * list comes back empty.
     */
    public List<MarcacaoNova> getCategoriasTrabalhador(int trabalhador, int marcacao) {
        List<MarcacaoNova> marcacoes = new ArrayList<>();
        try {
            List<CategoriaTrabalhador> categorias2 = new ArrayList();
            // The mapper reads columns by position, so this depends on the physical column order
            // of CategoriaTrabalhadores. Reordering the table's fields changes which value goes to
            // which constructor argument.
            GenericRawResults<CategoriaTrabalhador> categoriasResult = getHelper().getCategoriaTrabalhadorDao().queryRaw("SELECT * FROM `CategoriaTrabalhadores` WHERE TrabalhadorId = " + trabalhador, new RawRowMapper<CategoriaTrabalhador>() {
                @Override
                public CategoriaTrabalhador mapRow(String[] columnNames, String[] resultColumns) {
                    return new CategoriaTrabalhador(Integer.parseInt(resultColumns[0]), Integer.parseInt(resultColumns[3]), Integer.parseInt(resultColumns[2]), resultColumns[1].toString());
                }
            }, new String[0]);

            for (CategoriaTrabalhador categoria : categoriasResult) {
                categorias2.add(categoria);
            }

            // Closes the raw results by hand because the method holds no other reference to them.
            // If the loop throws, this line is skipped.
            categoriasResult.close();

            // Without any category rows the second query never runs.
            if (categorias2.size() > 0) {

                // Treats a NULL ClassificacaoID and a ClassificacaoID of 0 the same way, as "not
                // classified".
                GenericRawResults<MarcacaoNova> marcacoesResult = getHelper().getMarcacaoNovaDao().queryRaw("SELECT * FROM `MarcacoesNovas` WHERE TrabalhadorID = " + trabalhador + " and (ClassificacaoID is NULL OR ClassificacaoID =0) and Id = "+ marcacao, new RawRowMapper<MarcacaoNova>() {
                    @Override
                    public MarcacaoNova mapRow(String[] columnNames, String[] resultColumns) {
                        // The mapper relies on the column order of MarcacoesNovas. Column 8 is
                        // passed as the first argument, not column 0. Integer.parseInt throws on a
                        // null column value, and the catch block below then discards the whole
                        // result.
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
            // An unknown name, or a null class, ends at the return null at the bottom of this
            // method. Any caller that then uses the DAO throws a NullPointerException.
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

    /**
     * Lists MarcacoesNovas rows that were already sent and are dated 45 or more days ago. It
     * returns null on error.
     */
    public List<MarcacaoNova> listarMarcacoesAntigas() {
        List<MarcacaoNova> marcacaoNovas = null;

        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            calendar.add(Calendar.DAY_OF_YEAR, -45);
            // The cutoff is a yyyyMMdd number, so it can be compared with Data as an integer. For
            // example, 45 days before 2024-03-01 gives 20240116.
            int strDate = Integer.parseInt(format.format(calendar.getTime()));
            // The cast only compares correctly if Data is stored as a leading yyyyMMdd value.
            Cursor listMarcacoesAntigas = getHelper().getReadableDatabase().rawQuery(("select * from MarcacoesNovas where Enviado = 1 AND cast(Data as int) <= " + strDate), null);
            marcacaoNovas = construirMarcacaoNovaPorCursor(listMarcacoesAntigas);
            if (listMarcacoesAntigas != null) {
                listMarcacoesAntigas.close();
            }

        } catch (Exception e) {

            // The log label is "deletaMarcacoesAntigas" even though this method only lists rows.
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "deletaMarcacoesAntigas/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();
            marcacaoNovas = null;
        }

        return marcacaoNovas;
    }

    /**
     * Deletes the rows with a single IN statement. It returns false for an empty list, when no
     * rows were deleted, or when an error occurred.
     */
    public boolean removerMarcacoesNovas(List<MarcacaoNova> marcacoes) {

        int linhas = 0;
        boolean valor = true;

        try {
            StringBuilder ids = new StringBuilder();

            // Builds the list with a separator between items only. For example, ids 3, 7 and 9
            // produce "(3, 7, 9", and the delete call appends the closing ")".
            ids.append("(");
            // With an empty list no statement is run, so linhas stays 0 and the method returns
            // false.
            if (marcacoes.size() > 0) {
                for (int i = 0; i < marcacoes.size(); i++) {

                    ids.append(String.valueOf(marcacoes.get(i).getId()));

                    if (i != marcacoes.size() - 1) {
                        ids.append(", ");
                    }

                }
                // An empty IN list would be invalid SQL, which is why the size check above is
                // required.
                linhas = getHelper().getReadableDatabase().delete("MarcacoesNovas", "id in" + ids.toString() + ")", null);
            }


        } catch (Exception e) {

            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "removerMarcacoesNovas/Generic Exception; " + e.getMessage(), true);
            e.printStackTrace();

            valor = false;
        }

        return (linhas > 0 ? valor : false);
    }


    /**
     * The same IN-list delete as removerMarcacoesNovas, but on the Marcacoes table.
     */
    public boolean removerMarcacoesAntigas(List<Marcacao> marcacoes) {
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

    /**
     * Lists rows from the Marcacoes table that were sent and are at least 45 days old, with the
     * same yyyyMMdd comparison as listarMarcacoesAntigas.
     */
    public List<Marcacao> listarMarcacoesAntigasTabelaAntiga() {
        List<Marcacao> marcacoes = null;

        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            calendar.add(Calendar.DAY_OF_YEAR, -45);
            int strData = Integer.parseInt(format.format(calendar.getTime()));
            Cursor listMarcacoesAntigas = getHelper().getReadableDatabase().rawQuery(("select * from Marcacoes where Enviado = 1 AND cast(Data as int) <= " + strData), null);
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

    /**
     * Returns NumeroSerie from the last row the cursor visits, or 0 when Relogios has no rows.
     */
    public long numSerieRelogio(){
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

        // The cursor was already closed in the finally block. Closing a closed cursor again has no
        // effect.
        if (c != null) {
            c.close();
        }

        return resultLong;
    }

    /**
     * Reads the fields by fixed positions in the list: indexes 11 to 16 are the values and 17 to
     * 18 are the ids. A shorter list throws IndexOutOfBoundsException, and a non-numeric id throws
     * NumberFormatException. Neither is caught here.
     */
    public boolean insertRelogioNSR(List<String> objeto) {



        SQLiteDatabase db = getHelper().getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("Id", Integer.parseInt(objeto.get(18)));
        values.put("NSR", objeto.get(11));
        values.put("Datahora", objeto.get(12));
        values.put("CNPJ", objeto.get(13));
        values.put("Descricao", objeto.get(14));
        values.put("LocalOperacao", objeto.get(15));
        values.put("Enviado", objeto.get(16));
        values.put("RelogioID", Integer.parseInt(objeto.get(17)));

        // SQLiteDatabase.insert returns -1 on failure, for example when the Id already exists,
        // instead of throwing.
        long id = db.insert("RelogioNSRs", null, values);

        return (id != -1);
    }

    public boolean insertSelfieFlag(SelfieFlag selfieFlag) {


        SQLiteDatabase db = getHelper().getReadableDatabase();


        long id = db.insert("SelfieFlag", null, selfieFlag.contentValues());

        return (id != -1);
    }

    public void updateSelfieFlagEnviado(SelfieFlag selfieFlag) {

        SQLiteDatabase db = getHelper().getReadableDatabase();
        // Stores Enviado as the text 'true'. listarSelfieFlagNaoEnviadas compares against the text
        // 'false', so both methods must keep using the same strings.
        db.execSQL("UPDATE SelfieFlag SET Enviado='true' WHERE Id=" + selfieFlag.getId());
    }

    public ArrayList<SelfieFlag> listarSelfieFlagNaoEnviadas(int flag) {

        ArrayList<SelfieFlag> selfieFlagArrayList = new ArrayList<>();

        SQLiteDatabase db = getHelper().getReadableDatabase();
        // Columns are read by position in the order of this SELECT, so the column list and the
        // constructor call below must change together.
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


    /**
     * Appends every RelogioNSRs row to rel.txt under pathLog, one field per write, in the order
     * Id, NSR, Datahora, CNPJ, Descricao, LocalOperacao, Enviado, RelogioID.
     */
    public void selectRelogioNSR(String pathLog) {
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
                        // Boolean.valueOf returns true only for the text "true", ignoring case.
                        // Any other stored value becomes false.
                        relogio.setEnviado(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("Enviado"))));
                        relogio.setRelogio(cursor.getInt(cursor.getColumnIndex("RelogioID")));

                        relogios.add(relogio);

                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    // Closes the cursor before the file writes, so the database cursor is not held
                    // open during file I/O. If reading throws, this line is skipped.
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



    /**
     * Sets ProntoEnviar on the row with the given Id. It returns true even when no row has that
     * Id, because the count of updated rows is ignored.
     */
    public boolean AlteraStatusEnviarMarcacao(int Id, int statusEnviarMarcacao){
        boolean resultado = false;
        try{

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

}
