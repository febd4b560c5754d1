/*
 * Holds two static ints shared by all code in the process, each starting at 0.
 */
package br.com.melralin.repvpcs.model;

public class Variaveis {

    public static int idClassificacao;
    public static int idMarcacao;

}
