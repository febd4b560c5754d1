/*
 * Links a worker to a virtual fence in CercaTrabalhadores_TEMP, storing only the two ids as
 * columns. The worker and fence objects are in-memory copies, made only when the source
 * CercaTrabalhador carries them.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.CercaTrabalhador;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Representa um registro na tabela de cercas virtuais dos trabalhadores.
 */
@DatabaseTable(tableName = "CercaTrabalhadores_TEMP")
public class CercaTrabalhador_TEMP {
    /**
     * Neither object field is annotated, so both are null on any instance read from the table.
     */
    private Trabalhador_TEMP trabalhador;
    private CercaVirtual_TEMP cerca;

    @DatabaseField
    private int IdTrabalhador;

    @DatabaseField
    private int IdCerca;

    public CercaTrabalhador_TEMP() {
    }

    /**
     * The ids are copied even when the objects are null. setTrabalhador and setCerca do not update
     * IdTrabalhador or IdCerca, so the ids and the objects are kept separately.
     */
    public CercaTrabalhador_TEMP(CercaTrabalhador cercaTrabalhador) {
        if(cercaTrabalhador.getTrabalhador()!=null)
            this.setTrabalhador(new Trabalhador_TEMP(cercaTrabalhador.getTrabalhador()));
        if(cercaTrabalhador.getCerca()!=null)
            this.setCerca(new CercaVirtual_TEMP(cercaTrabalhador.getCerca()));
        this.IdTrabalhador = cercaTrabalhador.getIdTrabalhador();
        this.IdCerca = cercaTrabalhador.getIdCerca();
    }

    public Trabalhador_TEMP getTrabalhador() {
        return trabalhador;
    }

    public void setTrabalhador(Trabalhador_TEMP trabalhador) {
        this.trabalhador = trabalhador;
    }

    public CercaVirtual_TEMP getCerca() {
        return cerca;
    }

    public void setCerca(CercaVirtual_TEMP cerca) {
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
