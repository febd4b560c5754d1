package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: a página identifica o trabalhador (crachá, listas, atalhos de um só trabalhador, QR) e
 * consulta os afastamentos que impedem a marcação numa data.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentificaTrabalhadorTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void identificaTrabalhadorAfastamentoEQrCode() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        // O inativo (0310) vem antes da única ativa (0311)
        teste.servidor.alterar("TRABALHADOR", a -> {
            a.trabalhador(101).Matricula = "0310";
            a.trabalhador(100).Matricula = "0311";
            Collections.reverse(a.Trabalhadores);
        });
        teste.sincroniza();
        CordovaApp p = teste.pagina();

        assertEquals(100, new JSONObject(p.SelecionaTrabalhadorPorCracha("0311")).getInt("Id"));
        assertEquals("", p.SelecionaTrabalhadorPorCracha("0099"));
        assertEquals(1, new JSONArray(p.SelecionaTrabalhadoresAtivo()).length());
        assertEquals(2, new JSONArray(p.SelecionaTodosTrabalhadores()).length());
        assertEquals("Ana Souza", new JSONObject(p.getTrabalhadorPorId(100)).getString("Nome"));
        assertNull(p.getTrabalhadorPorId(101));
        assertEquals("true", p.existeApenasUmTrabalhador());
        assertEquals(311, p.obterMatriculaDeUmUnico());
        assertEquals(100, p.obterIdDeUmUnicoTrabalhador());
        p.setPedeMatriculaPreferencia("true");
        assertTrue(p.pedeMatriculaPreferencia());
        p.setPedeMatriculaPreferencia("false");
        assertFalse(p.pedeMatriculaPreferencia());
        assertEquals("", p.ultimaMarcacao(100));

        // As férias de 10/06/2025 a 20/06/2025 impedem a marcação do primeiro ao último dia
        assertEquals(900, new JSONArray(p.retornaAfastamentos(100, "20250610")).getJSONObject(0).getInt("id"));
        assertEquals(1, new JSONArray(p.retornaAfastamentos(100, "20250620")).length());
        assertEquals("[]", p.retornaAfastamentos(100, "20250609"));
        assertEquals("[]", p.retornaAfastamentos(100, "20250621"));

        // O leitor de QR é outro app: o Android devolve o que ele leu à CordovaApp
        p.AbreBarCode();
        Intent leitor = shadowOf(teste.app).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", leitor.getAction());
        shadowOf(teste.app).receiveResult(leitor, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0001"));
        teste.processa();
        assertEquals("javascript:RetornaQrcode(\"0001\")", teste.sombra().getLastLoadedUrl());
    }
}
