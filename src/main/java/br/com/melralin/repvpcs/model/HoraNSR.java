/*
 * Record of a clock time change, stored by ORMLite in HoraNSRs and keyed by NSR. It keeps the
 * previous and current date-time strings, the previous and current time-zone strings, the clock id
 * and a sent flag.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "HoraNSRs")
public class HoraNSR {
    public HoraNSR() {
    }

    /**
     * Parameter order differs from field declaration order: Enviado comes after the two date-time
     * strings, and the time zones come last. Callers must follow this signature, not the field
     * layout.
     */
    public HoraNSR(int NSR, String DataHoraAnt, String DataHoraAtu, boolean Enviado, int IdRelogio, String FusoHoraAnt, String FusoHoraAtu) {
        this.NSR = NSR;
        this.Enviado = Enviado;
        this.DataHoraAnt = DataHoraAnt;
        this.DataHoraAtu = DataHoraAtu;
        this.IdRelogio = IdRelogio;
        this.FusoHoraAnt = FusoHoraAnt;
        this.FusoHoraAtu = FusoHoraAtu;
    }

    /**
     * The caller supplies this primary key; it is not generated. Two records with the same NSR
     * therefore address the same row.
     */
    @DatabaseField(id = true)
    private int NSR;

    @DatabaseField
    private boolean Enviado;

    @DatabaseField
    private String DataHoraAnt;

    @DatabaseField
    private String DataHoraAtu;

    @DatabaseField
    private int IdRelogio;

    @DatabaseField
    private String FusoHoraAnt;

    @DatabaseField
    private String FusoHoraAtu;

    public int getNSR(){ return this.NSR; }

    public void setNSR(int nsr){
        this.NSR = nsr;
    }

    /**
     * The two time-zone fields have no setters. Outside this constructor they are filled only when
     * ORMLite populates fields while reading rows.
     */
    public String getFusoHoraAnt(){ return this.FusoHoraAnt; }

    public String getFusoHoraAtu(){ return this.FusoHoraAtu; }

    public String getDataHoraAnt() {
        return this.DataHoraAnt;
    }

    public void setDataHoraAnt(String dataHoraAnt) {
        this.DataHoraAnt = dataHoraAnt;
    }

    public String getDataHoraAtu() {
        return this.DataHoraAtu;
    }

    public void setDataHoraAtu(String dataHoraAtu) {
        this.DataHoraAtu = dataHoraAtu;
    }

    public boolean isEnviado() {
        return Enviado;
    }

    public void setEnviado(boolean enviado) {
        this.Enviado = enviado;
    }

    public int getIdRelogio() {
        return this.IdRelogio;
    }

    public void setIdRelogio(int idRelogio) {
        this.IdRelogio = idRelogio;
    }
}
