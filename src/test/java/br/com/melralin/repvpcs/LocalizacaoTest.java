/*
 * Feeds Location fixes to Robolectric's LocationManager shadow so that ClockService's listeners
 * receive them. The tests then read what the page exposes: coordinates as "lat|lon", the last sync
 * time per provider, the lock flag and the fictitious-location flag. iniciaComGps prepares
 * permissions, the GPS feature and the network provider. It also sets one "mob" option on the
 * simulated server before register and sync, and the tests use it with
 * bloqueio_listener_localizacao and tres_ultimas_localizacoes. fixo builds fixes that share a
 * longitude, and recebe delivers a fix and runs the pending looper work. para also resets the
 * static module instances and the static fictitious flag.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import br.com.melralin.repvpcs.model.Aplicacao;
import br.com.melralin.repvpcs.modulos.configuracao.BloqueioListenerLocalizacao;
import br.com.melralin.repvpcs.modulos.configuracao.TresUltimasLocalizacoes;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 20: as localizações que o Android entrega aos ouvintes do ClockService chegam à página.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizacaoTest {

    private AppEmTeste teste;
    /**
     * Assigned in iniciaComGps and used by recebe, so iniciaComGps must run first.
     */
    private LocationManager gerenciador;

    @After
    public void para() throws Exception {
        teste.para();
        // Os módulos e a marca de localização fictícia são estáticos: não passam a outros testes
        ReflectionHelpers.setStaticField(BloqueioListenerLocalizacao.class, "instance", null);
        ReflectionHelpers.setStaticField(TresUltimasLocalizacoes.class, "instance", null);
        ClockService.LocalizacaoFicticia = false;
    }

    @Test
    public void paginaRecebeAUltimaLocalizacao() throws Exception {
        CordovaApp p = iniciaComGps("bloqueio_listener_localizacao", 1);
        // Com o GPS desligado a página pede para ligá-lo: sem o Google Play Services o pedido falha sem derrubar o app
        shadowOf(gerenciador).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        p.solicitaGPS();
        // The provider is switched back on so the fixes below can arrive.
        shadowOf(gerenciador).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No fix has arrived yet, so there are no coordinates.
        assertNull(p.retornaCoordenadas());
        // The lock is set by hand here; the first accepted fix clears it, as checked below.
        p.setTravaLocalizacao(true);
        assertTrue(p.isTravaLocalizacao());

        long agora = System.currentTimeMillis();
        recebe(fixo("gps", -23.5, agora));
        assertEquals("-23.5|-46.6", p.retornaCoordenadas());
        // The time of the last accepted fix is stored per provider in milliseconds, under
        // LastTimeLocationSync_gps.
        assertEquals(String.valueOf(agora), p.retornaConsiguracao("LastTimeLocationSync_gps"));
        assertFalse(p.localizacaoFicticia());
        assertFalse(p.isTravaLocalizacao());
        // Das três últimas localizações, a nova tem de ser a mais recente
        recebe(fixo("gps", -10.0, agora));
        // The fix at the same time agora is not newer than the stored one, so -23.5 is kept.
        assertEquals("-23.5|-46.6", p.retornaCoordenadas());
        recebe(fixo("network", -22.9, agora + 1000));
        // The network fix 1000 ms later is newer, so it replaces the coordinates.
        assertEquals("-22.9|-46.6", p.retornaCoordenadas());

        // Sem o Google Play Services a localização combinada não chega e nada falha
        p.ativaGpsFusedLocation();
        // processa runs whatever the request left queued on the looper.
        teste.processa();
        assertNull(teste.servico.retornaFused());
        assertEquals("-22.9|-46.6", p.retornaCoordenadas());
    }

    @Test
    public void localizacaoMaisAntigaQueAUltimaGuardadaERecusada() throws Exception {
        CordovaApp p = iniciaComGps("tres_ultimas_localizacoes", 0);
        long agora = System.currentTimeMillis();
        recebe(fixo("gps", -23.5, agora));
        // A GPS fix 60,000 ms older than the stored one is refused, and the stored time stays at
        // agora.
        recebe(fixo("gps", -10.0, agora - 60000));
        assertEquals("-23.5|-46.6", p.retornaCoordenadas());
        assertEquals(String.valueOf(agora), p.retornaConsiguracao("LastTimeLocationSync_gps"));
        // Cada provedor guarda a sua última
        recebe(fixo("network", -22.9, agora - 60000));
        // The network fix is older than the GPS fix but is accepted, because it is only compared
        // with the last network fix.
        assertEquals("-22.9|-46.6", p.retornaCoordenadas());
    }

    @Test
    public void localizacaoFicticiaPorSimulacaoOuAplicativoBloqueado() throws Exception {
        CordovaApp p = iniciaComGps("bloqueio_listener_localizacao", 0);
        // A lista de aplicativos bloqueados vem do servidor na execução seguinte do ServicoListaNegra
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The synced block list has to be in the database before the process check below can match
        // anything.
        teste.espera(() -> !teste.banco().Listar(Aplicacao.class).isEmpty());

        long agora = System.currentTimeMillis();
        Location simulada = fixo("gps", -23.5, agora);
        simulada.setMock(true);
        recebe(simulada);
        // The flag is asserted after a coordinate read.
        p.retornaCoordenadas();
        assertTrue(p.localizacaoFicticia());
        // A newer fix without the mock flag clears the fictitious flag.
        recebe(fixo("gps", -23.6, agora + 1000));
        p.retornaCoordenadas();
        assertFalse(p.localizacaoFicticia());

        ActivityManager atividades = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(atividades).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("exemplo.gps.falso", 4321, null)));
        recebe(fixo("gps", -23.7, agora + 2000));
        assertEquals("-23.7|-46.6", p.retornaCoordenadas());
        assertTrue(p.localizacaoFicticia());
    }

    // O aparelho tem GPS, os provedores ligados e a permissão dada; o servidor muda uma opção "mob"
    private CordovaApp iniciaComGps(String opcao, int valor) throws Exception {
        Application aplicacao = RuntimeEnvironment.getApplication();
        // Permissions and the GPS feature are set up before AppEmTeste.inicia starts the app.
        shadowOf(aplicacao).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(aplicacao.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        gerenciador = (LocationManager) aplicacao.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gerenciador).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        teste = AppEmTeste.inicia();
        // The option is changed on the server before registra and sincroniza, so the sync delivers
        // the changed value to the app.
        teste.servidor.alterar("SELFIE", a -> a.empresa(1).Mob.put(opcao, valor));
        teste.registra();
        teste.sincroniza();
        return teste.pagina();
    }

    /**
     * Only the provider, latitude and time vary, so the latitude alone tells which fix the page
     * kept.
     */
    private Location fixo(String provedor, double latitude, long hora) {
        Location local = new Location(provedor);
        local.setLatitude(latitude);
        local.setLongitude(-46.6);
        local.setAccuracy(10);
        local.setTime(hora);
        return local;
    }

    private void recebe(Location local) {
        shadowOf(gerenciador).simulateLocation(local);
        // The shadow delivers the fix, and processa then runs the listener work queued on the
        // looper.
        teste.processa();
    }
}
