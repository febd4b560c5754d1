/*
 * Stores one answer given to a survey question as an ORMLite row, with no JSON conversion here.
 * Nullable Integer references let an answer point to a marcacao or to a declaracao, and
 * eDeclaracao holds which. The getters for the two idSql fields turn null into 0, while the other
 * Integer getters return null as stored.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PesquisaSatisfacaoResposta")
public class PesquisaSatisfacaoResposta {

    @DatabaseField(id = true)
    private int Id;
    /**
     * Boxed types let these columns hold null, unlike the int fields, which default to 0.
     */
    @DatabaseField
    private Integer IdMarcacao;
    @DatabaseField
    private Integer IdDeclaracao;
    @DatabaseField
    private Integer IdTrabalhador;
    @DatabaseField
    private int IdPesquisa;
    @DatabaseField
    private int IdCampo;
    @DatabaseField
    private String Titulo;
    @DatabaseField
    private String Resposta;
    /**
     * Position of this answer; the class only stores it and applies no ordering itself.
     */
    @DatabaseField
    private int Ordem;
    /**
     * Three states: true, false, or null when unset or unrecognised.
     */
    @DatabaseField
    private Boolean eDeclaracao;
    @DatabaseField
    private Integer idSqlMarcacao;
    @DatabaseField
    private Integer idSqlDeclaracao;

    public Boolean geteDeclaracao() {
        return eDeclaracao;
    }

    public void seteDeclaracao(Boolean eDeclaracao) {
        this.eDeclaracao = eDeclaracao;
    }

    /**
     * Matching is exact and case-sensitive, so "True" or " true" sets null, and a null valor
     * throws NullPointerException before any check. Both overloads take reference types, so a call
     * with a bare null literal does not compile without a cast.
     */
    public void seteDeclaracao(String valor) {
        if (valor.equals("true"))
            eDeclaracao = true;
        else if (valor.equals("false"))
            eDeclaracao = false;
        else {
            eDeclaracao = null;
        }
    }

    /**
     * With the column unset this returns 0, so callers cannot tell an unset value from a stored 0.
     */
    public Integer getIdSqlMarcacao() {
        return idSqlMarcacao == null ? 0 : idSqlMarcacao;
    }

    public void setIdSqlMarcacao(Integer idSqlMarcacao) {
        this.idSqlMarcacao = idSqlMarcacao;
    }

    /**
     * Same null-to-0 mapping as getIdSqlMarcacao.
     */
    public Integer getIdSqlDeclaracao() {
        return idSqlDeclaracao == null ? 0 : idSqlDeclaracao;
    }

    public void setIdSqlDeclaracao(Integer idSqlDeclaracao) {
        this.idSqlDeclaracao = idSqlDeclaracao;
    }

    // Construtor vazio para o ORMLITE.
    public PesquisaSatisfacaoResposta() {}

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public Integer getIdMarcacao() {
        return IdMarcacao;
    }

    public void setIdMarcacao(Integer idMarcacao) {
        IdMarcacao = idMarcacao;
    }

    public Integer getIdDeclaracao() {
        return IdDeclaracao;
    }

    public void setIdDeclaracao(Integer idDeclaracao) {
        IdDeclaracao = idDeclaracao;
    }

    public Integer getIdTrabalhador() {
        return IdTrabalhador;
    }

    public void setIdTrabalhador(Integer idTrabalhador) {
        IdTrabalhador = idTrabalhador;
    }

    public int getIdPesquisa() {
        return IdPesquisa;
    }

    public void setIdPesquisa(int idPesquisa) {
        IdPesquisa = idPesquisa;
    }

    public int getIdCampo() {
        return IdCampo;
    }

    public void setIdCampo(int idCampo) {
        IdCampo = idCampo;
    }

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public String getResposta() {
        return Resposta;
    }

    public void setResposta(String resposta) {
        Resposta = resposta;
    }

    public int getOrdem() {
        return Ordem;
    }

    public void setOrdem(int ordem) {
        Ordem = ordem;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset idSql values appear here as null even though their
        // getters return 0.
        return "PesquisaSatisfacaoResposta{" +
                "Id=" + Id +
                ", IdMarcacao=" + IdMarcacao +
                ", IdDeclaracao=" + IdDeclaracao +
                ", IdTrabalhador=" + IdTrabalhador +
                ", IdPesquisa=" + IdPesquisa +
                ", IdCampo=" + IdCampo +
                ", Titulo=" + Titulo +
                ", Resposta=" + Resposta +
                ", Ordem=" + Ordem +
                ", eDeclaracao =" + eDeclaracao +
                ", SqlIdMarcacao =" + idSqlMarcacao +
                ", IdSqlDeclaracao =" + idSqlDeclaracao +
                '}';
    }
}
