package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.CategoriaTrabalhador;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Representa um registro na tabela de relacionamento entre categoria e trabalhador.
 */
@DatabaseTable(tableName = "CategoriaTrabalhadores_TEMP")
public class CategoriaTrabalhador_TEMP {
    /** Campo que indica o identificador da categoria. */
    @DatabaseField
    public int CategoriaId;

    /** Campo que indica o identificador do trabalhador. */
    @DatabaseField
    public int TrabalhadorId;

    /** Data em que ocorreu a alteração. */
    @DatabaseField
    public String DataModificacao;

    /** Identificador do registro. */
    @DatabaseField(generatedId = true)
    public int Id;

    /**
     * Construtor vazio.
     */
    public CategoriaTrabalhador_TEMP() {
    }

    /**
     * Construtor com parâmetros.
     * @param CategoriaId Identificador da categoria.
     * @param TrabalhadorId Identificador do trabalhador.
     * @param dataModificacao Data da alteração.
     */
    public CategoriaTrabalhador_TEMP(int CategoriaId, int TrabalhadorId, String dataModificacao){
        // Id fica 0, o que faz o ORMLite gerar um novo na inserção.
        this.CategoriaId = CategoriaId;
        this.TrabalhadorId = TrabalhadorId;
        this.DataModificacao = dataModificacao;
    }

    /**
     * Copia também o Id. Como o Id é gerado, inserir com um Id já preenchido pode ir contra essa
     * geração.
     */
    public CategoriaTrabalhador_TEMP(CategoriaTrabalhador categoriaTrabalhador){
        this.Id = categoriaTrabalhador.Id;
        this.CategoriaId = categoriaTrabalhador.CategoriaId;
        this.TrabalhadorId = categoriaTrabalhador.TrabalhadorId;
        this.DataModificacao = categoriaTrabalhador.DataModificacao;
    }
}
