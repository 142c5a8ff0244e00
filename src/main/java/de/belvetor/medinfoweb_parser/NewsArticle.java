/*
 * Holds one parsed news article: body text, date, headline, page identifier and the name of its
 * source, all set once in the constructor and exposed only through getters.
 */
package de.belvetor.medinfoweb_parser;

import java.util.Date;

public class NewsArticle {
	
	private String content;
	private Date date;
	private String headline;
	private String identifier;
	private String source;

	public NewsArticle(String content, Date date, String headline,
			String identifier, String source) {
		super();
		this.content = content;
		this.date = date;
		this.headline = headline;
		this.identifier = identifier;
		this.source = source;
	}

	public String getContent() {
		return content;
	}
	public Date getDate() {
		return date;
	}
	public String getHeadline() {
		return headline;
	}
	public String getIdentifier() {
		return identifier;
	}
	public String getSource() {
		return source;
	}
}
