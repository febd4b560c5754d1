/*
 * Plain, unpersisted holder pairing a long time value with an int type code and its string form.
 * Instances are built whole by the three-argument constructor or filled field by field through the
 * setters, with no validation or link between the three values.
 */
package br.com.melralin.repvpcs.model;

public class Horario {
    public Horario(){ }

    public Horario(long horario, int tipoHorario, String horaString){
        this.Horario = horario;
        this.TipoHorario = tipoHorario;
        this.HoraString = horaString;
    }

    private long Horario;
    private int TipoHorario;
    private String HoraString;

    public long getHorario() {
        return this.Horario;
    }

    public void setHorario(long horario) {
        this.Horario = horario;
    }

    public int getTipoHorario() {
        return this.TipoHorario;
    }

    public void setTipoHorario(int tipoHorario) {
        this.TipoHorario = tipoHorario;
    }

    public String getHoraString() {
        return this.HoraString;
    }

    public void setHoraString(String horaString) {
        this.HoraString = horaString;
    }
}
