/*
 * Links a recorded marcacao to a virtual fence with an integer TemGps flag, stores the link in
 * CercaMarcacoes, and serializeJson writes all four fields under their own names.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "CercaMarcacoes")
public class CercaMarcacao {

    /**
     * The database assigns Id on insert; allowGeneratedIdInsert lets a row that already carries a
     * nonzero Id be inserted with that value instead.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int Id;
    @DatabaseField
    private int IdMarcacao;
    @DatabaseField
    private int IdCerca;
    /**
     * TemGps is kept as an int and written to JSON as that int, not as a boolean.
     */
    @DatabaseField
    private int TemGps;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getIdMarcacao() {
        return IdMarcacao;
    }

    public void setIdMarcacao(int idMarcacao) {
        IdMarcacao = idMarcacao;
    }

    public int getIdCerca() {
        return IdCerca;
    }

    public void setIdCerca(int idCerca) {
        IdCerca = idCerca;
    }

    public int getTemGps() {
        return TemGps;
    }

    public void setTemGps(int temGps) {
        TemGps = temGps;
    }

    public JSONObject serializeJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Id", this.Id);
        obj.put("IdMarcacao", this.IdMarcacao);
        obj.put("IdCerca", this.IdCerca);
        obj.put("TemGps", this.TemGps);


        return obj;

    }
}
