/*
 * Persists a weekly schedule: a flag for each weekday and four time strings, each paired with a
 * flag for whether to notify at that time. It can be built from field values or copied from
 * QuadroHorario_TEMP, and ORMLite assigns Id on insert.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.QuadroHorario_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuadrosDeHorario")
public class QuadroHorario {

    /**
     * Neither value constructor sets Id, so it stays 0 until ORMLite fills in the generated value
     * on create.
     */
    @DatabaseField(generatedId = true)
    public int Id;

    @DatabaseField
    public boolean Segunda;

    @DatabaseField
    public boolean Terca;

    @DatabaseField
    public boolean Quarta;

    @DatabaseField
    public boolean Quinta;

    @DatabaseField
    public boolean Sexta;

    @DatabaseField
    public boolean Sabado;

    @DatabaseField
    public boolean Domingo;

    /**
     * Times are kept as strings whose format this class neither sets nor checks, and null is
     * allowed.
     */
    @DatabaseField
    public String IniExp;

    @DatabaseField
    public boolean NotificaIniExp;

    @DatabaseField
    public String SaiAlm;

    @DatabaseField
    public boolean NotificaSaiAlm;

    @DatabaseField
    public String RetAlm;

    @DatabaseField
    public boolean NotificaRetAlm;

    @DatabaseField
    public String FimExp;

    @DatabaseField
    public boolean NotificaFimExp;

    /**
     * No-argument constructor ORMLite needs to build the rows it reads.
     */
    public QuadroHorario(){}

    public QuadroHorario(boolean segunda, boolean terca, boolean quarta, boolean quinta, boolean sexta, boolean sabado, boolean domingo, String iniExp, boolean notificaIniExp, String saiAlm, boolean notificaSaiAlm, String retAlm, boolean notificaRetAlm, String fimExp, boolean notificaFimExp) {
        this.Segunda = segunda;
        this.Terca = terca;
        this.Quarta = quarta;
        this.Quinta = quinta;
        this.Sexta = sexta;
        this.Sabado = sabado;
        this.Domingo = domingo;
        this.IniExp = iniExp;
        this.NotificaIniExp = notificaIniExp;
        this.SaiAlm = saiAlm;
        this.NotificaSaiAlm = notificaSaiAlm;
        this.RetAlm = retAlm;
        this.NotificaRetAlm = notificaRetAlm;
        this.FimExp = fimExp;
        this.NotificaFimExp = notificaFimExp;
    }

    /**
     * Copies each schedule and notify field but not Id, so Id stays 0 until saved; a null source
     * throws NullPointerException.
     */
    public QuadroHorario(QuadroHorario_TEMP quadroHorario_TEMP) {
        this.Segunda = quadroHorario_TEMP.Segunda;
        this.Terca = quadroHorario_TEMP.Terca;
        this.Quarta = quadroHorario_TEMP.Quarta;
        this.Quinta = quadroHorario_TEMP.Quinta;
        this.Sexta = quadroHorario_TEMP.Sexta;
        this.Sabado = quadroHorario_TEMP.Sabado;
        this.Domingo = quadroHorario_TEMP.Domingo;
        this.IniExp = quadroHorario_TEMP.IniExp;
        this.NotificaIniExp = quadroHorario_TEMP.NotificaIniExp;
        this.SaiAlm = quadroHorario_TEMP.SaiAlm;
        this.NotificaSaiAlm = quadroHorario_TEMP.NotificaSaiAlm;
        this.RetAlm = quadroHorario_TEMP.RetAlm;
        this.NotificaRetAlm = quadroHorario_TEMP.NotificaRetAlm;
        this.FimExp = quadroHorario_TEMP.FimExp;
        this.NotificaFimExp = quadroHorario_TEMP.NotificaFimExp;
    }
}
