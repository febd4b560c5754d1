/*
 * Caches the setting stored under the key "desbloquear_network_offline" in one static instance and
 * returns it as a boolean. The first access through getInstance or setInstance creates the
 * instance. After that, getInstance refetches only while the cached value is null and setInstance
 * always refetches, so the value stays fixed until one of those paths runs again.
 */
package br.com.melralin.repvpcs.modulos.configuracao;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

public class DesbloquearNetworkOnline {
    private Configuracao configuracao;


    public DesbloquearNetworkOnline(Context context) {

        try{
            this.configuracao = setDesbloquearNetworkOnline(context);
        }catch (Exception e){
            this.configuracao = null;
        }

    }


    private static Configuracao setDesbloquearNetworkOnline(Context context){
        return DatabaseManager.getInstance(context).getConfiguracao("desbloquear_network_offline");
    }

    private static DesbloquearNetworkOnline instance;

    public static void setInstance(Context context) {
        if (instance == null) {
            instance = new DesbloquearNetworkOnline(context);
        }
        // An exception from this fetch is not caught here, unlike in the constructor.
        instance.configuracao = setDesbloquearNetworkOnline(context);
    }

    public static DesbloquearNetworkOnline getInstance(Context context) {
        if (instance == null) {
            instance = new DesbloquearNetworkOnline(context);
        }

        if (instance!=null && instance.configuracao == null) {
            instance.configuracao = setDesbloquearNetworkOnline(context);
        }

        return instance;
    }

    /**
     * Any stored text other than "true" in some letter case, including null, gives false.
     */
    public Boolean valor(){
        return Boolean.parseBoolean(this.configuracao.getValor());
    }

}
