/*
 * Robolectric tests of the page's token request. After registration, the success callback receives
 * a token that the simulated server holds as a session. A token handed to the page comes back
 * again without another session being opened. Without registration, the failure callback gets the
 * error text.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: a página recebe o token da sessão aberta no servidor, ou entrega um.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenSessaoTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void paginaRecebeTokenDaSessao() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.pagina().geraTokenAutenticacaoAsync("recebe", "falhou");
        String chamada = teste.esperaJavascript("recebe('");
        // The call reads javascript:recebe('<token>'), so the prefix and the trailing quote and
        // parenthesis are cut away to leave the token.
        String token = chamada.substring("javascript:recebe('".length(), chamada.length() - 2);
        assertTrue(teste.servidor.armazem().sessoes.containsKey(token));
        assertEquals("10", teste.servidor.armazem().sessoes.get(token)[0]);

        // Um token entregue pela página passa a ser o da sessão
        int sessoes = teste.servidor.armazem().sessoes.size();
        String entregue = teste.servidor.armazem().sessoes.keySet().iterator().next();
        teste.pagina().recebeToken(entregue);
        teste.pagina().geraTokenAutenticacaoAsync("recebe");
        teste.esperaJavascript("recebe('" + entregue + "')");
        // An unchanged session count shows that the delivered token was reused and no new session
        // was opened.
        assertEquals(sessoes, teste.servidor.armazem().sessoes.size());
    }

    @Test
    public void semRelogioCadastradoAPaginaRecebeOErro() throws Exception {
        teste = AppEmTeste.inicia();
        // Without registra() no clock is set up, so the failure callback is called instead of the
        // success one.
        teste.pagina().geraTokenAutenticacaoAsync("recebe", "falhou");
        teste.esperaJavascript("falhou('houve um erro ao gerar o token')");
    }
}
