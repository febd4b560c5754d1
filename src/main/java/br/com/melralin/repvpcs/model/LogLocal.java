/*
 * Local log row stored by ORMLite in LogsLocais. It records a class name, a timestamp string, a
 * description and stack text.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LogsLocais")
public class LogLocal {
    public LogLocal(){}
    public LogLocal(String Classe, String DataHora, String Descricao, String Pilha){
        this.Classe = Classe;
        this.DataHora = DataHora;
        this.Pilha = Pilha;
        this.Descricao = Descricao;
    }

    /**
     * The database generates this id on insert, so an instance built with the constructor carries
     * 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    public int Id;

    @DatabaseField
    public String Classe;

    @DatabaseField
    public String DataHora;

    @DatabaseField
    public String Pilha;

    @DatabaseField
    public String Descricao;
}
