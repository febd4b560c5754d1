/*
 * ORMLite entity for table "Opcoes", keyed by Id, that stores a description and the id of the
 * Campo it belongs to. It is built from an Opcao_TEMP or from screen JSON.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.Opcao_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

// Esta classe guarda uma opção de um campo de questionário
@DatabaseTable(tableName = "Opcoes")
public class Opcao {

    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private String Descricao;
    @DatabaseField
    private int IdCampo;

    public Opcao(Opcao_TEMP opcao_temp) {
        this.Id = opcao_temp.getId();
        this.Descricao = opcao_temp.getDescricao();
        this.IdCampo = opcao_temp.getIdCampo();
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String Descricao) {
        this.Descricao = Descricao;
    }

    public int getIdCampo() {
        return IdCampo;
    }

    public void setIdCampo(int IdCampo) {
        this.IdCampo = IdCampo;
    }

    /**
     * Needed by ORMLite to create objects when reading rows.
     */
    public Opcao() {

    }

    /**
     * Descricao comes from the JSON key "Valor" and IdCampo from the caller, not from the JSON; a
     * missing "Valor" or "Id" throws JSONException.
     */
    public Opcao(JSONObject opcao_tela, int IdCampo) throws JSONException {

        this.Descricao = opcao_tela.getString("Valor");
        this.Id = opcao_tela.getInt("Id");
        this.IdCampo = IdCampo;
    }

    /**
     * Writes only Descricao; Id and IdCampo are left out, so this output cannot rebuild the
     * option.
     */
    public JSONObject transformaEmJSON() throws JSONException {

        JSONObject respJSON = new JSONObject();

        respJSON.put("Descricao", this.Descricao);

        return respJSON;
    }
}
