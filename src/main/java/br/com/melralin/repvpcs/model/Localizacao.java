/*
 * Wraps an Android Location and, at construction, flags whether it looks fictitious. The flag
 * combines the system mock-location setting, the location's mock-provider flag and a check of
 * stored Aplicacao records against running apps. Both checks reach the ClockService instance for
 * the content resolver and base context; if that lookup throws, the flag ends up false.
 */
package br.com.melralin.repvpcs.model;

import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.utils.AplicacoesExternas;

import java.util.Iterator;
import java.util.List;

public class Localizacao {
    public Localizacao(){}
    /**
     * Ficticia is computed once, here. Later changes to Coordenadas do not recompute it, and the
     * no-argument constructor leaves it false.
     */
    public Localizacao(Location l){
        Coordenadas = l;
        Ficticia = verificaLocalizacaoFicticia();
    }

    public Location Coordenadas;

    public boolean Ficticia;

    // Considera a localização fictícia se houver simulação de localização ou um aplicativo listado em execução
    private boolean verificaLocalizacaoFicticia(){
        boolean isFicticia = false;
        try {
            // On API 18 to 22 any one of three signals marks the location fictitious: the secure
            // setting differing from "0", isFromMockProvider, or a listed app running.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (Coordenadas != null) {
                    isFicticia = !Settings.Secure.getString(ClockService.recuperaInstancia().getContentResolver(),
                            Settings.Secure.ALLOW_MOCK_LOCATION).equals("0") ||
                            Coordenadas.isFromMockProvider() || existeAppMalicioso();
                }
            }else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (Coordenadas != null) {
                    isFicticia = Coordenadas.isFromMockProvider() || existeAppMalicioso();
                }
            } else {
                // At API 17 and below isFromMockProvider is not available, so only the setting and
                // the app check are used.
                if (Coordenadas != null) {
                    String settingAllowMock = Settings.Secure.getString(ClockService.recuperaInstancia().getContentResolver(),
                            Settings.Secure.ALLOW_MOCK_LOCATION);
                    if (!settingAllowMock.equals("0") || existeAppMalicioso()) {
                        isFicticia = true;
                    }
                }
            }

        }catch (Exception e){
            isFicticia = false;
        }
        return isFicticia;
    }

    /**
     * Returns true as soon as AplicacoesExternas reports one stored Aplicacao running, skipping
     * the rest. A null or empty list gives false.
     */
    private boolean existeAppMalicioso(){
        boolean existeApp = false;
        DatabaseManager dm = DatabaseManager.getInstance(ClockService.recuperaInstancia().getBaseContext());
        List<Aplicacao> aplicacoes = dm.Listar(Aplicacao.class);
        if (aplicacoes != null){
            for (Aplicacao a : aplicacoes){
                existeApp = AplicacoesExternas.recuperaInstancia().aplicacaoEmExecucao(a);
                if(existeApp)
                    return existeApp;
            }
        }
        return existeApp;
    }
}
