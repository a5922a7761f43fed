/*
 * Defines the menu ids and builds the popup's entry list, in display order: Update, Help, Exit,
 * Cancel.
 */
package com.selmetix.selmetixMsg.setmenu;

import java.util.ArrayList;
import java.util.List;

public class MenuUtils {
    public final static int MENU_Update=1;
    public final static int MENU_Help=2;
    public final static int MENU_Exit=3;
    /**
     * MenuPopWindows has no case for this id, so choosing it only dismisses the popup.
     */
    public final static int MENU_Cancel=4;
    
    /**
     * Builds a new list on each call, so changes one popup makes to its list do not reach another.
     */
    private static List<MenuInfo> getMenu(){
    	ArrayList<MenuInfo> menuLists=new ArrayList<MenuInfo>();
    	menuLists.add(new MenuInfo(MENU_Update,"版本更新",false));
    	menuLists.add(new MenuInfo(MENU_Help,"帮助与反馈",false));
    	menuLists.add(new MenuInfo(MENU_Exit,"退出",false));
    	menuLists.add(new MenuInfo(MENU_Cancel,"取消",false));
    	return  menuLists;
    }
    
    public static List<MenuInfo> GetMenuList(){
    	return getMenu();
    }
}
