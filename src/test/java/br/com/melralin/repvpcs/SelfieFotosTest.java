package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import br.com.melralin.repvpcs.model.TrabalhadorSelfie;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import servidor.Modelo.Registro;

/**
 * Job 10: o pedido de selfie segue a porcentagem sincronizada; a foto gravada pela página vai ao
 * servidor com o id da sua marcação no servidor e o arquivo é apagado; rostos e reconhecimento
 * facial.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieFotosTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    private CordovaApp inicia() throws Exception {
        teste = AppEmTeste.inicia();
        teste.registra();
        teste.sincroniza();
        return teste.pagina();
    }

    @Test
    public void selfiePedidaNaPorcentagemDaEmpresa() throws Exception {
        CordovaApp p = inicia();
        // 80 %: das 10 primeiras marcações, 8 pedem selfie, e a página recebe a mesma resposta
        int pedidas = 0;
        for (int i = 1; i <= 10; i++) {
            final boolean pede = p.getTrablhadorSelfiePorTrabalhador(100);
            final int indice = i;
            // The wait needs the counter to reach i and the page callback to carry the same
            // answer. That makes each call count exactly once and proves the page saw what Java
            // returned.
            teste.espera(() -> indice() == indice
                    && ("javascript:retornoValidacaoSelfie('" + pede + "')").equals(teste.sombra().getLastLoadedUrl()));
            pedidas += pede ? 1 : 0;
        }
        // 80 % of 10 punches is 8 selfie requests.
        assertEquals(8, pedidas);
        // A mesma porcentagem mantém a contagem; outra a recomeça
        assertTrue(p.atualizaPorcentagemSelfie("80"));
        // The same percentage keeps the counter at 10. A different percentage deletes every
        // counter row.
        assertEquals(10, indice());
        assertTrue(p.atualizaPorcentagemSelfie("50"));
        assertTrue(teste.banco().Listar(TrabalhadorSelfie.class).isEmpty());
    }

    @Test
    public void fotoVaiAoServidorComAMarcacaoERostoEReconhecimento() throws Exception {
        CordovaApp p = inicia();
        String foto = desenha(true);
        // O FaceDetector da plataforma não detecta nada no Robolectric (sem a biblioteca nativa,
        // findFaces devolve 0), com ou sem rosto na foto
        assertEquals("0", p.detectaFace(foto));
        assertEquals("0", p.detectaFace(desenha(false)));

        int id = teste.marca(51);
        // The photo is stored as FotosMarcacao/<name>.bin. A flagged photo goes under
        // FotosMarcacao/flag/<flag>/<name>.bin.
        assertTrue(p.salvarFoto(foto, "selfie_" + id));
        p.inserirSelfie(id, "selfie_" + id, 0);
        assertTrue(p.salvarFotoComFlag(foto, "1", "selfie_flag"));
        assertTrue(new File(teste.app.getFilesDir(), "FotosMarcacao/flag/1/selfie_flag.bin").exists());
        assertTrue(p.inserirFotoComFlag("100", foto, "false", 1));
        assertEquals(foto, teste.banco().listarSelfieFlagNaoEnviadas(1).get(0).getImagem());
        // inserirSelfie writes asynchronously, so the test waits for the row.
        teste.espera(() -> teste.banco().ListarSelfiesPorId(id).size() == 1);

        // A página avisa o envio da marcação e a envia; a marcação recebe o seu id no servidor e o
        // envio das fotos, liberado ao fim desse envio, leva a foto com ele
        p.mudaFlagMarcacao();
        p.enviaMarcacaoAtual(id);
        // Waiting until nothing is pending means the punch already has its server id before photos
        // are sent.
        teste.espera(() -> p.getCountMarcacoesNovasPendentesParaEnvio() == 0);
        // O aparelho passou do Wi-Fi para a rede móvel 5G, e a foto vai do mesmo jeito
        ConnectivityManager conectividade = (ConnectivityManager) teste.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // TYPE_MOBILE with NETWORK_TYPE_NR describes a connected 5G mobile link.
        shadowOf(conectividade).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED));
        p.sendRecordings(false);
        File arquivo = new File(teste.app.getFilesDir(), "FotosMarcacao/selfie_" + id + ".bin");
        // The file is deleted only after the upload. Its disappearance is the signal that the
        // server has the photo.
        teste.espera(() -> !arquivo.exists());
        Registro recebida = teste.servidor.armazem().fotos.get(0);
        assertEquals(foto, recebida.Conteudo);
        // Vinculo must be the punch's id on the server, not its local id.
        assertEquals(teste.servidor.armazem().marcacoes.get(0).Id, recebida.Vinculo);
        // Status 1 marks the photo as sent.
        assertEquals(1, teste.banco().ListarSelfiesPorId(id).get(0).getStatus());
        // e sai da lista das fotos a enviar
        assertTrue(teste.banco().ListaSelfiesParaEnvio().isEmpty());

        // A foto da trabalhadora cadastrada no servidor é reconhecida
        JSONObject reconhecimento = new JSONObject(p.reconhecimentoFacial(100, "Zm90bzEwMA==")).getJSONObject("d");
        assertTrue(reconhecimento.getBoolean("Reconhecido"));
        assertEquals(100, reconhecimento.getInt("IdTrabalhador"));
    }

    @Test
    public void fotoRecusadaFicaParaOutraTentativaSemPararAsOutras() throws Exception {
        CordovaApp p = inicia();
        int vazia = teste.marca(51), boa = teste.marca(51);
        // The empty string is saved as a photo on purpose so the server refuses it.
        p.salvarFoto("", "selfie_vazia");
        p.inserirSelfie(vazia, "selfie_vazia", 0);
        p.salvarFoto(desenha(true), "selfie_boa");
        p.inserirSelfie(boa, "selfie_boa", 0);
        teste.espera(() -> teste.banco().ListarSelfiesPorId(vazia).size() + teste.banco().ListarSelfiesPorId(boa).size() == 2);
        p.ForcaEnvioMarc();
        teste.esperaJavascript("retornoForcaEnvioMarcacoesPendentes('true')");

        // O envio forçado manda as fotos logo depois das marcações (só ele: outro envio junto
        // mandaria a foto vazia mais vezes); o servidor recusa a foto vazia nas duas passadas e
        // aceita a outra
        teste.espera(() -> teste.servidor.recebidos("ENVIO_FOTO_MARCACAO_DECLARACAO").size() == 3);
        File fotos = new File(teste.app.getFilesDir(), "FotosMarcacao");
        // The refused photo keeps its file and status 0. The accepted photo's file is gone.
        assertTrue(new File(fotos, "selfie_vazia.bin").exists());
        assertTrue(!new File(fotos, "selfie_boa.bin").exists());
        assertEquals(0, teste.banco().ListarSelfiesPorId(vazia).get(0).getStatus());
        assertEquals(1, teste.servidor.armazem().fotos.size());
        // e o ClockService arma o timer de novas tentativas
        assertTrue(teste.servico.flagServicoFotos);
    }

    // Quantas marcações da trabalhadora 100 o contador de selfies já viu
    private int indice() {
        TrabalhadorSelfie contador = teste.banco().LerObjeto(TrabalhadorSelfie.class, "TrabalhadorID", 100);
        // There is no counter row before the first punch or after a percentage change, which
        // counts as 0.
        return contador == null ? 0 : contador.getIndice();
    }

    // Uma foto como a câmera a dá à página (JPEG em base64), com ou sem um rosto desenhado
    private static String desenha(boolean rosto) {
        // This is a white 121x160 bitmap. With rosto, a skin-toned oval gets two eyes and a mouth.
        Bitmap imagem = Bitmap.createBitmap(121, 160, Bitmap.Config.ARGB_8888);
        Canvas tela = new Canvas(imagem);
        tela.drawColor(Color.WHITE);
        if (rosto) {
            Paint tinta = new Paint();
            tinta.setColor(Color.rgb(224, 182, 150));
            tela.drawOval(20, 20, 100, 130, tinta);
            tinta.setColor(Color.BLACK);
            tela.drawCircle(45, 60, 6, tinta);
            tela.drawCircle(75, 60, 6, tinta);
            tela.drawRect(45, 100, 75, 106, tinta);
        }
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        imagem.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        // NO_WRAP keeps the base64 free of line breaks, so it can be compared as a plain string
        // with what was stored and sent.
        return Base64.encodeToString(saida.toByteArray(), Base64.NO_WRAP);
    }
}
