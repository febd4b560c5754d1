/*
 * Holds a temporary copy of a Mensageria and its fields, stored through ORMLite in the table
 * Mensagerias_TEMP. It can be built from a JSON object or copied from the Mensageria model.
 * transformaEmJSON writes it back out as JSON, nesting each Campo_TEMP's own JSON.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.Campo;
import br.com.melralin.repvpcs.model.Mensageria;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Mensagerias_TEMP")
public class Mensageria_TEMP {
    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private String Nome;
    private int Ativo;
    private ArrayList<Campo_TEMP> Campos;

    public Mensageria_TEMP() {
    }

    /**
     * Reads Id, reads Descricao into Nome and reads Ativa into Ativo; a missing key makes getInt
     * or getString throw JSONException. The Campos array is fetched before Ativo is checked, so it
     * must be present even for an inactive record.
     */
    public Mensageria_TEMP(JSONObject jsonMensageria) throws JSONException {
        Id = jsonMensageria.getInt("Id");
        Nome = jsonMensageria.getString("Descricao");
        Ativo = jsonMensageria.getInt("Ativa");

        JSONArray jsonArray = jsonMensageria.getJSONArray("Campos");
        Campos = new ArrayList<>();

        // The loop runs only while Ativo is 1. For example, Ativa 0 with three entries gives an
        // empty Campos list rather than null. Each field is given this record's Id as its parent
        // id.
        for(int i = 0; i < jsonArray.length() && Ativo == 1; i++){
            JSONObject jsonCampo = jsonArray.getJSONObject(i);
            Campos.add(new Campo_TEMP(jsonCampo, Id));
        }
    }

    public Mensageria_TEMP(Mensageria mensageria){
        this.Id = mensageria.getId();
        this.Nome = mensageria.getNome();

        this.Ativo = mensageria.getAtivo();

        // If the source has no field list, Campos stays null, and transformaEmJSON writes an empty
        // list.
        if(mensageria.getCampos() != null){
            this.Campos = new ArrayList<>();
            for (Campo campo : mensageria.getCampos()) {
                this.Campos.add(new Campo_TEMP(campo));
            }
        }
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public ArrayList<Campo_TEMP> getCampos() {
        return Campos;
    }

    public void setCampos(ArrayList<Campo_TEMP> campos) {
        Campos = campos;
    }

    public int getAtivo() {
        return Ativo;
    }

    public void setAtivo(int ativo) {
        Ativo = ativo;
    }

    /**
     * Ativo is not written out. The Campos key is always present, holding an empty array when the
     * list is null or empty.
     */
    public JSONObject transformaEmJSON() throws JSONException {
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("Nome", Nome);
        jsonResult.put("Id", Id);

        JSONArray jCampos = new JSONArray();
        if(Campos != null){
            for(Campo_TEMP campo : Campos){
                jCampos.put(campo.transformaEmJSON());
            }
        }

        jsonResult.put("Campos", jCampos);

        return jsonResult;
    }
}
