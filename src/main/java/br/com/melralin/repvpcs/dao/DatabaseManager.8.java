package br.com.melralin.repvpcs.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.Afastamento;
import br.com.melralin.repvpcs.model.LogAtualizacao;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoPendente;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoResposta;
import br.com.melralin.repvpcs.model.Selfie;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import br.com.praxio.repvpcs.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável por executar as leituras e escritas de informação no banco de dados.
 */
public class DatabaseManager
{
  public boolean insereLogAtualizacao(LogAtualizacao logAtualizacao)
  {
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

    // SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
    return idRegistro != -1;
  }

  public List<LogAtualizacao> listaLogAtualizao()
  {
    // Stays null when the query throws, so callers get null instead of an empty list.
    List<LogAtualizacao> logs = null;

    Cursor registros = null;

    try
    {
      SQLiteDatabase db = getHelper().getReadableDatabase();

      // Lists only log entries whose status is 0. atualizaStatusLogAtualizacao changes that
      // status.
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
    List<LogAtualizacao> logs = new ArrayList<>();

    // A null cursor gives an empty list. Any other cursor is always closed here, even when reading
    // fails.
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
    boolean success = true;
    try
    {
      final UpdateBuilder<LogAtualizacao, Integer> logAtualizacaoIntegerUpdateBuilder = getHelper().getLogAtualizacaoDao().updateBuilder();

      // Updates every Atualizacoes row with this idRelogio, not only one entry.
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
    Cursor registros = null;
    int Contado = 0;

    try
    {
      //Buscando se existe uma cerca Virtual vinculada com o trabalhador através da marcação
      SQLiteDatabase db = getHelper().getReadableDatabase();

      // Matches only a marking with latitude and longitude both exactly 0. Any other marking, or
      // an unknown id, gives false.
      registros = db.rawQuery("SELECT CercaVirtualID FROM MarcacoesNovas where Id = "+IdMarc+ " AND Latitude = 0 AND Longitude = 0", null);

      if(registros != null && registros.moveToFirst()) {

        // Trabalhador's fences are counted only when the marking has no fence id (0). A marking
        // already holding a fence gives false.
        if(registros.getInt(registros.getColumnIndex("CercaVirtualID")) == 0)
        {
          // This replaces the cursor from the first query without closing it. The finally block
          // closes only the second cursor.
          registros = db.rawQuery("SELECT IdCerca FROM CercaTrabalhadores where IdTrabalhador = "+Trabalhador, null);

          if( registros != null && registros.moveToFirst() ) {
            do
            {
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

    // True when at least one CercaTrabalhadores row exists for the worker.
    return Contado > 0;
  }

  public boolean isAtvPreenchida(int IdMarc)
  {
    Cursor registros = null;

    try
    {
      //Buscando se a marcação possui atividades preenchidas
      SQLiteDatabase db = getHelper().getReadableDatabase();

      registros = db.rawQuery("SELECT Id FROM MarcacoesNovas where Id = "+IdMarc+ " AND ClassificacaoID > 0", null);

      if( registros != null && registros.moveToFirst() ) {
        // The row is returned only when ClassificacaoID > 0, so this reads the marking's own Id.
        // That is positive for any stored id.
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
    // Returns an empty string when the worker has no marking ready to send, or when the query
    // fails.
    String dataHora = "";

    try
    {
      DatabaseManager db = DatabaseManager.getInstance(ctx);
      // Sorting by Data then Hora, both descending, gives the latest marking ready to send. The
      // slicing below expects Data as yyyyMMdd and Hora as HHmmss.
      MarcacaoNova marcacao = db.getHelper().getMarcacaoNovaDao().queryBuilder()
              .orderBy("Data", false)
              .orderBy("Hora", false)
              .where()
              .eq("TrabalhadorID", trabalhadorId)
              .and()
              .eq("ProntoEnviar", 1)
              .queryForFirst();

      if(marcacao != null){
        // Turns "20240131" and "083015" into "31/01/2024 08:30:15". Shorter strings throw, are
        // logged, and return the part built so far.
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
      String strServico;

      // The column name goes into the SQL by concatenation. Only these two fixed names can reach
      // it, whatever intServico holds.
      if(intServico == 1){
        strServico = "TentativaServico";
      }else{
        strServico = "TentativaEnvioMarc";
      }


      // Ids das MarcacoesNovas pendentes de envio, cujo contador será incrementado
      ArrayList<Integer[]> marcacoesPendentes = db.getIdMarcacoesPendentes();
      // An empty list would leave StrIds empty, and the substring below would fail. This check
      // also means no UPDATE is issued when nothing is pending.
      if(marcacoesPendentes.size() > 0)
      {
        Iterator it = marcacoesPendentes.iterator();
        String StrIds = "";
        while (it.hasNext())
        {
          Integer[] Ids = (Integer[]) it.next();
          StrIds += Ids[0]+",";
        }
        // Drops the trailing comma and closes the IN list opened in the SQL below. Ids 5 and 9
        // give "5,9," and then "5,9)", so the statement ends in "WHERE Id IN (5,9)".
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
    final ArrayList<Integer[]> marcacoesPendentes = new ArrayList<>();
    try {

      Dao<MarcacaoNova, Integer> daoMarcacaoNova = getHelper().getMarcacaoNovaDao();

      // Returns ids only for rows ready to send and not yet sent that are not listed in
      // MarcacoesPendentes, in ascending NSR order. Each row maps to a one-element Integer array.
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
    // Returns an empty list, never null, when the query fails. Callers can test size() safely.
    return marcacoesPendentes;
  }

  public int getContEnvioMarcPorId(int idMarcacao)
  {
    int NumTentativas = 0;
    SQLiteDatabase db = getHelper().getReadableDatabase();
    try
    {
      // Returns 0 when the marking does not exist or the query fails. On failure the cursor is not
      // closed.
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
    SQLiteDatabase db = getHelper().getWritableDatabase();

    // Deletes every Afastamento row for the worker. Callers that rebuild the list insert again
    // afterwards.
    db.execSQL( "DELETE FROM Afastamento WHERE idTrabalhador = " + idTrabalhador );
  }

  public void inserirAfastamento( Afastamento afastamento )
  {
    String sql = "INSERT INTO Afastamento (id, idTrabalhador, dataInicio, dataFim, motivo, status, dataAlteracao) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?)";

    SQLiteDatabase database = getHelper().getWritableDatabase();
    // The dates and reason are stored through String.valueOf, so a null field is written as the
    // text "null".
    database.execSQL( sql, new Object[]{
        afastamento.getId(),
        afastamento.getIdTrabalhador(),
        String.valueOf( afastamento.getDataInicio() ),
        String.valueOf( afastamento.getDataFim() ),
        String.valueOf( afastamento.getMotivo() ),
        afastamento.getStatus(),
        String.valueOf( afastamento.getDataAlteracao() ) } );
  }

  /**
   * Writes one file per table, named by today's date, the table name and the app version. Returns
   * false at the first table that fails; files already written are kept.
   */
  public boolean CriaDBemCSV(Context Ctx) throws SQLException {

    String Arquivo = "d_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " - ";
    File  exportDir = new File(
            ClockService.recuperaInstancia().getFilesDir().getAbsolutePath()
                  + "/" + Ctx.getString(R.string.CAMINHO_LOG_MOBILE) );

    DatabaseManager db = this;

    SQLiteDatabase admin = db.getHelper().getWritableDatabase();

    Cursor c = admin.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
    ArrayList<String> tableNames = new ArrayList<String>();

    // Reads every table name from sqlite_master, including SQLite's internal tables, before any
    // file is opened.
    while(c.moveToNext()){
      tableNames.add(c.getString(0));

    }
    for (int x = 0; x < tableNames.size(); x++)
    {

      try
      {
        File file = new File(exportDir, Arquivo + tableNames.get(x) + " - "+ Ctx.getString(R.string.VERSAO_APP)+".txt");

        file.createNewFile();
        CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
        Cursor curCSV = admin.rawQuery("SELECT * FROM " + tableNames.get(x), null);


        // Write the name of the columns (Table Header)
        csvWrite.writeNext(curCSV.getColumnNames());

        while (curCSV.moveToNext())
        {
          int numColumn = curCSV.getColumnCount();
          // Each data row starts with the literal two characters backslash and n before the first
          // column's value.
          String[] strLinha = new String[]{"\\n" + curCSV.getString(0)};

          for(int i=1; i < numColumn; i++){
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
    boolean success = true;
    try
    {
      final UpdateBuilder<MarcacaoNova, Integer> marcacaoNova = getHelper().getMarcacaoNovaDao().updateBuilder();

      // ProntoEnviar and NSR are set together in a single UPDATE for the marking with this Id.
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
    // Null when the query throws; otherwise the list comes from construirSelfiePorCursorDec.
    List<Selfie> Selfie = null;

    Cursor registros = null;

    try
    {
      SQLiteDatabase db = getHelper().getReadableDatabase();

      registros = db.rawQuery( "SELECT * FROM Selfies WHERE IdMarcMobile = " + IDMarcacao, null );

      Selfie = construirSelfiePorCursorDec( registros );
    } catch (Exception e)
    {
      e.printStackTrace();
    } finally
    {
      if( registros != null )
        registros.close();
    }

    return Selfie;
  }

  public void inserirReferenciaMarcacaoComIdSql(int id, int idSql)
  {
    // The ids are concatenated straight into the statement; both are ints.
    String sql = "INSERT INTO MarcacoesSql (IdLocal, IdSql) VALUES (" + id + "," + idSql + ")";

    SQLiteDatabase database = getHelper().getWritableDatabase();
    database.execSQL(sql);
  }

  public void vinculaRespostaNaMarcacaoOuDeclaracao(PesquisaSatisfacaoResposta pesquisaSatisfacaoResposta) {
    // Sem implementação
  }

  public void deletePesquisaSatisfacaoResposta(PesquisaSatisfacaoResposta pesquisaSatisfacaoResposta)
  {
    String sql = "DELETE FROM PesquisaSatisfacaoResposta WHERE " +
            "Id = " + pesquisaSatisfacaoResposta.getId();

    SQLiteDatabase database = getHelper().getWritableDatabase();
    database.execSQL( sql );
  }

  public enum StatusTransacao { Sucesso, Falha };


  public int salvarPesquisaPendente(PesquisaSatisfacao pesquisa, int idMarcacaoNova, int idTrabalhador) {


    // TempoInicial is stored as local time in "yyyy/MM/dd HH:mm:ss" format, e.g. "2024/01/31
    // 08:30:15".
    Date data = Calendar.getInstance().getTime();
    SimpleDateFormat formatador = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    String sql = "INSERT INTO PesquisaSatisfacaoPendente (IdMarcacao, IdPesquisa, TempoLimite, IdTrabalhador, TempoInicial) ";
    sql += "VALUES (?, ?, ?, ?, ?)";

    SQLiteDatabase database = getHelper().getWritableDatabase();
    database.execSQL(sql, new Object[]{ idMarcacaoNova, pesquisa.getId(), String.valueOf(pesquisa.getTempoLimite()), idTrabalhador, formatador.format(data) });

    // The id read back here is discarded and the method always returns 0. If execSQL throws, this
    // point is never reached.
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

    // A pending survey is copied back only when its IdPesquisa still exists in PesquisaSatisfacao.
    // A missing key in the JSON throws JSONException to the caller.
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
        // Returns true after a failed insert whenever the survey exists; the cursor stays open on
        // this path.
        return idInserido > 0;
      }
    }

    try{
      result.close();
    }catch (Exception ex){}

    // True when the survey exists, whether or not the row was inserted.
    return idInserido > 0;
  }

  public List<PesquisaSatisfacaoPendente> pesquisasPendentes(){
    List<PesquisaSatisfacaoPendente> pesquisas = new ArrayList();

    String sql = "SELECT Id, IdMarcacao, IdPesquisa, TempoLimite, IdTrabalhador, TempoInicial FROM PesquisaSatisfacaoPendente";

    // Reads every pending survey. IdDeclaracao is not selected, so it is not set on the objects
    // returned.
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
}
