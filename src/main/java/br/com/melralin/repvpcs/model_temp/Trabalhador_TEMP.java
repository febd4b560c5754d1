/*
 * Temporary ORMLite row in the table Trabalhadores_TEMP, keyed by Id, with fourteen public fields,
 * all persisted. The copy constructor takes each of those fourteen values from a Trabalhador. The
 * empty constructor lets ORMLite build rows on read.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.Trabalhador;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Trabalhadores_TEMP")
public class Trabalhador_TEMP {
    @DatabaseField(id = true)
    public int Id;

    @DatabaseField
    public String Nome;
    @DatabaseField
    public String PIS;
    @DatabaseField
    public boolean Ativo;
    @DatabaseField
    public String CPF;
    @DatabaseField
    public int IdEmpresa;
    @DatabaseField
    public String NomeEmpresa;
    @DatabaseField
    public int NSR;
    @DatabaseField
    public String Matricula;
    @DatabaseField
    public int StatusTrabalhador;
    @DatabaseField
    public String Cargo;
    @DatabaseField
    public String Foto;
    /**
     * AceitouLGPD is stored as a String while EnviouLGPD is an int; the copy constructor assigns
     * both straight from Trabalhador, so their types there must match.
     */
    @DatabaseField
    public String AceitouLGPD;
    @DatabaseField
    public int EnviouLGPD;

    public Trabalhador_TEMP(){

    }

    /**
     * Each value is assigned directly. Strings are immutable, so later reassignments on the source
     * Trabalhador do not alter this copy.
     */
    public Trabalhador_TEMP(Trabalhador trabalhador){
        Id = trabalhador.Id;
        Nome = trabalhador.Nome;
        PIS = trabalhador.PIS;
        Ativo = trabalhador.Ativo;
        CPF = trabalhador.CPF;
        IdEmpresa = trabalhador.IdEmpresa;
        NomeEmpresa = trabalhador.NomeEmpresa;
        NSR = trabalhador.NSR;
        Matricula = trabalhador.Matricula;
        StatusTrabalhador = trabalhador.StatusTrabalhador;
        Cargo = trabalhador.Cargo;
        Foto = trabalhador.Foto;
        AceitouLGPD = trabalhador.AceitouLGPD;
        EnviouLGPD = trabalhador.EnviouLGPD;
    }


}
