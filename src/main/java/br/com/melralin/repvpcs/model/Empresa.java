/*
 * Plain holder for an id, a name and a CNPJ, read and written through getters and setters. It
 * carries no ORMLite annotations, so it is not mapped to any table.
 */
package br.com.melralin.repvpcs.model;

public class Empresa {
    public Empresa(){}
    public Empresa(int id, String nome, String cnpj){
        this.Id = id; this.Nome = nome; this.CNPJ = cnpj;
    }

    private int Id;
    private String Nome;
    private String CNPJ;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        this.Nome = nome;
    }

    public String getCNPJ() {
        return CNPJ;
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }
}
