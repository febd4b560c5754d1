/*
 * Empties the temporary tables in one call to the DatabaseManager transaction helper and reports
 * whether every deletion succeeded. doInBackground reads the Context, gets the shared
 * DatabaseManager, and runs a Callable that deletes each table and returns Sucesso or Falha. The
 * task returns true only when that status equals Sucesso; any exception yields false.
 */
package br.com.melralin.repvpcs.dao;

import android.content.Context;
import android.os.AsyncTask;

import br.com.melralin.repvpcs.model_temp.Campo_TEMP;
import br.com.melralin.repvpcs.model_temp.CategoriaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.Categoria_TEMP;
import br.com.melralin.repvpcs.model_temp.CercaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.CercaVirtual_TEMP;
import br.com.melralin.repvpcs.model_temp.Classificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;
import br.com.melralin.repvpcs.model_temp.MSGClassificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Mensageria_TEMP;
import br.com.melralin.repvpcs.model_temp.NSRTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.NSRinfo_TEMP;
import br.com.melralin.repvpcs.model_temp.Opcao_TEMP;
import br.com.melralin.repvpcs.model_temp.QuadroHorario_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;

import java.util.concurrent.Callable;

/**
 * Coloco as Operações Deletar das tabelas temporárias dentro de uma Transação
 * Tipo de resultado (saída) - Boolean
 * Se houver alguma deleção que falhar retorno Falha na transação
 */
public class DeletaTabelasBanco extends AsyncTask<Context, Void, Boolean>
{
	private Context context;


	@Override
	protected Boolean doInBackground(Context... context)
	{
		// Only the first argument is read; calling execute with no Context throws here, before the
		// try block.
		this.context = context[0];
		final DatabaseManager dm = DatabaseManager.getInstance(this.context);

		try {
			return dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
				@Override
				public DatabaseManager.StatusTransacao call() throws Exception {

					boolean statusDeletar = true;
					
					// The &= operator does not short-circuit, so every later deletion still runs
					// after one fails and the flag just stays false, e.g. true & false & true
					// gives false.
					statusDeletar &= dm.DeletarConteudoTabela(Trabalhador_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(NSRTrabalhador_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(NSRinfo_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(Opcao_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(Campo_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(Mensageria_TEMP.class);
					statusDeletar &= dm.DeletarConteudoTabela(Classificacao_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(Categoria_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(MSGClassificacao_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(CategoriaTrabalhador_TEMP.class);	
					statusDeletar &= dm.DeletarConteudoTabela(QuadroHorario_TEMP.class);
					statusDeletar &= dm.DeletarConteudoTabela(CercaVirtual_TEMP.class);
					// This table is cleared through DeletarConteudoCercaTrabalhador instead of
					// DeletarConteudoTabela.
					statusDeletar &= dm.DeletarConteudoCercaTrabalhador(CercaTrabalhador_TEMP.class);
					statusDeletar &= dm.DeletarConteudoTabela(Configuracao_TEMP.class);
					
					// A single failed deletion among the fourteen turns the whole result into
					// Falha.
					if (!statusDeletar) {

						return DatabaseManager.StatusTransacao.Falha;

					} else {

						return DatabaseManager.StatusTransacao.Sucesso;
					}
				}
			}) == DatabaseManager.StatusTransacao.Sucesso;

		} catch (Exception e) {
			// Exceptions from the manager or the Callable are printed and reported as false, the
			// same result as a Falha status.
			e.printStackTrace();

			return false;
		}
	}
}
