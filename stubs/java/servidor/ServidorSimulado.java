/*
 * Stand-in for the app's server (not part of the app): a small JSON-over-HTTP server that answers
 * the app's calls, used by tests and by the start command. Every answer is
 * computed from the store (Armazem), loaded from a data file; what the app sends is kept there.
 * Routing is on the last path segment of POST /.../<Method> (case-insensitive).
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import servidor.Modelo.*;

public class ServidorSimulado implements AutoCloseable {

    private static final Gson GSON = new Gson();
    private static final SecureRandom ALEATORIO = new SecureRandom();

    private interface Metodo { Resposta tratar(JsonObject corpo, Relogio relogio) throws Exception; }

    private record Rota(String nome, boolean precisaRelogio, Metodo metodo) { }

    private static final class Resposta {
        int status = 200;
        String corpo, lastModified, token;
        Resposta(int status, String corpo) { this.status = status; this.corpo = corpo; }
        Resposta modificado(LocalDateTime data) { lastModified = Armazem.formatar(data); return this; }
    }

    private final Armazem armazem;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Rota> rotas = new HashMap<>();

    // ------------------------------------------------------------------ API for tests / start

    /** Starts on the given port (0 = a free port) with the store loaded from the data file. */
    public static ServidorSimulado iniciar(int porta, Path arquivoDados) throws IOException {
        return iniciar(porta, Armazem.carregar(arquivoDados));
    }

    public static ServidorSimulado iniciar(int porta, Armazem armazem) throws IOException {
        return new ServidorSimulado(porta, armazem);
    }

    /** http://127.0.0.1:&lt;port&gt;/wcfrepv.svc */
    public String url() {
        return "http://127.0.0.1:" + porta() + "/wcfrepv.svc";
    }

    public int porta() {
        return http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() {
        parar();
    }

    /** The store; synchronise on it while reading or changing it. */
    public Armazem armazem() {
        return armazem;
    }

    /** Copy of the JSON bodies received for a method (any case), in order. */
    public List<JsonObject> recebidos(String metodo) {
        Rota rota = rotas.get(metodo.toUpperCase(Locale.ROOT));
        synchronized (armazem) {
            return new ArrayList<>(armazem.recebidos.getOrDefault(rota == null ? metodo : rota.nome(), List.of()));
        }
    }

    /** Changes the store and marks the data set (e.g. "TRABALHADOR", "CERCA") as modified now. */
    public void alterar(String conjunto, Consumer<Armazem> alteracao) {
        synchronized (armazem) {
            alteracao.accept(armazem);
            armazem.tocar(conjunto);
        }
    }

    /** Arguments: [port (default 0)] [data file (default stubs/dados.json)]. */
    public static void main(String[] args) throws IOException {
        ServidorSimulado s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Path.of(args.length > 1 ? args[1] : "stubs/dados.json"));
        System.out.println(s.url());
    }

    // ------------------------------------------------------------------ server

    private ServidorSimulado(int porta, Armazem armazem) throws IOException {
        this.armazem = armazem;
        registrarMetodos();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        http.createContext("/", this::atender);
        http.setExecutor(executor);
        http.start();
    }

    private void rota(String nome, boolean precisaRelogio, Metodo metodo) {
        rotas.put(nome.toUpperCase(Locale.ROOT), new Rota(nome, precisaRelogio, metodo));
    }

    private void atender(HttpExchange troca) {
        try (troca) {
            String caminho = troca.getRequestURI().getPath();
            Rota rota = rotas.get(caminho.substring(caminho.lastIndexOf('/') + 1).toUpperCase(Locale.ROOT));
            String texto = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = troca.getRequestHeaders().getFirst("Token");
            Resposta r;
            if (rota == null || !"POST".equalsIgnoreCase(troca.getRequestMethod())) {
                r = new Resposta(404, null);
            } else synchronized (armazem) {
                JsonObject corpo = lerJson(texto);
                String[] sessao = token == null ? null : armazem.sessoes.get(token);
                Relogio relogio = sessao == null ? null : armazem.relogio(Integer.parseInt(sessao[0]));
                if (corpo == null) {
                    r = d(false);
                } else if (rota.precisaRelogio() && relogio == null) {
                    r = new Resposta(401, null);
                } else {
                    armazem.recebidos.computeIfAbsent(rota.nome(), k -> new ArrayList<>()).add(corpo);
                    r = rota.metodo().tratar(corpo, relogio);
                }
                if (sessao != null && r.token == null) r.token = token;
            }
            enviar(troca, r);
        } catch (Exception e) {
            e.printStackTrace();
            try { enviar(troca, new Resposta(500, null)); } catch (Exception ignorada) { }
        }
    }

    private static void enviar(HttpExchange troca, Resposta r) throws IOException {
        if (r.token != null) troca.getResponseHeaders().set("Token", r.token);
        if (r.lastModified != null) troca.getResponseHeaders().set("Last-Modified", r.lastModified);
        if (r.corpo == null) {
            troca.sendResponseHeaders(r.status, -1);
            return;
        }
        byte[] bytes = r.corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(r.status, bytes.length);
        troca.getResponseBody().write(bytes);
    }

    /** Lenient: raw control characters inside strings are accepted. null = not a JSON object. */
    static JsonObject lerJson(String texto) {
        if (texto.isBlank()) return new JsonObject();
        try {
            JsonReader leitor = new JsonReader(new StringReader(texto));
            leitor.setLenient(true);
            JsonElement e = JsonParser.parseReader(leitor);
            return e.isJsonObject() && leitor.peek() == JsonToken.END_DOCUMENT ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ the methods

    private void registrarMetodos() {
        Metodo sessao = (c, rel) -> {
            String[] p = texto(c, "hash").split("_", 3);
            Relogio r = p.length >= 2 ? armazem.relogio(numero(p[0])) : null;
            String imei = p.length > 2 ? p[2] : "";
            if (r == null || r.IdEmpresa != numero(p[1])
                    || (valido(imei) && valido(r.DispositivoId) && !imei.equals(r.DispositivoId)))
                return new Resposta(401, null);
            byte[] b = new byte[16];
            ALEATORIO.nextBytes(b);
            Resposta resp = d(true);
            resp.token = HexFormat.of().formatHex(b);
            armazem.sessoes.put(resp.token, new String[]{"" + r.Id, "" + r.IdEmpresa, imei});
            return resp;
        };
        rota("START_SESSION", false, sessao);
        rota("TOKEN_ENVIA_MARCACAO", false, sessao);

        rota("SINCRONIA_RELOGIO", false, (c, rel) -> d(Armazem.formatar(Armazem.agora())));

        rota("CONFIRMA_ONLINE", true, (c, rel) -> {
            rel.VersaoApp = texto(c, "versaoApp");
            rel.UltimoOnline = Armazem.formatar(Armazem.agora());
            return d(true);
        });

        rota("EXISTE_ATUALIZACAO", false, (c, rel) -> {
            Map<String, LocalDateTime> doApp = new HashMap<>();
            for (JsonObject o : objetos(c, "lstDatas"))
                doApp.put(texto(o, "Key").toUpperCase(Locale.ROOT), Armazem.interpretar(texto(o, "Value")));
            int mascara = 0;
            for (Map.Entry<String, Integer> b : Armazem.BITS.entrySet())
                if (armazem.data(b.getKey()).isAfter(doApp.getOrDefault(b.getKey(), Armazem.NUNCA)))
                    mascara |= b.getValue();
            return d(String.valueOf(mascara));
        });

        rota("ATUALIZA_SERVIDORES", false, (c, rel) -> {
            JsonArray a = new JsonArray();
            armazem.Servidores.stream().sorted(Comparator.comparingInt(s -> s.Prioridade)).forEach(s ->
                    a.add(obj("Id", s.Id, "URL", s.URL == null || s.URL.isEmpty() ? url() : s.URL, "Prioridade", s.Prioridade)));
            return d(a).modificado(armazem.data("WEBSERVICE"));
        });

        rota("ATUALIZA_TRABALHADORES", false, (c, rel) -> {
            int idEmpresa = empresa(c, "empIdenti", rel);
            JsonArray a = new JsonArray();
            for (Trabalhador t : armazem.Trabalhadores) if (t.IdEmpresa == idEmpresa) a.add(trabalhadorJson(t));
            return d(a).modificado(armazem.data("TRABALHADOR"));
        });

        rota("CLASIFIC_POR_EMPRESA", false, (c, rel) -> {
            int idEmpresa = empresa(c, "idEmpresa", rel);
            JsonArray a = new JsonArray();
            for (Categoria cat : armazem.Categorias) if (cat.IdEmpresa == idEmpresa) a.add(categoriaJson(cat));
            return d(a).modificado(armazem.data("CATEGORIA"));
        });

        // 204 when the worker's schedules have not changed since the app's date: they changed when
        // they were first served in their present form (at the QUADRO date of that moment).
        rota("QUADRO_HORARIOS", false, (c, rel) -> {
            int id = inteiro(c, "idTrabalhador");
            Trabalhador t = armazem.trabalhador(id);
            JsonElement quadros = t == null ? new JsonArray() : GSON.toJsonTree(t.QuadroHorarios);
            String[] servidos = armazem.quadrosServidos.get(id);
            if (servidos == null || !servidos[0].equals(quadros.toString()))
                armazem.quadrosServidos.put(id, servidos = new String[]{quadros.toString(), Armazem.formatar(armazem.data("QUADRO"))});
            if (!Armazem.interpretar(servidos[1]).isAfter(Armazem.interpretar(texto(c, "data"))))
                return new Resposta(204, null).modificado(armazem.data("QUADRO"));
            return d(quadros).modificado(armazem.data("QUADRO"));
        });

        rota("RecuperaRelogioComCERGPSFlagPedeMatricula", true, (c, r) -> {
            Empresa e = Objects.requireNonNullElseGet(armazem.empresa(r.IdEmpresa), Empresa::new);
            return d(obj("Id", r.Id, "Status", r.Status, "Descricao", r.Descricao, "Empresa", e.Nome, "Senha", r.Senha,
                    "Responsavel", e.NomeResponsavel.isEmpty() ? "null" : e.NomeResponsavel,
                    "Gps", "" + r.Gps, "Selfie", "" + r.Selfie, "SelfieMobile", "" + r.SelfieMobile,
                    "RequerQRCode", "" + r.RequerQRCode, "RequerMoldura", "" + r.RequerMoldura,
                    "EsqueciCracha", "" + r.EsqueciCracha, "RequerCercaManual", "" + r.RequerCercaManual,
                    "RecFacial", "" + r.RecFacial, "Fuso", "" + r.Fuso, "HorarioVerao", r.HorarioVerao ? "1" : "0",
                    "DataInicio", Armazem.dataJson(r.InicioVerao), "DataFim", Armazem.dataJson(r.FimVerao),
                    "PedirMatricula", r.PedirMatricula ? "1" : "0")).modificado(armazem.data("RELOGIO"));
        });

        rota("ENVIO_FLAG_LOG", false, (c, rel) -> {
            Empresa e = armazem.empresa(empresa(c, "idEmpresa", rel));
            return d(e != null && e.FlagLog);
        });

        // An unknown session gets 204, which makes the app open a new session and ask again.
        rota("GET_PORCENTAGEM_SELFIE", false, (c, rel) -> {
            if (rel == null) return new Resposta(204, null);
            Empresa e = armazem.empresa(empresa(c, "idEmpresa", rel));
            JsonArray a = new JsonArray();
            if (e != null) {
                JsonObject mob = new JsonObject();
                e.Mob.forEach(mob::addProperty);
                mob.addProperty("desbloquear_network_offline_relogios", obj("d", GSON.toJsonTree(e.RelogiosRedeOffline)).toString());
                a.add("" + e.PorcentagemSelfie);
                a.add(e.MensagemConfirmacao);
                a.add(e.TravaHorario ? "True" : "False");
                a.add(e.PedirLGPD ? "True" : "False");
                a.add(e.IntervaloGps);
                a.add(e.ConfiguracaoOpcional ? "1" : "0");
                a.add(obj("mob", mob).toString());
            }
            return d(a).modificado(armazem.data("SELFIE"));
        });

        rota("STATUS_TRABALHADOR", true, (c, rel) -> {
            for (JsonObject o : objetos(c, "trabalhadoresNoRelogio"))
                armazem.statusNoRelogio.put(rel.Id + "/" + inteiro(objeto(o, "Trabalhador"), "Id"), inteiro(o, "ControleDeAtualizacao"));
            return d(true);
        });

        rota("NSR_TRABALHADOR", false, (c, rel) -> {
            for (JsonObject o : objetos(c, "listaAtualizacaoTrab")) nsr(inteiro(objeto(o, "Relogio"), "Id"), inteiro(o, "Numero"));
            return d(true);
        });

        rota("NSR_HORA_ANTIGO", false, (c, rel) -> {
            for (JsonObject o : objetos(c, "listaAjusteDataHora")) nsr(inteiro(objeto(o, "Relogio"), "Id"), inteiro(o, "Numero"));
            return d(true);
        });

        rota("LOG_ATUALIZACAO_MOBILE", true, (c, rel) -> d(true));
        rota("ENVIO_DADOS_RASTREIO", false, (c, rel) -> d(true));
        rota("RESPONDE_PESQUISA_SATISFACAO", false, (c, rel) -> d(true));

        rota("ENVIO_MARCACOES", true, (c, rel) -> d(marcacao(c, rel) != null));

        rota("ENVIO_MARCACOES_NOVAS", true, (c, rel) -> {
            Registro m = marcacao(c, rel);
            return d(m == null ? 0 : m.Id);
        });

        rota("ENVIO_DECLARACOES", true, (c, rel) -> {
            String chave = texto(c, "idDeclaracaoMobile");
            Registro dec = armazem.declaracoes.stream().filter(x -> x.IdRelogio == rel.Id && !chave.isEmpty()
                    && chave.equals(texto(x.Corpo, "idDeclaracaoMobile"))).findFirst().orElse(null);
            if (dec == null) armazem.declaracoes.add(dec = registro(armazem.novoId(), rel, c));
            return d(dec.Id);
        });

        rota("ENVIO_RELATORIO_MARCACAO", false, (c, rel) -> {
            Trabalhador t = armazem.trabalhador(inteiro(c, "IdTrabalhador"));
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime inicio, fim;
            try {
                inicio = LocalDateTime.parse(texto(c, "DataInicio").trim(), f);
                fim = LocalDateTime.parse(texto(c, "DataFim").trim(), f);
            } catch (Exception e) {
                return d(false);
            }
            if (t == null) return d(false);
            JsonArray linhas = new JsonArray();
            armazem.marcacoes.stream().filter(m -> inteiro(m.Corpo, "trabalhadoridenti") == t.Id)
                    .filter(m -> { LocalDateTime h = momento(m); return !h.isBefore(inicio) && !h.isAfter(fim); })
                    .sorted(Comparator.comparing(ServidorSimulado::momento))
                    .forEach(m -> linhas.add(obj("Data", texto(m.Corpo, "data"), "Hora", texto(m.Corpo, "hora"),
                            "NSR", inteiro(m.Corpo, "numeroSequencial"), "TipoMarcacao", texto(m.Corpo, "tipoMarcacao"))));
            armazem.caixaSaida.add(obj("Para", texto(c, "Email"), "IdTrabalhador", t.Id, "Nome", t.Nome, "Pis", t.Pis,
                    "DataInicio", texto(c, "DataInicio"), "DataFim", texto(c, "DataFim"), "Marcacoes", linhas));
            return d(true);
        });

        rota("ENVIO_FOTO_MARCACAO_DECLARACAO", true, (c, rel) -> {
            String nsr = texto(c, "nsr");
            boolean declaracao = nsr.endsWith("_DEC") || inteiro(c, "declaracao") > 0;
            int idServidor = inteiro(c, "idMarcacao");
            String[] p = nsr.split("_");
            Registro alvo = (declaracao ? armazem.declaracoes : armazem.marcacoes).stream()
                    .filter(x -> x.IdRelogio == rel.Id && (x.Id == idServidor || (!declaracao && p.length == 2
                            && texto(x.Corpo, "trabalhadoridenti").equals(p[0]) && texto(x.Corpo, "numeroSequencial").equals(p[1]))))
                    .findFirst().orElse(null);
            Registro foto = registro(armazem.fotos.size() + 1, rel, c);
            foto.Conteudo = texto(c, "foto").replaceAll("\\s", "");
            // An empty photo is refused ({"d":false}): the app keeps the file and tries again later
            if (foto.Conteudo.isEmpty()) return d(false);
            foto.Vinculo = alvo == null ? 0 : alvo.Id;
            armazem.fotos.add(foto);
            return d(true);
        });

        rota("ENVIO_LOGS", true, (c, rel) -> {
            JsonElement l = c.get("logs");
            Registro log = registro(armazem.logs.size() + 1, rel, c);
            if (l != null && l.isJsonArray()) {
                List<String> linhas = new ArrayList<>();
                l.getAsJsonArray().forEach(x -> linhas.add(x.isJsonPrimitive() ? x.getAsString() : x.toString()));
                log.Conteudo = String.join("\n", linhas);
            } else {
                log.Conteudo = descompactar(texto(c, "logs"));
            }
            armazem.logs.add(log);
            return d(true);
        });

        rota("ACEITA_TERMO_LGPD", false, (c, rel) -> {
            Trabalhador t = armazem.trabalhador(inteiro(c, "trbIdenti"));
            if (t == null) return d(false);
            t.LGPD = texto(c, "dataHora").isEmpty() ? "1" : texto(c, "dataHora");
            armazem.tocar("TRABALHADOR");
            return d(true);
        });

        rota("LOG_RECUSA_LGPD", false, (c, rel) -> {
            Trabalhador t = armazem.trabalhador(inteiro(c, "trbIdenti"));
            if (t != null) {
                t.LGPD = "0";
                armazem.tocar("TRABALHADOR");
            }
            return d(t != null);
        });

        rota("HABILITA_RESTAURA_RELOGIO", true, (c, rel) -> d("" + rel.PodeRestaurar));

        rota("REGISTRA_RELOGIO", false, (c, rel) -> registrar(texto(c, "numeroSerieRelogio"), texto(c, "cpfCnpj"),
                texto(c, "dispositivoId")).modificado(Armazem.agora()));

        rota("ATUALIZA_STATUS_RELOGIO", true, (c, rel) -> {
            try {
                rel.Status = Integer.parseInt(texto(c, "status").trim());
            } catch (NumberFormatException e) {
                return d(false);
            }
            return d(true);
        });

        rota("CARREGA_EMPRESAS_CPF", false, (c, rel) -> {
            String cpf = digitos(texto(c, "cpf"));
            JsonArray empresas = new JsonArray();
            Trabalhador primeiro = null;
            for (Trabalhador t : armazem.Trabalhadores) {
                Empresa e = armazem.empresa(t.IdEmpresa);
                if (!t.Ativo || e == null || cpf.isEmpty() || !cpf.equals(digitos(t.Cpf))) continue;
                if (primeiro == null) primeiro = t;
                empresas.add(obj("Id", e.Id, "Nome", e.Nome, "CNPJ", e.CNPJ, "IdTrabalhador", t.Id));
            }
            return d(obj("IdTrabalhador", primeiro == null ? 0 : primeiro.Id, "Nome", primeiro == null ? "" : primeiro.Nome,
                    "Empresas", empresas));
        });

        rota("LISTA_RELOGIO_TRABALHADOR", false, (c, rel) -> {
            Trabalhador t = armazem.trabalhador(inteiro(c, "idTrabalhador"));
            int idEmpresa = inteiro(c, "idEmpresa");
            JsonArray a = new JsonArray();
            if (t != null && t.IdEmpresa == idEmpresa)
                for (Relogio r : armazem.Relogios)
                    if (r.IdEmpresa == idEmpresa)
                        a.add(obj("Id", r.Id, "NumeroSerie", r.NumeroSerie, "Descricao", r.Descricao, "IdEmpresa", r.IdEmpresa, "Status", r.Status));
            return d(a);
        });

        rota("REGISTRA_RELOGIO_TOKEN", false, (c, rel) -> {
            Relogio r = armazem.Relogios.stream().filter(x -> x.NumeroSerie.equals(texto(c, "NumSerieRep"))).findFirst().orElse(null);
            Empresa e = r == null ? null : armazem.empresa(r.IdEmpresa);
            return d(e == null ? JsonNull.INSTANCE : obj("NumeroSerieRelogio", r.NumeroSerie, "CnpjEmpresa", e.CNPJ));
        });

        rota("RECONHECIMENTO_FACIAL", true, (c, rel) -> {
            String foto = texto(c, "foto").replaceAll("\\s", "");
            Trabalhador t = foto.isEmpty() ? null : armazem.Trabalhadores.stream().filter(x -> x.IdEmpresa == rel.IdEmpresa
                    && x.Ativo && foto.equals(x.Foto.replaceAll("\\s", ""))).findFirst().orElse(null);
            return d(obj("Reconhecido", t != null, "IdTrabalhador", t == null ? 0 : t.Id, "Nome", t == null ? "" : t.Nome));
        });

        rota("ListaNegra", false, (c, rel) ->
                new Resposta(200, GSON.toJson(armazem.AplicativosBloqueados)).modificado(armazem.data("LISTANEGRA")));

        rota("ATUALIZA_CERCAS", true, (c, rel) -> {
            int idEmpresa = empresa(c, "idEmpresa", rel);
            JsonArray a = new JsonArray();
            for (Cerca f : armazem.Cercas) {
                if (f.IdEmpresa != idEmpresa) continue;
                JsonArray trabalhadores = new JsonArray();
                f.Trabalhadores.forEach(id -> trabalhadores.add(obj("Id", id)));
                a.add(obj("Id", f.Id, "Descricao", f.Descricao, "Latitude", f.Latitude, "Longitude", f.Longitude,
                        "Raio", f.Raio, "Trabalhadores", trabalhadores));
            }
            return d(a).modificado(armazem.data("CERCA"));
        });
    }

    /** REGISTRA_RELOGIO: a refusal is a 200 answer {"d":{"Erro":reason}} so that it reaches the page. */
    private Resposta registrar(String serie, String cnpj, String dispositivo) {
        Relogio r = armazem.Relogios.stream().filter(x -> x.NumeroSerie.equalsIgnoreCase(serie.trim())).findFirst().orElse(null);
        Empresa e = r == null ? null : armazem.empresa(r.IdEmpresa);
        if (e == null) return d(obj("Erro", "Número de série não cadastrado"));
        if (digitos(cnpj).isEmpty() || !digitos(cnpj).equals(digitos(e.CNPJ))) return d(obj("Erro", "CNPJ não confere com o do relógio"));
        if (valido(r.DispositivoId) && valido(dispositivo) && !dispositivo.equals(r.DispositivoId) && !r.PodeRestaurar)
            return d(obj("Erro", "Relógio já ativado em outro dispositivo"));
        if (valido(dispositivo)) r.DispositivoId = dispositivo;
        int nsr = ++r.UltimoNSR;
        String agora = Armazem.formatar(Armazem.agora());
        JsonObject dados = obj("Id", r.Id, "NumeroSerie", r.NumeroSerie, "Descricao", r.Descricao, "Senha", r.Senha,
                "IdEmpresa", e.Id, "CNPJ", e.CNPJ, "NomeEmpresa", e.Nome, "Logradouro", e.Logradouro, "Numero", e.Numero,
                "Bairro", e.Bairro, "Cep", e.Cep, "Cidade", e.Cidade, "UF", e.UF, "IdResponsavel", e.IdResponsavel,
                "CpfResponsavel", e.CpfResponsavel, "NomeResponsavel", e.NomeResponsavel, "EmailResponsavel", e.EmailResponsavel,
                "DDD", e.DDD, "FoneResponsavel", e.FoneResponsavel, "Status", r.Status,
                "Fuso", "" + r.Fuso, "HorarioVerao", r.HorarioVerao ? "1" : "0",
                "DataInicio", Armazem.formatar(Armazem.interpretar(r.InicioVerao)),
                "DataFim", Armazem.formatar(Armazem.interpretar(r.FimVerao)),
                "RelogioNSR", obj("NSR", nsr, "Datahora", agora, "CNPJ", e.CNPJ, "Descricao", r.Descricao,
                        "LocalOperacao", r.LocalOperacao, "Enviado", true, "Relogio", obj("Id", r.Id)),
                "NSR", obj("Id", nsr, "NumeroNSR", nsr));
        return d(dados);
    }

    /** Stores a punch once per (clock, NSR); null when the worker or the NSR is missing. */
    private Registro marcacao(JsonObject c, Relogio rel) {
        int trabalhador = inteiro(c, "trabalhadoridenti"), nsr = inteiro(c, "numeroSequencial");
        if (trabalhador <= 0 || nsr <= 0) return null;
        Registro m = armazem.marcacoes.stream().filter(x -> x.IdRelogio == rel.Id
                && inteiro(x.Corpo, "numeroSequencial") == nsr).findFirst().orElse(null);
        if (m == null) {
            armazem.marcacoes.add(m = registro(armazem.novoId(), rel, c));
            nsr(rel.Id, nsr);
        }
        return m;
    }

    private void nsr(int idRelogio, int numero) {
        Relogio r = armazem.relogio(idRelogio);
        if (r != null) r.UltimoNSR = Math.max(r.UltimoNSR, numero);
    }

    private static Registro registro(int id, Relogio rel, JsonObject corpo) {
        Registro r = new Registro();
        r.Id = id;
        r.IdRelogio = rel.Id;
        r.Recebido = Armazem.formatar(Armazem.agora());
        r.Corpo = corpo;
        return r;
    }

    private static LocalDateTime momento(Registro m) {
        return Armazem.interpretar(texto(m.Corpo, "data") + " " + texto(m.Corpo, "hora"));
    }

    private JsonObject trabalhadorJson(Trabalhador t) {
        JsonArray afastamentos = new JsonArray();
        for (Afastamento a : t.Afastamentos)
            afastamentos.add(obj("Id", a.Id, "Status", a.Status, "Afastamento", obj("DataInicioFormatado", a.DataInicio,
                    "DataFimFormatado", a.DataFim, "DataAlteracaoFormatado", a.DataAlteracao, "Descricao", a.Descricao,
                    "Status", a.StatusAfastamento)));
        return obj("Ativo", t.Ativo, "Matricula", t.Matricula, "StatusTrabalhador", t.StatusTrabalhador, "Cargo", t.Cargo,
                "Foto", t.Foto, "Trabalhador", obj("Id", t.Id, "Nome", t.Nome, "Pis", t.Pis, "Cpf", t.Cpf, "LGPD", t.LGPD),
                "Empresa", obj("Id", obj("intValue", t.IdEmpresa)), "Afastamentos", afastamentos);
    }

    private JsonObject categoriaJson(Categoria cat) {
        JsonArray trabalhadores = new JsonArray(), classificacoes = new JsonArray();
        for (Trabalhador t : armazem.Trabalhadores) if (t.IdCategoria == cat.Id) trabalhadores.add(obj("Id", t.Id));
        for (Classificacao cl : cat.Classificacoes)
            classificacoes.add(obj("Id", cl.Id, "Descricao", cl.Descricao, "Categoria", obj("Id", cat.Id),
                    "atvDeclaracao", cl.Declaracao, "TempoLimite", cl.TempoLimite, "Tipo", cl.Tipo,
                    "Formulario", GSON.toJsonTree(Objects.requireNonNullElseGet(cl.Formulario, Formulario::new)),
                    "PesquisaSatisfacao", GSON.toJsonTree(Objects.requireNonNullElseGet(cl.PesquisaSatisfacao, Pesquisa::new))));
        String data = cat.DataModificacao == null || cat.DataModificacao.isEmpty()
                ? Armazem.formatar(armazem.data("CATEGORIA")) : cat.DataModificacao;
        return obj("Id", cat.Id, "Descricao", cat.Descricao, "UpdateDate", Armazem.dataJson(data),
                "TrabalhadorInfo", trabalhadores, "CategoriaStatus", classificacoes);
    }

    // ------------------------------------------------------------------ helpers

    /** base64, then gunzip (magic 1f8b), else zlib inflate, else the bytes as text; not base64 -> as it is. */
    static String descompactar(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return base64;
        }
        try (InputStream in = bytes.length > 1 && bytes[0] == 0x1f && bytes[1] == (byte) 0x8b
                ? new GZIPInputStream(new ByteArrayInputStream(bytes)) : new InflaterInputStream(new ByteArrayInputStream(bytes))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static Resposta d(Object valor) {
        return new Resposta(200, obj("d", valor).toString());
    }

    /** obj("k1", v1, "k2", v2...): String/Number/Boolean/JsonElement values (null -> ""). */
    private static JsonObject obj(Object... chavesValores) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < chavesValores.length; i += 2) {
            Object v = chavesValores[i + 1];
            o.add((String) chavesValores[i], v instanceof JsonElement j ? j : v instanceof Number n ? new JsonPrimitive(n)
                    : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v == null ? "" : v.toString()));
        }
        return o;
    }

    /** The company id in the body (number or numeric string), else the token's. */
    private static int empresa(JsonObject c, String chave, Relogio rel) {
        int id = inteiro(c, chave);
        return id == 0 && rel != null ? rel.IdEmpresa : id;
    }

    private static String texto(JsonObject o, String chave) {
        JsonElement e = o == null ? null : o.get(chave);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int inteiro(JsonObject o, String chave) {
        return numero(texto(o, chave));
    }

    private static int numero(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static JsonObject objeto(JsonObject o, String chave) {
        JsonElement e = o == null ? null : o.get(chave);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static List<JsonObject> objetos(JsonObject o, String chave) {
        List<JsonObject> lista = new ArrayList<>();
        JsonElement e = o.get(chave);
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(x -> { if (x.isJsonObject()) lista.add(x.getAsJsonObject()); });
        return lista;
    }

    private static boolean valido(String s) {
        return s != null && !s.isEmpty() && !s.equals("null");
    }

    private static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }
}
