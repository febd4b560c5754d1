/*
 * Maps an application record to the Aplicacoes table: an assigned integer Id, a name stored in
 * column Nome and a package name stored in column Pacote, read and written through plain
 * accessors.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Aplicacoes")
public class Aplicacao {


    @DatabaseField(id = true)
    private int Id;
    @DatabaseField(columnName = "Nome")
    private String NomeApp;
    @DatabaseField(columnName = "Pacote")
    private String PackageApp;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getNomeApp() {
        return NomeApp;
    }

    public void setNomeApp(String nomeApp) {
        NomeApp = nomeApp;
    }

    public String getPackageApp() {
        return PackageApp;
    }

    public void setPackageApp(String packageApp) {
        PackageApp = packageApp;
    }
}
