/*
 * Holds a title, body and subtitle for a notification; it has no setters, and the no-argument
 * constructor leaves all three null.
 */
package br.com.melralin.repvpcs.model;

public class MensagemAlerta {

	private CharSequence titulo;
	private CharSequence corpo;
	private CharSequence subtitulo;

	  public MensagemAlerta() {
		
	}
	  
	  public MensagemAlerta(CharSequence title, CharSequence body,
			CharSequence subTitle) {
		super();
		this.titulo = title;
		this.corpo = body;
		this.subtitulo = subTitle;
	}

	public CharSequence getTitle() {
		return titulo;
	}

	public CharSequence getBody() {
		return corpo;
	}

	public CharSequence getSubTitle() {
		return subtitulo;
	}
}
