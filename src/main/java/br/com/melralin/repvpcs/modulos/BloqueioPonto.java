/*
 * Holds the two flags behind isAptoABaterPonto, aptoABaterPonto and sincronizadoComServidor,
 * shared through a static instance.
 */
package br.com.melralin.repvpcs.modulos;

public class BloqueioPonto {
    private static BloqueioPonto instance;
    private boolean aptoABaterPonto = false;
    private boolean sincronizadoComServidor = false;

    /**
     * Every construction replaces the shared instance, so getInstance returns the latest object
     * and any earlier flags are dropped.
     */
    public BloqueioPonto(boolean aptoABaterPonto){
        setAptoABaterPonto(aptoABaterPonto);
        instance = this;
    }

    /**
     * When no instance exists yet, creates a default with both flags false.
     */
    public static BloqueioPonto getInstance(){
        if(instance == null) {
            instance = new BloqueioPonto(false);
        }

        return instance;
    }

    public void setAptoABaterPonto(boolean aptoABaterPonto){
        this.aptoABaterPonto = aptoABaterPonto;
    }

    public void setSincronizadoComServidor(boolean value){
        this.sincronizadoComServidor = value;
    }

    public boolean isSincronizadoComServidor(){
        return  this.sincronizadoComServidor;
    }

    /**
     * True if either flag is set; sincronizadoComServidor true with aptoABaterPonto false still
     * returns true. Only both false gives false.
     */
    public boolean isAptoABaterPonto() {
        return this.sincronizadoComServidor || this.aptoABaterPonto;
    }
}
