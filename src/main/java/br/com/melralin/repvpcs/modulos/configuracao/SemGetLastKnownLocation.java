/*
 * One shared instance caches the "sem_get_last_known_location" setting read from DatabaseManager
 * and exposes it as a boolean. getInstance creates it lazily and reloads while the cached setting
 * is null. setInstance always reloads and passes load errors on to its caller.
 */
package br.com.melralin.repvpcs.modulos.configuracao;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

public class SemGetLastKnownLocation {

    private Configuracao configuracao;


    public SemGetLastKnownLocation(Context context) {

        try{
            this.configuracao = setSemGetLastKnownLocation(context);
        }catch (Exception e){
            this.configuracao = null;
        }

    }


    private static Configuracao setSemGetLastKnownLocation(Context context){
        return DatabaseManager.getInstance(context).getConfiguracao("sem_get_last_known_location");
    }

    private static SemGetLastKnownLocation instance;

    public static void setInstance(Context context) {
        if (instance == null) {
            instance = new SemGetLastKnownLocation(context);
        }
        instance.configuracao = setSemGetLastKnownLocation(context);
    }

    /**
     * Because the instance field is static, each context passed after the first is used only for
     * the refetch and never builds a new instance.
     */
    public static SemGetLastKnownLocation getInstance(Context context) {
        if (instance == null) {
            instance = new SemGetLastKnownLocation(context);
        }

        if (instance!=null && instance.configuracao == null) {
            instance.configuracao = setSemGetLastKnownLocation(context);
        }

        return instance;
    }

    /**
     * Missing text, or any text other than "true", parses as false; a null configuracao here
     * throws NullPointerException.
     */
    public Boolean valor(){
        return Boolean.parseBoolean(this.configuracao.getValor());
    }

}
