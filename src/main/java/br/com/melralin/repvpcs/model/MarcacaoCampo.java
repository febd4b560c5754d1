/*
 * Field value tied to a marcação id and a field id, stored by ORMLite in MarcacaoCampos with no id
 * column. A static reader turns a JSON array into a list of these, and toJson writes one back as a
 * JSON object.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "MarcacaoCampos")
public class MarcacaoCampo {

    @DatabaseField
    private int IdMarcacao;

    @DatabaseField
    private int IdCampo;

    @DatabaseField
    private String Valor;

    public int getIdMarcacao() {
        return this.IdMarcacao;
    }

    public void setIdMarcacao(int idMarcacao) {
        this.IdMarcacao = idMarcacao;
    }

    public int getIdCampo() {
        return this.IdCampo;
    }

    public void setIdCampo(int idCampo) {
        this.IdCampo = idCampo;
    }

    public String getValor() {
        return this.Valor;
    }

    public void setValor(String valor) {
        this.Valor = valor;
    }

    /**
     * Parses a JSON array of objects with IdCampo, IdMarcacao and Valor. For example,
     * [{"IdCampo":3,"IdMarcacao":7,"Valor":"x"}] yields one entry with those values and "[]"
     * yields an empty list. A missing key or text that is not a JSON array throws JSONException.
     */
    public static ArrayList<MarcacaoCampo> desserializaArray(String jsonCampos) throws JSONException {

        JSONArray marcacaoCampos = new JSONArray(jsonCampos);
        ArrayList<MarcacaoCampo> marcacaoCamposArray = new ArrayList<MarcacaoCampo>();
        for (int i = 0; i < marcacaoCampos.length(); i++) {
            JSONObject mc = marcacaoCampos.getJSONObject(i);
            MarcacaoCampo mcc = new MarcacaoCampo();
            mcc.setIdCampo(mc.getInt("IdCampo"));
            mcc.setIdMarcacao(mc.getInt("IdMarcacao"));
            mcc.setValor(mc.getString("Valor"));
            marcacaoCamposArray.add(mcc);
        }

        return marcacaoCamposArray;
    }

    /**
     * Output uses the key CampoId, not IdCampo, and leaves out IdMarcacao. The example above
     * serializes to {"CampoId":3,"Valor":"x"}, a different shape from the input desserializaArray
     * reads.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("CampoId", this.IdCampo);
        jsonObject.put("Valor", this.Valor);
        return jsonObject;
    }
}
