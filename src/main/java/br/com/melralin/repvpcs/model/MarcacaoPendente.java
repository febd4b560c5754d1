/*
 * ORMLite entity for table "MarcacoesPendentes" that pairs a MarcacaoID with an int Status;
 * MarcacaoID is the key, so each id has one row at most.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MarcacoesPendentes")
public class MarcacaoPendente {

	@DatabaseField(id = true)
	private int MarcacaoID;

	@DatabaseField
	private int Status;

	/**
	 * Used by ORMLite when reading rows; both fields stay 0.
	 */
	public MarcacaoPendente() {
	}

	public MarcacaoPendente(int MarcacaoID, int Status) {
		this.MarcacaoID = MarcacaoID;
		this.Status = Status;
	}

	public int getMarcacaoID() {
		return MarcacaoID;
	}

	public void setMarcacaoID(int MarcacaoID) {
		this.MarcacaoID = MarcacaoID;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}

}
