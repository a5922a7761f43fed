/*
 * Holds one menu entry: an id, a display title, and a flag that makes MenuPopWindows skip the
 * action.
 */
package com.selmetix.selmetixMsg.setmenu;

public class MenuInfo {
	public int menuId;
	public String title;
	public boolean ishide;

	public MenuInfo(int menuId, String title,Boolean ishide) {
		this.menuId = menuId;
		this.title = title;
		this.ishide=ishide;
	}
}
