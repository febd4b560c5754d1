/*
 * Round-trips a fixed text through the page's AES encrypt and decrypt calls and checks the SHA-256
 * digest the page computes for "abc".
 */
package br.com.melralin.repvpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 19: a página cifra e decifra textos com AES e calcula o SHA-256.
 */
@RunWith(RobolectricTestRunner.class)
public class CriptografiaTest {

    private AppEmTeste teste;

    @After
    public void para() throws Exception {
        teste.para();
    }

    @Test
    public void paginaCifraDecifraECalculaHash() throws Exception {
        teste = AppEmTeste.inicia();
        CordovaApp p = teste.pagina();
        String texto = "12/06/2025 08:30:00|10";
        String cifra = p.criptografa(texto);
        assertNotEquals("", cifra);
        assertNotEquals(texto, cifra);
        // Encrypting the same text twice must give the same ciphertext, so the encryption output
        // is deterministic.
        assertEquals(cifra, p.criptografa(texto));
        assertEquals(texto, p.decriptografa(cifra));
        // Input that is not a valid ciphertext decrypts to an empty string instead of throwing.
        assertEquals("", p.decriptografa("não é uma cifra"));
        // The page returns the digest as lowercase hexadecimal.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", p.hashSha256("abc"));
    }
}
