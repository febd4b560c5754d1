/*
 * Turns server JSON into a typed list through one shared Gson instance, unwrapping the "d"
 * envelope when present.
 */
package br.com.melralin.repvpcs.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Converte o JSON das respostas do servidor em objetos, com ou sem o envelope {"d": ...}.
 */
public class ConversorJson {

    private static ConversorJson instancia;
    private final Gson gson = new Gson();

    public static ConversorJson recuperaInstancia() {
        if (instancia == null)
            instancia = new ConversorJson();
        return instancia;
    }

    public <T> List<T> deStringJsonParaColecao(String json, Type tipo) {
        JsonElement elemento = JsonParser.parseString(json);
        // Only an object with a "d" member is unwrapped. A bare array such as [1,2] reaches Gson
        // unchanged.
        if (elemento.isJsonObject() && elemento.getAsJsonObject().has("d"))
            elemento = elemento.getAsJsonObject().get("d");
        // The type must describe a list, such as a TypeToken for List<T>, because the result is
        // used as List<T> without a check.
        return gson.fromJson(elemento, tipo);
    }
}
