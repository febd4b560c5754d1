/*
 * Shared holder of one bloqueado flag, reached through getInstance, which creates an unblocked
 * default on first use.
 */
package br.com.melralin.repvpcs.modulos;

public class TravaLocalizacao {
    private static TravaLocalizacao instance;
    private boolean bloqueado = false;

    /**
     * Constructing one replaces the shared instance, so a later getInstance returns this object
     * with its flag.
     */
    public TravaLocalizacao(boolean bloqueado){
        setBloqueado(bloqueado);
        instance = this;
    }

    public static TravaLocalizacao getInstance(){
        if(instance == null) {
            instance = new TravaLocalizacao(false);
        }

        return instance;
    }

    public void setBloqueado(boolean bloqueado){
        this.bloqueado = bloqueado;
    }

    public boolean isBloqueado() {
        return bloqueado;
    }

}
