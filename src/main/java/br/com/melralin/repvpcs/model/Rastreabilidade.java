/*
 * Stores one tracking record of a time reading: local time and zone, a synchronised time with its
 * provider and precision, a LatLong string, a type, the LocFicticia flag, and a send status with a
 * message. The constructor fills in the reading fields, while MarcacaoID and Mensagem are set
 * later through setters. All fields are persisted by ORMLite.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Rastreabilidade")
public class Rastreabilidade {

    /**
     * With allowGeneratedIdInsert, ORMLite inserts a non-zero IdRastreio as given and generates
     * one only when it is 0.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int IdRastreio;

    /**
     * Left at 0 by the constructor and set afterwards with setMarcacaoID.
     */
    @DatabaseField
    private int MarcacaoID;

    @DatabaseField
    private int RelogioID;

    /**
     * Times and zone are stored as strings; nothing here parses them.
     */
    @DatabaseField
    private String HoraLocal;

    @DatabaseField
    private String FusoLocal;

    @DatabaseField
    private String HoraSincronizacao;

    @DatabaseField
    private String ProvedorSincronizacao;

    @DatabaseField
    private String PrecisaoSincronizacao;

    /**
     * Both coordinates share one string; this class neither splits nor validates it.
     */
    @DatabaseField
    private String LatLong;

    @DatabaseField
    private int Tipo;

    @DatabaseField
    private boolean LocFicticia;

    @DatabaseField
    private int StatusEnvio;

    /**
     * Not set by the constructor, so it stays null until setMensagem is called.
     */
    @DatabaseField
    private String Mensagem;

    public Rastreabilidade() {
        //must leave for ormlite!
    }

    /**
     * The parameter StatusEnvio has the same name as the field, which is why that one assignment
     * needs this.
     */
    public Rastreabilidade(int relogioID, String horaLocal, String fusoLocal, String horaSincronizacao, String provedorSincronizacao, String precisaoSincronizacao, String latLong, int tipo, boolean locFicticia, int StatusEnvio) {
        RelogioID = relogioID;
        HoraLocal = horaLocal;
        FusoLocal = fusoLocal;
        HoraSincronizacao = horaSincronizacao;
        ProvedorSincronizacao = provedorSincronizacao;
        PrecisaoSincronizacao = precisaoSincronizacao;
        LatLong = latLong;
        Tipo = tipo;
        LocFicticia = locFicticia;
        this.StatusEnvio = StatusEnvio;
    }


    public int getMarcacaoID() {
        return MarcacaoID;
    }

    public void setMarcacaoID(int marcacaoID) {
        MarcacaoID = marcacaoID;
    }

    public int getRelogioID() {
        return RelogioID;
    }

    public void setRelogioID(int relogioID) {
        RelogioID = relogioID;
    }

    public String getHoraLocal() {
        return HoraLocal;
    }

    public void setHoraLocal(String horaLocal) {
        HoraLocal = horaLocal;
    }

    public String getFusoLocal() {
        return FusoLocal;
    }

    public void setFusoLocal(String fusoLocal) {
        FusoLocal = fusoLocal;
    }

    public String getHoraSincronizacao() {
        return HoraSincronizacao;
    }

    public void setHoraSincronizacao(String horaSincronizacao) {
        HoraSincronizacao = horaSincronizacao;
    }

    public String getProvedorSincronizacao() {
        return ProvedorSincronizacao;
    }

    public void setProvedorSincronizacao(String provedorSincronizacao) {
        ProvedorSincronizacao = provedorSincronizacao;
    }

    public String getPrecisaoSincronizacao() {
        return PrecisaoSincronizacao;
    }

    public void setPrecisaoSincronizacao(String precisaoSincronizacao) {
        PrecisaoSincronizacao = precisaoSincronizacao;
    }

    public String getLatLong() {
        return LatLong;
    }

    public void setLatLong(String latLong) {
        LatLong = latLong;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    public boolean isLocFicticia() {
        return LocFicticia;
    }

    public void setLocFicticia(boolean locFicticia) {
        LocFicticia = locFicticia;
    }

    /**
     * Despite the is prefix, this returns the int status, not a boolean.
     */
    public int isStatusEnvio() {
        return StatusEnvio;
    }

    public void setStatusEnvio(int statusEnvio) {
        this.StatusEnvio = statusEnvio;
    }

    public String getMensagem() {
        return Mensagem;
    }

    public void setMensagem(String mensagem) {
        Mensagem = mensagem;
    }

    public int getTipo() {
        return Tipo;
    }
}
