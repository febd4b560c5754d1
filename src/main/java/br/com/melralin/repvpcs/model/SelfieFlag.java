/*
 * Holds one worker photo record with a flag, and converts it into Android ContentValues for a
 * SQLite write or into the JSON body of a photo upload. It is not an ORMLite entity; the
 * ContentValues column names are fixed strings in contentValues.
 */
package br.com.melralin.repvpcs.model;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieFlag {

    private int id;
    private String matricula;
    private String imagem;
    private String enviado;
    private int flag;


    /**
     * Used when the row id is known, for example after reading a row back.
     */
    public SelfieFlag(int id, String matricula, String imagem, String enviado, int flag) {
        this.id = id;
        this.matricula = matricula;
        this.imagem = imagem;
        this.enviado = enviado;
        this.flag = flag;
    }

    /**
     * Leaves id at its default of 0.
     */
    public SelfieFlag(String matricula, String imagem, String enviado, int flag) {
        this.matricula = matricula;
        this.imagem = imagem;
        this.enviado = enviado;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getImagem() {
        return imagem;
    }

    public String getEnviado() {
        return enviado;
    }

    public int getFlag() {
        return flag;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    /**
     * Leaves id out, so the values carry only IdTrabalhador, Imagem, Enviado and Flag; matricula
     * is written under the column IdTrabalhador.
     */
    public ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put("IdTrabalhador", getMatricula());
        values.put("Imagem", getImagem());
        values.put("Enviado", getEnviado());
        values.put("Flag", getFlag());

        return values;
    }

    /**
     * Sends matricula as trbIdenti, flag and imagem as foto; id and enviado are not included.
     */
    public JSONObject toJsonPCS_WebEnviaFotoLGPD() {
        JSONObject json = new JSONObject();
        try {
            json.put("trbIdenti", matricula);
            json.put("flag", flag);
            json.put("foto", imagem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
