/*
 * Holds a category and its Classificacao entries. Only Id, Nome and DataModificacao map to the
 * Categorias table; classificacoes is a public in-memory list. The JSON constructor turns the
 * server's UpdateDate into a dd/MM/yyyy HH:mm:ss string in GMT-3 and builds one Classificacao per
 * CategoriaStatus element. The other constructors copy from plain values or from a Categoria_TEMP.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.Categoria_TEMP;
import br.com.melralin.repvpcs.model_temp.Classificacao_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Categorias")
public class Categoria {

    public Categoria() {

    }

    public Categoria(int idApi, String descricao, String dataModificacao) {
        this.Id = idApi;
        this.Nome = descricao;
        this.DataModificacao = dataModificacao;
    }

    public Categoria (JSONObject json) throws JSONException {

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Worked trace: "/Date(1700000000000-0300)/" loses "/Date(" and ")/" to give
        // "1700000000000-0300", then the last five characters are cut to leave "1700000000000",
        // which is read as epoch milliseconds. An input without exactly five characters after the
        // number loses digits or fails in substring or Long.valueOf.
        String dataModificada = json.getString("UpdateDate");
        dataModificada = dataModificada.replace("/Date(", "");
        dataModificada = dataModificada.replace(")/", "");
        dataModificada = dataModificada.substring(0, dataModificada.length() - 5);

        formatter.setTimeZone(TimeZone.getTimeZone("GMT-3"));
        String dataFormatada = formatter.format( new Date(Long.valueOf(dataModificada)) );

        this.Id = json.getInt("Id");
        this.Nome = json.getString("Descricao");
        this.DataModificacao = dataFormatada;

        this.classificacoes = new ArrayList<>();

        JSONArray classificacoesJSON = json.getJSONArray("CategoriaStatus");
        for (int j = 0; j < classificacoesJSON.length(); j++) {
            // Each element must be a JSON object, otherwise the cast throws.
            JSONObject classificacaoJSON = (JSONObject) classificacoesJSON.get(j);

            Classificacao classificacao = new Classificacao(classificacaoJSON);
            this.classificacoes.add(classificacao);
        }
    }

    public Categoria(Categoria_TEMP categoriaTemp) {

        this.Id = categoriaTemp.getId();
        this.Nome = categoriaTemp.getNome();
        this.DataModificacao = categoriaTemp.getDataModificacao();

        // classificacoes stays null when the temp has none. The JSON constructor, by contrast,
        // always creates a list, which may be empty.
        if (categoriaTemp.classificacoes != null) {
            this.classificacoes = new ArrayList<>();
            for (Classificacao_TEMP classificacaoTemp : categoriaTemp.classificacoes) {
                classificacoes.add(new Classificacao(classificacaoTemp));
            }
        }
    }

    @DatabaseField(id = true)
    private int Id;


    @DatabaseField
    private String Nome;

    @DatabaseField
    private String DataModificacao;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }


    public String getDataModificacao() {
        return DataModificacao;
    }

    public void setDataModificacao(String dataModificacao) {
        DataModificacao = dataModificacao;
    }

    public ArrayList<Classificacao> classificacoes;
}
