package br.com.melralin.repvpcs.model_temp;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Representa um registro na tabela de declarações realizadas no formulário.
 */
@DatabaseTable(tableName = "Declaracoes")
public class Declaracao_TEMP {

    /** Identificador da declaração. */
    @DatabaseField(generatedId=true)
    public int Id;
    /**
     * Id usado para identificar registro no SQL Server.
     */
    @DatabaseField
    public int IdSQLServer;
    /** Data em que foi realizada a declaração. */
    @DatabaseField
    private String Data;

    /** Hora em que foi realizada a declaração. */
    @DatabaseField
    private String Hora;

    /** Define se a declaração já foi enviada para o servidor. */
    @DatabaseField
    private boolean Enviado;

    /** Versão do aplicativo que realizou a declaração. */
    @DatabaseField
    private String VersaoAplicacao;

    /** Tipo de leitura realizada. */
    @DatabaseField
    private String TipoLeitura;

    /** Endereço de latitude. */
    @DatabaseField
    private String Latitude;

    /** Endereço de longitude. */
    @DatabaseField
    private String Longitude;

    /** Identificador do trabalhador. */
    @DatabaseField
    private int TrabalhadorID;

    /** Identificador do relógio no sistema servidor. */
    @DatabaseField
    private int RelogioID;

    /** Identificador da classificação utilizada. */
    @DatabaseField
    private int ClassificacaoID;

    /** Identificador da cerca virtual ativada. */
    @DatabaseField
    private int CercaVirtualID;

    /** Status da tela de leitura. */
    @DatabaseField
    private String StatusTela;

    /** Indica se a declaração está pronta para envio. */
    @DatabaseField
    private int ProntoEnviar;

    /**
     * Construtor vazio.
     */
    public Declaracao_TEMP() {

    }

    /**
     * Construtor com parâmetros.
     * @param id Identificador da declaração (não utilizado).
     * @param data Data em que foi recebida.
     * @param hora HOra em que foi recebida.
     * @param enviado Flag que define se já foi enviado para o servidor.
     * @param versaoAplicacao Versão do aplicativo na época da declaração.
     * @param tipoLeitura Tipo de leitura.
     * @param latitude Latitude do relógio (GPS).
     * @param longitude Longitude do relógio (GPS).
     * @param trabalhadorId Identificador do trabalhador.
     * @param relogioId Identificador presente no sistema web.
     * @param classificacaoId Identificador da classificação utilizada.
     * @param cercaVirtualId Identificador da cerca virtual utilizada.
     * @param statusTela Mensagem da tela na época.
     * @param prontoEnviar Flag que define que a declaração pode ser enviada.
     */
    public Declaracao_TEMP(int id, String data, String hora,
                      boolean enviado, String versaoAplicacao,
                      String tipoLeitura, String latitude, String longitude,
                      int trabalhadorId, int relogioId, int classificacaoId,
                      int cercaVirtualId, String statusTela, int prontoEnviar)
    {
        // O parâmetro id é ignorado e IdSQLServer fica 0. O ORMLite gera o Id na inserção.
        this.Data = data;
        this.Hora = hora;
        this.Enviado= enviado;
        this.VersaoAplicacao = versaoAplicacao;
        this.TipoLeitura = tipoLeitura;
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.TrabalhadorID = trabalhadorId;
        this.RelogioID = relogioId;
        this.ClassificacaoID = classificacaoId;
        this.CercaVirtualID = cercaVirtualId;
        this.StatusTela = statusTela;
        this.ProntoEnviar = prontoEnviar;
    }

    /**
     * Retorna identificador da declaração.
     * @return Identificador da declaração.
     */
    public int getId() {
        return Id;
    }

    /**
     * Define Identificador da declaração.
     * @param id Identificador da declaração.
     */
    public void setId(int id) {
        Id = id;
    }

    /**
     * Retorna data.
     * @return Data em que foi feita a declaração.
     */
    public String getData() {
        return Data;
    }

    /**
     * Define data.
     * @param data Data em que foi feita a declaração.
     */
    public void setData(String data) {
        Data = data;
    }

    /**
     * Retorna hora.
     * @return Hora em que foi feita a declaração.
     */
    public String getHora() {
        return Hora;
    }

    /**
     * Define hora.
     * @param hora Hora em que foi feita a declaração.
     */
    public void setHora(String hora) {
        Hora = hora;
    }

    /**
     * Retorna se foi enviado ou não.
     * @return Enviado.
     */
    public boolean isEnviado() {
        return Enviado;
    }

    /**
     * Define se foi enviado ou não.
     * @param enviado Enviado.
     */
    public void setEnviado(boolean enviado) {
        Enviado = enviado;
    }

    /**
     * Retorna versão da aplicação.
     * @return Versão da aplicação.
     */
    public String getVersaoAplicacao() {
        return VersaoAplicacao;
    }

    /**
     * Define versão da aplicação.
     * @param versaoAplicacao Versão da aplicação.
     */
    public void setVersaoAplicacao(String versaoAplicacao) {
        VersaoAplicacao = versaoAplicacao;
    }

    /**
     * Retorna tipo de leitura.
     * @return Tipo de leitura.
     */
    public String getTipoLeitura() {
        return TipoLeitura;
    }

    /**
     * Define tipo de leitura.
     * @param tipoLeitura Tipo de leitura.
     */
    public void setTipoLeitura(String tipoLeitura) {
        TipoLeitura = tipoLeitura;
    }

    /**
     * Retorna latitude.
     * @return Latitude.
     */
    public String getLatitude() {
        return Latitude;
    }

    /**
     * Define latitude.
     * @param latitude Latitude.
     */
    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    /**
     * Retorna longitude.
     * @return longitude.
     */
    public String getLongitude() {
        return Longitude;
    }

    /**
     * Define longitude.
     * @param longitude Longitude.
     */
    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    /**
     * Retorna Id do trabalhador.
     * @return Id do trabalhador.
     */
    public int getTrabalhadorID() {
        return TrabalhadorID;
    }

    /**
     * Define Id do trabalhador.
     * @param trabalhadorId Id do trabalhador.
     */
    public void setTrabalhadorID(int trabalhadorId) {
        TrabalhadorID = trabalhadorId;
    }

    /**
     * Retorna Id do relógio.
     * @return Id do relógio.
     */
    public int getRelogioID() {
        return RelogioID;
    }

    /**
     * Define Id do relógio.
     * @param relogioId Id do relógio.
     */
    public void setRelogioID(int relogioId) {
        RelogioID = relogioId;
    }

    /**
     * Retorna Id da classificação utilizada.
     * @return Id da classificação.
     */
    public int getClassificacaoID() {
        return ClassificacaoID;
    }

    /**
     * Define Id da classificação abordada.
     * @param classificacaoId Id da classificação.
     */
    public void setClassificacaoID(int classificacaoId) {
        ClassificacaoID = classificacaoId;
    }

    /**
     * Retorna Id da cerca virtual utilizada.
     * @return Id da cerca virtual.
     */
    public int getCercaVirtualID() {
        return CercaVirtualID;
    }

    /**
     * Define Id da cerca virtual abordada.
     * @param cercaVirtualId Id da cerca virtual.
     */
    public void setCercaVirtualID(int cercaVirtualId) {
        CercaVirtualID = cercaVirtualId;
    }

    /**
     * Retorna o status da tela.
     * @return Status da tela.
     */
    public String getStatusTela() {
        return StatusTela;
    }

    /**
     * Define o status da tela.
     * @param statusTela Status da tela.
     */
    public void setStatusTela(String statusTela) {
        StatusTela = statusTela;
    }

    /**
     * Retorna se está pronta para o envio ou não.
     * @return Pronto para o envio.
     */
    public int getProntoEnviar() {
        return ProntoEnviar;
    }

    /**
     * Define se está pronta para o envio ou não.
     * @param prontoEnviar Pronto para o envio.
     */
    public void setProntoEnviar(int prontoEnviar) {
        ProntoEnviar = prontoEnviar;
    }

    /**
     * Retorna Id usado no SQL Server.
     * @return Id do SQL Server.
     */
    public int getIdSQLServer() {
        return IdSQLServer;
    }

    /**
     * Define Id que será usado no SQL Server.
     * @param idSQLServer Id usado no SQL Server.
     */
    public void setIdSQLServer(int idSQLServer) {
        IdSQLServer = idSQLServer;
    }
}
