package br.com.melralin.repvpcs.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.LogLocal;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.NSRinfo;
import br.com.melralin.repvpcs.model.NumeroMarcacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoCampo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoOpcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoPendente;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.NSRinfo_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;
import com.j256.ormlite.dao.Dao;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {
	
	/**
	 * Builds the survey with its fields and each field's options through three nested cursors. A
	 * missing survey row gives an empty PesquisaSatisfacao, never null. An exception at any level
	 * swaps in a new empty object, so callers get either a whole survey or an empty one.
	 */
	public PesquisaSatisfacao obterPesquisaSatisfacaoPorIdPesquisa(int idPesquisa)
	{
		PesquisaSatisfacao pesquisa = new PesquisaSatisfacao();
		
		String query = "SELECT Id, Descricao, Status, TempoLimite FROM PesquisaSatisfacao " +
				"WHERE Id = %d";
		
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase bd = getHelper().getReadableDatabase();
			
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
											
						// Only fields with Status = 1 are loaded. Options are loaded without any
						// status filter.
						query = "SELECT Id, Inicia, Status, Tipo, Titulo FROM PesquisaSatisfacaoCampo " +
								"WHERE PesquisaSatisfacao = %d and Status = 1 ";
						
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
											// Any failure while reading options throws away
											// everything built so far, not just the current field.
											pesquisa = new PesquisaSatisfacao();
										}
										finally
										{
											opcoesCursor.close();
										}	
										
										// A field is added after its options loop, even if it has
										// no options.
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
	
	/**
	 * The id is an int, so it is added directly into the SQL text.
	 */
	public void excluirPesquisaPendente(int idPesquisaPendente)
	{
		SQLiteDatabase bd = getHelper().getWritableDatabase();
		
		String query = "DELETE FROM PesquisaSatisfacaoPendente " +
				"WHERE Id = " + idPesquisaPendente;
		bd.execSQL(query);
	}
	
	/**
	 * Deletes from the database each pending survey whose time limit has passed since
	 * TempoInicial. The list it returns is the same one passed in, still holding the entries that
	 * were deleted.
	 */
	public List<PesquisaSatisfacaoPendente> excluiPesquisaQueTiveramTempoLimiteEsgotado(List<PesquisaSatisfacaoPendente> pendentes)
	{
		Date tempoAtual = Calendar.getInstance().getTime();
		Date tempoComecoPesquisa;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		for (PesquisaSatisfacaoPendente pendente : pendentes)
		{
			
			try
			{
				//Validar o tempo limite
				if (pendente.getTempoLimite().contains(":"))
				{
					// The limit must be "hours:minutes". A value without ':' or with more than two
					// parts is never expired here.
					if (pendente.getTempoLimite().split(":").length == 2)
					{
						//Tempo limite em segundos, para comparar com a diferença em segundos entre o tempoAtual e o tempo da pesquisa
						int tempoLimiteParaResponder = (Integer.parseInt(pendente.getTempoLimite().split(":")[0]) * 60 * 60) + (Integer.parseInt(pendente.getTempoLimite().split(":")[1]) * 60);
			
						// TempoInicial must match yyyy/MM/dd HH:mm:ss. A parse failure is caught
						// below, and that entry is skipped.
						tempoComecoPesquisa = sdf.parse(pendente.getTempoInicial());
						
						// The elapsed time is in whole seconds. An entry expires only when elapsed
						// time is strictly greater than the limit.
						if (tempoLimiteParaResponder < ((tempoAtual.getTime() - tempoComecoPesquisa.getTime()) / 1000))
						{
							excluirPesquisaPendente(pendente.getId());
						}
					}			
				}
			}
			catch (Exception e)
			{
				// Errors are per entry, so one bad row does not stop the rest from being checked.
				e.printStackTrace();
			}
		}
		
		return pendentes;
	}
	
	/**
	 * Returns null on failure, after writing a line with a timestamp to logNew.txt.
	 */
	public List<Trabalhador> getTodosTrabalhadores() {
		try 
		{
			return (List<Trabalhador>)Listar(Trabalhador.class);
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getTodosTrabalhadores/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Looks up by the Matricula column using the badge value. Returns null on failure.
	 */
	public Trabalhador getTrabalhadorPorCracha(String cracha) {
		
		try 
		{
			return (Trabalhador)LerObjeto(Trabalhador.class, "Matricula", cracha);
		} 
		catch (Exception e) 
		{
			String dataHora = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "getTrabalhadorPorCracha/Generic Exception; " + e.getMessage() + " - " + dataHora, true);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the date formatted by VerificaERetornaDataValida. It falls back to "01/01/1970
	 * 00:00:00" when the key is missing, the value is empty, or the read fails.
	 */
	public String getConfiguracaoDatas(String config) {
		
		Configuracao configuracao;
		
		try 
		{
			 configuracao = (Configuracao)LerObjeto(Configuracao.class, "Chave", config);
			 
			 if (config != null && configuracao != null && !configuracao.getValor().equals(""))
			 {
				String dataFormatada = CordovaApp.recuperaInstancia().VerificaERetornaDataValida(configuracao.getValor());
				 
				return dataFormatada;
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
			
		try 
		{
			Dao<Marcacao, Integer> dao = getHelper().getMarcacaoDao();		
			
			// Sorting by Id descending and taking the first row gives the most recent mark, or
			// null if there is none.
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

	/**
	 * Returns the Numero of the row with the largest Id, or 0 when the table is empty or the read
	 * fails.
	 */
	public int getUltimaNumeroMarcacao() {		
		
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
	
	/**
	 * Returns the highest NSRinfo Id. Only when the flag is the exact string "true" does the TEMP
	 * table's highest Id also count, and the larger of the two wins. It returns 0 when both tables
	 * are empty or on any error.
	 */
	public int getNextNSR(String nsrFirstIsZero) {
		
		try 
		{
			Dao<NSRinfo, Integer> dao = getHelper().getNsrInfoDao();				
			NSRinfo nsrInfo = dao.queryBuilder().orderBy("Id", false).queryForFirst();
			fechaTransacao(getHelper().getNsrInfoDao());
			
			int idNsrInfo = (nsrInfo != null)? nsrInfo.getId() : 0;
			
			if("true".equals(nsrFirstIsZero)) {
				Dao<NSRinfo_TEMP, Integer> dao_temp = getHelper().getNSRinfo_TEMPDao();				
				NSRinfo_TEMP nsrInfoTEMP = dao_temp.queryBuilder().orderBy("Id", false).queryForFirst();
				fechaTransacao(getHelper().getNSRinfo_TEMPDao());	
				
				int idNsrInfoTEMP = (nsrInfoTEMP == null)? 0 : nsrInfoTEMP.getId();
						
				// Whichever table holds the larger Id decides the result. This keeps the value
				// from going backwards when TEMP is ahead.
				idNsrInfo = (idNsrInfo > idNsrInfoTEMP) ? idNsrInfo : idNsrInfoTEMP;
			}
			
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
	
	/**
	 * Reports success only when create says at least one row was written. Exceptions give false
	 * after being logged to logNew.txt.
	 */
	public boolean GravaLogLocal(String evento, String detalhe, String data, String tipoLog) {		
		
		try 
		{
			LogLocal item = new LogLocal(tipoLog, data, evento, detalhe);
			Dao<LogLocal, Integer> dao = getHelper().getLogLocalDao();
			
			int item_atual_id = dao.create(item);
			
			boolean retorno = (item_atual_id > 0);			
		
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
		
	/**
	 * Sorted by Prioridade ascending, so the lowest value comes first. On error the result is an
	 * empty list, never null.
	 */
	public List<WebService> ListarWebServices()
	{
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
			// Runs whether or not the query failed.
			fechaTransacao(getHelper().getWebServerDao());
		}
		
		return retorno;
	}
	
	/**
	 * Return codes are 1 for created, 2 for updated, 0 when the status reports neither, and -1 on
	 * error.
	 */
	public int insereOuAtualizaTrabalhador_TEMP(Trabalhador_TEMP item) {
		int retorno = 0;
		
		try 
		{
			Dao<Trabalhador_TEMP, Integer> dao = getHelper().getTrabalhador_TEMPDao();
			
			// createOrUpdate decides between insert and update by the item's id.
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
	
	/**
	 * Returns an empty array when the table has no rows. JSON errors propagate to the caller.
	 */
	public JSONArray obterPesquisasPendentes() throws JSONException
	{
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
					// Both time columns are read with getInt here.
					item.put("TempoInicial", cursor.getInt(5));
					item.put("TempoLimite", cursor.getInt(6));
					
					retorno.put(item);
				}
				while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return retorno;
	}
	
	/**
	 * Child tables are cleared before their parents: pending surveys, then options, then fields,
	 * then surveys.
	 */
	public boolean deleteAllPesquisaSatisfacao()
	{
		SQLiteDatabase bd = getHelper().getReadableDatabase();
		
		bd.execSQL("DELETE FROM PesquisaSatisfacaoPendente");
		bd.execSQL("DELETE FROM PesquisaSatisfacaoOpcao");
		bd.execSQL("DELETE FROM PesquisaSatisfacaoCampo");
		bd.execSQL("DELETE FROM PesquisaSatisfacao");
		
		return false;
	}
}
