/*
 * Holds what one HTTP call returned: status code, body, a token and a last-modified value.
 * obtemTrabalhadores checks the status, passes the token on to GeradorToken, and
 * PCS_WebTrabalhadores stores the last-modified value under AtualizacaoTrabalhador.
 */
package br.com.melralin.repvpcs.webrequests;

public class ResponseData {

    private int StatusCode;
    private String Content;
    private String Token;
    private String LastModified;

    public String getContent() {
        return Content;
    }

    public void setContent(String newBody) {
        Content = newBody;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String newToken) {
        Token = newToken;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int newStatusCode) {
        StatusCode = newStatusCode;
    }

    public String getLastModified() {
        return LastModified;
    }

    public void setLastModified(String LastModified) {
        this.LastModified = LastModified;
    }

}
