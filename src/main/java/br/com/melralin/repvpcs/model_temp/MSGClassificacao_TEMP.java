/*
 * Maps a classification id to a messaging id in MSGClassificacoes_TEMP, copying both ids field by
 * field from an MSGClassificacao.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.MSGClassificacao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="MSGClassificacoes_TEMP")
public class MSGClassificacao_TEMP {

    @DatabaseField
    public int IdMensageria;

    /**
     * As the primary key, IdClassificacao allows at most one messaging id per classification in
     * this table.
     */
    @DatabaseField(id=true)
    public int IdClassificacao;

    public MSGClassificacao_TEMP(){

    }

    public MSGClassificacao_TEMP(MSGClassificacao msgClassificacao){
        this.IdMensageria = msgClassificacao.IdMensageria;
        this.IdClassificacao = msgClassificacao.IdClassificacao;
    }

}
