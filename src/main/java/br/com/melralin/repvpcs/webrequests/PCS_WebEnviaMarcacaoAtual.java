package br.com.melralin.repvpcs.webrequests;

import android.content.Context;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.MarcacaoNova;

/**
 * Envia ao servidor, logo após a gravação, a marcação informada, se ainda estiver pendente; usa o
 * mesmo envio de PCS_WebEnviaMarcacoes. Se falhar, ela fica para o envio periódico. Ao terminar,
 * desfaz o aviso de envio em andamento que a página deu com mudaFlagMarcacao.
 */
public class PCS_WebEnviaMarcacaoAtual {

    /**
     * This returns true only if this marcação was sent now; missing, already sent, not ready or
     * failed all return false.
     */
    public boolean EnviaMarcAtual(int idMarcacao, Context ctx) {
        // The finally block clears the sending flag on every path, including the early return.
        try {
            DatabaseManager dm = DatabaseManager.getInstance(ctx);
            MarcacaoNova m = dm.getMarcacoesNovaPorId(String.valueOf(idMarcacao));

            // já enviada ou ainda não pronta para envio
            if (m == null || m.isEnviado() || m.getProntoEnviar() != 1)
                return false;

            // On failure the shared routine also adds one to the attempt counter of the pending
            // marcações.
            boolean enviou = PCS_WebEnviaMarcacoes.EnviaMarcacao(m, dm.ListarWebServices(), ctx);
            CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "EnviaMarcAtual marcacao " + idMarcacao + " enviada: " + enviou, true);
            return enviou;
        } catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("logNew.txt", "erro EnviaMarcAtual " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            // libera o envio das fotos e dos logs, como PCS_WebEnviaMarcacoes ao terminar
            if (ClockService.recuperaInstancia() != null)
                ClockService.recuperaInstancia().setFlagEnviandoMarc(false);
        }
        return false;
    }
}
