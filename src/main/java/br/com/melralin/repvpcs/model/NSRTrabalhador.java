/*
 * ORMLite entity for table "TrabalhadorNSRs", keyed by NSR, that records a type, a date-time
 * string, a sent flag and the worker id. It uses obtem/seta accessors and can be copied field by
 * field from an NSRTrabalhador_TEMP.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.NSRTrabalhador_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TrabalhadorNSRs")
public class NSRTrabalhador {

    @DatabaseField(id = true)
    private int NSR;

    @DatabaseField
    private int Tipo;

    @DatabaseField
    private String DataHora;

    /**
     * Enviado is a boxed Boolean, so it can be null. The no-argument constructor leaves it null,
     * and unboxing obtemEnviado() into a boolean would then throw a NullPointerException.
     */
    @DatabaseField
    private Boolean Enviado;

    @DatabaseField
    private int TrabalhadorID;

    /**
     * Used by ORMLite when loading rows.
     */
    public NSRTrabalhador() {
    }

    public NSRTrabalhador(NSRTrabalhador_TEMP nsrTrabalhadorTemp) {
        this.NSR = nsrTrabalhadorTemp.obtemNSR();
        this.Tipo = nsrTrabalhadorTemp.obtemTipo();
        this.DataHora = nsrTrabalhadorTemp.obtemDataHora();
        this.Enviado = nsrTrabalhadorTemp.obtemEnviado();
        this.TrabalhadorID = nsrTrabalhadorTemp.obtemTrabalhadorID();
    }

    public int obtemNSR() {
        return this.NSR;
    }

    public void setaNSR(int NSR) {
        this.NSR = NSR;
    }

    public int obtemTipo() {
        return this.Tipo;
    }

    public void setaTipo(int Tipo) {
        this.Tipo = Tipo;
    }

    public String obtemDataHora() {
        return this.DataHora;
    }

    public void setaDataHora(String DataHora) {
        this.DataHora = DataHora;
    }

    public Boolean obtemEnviado() {
        return this.Enviado;
    }

    public void setaEnviado(Boolean Enviado) {
        this.Enviado = Enviado;
    }

    public int obtemTrabalhadorID() {
        return this.TrabalhadorID;
    }

    public void setaTrabalhadorID(int TrabalhadorID) {
        this.TrabalhadorID = TrabalhadorID;
    }
}
