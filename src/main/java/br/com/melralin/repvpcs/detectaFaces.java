package br.com.melralin.repvpcs;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;

/**
 * Procura rostos numa foto com o detector da plataforma e informa quantos achou.
 */
public class detectaFaces {

    private static final int MAXIMO_ROSTOS = 5;

    private final Context contexto;
    private Bitmap imagem;

    public detectaFaces(Context contexto) {
        this.contexto = contexto;
    }

    public void setImage(Bitmap imagem) {
        // O detector só aceita RGB_565 com largura par
        int largura = imagem.getWidth() - (imagem.getWidth() % 2);
        this.imagem = Bitmap.createScaledBitmap(imagem, largura, imagem.getHeight(), false).copy(Bitmap.Config.RGB_565, false);
    }

    public String detectFaces() {
        FaceDetector.Face[] rostos = new FaceDetector.Face[MAXIMO_ROSTOS];
        // This reports at most 5 faces even if the photo holds more. setImage must be called
        // first.
        int encontrados = new FaceDetector(imagem.getWidth(), imagem.getHeight(), MAXIMO_ROSTOS).findFaces(imagem, rostos);
        return String.valueOf(encontrados);
    }
}
