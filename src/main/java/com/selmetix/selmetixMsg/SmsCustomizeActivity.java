/*
 * Customize tab page inside MainTabActivity with two swipeable pages, SmsPackFrame and
 * SmsCustomFrame, under two tappable tab titles. setSelectedTitle repaints titles and underlines
 * and records selectID. It is reached both from a title tap and from the pager's page-change
 * listener, so titles and pager stay in step whichever one the user moves. The host's shop icon
 * opens the cart for a result, and an OK result refreshes the pager. Back returns to the host's
 * first tab, and the menu hooks show the MenuPopWindows popup.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmetix.selmetixMsg.setmenu.MenuPopWindows;
import com.selmetix.selmetixMsg.updateVer.ExitApp;

public class SmsCustomizeActivity extends FragmentActivity {
	private Activity currentActivity;
	private PopupWindow popup;
	/**
	 * Index of the visible page, 0 or 1; it is also sent as the request code when the cart opens.
	 */
	private int selectID = 0;
	private TextView textView1, textView2;
	private TextView[] textviewlist;
	/**
	 * Per-tab flags where 0 marks the selected tab and 1 the others; its length is also the
	 * pager's page count.
	 */
	private int[] selectlist;
	private View view1, view2;
	private View[] viewlist;
	private RelativeLayout RelativeLayout1, RelativeLayout2;
	private View.OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.RelativeLayoutSmspack:
				// Moving the pager here also fires onPageSelected, which repeats setSelectedTitle
				// with the same index and leaves the same state.
				if (selectID != 0) {
					setSelectedTitle(0);
					viewPager.setCurrentItem(0);
				}
				break;
			case R.id.RelativeLayoutdealsms:
				if (selectID != 1) {
					setSelectedTitle(1);
					viewPager.setCurrentItem(1);
				}
				break;
			default:
				break;
			}
		}
	};
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smscustomizelist);
		ExitApp.getInstance().addActivity(this);
		currentActivity = this;
		MenuPopWindows mWindows = new MenuPopWindows(this, currentActivity);
		popup = mWindows.getPopup();

		// 设置标题
		MainTabActivity.txtTitle.setText("订制");
		MainTabActivity.imageViewshop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a tag equal to the string 1 opens the cart; any other tag does
						// nothing.
						if(v.getTag().equals("1")){//显示购物车
							Intent intent = new Intent(SmsCustomizeActivity.this,SmsPackShopCartActivity.class);
							startActivityForResult(intent, selectID);
						}
					}
				});
		
		
		this.initData();
	}
	
	private void initData(){
		// 获取标题
		RelativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayoutSmspack);
		RelativeLayout2 = (RelativeLayout) findViewById(R.id.RelativeLayoutdealsms);
		textView1 = (TextView) findViewById(R.id.tvtabsmspack);
		textView2 = (TextView) findViewById(R.id.tvtabdealsms);
		// 获取下标view
		view1 = findViewById(R.id.vtab1);
		view2 = findViewById(R.id.vtab2);
		// 获取viewpager
		viewPager = (ViewPager) findViewById(R.id.viewPagercustomize);

		// Must be set before setAdapter below, because getCount reads selectlist.length.
		selectlist = new int[] { 0, 1 };
		textviewlist = new TextView[] { textView1, textView2 };
		viewlist = new View[] { view1, view2 };

		RelativeLayout1.setOnClickListener(listener);
		RelativeLayout2.setOnClickListener(listener);

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(changeListener);
	}
	
	private void setSelectedTitle(int position) {
		// Example: with selectlist {0,1} and position 1, entry 0 becomes 1 and is greyed. Entry 1
		// then becomes 0 and is highlighted, giving {1,0} and selectID 1.
		for (int i = 0; i < selectlist.length; i++) {
			if (selectlist[i] == 0) {
				selectlist[i] = 1;
				textviewlist[i].setTextColor(Color.parseColor("#828282"));
				viewlist[i].setBackgroundColor(Color.parseColor("#cccccc"));
			}
		}
		selectlist[position] = 0;
		textviewlist[position].setTextColor(Color.parseColor("#078FBC"));
		viewlist[position].setBackgroundColor(Color.parseColor("#078FBC"));
		selectID = position;
	}

	/**
	 * 内容适配器
	 */
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {
		@Override
		public int getCount() {
			return selectlist.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called, so it removes and re-adds them.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new Fragment();
			switch (position) {
			case 0:
				fragment = new SmsPackFrame();
				break;
			case 1:
				fragment = new SmsCustomFrame();
				break;
			// Any index other than 0 or 1 gets the plain empty Fragment built above.
			default:
				break;
			}
			return fragment;
		}
	};

	/**
	 * 页面监听，改变tabtitle状态
	 */
	private OnPageChangeListener changeListener = new SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setSelectedTitle(position);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// The back key is consumed and the host switches to its first tab, so this page is not
		// finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//拦截返回键，回到首页标签
			MainTabActivity.tabHost.setCurrentTab(0);
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (popup != null) {
			popup.showAtLocation((View) this.findViewById(R.id.relsmscustom),
					Gravity.BOTTOM, 0, 0);// 需要指定Gravity,默认情况是center.
		}
		// false keeps the system menu panel closed, so only the popup at the bottom of
		// relsmscustom is shown.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.add("menu");// 必须创建一项 否则无法显示 这里随便创建一
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 处理页面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// The pages are rebuilt only when the cart returns OK.
		if (resultcode == RESULT_OK) {
			this.adapter.notifyDataSetChanged();
			adapter.getItem(requestcode);
		}
	}
}
