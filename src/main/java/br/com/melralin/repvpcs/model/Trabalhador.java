/*
 * Maps one worker row of the ORMLite table Trabalhadores through public fields, and copies it
 * either from explicit arguments or from a Trabalhador_TEMP with same-named fields.
 * transformaEmJSON exports all fourteen columns under keys equal to the field names. Adding or
 * renaming a column therefore means touching the field, both constructors and the JSON method
 * together, or the copy and export will silently drop it.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Trabalhadores")
public class Trabalhador {
    /**
     * Public fields let any code change a row's values directly; id = true makes Id the primary
     * key, supplied by the caller rather than generated.
     */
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
     * AceitouLGPD is text while EnviouLGPD is an int; both are copied and exported unchanged.
     */
    @DatabaseField
    public String AceitouLGPD;
    @DatabaseField
    public int EnviouLGPD;


    /**
     * Needed by ORMLite to create an instance for each row it reads.
     */
    public Trabalhador() {
    }

    /**
     * Sets all fourteen columns in declaration order.
     */
    public Trabalhador(int id, String nome, String PIS, boolean ativo, String CPF, int idEmpresa, String nomeEmpresa, int NSR, String matricula, int statusTrabalhador, String cargo, String foto, String aceitouLGPD, int enviouLGPD) {
        this.Id = id;
        this.Nome = nome;
        this.PIS = PIS;
        this.Ativo = ativo;
        this.CPF = CPF;
        this.IdEmpresa = idEmpresa;
        this.NomeEmpresa = nomeEmpresa;
        this.NSR = NSR;
        this.Matricula = matricula;
        this.StatusTrabalhador = statusTrabalhador;
        this.Cargo = cargo;
        this.Foto = foto;
        this.AceitouLGPD =  aceitouLGPD;
        this.EnviouLGPD = enviouLGPD;
    }

    /**
     * Copies field by field from the temporary model; strings are shared references, not
     * duplicated text.
     */
    public Trabalhador(Trabalhador_TEMP trabalhador) {
        this.Id = trabalhador.Id;
        this.Nome = trabalhador.Nome;
        this.PIS = trabalhador.PIS;
        this.Ativo = trabalhador.Ativo;
        this.CPF = trabalhador.CPF;
        this.IdEmpresa = trabalhador.IdEmpresa;
        this.NomeEmpresa = trabalhador.NomeEmpresa;
        this.NSR = trabalhador.NSR;
        this.Matricula = trabalhador.Matricula;
        this.StatusTrabalhador = trabalhador.StatusTrabalhador;
        this.Cargo = trabalhador.Cargo;
        this.Foto = trabalhador.Foto;
        this.AceitouLGPD =  trabalhador.AceitouLGPD;
        this.EnviouLGPD = trabalhador.EnviouLGPD;
    }

    /**
     * Android's org.json drops a key whose value is null, so for example a worker with no Foto
     * yields JSON without a Foto key.
     */
    public JSONObject transformaEmJSON() throws JSONException {
        JSONObject model = new JSONObject();
        model.put("Nome", Nome);
        model.put("Id", Id);
        model.put("PIS", PIS);
        model.put("Ativo", Ativo);
        model.put("CPF", CPF);
        model.put("IdEmpresa", IdEmpresa);
        model.put("NomeEmpresa", NomeEmpresa);
        model.put("NSR", NSR);
        model.put("Matricula", Matricula);
        model.put("StatusTrabalhador", StatusTrabalhador);
        model.put("Cargo", Cargo);
        model.put("Foto", Foto);
        model.put("AceitouLGPD",AceitouLGPD);
        model.put("EnviouLGPD",EnviouLGPD);

        return (model);
    }
}
