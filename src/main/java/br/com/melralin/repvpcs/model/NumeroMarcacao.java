/*
 * ORMLite entity for table "NumerosMarcacao" that stores one Numero per key Id.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "NumerosMarcacao")
public class NumeroMarcacao {

	@DatabaseField(id = true)
	private int Id;

	@DatabaseField
	private int Numero;

	/**
	 * Used by ORMLite when reading rows.
	 */
	public NumeroMarcacao() {
	}

	public NumeroMarcacao(int Id, int Numero) {
		this.Id = Id;
		this.Numero = Numero;
	}

	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public int getNumero() {
		return Numero;
	}

	public void setNumero(int Numero) {
		this.Numero = Numero;
	}
}
