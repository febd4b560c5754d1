/*
 * Associates a worker with a virtual fence in CercaTrabalhadores through two id columns, and can
 * also carry the full Trabalhador and CercaVirtual objects in memory. The copy constructor
 * converts those objects from their _TEMP counterparts.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.CercaTrabalhador_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CercaTrabalhadores")
public class CercaTrabalhador {

    public CercaTrabalhador() {

    }

    /**
     * The ids come from the temp's own id fields, not from the nested objects, so they are set
     * even when either nested object is null.
     */
    public CercaTrabalhador(CercaTrabalhador_TEMP cercaTrabalhadorTemp) {
        if (cercaTrabalhadorTemp.getTrabalhador() != null) {
            this.setTrabalhador(new Trabalhador(cercaTrabalhadorTemp.getTrabalhador()));
        }

        if (cercaTrabalhadorTemp.getCerca() != null) {
            this.setCerca(new CercaVirtual(cercaTrabalhadorTemp.getCerca()));
        }

        this.IdTrabalhador = cercaTrabalhadorTemp.getIdTrabalhador();
        this.IdCerca = cercaTrabalhadorTemp.getIdCerca();
    }

    @DatabaseField
    private int IdTrabalhador;

    @DatabaseField
    private int IdCerca;

    /**
     * trabalhador and cerca are not columns; only the ids are stored.
     */
    private Trabalhador trabalhador;

    private CercaVirtual cerca;

    public Trabalhador getTrabalhador() {
        return trabalhador;
    }

    public void setTrabalhador(Trabalhador trabalhador) {
        this.trabalhador = trabalhador;
    }

    public CercaVirtual getCerca() {
        return cerca;
    }

    public void setCerca(CercaVirtual cerca) {
        this.cerca = cerca;
    }

    public int getIdTrabalhador() {
        return IdTrabalhador;
    }

    public void setIdTrabalhador(int idTrabalhador) {
        IdTrabalhador = idTrabalhador;
    }

    public int getIdCerca() {
        return IdCerca;
    }

    public void setIdCerca(int idCerca) {
        IdCerca = idCerca;
    }
}
