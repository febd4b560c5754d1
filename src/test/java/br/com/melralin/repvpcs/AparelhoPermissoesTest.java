/*
 * Checks two things the page gets through the CordovaApp bridge: device values (version,
 * orientation, date formatting) and the runtime permission round trip. Each test starts a fresh
 * app with AppEmTeste and stops it in para. The permission test answers the system request twice,
 * first denying and then granting the camera. After each answer it waits for the javascript call
 * that answer produces in the page.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 23: versão, orientação e datas para a página; o pedido de permissões e a resposta a ela.
 */
@RunWith(RobolectricTestRunner.class)
public class AparelhoPermissoesTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void paginaRecebeVersaoOrientacaoEDatas() throws Exception {
        teste = AppEmTeste.inicia();
        CordovaApp p = teste.pagina();
        assertEquals("1.12.0.1012", p.getCurrentVersion());
        assertEquals(p.getCurrentVersion(), p.obtemVersao());
        // orientacao() reports 1 before any request and 0 once portrait is requested, so it
        // follows the activity's requested orientation.
        assertEquals(1, p.orientacao());
        teste.app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(0, p.orientacao());
        // dateFormat parses with the second pattern and formats with the third, so the fields are
        // reordered into year-month-day and the seconds are dropped.
        assertEquals("2025-06-12 08:30", p.dateFormat("12/06/2025 08:30:00", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void pedePermissoesEAvisaAPagina() throws Exception {
        teste = AppEmTeste.inicia();
        CordovaApp p = teste.pagina();
        p.pedirPermissoes();
        respondePedido(PackageManager.PERMISSION_DENIED);
        teste.esperaJavascript("notificaPermissoesFaltando()");
        // A second request is needed because respondePedido consumes the recorded request intent,
        // and a fresh one must exist for the granted answer.
        p.pedirPermissoes();
        respondePedido(PackageManager.PERMISSION_GRANTED);
        teste.esperaJavascript("fecharSwal()");
    }

    // O Android devolve à atividade o resultado do pedido: a câmera com a resposta dada, as demais concedidas
    private void respondePedido(int camera) {
        // getNextStartedActivity pops the request intent, so each call must follow exactly one
        // pedirPermissoes.
        Intent pedido = shadowOf(teste.app).getNextStartedActivity();
        String[] permissoes = pedido.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] resultados = new int[permissoes.length];
        // New int arrays hold 0, which is PERMISSION_GRANTED, so only the camera slot carries the
        // given answer. If the request lacks CAMERA, indexOf gives -1 and the test fails with
        // ArrayIndexOutOfBoundsException.
        resultados[Arrays.asList(permissoes).indexOf(android.Manifest.permission.CAMERA)] = camera;
        shadowOf(teste.app).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissoes)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, resultados));
    }
}
