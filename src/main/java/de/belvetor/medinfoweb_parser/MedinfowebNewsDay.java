/*
 * Groups the articles parsed for one calendar date, kept in insertion order. getArticles returns a
 * new array, so changing that array leaves the day's list untouched, while the articles themselves
 * are shared.
 */
package de.belvetor.medinfoweb_parser;

import java.util.ArrayList;
import java.util.Date;

public class MedinfowebNewsDay {
	
	private ArrayList<NewsArticle> articles;
	private Date date;

	public MedinfowebNewsDay(Date date) {
		super();
		this.date = date;
		articles = new ArrayList<NewsArticle>();
	}

	public boolean addArticlesObject(NewsArticle article) {
		return this.articles.add(article);
	}

	public boolean removeArticlesObject(NewsArticle article) {
		return this.articles.remove(article);
	}
	
	public Date getDate(){
		return date;
	}

	public NewsArticle[] getArticles() {
		return articles.toArray(new NewsArticle[articles.size()]);
	}
	

}
