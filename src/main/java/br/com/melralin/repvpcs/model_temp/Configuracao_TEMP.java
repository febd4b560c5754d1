package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.Configuracao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Representa um registro na tabela de configurações.
 */
@DatabaseTable(tableName="Configuracoes_TEMP")
public class Configuracao_TEMP {

    /** Chave de identificação da informação. */
    @DatabaseField(id=true)
    public String Chave;

    /** Valor associado à configuração. */
    @DatabaseField
    public String Valor;

    /**
     * Construtor vazio.
     */
    public Configuracao_TEMP() {
    }

     /**
     * Construtor com parâmetros.
     * @param configuracao Objeto Configuracao.
     */
    public Configuracao_TEMP(Configuracao configuracao) {
        // A Chave é o id da tabela. Gravar duas configurações com a mesma chave regrava o mesmo
        // registro.
        Chave = configuracao.Chave;
        Valor = configuracao.Valor;
    }

    public String getChave() {
        return Chave;
    }

    public void setChave(String chave) {
        Chave = chave;
    }

    public String getValor() {
        return Valor;
    }

    public void setValor(String valor) {
        Valor = valor;
    }
}
