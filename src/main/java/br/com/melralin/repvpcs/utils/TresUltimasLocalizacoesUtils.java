package br.com.melralin.repvpcs.utils;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

/**
 * Mantém as três últimas localizações recebidas.
 */
public class TresUltimasLocalizacoesUtils {

    /**
     * Holds at most three entries, oldest at index 0 and newest at the end, because removal always
     * happens at index 0 and insertion at the end.
     */
    private ArrayList<Location> locations = new ArrayList<Location>();

    /**
     * Insere a nova localização na lista, descartando a mais antiga quando já houver três.
     */
    public void adicionarLocalizacao(Location location) {
        // The size never exceeds three, so checking for exactly three is enough to keep the window
        // bounded.
        if (this.locations.size() == 3) {
            this.locations.remove(0);
        }

        this.locations.add(location);
    }

    /**
     * Recupera a lista de localização armazenada neste objeto.
     * @return Retorna a lista de localizações.
     */
    public ArrayList<Location> obterListaLocalizacao() {
        // Returns the internal list itself, so changes made by the caller alter this window.
        return this.locations;
    }

    /**
     * Retorna a localização de acordo com indíce informado.
     */
    public Location obterLocalizacao(int index) {
        // Index 0 is the oldest entry; an index outside the current size throws
        // IndexOutOfBoundsException.
        return this.locations.get(index);
    }

    /**
     * Valida a localização atual com a lista de localizações armazenada neste objeto.
     * @param newLocation Nova localização a ser comparada.
     * @return Retorna válido caso a nova localização for a mais recente da lista.
     */
    public boolean validarLocalizacao(Location newLocation, Context context) {
        // An empty list leaves the result true, so the first location received is always accepted.
        boolean isValidLocation = true;

        for (int i=0; i < this.locations.size(); i++) {
            if (this.locations.size() >= i) {
                // Equal timestamps also reject, so the new fix must be strictly newer than every
                // stored one. For example, stored times 100, 200 and 300 reject 300 and accept
                // 301.
                if (newLocation.getTime() <= this.locations.get(i).getTime()) {
                    isValidLocation = false;
                }
            }
        }

        // The result is logged before returning, for both accepted and rejected locations.
        ServicoRastreabilidade servicoRastreabilidade = new ServicoRastreabilidade();
        servicoRastreabilidade.gravaLogTresUltimasLocalizacao(context, newLocation, (isValidLocation ? "true" : "false"));
        return isValidLocation;
    }
}
