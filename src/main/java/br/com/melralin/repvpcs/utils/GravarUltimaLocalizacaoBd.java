package br.com.melralin.repvpcs.utils;

import android.content.Context;
import android.location.Location;

import br.com.melralin.repvpcs.GerenciadorMarcacaoPonto;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;

/**
 * Guarda o horário da última localização aceita de cada provedor (LastTimeLocationSync_gps e
 * _network) e recusa uma localização mais antiga que ela.
 */
public class GravarUltimaLocalizacaoBd {

    private static String chave(Location location) {
        // Each provider gets its own key, so a gps time never blocks a network fix.
        return "LastTimeLocationSync_" + location.getProvider();
    }

    public boolean validar(Location location, Context ctx) {
        Configuracao ultima = DatabaseManager.getInstance(ctx).getConfiguracao(chave(location));
        // An equal time is accepted, so the same fix passes again. A stored value that is not a
        // number throws NumberFormatException.
        return ultima == null || location.getTime() >= Long.parseLong(ultima.getValor());
    }

    /**
     * This writes without calling validar; callers check first when an older fix must be refused.
     */
    public void gravar(Location location, Context ctx) {
        Configuracao ultima = new Configuracao();
        ultima.setChave(chave(location));
        ultima.setValor(String.valueOf(location.getTime()));
        GerenciadorMarcacaoPonto.insereOuAtualizaConfiguracao(ctx, ultima);
    }
}
