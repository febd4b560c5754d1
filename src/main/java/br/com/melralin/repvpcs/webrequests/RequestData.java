/*
 * Holds the token, URL and body for one HTTP request. PCS_WebTrabalhadores builds one with the
 * three-argument constructor, whose argument order is token, URL, body, and passes it to
 * HttpClient.Connect.
 */
package br.com.melralin.repvpcs.webrequests;

public class RequestData {

    private String Token;
    private String URL;
    private String Content;

    public RequestData() {

    }

    public RequestData(String Token, String URL, String body) {
        Content = body;
        this.URL = URL;
        this.Token = Token;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String newToken) {
        Token = newToken;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String newURL) {
        URL = newURL;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String newBody) {
        Content = newBody;
    }
}
