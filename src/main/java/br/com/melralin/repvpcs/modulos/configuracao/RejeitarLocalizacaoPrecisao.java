/*
 * Serves the "rejeitar_localizacao_precisao" setting as a boolean from a single static instance
 * loaded through DatabaseManager. The constructor swallows load errors and leaves a null value,
 * which getInstance takes as the signal to load again. setInstance reloads on every call and
 * should follow any change to the stored setting.
 */
package br.com.melralin.repvpcs.modulos.configuracao;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

public class RejeitarLocalizacaoPrecisao {

    private Configuracao configuracao;


    public RejeitarLocalizacaoPrecisao(Context context) {

        try{
            this.configuracao = setRejeitarLocalizacaoPrecisao(context);
        }catch (Exception e){
            this.configuracao = null;
        }

    }


    private static Configuracao setRejeitarLocalizacaoPrecisao(Context context){
        return DatabaseManager.getInstance(context).getConfiguracao("rejeitar_localizacao_precisao");
    }

    private static RejeitarLocalizacaoPrecisao instance;

    public static void setInstance(Context context) {
        if (instance == null) {
            instance = new RejeitarLocalizacaoPrecisao(context);
        }
        // This runs after the null check, so it reloads even on the call that just built the
        // instance; that first setInstance call reads the store twice.
        instance.configuracao = setRejeitarLocalizacaoPrecisao(context);
    }

    public static RejeitarLocalizacaoPrecisao getInstance(Context context) {
        if (instance == null) {
            instance = new RejeitarLocalizacaoPrecisao(context);
        }

        if (instance!=null && instance.configuracao == null) {
            instance.configuracao = setRejeitarLocalizacaoPrecisao(context);
        }

        return instance;
    }

    /**
     * Requires a loaded setting; only "true" in any letter case gives true.
     */
    public Boolean valor(){
        return Boolean.parseBoolean(this.configuracao.getValor());
    }

}
