/*
 * Encodes the app's strings in three ways: Base64 of UTF-8 bytes, AES in CBC mode with PKCS5
 * padding carried as Base64 text, and a lowercase hex SHA-256 digest. Each encrypt or decrypt call
 * builds a new Cipher from the shared key and vector, so calls share no cipher state.
 */
package br.com.melralin.repvpcs.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64, AES e SHA-256 dos textos do app. O AES usa chave e vetor fixos, então o mesmo texto
 * gera sempre a mesma cifra.
 */
public class ServicoCriptografia {

    private static final byte[] CHAVE = "RelogioPontoPCS1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VETOR = new byte[16];

    public static String base64String(String texto) {
        // NO_WRAP keeps the output on one line, without the newline every 76 characters.
        return Base64.encodeToString(texto.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static Cipher cifra(int modo) throws Exception {
        Cipher cifra = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cifra.init(modo, new SecretKeySpec(CHAVE, "AES"), new IvParameterSpec(VETOR));
        return cifra;
    }

    public static String criptografaAES(String texto) throws Exception {
        return Base64.encodeToString(cifra(Cipher.ENCRYPT_MODE).doFinal(texto.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decriptografaAES(String texto) throws Exception {
        // DEFAULT decoding also accepts line-wrapped Base64. Text that was not produced by
        // criptografaAES makes doFinal throw.
        return new String(cifra(Cipher.DECRYPT_MODE).doFinal(Base64.decode(texto, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    public static String SHA256(String texto) {
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros and prints negative bytes unsigned, so 10 becomes "0a",
                // -1 becomes "ff", and the digest is always 64 characters.
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
