/*
 * Holds one answer option of a survey question as an ORMLite-mapped row and maps it to and from a
 * flat JSON object with the keys Id, ProximoCampo, Status and Texto. PesquisaSatisfacaoCampo
 * builds and serializes its option list through the JSON constructor and toJSON here.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "PesquisaSatisfacaoOpcao")
public class PesquisaSatisfacaoOpcao {

    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private int ProximoCampo;
    @DatabaseField
    private int Status;
    @DatabaseField
    private String Texto;


    public PesquisaSatisfacaoOpcao(int id, int proximoCampo, int status, String texto) {
        Id = id;
        ProximoCampo = proximoCampo;
        Status = status;
        Texto = texto;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setProximoCampo(int proximoCampo) {
        ProximoCampo = proximoCampo;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTexto(String texto) {
        Texto = texto;
    }

    /**
     * Defaults are zeros and an empty text, so toJSON on a fresh object still writes all four
     * keys.
     */
    public PesquisaSatisfacaoOpcao() {
        Id = 0;
        ProximoCampo = 0;
        Status = 0;
        Texto = "";
    }

    /**
     * All four keys are required; a missing one throws JSONException from getInt or getString.
     */
    public PesquisaSatisfacaoOpcao(JSONObject json) throws JSONException {
        Id = json.getInt("Id");
        ProximoCampo = json.getInt("ProximoCampo");
        Status = json.getInt("Status");
        Texto = json.getString("Texto");
    }

    public int getId() {
        return Id;
    }

    public int getProximoCampo() {
        return ProximoCampo;
    }

    public int getStatus() {
        return Status;
    }

    public String getTexto() {
        return Texto;
    }

    @Override
    public String toString() {
        return "PesquisaSatisfacaoOpcao{" +
                "Id=" + Id +
                ", ProximoCampo=" + ProximoCampo +
                ", Status=" + Status +
                ", Texto='" + Texto + '\'' +
                '}';
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("Id", Id);
        json.put("ProximoCampo", ProximoCampo);
        json.put("Status", Status);
        // A null Texto is dropped by org.json's put, so the key would be absent from the output.
        json.put("Texto", Texto);

        return json;
    }
}
