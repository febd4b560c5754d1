/*
 * ORMLite row for the table NSRinfos_TEMP, keyed by Id and holding one NumeroNSR value.
 */
package br.com.melralin.repvpcs.model_temp;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "NSRinfos_TEMP")
public class NSRinfo_TEMP {

    @DatabaseField(id = true)
    private int Id;

    @DatabaseField
    private int NumeroNSR;

    /**
     * ORMLite needs this no-argument constructor to build rows when reading.
     */
    public NSRinfo_TEMP(){

    }

    /**
     * Sets both columns to the same value; new NSRinfo_TEMP(5) has Id 5 and NumeroNSR 5.
     */
    public NSRinfo_TEMP(int id){
        Id = id;
        NumeroNSR = id;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getNumeroNSR() {
        return NumeroNSR;
    }

    public void setNumeroNSR(int numeroNSR) {
        NumeroNSR = numeroNSR;
    }
}
