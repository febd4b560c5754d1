/*
 * Update log entry stored by ORMLite in Atualizacoes. It holds a clock id, two int counters, a
 * status and a date string, and declares no id column. Both constructors start status at 0, and
 * totalAtu can be adjusted in place through alteraTotalAtu.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Atualizacoes")
public class LogAtualizacao {
    /**
     * Counters and status are zeroed explicitly. idRelogio defaults to 0 and dataAtu stays null
     * until set.
     */
    public LogAtualizacao(){ totalAtu = 0; existeAtu = 0; status = 0; }
    public LogAtualizacao(int idRelogio, int existeAtu, int totalAtu, String dataAtu){
        this.idRelogio = idRelogio;
        this.existeAtu = existeAtu;
        this.totalAtu = totalAtu;
        this.dataAtu = dataAtu;
        this.status = 0;
    }

    @DatabaseField
    private int idRelogio;

    @DatabaseField
    private int existeAtu;

    @DatabaseField
    private int totalAtu;

    @DatabaseField
    private int status;

    @DatabaseField
    private String dataAtu;

    public int getIdRelogio() {
        return this.idRelogio;
    }

    public void setIdRelogio(int idRelogio) {
        this.idRelogio = idRelogio;
    }

    public int getExisteAtu() {
        return existeAtu;
    }

    public void setExisteAtu(int existeAtu) {
        this.existeAtu = existeAtu;
    }

    public int getTotalAtu() {
        return totalAtu;
    }

    public void setTotalAtu(int totalAtu) {
        this.totalAtu = totalAtu;
    }

    public String getDataAtu() {
        return this.dataAtu;
    }

    public void setDataAtu(String dataAtu) {
        this.dataAtu = dataAtu;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Adds value to the running total instead of replacing it. For example, totalAtu 3 with value
     * 2 gives 5, and a negative value lowers the total.
     */
    public void alteraTotalAtu(int value){
        totalAtu += value;
    }
}
