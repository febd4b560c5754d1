/*
 * Temporary copy of an Opcao, stored through ORMLite in the table Opcoes_TEMP with Id as its key,
 * a Descricao and the owning IdCampo. It is built either from the Opcao model or from a JSON
 * object plus a field id, and transformaEmJSON emits only the description.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.Opcao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Opcoes_TEMP")
public class Opcao_TEMP {
    @DatabaseField(id = true)
    private int Id;
    /**
     * The blank line below does not detach the annotation; it still applies to Descricao.
     */
    @DatabaseField

    private String Descricao;
    @DatabaseField
    private int IdCampo;

    public Opcao_TEMP(Opcao opcao){
        this.Id = opcao.getId();
        this.Descricao = opcao.getDescricao();
        this.IdCampo = opcao.getIdCampo();
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public int getIdCampo() {
        return IdCampo;
    }

    public void setIdCampo(int idCampo) {
        IdCampo = idCampo;
    }



    public Opcao_TEMP(){
    }

    /**
     * Takes the text under "Valor" and the Id from the JSON; IdCampo comes from the caller, not
     * the JSON. A missing key throws JSONException.
     */
    public Opcao_TEMP(JSONObject jsonOpcao, int IdCampo) throws JSONException {
        this.Descricao = jsonOpcao.getString("Valor");
        this.Id = jsonOpcao.getInt("Id");
        this.IdCampo = IdCampo;
    }

    /**
     * Id and IdCampo are left out, so the output is only {"Descricao": ...}. If Descricao is null,
     * put drops the key and the object comes out empty.
     */
    public JSONObject transformaEmJSON() throws JSONException {
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("Descricao", Descricao);

        return jsonResult;
    }
}
