/*
 * Starts and registers the app, then writes two lines through each of four logging bridge methods.
 * It reads the daily files back from LogCategoria under the app's files directory. The status file
 * holds plain text lines. The category file holds base64 lines, which are decoded before
 * comparison.
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: as linhas de largura fixa das marcações vão para o arquivo do dia (status em texto,
 * categoria em base64).
 */
@RunWith(RobolectricTestRunner.class)
public class ArquivoMarcacaoTest {

    private static final String PIS = "12345678919", DATA_HORA = "12122026101500";

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void gravaLinhasDeLarguraFixaNoArquivoDoDia() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        CordovaApp p = teste.pagina();
        String detalhe = String.format("%255s", "Entrada"), longo = detalhe + "XY";

        assertTrue(p.logMarcStatus(PIS, DATA_HORA, detalhe, "1234567890", 10, 7));
        assertTrue(p.logMarcStatusMensageria(PIS, DATA_HORA, "Entrada", "5", 8));
        assertTrue(p.logCategoria(PIS, DATA_HORA, longo, "5", 10));
        assertTrue(p.logCategoriaMensageria(PIS, DATA_HORA, "Entrada", "5", "Cliente: ACME;"));

        // The numeric argument 10 comes out zero-padded to 16 digits. The Mensageria variants take
        // no such argument and write 16 zeros.
        String relogio = "0000000000000010", semSerie = "0000000000000000";
        List<String> status = linhas("12122026_marcStatus.txt");
        assertEquals(PIS + DATA_HORA + detalhe + "1234567890" + relogio + "_idMarcacao:7_status:1", status.get(0));
        // The "5" argument is zero-padded to 10 digits. The Mensageria suffix gains an extra
        // underscore.
        assertEquals(PIS + DATA_HORA + detalhe + "0000000005" + semSerie + "__idMarcacao:8_status:1", status.get(1));
        List<String> categoria = linhas("12122026.txt");
        assertEquals(PIS + DATA_HORA + detalhe + "0000000005" + relogio, new String(Base64.decode(categoria.get(0), Base64.DEFAULT)));
        // The trailing semicolon of the extra text is dropped, and the text follows an underscore.
        assertEquals(PIS + DATA_HORA + detalhe + "0000000005" + semSerie + "_Cliente: ACME",
                new String(Base64.decode(categoria.get(1), Base64.DEFAULT)));
    }

    private List<String> linhas(String arquivo) throws Exception {
        // The first eight digits of DATA_HORA name both files.
        return Files.readAllLines(new File(teste.app.getFilesDir(), "LogCategoria/" + arquivo).toPath());
    }
}
