/*
 * Records a survey still pending for a worker. It links the ids of a marcacao, a declaracao and a
 * survey with start and limit time strings, stores them through ORMLite and writes them out as
 * JSON. Times are kept as plain strings; this class neither parses nor compares them.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "PesquisaSatisfacaoPendente")
public class PesquisaSatisfacaoPendente {

    /**
     * Primary key assigned by the caller; ORMLite does not generate it.
     */
    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private int IdMarcacao;
    @DatabaseField
    private int IdDeclaracao;
    @DatabaseField
    private int IdPesquisa;
    @DatabaseField
    private String TempoInicial;
    @DatabaseField
    private String TempoLimite;
    @DatabaseField
    private int IdTrabalhador;

    // Construtor sem parâmetro obrigatório para o ORMLITE.
    public PesquisaSatisfacaoPendente() {}

    /**
     * TempoInicial is not a parameter; it stays null until setTempoInicial is called.
     */
    public PesquisaSatisfacaoPendente(int id, int idMarcacao, int idDeclaracao,
                                      int idPesquisa, String tempoLimite, int idTrabalhador) {
        Id = id;
        IdMarcacao = idMarcacao;
        IdDeclaracao = idDeclaracao;
        IdPesquisa = idPesquisa;
        TempoLimite = tempoLimite;
        IdTrabalhador = idTrabalhador;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTempoInicial() {
        return TempoInicial;
    }

    public void setTempoInicial(String tempoInicial) {
        TempoInicial = tempoInicial;
    }

    public int getIdMarcacao() {
        return IdMarcacao;
    }

    public void setIdMarcacao(int idMarcacao) {
        IdMarcacao = idMarcacao;
    }

    public int getIdDeclaracao() {
        return IdDeclaracao;
    }

    public void setIdDeclaracao(int idDeclaracao) {
        IdDeclaracao = idDeclaracao;
    }

    public int getIdPesquisa() {
        return IdPesquisa;
    }

    public void setIdPesquisa(int idPesquisa) {
        IdPesquisa = idPesquisa;
    }

    public String getTempoLimite() {
        return TempoLimite;
    }

    public void setTempoLimite(String tempoLimite) {
        TempoLimite = tempoLimite;
    }

    public int getIdTrabalhador() {
        return IdTrabalhador;
    }

    public void setIdTrabalhador(int idTrabalhador) {
        IdTrabalhador = idTrabalhador;
    }

    /**
     * IdDeclaracao is not among the written keys, so only its getter exposes it.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("Id", Id);
        json.put("IdMarcacao", IdMarcacao);
        // If TempoInicial or TempoLimite is still null, org.json's put removes the key instead of
        // writing null, so the output then lacks it.
        json.put("TempoInicial", TempoInicial);
        json.put("TempoLimite", TempoLimite);
        json.put("IdTrabalhador", IdTrabalhador);
        json.put("IdPesquisa", IdPesquisa);

        return json;
    }
}
