/*
 * Static, lazily created holder for the "gravar_ultima_localizacao" setting from DatabaseManager,
 * read as a boolean. getInstance fills it in on first use and retries the fetch for as long as
 * nothing was loaded, while setInstance forces a fresh fetch on each call. Between those calls the
 * held value is not read again, so changes in the store go unseen.
 */
package br.com.melralin.repvpcs.modulos.configuracao;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

public class GravarUltimaLocalizacao {
    private Configuracao configuracao;


    /**
     * Errors during this first fetch are caught and leave the value null.
     */
    public GravarUltimaLocalizacao(Context context) {

        try{
            this.configuracao = setGravarUltimaLocalizacao(context);
        }catch (Exception e){
            this.configuracao = null;
        }

    }


    private static Configuracao setGravarUltimaLocalizacao(Context context){
        return DatabaseManager.getInstance(context).getConfiguracao("gravar_ultima_localizacao");
    }

    private static GravarUltimaLocalizacao instance;

    public static void setInstance(Context context) {
        if (instance == null) {
            instance = new GravarUltimaLocalizacao(context);
        }
        instance.configuracao = setGravarUltimaLocalizacao(context);
    }

    public static GravarUltimaLocalizacao getInstance(Context context) {
        if (instance == null) {
            instance = new GravarUltimaLocalizacao(context);
        }

        if (instance!=null && instance.configuracao == null) {
            instance.configuracao = setGravarUltimaLocalizacao(context);
        }

        return instance;
    }

    /**
     * "TRUE" or "true" yields true and anything else yields false; a null configuracao throws.
     */
    public Boolean valor(){
        return Boolean.parseBoolean(this.configuracao.getValor());
    }

}
