/*
 * Single static holder for the "tres_ultimas_localizacoes" setting, loaded through DatabaseManager
 * and read as a boolean. getInstance creates it lazily and reloads while the held setting is null.
 * setInstance reloads on every call, so it is the way to pick up a changed stored value after
 * first use.
 */
package br.com.melralin.repvpcs.modulos.configuracao;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

public class TresUltimasLocalizacoes {
    private Configuracao configuracao;


    /**
     * The constructor catches load errors and leaves the value null for a later retry.
     */
    public TresUltimasLocalizacoes(Context context) {

        try{
            this.configuracao = setTresUltimasLocalizacoes(context);
        }catch (Exception e){
            this.configuracao = null;
        }

    }


    private static Configuracao setTresUltimasLocalizacoes(Context context){
        return DatabaseManager.getInstance(context).getConfiguracao("tres_ultimas_localizacoes");
    }

    private static TresUltimasLocalizacoes instance;

    public static void setInstance(Context context) {
        if (instance == null) {
            instance = new TresUltimasLocalizacoes(context);
        }
        instance.configuracao = setTresUltimasLocalizacoes(context);
    }

    public static TresUltimasLocalizacoes getInstance(Context context) {
        if (instance == null) {
            instance = new TresUltimasLocalizacoes(context);
        }

        if (instance!=null && instance.configuracao == null) {
            instance.configuracao = setTresUltimasLocalizacoes(context);
        }

        return instance;
    }

    /**
     * Gives true only for "true" in any letter case and false for other text or null, while a null
     * configuracao throws NullPointerException.
     */
    public Boolean valor(){
        return Boolean.parseBoolean(this.configuracao.getValor());
    }

}
