package br.com.melralin.repvpcs.utils;

/**
 * Converte o fuso em horas inteiras da configuração ("-3") no formato ISO-8601 ("-03:00").
 */
public class FusoUtils {

    public static String FormatarZZZZZ(String fuso) {
        // "-3" gives "-03:00", and "+5" or "5" gives "+05:00". A value that is not a whole number
        // throws NumberFormatException.
        int horas = Integer.parseInt(fuso.trim().replace("+", ""));
        return String.format("%s%02d:00", horas < 0 ? "-" : "+", Math.abs(horas));
    }
}
