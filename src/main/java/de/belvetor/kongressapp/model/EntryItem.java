/*
 * An immutable article row. Title and subtitle are public fields that callers read directly, while
 * the link is read only through getLink. isSection returning false marks it as an entry, not a
 * header.
 */
package de.belvetor.kongressapp.model;

/**
 * Article row of EntryAdapter: headline, source and the link that a tap opens.
 */
public class EntryItem implements Item
{
	public final String title;
	public final String subtitle;
	private final String link;

	public EntryItem(String title, String subtitle, String link)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.link = link;
	}

	public String getLink()
	{
		return link;
	}

	@Override
	public boolean isSection()
	{
		return false;
	}
}
