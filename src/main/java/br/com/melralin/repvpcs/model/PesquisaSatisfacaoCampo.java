/*
 * Holds one question of a satisfaction survey as an ORMLite-mapped row and converts it to and from
 * JSON. Its options are kept as a list of PesquisaSatisfacaoOpcao. Both the JSON constructor and
 * toJSON hand each option to that class, so the two classes share the same key names. Output from
 * toJSON can be fed back to the JSON constructor to get the same field values, provided Titulo is
 * not null.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "PesquisaSatisfacaoCampo")
public class PesquisaSatisfacaoCampo {

    /**
     * Primary key assigned by the caller or read from JSON; ORMLite does not generate it.
     */
    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private int Inicia;
    @DatabaseField
    private int Status;
    @DatabaseField
    private int Tipo;
    @DatabaseField
    private String Titulo;
    @DatabaseField
    private List<PesquisaSatisfacaoOpcao> Opcoes;

    /**
     * Stores the given list reference as is; passing null makes addOpcao and toJSON throw
     * NullPointerException.
     */
    public PesquisaSatisfacaoCampo(int id, int inicia, int status, int tipo, String titulo, List<PesquisaSatisfacaoOpcao> opcoes) {
        Id = id;
        Inicia = inicia;
        Status = status;
        Tipo = tipo;
        Titulo = titulo;
        Opcoes = opcoes;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setInicia(int inicia) {
        Inicia = inicia;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public void setOpcoes(List<PesquisaSatisfacaoOpcao> opcoes) {
        Opcoes = opcoes;
    }

    /**
     * Starts with an empty mutable list so addOpcao works right away.
     */
    public PesquisaSatisfacaoCampo() {
        Id = 0;
        Inicia = 0;
        Status = 0;
        Tipo = 0;
        Titulo = "";
        Opcoes = new ArrayList<PesquisaSatisfacaoOpcao>();
    }

    public void addOpcao(PesquisaSatisfacaoOpcao opcao) {
        Opcoes.add(opcao);
    }

    /**
     * Every key is required: a missing or non-convertible value makes getInt, getString or
     * getJSONArray throw JSONException, and the object is not built.
     */
    public PesquisaSatisfacaoCampo(JSONObject json) throws JSONException {
        Id = json.getInt("Id");
        Inicia = json.getInt("Inicia");
        Status = json.getInt("Status");
        Tipo = json.getInt("Tipo");
        Titulo = json.getString("Titulo");
        // Campo opcoes.
        Opcoes = new ArrayList<PesquisaSatisfacaoOpcao>();

        JSONArray jsonArrayOpcao = json.getJSONArray("Opcoes");

        // An empty "Opcoes" array gives an empty list; each element must be a JSON object and is
        // parsed in array order.
        for (int i = 0; i < jsonArrayOpcao.length(); i++) {
            Opcoes.add(new PesquisaSatisfacaoOpcao(jsonArrayOpcao.getJSONObject(i)));
        }
    }

    public int getId() {
        return Id;
    }

    public int getInicia() {
        return Inicia;
    }

    public int getStatus() {
        return Status;
    }

    public int getTipo() {
        return Tipo;
    }

    public String getTitulo() {
        return Titulo;
    }

    /**
     * Returns the live list, so changes made through it alter this question.
     */
    public List<PesquisaSatisfacaoOpcao> getOpcoes() {
        return Opcoes;
    }

    @Override
    public String toString() {
        return "PesquisaSatisfacaoCampo{" +
                "Id=" + Id +
                ", Inicia=" + Inicia +
                ", Status=" + Status +
                ", Tipo=" + Tipo +
                ", Titulo='" + Titulo + '\'' +
                ", Opcoes=" + Opcoes +
                '}';
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("Id", Id);
        json.put("Inicia", Inicia);
        json.put("Status", Status);
        json.put("Tipo", Tipo);
        // org.json's put removes the key when the value is null, so a null Titulo leaves "Titulo"
        // out, and the JSON constructor would then fail on it.
        json.put("Titulo", Titulo);

        JSONArray jsonArrayOpcoes = new JSONArray();

        // Options are written in list order, matching the order the JSON constructor reads them
        // back.
        for (PesquisaSatisfacaoOpcao opcao : Opcoes) {
            jsonArrayOpcoes.put(opcao.toJSON());
        }

        json.put("Opcoes", jsonArrayOpcoes);

        return json;
    }
}
