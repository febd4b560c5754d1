/*
 * Caches the "tempo_atualiza_horario_na_home" setting from DatabaseManager in a static instance
 * and returns it as an integer. The first call to getInstance or setInstance builds the instance.
 * After that, getInstance reloads only while the cached setting is null, while setInstance reloads
 * every time and does not catch load errors.
 */
package br.com.melralin.repvpcs.modulos.configuracao;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

public class TempoAtualizaHorarioNaHome {
    private Configuracao configuracao;


    /**
     * A failed load here is caught and leaves configuracao null, so the instance still exists and
     * getInstance can retry.
     */
    public TempoAtualizaHorarioNaHome(Context context) {

        try{
            this.configuracao = setTempoAtualizaHorarioNaHome(context);
        }catch (Exception e){
            this.configuracao = null;
        }

    }


    private static Configuracao setTempoAtualizaHorarioNaHome(Context context){
        return DatabaseManager.getInstance(context).getConfiguracao("tempo_atualiza_horario_na_home");
    }

    private static TempoAtualizaHorarioNaHome instance;

    public static void setInstance(Context context) {
        if (instance == null) {
            instance = new TempoAtualizaHorarioNaHome(context);
        }
        instance.configuracao = setTempoAtualizaHorarioNaHome(context);
    }

    public static TempoAtualizaHorarioNaHome getInstance(Context context) {
        if (instance == null) {
            instance = new TempoAtualizaHorarioNaHome(context);
        }

        if (instance!=null && instance.configuracao == null) {
            instance.configuracao = setTempoAtualizaHorarioNaHome(context);
        }

        return instance;
    }

    /**
     * Parses the stored text as a decimal int, so "60" gives 60; text with non-digits, or a number
     * outside the int range, throws NumberFormatException.
     */
    public Integer valor(){
        return Integer.parseInt(this.configuracao.getValor());
    }

}
