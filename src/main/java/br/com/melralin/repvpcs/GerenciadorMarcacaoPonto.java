/*
 * Saves and updates time-clock records in the local database and returns a boolean to the caller.
 * Most methods follow one pattern: they take the DatabaseManager from getInstance(context), put
 * one or more writes in a Callable, run it through executarComoTransacao, and return true for a
 * successful StatusTransacao. A failed write inside the Callable either throws SQLException or
 * returns Falha. Exceptions are caught and most are logged to logNew.txt. The class keeps no state
 * of its own. gravaInfoRegistro writes values to rel.txt in the order that the fixed list
 * positions of recadastraInfoRelogio read them (0-9 and 39-46).
 */
package br.com.melralin.repvpcs;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.MarcacaoPendente;
import br.com.melralin.repvpcs.model.NSRinfo;
import br.com.melralin.repvpcs.model.NumeroMarcacao;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.RelogioNSR;
import br.com.melralin.repvpcs.model.Selfie;
import br.com.melralin.repvpcs.model.TrabalhadorSelfie;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import br.com.praxio.repvpcs.R;

import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Classe que centraliza todas as funções de envio e insercao de registros
 * retornando para o Cordova.app os dados via método CallbackContext.
 */
public final class GerenciadorMarcacaoPonto {

    /**
     * Private and empty so the class cannot be created; every member is static and is called on
     * the class.
     */
    private GerenciadorMarcacaoPonto()
    {

    }

    /**
     * Cria o objeto de NSR e começa a transação de inserção do NSR no banco.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param dadosMarcacao Objeto de NSR em JSON.
     * @return A possibilidade de inserção.
     */
    static public boolean insereNSR(final Context context, final String dadosMarcacao) {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = DatabaseManager.StatusTransacao.Sucesso;

            // Gson reads the JSON text into an NSRinfo before any database work starts, so
            // malformed JSON throws outside the transaction and reaches the catch below, which
            // returns false.
            final NSRinfo nsr = new Gson().fromJson(dadosMarcacao, NSRinfo.class);

            // The insert runs inside the Callable so executarComoTransacao controls the
            // transaction around it; the status it returns replaces the placeholder Sucesso set
            // above.
            status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // VerificaSeAtualizando() is read when the Callable runs, not when this method
                    // is entered, so the flag passed to dm.insereNSR reflects the app state at
                    // commit time.
                    if (!dm.insereNSR(nsr, CordovaApp.recuperaInstancia().VerificaSeAtualizando())) {
                        // A false result becomes an exception, so the Callable never returns
                        // Sucesso for a failed insert. Whether executarComoTransacao rethrows it
                        // or turns it into a status, this method ends up returning false.
                        throw new SQLException("Falha na transação - Rollback - GerenciadorMarcacaoPonto - insereNSR");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });

            // Only Sucesso maps to true; any other status returned by executarComoTransacao gives
            // false.
            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The third argument is true here and in the other catch blocks, and the message adds
            // the exception text after a fixed prefix shared by several methods in this class.
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }
        return retorno;
    }

    /**
     * Cria o objeto de NumeroMarcacarao e começa a transação de inserção do NumeroMarcacao no banco.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param objNumeroMarcacao NumerMarcacao em JSON.
     * @return A possibilidade de inserção.
     */
    static  public boolean insertOrUpdateMarcacoesId(final Context context, final  String objNumeroMarcacao) {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = DatabaseManager.StatusTransacao.Sucesso;
            // Same parsing step as insereNSR: invalid JSON fails here, before the transaction, and
            // the method returns false.
            final NumeroMarcacao numeroMarcacao = new Gson().fromJson(objNumeroMarcacao, NumeroMarcacao.class);

            status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>()
            {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // InserirOuAtualizar is used, so calling this twice with the same
                    // NumeroMarcacao goes to the same DatabaseManager upsert call rather than to a
                    // separate insert.
                    if (!dm.InserirOuAtualizar(numeroMarcacao)) {
                        throw new SQLException("Falha na transação insertOrUpdateMarcacoesId - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });

            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }
        return retorno;
    }

    /**
     * Inicia o salvamento do WebService no bd.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param objWebService WebService a ser salvo.
     * @return A possibilidade de inserção.
     */
    static public boolean insereOuAtualizaWebService(final Context context, final WebService objWebService)
    {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = DatabaseManager.StatusTransacao.Sucesso;

            status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>()
            {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // The WebService object arrives already built, so unlike the JSON-based
                    // methods no parsing can fail before the transaction starts.
                    if (!dm.InserirOuAtualizar(objWebService)) {
                        throw new SQLException("Falha na transação insereOuAtualizaWebService - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });

            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }
        return retorno;
    }

    /**
     *
     * Inicia o salvamento da marcação no bd.
     * @param idRelogio ID do registrador.
     * @param idTrabalhador ID do usuário
     * @param marcacao Marcação em JSON
     * @param prontoEnviar Se a marcação está pronta para envio para o servidor
     * @return A possibilidade de inserção.
     */
    static public boolean insertMarcacao(final Context context, final String marcacao, final int idTrabalhador, final int idRelogio, final int prontoEnviar) {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            // The punch JSON is parsed first; the fields set below then override whatever the JSON
            // held for them.
            final MarcacaoNova marcacaoNova = new Gson().fromJson(marcacao, MarcacaoNova.class);
            try
            {
                // Copies the stored FusoHorario setting into the punch. If the key is missing or
                // the lookup throws, the empty catch ignores it and the fuso value from the JSON,
                // if any, stays.
                marcacaoNova.setFuso(dm.getConfiguracao("FusoHorario").getValor());
            }catch (Exception e)
            {

            }
            // Trabalhador, relógio, prontoEnviar, statusTela "0" and both attempt counters at 0
            // are always taken from the arguments and constants, so a new punch starts with no
            // send attempts even if the JSON carried other values.
            marcacaoNova.setTrabalhadorID(idTrabalhador);
            marcacaoNova.setRelogioID(idRelogio);
            marcacaoNova.setStatusTela("0");
            marcacaoNova.setProntoEnviar(prontoEnviar);
            marcacaoNova.setTentativaEnvioMarc(0);
            marcacaoNova.setTentativaServico(0);

            // An empty string from retornaHoraValida(true) means no valid time is available; the
            // hour and log text from the JSON are then kept unchanged.
            if (!ClockService.recuperaInstancia().retornaHoraValida(true).isEmpty())
            {
                // Takes the second space-separated token and removes colons. For example, a value
                // "X 08:15:30" gives hora "081530". A value without a space makes index 1 throw,
                // and the outer catch returns false.
                marcacaoNova.setHora(ClockService.recuperaInstancia().retornaHoraValida(true).split(" ")[1].replace(":",""));
                // Appends the full time string to the existing log text. If getLogHoraLoc() is
                // null, Java string concatenation puts the literal text "null" in front.
                marcacaoNova.setLogHoraLoc(marcacaoNova.getLogHoraLoc()+ ClockService.recuperaInstancia().retornaHoraValida(true));
            }

            DatabaseManager.StatusTransacao status = DatabaseManager.StatusTransacao.Sucesso;

            status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>()
            {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // Inserir, not InserirOuAtualizar, is used here, so each call asks for a new
                    // row for this punch.
                    if (!dm.Inserir(marcacaoNova)) {
                        throw new SQLException("Falha na transação insertMarcacao - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });

            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }

        return retorno;
    }

    /**
     * Insere ou atualiza uma configuração no BD.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param configuracao Configuração a ser inserida.
     * @return Possibilidade de inserção ou atualização.
     */
    static public boolean insereOuAtualizaConfiguracao(final Context context, final Configuracao configuracao) {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            // The transaction status is taken directly from executarComoTransacao; there is no
            // placeholder value as in the methods above.
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>()
            {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    if (!dm.InserirOuAtualizar(configuracao)) {
                        // The exception text names insertMarcacao, so a log line with that text
                        // can come from this method as well.
                        throw new SQLException("Falha na transação insertMarcacao - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });

            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }
        return retorno;
    }

    /**
     * Inicia o salvamento da marcação pendente no bd.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param idMarcacao ID da marcação pendente.
     * @param idTrabalhador ID usuário
     * @return A possibilidade de inserção.
     */
    static public boolean insertOrUpdateMarcacoesPendenteId(final Context context, final int idMarcacao, final int idTrabalhador) {
        boolean retorno = false;
        try {

            final DatabaseManager dm = DatabaseManager.getInstance(context);
            // The pending-punch record is built only from the two ids; no other field is set
            // before the upsert.
            final MarcacaoPendente marcacaoPendenteBanco = new MarcacaoPendente(idMarcacao,idTrabalhador);

            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // Upserts by the DatabaseManager rules, so calling again with the same ids
                    // goes to the same InserirOuAtualizar call rather than to a separate insert.
                    if (!dm.InserirOuAtualizar(marcacaoPendenteBanco)) {
                        throw new SQLException("Falha na transação insertOrUpdateMarcacoesId - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }

        return retorno;
    }

    /**
     * Atualiza a classificação da marcação.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param idMarcacao ID da marcação a ser atualizada.
     * @param idClassificacao ID da classificação a ser atualizada.
     * @return A possibilidade de atualização (true ou false).
     */
    static public boolean classificaMarcacao(final Context context, final int idMarcacao, final int idClassificacao)
    {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    boolean atualizou = false;
                    // Both ids must be positive before the database is touched. For example,
                    // idClassificacao 0 leaves atualizou false, the Callable throws, and the
                    // method returns false without any update.
                    if (idMarcacao > 0 && idClassificacao > 0) {
                        atualizou = dm.AlteraClassificacaoMarcacao(idMarcacao, idClassificacao);
                    }
                    if (!atualizou) {
                        throw new SQLException("Falha na transação classificaMarcacao - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }
        return retorno;
    }

    /**
     * Atualiza o status da marcação.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param idMarcacao ID da marcação.
     * @param status Status da marcação.
     * @return A possibilidade de atualização (true ou false).
     */
    static public boolean AlteraStatusMarcacao(final Context context,final int idMarcacao, final String status)
    {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            String statustela = status;
            // Status strings of 18 characters or more are cut to the first 18 characters plus the
            // last one. For example, 20 characters "ABCDEFGHIJKLMNOPQRST" become
            // "ABCDEFGHIJKLMNOPQR" + "T", which is 19 characters. Exactly 18 characters also
            // become 19, with the final character appearing twice.
            if (statustela.length() >= 18) {
                statustela = statustela.substring(0, 18) + statustela.substring(statustela.length() - 1, statustela.length());
            }

            // The Callable needs a final copy because statustela is reassigned above.
            final String finalStatustela = statustela;
            DatabaseManager.StatusTransacao stat = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    if (!dm.AlteraStatusTelaMarcacao(idMarcacao, finalStatustela)) {
                        // The log shows the original status argument, not the shortened value sent
                        // to the database.
                        CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no AlteraStatusMarcacao(GerenciadorMarcacao) idMarc+" + idMarcacao + " tela+ " + status, true);
                        throw new SQLException("Falha na transação AlteraStatusMarcacao - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
            retorno = (stat == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no AlteraStatusMarcacao: " + ex.getMessage(), true);
            retorno = false;
        }
        return retorno;
    }

    /**
     * Atualiza o status do registrador.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param idRelogioNSR ID do NSR do registrador.
     * @param marcEnviada Status da marcação.
     * @return A possibilidade de atualização (true ou false).
     */
    static public boolean AlteraEnviadoRelogioNSR(final Context context, final int idRelogioNSR, final boolean marcEnviada)
    {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>()
            {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // marcEnviada is passed straight through to DatabaseManager; this method adds
                    // no checks on the id.
                    if (!dm.AlteraEnviadoRelogioNSR(idRelogioNSR, marcEnviada)) {
                        // The exception text names classificaMarcacao, so a log line with that
                        // text can also come from this method, from ResetaMarcacoes or from
                        // cercaMarcacao.
                        throw new SQLException("Falha na transação classificaMarcacao - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });

            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }

        return retorno;
    }

    /**
     * Reseta as marcações.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @return A possibilidade da reinicialização.
     */
    static public boolean ResetaMarcacoes(final Context context)
    {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>()
            {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // The whole reset is one DatabaseManager call inside a single transaction; a
                    // false result throws, so nothing here reports partial work.
                    if (!dm.ResetaMarcacoes()) {
                        throw new SQLException("Falha na transação classificaMarcacao - Rollback");
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });

            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }

        return retorno;
    }

    /**
     * Insere o modelo de Selfie no BD.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param trabSelfieBanco Modelo de Selfie.
     * @return A possibilidade de inserção.
     */
    static public boolean InsertStatusSelfie(final Context context, final TrabalhadorSelfie trabSelfieBanco)
    {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    if (!dm.InserirOuAtualizar(trabSelfieBanco)) {
                        throw new SQLException("Falha na transação InserirOuAtualizarTrablhadorSelfie - Rollback");
                    }

                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
            // Success here means any status other than Falha, not only Sucesso, unlike most
            // methods in this class.
            retorno = (status != DatabaseManager.StatusTransacao.Falha);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }
        return retorno;
    }

    /**
     * Atualiza a cerca da marcação realizada.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param idMarcacao ID da marcação.
     * @param idCerca ID da Cerca utilizada na marcação.
     * @return A possibilidade de atualização.
     */
    static public boolean cercaMarcacao(final Context context, final int idMarcacao, final int idCerca)
    {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // idCerca is not range-checked, unlike the ids in classificaMarcacao; any
                    // value is passed to AlteraCercaMarcacao.
                    if (!dm.AlteraCercaMarcacao(idMarcacao, idCerca)) {
                        throw new SQLException("Falha na transação classificaMarcacao - Rollback");
                    }

                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren: " + ex.getMessage(), true);
            retorno = false;
        }

        return retorno;
    }

    /**
     * Verifica se o funcionário(trabalhador) está listado entre os usuários aptos a registrar
     * a atividade realizada dentro da marcação.
     *
     * @param context  Contexto no qual o processo foi chamado.
     * @param idTrab   Id do Trabalhador (Funcionário).
     * @param idMarcacao Id da marcação das atividades.
     * @return Se o usuário está ou não apto a registrar uma marcação com sua atividade.
     */
    static public boolean consultaAtividadeFunc(final Context context, final int idTrab, final int idMarcacao)
    {
        boolean retorno = false;
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // The query runs inside a transaction although it only reads; the list it
                    // returns decides the result below.
                    List<MarcacaoNova> marcacoesLista = dm.getCategoriasTrabalhador(idTrab, idMarcacao);

                    // A null or empty list gives Sucesso and so true; one or more rows give Falha
                    // and so false. For example, a query that finds 2 rows makes the method return
                    // false.
                    if (marcacoesLista == null) {
                        return DatabaseManager.StatusTransacao.Sucesso;
                    } else if (marcacoesLista != null && marcacoesLista.size() == 0) {
                        return DatabaseManager.StatusTransacao.Sucesso;
                    } else {
                        return DatabaseManager.StatusTransacao.Falha;
                    }
                }
            });
            // Falha here comes from the query result, not from an error, so false can mean either
            // rows found or an exception.
            retorno = (status == DatabaseManager.StatusTransacao.Sucesso);
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no geren(verificaAtividadeFunc): " + ex.getMessage(), true);
            retorno = false;
        }

        return retorno;
    }

    static public void enviaLogServidorUpdate(Context context) {
    }

    /**
     *
     * Reinsere dados cedidos de relógios já registrados no sistema sem a exclusão e reinserção.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param dados Lista de valores do relógio, indexada por posição.
     * @return Se a transação não falhou.
     */
    static public boolean recadastraInfoRelogio( Context context, List<String> dados)
    {
        boolean retorno = false;

        // faz a transação com o banco desse relogio
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            // A final alias lets the anonymous Callable read the list.
            final List<String> d = dados;
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // One Configuracao instance is reused for every setting: key and value are
                    // overwritten before each InserirOuAtualizar call.
                    Configuracao configuracao = new Configuracao();
                    boolean tudoOk = true;
                    // grava no banco as infos essenciais
                    configuracao.setChave("logEnviadoSucesso");
                    configuracao.setValor(d.get(0));
                    // &= has no short-circuit, so every later write still runs after one fails;
                    // tudoOk only records whether any write returned false.
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("logVazio");
                    configuracao.setValor(d.get(1));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("UsaGps");
                    configuracao.setValor(d.get(2));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("MarcacoesReenviadas");
                    // MarcacoesReenviadas is read from position 46, so the list needs at least 47
                    // entries. A shorter list throws IndexOutOfBoundsException, and the catch
                    // returns false.
                    configuracao.setValor(d.get(46));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("AtualizacaoRelogio");
                    configuracao.setValor(d.get(3));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("requerFoto");
                    configuracao.setValor(d.get(4));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("fotoDadosMobile");
                    configuracao.setValor(d.get(5));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("FusoHorario");
                    configuracao.setValor(d.get(6));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("HorarioVerao");
                    configuracao.setValor(d.get(7));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("InicioHorarioVerao");
                    configuracao.setValor(d.get(8));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    configuracao.setChave("FimHorarioVerao");
                    configuracao.setValor(d.get(9));
                    tudoOk &= dm.InserirOuAtualizar(configuracao);

                    // Positions 18 to 38 fill the Relogio in constructor order, and positions 18,
                    // 22, 36 and 38 must be integer text. A value such as "" throws
                    // NumberFormatException, which ends in false. Positions 10 to 17 are not read
                    // by this method.
                    final Relogio relogioBanco = new Relogio(Integer.parseInt(d.get(18)),
                            d.get(19), d.get(20), d.get(21),
                            Integer.parseInt(d.get(22)), d.get(23), d.get(24),
                            d.get(25), d.get(26), d.get(27),
                            d.get(28), d.get(29), d.get(30),
                            d.get(31), d.get(32), d.get(33),
                            d.get(34), d.get(35), Integer.parseInt(d.get(36)),
                            d.get(37), Integer.parseInt(d.get(38)));

                    tudoOk &= dm.InserirOuAtualizar(relogioBanco);

                    final WebService webserviceBanco = new WebService();
                    // Positions 39 to 43 hold one WebService; 39 and 43 are parsed as integers.
                    webserviceBanco.setId(Integer.parseInt(d.get(39)));
                    webserviceBanco.setURL(d.get(40));
                    webserviceBanco.setUsuario(d.get(41));
                    webserviceBanco.setSenha(d.get(42));
                    webserviceBanco.setPrioridade(Integer.parseInt(d.get(43)));

                    tudoOk &= dm.InserirOuAtualizar(webserviceBanco);

                    final NSRinfo nsr = new NSRinfo();
                    nsr.setId(Integer.parseInt(d.get(44)));
                    // Only position 45 is checked for null, and a null gives NSR number 0; a null
                    // at 44 still throws in parseInt.
                    nsr.setNumeroNSR((d.get(45) != null ? Integer.parseInt(d.get(45)) : 0));

                    tudoOk &= dm.InserirOuAtualizar(nsr);


                    // A failed write returns Falha instead of throwing, so the Callable ends
                    // normally and the caller sees false through the status check.
                    if (!tudoOk) {
                        return DatabaseManager.StatusTransacao.Falha;
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
            // Any status other than Falha counts as success.
            retorno = (status != DatabaseManager.StatusTransacao.Falha);
        } catch (Exception ex) {
            // Exceptions end the method here without printing or logging, unlike most methods in
            // this class.
            return false;
        }

        return retorno;
    }

    /**
     *
     * Grava em um arquivo as informações cedidas às do uso do registrador para sua reestruturação numa eventual
     * alteração ou atualização de sistema.
     *
     * @param ctx Contexto no qual o processo foi chamado.
     * @return Se a transação não falhou.
     */
    static public boolean gravaInfoRegistro(final Context ctx)
    {
        boolean retorno = false;

        // permite a transação com o banco desse relogio
        try {
            final DatabaseManager dm = DatabaseManager.getInstance(ctx);
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // The folder for rel.txt comes from a string resource, so every write below
                    // goes to that path with the same file name.
                    String CAMINHO_RESTAURAR_RELOGIO = ctx.getString(R.string.CAMINHO_RESTAURAR_RELOGIO);

                    // grava no arquivo as infos essenciais
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("logEnviadoSucesso") != null ? dm.getConfiguracao("logEnviadoSucesso").getValor() : "0")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("logVazio") != null ? dm.getConfiguracao("logVazio").getValor() : "1")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("UsaGps") != null ? dm.getConfiguracao("UsaGps").getValor() : "")));
                    // The date keys use getConfiguracaoDatas, whose result is written as is
                    // instead of through getValor; a missing date writes the fixed fallback text.
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracaoDatas("AtualizacaoRelogio") != null ? dm.getConfiguracaoDatas("AtualizacaoRelogio") : "16/08/1970 09:12:57")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("requerFoto") != null ? dm.getConfiguracao("requerFoto").getValor() : "")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("fotoDadosMobile") != null ? dm.getConfiguracao("fotoDadosMobile").getValor() : "")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("FusoHorario") != null ? dm.getConfiguracao("FusoHorario").getValor() : "-3")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("HorarioVerao") != null ? dm.getConfiguracao("HorarioVerao").getValor() : "")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracaoDatas("InicioHorarioVerao") != null ? dm.getConfiguracaoDatas("InicioHorarioVerao") : "16/08/1970 09:12:57")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracaoDatas("FimHorarioVerao") != null ? dm.getConfiguracaoDatas("FimHorarioVerao") : "16/08/1970 09:12:57")));

                    // selectRelogioNSR receives the same folder before any Relogio field is
                    // written.
                    dm.selectRelogioNSR(CAMINHO_RESTAURAR_RELOGIO);
                    // If no Relogio is stored and this returns null, the getId() call below throws
                    // and the method returns false.
                    Relogio relogioBanco = dm.getRelogio();

                    // The next 21 writes follow the order of the Relogio constructor arguments
                    // that recadastraInfoRelogio reads from positions 18 to 38.
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(relogioBanco.getId()));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(relogioBanco.getNumeroSerie()));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getDescricao() != null ? relogioBanco.getDescricao() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getCNPJ() != null ? relogioBanco.getCNPJ() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(String.valueOf(relogioBanco.getIdEmpresa()) != "" ? String.valueOf(relogioBanco.getIdEmpresa()) : "0"));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getNomeEmpresa() != null ? relogioBanco.getNomeEmpresa() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getCep() != null ? relogioBanco.getCep() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getLogradouro() != null ? relogioBanco.getLogradouro() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getComplemento() != null ? relogioBanco.getComplemento() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getNumero() != null ? relogioBanco.getNumero() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getBairro() != null ? relogioBanco.getBairro() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getCidade() != null ? relogioBanco.getCidade() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getUF() != null ? relogioBanco.getUF() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getCpfResponsavel() != null ? relogioBanco.getCpfResponsavel() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getNomeResponsavel() != null ? relogioBanco.getNomeResponsavel() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getEmailResponsavel() != null ? relogioBanco.getEmailResponsavel() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getDDD() != null ? relogioBanco.getDDD() : ""));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getFoneResponsavel() != null ? relogioBanco.getFoneResponsavel() : ""));
                    // Ids of zero or less are written as "0" so the field always holds integer
                    // text.
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getIdResponsavel() > 0 ? String.valueOf(relogioBanco.getIdResponsavel()) : "0"));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",(relogioBanco.getSenha() != null ? relogioBanco.getSenha() : ""));
                    // A constant 1 is written as the last Relogio field, whatever is stored.
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf( 1));

                    // Every WebService row adds five values. recadastraInfoRelogio reads exactly
                    // one block at positions 39 to 43, so each extra row moves every later
                    // position by 5.
                    List<WebService> lWS = dm.Listar(WebService.class);
                    for( WebService w : lWS )
                    {
                        ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(w.getId()));
                        ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",w.getURL());
                        ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",w.getUsuario());
                        ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",w.getSenha());
                        ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(w.getPrioridade()));
                    }

                    // Each NSRinfo row adds two values, read back at positions 44 and 45; extra
                    // rows move the following values by 2.
                    List<NSRinfo> lNSR = dm.Listar(NSRinfo.class);
                    for( NSRinfo n : lNSR )
                    {
                        ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(n.getId()));
                        ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(n.getNumeroNSR()));
                    }
                    // Written after the NSR values, at the place recadastraInfoRelogio reads as
                    // position 46.
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("MarcacoesReenviadas") != null ? dm.getConfiguracao("MarcacoesReenviadas").getValor() : "")));

                    // These three keys are written after position 46 and recadastraInfoRelogio
                    // does not read them.
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("RequerQRCode") != null ? dm.getConfiguracao("RequerQRCode").getValor() : "")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("RequerMoldura") != null ? dm.getConfiguracao("RequerMoldura").getValor() : "")));
                    ServicoArquivo.gravaEmArquivo(CAMINHO_RESTAURAR_RELOGIO, "rel.txt",String.valueOf(( dm.getConfiguracao("EsqueciCracha") != null ? dm.getConfiguracao("EsqueciCracha").getValor() : "")));

                    // The Callable only reads from the database, so it returns Sucesso whenever no
                    // exception was thrown.
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
            // Any status other than Falha counts as success.
            retorno = (status != DatabaseManager.StatusTransacao.Falha);
        } catch (Exception ex) {
            // Errors such as a missing Relogio or a failed file write return false with no log
            // entry.
            return false;
        }

        return retorno;
    }

    /**
     *
     * Insere ou apaga do BD um relógio, com suas informações pertinentes (NSR e WebService).
     *
     * @param ctx Contexto no qual o processo foi chamado.
     * @param dados Lista de valores do relógio, indexada por posição.
     * @param Inserir Para Inserir ou apagar o relógio do BD (insercao = true, exclusao = false).
     * @return A possibilidade de inserção no BD.
     */
    static public boolean InsereApagaRelogio( Context ctx, List<String> dados, boolean Inserir )
    {
        boolean retorno = false;

        try {
            final DatabaseManager dm = DatabaseManager.getInstance(ctx);
            final List<String> d = dados;
            DatabaseManager.StatusTransacao status = dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    boolean tudoOk = true;
                    // Inserir is captured by the anonymous class, so it must stay effectively
                    // final.
                    if (Inserir) {
                        // insertRelogioNSR receives the whole list, while the next steps read
                        // fixed positions from the same list.
                        tudoOk &= dm.insertRelogioNSR(d);

                        // Uses the same positions 18 to 38 and integer parsing as
                        // recadastraInfoRelogio, so the list needs at least 44 entries for this
                        // branch.
                        final Relogio relogioBD = new Relogio(Integer.parseInt(d.get(18)),
                                d.get(19), d.get(20), d.get(21),
                                Integer.parseInt(d.get(22)), d.get(23), d.get(24),
                                d.get(25), d.get(26), d.get(27),
                                d.get(28), d.get(29), d.get(30),
                                d.get(31), d.get(32), d.get(33),
                                d.get(34), d.get(35), Integer.parseInt(d.get(36)),
                                d.get(37), Integer.parseInt(d.get(38)));

                        tudoOk &= dm.InserirOuAtualizar(relogioBD);

                        final WebService webserviceBD = new WebService();
                        webserviceBD.setId(Integer.parseInt(d.get(39)));
                        webserviceBD.setURL(d.get(40));
                        webserviceBD.setUsuario(d.get(41));
                        webserviceBD.setSenha(d.get(42));
                        webserviceBD.setPrioridade(Integer.parseInt(d.get(43)));

                        // This branch writes no Configuracao and no NSRinfo, unlike
                        // recadastraInfoRelogio.
                        tudoOk &= dm.InserirOuAtualizar(webserviceBD);
                    } else {
                        // The delete branch empties the Relogio, WebService and RelogioNSR tables
                        // in that order; the NSRinfo and Configuracao tables are not touched.
                        tudoOk &= true & dm.DeletarConteudoTabela(Relogio.class);

                        tudoOk &= true & dm.DeletarConteudoTabela(WebService.class);

                        tudoOk &= dm.DeletarConteudoTabela(RelogioNSR.class);
                    }

                    // As in recadastraInfoRelogio, a failed step returns Falha rather than
                    // throwing.
                    if (!tudoOk) {
                        return DatabaseManager.StatusTransacao.Falha;
                    }
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
            // Any status other than Falha counts as success.
            retorno = (status != DatabaseManager.StatusTransacao.Falha);
        } catch (Exception ex) {
            // Errors, including bad integer text in the insert branch, return false without
            // logging.
            return false;
        }

        return retorno;
    }

    /**
     * Insere a Selfie tirada na marcação.
     *
     * @param context Contexto no qual o processo foi chamado.
     * @param idMarcacao ID da marcação.
     * @param nomeSelfie Nome da foto tirada.
     * @param status Status da selfie.
     * @return Sempre true; falhas são apenas registradas em log.
     */
    static public boolean inserirSelfie(final Context context, final int idMarcacao, final String nomeSelfie, final int status)
    {

        try {
            final DatabaseManager dm = DatabaseManager.getInstance(context);
            // The photo name is stored as received. Its size or format is not checked here.
            final Selfie sf = new Selfie(idMarcacao, status, nomeSelfie);
            // The status returned by executarComoTransacao is discarded.
            dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
                public DatabaseManager.StatusTransacao call() throws Exception {
                    // The result of dm.inserirSelfie is not checked, so the Callable reports
                    // Sucesso whatever it returns.
                    dm.inserirSelfie(sf);
                    return DatabaseManager.StatusTransacao.Sucesso;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro no inserirSelfie: " + ex.getMessage(), true);
        }

        // Reached both after success and after a logged exception, so callers cannot tell from the
        // result whether the selfie was saved.
        return true;
    }
}
