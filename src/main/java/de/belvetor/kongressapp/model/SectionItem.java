/*
 * An immutable header row holding one title. isSection returning true is what lets callers safely
 * cast an Item to SectionItem.
 */
package de.belvetor.kongressapp.model;

/**
 * Header row of EntryAdapter that carries the formatted date of one news day.
 */
public class SectionItem implements Item
{
	private final String title;

	public SectionItem(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public boolean isSection()
	{
		return true;
	}
}
