/*
 * Holds one worker's absence period as an ORMLite row keyed by id, with start and end dates kept
 * as yyyyMMdd text. Each date also gets a dd/MM/yyyy copy for display. fromJson fills the dates
 * through their setters, and each setter parses the raw date and fills the matching formatted
 * field. podeMarcarPonto tests a moment against the period, and toJSON writes raw and formatted
 * dates together with id, motivo and idTrabalhador.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Afastamento")
public class Afastamento {

    @DatabaseField(id = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "idTrabalhador")
    private int idTrabalhador;

    @DatabaseField(columnName = "dataInicio")
    private String dataInicio;

    @DatabaseField(columnName = "dataFim")
    private String dataFim;

    @DatabaseField(columnName = "motivo")
    private String motivo;

    @DatabaseField(columnName = "dataAlteracao")
    private String dataAlteracao;

    @DatabaseField(columnName = "status")
    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Returns the same int as getStatus; it is an int, not a boolean, despite the is prefix.
     */
    public int isStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * These are not mapped columns, and only setDataInicio and setDataFim assign them, so they
     * stay null on an instance whose dates were set any other way.
     */
    private String dataInicioFormatado;
    private String dataFimFormatado;

    public String getDataAlteracao() {
        return dataAlteracao;
    }

    public void setDataAlteracao(String dataAlteracao) {
        this.dataAlteracao = dataAlteracao;
    }



    /**
     * Reads idTrabalhador, id, motivo, dataFim and dataInicio, and every one of these keys is
     * required, while status and dataAlteracao stay at 0 and null. A date that is not in yyyyMMdd
     * form makes its setter throw ParseException.
     */
    public static Afastamento fromJson(JSONObject afastamentoJson) throws JSONException, ParseException {
        Afastamento afastamento = new Afastamento();
        afastamento.setIdTrabalhador(afastamentoJson.getInt("idTrabalhador"));
        afastamento.setId(afastamentoJson.getInt("id"));
        afastamento.setMotivo(afastamentoJson.getString("motivo"));
        afastamento.setDataFim(afastamentoJson.getString("dataFim"));
        afastamento.setDataInicio(afastamentoJson.getString("dataInicio"));
        return afastamento;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdTrabalhador() {
        return idTrabalhador;
    }

    public void setIdTrabalhador(int idTrabalhador) {
        this.idTrabalhador = idTrabalhador;
    }

    public String getDataInicio() {
        return dataInicio;
    }

    public String getDataFim() {
        return dataFim;
    }

    public String getDataInicioFormatado() {
        return dataInicioFormatado;
    }

    public String getDataFimFormatado() {
        return dataFimFormatado;
    }

    public void setDataInicio(String dataInicio) throws ParseException {
        SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
        // The raw value is assigned before parsing, so if parse throws, dataInicio already holds
        // the new text while dataInicioFormatado keeps its previous value.
        this.dataInicio = dataInicio;
        this.dataInicioFormatado = formataData.format(new SimpleDateFormat("yyyyMMdd").parse(dataInicio));
    }

    public void setDataFim(String dataFim) throws ParseException {
        SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
        this.dataFim = dataFim;
        this.dataFimFormatado = formataData.format(new SimpleDateFormat("yyyyMMdd").parse(dataFim));
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    /**
     * Returns true when the moment lies after dataFim or before dataInicio, that is, outside the
     * absence. Each date parses to midnight of its day, so a moment later on the end day compares
     * as after dataFim and gives true, while a moment exactly at midnight of either day gives
     * false.
     */
    public boolean podeMarcarPonto(Date dataDePonto) throws ParseException {
        Date dataInicio = new SimpleDateFormat("yyyyMMdd").parse(this.dataInicio);
        Date dataFim = new SimpleDateFormat("yyyyMMdd").parse(this.dataFim);
        int comparaDataInicio = dataInicio.compareTo(dataDePonto);
        int comparaDataFim = dataFim.compareTo(dataDePonto);
        return (((comparaDataFim < 0) || (comparaDataInicio > 0)));
    }

    /**
     * status and dataAlteracao are not written.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.getId());
        obj.put("dataFim", this.getDataFim());
        obj.put("dataFimFormatado", this.getDataFimFormatado());
        obj.put("dataInicio", this.getDataInicio());
        obj.put("dataInicioFormatado", this.getDataInicioFormatado());
        obj.put("motivo", this.getMotivo());
        obj.put("idTrabalhador", this.getIdTrabalhador());
        return obj;
    }

}
