/*
 * Maps one row of the ORMLite table RelogioNSRs and serializes every persisted column to JSON. The
 * row keeps an NSR number, CNPJ, description, operating place, date-time text, a sent flag and the
 * id of its clock. serializaJson emits all eight fields, each under a key equal to its field name.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "RelogioNSRs")
public class RelogioNSR {
    /**
     * id = true makes Id the primary key without generating it, so callers must assign it before
     * saving.
     */
    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private int NSR;
    @DatabaseField
    private String CNPJ;
    @DatabaseField
    private String Descricao;
    @DatabaseField
    private String LocalOperacao;
    /**
     * Stored and exported as plain text; no date parsing or format check happens here.
     */
    @DatabaseField
    private String Datahora;
    @DatabaseField
    private boolean Enviado;
    @DatabaseField
    private int RelogioID;

    public RelogioNSR() {
    }

    /**
     * Despite the name, this getter and setRelogio read and write the int RelogioID, not an
     * object; serializaJson exports it under the key RelogioID.
     */
    public int getRelogio() {
        return RelogioID;
    }

    public void setRelogio(int Relogio) {
        this.RelogioID = Relogio;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getNSR() {
        return NSR;
    }

    public void setNSR(int NSR) {
        this.NSR = NSR;
    }

    public String getDatahora() {
        return Datahora;
    }

    public void setDatahora(String datahora) {
        Datahora = datahora;
    }

    public String getCNPJ() {
        return CNPJ;
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getLocalOperacao() {
        return LocalOperacao;
    }

    public void setLocalOperacao(String localOperacao) {
        LocalOperacao = localOperacao;
    }

    public boolean getEnviado() {
        return Enviado;
    }

    public void setEnviado(boolean enviado) {
        this.Enviado = enviado;
    }

    /**
     * Android's org.json drops a key whose value is null, so null CNPJ, Descricao, LocalOperacao
     * or Datahora are missing from the output.
     */
    public JSONObject serializaJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("Id",Id);
        jsonObject.put("NSR",NSR);
        jsonObject.put("CNPJ",CNPJ);
        jsonObject.put("Descricao",Descricao);
        jsonObject.put("LocalOperacao",LocalOperacao);
        jsonObject.put("Datahora",Datahora);
        jsonObject.put("Enviado",Enviado);
        jsonObject.put("RelogioID", RelogioID);

        return jsonObject;

    }
}
