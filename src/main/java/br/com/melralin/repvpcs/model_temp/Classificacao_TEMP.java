/*
 * Holds a classification row in Classificacoes_TEMP, with id, description, category id,
 * declaration flag, type and time limit as columns. Two parts are kept only in memory: an optional
 * Mensageria_TEMP form and an optional PesquisaSatisfacao survey. The JSON constructor is the only
 * path that builds the survey, walking its Campos and each field's Opcoes into model objects.
 * Copying from a Classificacao leaves the survey null.
 */
package br.com.melralin.repvpcs.model_temp;

import br.com.melralin.repvpcs.model.Classificacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoCampo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoOpcao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Classificacoes_TEMP")
public class Classificacao_TEMP {
    @DatabaseField(id = true)
    private int Id;

    @DatabaseField
    private String Descricao;

    /**
     * Only the category's id is stored; the JSON path reads it from the nested Categoria object.
     */
    @DatabaseField
    private int CategoriaId;
    /**
     * Not persisted; null unless the JSON had a Formulario object or the copied Classificacao had
     * a form.
     */
    private Mensageria_TEMP mensageria;

    @DatabaseField
    private boolean Declaracao;

    @DatabaseField
    private int Tipo;

    @DatabaseField
    private String TempoLimit;

    /**
     * The field has the same name as its type. Inside this class the bare name PesquisaSatisfacao
     * means the field in expressions, and means the type after new or in a declaration. It is not
     * persisted and has no setter.
     */
    private PesquisaSatisfacao PesquisaSatisfacao;

    /**
     * Id, Categoria.Id, Descricao, atvDeclaracao, TempoLimite and Tipo are required and throw
     * JSONException if absent. Formulario and PesquisaSatisfacao are optional and are skipped when
     * missing or JSON null.
     */
    public Classificacao_TEMP(JSONObject jsonClassificacao) throws JSONException{
        this.Id = jsonClassificacao.getInt("Id");
        this.CategoriaId = jsonClassificacao.getJSONObject("Categoria").getInt("Id");
        this.Descricao = jsonClassificacao.getString("Descricao");

        if(!jsonClassificacao.isNull("Formulario")){
            // optJSONObject returns null when Formulario is not an object, so such a value is
            // skipped silently instead of throwing.
            JSONObject jsonMensageria = jsonClassificacao.optJSONObject("Formulario");
            if(jsonMensageria != null)
                this.mensageria = new Mensageria_TEMP(jsonMensageria);
        }

        this.Declaracao = jsonClassificacao.getBoolean("atvDeclaracao");
        this.TempoLimit = jsonClassificacao.getString("TempoLimite");
        this.Tipo = jsonClassificacao.getInt("Tipo");

        // One option list is filled for each field, handed to that field's
        // PesquisaSatisfacaoCampo, and then replaced with a fresh list before the next field.
        ArrayList<PesquisaSatisfacaoCampo> PesquisaSatisfacaoCampos = new ArrayList<PesquisaSatisfacaoCampo>();
        ArrayList<PesquisaSatisfacaoOpcao> PesquisaSatisfacaoOpcoes = new ArrayList<PesquisaSatisfacaoOpcao>();

        if(!jsonClassificacao.isNull("PesquisaSatisfacao")){
            JSONObject jsonObjectPesquisa = jsonClassificacao.getJSONObject("PesquisaSatisfacao");
            // When a survey is present, Campos is required, and each field must carry an Opcoes
            // array, even an empty one.
            JSONArray jsonArrayCampos = jsonObjectPesquisa.getJSONArray("Campos");

            for(int i =0; i< jsonArrayCampos.length(); i++){
                JSONObject jsonCamp = jsonArrayCampos.getJSONObject(i);
                JSONArray jsonArrayOpcoes = jsonCamp.getJSONArray("Opcoes");
                for(int j =0; j< jsonArrayOpcoes.length(); j++){
                    JSONObject jsonObjOpcao = jsonArrayOpcoes.getJSONObject(j);
                    PesquisaSatisfacaoOpcoes.add(
                         new PesquisaSatisfacaoOpcao(
                            jsonObjOpcao.getInt("Id"),
                            jsonObjOpcao.getInt("ProximoCampo"),
                            jsonObjOpcao.getInt("Status"),
                            jsonObjOpcao.getString("Texto")
                    ));
                }
                PesquisaSatisfacaoCampos.add(
                        new PesquisaSatisfacaoCampo(
                                jsonCamp.getInt("Id"),
                                jsonCamp.getInt("Inicia"),
                                jsonCamp.getInt("Status"),
                                jsonCamp.getInt("Tipo"),
                                jsonCamp.getString("Titulo"),
                                PesquisaSatisfacaoOpcoes
                            )
                );
                // Without this reassignment every field would share one list. Example: with fields
                // of 2 and 3 options, both fields would reference a single list of 5 instead of
                // their own 2 and 3.
                PesquisaSatisfacaoOpcoes= new ArrayList<PesquisaSatisfacaoOpcao>();
            }
            // The survey object is created only after every field has been parsed, so an exception
            // in any field leaves PesquisaSatisfacao null.
            PesquisaSatisfacao = new PesquisaSatisfacao(
                    jsonObjectPesquisa.getInt("Id"),
                    jsonObjectPesquisa.getString("Descricao"),
                    jsonObjectPesquisa.getInt("Status"),
                    jsonObjectPesquisa.getString("TempoLimite"),
                    PesquisaSatisfacaoCampos
            );
        }


    }

    public Classificacao_TEMP() {

    }

    /**
     * Declaracao, Tipo and TempoLimit are left at their defaults: false, 0 and null.
     */
    public Classificacao_TEMP(int id, String descricao, int categoriaId) {
        super();
        Id = id;
        Descricao = descricao;
        this.CategoriaId = categoriaId;
    }

    /**
     * No survey is copied, so PesquisaSatisfacao stays null on this path.
     */
    public Classificacao_TEMP(Classificacao classificacao) {
        this.Id = classificacao.getId();
        this.Descricao = classificacao.getDescricao();
        this.CategoriaId = classificacao.getCategoriaId();
        if(classificacao.getMensageria() != null){
            this.mensageria = new Mensageria_TEMP(classificacao.getMensageria());
        }
        this.Declaracao = classificacao.isDeclaracao();
        this.Tipo = classificacao.getTipo();
        this.TempoLimit =   classificacao.getTempoLimit();
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public int getCategoriaId() {
        return CategoriaId;
    }

    public void setCategoriaId(int categoriaId) {
        CategoriaId = categoriaId;
    }

    public Mensageria_TEMP getMensageria() {
        return mensageria;
    }

    public void setMensageria(Mensageria_TEMP mensageria) {
        this.mensageria = mensageria;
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

    public PesquisaSatisfacao getPesquisaSatisfacao() {
        return PesquisaSatisfacao;
    }

    /**
     * Includes the nested mensageria and survey through their own toString output.
     */
    @Override
    public String toString() {
        return "Classificacao_TEMP{" +
                "Id=" + Id +
                ", Descricao='" + Descricao + '\'' +
                ", CategoriaId=" + CategoriaId +
                ", mensageria=" + mensageria +
                ", Declaracao=" + Declaracao +
                ", Tipo=" + Tipo +
                ", TempoLimit='" + TempoLimit + '\'' +
                ", PesquisaSatisfacao=" + PesquisaSatisfacao +
                '}';
    }
}
