/*
 * Holds one tile's fave data, and only the faved flag can change after construction. The Boolean
 * flags are kept boxed and come back as primitives through TypeUtils.isTrue.
 */
package com.melmetro.app.offers;

import com.melmetro.app.util.TypeUtils;

public class FavedTile
{

	private String	cacheKey;
	private String	bookId;
	private Boolean	isStory;
	private Boolean	isFaved;
	private Boolean	isEmpty;
	private String	totalCount;

	public FavedTile(String cacheKey, String bookId, Boolean isStory, Boolean isFaved, Boolean isEmpty, String totalCount)
	{
		this.cacheKey = cacheKey;
		this.bookId = bookId;
		this.isStory = isStory;
		this.isFaved = isFaved;
		this.isEmpty = isEmpty;
		this.totalCount = totalCount;
	}

	public String cacheKey()
	{
		return cacheKey;
	}

	public String bookId()
	{
		return bookId;
	}

	public boolean isStory()
	{
		return TypeUtils.isTrue(isStory);
	}

	public boolean isFaved()
	{
		return TypeUtils.isTrue(isFaved);
	}

	public void toggleFave()
	{
		// Negates the value read through isFaved() rather than the raw field, then stores it back
		// into the boxed field.
		isFaved = !isFaved();
	}

	public boolean isEmpty()
	{
		return TypeUtils.isTrue(isEmpty);
	}

	public String totalCount()
	{
		return totalCount;
	}

}
