/*
 * After registration the page writes the clock data to RestaurarRelogio/rel.txt under the app's
 * files directory, and restoring is allowed only once the server turns on PodeRestaurar, returning
 * clock 10 with its CNPJ. Without that file, restoring returns an empty string and the page is
 * sent a notice that the previous clock could not be obtained.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: o relógio gravado em rel.txt é restaurado quando o servidor libera.
 */
@RunWith(RobolectricTestRunner.class)
public class RestauraRelogioTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void restauraRelogioDoArquivo() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        CordovaApp p = teste.pagina();
        p.gravaDadosRegistrar();
        List<String> linhas = esperaArquivoDeRegistro();
        // The serial is expected at index 19 of the file's lines.
        assertEquals(AppEmTeste.SERIE, linhas.get(19));

        // Automatic activation stays refused until the server sets PodeRestaurar for clock 10.
        assertFalse(p.liberaAtivacaoAuto());
        teste.servidor.alterar("RELOGIO", a -> a.relogio(10).PodeRestaurar = true);
        assertTrue(p.liberaAtivacaoAuto());

        JSONObject restaurado = new JSONObject(p.restaurarRelogio()).getJSONObject("d");
        assertEquals(10, restaurado.getInt("Id"));
        assertEquals(AppEmTeste.CNPJ, restaurado.getString("CNPJ"));
    }

    @Test
    public void semArquivoDeRegistroAvisaAPagina() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        assertEquals("", teste.pagina().restaurarRelogio());
        teste.esperaJavascript("notificacaoRestauracao('Não foi possivel obter o relógio anterior");
    }

    /**
     * The file is written in the background, so this polls up to 100 times at 100 ms intervals,
     * about ten seconds, and fails with an AssertionError if it never completes.
     */
    private List<String> esperaArquivoDeRegistro() throws Exception {
        File rel = new File(teste.app.getFilesDir(), "RestaurarRelogio/rel.txt");
        for (int i = 0; i < 100; i++) {
            if (rel.exists()) {
                List<String> linhas = Files.readAllLines(rel.toPath());
                // A partly written file keeps the loop waiting; at least 49 lines must be present
                // before any line is read.
                if (linhas.size() >= 49)
                    return linhas;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("rel.txt não foi gravado");
    }
}
