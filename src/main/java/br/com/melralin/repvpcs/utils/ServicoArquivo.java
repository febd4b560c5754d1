package br.com.melralin.repvpcs.utils;

import android.content.Context;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Leitura e escrita dos arquivos do app. Uma pasta relativa fica dentro da pasta de arquivos do
 * app; uma pasta absoluta é usada como está.
 */
public class ServicoArquivo {

    private static File pasta(String pasta) {
        File arquivo = new File(pasta);
        if (arquivo.isAbsolute())
            return arquivo;
        // Relative folders need an app context: CordovaApp when it exists, otherwise ClockService.
        Context ctx = CordovaApp.recuperaInstancia() != null ? CordovaApp.recuperaInstancia() : ClockService.recuperaInstancia();
        return new File(ctx.getFilesDir(), pasta);
    }

    private static boolean grava(String pasta, String nome, String conteudo, boolean acrescenta) {
        try {
            File destino = pasta(pasta);
            // The result of mkdirs is ignored; if the folder cannot be made, opening the file
            // throws and the method returns false.
            destino.mkdirs();
            // acrescenta true appends and false overwrites. The text is always written as UTF-8.
            try (OutputStreamWriter escritor = new OutputStreamWriter(new FileOutputStream(new File(destino, nome), acrescenta), StandardCharsets.UTF_8)) {
                escritor.write(conteudo);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Acrescenta o conteúdo como uma linha no fim do arquivo
    public static boolean gravaEmArquivo(String pasta, String nome, String conteudo) {
        return grava(pasta, nome, conteudo + "\n", true);
    }

    // Grava o conteúdo como está, sem quebra de linha
    public static boolean gravaEmArquivoLimpo(String pasta, String nome, String conteudo, boolean acrescenta) {
        return grava(pasta, nome, conteudo, acrescenta);
    }

    // Nomes dos arquivos da pasta; vazia quando a pasta não existe
    public static ArrayList<String> listaConteudo(String pasta) {
        // This path is used as given, not resolved under the app's files folder as grava does.
        // Subfolders are left out.
        File[] arquivos = new File(pasta).listFiles(File::isFile);
        ArrayList<String> nomes = new ArrayList<String>();
        if (arquivos == null)
            return nomes;
        for (File arquivo : arquivos) {
            nomes.add(arquivo.getName());
        }
        return nomes;
    }

    public static String leConteudo(String caminho) throws IOException {
        // The whole file is read into memory and decoded as UTF-8.
        return new String(Files.readAllBytes(new File(caminho).toPath()), StandardCharsets.UTF_8);
    }

    public static boolean removeArquivo(String caminho) {
        // This returns false when the file is missing or cannot be deleted.
        return new File(caminho).delete();
    }

    public static boolean DeletaArquivo(String pasta, String nome) {
        // The path is joined with "/" and used as given, not resolved by pasta.
        return removeArquivo(pasta + "/" + nome);
    }

    public static String[] AddItemEmUmArray(int tamanho, String[] lista, String item) {
        // tamanho is the index of the new item. If tamanho is 3 and lista has 3 entries, the copy
        // has 4 slots with item at index 3. A shorter lista is padded with null, and a longer one
        // is cut.
        String[] novaLista = Arrays.copyOf(lista, tamanho + 1);
        novaLista[tamanho] = item;
        return novaLista;
    }
}
