package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * A page the property adds to the menu: a web page, or for a deep link an intent URI of another
 * app.
 */
public class CustomPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mId = 0;
	private String mTitle = "";
	private String mUrl = "";
	private boolean mIsDeepLink = false;

	/** Menu items point at a page by this id. */
	public int getId() { return mId; }
	public void setId(int id) { mId = id; }

	public String getTitle() { return mTitle; }
	public void setTitle(String title) { mTitle = title; }

	public String getUrl() { return mUrl; }
	public void setUrl(String url) { mUrl = url; }

	public boolean isDeepLink() { return mIsDeepLink; }
	public void setIsDeepLink(boolean isDeepLink) { mIsDeepLink = isDeepLink; }
}
