/*
 * Holds one form field row for the Campos_TEMP table, filled either by copying a Campo or by
 * parsing a server JSON object, and able to write itself back to JSON. The option list has no
 * DatabaseField, so it is kept only in memory, and a row read back through ORMLite has opcoes
 * null. Type 4 is the only type handled specially: the JSON constructor reads an Opcoes array only
 * for type 4, and transformaEmJSON writes one only for type 4.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.Campo;
import br.com.melralin.repvpcs.model.Opcao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Campos_TEMP")
public class Campo_TEMP {

    /**
     * Id is the primary key and is copied from the source object or JSON rather than generated by
     * the database.
     */
    @DatabaseField(id=true)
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
    /**
     * Without DatabaseField this list is not stored in the table; it stays null unless a
     * constructor or setOpcoes fills it.
     */
    private ArrayList<Opcao_TEMP> opcoes;

    /**
     * Copies every column from the Campo and wraps each Opcao in an Opcao_TEMP; when the source
     * has no option list, opcoes stays null rather than empty.
     */
    public Campo_TEMP(Campo campo){
        this.Id = campo.getId();
        this.IdMensageria = campo.getIdMensageria();
        this.Descricao = campo.getDescricao();
        this.Posicao = campo.getPosicao();
        this.Obrigatorio = campo.isObrigatorio();
        this.Tipo = campo.getTipo();
        this.HoraSistema = campo.isHoraSistema();
        this.RegraHora = campo.getRegraHora();
        if(campo.getOpcoes()!= null) {
            this.opcoes = new ArrayList<>();
            for (Opcao opcao : campo.getOpcoes()) {
                this.opcoes.add(new Opcao_TEMP(opcao));
            }
        }
    }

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

    public ArrayList<Opcao_TEMP> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(ArrayList<Opcao_TEMP> opcoes) {
        this.opcoes = opcoes;
    }

    public int getRegraHora() {
        return RegraHora;
    }

    public void setRegraHora(int regraHora) {
        RegraHora = regraHora;
    }

    /**
     * ORMLite needs this no-argument constructor to build instances when reading rows.
     */
    public Campo_TEMP(){

    }

    /**
     * idMensageria comes from the caller because it is not read from the JSON object. Descricao,
     * Id, Tipo, Posicao, Obrigatorio and RegraHoraSistema are required and throw JSONException if
     * absent, while a missing HoraSistema defaults to 0.
     */
    public Campo_TEMP(JSONObject jsonCampo, int idMensageria) throws JSONException {
        this.Descricao = jsonCampo.getString("Descricao");
        this.Id = jsonCampo.getInt("Id");
        this.IdMensageria = idMensageria;
        this.Tipo = jsonCampo.getInt("Tipo");
        this.Posicao = jsonCampo.getInt("Posicao");
        // Obrigatorio arrives as an integer; only 1 maps to true, so 0, 2 or any other value gives
        // false.
        int obrigatorio = jsonCampo.getInt("Obrigatorio");
        this.Obrigatorio = (obrigatorio == 1);
        int horaSistema = jsonCampo.optInt("HoraSistema",0);
        this.HoraSistema = (horaSistema == 1);
        // transformaEmJSON writes this value under RegraHora and writes Obrigatorio and
        // HoraSistema as booleans, so its output is not read back by this constructor as-is.
        this.RegraHora = jsonCampo.getInt("RegraHoraSistema");
        // Somente campos do tipo 4 trazem lista de opções
        if(this.Tipo == 4){
            this.opcoes = new ArrayList<>();
            JSONArray jsonArray = jsonCampo.getJSONArray("Opcoes");
            for(int i =0; i< jsonArray.length(); i++){
                // Each option receives this field's Id as its parent id, so Id must already be
                // assigned before this loop, as it is above.
                this.opcoes.add(new Opcao_TEMP(jsonArray.getJSONObject(i),this.Id));
            }
        }

    }

    /**
     * Writes the column values as JSON, with Obrigatorio and HoraSistema as JSON booleans rather
     * than the 1/0 integers the parsing constructor reads.
     */
    public JSONObject transformaEmJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Descricao",this.Descricao);
        jsonObject.put("Posicao",this.Posicao);
        jsonObject.put("Obrigatorio",this.Obrigatorio);
        jsonObject.put("HoraSistema",this.HoraSistema);
        jsonObject.put("Tipo",this.Tipo);
        jsonObject.put("RegraHora",this.RegraHora);
        jsonObject.put("Id",this.Id);
        // Para o tipo 4 sem opcoes (lido do banco ou copiado sem elas), a lista sai vazia.
        if(this.Tipo == 4){
            JSONArray jsonArray = new JSONArray();
            if(this.opcoes != null){
                for (Opcao_TEMP opcao : this.opcoes ) {
                    jsonArray.put(opcao.transformaEmJSON());
                }
            }
            jsonObject.put("Opcoes",jsonArray);
        }

        return jsonObject;
    }

    public boolean isHoraSistema() {
        return HoraSistema;
    }

    public void setHoraSistema(boolean horaSistema) {
        HoraSistema = horaSistema;
    }
}
