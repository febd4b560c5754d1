/*
 * Holds a request to email a report for one worker over a date range. It is stored with ORMLite
 * and converted from and to JSON, and Enviado is an int status that the JSON constructor sets to
 * 0.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "RelatorioEmails")
public class RelatorioEmail {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int Id;
    @DatabaseField
    private String Email;
    @DatabaseField
    private String DataInicio;
    @DatabaseField
    private String DataFim;
    @DatabaseField
    private int IdTrabalhador;
    @DatabaseField
    private int Enviado;

    public RelatorioEmail(){

    }

    /**
     * Id is not read, so it stays 0 and ORMLite generates it on insert. A missing key throws
     * JSONException.
     */
    public RelatorioEmail(JSONObject json) throws JSONException{
        Email = json.getString("Email");
        DataInicio = json.getString("DataInicio");
        DataFim = json.getString("DataFim");
        IdTrabalhador = json.getInt("IdTrabalhador");
        Enviado = 0;
    }

    /**
     * Widens the stored dates to a whole-day range: a DataInicio of D becomes "D 00:00:00" and a
     * DataFim of D becomes "D 23:59:59". Id and Enviado are not sent, and a null date turns into
     * the text "null" followed by the time.
     */
    public JSONObject TransformaEmJson() throws JSONException {
        JSONObject json = new JSONObject();
        String inicio = DataInicio + " 00:00:00";
        String fim = DataFim + " 23:59:59";

        json.put("Email", Email);
        json.put("DataInicio", inicio);
        json.put("DataFim", fim);
        json.put("IdTrabalhador", IdTrabalhador);

        return json;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getIdTrabalhador() {
        return IdTrabalhador;
    }

    public void setIdTrabalhador(int idTrabalhador) {
        this.IdTrabalhador = idTrabalhador;
    }

    public String getDataInicio() {
        return DataInicio;
    }

    public void setDataInicio(String dataInicio) {
        DataInicio = dataInicio;
    }

    public String getDataFim() {
        return DataFim;
    }

    public void setDataFim(String dataFim) {
        DataFim = dataFim;
    }

    public int getEnviado() {
        return Enviado;
    }

    public void setEnviado(int enviado) {
        Enviado = enviado;
    }
}
