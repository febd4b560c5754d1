/*
 * Describes a message form with an Id, a name and its list of Campo fields. It can be built from
 * screen JSON or copied from a Mensageria_TEMP. Only Id and Nome are ORMLite columns in
 * "Mensagerias", so Ativo and Campos live only in memory. transformaEmJSON writes the object back
 * out with its fields' own JSON.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.Campo_TEMP;
import br.com.melralin.repvpcs.model_temp.Mensageria_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Mensagerias")
public class Mensageria {

    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private String Nome;

    /**
     * Neither field is a database column, so an object read from the table has Ativo 0 and Campos
     * null.
     */
    private int Ativo;
    private ArrayList<Campo> Campos;

    public Mensageria() {
    }

    /**
     * Needs keys "Id", "Descricao", "Ativa" and "Campos"; a missing one throws JSONException.
     * "Campos" is required even when the message is inactive. For example, Ativa 0 with three
     * entries still yields an empty list.
     */
    public Mensageria(JSONObject mensagemTela) throws JSONException {
        this.Id = mensagemTela.getInt("Id");
        this.Nome = mensagemTela.getString("Descricao");
        this.Ativo = mensagemTela.getInt("Ativa");
        JSONArray jaCampos = mensagemTela.getJSONArray("Campos");

        this.Campos = new ArrayList<Campo>();
        for (int i = 0; i < jaCampos.length() && this.Ativo == 1; i++) {
            // Os campos só são carregados quando a mensagem está ativa.
            Campos.add(new Campo(jaCampos.getJSONObject(i), Id));
        }
    }

    public Mensageria(Mensageria_TEMP mensageriaTemp) {
        this.Id = mensageriaTemp.getId();
        this.Nome = mensageriaTemp.getNome();
        this.Ativo = mensageriaTemp.getAtivo();
        // If the temp object has no fields, Campos stays null here, whereas the JSON constructor
        // always creates a list.
        if (mensageriaTemp.getCampos() != null) {
            this.Campos = new ArrayList<Campo>();
            for (Campo_TEMP campoTEMP : mensageriaTemp.getCampos()) {
                this.Campos.add(new Campo(campoTEMP));
            }
        }
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String Nome) {
        this.Nome = Nome;
    }

    public ArrayList<Campo> getCampos() {
        return Campos;
    }

    public void setCampos(ArrayList<Campo> Campos) {
        this.Campos = Campos;
    }

    public int getAtivo() {
        return Ativo;
    }

    public void setAtivo(int Ativo) {
        this.Ativo = Ativo;
    }


    /**
     * Método que transforma o objeto atual em JSON
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject transformaEmJSON() throws JSONException {

        JSONObject respJSON = new JSONObject();

        // Written under "Nome" although the JSON constructor reads it from "Descricao"; Ativo is
        // not written, so this output cannot be fed back into that constructor.
        respJSON.put("Nome", this.Nome);
        respJSON.put("Id", this.Id);

        JSONArray campos = new JSONArray();

        // Campos is null after the temp constructor or a database read; the list then goes out
        // empty.
        if (this.Campos != null)
            for (Campo campo : this.Campos)
                campos.put(campo.transformaEmJSON());

        respJSON.put("Campos", campos);

        return respJSON;
    }
}
