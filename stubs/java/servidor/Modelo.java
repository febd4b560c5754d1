/*
 * Stand-in for the app's server (not part of the app): the data model of the stand-in's store,
 * used by tests and by the start command. Loaded with Gson from stubs/dados.json; the field names
 * of the nested classes of categories are the wire names, so they go out as they are.
 */
package servidor;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Modelo {
    private Modelo() { }

    public static class Empresa {
        public int Id;
        public String CNPJ = "", Nome = "", Logradouro = "", Numero = "", Bairro = "", Cep = "", Cidade = "", UF = "";
        public int IdResponsavel;
        public String CpfResponsavel = "", NomeResponsavel = "", EmailResponsavel = "", DDD = "", FoneResponsavel = "";
        /** E11. */
        public boolean FlagLog;
        /** E12: percentage, confirmation message, time lock, LGPD, GPS interval (s), lock at app open. */
        public int PorcentagemSelfie;
        public String MensagemConfirmacao = "";
        public boolean TravaHorario, PedirLGPD, ConfiguracaoOpcional;
        public int IntervaloGps;
        /** E12 "mob" switches (int 1 = on) and the clocks where offline network is unlocked. */
        public Map<String, Integer> Mob = new LinkedHashMap<>();
        public List<Integer> RelogiosRedeOffline = new ArrayList<>();
    }

    public static class Relogio {
        public int Id, IdEmpresa, Status;
        public String NumeroSerie = "", Descricao = "", Senha = "", DispositivoId = "", LocalOperacao = "";
        /** Flags of §1.A (sent as "true"/"false"; PedirMatricula as "1"/"0"). */
        public boolean Gps, Selfie, SelfieMobile, RequerQRCode, RequerMoldura, EsqueciCracha, RequerCercaManual, RecFacial, PedirMatricula;
        public int Fuso = -3;
        public boolean HorarioVerao;
        /** Daylight-saving start and end, dd/MM/yyyy HH:mm:ss (GMT-3). */
        public String InicioVerao = "", FimVerao = "";
        /** E25. */
        public boolean PodeRestaurar;
        /** Highest NSR known for this clock (registration events, punches, worker NSRs). */
        public int UltimoNSR;
        /** E4, filled at run time. */
        public String VersaoApp, UltimoOnline;
    }

    public static class Trabalhador {
        public int Id, IdEmpresa, IdCategoria, StatusTrabalhador;
        public String Nome = "", Pis = "", Cpf = "", Matricula = "", Cargo = "", Foto = "";
        public boolean Ativo;
        /** "0" = not accepted; anything else (the acceptance date) = accepted. */
        public String LGPD = "0";
        public List<Horario> QuadroHorarios = new ArrayList<>();
        public List<Afastamento> Afastamentos = new ArrayList<>();
    }

    /** E9 element, sent as it is. */
    public static class Horario {
        public boolean Domingo, Segunda, Terca, Quarta, Quinta, Sexta, Sabado;
        public String HoraAlertaIniExp = "", HoraAlertaSaiAlm = "", HoraAlertaRetAlm = "", HoraAlertaFimExp = "";
        public boolean StatusIniExp, StatusSaiAlm, StatusRetAlm, StatusFimExp;
    }

    public static class Afastamento {
        /** Status = link status, StatusAfastamento = the leave's own status (active when both are 1). */
        public int Id, Status, StatusAfastamento;
        public String DataInicio = "", DataFim = "", DataAlteracao = "", Descricao = "";
    }

    public static class Categoria {
        public int Id, IdEmpresa;
        public String Descricao = "";
        /** Optional, dd/MM/yyyy HH:mm:ss; the CATEGORIA date when empty. */
        public String DataModificacao = "";
        public List<Classificacao> Classificacoes = new ArrayList<>();
    }

    public static class Classificacao {
        public int Id, Tipo;
        public String Descricao = "", TempoLimite = "";
        public boolean Declaracao;
        /** null = none (sent as an empty form / survey object). */
        public Formulario Formulario;
        public Pesquisa PesquisaSatisfacao;
    }

    public static class Formulario {
        public int Id, Ativa;
        public String Descricao = "";
        public List<Campo> Campos = new ArrayList<>();
    }

    public static class Campo {
        public int Id, Tipo, Posicao, Obrigatorio, HoraSistema, RegraHoraSistema;
        public String Descricao = "";
        public List<Opcao> Opcoes = new ArrayList<>();
    }

    public static class Opcao {
        public int Id;
        public String Valor = "";
    }

    public static class Pesquisa {
        public int Id, Status;
        public String Descricao = "", TempoLimite = "";
        public List<CampoPesquisa> Campos = new ArrayList<>();
    }

    public static class CampoPesquisa {
        public int Id, Inicia, Status, Tipo;
        public String Titulo = "";
        public List<OpcaoPesquisa> Opcoes = new ArrayList<>();
    }

    public static class OpcaoPesquisa {
        public int Id, ProximoCampo, Status;
        public String Texto = "";
    }

    public static class Cerca {
        public int Id, IdEmpresa, Raio;
        public String Descricao = "", Latitude = "", Longitude = "";
        /** Ids of the linked workers. */
        public List<Integer> Trabalhadores = new ArrayList<>();
    }

    /** E32 element, sent as it is. */
    public static class AplicativoBloqueado {
        public int Id;
        public String NomeApp = "", PackageApp = "";
    }

    /** E6 element; an empty URL means this stand-in's own URL. */
    public static class Servidor {
        public int Id, Prioridade;
        public String URL = "";
    }

    /** Something the app sent that the stand-in keeps (punch, declaration, photo, log...). */
    public static class Registro {
        /** Server id (punches and declarations), else a running number. */
        public int Id, IdRelogio;
        /** Photos: id of the linked punch or declaration (0 = none). */
        public int Vinculo;
        public String Recebido;
        public JsonObject Corpo;
        /** Logs: decoded text; photos: the base64 content. */
        public String Conteudo;
    }
}
