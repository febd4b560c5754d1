/*
 * Stand-in for the app's server (not part of the app): the store behind it, used by tests and by
 * the start command. The data sets are loaded from a JSON data file (stubs/dados.json); what the
 * app sends is kept in the in-memory lists below. Callers outside the server synchronise on the
 * Armazem object while they read or change it.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import servidor.Modelo.*;

public class Armazem {
    /** The server's wall clock: GMT-3. */
    public static final ZoneOffset FUSO = ZoneOffset.ofHours(-3);
    public static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    public static final LocalDateTime NUNCA = LocalDateTime.of(1970, 1, 1, 0, 0, 0);
    /** Data sets of EXISTE_ATUALIZACAO with their bits. */
    public static final Map<String, Integer> BITS = Map.of("WEBSERVICE", 64, "TRABALHADOR", 32,
            "CATEGORIA", 16, "QUADRO", 8, "CERCA", 4, "RELOGIO", 2, "SELFIE", 1);

    // ---- data sets (from the data file) ----
    public List<Empresa> Empresas = new ArrayList<>();
    public List<Relogio> Relogios = new ArrayList<>();
    public List<Trabalhador> Trabalhadores = new ArrayList<>();
    public List<Categoria> Categorias = new ArrayList<>();
    public List<Cerca> Cercas = new ArrayList<>();
    public List<AplicativoBloqueado> AplicativosBloqueados = new ArrayList<>();
    public List<Servidor> Servidores = new ArrayList<>();
    /** Data set (the BITS keys, plus LISTANEGRA) -> modification date, dd/MM/yyyy HH:mm:ss. */
    public Map<String, String> DatasModificacao = new LinkedHashMap<>();

    // ---- run time (not in the data file) ----
    /** token -> {clock id, company id, imei}. */
    public final transient Map<String, String[]> sessoes = new HashMap<>();
    /** Method name -> every JSON body received for it, in order. */
    public final transient Map<String, List<JsonObject>> recebidos = new LinkedHashMap<>();
    /** Punches (ENVIO_MARCACOES and ENVIO_MARCACOES_NOVAS, unique by clock and NSR) and declarations. */
    public final transient List<Registro> marcacoes = new ArrayList<>();
    public final transient List<Registro> declaracoes = new ArrayList<>();
    public final transient List<Registro> fotos = new ArrayList<>();
    public final transient List<Registro> logs = new ArrayList<>();
    /** Punch reports "mailed" by ENVIO_RELATORIO_MARCACAO. */
    public final transient List<JsonObject> caixaSaida = new ArrayList<>();
    /** Worker id -> {schedules last served by QUADRO_HORARIOS, the date they changed}. */
    public final transient Map<Integer, String[]> quadrosServidos = new HashMap<>();
    /** "clockId/workerId" -> ControleDeAtualizacao last sent by STATUS_TRABALHADOR (3 active, 0 inactive). */
    public final transient Map<String, Integer> statusNoRelogio = new HashMap<>();
    transient int ultimoId;

    public static Armazem carregar(Path arquivo) throws IOException {
        return new Gson().fromJson(Files.readString(arquivo, StandardCharsets.UTF_8), Armazem.class);
    }

    public static LocalDateTime agora() {
        return LocalDateTime.now(FUSO).truncatedTo(ChronoUnit.SECONDS);
    }

    public static String formatar(LocalDateTime d) {
        return FORMATO.format(d);
    }

    /** dd/MM/yyyy HH:mm:ss (or dd/MM/yyyy) -> date; anything else -> 01/01/1970. */
    public static LocalDateTime interpretar(String s) {
        try {
            s = s.trim();
            return LocalDateTime.parse(s.length() == 10 ? s + " 00:00:00" : s, FORMATO);
        } catch (Exception e) {
            return NUNCA;
        }
    }

    /** /Date(<ms>-0300)/ of a GMT-3 wall-clock date. */
    public static String dataJson(String s) {
        return "/Date(" + interpretar(s).toInstant(FUSO).toEpochMilli() + "-0300)/";
    }

    /** Modification date of a data set (01/01/1970 when the data file has none). */
    public LocalDateTime data(String conjunto) {
        String d = DatasModificacao.get(conjunto);
        return d == null ? NUNCA : interpretar(d);
    }

    /** Marks a data set as changed now (always later than its previous date). */
    public void tocar(String conjunto) {
        LocalDateTime nova = agora(), antiga = data(conjunto);
        DatasModificacao.put(conjunto, formatar(nova.isAfter(antiga) ? nova : antiga.plusSeconds(1)));
    }

    int novoId() {
        return ++ultimoId;
    }

    public Empresa empresa(int id) {
        return Empresas.stream().filter(e -> e.Id == id).findFirst().orElse(null);
    }

    public Relogio relogio(int id) {
        return Relogios.stream().filter(r -> r.Id == id).findFirst().orElse(null);
    }

    public Trabalhador trabalhador(int id) {
        return Trabalhadores.stream().filter(t -> t.Id == id).findFirst().orElse(null);
    }
}
