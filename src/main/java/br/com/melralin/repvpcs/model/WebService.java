/*
 * Maps one row of the ORMLite table WebServices, holding a URL, user name, password and priority.
 * The class declares no constructor, so ORMLite uses the implicit no-argument one.
 * transformaEmJSON exports only URL, Id and Prioridade.
 */
package br.com.melralin.repvpcs.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "WebServices")
public class WebService {
    /**
     * id = true makes Id the primary key without generating it, so it must be set before saving.
     */
    @DatabaseField(id = true)
    private int Id;
    @DatabaseField
    private String URL;
    @DatabaseField
    private String Usuario;
    @DatabaseField
    private String Senha;
    @DatabaseField
    private int Prioridade;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public String getSenha() {
        return Senha;
    }

    public void setSenha(String senha) {
        Senha = senha;
    }

    public int getPrioridade() {
        return Prioridade;
    }

    public void setPrioridade(int prioridade) {
        Prioridade = prioridade;
    }

    /**
     * Usuario and Senha never enter the JSON; a null URL makes Android's org.json drop the URL
     * key.
     */
    public JSONObject transformaEmJSON() throws JSONException {
        JSONObject model = new JSONObject();

        model.put("URL", URL);
        model.put("Id", Id);
        model.put("Prioridade", Prioridade);

        return (model);
    }
}
