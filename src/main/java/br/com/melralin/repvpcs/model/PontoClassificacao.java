/*
 * Links a Marcacao to a classification id; ORMLite stores only that object's id, in column
 * MarcacaoId.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PontoClassificacoes")
public class PontoClassificacao {

    @DatabaseField(id = true)
    public int Id;
    @DatabaseField(foreign = true, columnName = "MarcacaoId")
    public Marcacao marcacao;
    @DatabaseField
    public int ClassificacaoId;

}
