/*
 * Key-value setting stored by ORMLite in the Configuracoes table. Chave is the primary key, so
 * each key holds one row. An instance can be built from a Configuracao_TEMP by copying both
 * fields.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Configuracoes")
public class Configuracao {
    public Configuracao(){}
    public Configuracao(Configuracao_TEMP c){
        Chave = c.Chave;
        Valor = c.Valor;
    }

    @DatabaseField(id = true)
    public String Chave;

    @DatabaseField
    public String Valor;

    public String getChave() {
        return Chave;
    }

    public void setChave(String chave) {
        this.Chave = chave;
    }

    public String getValor() {
        // An empty key yields an empty string whatever Valor holds. Otherwise the stored value is
        // returned as is.
        if (getChave().isEmpty())
            return "";
        return Valor;
    }

    public void setValor(String valor) {
        this.Valor = valor;
    }
}
