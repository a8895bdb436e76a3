/*
 * Requests GetMenuSet and turns the XML reply into two lists of MenuItemData: drawer items nested
 * by parent id, and tile items. startElement opens an item or marks entry into the Tiles section.
 * endElement fills the open item's fields and, when the item closes, files it according to
 * mIsInTiles. A drawer item is linked to its parent by searching the items already parsed, so a
 * parent must come before its children in the reply. mUseDefaultMenuSet comes from the UseDefault
 * tag and stays true if the reply lacks that tag.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.MenuItemData;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the property's menu set via GetMenuSet: the drawer's items (a tree built from each item's
 * parent id) and the home tiles, or the flag to keep the app's default menu.
 */
public class MenuSetGetWs extends WebServiceUtil {

	private boolean mUseDefaultMenuSet = true;
	private final ArrayList<MenuItemData> mMenuItems = new ArrayList<>();
	private final ArrayList<MenuItemData> mTileSet = new ArrayList<>();
	/**
	 * Flat record of every drawer item parsed so far, used only to look up parents; tiles never go
	 * in it.
	 */
	private final ArrayList<MenuItemData> mAllMenuItems = new ArrayList<>();
	private MenuItemData mItem;
	/**
	 * True between the Tiles start and end tags; items that close while it is set become tiles.
	 */
	private boolean mIsInTiles = false;

	public boolean useDefaultMenuSet() {
		return mUseDefaultMenuSet;
	}

	/** The top-level drawer items; each holds its sub-items. */
	public ArrayList<MenuItemData> getMenuItems() {
		return mMenuItems;
	}

	public ArrayList<MenuItemData> getTileSet() {
		return mTileSet;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("Tiles")) {
			mIsInTiles = true;
		} else if (localName.equalsIgnoreCase("Item")) {
			mItem = new MenuItemData();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("UseDefault")) {
			// Boolean.parseBoolean gives true only for "true" in any case, so a value such as "1"
			// or "yes" turns the default menu off.
			mUseDefaultMenuSet = Boolean.parseBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Tiles")) {
			mIsInTiles = false;
		} else if (mItem == null) {
			// The remaining tags apply only inside an open Item; elsewhere they are ignored.
			return;
		} else if (localName.equalsIgnoreCase("Hmy")) {
			mItem.setHmy(toInt(mCurrentValue));
		} else if (localName.equalsIgnoreCase("ParentId")) {
			mItem.setParentId(toInt(mCurrentValue));
		} else if (localName.equalsIgnoreCase("Caption")) {
			mItem.setCaption(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Key")) {
			mItem.setKey(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Icon")) {
			mItem.setIcon(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ObjectPointer")) {
			mItem.setObjectPointer(toInt(mCurrentValue));
		} else if (localName.equalsIgnoreCase("Type")) {
			try {
				mItem.setType(MenuItemData.MenuItemType.valueOf(mCurrentValue));
			} catch (IllegalArgumentException e) {
				// An unknown or empty type name becomes Standard.
				mItem.setType(MenuItemData.MenuItemType.Standard);
			}
		} else if (localName.equalsIgnoreCase("Item")) {
			if (mIsInTiles) {
				mTileSet.add(mItem);
			} else {
				MenuItemData parent = null;
				for (MenuItemData item : mAllMenuItems) {
					// A parent id of 0 means top level. The loop does not stop at a match, so if
					// two earlier items share the hmy, the later one becomes the parent. Example:
					// items with hmy 5 and then hmy 7 with parent 5 put item 7 among item 5's
					// sub-items.
					if (mItem.getParentId() != 0 && item.getHmy() == mItem.getParentId()) {
						parent = item;
					}
				}
				// When no earlier item has that hmy, for example a child listed before its parent,
				// the item is placed at top level.
				if (parent != null) {
					parent.getSubItems().add(mItem);
				} else {
					mMenuItems.add(mItem);
				}
				// Nested items are also recorded here so that deeper levels can attach to them.
				mAllMenuItems.add(mItem);
			}
			mItem = null;
		}
	}

	public void getMenuSet(Activity activity) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "GetMenuSet"));

		String response = httpPost(activity, setUsernamePassword(activity, values));

		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
