/*
 * Persists one record per NSR in the ORMLite table "MarcacoesNovas": date and time strings,
 * coordinates, a sent flag, the related Trabalhador, Relogio, Classificacao and CercaVirtual ids,
 * and two retry counters. The four constructors fill progressively more fields. A field a
 * constructor does not take keeps its Java default (0, false or null) until a setter writes it.
 * Because ORMLite reads rows through the no-argument constructor and the annotated fields, every
 * column round-trips, whichever constructor built the object.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MarcacoesNovas")
public class MarcacaoNova {

	/**
	 * Fuso is a stored column, but no constructor sets it, so it stays null until setFuso is
	 * called.
	 */
	@DatabaseField
	private String Fuso;

	public void setFuso(String Fuso){
		this.Fuso = Fuso;
	}

	public String getFuso(){
		return Fuso;
	}

	/**
	 * Id is public and an ordinary column, not the key. The constructor without an ID leaves it at
	 * 0, so many rows can share Id 0 without clashing.
	 */
	@DatabaseField
	public int Id;

	/**
	 * NSR is the primary key, so ORMLite matches rows for update, delete and queryForId on it. Two
	 * objects with the same NSR describe the same row.
	 */
	@DatabaseField(id = true)
	private int NSR;

	@DatabaseField
	private String Data;

	@DatabaseField
	private String Hora;

	/**
	 * Primitive flag, so a new or partially built object reads as not sent (false).
	 */
	@DatabaseField
	private boolean Enviado;

	@DatabaseField
	private String VersaoAplicacao;

	@DatabaseField
	private String TipoLeitura;

	@DatabaseField
	private String Latitude;

	@DatabaseField
	private String Longitude;

	@DatabaseField
	private int TrabalhadorID;

	@DatabaseField
	private int RelogioID;

	@DatabaseField
	private int ClassificacaoID;

	@DatabaseField
	private int CercaVirtualID;

	@DatabaseField
	private String StatusTela;

	/**
	 * ProntoEnviar is stored as an int rather than a boolean, and nothing here limits it to 0 or
	 * 1.
	 */
	@DatabaseField
	private int ProntoEnviar;

	/**
	 * Only the two longest constructors fill LogHoraLoc; the others leave it null.
	 */
	@DatabaseField
	private String LogHoraLoc;

	/**
	 * Both retry counters start at 0 unless the longest constructor or their setters set them.
	 */
	@DatabaseField
	private int TentativaEnvioMarc;

	@DatabaseField
	private int TentativaServico;

	/**
	 * ORMLite needs this empty constructor to build objects when it reads rows; every field is
	 * left at its default.
	 */
	public MarcacaoNova() {
	}

	/**
	 * Leaves Id at 0, LogHoraLoc null and both counters at 0; suits records whose Id is assigned
	 * later through setId.
	 */
	public MarcacaoNova(int NSR, String Data, String Hora, boolean Enviado, String VersaoAplicacao, String TipoLeitura, String Latitude,
						String Longitude, int TrabalhadorID, int RelogioID, int ClassificacaoID, int CercaVirtualID, String StatusTela, int ProntoEnviar) {
		this.NSR = NSR;
		this.Data = Data;
		this.Hora = Hora;
		this.Enviado = Enviado;
		this.VersaoAplicacao = VersaoAplicacao;
		this.TipoLeitura = TipoLeitura;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
		this.TrabalhadorID = TrabalhadorID;
		this.RelogioID = RelogioID;
		this.ClassificacaoID = ClassificacaoID;
		this.CercaVirtualID = CercaVirtualID;
		this.StatusTela = StatusTela;
		this.ProntoEnviar = ProntoEnviar;
	}

	public MarcacaoNova(int ID, int NSR, String Data, String Hora, boolean Enviado, String VersaoAplicacao, String TipoLeitura, String Latitude,
					String Longitude, int TrabalhadorID, int RelogioID, int ClassificacaoID, int CercaVirtualID, String StatusTela, int ProntoEnviar) {
		this.Id = ID;
		this.NSR = NSR;
		this.Data = Data;
		this.Hora = Hora;
		this.Enviado = Enviado;
		this.VersaoAplicacao = VersaoAplicacao;
		this.TipoLeitura = TipoLeitura;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
		this.TrabalhadorID = TrabalhadorID;
		this.RelogioID = RelogioID;
		this.ClassificacaoID = ClassificacaoID;
		this.CercaVirtualID = CercaVirtualID;
		this.StatusTela = StatusTela;
		this.ProntoEnviar = ProntoEnviar;
	}

	public MarcacaoNova(int ID, int NSR, String Data, String Hora, boolean Enviado, String VersaoAplicacao, String TipoLeitura, String Latitude,
						String Longitude, int TrabalhadorID, int RelogioID, int ClassificacaoID, int CercaVirtualID, String StatusTela, int ProntoEnviar, String LogHoraLoc) {
		this.Id = ID;
		this.NSR = NSR;
		this.Data = Data;
		this.Hora = Hora;
		this.Enviado = Enviado;
		this.VersaoAplicacao = VersaoAplicacao;
		this.TipoLeitura = TipoLeitura;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
		this.TrabalhadorID = TrabalhadorID;
		this.RelogioID = RelogioID;
		this.ClassificacaoID = ClassificacaoID;
		this.CercaVirtualID = CercaVirtualID;
		this.StatusTela = StatusTela;
		this.ProntoEnviar = ProntoEnviar;
		this.LogHoraLoc = LogHoraLoc;
	}

	/**
	 * In the signature TentativaServico comes before TentativaEnvioMarc, so positional callers
	 * must follow that order. For example, passing 2 then 5 sets TentativaServico to 2 and
	 * TentativaEnvioMarc to 5.
	 */
	public MarcacaoNova(int ID, int NSR, String Data, String Hora, boolean Enviado, String VersaoAplicacao, String TipoLeitura, String Latitude,
						String Longitude, int TrabalhadorID, int RelogioID, int ClassificacaoID, int CercaVirtualID, String StatusTela, int ProntoEnviar, String LogHoraLoc, int TentativaServico, int TentativaEnvioMarc) {
		this.Id = ID;
		this.NSR = NSR;
		this.Data = Data;
		this.Hora = Hora;
		this.Enviado = Enviado;
		this.VersaoAplicacao = VersaoAplicacao;
		this.TipoLeitura = TipoLeitura;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
		this.TrabalhadorID = TrabalhadorID;
		this.RelogioID = RelogioID;
		this.ClassificacaoID = ClassificacaoID;
		this.CercaVirtualID = CercaVirtualID;
		this.StatusTela = StatusTela;
		this.ProntoEnviar = ProntoEnviar;
		this.LogHoraLoc = LogHoraLoc;
		this.TentativaEnvioMarc = TentativaEnvioMarc;
		this.TentativaServico = TentativaServico;
	}

	public int getId() {
		return Id;
	}

	public void setId(int ID) {
		this.Id = ID;
	}

	public int getNSR() {
		return NSR;
	}

	/**
	 * Changing NSR changes which row this object maps to, so a later DAO update targets the row
	 * with the new NSR, not the old one.
	 */
	public void setNSR(int NSR) {
		this.NSR = NSR;
	}

	public String getData() {
		return Data;
	}

	public void setData(String Data) {
		this.Data = Data;
	}

	public String getHora() {
		return Hora;
	}

	public void setHora(String Hora) {
		this.Hora = Hora;
	}

	public boolean isEnviado() {
		return Enviado;
	}

	public void setEnviado(boolean Enviado) {
		this.Enviado = Enviado;
	}

	public String getVersaoAplicacao() {
		return VersaoAplicacao;
	}

	public void setVersaoAplicacao(String VersaoAplicacao) {
		this.VersaoAplicacao = VersaoAplicacao;
	}

	public String getTipoLeitura() {
		return TipoLeitura;
	}

	public void setTipoLeitura(String TipoLeitura) {
		this.TipoLeitura = TipoLeitura;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String Latitude) {
		this.Latitude = Latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String Longitude) {
		this.Longitude = Longitude;
	}

	public int getTrabalhadorID() {
		return TrabalhadorID;
	}

	public void setTrabalhadorID(int TrabalhadorID) {
		this.TrabalhadorID = TrabalhadorID;
	}

	public int getRelogioID() {
		return RelogioID;
	}

	public void setRelogioID(int RelogioID) {
		this.RelogioID = RelogioID;
	}

	public int getClassificacaoID() {
		return ClassificacaoID;
	}

	public void setClassificacaoID(int ClassificacaoID) {
		this.ClassificacaoID = ClassificacaoID;
	}

	public int getCercaVirtualID() {
		return CercaVirtualID;
	}

	public void setCercaVirtualID(int CercaVirtualID) {
		this.CercaVirtualID = CercaVirtualID;
	}

	public String getStatusTela() {
		return StatusTela;
	}

	public void setStatusTela(String StatusTela) {
		this.StatusTela = StatusTela;
	}

	public int getProntoEnviar() {
		return ProntoEnviar;
	}

	public void setProntoEnviar(int ProntoEnviar) {
		this.ProntoEnviar = ProntoEnviar;
	}

	public String getLogHoraLoc() {
		return LogHoraLoc;
	}

	public void setLogHoraLoc(String LogHoraLoc) {
		this.LogHoraLoc = LogHoraLoc;
	}

	public int getTentativaServico() {
		return TentativaServico;
	}

	public void setTentativaServico(int tentativaServico) {
		this.TentativaServico = tentativaServico;
	}

	public int getTentativaEnvioMarc() {
		return TentativaEnvioMarc;
	}

	public void setTentativaEnvioMarc(int tentativaEnvioMarc) {
		this.TentativaEnvioMarc = tentativaEnvioMarc;
	}
}
