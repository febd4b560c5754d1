/*
 * Describes one field of a form tied to a Mensageria id and persists it in the Campos table, while
 * its option list is kept only in memory. An instance is built empty, copied from a Campo_TEMP, or
 * read from server JSON with idMensageria passed in separately. transformaEmJSON writes it back
 * out, but in a different shape: key names and value types are not those the JSON constructor
 * reads.
 */
package br.com.melralin.repvpcs.model;

import br.com.melralin.repvpcs.model_temp.Campo_TEMP;
import br.com.melralin.repvpcs.model_temp.Opcao_TEMP;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Campos")
public class Campo {
    public Campo() {

    }

    /**
     * opcoes stays null when the temp has none; otherwise each Opcao_TEMP becomes a new Opcao in
     * the same order.
     */
    public Campo(Campo_TEMP campoTemp) {
        Id = campoTemp.getId();
        IdMensageria = campoTemp.getIdMensageria();
        Descricao = campoTemp.getDescricao();
        Posicao = campoTemp.getPosicao();
        Obrigatorio = campoTemp.isObrigatorio();
        Tipo = campoTemp.getTipo();
        HoraSistema = campoTemp.isHoraSistema();
        RegraHora = campoTemp.getRegraHora();

        if (campoTemp.getOpcoes() != null) {
            opcoes = new ArrayList<>();
            for (Opcao_TEMP op : campoTemp.getOpcoes()) {
                opcoes.add(new Opcao(op));
            }
        }
    }
    @DatabaseField(id = true)
    private int Id;

    @DatabaseField
    private int IdMensageria;

    @DatabaseField
    private String Descricao;

    @DatabaseField
    private int Posicao;

    @DatabaseField
    private boolean Obrigatorio;

    @DatabaseField
    private int Tipo;

    @DatabaseField
    private boolean HoraSistema;

    @DatabaseField
    private int RegraHora;

    public int getRegraHora() {
        return RegraHora;
    }

    public void setRegraHora(int regraHora) {
        RegraHora = regraHora;
    }

    /**
     * This is not a database column, so the options are not stored with the row.
     */
    private ArrayList<Opcao> opcoes;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getIdMensageria() {
        return IdMensageria;
    }

    public void setIdMensageria(int idMensageria) {
        IdMensageria = idMensageria;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public int getPosicao() {
        return Posicao;
    }

    public void setPosicao(int posicao) {
        Posicao = posicao;
    }

    public boolean isObrigatorio() {
        return Obrigatorio;
    }

    public void setObrigatorio(boolean obrigatorio) {
        Obrigatorio = obrigatorio;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    public ArrayList<Opcao> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(ArrayList<Opcao> opcoes) {
        this.opcoes = opcoes;
    }
    /**
     * Obrigatorio must be an integer, and only 1 counts as true. HoraSistema may be absent and
     * then defaults to 0, meaning false.
     */
    public Campo(JSONObject obj, int idMensageria) throws JSONException {
        this.Descricao = obj.getString("Descricao");
        this.Id = obj.getInt("Id");
        this.IdMensageria = idMensageria;
        this.Tipo = obj.getInt("Tipo");
        this.Posicao = obj.getInt("Posicao");
        this.Obrigatorio = obj.getInt("Obrigatorio") == 1;
        this.HoraSistema = obj.optInt("HoraSistema",0) == 1;
        // This value is read under the key RegraHoraSistema, while transformaEmJSON writes it as
        // RegraHora.
        this.RegraHora = obj.getInt("RegraHoraSistema");

        // Only Tipo 4 reads Opcoes, and then the array is required. Each Opcao is built with
        // this.Id, which is why Id is assigned above, before this loop. For any other Tipo, opcoes
        // stays null.
        if (this.Tipo == 4) {
            opcoes = new ArrayList<>();
            JSONArray opcArray = obj.getJSONArray("Opcoes");

            for (int i=0; i < opcArray.length(); i++) {
                opcoes.add(new Opcao(opcArray.getJSONObject(i), this.Id));
            }
        }
    }

    /**
     * Writes Obrigatorio and HoraSistema as booleans rather than the 1/0 integers the JSON
     * constructor reads. IdMensageria is never written.
     */
    public JSONObject transformaEmJSON() throws JSONException {
        JSONObject campo = new JSONObject();
        campo.put("Descricao", this.Descricao);
        campo.put("Posicao", this.Posicao);
        campo.put("Obrigatorio", this.Obrigatorio);
        campo.put("HoraSistema", this.HoraSistema);
        campo.put("RegraHora", this.RegraHora);
        campo.put("Tipo", this.Tipo);
        campo.put("Id", this.Id);


        // A Tipo 4 instance without opcoes (built empty or copied without them) writes an empty
        // list.
        if (this.Tipo == 4) {
            JSONArray opcoesJSON = new JSONArray();

            if (opcoes != null) {
                for (Opcao opc : opcoes) {
                    opcoesJSON.put(opc.transformaEmJSON());
                }
            }
            campo.put("Opcoes", opcoesJSON);
        }

        return campo;
    }

    public boolean isHoraSistema() {
        return HoraSistema;
    }

    public void setHoraSistema(boolean horaSistema) {
        HoraSistema = horaSistema;
    }
}
