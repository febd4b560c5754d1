package br.com.melralin.repvpcs.utils;

import android.content.Context;

import java.io.File;

import br.com.praxio.repvpcs.R;

/**
 * Pasta local do banco de dados do app, terminada em separador.
 */
public class ServicoBancoDeDados {

    public String checaBancoLocal(Context ctx) {
        // The result is the folder holding the database file, ending in a separator.
        return ctx.getDatabasePath(ctx.getString(R.string.DATABASE_NAME)).getParent() + File.separator;
    }
}
