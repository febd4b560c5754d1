/*
 * ORMLite row for the table TrabalhadorNSRs_TEMP that ties an NSR to a TrabalhadorID, with a Tipo
 * code, a DataHora string and an Enviado flag. Its accessors use the obtem/seta prefixes.
 */
package br.com.melralin.repvpcs.model_temp;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TrabalhadorNSRs_TEMP")
public class NSRTrabalhador_TEMP {

    @DatabaseField
    private String DataHora;
    /**
     * Enviado is a boxed Boolean, so it is null until set, unlike the int fields, which default to
     * 0.
     */
    @DatabaseField
    private Boolean Enviado;
    /**
     * NSR is the primary key, so two records with the same NSR cannot exist side by side in the
     * table.
     */
    @DatabaseField(id = true)
    private int NSR;
    @DatabaseField
    private int Tipo;
    @DatabaseField
    private int TrabalhadorID;

    public int obtemNSR() {
        return NSR;
    }

    public void setaNSR(int NSR) {
        this.NSR = NSR;
    }

    public int obtemTipo() {
        return Tipo;
    }

    public void setaTipo(int tipo) {
        Tipo = tipo;
    }

    public String obtemDataHora() {
        return DataHora;
    }

    public void setaDataHora(String dataHora) {
        DataHora = dataHora;
    }

    public Boolean obtemEnviado() {
        return Enviado;
    }

    public void setaEnviado(Boolean enviado) {
        Enviado = enviado;
    }

    public int obtemTrabalhadorID() {
        return TrabalhadorID;
    }

    public void setaTrabalhadorID(int trabalhadorID) {
        TrabalhadorID = trabalhadorID;
    }

}
