/*
 * GZIP-compresses a string's UTF-8 bytes into a byte array.
 */
package br.com.melralin.repvpcs.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Compacta os textos de log com GZIP antes do envio.
 */
public class CompactaArquivos {

    public static byte[] CompressString(String texto) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // Closing the GZIP stream writes its trailer before the buffer is read. Reading inside the
        // block would return incomplete data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(saida)) {
            gzip.write(texto.getBytes(StandardCharsets.UTF_8));
        }
        return saida.toByteArray();
    }
}
