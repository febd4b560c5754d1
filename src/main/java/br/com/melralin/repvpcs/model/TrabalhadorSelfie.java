/*
 * Maps the ORMLite table TrabalhadorSelfie, one row per worker keyed by TrabalhadorID, holding
 * three ints named index, percentage and selfie count. serializaJson exports those four ints under
 * keys equal to the field names.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "TrabalhadorSelfie")
public class TrabalhadorSelfie {
    /**
     * TrabalhadorID is the primary key, so a worker can have at most one row here.
     */
    @DatabaseField(id = true)
    private int TrabalhadorID;
    @DatabaseField
    private int Indice;
    @DatabaseField
    private int Porcentagem;
    @DatabaseField
    private int QtdSelfie;

    public TrabalhadorSelfie() {
    }

    /**
     * The worker id comes last in the argument list but is the primary key; swapping argument
     * order would silently store a count as the key.
     */
    public TrabalhadorSelfie(int indice, int porcentagem, int qtdSelfie, int trabalhadorID) {
        Indice = indice;
        Porcentagem = porcentagem;
        QtdSelfie = qtdSelfie;
        TrabalhadorID = trabalhadorID;
    }

    public int getTrabalhadorID() {
        return TrabalhadorID;
    }

    public void setTrabalhadorID(int trabalhadorID) {
        TrabalhadorID = trabalhadorID;
    }

    public int getIndice() {
        return Indice;
    }

    public void setIndice(int indice) {
        Indice = indice;
    }

    public int getPorcentagem() {
        return Porcentagem;
    }

    public void setPorcentagem(int porcentagem) {
        Porcentagem = porcentagem;
    }

    public int getQtdSelfie() {
        return QtdSelfie;
    }

    public void setQtdSelfie(int qtdSelfie) {
        QtdSelfie = qtdSelfie;
    }

    /**
     * All values are ints, so every key is always present in the output.
     */
    public JSONObject serializaJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("Indice",Indice);
        jsonObject.put("Porcentagem",Porcentagem);
        jsonObject.put("QtdSelfie",QtdSelfie);
        jsonObject.put("TrabalhadorID",TrabalhadorID);

        return jsonObject;
    }
}
