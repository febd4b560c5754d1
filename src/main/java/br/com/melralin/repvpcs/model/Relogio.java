/*
 * Maps one row of the ORMLite table Relogios to a plain object with getters and setters, and turns
 * part of that row into a JSONObject. Twenty-one annotated fields become columns: the identifiers,
 * company, address, responsible person, password and status. The nine string fields after them
 * carry no annotation, so ORMLite never stores or loads them and their values live only on the
 * in-memory object. ORMLite builds instances through the no-argument constructor, while app code
 * can fill every column at once through the full constructor. transformaEmJSON exports only six of
 * the columns.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite takes each column name from the field name by default, so renaming a field here changes
 * which column of Relogios it reads and writes.
 */
@DatabaseTable(tableName = "Relogios")
public class Relogio {
    /**
     * id = true makes Id the primary key without generating it, so whoever saves a Relogio must
     * set a distinct Id first; lookups by id use this value as given.
     */
    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private String NumeroSerie;
    @DatabaseField
    private String Descricao;
    @DatabaseField
    private String CNPJ;
    @DatabaseField
    private int IdEmpresa;
    @DatabaseField
    private String NomeEmpresa;
    @DatabaseField
    private String Cep;
    @DatabaseField
    private String Logradouro;
    @DatabaseField
    private String Complemento;
    @DatabaseField
    private String Numero;
    @DatabaseField
    private String Bairro;
    @DatabaseField
    private String Cidade;
    @DatabaseField
    private String UF;
    @DatabaseField
    private String CpfResponsavel;
    @DatabaseField
    private String NomeResponsavel;
    @DatabaseField
    private String EmailResponsavel;
    @DatabaseField
    private String DDD;
    @DatabaseField
    private String FoneResponsavel;
    @DatabaseField
    private int IdResponsavel;
    /**
     * Senha is persisted like the other columns, but transformaEmJSON never copies it into the
     * JSON output.
     */
    @DatabaseField
    private String Senha;
    /**
     * Receives the constructor argument statusRelogio; the shown code gives no meaning to its
     * values.
     */
    @DatabaseField
    private int Status;
    private String UsaGPS;
    private String requerFoto;
    private String fotoDadosMobile;
    private String requerMoldura;
    private String requerEsqueciCracha;
    private String ultimaModificacao;
    private String requerQRCode;
    private String requerCerca;
    private String reconhecimentoFacial;

    /**
     * ORMLite needs this no-argument constructor to create an instance for each row it reads, so
     * removing it breaks every query on Relogios.
     */
    public Relogio() {
    }

    /**
     * Sets all twenty-one persisted columns in declaration order, with statusRelogio landing in
     * Status; the nine unmapped flag fields are left null.
     */
    public Relogio(int id, String numeroSerie, String descricao, String CNPJ, int idEmpresa, String nomeEmpresa, String cep, String logradouro, String complemento, String numero, String bairro, String cidade, String UF, String cpfResponsavel, String nomeResponsavel, String emailResponsavel, String DDD, String foneResponsavel, int idResponsavel, String senha, int statusRelogio) {
        this.Id = id;
        this.NumeroSerie = numeroSerie;
        this.Descricao = descricao;
        this.CNPJ = CNPJ;
        this.IdEmpresa = idEmpresa;
        this.NomeEmpresa = nomeEmpresa;
        this.Cep = cep;
        this.Logradouro = logradouro;
        this.Complemento = complemento;
        this.Numero = numero;
        this.Bairro = bairro;
        this.Cidade = cidade;
        this.UF = UF;
        this.CpfResponsavel = cpfResponsavel;
        this.NomeResponsavel = nomeResponsavel;
        this.EmailResponsavel = emailResponsavel;
        this.DDD = DDD;
        this.FoneResponsavel = foneResponsavel;
        this.IdResponsavel = idResponsavel;
        this.Senha = senha;
        this.Status = statusRelogio;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getNumeroSerie() {
        return NumeroSerie;
    }

    public void setNumeroSerie(String numeroSerie) {
        NumeroSerie = numeroSerie;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getCNPJ() {
        return CNPJ;
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public int getIdEmpresa() {
        return IdEmpresa;
    }

    public void setIdEmpresa(int IdEmpresa) {
        this.IdEmpresa = IdEmpresa;
    }

    public String getNomeEmpresa() {
        return NomeEmpresa;
    }

    public void setNomeEmpresa(String NomeEmpresa) {
        this.NomeEmpresa = NomeEmpresa;
    }

    public String getCep() {
        return Cep;
    }

    public void setCep(String cep) {
        Cep = cep;
    }

    public String getLogradouro() {
        return Logradouro;
    }

    public void setLogradouro(String logradouro) {
        Logradouro = logradouro;
    }

    public String getComplemento() {
        return Complemento;
    }

    public void setComplemento(String complemento) {
        Complemento = complemento;
    }

    public String getNumero() {
        return Numero;
    }

    public void setNumero(String numero) {
        Numero = numero;
    }

    public String getBairro() {
        return Bairro;
    }

    public void setBairro(String bairro) {
        Bairro = bairro;
    }

    public String getCidade() {
        return Cidade;
    }

    public void setCidade(String cidade) {
        Cidade = cidade;
    }

    public String getUF() {
        return UF;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    public String getCpfResponsavel() {
        return CpfResponsavel;
    }

    public void setCpfResponsavel(String cpfResponsavel) {
        CpfResponsavel = cpfResponsavel;
    }

    public String getNomeResponsavel() {
        return NomeResponsavel;
    }

    public void setNomeResponsavel(String nomeResponsavel) {
        NomeResponsavel = nomeResponsavel;
    }

    public String getEmailResponsavel() {
        return EmailResponsavel;
    }

    public void setEmailResponsavel(String emailResponsavel) {
        EmailResponsavel = emailResponsavel;
    }

    public String getDDD() {
        return DDD;
    }

    public void setDDD(String DDD) {
        this.DDD = DDD;
    }

    public String getFoneResponsavel() {
        return FoneResponsavel;
    }

    public void setFoneResponsavel(String foneResponsavel) {
        FoneResponsavel = foneResponsavel;
    }

    public int getIdResponsavel() {
        return IdResponsavel;
    }

    public void setIdResponsavel(int idResponsavel) {
        IdResponsavel = idResponsavel;
    }

    public String getSenha() {
        return Senha;
    }

    public void setSenha(String senha) {
        Senha = senha;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Returns null for any Relogio read from the database, because UsaGPS is never stored; a value
     * appears only after setUsaGPS on this object.
     */
    public String getUsaGPS() {
        return UsaGPS;
    }

    public void setUsaGPS(String usaGPS) {
        this.UsaGPS = usaGPS;
    }

    public String getRequerFoto() {
        return requerFoto;
    }

    public void setRequerFoto(String requerFoto) {
        this.requerFoto = requerFoto;
    }

    public String getFotoDadosMobile() {
        return fotoDadosMobile;
    }

    public void setFotoDadosMobile(String fotoDadosMobile) {
        this.fotoDadosMobile = fotoDadosMobile;
    }

    public String getUltimaModificacao() {
        return ultimaModificacao;
    }

    public void setUltimaModificacao(String ultimaModificacao) {
        this.ultimaModificacao = ultimaModificacao;
    }

    public String getRequerMoldura() {
        return requerMoldura;
    }

    public void setRequerMoldura(String requerMoldura) {
        this.requerMoldura = requerMoldura;
    }

    public String getRequerQRCode() {
        return requerQRCode;
    }

    public void setRequerQRCode(String requerQRCode) {
        this.requerQRCode = requerQRCode;
    }

    public String getRequerEsqueciCracha() {
        return requerEsqueciCracha;
    }

    public void setRequerEsqueciCracha(String requerEsqueciCracha) {
        this.requerEsqueciCracha = requerEsqueciCracha;
    }

    public String getRequerCerca() {
        return requerCerca;
    }

    public void setRequerCerca(String requerCerca) {
        this.requerCerca = requerCerca;
    }

    public String getReconhecimentoFacial() {
        return reconhecimentoFacial;
    }

    public void setReconhecimentoFacial(String reconhecimentoFacial) {
        this.reconhecimentoFacial = reconhecimentoFacial;
    }

    /**
     * Builds a new JSONObject on each call with six keys named after their fields; the address,
     * CNPJ, serial number, responsible contact data, Senha and all unmapped flags are left out.
     */
    public JSONObject transformaEmJSON() throws JSONException {
        JSONObject model = new JSONObject();

        // With Android's org.json, put with a null value removes the key, so a null
        // NomeResponsavel, Descricao or NomeEmpresa is absent from the result rather than written
        // as null.
        model.put("NomeResponsavel", NomeResponsavel);
        model.put("Id", Id);
        model.put("Descricao", Descricao);
        model.put("Status", Status);
        model.put("IdEmpresa", IdEmpresa);
        model.put("NomeEmpresa", NomeEmpresa);

        return (model);
    }
}
