package br.com.melralin.repvpcs.utils;

import android.content.Context;
import android.os.Build;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;

import java.text.SimpleDateFormat;

/**
 * Grava eventos na tabela de logs locais do app.
 */
public class GerenciadorDeLogsLocais {

    public static void gravaLog(String titulo, String texto, Context ctx) {
        // The timestamp uses the device's default time zone, not the FusoHorario setting.
        String nowDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(System.currentTimeMillis());
        DatabaseManager.getInstance(ctx).GravaLogLocal(titulo, texto, nowDateTime, GerenciadorDeLogsLocais.class.getSimpleName());
    }

    // Registra o aparelho e a versão do Android junto com os logs
    public static void gravaSpecsDoAparelho() {
        // The CordovaApp instance is the context, so this only works once that instance exists.
        gravaLog("Especificações do aparelho", "Marca: " + Build.BRAND + " Modelo: " + Build.MODEL
                + " Android: " + Build.VERSION.RELEASE + " API: " + Build.VERSION.SDK_INT, CordovaApp.recuperaInstancia());
    }
}
