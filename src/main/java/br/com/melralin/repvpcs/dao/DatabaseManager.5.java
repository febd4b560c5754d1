package br.com.melralin.repvpcs.dao;

import android.database.Cursor;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.Classificacao;
import br.com.melralin.repvpcs.model.ClassificacaoMarcacao;
import br.com.melralin.repvpcs.model.Declaracao;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.Selfie;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.CategoriaTrabalhador_TEMP;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    /*
     *
     * MÉTODOS INTERNOS
     *
     * */
    private ClassificacaoMarcacao construirClassificacaoMarcacaoPorCursor(Cursor cursor) {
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


    /**
     * Maps every row into a Marcacao and closes the cursor in all cases; a null or empty cursor
     * gives an empty list.
     */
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
                    // This uses Boolean.parseBoolean, which is true only for the text "true" in
                    // any case, so a row storing 1 reads as false here, unlike the "1" test used
                    // for MarcacaoNova.
                    m.setEnviado(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("Enviado"))));

                    m.setVersaoAplicacao(cursor.getString(cursor.getColumnIndex("VersaoAplicacao")));
                    m.setTipoLeitura(cursor.getString(cursor.getColumnIndex("TipoLeitura")));
                    m.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
                    m.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
                    m.setNSR(cursor.getInt(cursor.getColumnIndex("NSR")));
                    m.setTrabalhadorID(cursor.getInt(cursor.getColumnIndex("TrabalhadorID")));
                    m.setRelogioID(cursor.getInt(cursor.getColumnIndex("RelogioID")));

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

    /**
     * Each row is first read into the temporary model and then wrapped, and the cursor is closed
     * even if a column read throws.
     */
    private List<CategoriaTrabalhador> construirCategoriaTrabalhador(Cursor cursor) {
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

    /**
     * Column lookups are by name, so any query fed to this builder must expose every listed column
     * under these exact names; a missing column gives index -1 and the read fails.
     */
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
                    // Enviado is true only when the stored text is exactly "1"; a null value
                    // throws a NullPointerException, which the public callers catch and log.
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

    /**
     * The date and time must match exactly, and the match runs through the worker's registration
     * number via the join with Trabalhadores; the result is null only when the query throws.
     */
    public List<MarcacaoNova> getMarcacoesNovaRepitidas(String data, String hora, String matricula) {
        List<MarcacaoNova> m = null;
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery("SELECT MarcacoesNovas.* FROM `MarcacoesNovas` INNER " +
                    "JOIN Trabalhadores ON TrabalhadorID = Trabalhadores.Id WHERE Data = ? AND Hora = ? AND Matricula = ? ",
                    new String[]{String.valueOf(data), String.valueOf(hora), String.valueOf(matricula)});
            // Every builder closes the cursor in its finally block, so this second close runs on
            // an already-closed cursor.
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
        // The first branch selects MarcacoesNovas.* and the second pads Marcacoes.* with
        // constants; UNION pairs columns by position, not name, so both branches must yield the
        // same column count in the same order. The cursor takes its column names from the first
        // branch, which is why the padded aliases' spelling does not matter here.
        String rel = "SELECT MarcacoesNovas.* FROM MarcacoesNovas WHERE  Data  >= ? AND Data <= ? and TrabalhadorID = ? AND  `ProntoEnviar` = 1 UNION " + "SELECT Marcacoes.*, 0 as ClassificacaoID, 0 as CercaVirtualID, '' as StatusTela, 0 as ProntoEnviar, '' as LogHoraLoc, 0 as TentaTivaServer, 0 as TentativaEnvio FROM Marcacoes" + " " + "WHERE  Data  >= ? AND Data <= ? and TrabalhadorID = ?;";
        try {
            // The six arguments fill the six placeholders in order: start date, end date and
            // worker for the first branch, then the same three again for the second.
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
        // Both branches must give the same six columns in the same order; the constant Declaracao
        // column, 0 for a punch and 1 for a declaration, is how the caller can tell which table a
        // row came from.
        String rel = "SELECT MarcacoesNovas.Id as Id,MarcacoesNovas.Data as Data, " + "MarcacoesNovas.Hora as Hora, 0 as Declaracao,  MarcacoesNovas.ClassificacaoID as Atividade,  MarcacoesNovas.Enviado as Enviado " + "FROM MarcacoesNovas WHERE  " + "" + "Data  >=   ?  AND " + "Data <= ? and " + "TrabalhadorID = ? " + "AND  ProntoEnviar = 1 " + " " + "UNION " + "" + "SELECT dec.Id as Id, dec.Data as data, dec.Hora as hora, 1 as Declaracao,  dec.ClassificacaoID as Atividade,  dec.Enviado as Enviado FROM Declaracoes dec WHERE   " + "" + " dec.Data  >= ?   AND " + "dec.Data <= ? and dec.TrabalhadorID = ? " + "AND  dec.ProntoEnviar = 1 order by Data, Hora ;";
        try {
            // The six arguments map to the placeholders the same way as in getMarcaNewDB: date
            // range and worker for each branch in turn.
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

        List<Declaracao> decl = new ArrayList<>();
        // Unlike the other builders, a null cursor gives null rather than an empty list, so
        // callers must check for it.
        if (cursor == null)
            return null;

        try {
            Declaracao d;
            if (cursor.moveToFirst()) {
                do {
                    d = new Declaracao();
                    // Only Id is read; the other fields of each Declaracao are left at their
                    // defaults.
                    d.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                    decl.add(d);
                } while (cursor.moveToNext());
            }

        } finally {
            cursor.close();
        }
        return decl;
    }


    /**
     * Turns each row into a JSON object for the combined punch and declaration report; a null
     * cursor gives an empty array.
     */
    private JsonArray construirRelatorioMarcDec(Cursor cursor) {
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
                    // Enviado and Declaracao are read as strings and only the exact text "1"
                    // counts as true; a null column value would throw here and the exception would
                    // reach the caller's catch.
                    jObjeto.addProperty("Enviado", cursor.getString(cursor.getColumnIndex("Enviado")).equals("1") ? true : false);
                    jObjeto.addProperty("Declaracao", cursor.getString(cursor.getColumnIndex("Declaracao")).equals("1") ? true : false);
                    // The JSON key is ClassificacaoID, but the cursor column is read by its query
                    // alias Atividade, so renaming the alias in the query breaks this lookup.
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
        String rel = "SELECT * FROM `MarcacoesNovas` WHERE Id = ?";
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, new String[]{String.valueOf(id)});
            List<MarcacaoNova> marc = construirMarcacaoNovaPorCursor(cursor);

            if (cursor != null)
                cursor.close();

            // Only the first row is used; an Id is expected to match at most one row.
            m = marc.size() > 0 ? marc.get(0) : m;
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesNovaPorId/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
        }
        return m;
    }

    public Declaracao getDeclaracoesPorTrab(String data, String hora, int id) {
        Declaracao decl = null;
        // Data and Hora are bound as parameters, while the worker id, an int, is concatenated
        // straight into the SQL text.
        String rel = "SELECT * FROM `Declaracoes` WHERE Data = ?" + " and Hora = ? and TrabalhadorID = " + id;
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, new String[]{String.valueOf(data), String.valueOf(hora)});
            // The builder returns null for a null cursor, so lista.size() would throw; that
            // exception is caught below and the method returns null.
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
        // The id is concatenated into the SQL, so no selection arguments are passed below.
        String rel = "SELECT * FROM `ClassificacoesMarcacoes` WHERE IdMarcacao = " + id;
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, null);
            // The builder reads only the first row; when nothing matches, an empty object is
            // returned rather than null.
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
        String rel = "SELECT Classificacoes.* FROM `Classificacoes` INNER JOIN MarcacoesNovas ON MarcacoesNovas.ClassificacaoID = Classificacoes.Id WHERE MarcacoesNovas.Id = " + idMarc;
        try {
            Cursor cursor = getHelper().getReadableDatabase().rawQuery(rel, null);
            c = construirClassificacaoPorCursor(cursor);
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {
            CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getMarcacoesPendentesParaEnvio/Generic Exception; " + ex.getMessage(), true);
            ex.printStackTrace();
            // The caller gets this fixed text in place of a description when the query fails, so a
            // returned string does not by itself mean success.
            return "Erro ao pesquisar classificação";
        }
        // When the query finds no row, the builder returns an empty Classificacao, so this returns
        // its default description rather than failing.
        return c.getDescricao();
    }

    public List<Classificacao> getClassificacaoPorId(int idCateg) {
        List<Classificacao> classif = new ArrayList<>();
        String rel = "SELECT Classificacoes.* FROM `Classificacoes` WHERE CategoriaId = " + idCateg;
        try {
            GenericRawResults<Classificacao> r = getHelper().getClassificacaoDao().queryRaw(rel, new RawRowMapper<Classificacao>() {
                                                                                                 @Override
                                                                                                 public Classificacao mapRow(String[] columnNames, String[] resultColumns) {
                                                                                                     // The mapper reads columns by position, in the
                                                                                                     // table's column order: 0 and 2 are parsed as ints,
                                                                                                     // 3 is true only for "1", 4 is an int and 5 is the
                                                                                                     // description. Reordering the table's columns
                                                                                                     // silently changes what lands where.
                                                                                                     boolean autodeclarado = resultColumns[3].equals("1");
                                                                                                     // A null or empty column 5 becomes "", so the
                                                                                                     // description is never null.
                                                                                                     String descricao = (resultColumns[5] == null || resultColumns[5].isEmpty()) ? "" : resultColumns[5].toString();
                                                                                                     // Integer.parseInt throws on a null or non-numeric
                                                                                                     // column; the exception ends the whole query, and
                                                                                                     // the method then returns null instead of a partial
                                                                                                     // list.
                                                                                                     Classificacao classificacao = new Classificacao(Integer.parseInt(resultColumns[0]),
                                                                                                             resultColumns[1].toString(),
                                                                                                             Integer.parseInt(resultColumns[2]),
                                                                                                             autodeclarado,
                                                                                                             Integer.parseInt(resultColumns[4]),
                                                                                                             descricao);
                                                                                                     return classificacao;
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
            // Callers must tell an empty list (no rows) from null (the query failed).
            classif = null;
        }
        return classif;
    }

    public Classificacao getClassificacaoObjPorIdMarcacao(int idMarc) {
        Classificacao classificacao = null;
        String rel = "SELECT Classificacoes.* FROM `Classificacoes` INNER JOIN MarcacoesNovas ON MarcacoesNovas.ClassificacaoID = Classificacoes.Id WHERE MarcacoesNovas.Id = " + idMarc;
        try {
            GenericRawResults<Classificacao> r = getHelper().getClassificacaoDao().queryRaw(rel, new RawRowMapper<Classificacao>() {
                                                                                                 @Override
                                                                                                 public Classificacao mapRow(String[] columnNames, String[] resultColumns) {
                                                                                                     // Only the first three columns are mapped here, read
                                                                                                     // by position like the mapper in
                                                                                                     // getClassificacaoPorId.
                                                                                                     Classificacao c = new Classificacao(Integer.parseInt(resultColumns[0]), resultColumns[1].toString(), Integer.parseInt(resultColumns[2]));
                                                                                                     return c;
                                                                                                 }
                                                                                             }
            );
            // When the join yields several rows, the last one read is kept.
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

    /**
     * Reads only Id and Descricao from the first row; the other fields keep their defaults.
     */
    private Classificacao construirClassificacaoPorCursor(Cursor cursor) {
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
        List<Selfie> marc = new ArrayList<>();

        if (cursor == null)
            return marc;

        try {
            if (cursor.moveToFirst()) {
                do {
                    Selfie c = new Selfie();
                    c.setIdMarcMobile(cursor.getInt(cursor.getColumnIndex("IdMarcMobile")));
                    c.setIdMarcSQL(cursor.getInt(cursor.getColumnIndex("IdMarcSQL")));
                    c.setNomeSelfie(cursor.getString(cursor.getColumnIndex("NomeSelfie")));
                    c.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));

                    marc.add(c);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return marc;
    }
    /**
     * Same as construirSelfiePorCursor, but the cursor must also provide Id, IdDeclaracao and
     * IdDecMobile.
     */
    private List<Selfie> construirSelfiePorCursorDec(Cursor cursor) {
        List<Selfie> marc = new ArrayList<>();

        if (cursor == null)
            return marc;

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

                    marc.add(c);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return marc;
    }
}
