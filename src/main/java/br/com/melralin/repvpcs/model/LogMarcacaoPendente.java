/*
 * Row stored by ORMLite in LogMarcacoesPendentes, pairing a Log string with a caller-supplied
 * LogMarcacaoID. Both fields are accessed through getters and setters.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LogMarcacoesPendentes")
public class LogMarcacaoPendente {
    public LogMarcacaoPendente(){}
    public LogMarcacaoPendente(int logMarcacaoID, String Log){
        LogMarcacaoID = logMarcacaoID;
        this.Log = Log;
    }

    /**
     * The caller supplies this primary key, not the database. Each id therefore keeps at most one
     * stored Log.
     */
    @DatabaseField(id = true)
    private int LogMarcacaoID;

    @DatabaseField
    private String Log;

    public int getLogMarcacaoID() {
        return LogMarcacaoID;
    }

    public void setLogMarcacaoID(int logMarcacaoID) {
        this.LogMarcacaoID = logMarcacaoID;
    }

    public String getLog() {
        return Log;
    }

    public void setLog(String log) {
        this.Log = log;
    }
}
