/*
 * ORMLite entity for table "NSRinfos" that stores a NumeroNSR under the key Id; it can also be
 * copied from an NSRinfo_TEMP.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.NSRinfo_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "NSRinfos")
public class NSRinfo {

    @DatabaseField(id = true)
    private int Id;

    @DatabaseField
    private int NumeroNSR;

    public NSRinfo() {
    }

    /**
     * Uses one value for both key and number; for example, new NSRinfo(5) gives Id 5 and NumeroNSR
     * 5.
     */
    public NSRinfo(int valor) {
        this.Id = valor;
        this.NumeroNSR = valor;
    }

    public NSRinfo(NSRinfo_TEMP nsRinfo_temp) {
        this.Id = nsRinfo_temp.getId();
        this.NumeroNSR = nsRinfo_temp.getNumeroNSR();
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getNumeroNSR() {
        return NumeroNSR;
    }

    public void setNumeroNSR(int NumeroNSR) {
        this.NumeroNSR = NumeroNSR;
    }
}
