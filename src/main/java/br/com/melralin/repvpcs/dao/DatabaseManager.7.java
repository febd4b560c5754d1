package br.com.melralin.repvpcs.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoCampo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoOpcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoResposta;
import br.com.melralin.repvpcs.model.Selfie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseManager {


    public boolean inserirSelfie(Selfie selfie){
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // The selfie name is bound as a parameter; IdMarcSQL starts as NULL and is filled
            // later by alterarIdSqlSelfie once the server id is known.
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


    /**
     * Returns the text "true" only when exactly one worker is active; zero, several, or an error
     * all give "false".
     */
    public String existeApenasUmTrabalhador(){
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
     * Unlike the Id lookup below, this query has no Ativo filter, so it may return an inactive
     * worker's Matricula; -1 means no rows or an error.
     */
    public int obterMatriculaDeUmUnico(){
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT Matricula FROM Trabalhadores LIMIT 1", null);
            int matricula = -1;
            if(cursor.moveToFirst()){
                matricula = cursor.getInt(0);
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
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // The int id is quoted as text in the query; SQLite's type affinity lets it still
            // match an integer Id column.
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
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            db.execSQL("UPDATE Trabalhadores SET AceitouLGPD = 'true', HoraLGPD = ?" + " WHERE Id=" + id,
                    new Object[]{String.valueOf(horaLgpd)});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The Id is returned as a string, with "-1" for no match or an error.
     */
    public String obterIdTrabalhadorPelaMatricula(String matricula){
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
            // The loop runs getCount times and advances with moveToNext from before the first row,
            // so each matching row is visited once; an empty result gives an empty map.
            for(int indice = 0; indice < cursor.getCount(); indice++ ){
                if(cursor.moveToNext()){
                    // Keys are worker Ids, so a repeated Id keeps only the last HoraLGPD read.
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
            Cursor cursor = db.rawQuery("SELECT TrabalhadorID FROM MarcacoesNovas WHERE Id=" + idMarcacao, null);
            int trabalhadorId = 0;
            if(cursor.moveToFirst()){
                trabalhadorId = cursor.getInt(0);
            }
            // cursor cannot be null here, since moveToFirst was already called on it.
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
                    // Only fields with Status = 1 are loaded, while the options query below has no
                    // Status filter, so inactive options come along with their status set.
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
                                                // Any failure while reading options or fields
                                                // replaces the whole survey with an empty one,
                                                // dropping what was already gathered.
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
        List<PesquisaSatisfacaoResposta> respostas = new ArrayList<>();
        try{
            SQLiteDatabase db = getHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT Id, IdMarcacao, idDeclaracao, IdTrabalhador, IdPesquisa, IdCampo, Titulo, Resposta, Ordem, Declaracao, SqlIdDeclaracao, SqlIdMarcacao FROM PesquisaSatisfacaoResposta WHERE Enviado = 'false'"), null);
            if(cursor != null){
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Each row is built in its own try, so a row that throws is logged and
                            // left out of the list while the remaining rows are still read.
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
                                // A NULL Declaracao column leaves the model's default in place.
                                if(cursor.getString(9) != null){
                                    resposta.seteDeclaracao(cursor.getString(9));
                                }
                                // A stored 0 (and a NULL column, which getInt reads as 0) becomes
                                // null, so the checks below treat "no server id" the same way in
                                // both cases.
                                resposta.setIdSqlDeclaracao(cursor.getInt(10) == 0 ? null: cursor.getInt(10));
                                resposta.setIdSqlMarcacao(cursor.getInt(11) == 0 ? null: cursor.getInt(11));

                                // Only when the answer has neither a server punch id nor a local
                                // declaration id is the local punch looked up in MarcacoesSql;
                                // finding it sets the server punch id and writes it back to the
                                // row, clearing the declaration fields.
                                if((resposta.getIdSqlMarcacao() == null || resposta.getIdSqlMarcacao() == 0) && (resposta.getIdDeclaracao() == null || resposta.getIdDeclaracao() == 0)){
                                    //Falhas na busca da marcação são ignoradas
                                    try {
                                        Cursor cursorMarc = db.rawQuery(String.format("SELECT IdSql FROM MarcacoesSql WHERE IdLocal = "+ resposta.getIdMarcacao()), null);
                                        try{
                                            if(cursorMarc != null){
                                                if (cursorMarc.moveToFirst()){
                                                    resposta.setIdSqlMarcacao(cursorMarc.getInt(0));
                                                    resposta.setIdDeclaracao(null);
                                                    resposta.setIdSqlDeclaracao(null);
                                                    resposta.seteDeclaracao(false);
                                                    // Persisting the found id means later calls return
                                                    // it straight from SqlIdMarcacao and skip this
                                                    // lookup.
                                                    getHelper().getWritableDatabase().execSQL("UPDATE PesquisaSatisfacaoResposta SET Declaracao = \"false\", SqlIdDeclaracao=0, IdDeclaracao=0, SqlIdMarcacao = " + resposta.getIdSqlMarcacao() + " WHERE Id = " + resposta.getId());
                                                } else {
                                                    // Setting 0 keeps the answer eligible for the
                                                    // declaration lookup below.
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
                                // Runs after the punch lookup, so it is reached only if that
                                // lookup found no server punch id; a declaration matched by
                                // IdMarcacao then wins, and the row is rewritten with Declaracao
                                // "true" and SqlIdMarcacao NULL.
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
                                respostas.add(resposta);
                            } catch (Exception e){
                                e.printStackTrace();
                                Log.d("PS", "Erro na atribuição das pesquisas " + e.getMessage());
                            }
                        } while (cursor.moveToNext());
                    }
                }
                catch(Exception e){
                    // The log text reads "alterarIdSqlSelfie" although the failure happened while
                    // reading survey answers.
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
            // Numeric ids go into the SQL through %d while title and answer are bound as
            // parameters; a null title or answer is stored as the text "null" by String.valueOf.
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
            Log.d("PesquisaErro.txt", e.getMessage());
        }
    }

    ///Fim dos Métodos de Pesquisa de Satisfação///

    public boolean alterarIdSqlSelfie(int idMarcMobile, int idMarcSql) {
        try {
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
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // The mobile declaration id is compared as quoted text against IdDecMobile.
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
            SQLiteDatabase db = getHelper().getReadableDatabase();
            // AND binds tighter than OR, so this reads as "IdMarcSQL is not null OR (IdDeclaracao
            // is not null AND Status = 0)"; rows with IdMarcSQL set are returned whatever their
            // Status.
            Cursor cursor = db.rawQuery("SELECT * FROM Selfies WHERE IdMarcSQL is NOT NULL or  IdDeclaracao is NOT NULL and Status = 0", null);
            List<Selfie> listaSelfies = construirSelfiePorCursorDec(cursor);
            if(cursor != null) cursor.close();
            return listaSelfies;
        } catch (Exception e){
            e.printStackTrace();
        }
        // Null, not an empty list, is returned on error, so callers must tell the two apart.
        return null;
    }

    /**
     * Here both conditions are joined by AND, so only pending selfies (Status = 0) tied to a
     * declaration are listed.
     */
    public List<Selfie> ListaSelfiesDecParaEnvio(){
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

}
