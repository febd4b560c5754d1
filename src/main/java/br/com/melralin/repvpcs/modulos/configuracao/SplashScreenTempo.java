/*
 * Holds the "splash_screen_tempo" setting from DatabaseManager in one static instance and exposes
 * it as an integer. getInstance loads it on first use and again while nothing is loaded, and
 * setInstance always reloads.
 */
package br.com.melralin.repvpcs.modulos.configuracao;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

public class SplashScreenTempo {
    private Configuracao configuracao;


    public SplashScreenTempo(Context context) {

        try{
            this.configuracao = setSplashScreenTempo(context);
        }catch (Exception e){
            this.configuracao = null;
        }

    }


    private static Configuracao setSplashScreenTempo(Context context){
        return DatabaseManager.getInstance(context).getConfiguracao("splash_screen_tempo");
    }

    private static SplashScreenTempo instance;

    public static void setInstance(Context context) {
        if (instance == null) {
            instance = new SplashScreenTempo(context);
        }
        instance.configuracao = setSplashScreenTempo(context);
    }

    public static SplashScreenTempo getInstance(Context context) {
        if (instance == null) {
            instance = new SplashScreenTempo(context);
        }

        if (instance!=null && instance.configuracao == null) {
            instance.configuracao = setSplashScreenTempo(context);
        }

        return instance;
    }

    /**
     * Integer.parseInt turns text such as "3000" into 3000; null or non-numeric text throws
     * NumberFormatException, and an unloaded setting throws NullPointerException.
     */
    public Integer valor(){
        return Integer.parseInt(this.configuracao.getValor());
    }

}
