/*
 * Stores a virtual fence, with its description, latitude, longitude and radius, in
 * CercasVirtuais_TEMP. It is either copied from a CercaVirtual or parsed from server JSON.
 * serializaJson writes the same five keys with the same value types that the JSON constructor
 * reads, so its output can be parsed back into an equal object.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.CercaVirtual;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representa um registro na tabela de cercas virtuais.
 */
@DatabaseTable(tableName = "CercasVirtuais_TEMP")
public class CercaVirtual_TEMP {

    /**
     * Primary key copied from the source or JSON, not generated by the database.
     */
    @DatabaseField(id=true)
    private int Id;

    @DatabaseField
    private String Descricao;

    /**
     * Latitude and Longitude are kept as strings exactly as received; nothing in this class parses
     * or checks them.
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

    /**
     * ORMLite needs this no-argument constructor to build instances when reading rows.
     */
    public CercaVirtual_TEMP() {

    }

    public CercaVirtual_TEMP(CercaVirtual cercaVirtual) {
        Id = cercaVirtual.getId();
        Descricao = cercaVirtual.getDescricao();
        Latitude = cercaVirtual.getLatitude();
        Longitude = cercaVirtual.getLongitude();
        Raio = cercaVirtual.getRaio();

    }



    /**
     * All five keys are required; any missing key throws JSONException.
     */
    public CercaVirtual_TEMP(JSONObject cercaVirtualJSON) throws JSONException {
        this.Id = cercaVirtualJSON.getInt("Id");
        this.Latitude = cercaVirtualJSON.getString("Latitude");
        this.Longitude = cercaVirtualJSON.getString("Longitude");
        this.Descricao = cercaVirtualJSON.getString("Descricao");
        this.Raio = cercaVirtualJSON.getInt("Raio");
    }

    public JSONObject serializaJson( ) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Id",this.Id);
        jsonObject.put("Latitude",this.Latitude);
        jsonObject.put("Longitude",this.Longitude);
        jsonObject.put("Descricao",this.Descricao);
        jsonObject.put("Raio",this.Raio);
        return jsonObject;
    }
}
