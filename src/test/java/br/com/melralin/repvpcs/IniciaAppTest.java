package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.melralin.repvpcs.dao.DatabaseHelper;
import br.com.melralin.repvpcs.utils.ServicoBancoDeDados;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

/**
 * A partida do app (o comando de partida do README): o servidor simulado com os dados de
 * exemplo, a CordovaApp com a sua página e o ClockService iniciado pela chamada runService() da
 * página, com o app apontado para o servidor simulado.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciaAppTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void iniciaAppComPaginaEServico() throws Exception {
        teste = AppEmTeste.inicia();
        assertEquals("file:///android_asset/www/index.html", teste.paginaCarregada);

        assertSame(teste.servico, ClockService.recuperaInstancia());
        ShadowService sombraServico = shadowOf(teste.servico);
        assertTrue(!sombraServico.isForegroundStopped());
        Notification notificacao = sombraServico.getLastForegroundNotification();
        assertNotNull(notificacao);
        String titulo = notificacao.extras.getString(Notification.EXTRA_TITLE);
        assertEquals("Relógio de ponto ativo", titulo);
        // O ícone pequeno é uma imagem: o Android recusa a notificação com outro recurso
        assertEquals("drawable", teste.app.getResources().getResourceTypeName(notificacao.getSmallIcon().getResId()));

        System.out.println("Servidor simulado: " + teste.servidor.url());
        System.out.println("Página carregada: " + teste.paginaCarregada);
        System.out.println("ClockService em primeiro plano: " + !sombraServico.isForegroundStopped());
        System.out.println("Notificação: " + titulo);
    }

    // O app atualizado abre um banco da versão 10: sem Campos, Selfies, Declaracoes e Afastamento
    // nem as colunas que as versões seguintes dão aos trabalhadores e às classificações; depois
    // da atualização os afastamentos sincronizados e as selfies ficam no banco
    @Test
    public void atualizaBancoDeVersaoAntiga() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        DatabaseHelper antigo = new DatabaseHelper(contexto, new ServicoBancoDeDados().checaBancoLocal(contexto));
        SQLiteDatabase bd = antigo.getWritableDatabase();
        for (String tabela : new String[]{"Campos", "Campos_TEMP", "Selfies", "Declaracoes", "Afastamento"})
            bd.execSQL("DROP TABLE " + tabela);
        for (String coluna : new String[]{"StatusTrabalhador", "Cargo", "Foto", "AceitouLGPD", "EnviouLGPD", "HoraLGPD"}) {
            bd.execSQL("ALTER TABLE Trabalhadores DROP COLUMN " + coluna);
            bd.execSQL("ALTER TABLE Trabalhadores_TEMP DROP COLUMN " + coluna);
        }
        for (String coluna : new String[]{"Declaracao", "Tipo", "TempoLimit"}) {
            bd.execSQL("ALTER TABLE Classificacoes DROP COLUMN " + coluna);
            bd.execSQL("ALTER TABLE Classificacoes_TEMP DROP COLUMN " + coluna);
        }
        bd.setVersion(10);
        antigo.close();

        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        CordovaApp p = teste.pagina();
        assertEquals(900, new JSONArray(p.retornaAfastamentos(100, "20250610")).getJSONObject(0).getInt("id"));
        p.inserirSelfie(1, "selfie_1", 0);
        teste.espera(() -> teste.banco().ListarSelfiesPorId(1) != null && teste.banco().ListarSelfiesPorId(1).size() == 1);
    }
}
