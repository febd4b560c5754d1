/*
 * ORMLite entity for table "PesquisaSatisfacao", keyed by Id, that holds a survey's description,
 * status, time limit string and its list of PesquisaSatisfacaoCampo. It can be built empty, from
 * values, or from JSON. toJSON writes the same five keys the JSON constructor reads, so a survey
 * can be sent out and rebuilt, with each field converted by PesquisaSatisfacaoCampo.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "PesquisaSatisfacao")
public class PesquisaSatisfacao {
    @DatabaseField(id = true)
    private int Id;

    @DatabaseField
    private String Descricao;

    @DatabaseField
    private int Status;

    @DatabaseField
    private String TempoLimite;

    @DatabaseField
    private List<PesquisaSatisfacaoCampo> Campos;

    public String getTempoLimite() {
        return TempoLimite;
    }


    /**
     * Stores the given list itself, so later addCampo calls also change the caller's list. A null
     * list makes addCampo and toJSON throw NullPointerException.
     */
    public PesquisaSatisfacao(int id, String descricao, int status, String tempoLimite, List<PesquisaSatisfacaoCampo> campos) {
        this.Id = id;
        this.Descricao = descricao;
        this.Status = status;
        this.TempoLimite = tempoLimite;
        this.Campos = campos;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTempoLimite(String tempoLimite) {
        TempoLimite = tempoLimite;
    }

    public void setCampos(List<PesquisaSatisfacaoCampo> campos) {
        Campos = campos;
    }

    /**
     * Appends to the current list; this throws if Campos was set to null.
     */
    public void addCampo(PesquisaSatisfacaoCampo campo) {
        Campos.add(campo);
    }

    /**
     * Fills every field with an empty value, including a new list, so addCampo and toJSON work on
     * a fresh object.
     */
    public PesquisaSatisfacao() {
        Id = 0;
        Descricao = "";
        Status = 0;
        TempoLimite = "";
        Campos = new ArrayList<>();
    }

    public int getId() {
        return Id;
    }

    public String getDescricao() {
        return Descricao;
    }

    public int getStatus() {
        return Status;
    }

    public List<PesquisaSatisfacaoCampo> getCampos() {
        return Campos;
    }

    /**
     * All five keys are required, and a missing one throws JSONException. An empty "Campos" array
     * gives an empty list, not null.
     */
    public PesquisaSatisfacao(JSONObject jsonObject) throws JSONException {
        this.Id = jsonObject.getInt("Id");
        this.Descricao = jsonObject.getString("Descricao");
        this.Status = jsonObject.getInt("Status");
        this.TempoLimite = jsonObject.getString("TempoLimite");
        this.Campos = new ArrayList<>();
        JSONArray arrayJSON = jsonObject.getJSONArray("Campos");
        for(int i = 0; i < arrayJSON.length(); i++){
            Campos.add(new PesquisaSatisfacaoCampo(arrayJSON.getJSONObject(i)));
        }

    }

    @Override
    public String toString() {
        // Campos is printed through the list's toString, which calls each field's toString.
        return "PesquisaSatisfacao{" +
                "Id=" + Id +
                ", Descricao='" + Descricao + '\'' +
                ", Status=" + Status +
                ", TempoLimite=" + TempoLimite +
                ", Campos=" + Campos +
                '}';
    }
    /**
     * Uses the same keys as the JSON constructor. For example, new PesquisaSatisfacao(p.toJSON())
     * restores p's Id, Descricao, Status and TempoLimite.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Id", Id);
        jsonObject.put("Descricao", Descricao);
        jsonObject.put("Status", Status);
        jsonObject.put("TempoLimite", TempoLimite);
        JSONArray arrayJSON = new JSONArray();
        for(PesquisaSatisfacaoCampo campo : Campos){
            arrayJSON.put(campo.toJSON());
        }
        jsonObject.put("Campos", arrayJSON);
        return jsonObject;
    }
}
