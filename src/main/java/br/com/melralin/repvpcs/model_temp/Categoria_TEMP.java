/*
 * Holds a category row for Categorias_TEMP, with its classifications kept only in memory because
 * classificacoes has no DatabaseField. It is built either by copying a Categoria or from server
 * JSON. The JSON path turns UpdateDate into a dd/MM/yyyy HH:mm:ss string in GMT-3 and parses each
 * CategoriaStatus entry into a Classificacao_TEMP.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.Categoria;
import br.com.melralin.repvpcs.model.Classificacao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representa um registro na tabela de categorias.
 */
@DatabaseTable(tableName = "Categorias_TEMP")
public class Categoria_TEMP {


    @DatabaseField(id=true)
    private int Id;
    @DatabaseField
    private String Nome;
    @DatabaseField
    private String DataModificacao;

    /**
     * Not persisted; it stays null after copying a Categoria without classifications, and is an
     * empty list when the JSON array is empty.
     */
    public ArrayList<Classificacao_TEMP> classificacoes;

    public Categoria_TEMP(){}

    public Categoria_TEMP(int id, String nome, String dataModificacao){
        super();
        this.Id = id;
        this.Nome = nome;
        this.DataModificacao = dataModificacao;
    }



    /**
     * Each Classificacao is wrapped in a Classificacao_TEMP; a null source list leaves
     * classificacoes null.
     */
    public Categoria_TEMP(Categoria categoria) {
        this.Id = categoria.getId();
        this.Nome = categoria.getNome();
        this.DataModificacao = categoria.getDataModificacao();
        if(categoria.classificacoes != null){
            this.classificacoes = new ArrayList<Classificacao_TEMP>();
            for (Classificacao classificacao: categoria.classificacoes) {
                this.classificacoes.add(new Classificacao_TEMP(classificacao));
            }
        }
    }

    /**
     * Example of the date handling: an UpdateDate of "/Date(1234567890000-0300)/" loses its
     * wrapper and becomes "1234567890000-0300", then loses its last five characters and becomes
     * "1234567890000". That value is read as epoch milliseconds and formatted in GMT-3.
     */
    public Categoria_TEMP(JSONObject jsonCategoria) throws JSONException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Remove o texto '/Date(' e ')/'.
        String resposta = jsonCategoria.getString("UpdateDate").replace("/Date(", "").replace(")/", "");

        // Remove os cinco últimos caracteres (referentes ao fuso horário).
        String timestamp = resposta.substring(0, resposta.length() - 5);

        // Reformata para o novo padrão.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));
        // Long.valueOf throws NumberFormatException, not JSONException, if what remains after
        // trimming is not a plain number. A value shorter than five characters already fails
        // earlier in substring.
        String updateDate = sdf.format(new Date(Long.valueOf(timestamp)));

        this.Id = jsonCategoria.getInt("Id");
        this.Nome = jsonCategoria.getString("Descricao");
        this.DataModificacao = updateDate;

        // CategoriaStatus is required on this path, and the list is always created here, even when
        // the array is empty.
        classificacoes = new ArrayList<Classificacao_TEMP>();
        JSONArray jsonArrayClassificacao = jsonCategoria.getJSONArray("CategoriaStatus");
        for(int i =0; i< jsonArrayClassificacao.length(); i++){
            // A non-object element in CategoriaStatus makes this cast throw ClassCastException.
            JSONObject classificacao =  (JSONObject) jsonArrayClassificacao.get(i);
            Classificacao_TEMP objClassificacao = new Classificacao_TEMP(classificacao);
            this.classificacoes.add(objClassificacao);
        }

    }

    public int getId(){
        return this.Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getNome(){
        return this.Nome;
    }

    public void setNome(String nome) {
        this.Nome = nome;
    }

    public String getDataModificacao(){
        return this.DataModificacao;
    }

    public void setDataModificacao(String dataModificacao) {
        this.DataModificacao = dataModificacao;
    }
}
