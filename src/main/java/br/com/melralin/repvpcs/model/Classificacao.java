/*
 * Holds one status classification of a category and persists its scalar fields in Classificacoes.
 * An optional Mensageria form and an optional PesquisaSatisfacao survey stay in memory. The JSON
 * constructor builds the whole tree: the form from Formulario and the survey from
 * PesquisaSatisfacao, whose Campos each get their own list of options. The Classificacao_TEMP copy
 * brings over the form but not the survey, and serializaJson writes only five scalar values.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.Classificacao_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Classificacoes")
public class Classificacao {


    public Classificacao () {

    }

    public Classificacao(int id, String descricao, int categoriaId) {
        this.Id = id;
        this.Descricao = descricao;
        this.CategoriaId = categoriaId;
    }

    public Classificacao(int id, String descricao, int categoriaId, boolean declaracao, int tipo, String tempoLimit) {
        this.Id = id;
        this.Descricao = descricao;
        this.CategoriaId = categoriaId;
        this.Declaracao = declaracao;
        this.Tipo = tipo;
        this.TempoLimit = tempoLimit;
    }

    public Classificacao(JSONObject classificacaoStatusJSON) throws JSONException {
        this.Id = classificacaoStatusJSON.getInt("Id");
        // CategoriaId comes from the nested Categoria object's Id, so that object is required.
        this.CategoriaId = classificacaoStatusJSON.getJSONObject("Categoria").getInt("Id");
        this.Descricao = classificacaoStatusJSON.getString("Descricao");

        // isNull is true both for a missing key and for an explicit null. optJSONObject then also
        // skips a Formulario that is not an object, leaving mensageria null.
        if (!classificacaoStatusJSON.isNull("Formulario")) {

            JSONObject formularioJSO = classificacaoStatusJSON.optJSONObject("Formulario");
            if (formularioJSO != null)
                this.mensageria = new Mensageria(formularioJSO);
        }

        this.Declaracao = classificacaoStatusJSON.getBoolean("atvDeclaracao");
        // This value is read from the key TempoLimite, but serializaJson writes it as TempoLimit.
        this.TempoLimit = classificacaoStatusJSON.getString("TempoLimite");
        this.Tipo = classificacaoStatusJSON.getInt("Tipo");


        ArrayList<PesquisaSatisfacaoCampo> campos = new ArrayList<PesquisaSatisfacaoCampo>();
        ArrayList<PesquisaSatisfacaoOpcao> opcoes = new ArrayList<PesquisaSatisfacaoOpcao>();
        if (!classificacaoStatusJSON.isNull("PesquisaSatisfacao")) {
            JSONObject pesquisaSatisfacaoJSON = classificacaoStatusJSON.getJSONObject("PesquisaSatisfacao");


            JSONArray camposJSON = pesquisaSatisfacaoJSON.getJSONArray("Campos");
            for (int k = 0; k < camposJSON.length(); k++) {
                JSONObject campoJSON = camposJSON.getJSONObject(k);

                // Every campo needs an Opcoes array, which may be empty; a missing one throws
                // JSONException and aborts the whole constructor.
                JSONArray opcoesJSON = campoJSON.getJSONArray("Opcoes");
                for (int l = 0; l < opcoesJSON.length(); l++) {
                    JSONObject opcaoJSON = opcoesJSON.getJSONObject(l);

                    PesquisaSatisfacaoOpcao opcao = new PesquisaSatisfacaoOpcao(opcaoJSON.getInt("Id"),
                            opcaoJSON.getInt("ProximoCampo"),
                            opcaoJSON.getInt("Status"),
                            opcaoJSON.getString("Texto")
                    );

                    opcoes.add(opcao);
                }

                PesquisaSatisfacaoCampo campo = new PesquisaSatisfacaoCampo(campoJSON.getInt("Id"),
                        campoJSON.getInt("Inicia"),
                        campoJSON.getInt("Status"),
                        campoJSON.getInt("Tipo"),
                        campoJSON.getString("Titulo"),
                        opcoes
                );

                campos.add(campo);
                // A fresh list after each campo gives every campo its own options. For example,
                // with two campos of two options each, the first campo is handed a list of 2 and
                // the second a new list of 2. Without this line the same list would keep growing,
                // and the second campo would be handed all 4 options.
                opcoes = new ArrayList<PesquisaSatisfacaoOpcao>();
            }

            PesquisaSatisfacao pesquisa = new PesquisaSatisfacao(pesquisaSatisfacaoJSON.getInt("Id"),
                    pesquisaSatisfacaoJSON.getString("Descricao"),
                    pesquisaSatisfacaoJSON.getInt("Status"),
                    pesquisaSatisfacaoJSON.getString("TempoLimite"),
                    campos
            );

            this.PesquisaSatisfacao = pesquisa;
        }
    }

    /**
     * PesquisaSatisfacao is not copied and stays null.
     */
    public Classificacao(Classificacao_TEMP classificacaoTemp) {
        this.Id = classificacaoTemp.getId();
        this.Descricao = classificacaoTemp.getDescricao();
        this.CategoriaId = classificacaoTemp.getCategoriaId();

        if (classificacaoTemp.getMensageria() != null) {
            this.mensageria = new Mensageria(classificacaoTemp.getMensageria());
        }

        this.Declaracao = classificacaoTemp.isDeclaracao();
        this.Tipo = classificacaoTemp.getTipo();
        this.TempoLimit = classificacaoTemp.getTempoLimit();
    }

    @DatabaseField(id = true)
    private int Id;

    @DatabaseField
    private String Descricao;

    @DatabaseField
    private int CategoriaId;

    @DatabaseField
    private boolean Declaracao;

    @DatabaseField
    private int Tipo;

    @DatabaseField
    private String TempoLimit;

    private Mensageria mensageria;

    private PesquisaSatisfacao PesquisaSatisfacao;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String valor) {
        Descricao = valor;
    }

    public int getCategoriaId() {
        return CategoriaId;
    }

    public void setCategoriaId(int valor) {
        CategoriaId = valor;
    }

    public Mensageria getMensageria() {
        return mensageria;
    }

    public void setMensageria(Mensageria mensageria) {
        this.mensageria = mensageria;
    }

    /**
     * CategoriaId, mensageria and the survey are left out.
     */
    public JSONObject serializaJson() throws JSONException {
        JSONObject respObj = new JSONObject();

        respObj.put("Id",  this.Id);
        respObj.put("Descricao",  this.Descricao);
        respObj.put("Declaracao",  this.Declaracao);
        respObj.put("Tipo",  this.Tipo);
        respObj.put("TempoLimit",  this.TempoLimit);


        return respObj;
    }


    public boolean isDeclaracao() {
        return Declaracao;
    }

    public void setDeclaracao(boolean declaracao) {
        Declaracao = declaracao;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    public String getTempoLimit() {
        return TempoLimit;
    }

    public void setTempoLimit(String tempoLimit) {
        TempoLimit = tempoLimit;
    }
}
