/*
 * Record stored by ORMLite in Marcacoes. It holds an NSR, separate date and hour strings, a sent
 * flag, the application version, a read type, latitude and longitude as strings, and worker and
 * clock ids. Fields are set together by the ten-argument constructor or one at a time through
 * setters.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Marcacoes")
public class Marcacao {
    public Marcacao(){}
    /**
     * Id is not among the parameters, so it remains 0 until setId is called.
     */
    public Marcacao(int nsr, String data, String hora, boolean enviado, String versaoAplicacao, String tipoLeitura, String latitude, String longitude, int trabalhadorID, int relogioID){
        NSR = nsr;
        Data = data;
        Hora = hora;
        Enviado = enviado;
        VersaoAplicacao = versaoAplicacao;
        TipoLeitura = tipoLeitura;
        Latitude = latitude;
        Longitude = longitude;
        TrabalhadorID = trabalhadorID;
        RelogioID = relogioID;
    }

    /**
     * Id is an ordinary column, not the key. This mapping neither generates it nor enforces its
     * uniqueness.
     */
    @DatabaseField
    public int Id;

    /**
     * NSR is the primary key and the caller supplies it. Saving two records with the same NSR
     * therefore targets a single row.
     */
    @DatabaseField(id = true)
    private int NSR;

    @DatabaseField
    private String Data;

    @DatabaseField
    private String Hora;

    /**
     * A plain boolean column changed through setEnviado. Objects from the no-argument constructor
     * start with it false.
     */
    @DatabaseField
    private boolean Enviado;

    @DatabaseField
    private String VersaoAplicacao;

    @DatabaseField
    private String TipoLeitura;

    /**
     * Coordinates are kept as strings, so no numeric parsing or range check happens in this class.
     */
    @DatabaseField
    private String Latitude;

    @DatabaseField
    private String Longitude;

    @DatabaseField
    private int TrabalhadorID;

    /**
     * Stored under the column name Relogio rather than the field name, so database queries on this
     * value must use Relogio.
     */
    @DatabaseField(columnName = "Relogio")
    private int RelogioID;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public int getNSR() {
        return NSR;
    }

    public void setNSR(int NSR) {
        this.NSR = NSR;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }

    public String getHora() {
        return this.Hora;
    }

    public void setHora(String hora) {
        this.Hora = hora;
    }

    public boolean isEnviado() {
        return Enviado;
    }

    public void setEnviado(boolean enviado) {
        this.Enviado = enviado;
    }

    public String getVersaoAplicacao() {
        return VersaoAplicacao;
    }

    public void setVersaoAplicacao(String versaoAplicacao) {
        this.VersaoAplicacao = versaoAplicacao;
    }

    public String getTipoLeitura() {
        return this.TipoLeitura;
    }

    public void setTipoLeitura(String tipoLeitura) {
        this.TipoLeitura = tipoLeitura;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        this.Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        this.Longitude = longitude;
    }

    public int getTrabalhadorID() {
        return this.TrabalhadorID;
    }

    public void setTrabalhadorID(int trabalhadorID) {
        this.TrabalhadorID = trabalhadorID;
    }

    public int getRelogioID() {
        return RelogioID;
    }

    public void setRelogioID(int relogioID) {
        this.RelogioID = relogioID;
    }
}
