package br.com.melralin.repvpcs.dao;

import android.content.Context;
import android.os.AsyncTask;

import br.com.melralin.repvpcs.model.Campo;
import br.com.melralin.repvpcs.model.Categoria;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.CercaTrabalhador;
import br.com.melralin.repvpcs.model.CercaVirtual;
import br.com.melralin.repvpcs.model.Classificacao;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.MSGClassificacao;
import br.com.melralin.repvpcs.model.Mensageria;
import br.com.melralin.repvpcs.model.NSRTrabalhador;
import br.com.melralin.repvpcs.model.NSRinfo;
import br.com.melralin.repvpcs.model.Opcao;
import br.com.melralin.repvpcs.model.QuadroHorario;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.TrabalhadorSelfie;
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

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Coloco as Operações de cópia das tabelas temporárias para as definitivas dentro de uma Transação
 * Tipo de resultado (saída) - Boolean
 * Se houver alguma atualização que falhar retorno false
 */
public class EfetivaAtualizacaoBanco extends AsyncTask<Object, Void, Boolean>
{
	private Context context;

	/**
	 * Expects objs[0] as a Context and objs[1] as an Integer bit mask of requested updates; a
	 * different type in either slot fails the cast before the transaction starts.
	 */
	@Override
	protected Boolean doInBackground(final Object... objs)
	{
		context = (Context) objs[0];
		final int atualizacoes = (int) objs[1];
		final DatabaseManager dm = DatabaseManager.getInstance(context);

		try {
			return dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
				@Override
				public DatabaseManager.StatusTransacao call() throws Exception {

					// Only the bits 16, 8, 4, 2 and 1 are acted on below; for example, 0x7F minus
					// 64 and 32 leaves 31.
					int bitsRestantes = atualizacoes;

					// Os bits 64 e 32 não são tratados aqui, apenas descartados
					if (bitsRestantes - 64 >= 0)
						bitsRestantes -= 64;
					if (bitsRestantes - 32 >= 0)
						bitsRestantes -= 32;					

					// Trabalhador, NSRinfo and NSRTrabalhador are copied on every call whatever
					// the mask says, and this happens before the mask-driven tables.
					List<Trabalhador_TEMP> listTrabalhador_TEMP = dm.Listar(Trabalhador_TEMP.class);

					// Sucesso é true até encontrar a primeira falha
					boolean sucesso = true;
					
					// Guarda as Atualizações dos Trabalhadores
					for (int i = 0; i < listTrabalhador_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new Trabalhador(listTrabalhador_TEMP.get(i++)))) {
						// A inserção é feita na atualização do for
					}
                    
					List<NSRinfo_TEMP> listNSRinfo_TEMP = dm.Listar(NSRinfo_TEMP.class);
					
					// Guarda os NSRinfo, se houver algum que falhe paro a repetição
					for (int i = 0; i < listNSRinfo_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new NSRinfo(listNSRinfo_TEMP.get(i++)))) {
						// A inserção é feita na atualização do for
					}

					List<NSRTrabalhador_TEMP> listNSRTrabalhador_TEMP = dm.Listar(NSRTrabalhador_TEMP.class);
					
					// Guarda os NSRTrabalhador
					// Se houver a inserção de algum registro que falhar retorno no final um false
					for (int i = 0; i < listNSRTrabalhador_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new NSRTrabalhador(listNSRTrabalhador_TEMP.get(i++)))) {
						// A inserção é feita na atualização do for
					}

					// Percorre os bits das atualizações solicitadas, de 16 até 1
					for (int bit = 16; bitsRestantes > 0 && sucesso; bit /= 2) {

						// A bit is present only when the remainder is non-negative, which relies
						// on the larger bits having already been removed on earlier passes.
						int restante = bitsRestantes - bit;

						if (restante >= 0) {

							switch (bit) {
							

							case 1:

								// For bit 1 the TrabalhadorSelfie table is only cleared, and
								// nothing is copied into it.
								sucesso &= dm.DeletarConteudoCercaTrabalhador(TrabalhadorSelfie.class); 

								break;

							case 4:

								// Each group lists its temporary rows before deleting the matching
								// definitive table, then reinserts them, so the definitive table
								// ends up mirroring the temporary one.
								List<CercaVirtual_TEMP> listCercaVirtual_TEMP = dm.Listar(CercaVirtual_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(CercaVirtual.class);

								// Guarda as Cercas, se houver alguma cerca que falhar retorno false na transacao
								for (int j = 0; j < listCercaVirtual_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new CercaVirtual(listCercaVirtual_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}

								List<CercaTrabalhador_TEMP> listCercaTrabalhador_TEMP = dm.Listar(CercaTrabalhador_TEMP.class);

								sucesso &= dm.DeletarConteudoCercaTrabalhador(CercaTrabalhador.class);

								// Guarda os CercaTrabalhador, se houver algum que falhe retorno false na transacao
								for (int k = 0; k < listCercaTrabalhador_TEMP.size() && sucesso; sucesso = dm.Inserir(new CercaTrabalhador(listCercaTrabalhador_TEMP.get(k++)))) {
									// A inserção é feita na atualização do for
								}

								break;

							case 8:

								List<QuadroHorario_TEMP> listQuadroHorario_TEMP = dm.Listar(QuadroHorario_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(QuadroHorario.class);

								for (int j = 0; j < listQuadroHorario_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new QuadroHorario(listQuadroHorario_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}

								break;

							case 16:

								List<Opcao_TEMP> listOpcao_TEMP = dm.Listar(Opcao_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(Opcao.class);

								// Guarda as Opcao, apagadas previamente
								for (int j = 0; j < listOpcao_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new Opcao(listOpcao_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}

								List<Campo_TEMP> listCampo_TEMP = dm.Listar(Campo_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(Campo.class);

								// Guarda os Campo, apagados previamente
								for (int j = 0; j < listCampo_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new Campo(listCampo_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}

								List<Mensageria_TEMP> listMensageria_TEMP = dm.Listar(Mensageria_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(Mensageria.class);

								// Guarda as Mensageria, se houver alguma que falhe retorno false depois
								for (int j = 0; j < listMensageria_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new Mensageria(listMensageria_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}
								
								List<Classificacao_TEMP> listClassificacao_TEMP = dm.Listar(Classificacao_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(Classificacao.class);

								// Guarda as Classificacao, apagadas previamente
								// Se houver algum erro retorno false e ao final verifico isto e desfaço tudo
								for (int j = 0; j < listClassificacao_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new Classificacao(listClassificacao_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}

								List<Categoria_TEMP> listCategoria_TEMP = dm.Listar(Categoria_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(Categoria.class);

								// Guarda as Categoria, apagadas previamente
								// Se houver algum erro retorno false e ao final verifico isto e desfaço tudo
								for (int j = 0; j < listCategoria_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new Categoria(listCategoria_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}

								List<MSGClassificacao_TEMP> listMSGClassificacao_TEMP = dm.Listar(MSGClassificacao_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(MSGClassificacao.class);

								// Guarda os MSGClassificacao, se houver algum que falhe retorno
								// false e desfaço tudo
								for (int j = 0; j < listMSGClassificacao_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new MSGClassificacao(listMSGClassificacao_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}

								List<CategoriaTrabalhador_TEMP> listCategoriaTrabalhador_TEMP = dm.Listar(CategoriaTrabalhador_TEMP.class);

								sucesso &= dm.DeletarConteudoTabela(CategoriaTrabalhador.class);

								// Guarda os CategoriaTrabalhador, apagados previamente
								// Se houver algum erro retorno false e ao final verifico isto e desfaço tudo
								for (int j = 0; j < listCategoriaTrabalhador_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new CategoriaTrabalhador(listCategoriaTrabalhador_TEMP.get(j++)))) {
									// A inserção é feita na atualização do for
								}

								break;

							// Bit 2 lands here and is consumed without any table being touched.
							default:

								break;
							}

							// Only a matched bit lowers the mask; when the mask is below the bit value,
							// it stays as is and the loop moves on to the next smaller value.
							bitsRestantes = restante;
						}
					}
					
					// Configuracao is copied last and unconditionally, but it is skipped in
					// practice if any earlier step failed.
					List<Configuracao_TEMP> listConfiguracao_TEMP = dm.Listar(Configuracao_TEMP.class);

					// Guarda a Configuração, se houver alguma que falhe retorno false
					for (int i = 0; i < listConfiguracao_TEMP.size() && sucesso; sucesso = dm.InserirOuAtualizar(new Configuracao(listConfiguracao_TEMP.get(i++)))) {
						// A inserção é feita na atualização do for
					}

					if (sucesso) {
						return DatabaseManager.StatusTransacao.Sucesso;

					} else {
						// Gero uma exceção para fazer o Rollback
						throw new SQLException("Falha na transação - Rollback - EfetivaAtualizacaoBanco - doInBackground");
					}
				}
			}) == DatabaseManager.StatusTransacao.Sucesso;

		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
}
