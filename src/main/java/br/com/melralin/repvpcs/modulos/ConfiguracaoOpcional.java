/*
 * Shared configuration built from one integer. A value of 1 turns on
 * USA_TRAVA_HORARIO_AO_ABRIR_APP, and -1 marks the default made by getInstance.
 */
package br.com.melralin.repvpcs.modulos;

public class ConfiguracaoOpcional {
    private static ConfiguracaoOpcional instance;

    public boolean USA_TRAVA_HORARIO_AO_ABRIR_APP = false;

    public int _valor;

    /**
     * Any value other than 1 leaves the flag false. Each construction replaces the shared
     * instance.
     */
    public ConfiguracaoOpcional(int valor){
        _valor = valor;

        if(valor == 1) {
            USA_TRAVA_HORARIO_AO_ABRIR_APP = true;
        }

        instance = this;
    }

    public static ConfiguracaoOpcional getInstance(){
        if(instance == null) {
            instance = new ConfiguracaoOpcional(-1);
        }
        return instance;
    }

    /**
     * True for every value except -1, so 0 also counts as loaded.
     */
    public boolean foiCarregadoDoBanco(){
        return _valor != -1;
    }
}
