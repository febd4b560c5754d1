/*
 * Describes a circular virtual fence: a centre given as Latitude and Longitude text and an integer
 * Raio, stored in CercasVirtuais under an assigned Id. It can be built empty, copied from a
 * CercaVirtual_TEMP or read from JSON. serializaJson writes the same five keys the JSON
 * constructor reads, so its output can be fed back in.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.CercaVirtual_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "CercasVirtuais")
public class CercaVirtual {

    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private String Descricao;
    /**
     * Coordinates are kept as strings, exactly as read with getString, and are not parsed or
     * range-checked here.
     */
    @DatabaseField
    private String Latitude;
    @DatabaseField
    private String Longitude;
    @DatabaseField
    private int Raio;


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

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public int getRaio() {
        return Raio;
    }

    public void setRaio(int raio) {
        Raio = raio;
    }

    public CercaVirtual() {

    }

    /**
     * Copies the five values one to one; no nested objects are involved.
     */
    public CercaVirtual(CercaVirtual_TEMP cercaVirtualTemp) {
        this.Id = cercaVirtualTemp.getId();
        this.Descricao = cercaVirtualTemp.getDescricao();
        this.Latitude = cercaVirtualTemp.getLatitude();
        this.Longitude = cercaVirtualTemp.getLongitude();
        this.Raio = cercaVirtualTemp.getRaio();
    }

    /**
     * All five keys are required; a missing one throws JSONException.
     */
    public CercaVirtual(JSONObject obj) throws JSONException {
        this.Id = obj.getInt("Id");
        this.Latitude = obj.getString("Latitude");
        this.Longitude = obj.getString("Longitude");
        this.Descricao = obj.getString("Descricao");
        this.Raio = obj.getInt("Raio");
    }

    public JSONObject serializaJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("Id", this.getId());
        json.put("Latitude", this.getLatitude());
        json.put("Longitude", this.getLongitude());
        json.put("Descricao", this.getDescricao());
        json.put("Raio", this.getRaio());

        return json;

    }

}
