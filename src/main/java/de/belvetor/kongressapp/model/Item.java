/*
 * Row in a sectioned list; isSection tells headers from entries.
 */
package de.belvetor.kongressapp.model;

public interface Item
{
	public boolean isSection();
	
}
