package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of the menu set the property serves, for the drawer or a home tile. A Standard item is
 * known by its key; a CustomPage or ItemOfInterest item points at a custom page by id.
 */
public class MenuItemData implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum MenuItemType { Standard, CustomPage, ItemOfInterest }

	private int mHmy = 0;
	private int mParentId = 0;
	private String mCaption = "";
	private String mKey = "";
	private String mIcon = "";
	private int mObjectPointer = 0;
	private MenuItemType mType = MenuItemType.Standard;
	private final ArrayList<MenuItemData> mSubItems = new ArrayList<>();

	/** The item's id; sub-items name it as their parent id. */
	public int getHmy() { return mHmy; }
	public void setHmy(int hmy) { mHmy = hmy; }

	/** 0 for a top-level item. */
	public int getParentId() { return mParentId; }
	public void setParentId(int parentId) { mParentId = parentId; }

	public String getCaption() { return mCaption; }
	public void setCaption(String caption) { mCaption = caption; }

	public String getKey() { return mKey; }
	public void setKey(String key) { mKey = key; }

	/** The name of the icon to show. */
	public String getIcon() { return mIcon; }
	public void setIcon(String icon) { mIcon = icon; }

	/** The id of the custom page a CustomPage or ItemOfInterest item opens. */
	public int getObjectPointer() { return mObjectPointer; }
	public void setObjectPointer(int objectPointer) { mObjectPointer = objectPointer; }

	public MenuItemType getType() { return mType; }
	public void setType(MenuItemType type) { mType = type; }

	public ArrayList<MenuItemData> getSubItems() { return mSubItems; }
}
