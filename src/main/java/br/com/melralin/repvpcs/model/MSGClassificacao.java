/*
 * Links an IdMensageria to an IdClassificacao in the MSGClassificacoes table. Instances can be
 * copied field by field from a MSGClassificacao_TEMP.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.MSGClassificacao_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MSGClassificacoes")
public class MSGClassificacao {
    public MSGClassificacao(){}
    public MSGClassificacao(MSGClassificacao_TEMP c){
        IdMensageria = c.IdMensageria;
        IdClassificacao = c.IdClassificacao;
    }

    @DatabaseField()
    public int IdMensageria;

    /**
     * As the primary key, each IdClassificacao row carries exactly one IdMensageria.
     */
    @DatabaseField(id = true)
    public int IdClassificacao;
}
