/*
 * Keeps one shared copy of the "bloqueio_listener_localizacao" setting, fetched from
 * DatabaseManager, and reads it as a boolean. The static getInstance builds the instance on its
 * first call and refetches whenever the held value is null. setInstance refetches every time,
 * which is how a newer stored value reaches callers of getInstance.
 */
package br.com.melralin.repvpcs.modulos.configuracao;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

public class BloqueioListenerLocalizacao {
    private Configuracao configuracao;


    /**
     * Any exception from the first fetch is caught and leaves the value null, for a later retry in
     * getInstance.
     */
    public BloqueioListenerLocalizacao(Context context) {

        try{
            this.configuracao = setBloqueioListenerLocalizacao(context);
        }catch (Exception e){
            this.configuracao = null;
        }

    }


    private static Configuracao setBloqueioListenerLocalizacao(Context context){
        return DatabaseManager.getInstance(context).getConfiguracao("bloqueio_listener_localizacao");
    }

    private static BloqueioListenerLocalizacao instance;

    public static void setInstance(Context context) {
        if (instance == null) {
            instance = new BloqueioListenerLocalizacao(context);
        }
        instance.configuracao = setBloqueioListenerLocalizacao(context);
    }

    public static BloqueioListenerLocalizacao getInstance(Context context) {
        if (instance == null) {
            instance = new BloqueioListenerLocalizacao(context);
        }

        if (instance!=null && instance.configuracao == null) {
            instance.configuracao = setBloqueioListenerLocalizacao(context);
        }

        return instance;
    }

    /**
     * Yields true only when the stored text equals "true" ignoring case; with no loaded setting,
     * this throws NullPointerException.
     */
    public Boolean valor(){
        return Boolean.parseBoolean(this.configuracao.getValor());
    }

}
