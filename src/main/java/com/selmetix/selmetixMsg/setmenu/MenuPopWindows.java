/*
 * Builds a full-width popup menu list for each instance and wires its behavior. The menu key
 * closes the popup, and tapping an item closes it and then runs that item's action. The items come
 * from MenuUtils, and the same list instance backs both the adapter and the click handler. Update
 * starts an update check, Help opens SettingFadeActivity, and Exit asks for confirmation before
 * shutting the app down through ExitApp.
 */
package com.selmetix.selmetixMsg.setmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selmetix.selmetixMsg.R;
import com.selmetix.selmetixMsg.SettingFadeActivity;
import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.MyDialog;
import com.selmetix.selmetixMsg.updateVer.UpdateCallback;
import com.selmetix.selmetixMsg.updateVer.UpdateManager;

import java.util.List;

public class MenuPopWindows {
	public List<MenuInfo> menulists ;
	public PopupWindow popup;
	public MenuAdapter menuAdapter;
	public ListView menuListView;
	public Activity activity;
	public Context context;
	
	
	public MenuPopWindows(final Context context,Activity activity) {
		this.context=context;
		this.activity=activity;
		menuListView=(ListView)View.inflate(context, R.layout.menulist,null);
		popup=new PopupWindow(menuListView,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.menu_background));
		// A focusable popup can receive key events. Together with setFocusableInTouchMode below,
		// this lets the menu-key listener close the popup.
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.menushow);
		popup.update();
		menuListView.setFocusableInTouchMode(true);
		menuListView.setOnKeyListener(new View.OnKeyListener(){

			// the menu key closes the popup while it is showing
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_MENU) {
					if (popup.isShowing()) {
						popup.dismiss();
						return true;
					}else return false;
					
				}else return false;
			}
			
		});
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The same list backs the adapter, so positions match.
				MenuInfo mInfo=menulists.get(position);
				// Dismissed before any action, so every tap closes the menu, including items with
				// ishide set and ids with no case, such as MENU_Cancel.
				popup.dismiss();
				if(!mInfo.ishide){
					switch (mInfo.menuId) {
					case MenuUtils.MENU_Update:
						
						// A new UpdateManager is created on each tap, and checkUpdate reports
						// through a callback bound to this activity.
						UpdateManager updateManager=new UpdateManager(context,new UpdateCallback(context,MenuPopWindows.this.activity,true));
						updateManager.checkUpdate();

						break;
					case MenuUtils.MENU_Help:
						Intent intent=new Intent(MenuPopWindows.this.context,SettingFadeActivity.class);
						MenuPopWindows.this.context.startActivity(intent);
						break;
					case MenuUtils.MENU_Exit:

						final MyDialog myDialog=new MyDialog(context,R.style.dialog,MenuPopWindows.this.activity);
						myDialog.Confirm("退出", "您确定要退出吗", "确定", new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								myDialog.dismiss();
								// The app exits only from the confirm button. The cancel button
								// just closes the dialog.
								ExitApp.getInstance().exit(context);
							}

						}, "取消", new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								myDialog.dismiss();
							}

						});
						break;
					default:
						break;
					}
				}
				
			}
		});
		// Assigned after the listeners are attached. This works because onItemClick reads
		// menulists only when a tap happens, which is after the constructor has finished.
		menulists=MenuUtils.GetMenuList();
		menuAdapter=new MenuAdapter(this.context,menulists);	
		menuListView.setAdapter(menuAdapter);
	}

	public List<MenuInfo> getMenulists() {
		return menulists;
	}
	
	
	public PopupWindow getPopup() {
		return popup;
	}
	public ListView getMenuListView() {
		return menuListView;
	}	
}
