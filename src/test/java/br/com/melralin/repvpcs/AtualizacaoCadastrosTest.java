/*
 * Runs the ClockService update cycle against the simulated server and checks what lands in the
 * app's tables. Each test registers, runs a first cycle with sincroniza, then changes server data
 * or drops its sessions and runs another cycle. Request counts per fetch method, taken before and
 * after a cycle, show which datasets were fetched. Database reads show whether the tables changed.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Afastamento;
import br.com.melralin.repvpcs.model.Aplicacao;
import br.com.melralin.repvpcs.model.Categoria;
import br.com.melralin.repvpcs.model.CercaTrabalhador;
import br.com.melralin.repvpcs.model.CercaVirtual;
import br.com.melralin.repvpcs.model.Classificacao;
import br.com.melralin.repvpcs.model.QuadroHorario;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servidor.Armazem;
import servidor.Modelo;
import servidor.ServidorSimulado;

/**
 * Job 14: o ciclo de atualização do ClockService traz os cadastros do servidor para as tabelas
 * definitivas, só os conjuntos que o servidor marca, e nada muda quando uma busca falha.
 */
@RunWith(RobolectricTestRunner.class)
public class AtualizacaoCadastrosTest {

    /**
     * These are the seven dataset fetches counted by buscas(). EXISTE_ATUALIZACAO and the log
     * calls are left out, so they never affect assertBuscou.
     */
    private static final String[] BUSCAS = {"ATUALIZA_SERVIDORES", "ATUALIZA_TRABALHADORES", "CLASIFIC_POR_EMPRESA",
            "QUADRO_HORARIOS", "ATUALIZA_CERCAS", "RecuperaRelogioComCERGPSFlagPedeMatricula", "GET_PORCENTAGEM_SELFIE"};

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    private Map<String, Integer> buscas() {
        // Methods with zero requests are still stored, so map equality also proves that unnamed
        // methods were not called.
        Map<String, Integer> feitas = new HashMap<>();
        for (String metodo : BUSCAS)
            feitas.put(metodo, teste.servidor.recebidos(metodo).size());
        return feitas;
    }

    private void assertBuscou(Map<String, Integer> antes, String... metodos) {
        Map<String, Integer> esperadas = new HashMap<>(antes);
        // merge adds 1 per occurrence, so a name given twice expects two new requests. For
        // example, a count of 1 becomes 3.
        for (String metodo : metodos)
            esperadas.merge(metodo, 1, Integer::sum);
        // The whole map is compared, so any extra fetch of a listed method fails the test.
        assertEquals(esperadas, buscas());
    }

    private void alteraTrabalhadorECerca() {
        teste.servidor.alterar("TRABALHADOR", a -> a.trabalhador(100).Nome = "Ana Souza Lima");
        teste.servidor.alterar("CERCA", a -> a.Cercas.get(0).Raio = 300);
    }

    /**
     * Besides the name and radius, exactly one fence link (fence 7 to worker 100) must exist. This
     * proves a reload replaces the links rather than appending to them.
     */
    private void assertTrabalhadorECerca(String nome, int raio) {
        DatabaseManager banco = teste.banco();
        assertEquals(nome, banco.Listar(Trabalhador.class).get(0).Nome);
        assertEquals(raio, banco.Listar(CercaVirtual.class).get(0).getRaio());
        List<CercaTrabalhador> vinculos = banco.Listar(CercaTrabalhador.class);
        assertEquals(1, vinculos.size());
        assertEquals(7, vinculos.get(0).getIdCerca());
        assertEquals(100, vinculos.get(0).getIdTrabalhador());
    }

    @Test
    public void primeiroCicloTrazOsCadastrosEOSeguinteNaoBuscaNada() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        DatabaseManager banco = teste.banco();
        // The "()" suffix is included. The wait returns at once if the last loaded URL is already
        // this notice.
        teste.esperaJavascript("angular.element(document.getElementById('all')).scope().NotificaAtualizacao()");
        // The regex removes dataAtualizacao and the rest of the object, leaving only the two
        // counts for comparison.
        assertEquals("{\"atualizacao\":\"127\",\"totalAtualizado\":\"127\"}",
                teste.servidor.recebidos("LOG_ATUALIZACAO_MOBILE").get(0).toString().replaceAll(",\"dataAtualizacao\".*}", "}"));
        List<Trabalhador> trabalhadores = banco.Listar(Trabalhador.class);
        assertEquals(2, trabalhadores.size());
        assertEquals("Ana Souza", trabalhadores.get(0).Nome);
        assertEquals("Equipe externa", banco.Listar(Categoria.class).get(0).getNome());
        assertEquals(2, banco.Listar(Classificacao.class).size());
        assertEquals("Como foi a visita?", banco.obterPesquisaSatisfacaoPorIdPesquisa(530).getDescricao());
        assertEquals("08:00", banco.Listar(QuadroHorario.class).get(0).IniExp);
        assertTrabalhadorECerca("Ana Souza", 150);
        assertEquals("80", banco.getConfiguracao("porcentagemSelfie").Valor);
        assertEquals("1", banco.getConfiguracao("LogRepv").Valor);
        assertEquals("3", banco.getConfiguracao("splash_screen_tempo").Valor);
        assertEquals("Férias", banco.Listar(Afastamento.class).get(0).getMotivo());
        // These values are what the server stored from the cycle's status report, one per key.
        assertEquals(Map.of("10/100", 3, "10/101", 0), teste.servidor.armazem().statusNoRelogio);
        assertEquals(2, teste.servidor.recebidos("NSR_TRABALHADOR").get(0).getAsJsonArray("listaAtualizacaoTrab").size());
        // The temporary tables are empty once the cycle has moved their rows into the definitive
        // tables.
        assertTrue(banco.Listar(Trabalhador_TEMP.class).isEmpty());
        assertTrue(banco.Listar(Configuracao_TEMP.class).isEmpty());

        // Sem nada alterado no servidor, o ciclo seguinte não busca nenhum conjunto
        Map<String, Integer> antes = buscas();
        // The wait needs both a new EXISTE_ATUALIZACAO request and VerificaSeAtualizando turning
        // false, so the cycle has both checked and finished before the counts are compared.
        int verificacoes = teste.servidor.recebidos("EXISTE_ATUALIZACAO").size();
        CordovaApp p = teste.pagina();
        p.PrimeiraAtualizacao();
        teste.espera(() -> teste.servidor.recebidos("EXISTE_ATUALIZACAO").size() > verificacoes && !p.VerificaSeAtualizando());
        assertBuscou(antes);
    }

    @Test
    public void oCicloBuscaSoOsConjuntosAlterados() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        Map<String, Integer> antes = buscas();
        alteraTrabalhadorECerca();
        teste.sincroniza();
        assertBuscou(antes, "ATUALIZA_TRABALHADORES", "ATUALIZA_CERCAS");
        // Index 1 is this cycle's log, since the first cycle sent index 0.
        assertEquals("36", teste.servidor.recebidos("LOG_ATUALIZACAO_MOBILE").get(1).get("totalAtualizado").getAsString());
        assertTrabalhadorECerca("Ana Souza Lima", 300);
    }

    @Test
    public void buscaQueFalhaDeixaOsCadastrosComoEstavamEVoltaNoCicloSeguinte() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        alteraTrabalhadorECerca();
        // O servidor reinicia e esquece as sessões: as cercas (que exigem a sessão) recusam o app
        Armazem armazem = teste.servidor.armazem();
        Map<String, String[]> sessoes;
        synchronized (armazem) {
            sessoes = new HashMap<>(armazem.sessoes);
            armazem.sessoes.clear();
        }
        teste.pagina().PrimeiraAtualizacao();
        teste.esperaJavascript("angular.element(document.getElementById('all')).scope().NotificaAtualizacaoErro()");
        assertTrabalhadorECerca("Ana Souza", 150);

        synchronized (armazem) {
            armazem.sessoes.putAll(sessoes);
        }
        // With the sessions back, the next cycle fetches both changes again and applies them.
        teste.sincroniza();
        assertTrabalhadorECerca("Ana Souza Lima", 300);
    }

    @Test
    public void quadroSemMudancaRecebe204EOAppGuardaOsHorarios() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        // Muda o quadro de um trabalhador inativo: o do trabalhador ativo não mudou e vem 204
        teste.servidor.alterar("QUADRO", a -> a.trabalhador(101).QuadroHorarios = List.of(new Modelo.Horario()));
        Map<String, Integer> antes = buscas();
        teste.sincroniza();
        assertBuscou(antes, "QUADRO_HORARIOS");
        List<QuadroHorario> quadros = teste.banco().Listar(QuadroHorario.class);
        assertEquals(1, quadros.size());
        assertEquals("08:00", quadros.get(0).IniExp);
    }

    @Test
    public void statusELogQueOServidorRecusaFicamPendentes() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        String statusEnviado = teste.banco().getConfiguracao("AtualizacaoEnviaStatus").Valor;
        // O servidor reinicia e esquece as sessões: os trabalhadores chegam, mas o status deles e o
        // log do ciclo, que exigem a sessão, são recusados
        teste.servidor.alterar("TRABALHADOR", a -> a.trabalhador(100).Nome = "Ana Souza Lima");
        Armazem armazem = teste.servidor.armazem();
        Map<String, String[]> sessoes;
        synchronized (armazem) {
            sessoes = new HashMap<>(armazem.sessoes);
            armazem.sessoes.clear();
        }
        // Loading about:blank resets the last loaded URL, so the wait cannot match the notice left
        // by the earlier cycle.
        teste.webView.loadUrl("about:blank");
        teste.pagina().PrimeiraAtualizacao();
        teste.esperaJavascript("angular.element(document.getElementById('all')).scope().NotificaAtualizacao()");
        assertEquals("Ana Souza Lima", teste.banco().Listar(Trabalhador.class).get(0).Nome);
        assertEquals(statusEnviado, teste.banco().getConfiguracao("AtualizacaoEnviaStatus").Valor);

        // Com as sessões de volta, o log recusado vai junto com o do ciclo seguinte, que traz as
        // categorias, o quadro e as cercas que a troca de trabalhadores pede de novo
        synchronized (armazem) {
            armazem.sessoes.putAll(sessoes);
        }
        teste.sincroniza();
        List<String> logs = new ArrayList<>();
        teste.servidor.recebidos("LOG_ATUALIZACAO_MOBILE").forEach(log -> logs.add(log.get("atualizacao").getAsString()));
        // The first cycle sent 127. The refused log then reaches the server before this cycle's
        // log, giving this order.
        assertEquals(List.of("127", "32", "28"), logs);
    }

    @Test
    public void sessaoVencidaRecebe204EOAppRenovaOToken() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        teste.servidor.alterar("SELFIE", a -> a.empresa(1).PorcentagemSelfie = 90);
        // Clearing the sessions makes the first selfie fetch answer 204. The app renews its token
        // and fetches again, hence the two expected requests.
        synchronized (teste.servidor.armazem()) {
            teste.servidor.armazem().sessoes.clear();
        }
        Map<String, Integer> antes = buscas();
        teste.sincroniza();
        assertBuscou(antes, "GET_PORCENTAGEM_SELFIE", "GET_PORCENTAGEM_SELFIE");
        assertEquals("90", teste.banco().getConfiguracao("porcentagemSelfie").Valor);
    }

    @Test
    public void emSegundoPlanoOCicloAvisaAPaginaEAPaginaAtualizaORelogio() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        CordovaApp p = teste.pagina();
        teste.servidor.alterar("RELOGIO", a -> a.relogio(10).Descricao = "Relógio da recepção");
        // O app vai para segundo plano e o ClockService volta a verificar as atualizações
        teste.controle.pause();
        teste.espera(p::VerificaSeAtualizou);
        assertFalse(p.VerificaSeFalhou());
        assertEquals("Relógio da recepção", teste.banco().getRelogio().getDescricao());

        teste.servidor.alterar("RELOGIO", a -> a.relogio(10).Descricao = "Relógio do pátio");
        // AtualizaRelogio fetches the clock on demand, without a full cycle.
        p.AtualizaRelogio();
        teste.espera(() -> "Relógio do pátio".equals(teste.banco().getRelogio().getDescricao()));
    }

    @Test
    public void listaDeAplicativosBloqueadosChegaNaHoraSeguinte() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        // A lista começou junto com o ClockService, antes do cadastro, e se repete de hora em hora
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        teste.espera(() -> !teste.banco().Listar(Aplicacao.class).isEmpty());
        assertEquals("exemplo.gps.falso", teste.banco().Listar(Aplicacao.class).get(0).getPackageApp());
        // The stored update date comes from the server's data for the list.
        assertEquals("01/06/2025 08:00:00", teste.banco().getConfiguracao("DataAtualizacaoListaNegra").Valor);
    }

    @Test
    public void listaDeAplicativosBloqueadosVemDoServidorSeguinteQuandoOPrimeiroNaoResponde() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        // A página põe à frente um servidor que não atende
        ServidorSimulado foraDoAr = ServidorSimulado.iniciar(0, teste.servidor.armazem());
        foraDoAr.parar();
        teste.pagina().insereOuAtualizaWebService(foraDoAr.url(), "0");
        teste.esperaJavascript("retornoinsereOuAtualizaWebService('true')");
        // The hourly list fetch tries the refused server first and falls back to the next one,
        // which fills the table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        teste.espera(() -> !teste.banco().Listar(Aplicacao.class).isEmpty());
        assertEquals("exemplo.gps.falso", teste.banco().Listar(Aplicacao.class).get(0).getPackageApp());
    }
}
