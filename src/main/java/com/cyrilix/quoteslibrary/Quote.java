package com.cyrilix.quoteslibrary;

/**
 * One quote: its row id, its text and whether the user marked it as a favorite.
 */
public class Quote {

	private long id;
	private String content;
	private boolean favorite;

	public Quote(long id, String content, boolean favorite) {
		this.id = id;
		this.content = content;
		this.favorite = favorite;
	}

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * Only the favorite flag can change after construction; the id and the content stay as built.
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
