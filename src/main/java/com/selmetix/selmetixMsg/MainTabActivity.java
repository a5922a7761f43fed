/*
 * Tab container with four tabs (home, messages, customize, settings), each running an activity
 * from an intent. composeLayout builds each tab's icon-and-label indicator and appends the icon
 * and label to imageList and textViews, so list indices 0 to 3 follow the order of the addTab
 * calls. On every switch ontabchange resets all icons and labels to the inactive look, then the
 * chosen tab gets its active icon and blue label and its tag becomes the title text. The starting
 * tab comes from an optional "tabs" intent extra, and key presses are forwarded to the activity of
 * the current tab.
 */
package com.selmetix.selmetixMsg;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.updateVer.ExitApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainTabActivity extends TabActivity {
	
	
	/**
	 * Static, so these views and tabHost are shared across instances and point at the views of the
	 * most recently created tab screen.
	 */
	public static TextView txtTitle;
	public static ImageView imageViewshop;

	public static TabHost tabHost;
	
	/**
	 * Phone from stored preferences, handed to the messages tab; stays empty when the "phone" key
	 * is missing.
	 */
	public String mobilephone="";

	/**
	 * Filled only by composeLayout; index 0 is home, 1 messages, 2 customize, 3 settings, matching
	 * the addTab order.
	 */
	public List<ImageView> imageList=new ArrayList<ImageView>();
	public List<TextView> textViews=new ArrayList<TextView>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set after it, as
		// the window feature API requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_tab);
		ExitApp.getInstance().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);  
		txtTitle =(TextView)findViewById(R.id.txttitle);
		imageViewshop=(ImageView) findViewById(R.id.imagetopShop);
		

		// Called after txtTitle and imageViewshop are found, since CreateTab writes to both.
		CreateTab();
	}

	/**
	 * Tab 创建
	 */
	private void CreateTab(){
	    tabHost = this.getTabHost();
		

		MySharedPreference sharedPreference=new MySharedPreference(this);
		Map<String,Object> mapdata=sharedPreference.getMessagePhone();
		if(mapdata.containsKey("phone"))
		{
			mobilephone=mapdata.get("phone").toString();
		}

	    //首页
	    Intent intent = new Intent(MainTabActivity.this, HomeActivity.class);
		// Home and customize are started with FLAG_ACTIVITY_CLEAR_TOP; messages and settings are
		// not.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//短信
		Intent intentNewList=new Intent(MainTabActivity.this,NewListActivity.class);
		intentNewList.putExtra("phone",mobilephone);
		//订制和store
		Intent intentSmsCustomize = new Intent(MainTabActivity.this, SmsCustomizeActivity.class);
		intentSmsCustomize.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//个人中心
		Intent intentSetting=new Intent(MainTabActivity.this,SettingActivity.class);
		
		
		// The tags double as the title text and as the keys onTabChanged matches, so changing a
		// tag label means changing those comparisons too.
		tabHost.addTab(tabHost.newTabSpec("首页").setIndicator(composeLayout("首页",R.drawable.homehome)).setContent(intent));
		tabHost.addTab(tabHost.newTabSpec("短信").setIndicator(composeLayout("短信",R.drawable.homedx)).setContent(intentNewList));
		tabHost.addTab(tabHost.newTabSpec("订制").setIndicator(composeLayout("订制",R.drawable.homezx)).setContent(intentSmsCustomize));
		tabHost.addTab(tabHost.newTabSpec("设置").setIndicator(composeLayout("设置",R.drawable.homesz)).setContent(intentSetting));
		


		Intent intentreturn=getIntent();
		// Without the extra the first tab is highlighted below; with it, index 2 also switches the
		// shop image on and sets its tag to "1".
		if(intentreturn.hasExtra("tabs"))
		{
			int tabsindex=intentreturn.getIntExtra("tabs", 0);
			tabHost.setCurrentTab(tabsindex);
			// Highlighting is done by hand here because the change listener is only installed
			// further down, so setCurrentTab does not reach it yet.
			ontabchange();
			// Indexes textViews with the raw extra, so the value must lie between 0 and 3.
			textViews.get(tabsindex).setTextColor(Color.parseColor("#0CAFF4"));
			switch(tabsindex){
				case 0:
					imageList.get(tabsindex).setImageDrawable(getResources().getDrawable(R.drawable.homehomeact));
					break;
				case 1:
					imageList.get(tabsindex).setImageDrawable(getResources().getDrawable(R.drawable.homedxact));
					break;
				case 2:
					imageViewshop.setImageResource(R.drawable.shoplog_37_34);
					imageViewshop.setTag("1");
					imageList.get(tabsindex).setImageDrawable(getResources().getDrawable(R.drawable.homezxact));
					break;
				case 3:
					imageList.get(tabsindex).setImageDrawable(getResources().getDrawable(R.drawable.homeszact));
					break;
					default:
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.homehomeact));
					break;
			}
			// Title follows the tag of the tab that is now current.
			txtTitle.setText(tabHost.getCurrentTabTag()); 
			
		}else
		{
			// The first addTab already made tab 0 current, so this call triggers no change, and
			// the highlight is applied directly.
			tabHost.setCurrentTab(0);	
		
			imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.homehomeact));
			textViews.get(0).setTextColor(Color.parseColor("#0CAFF4"));
		}


		
		// Keeps the title in step with the current tab tag when focus moves.
		tabHost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				txtTitle.setText(tabHost.getCurrentTabTag());  
				
			}
		});
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Reset first so that only the newly chosen tab ends up highlighted; tags are
				// matched ignoring case.
				ontabchange();
				txtTitle.setText(tabId);

				if(tabId.equalsIgnoreCase("首页")){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.homehomeact));
					textViews.get(0).setTextColor(Color.parseColor("#0CAFF4"));
				}else if(tabId.equalsIgnoreCase("短信")){
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.homedxact));
					textViews.get(1).setTextColor(Color.parseColor("#0CAFF4"));
				}else if(tabId.equalsIgnoreCase("订制")){
					// Only the customize tab shows the shop image and marks it with tag "1";
					// ontabchange puts back the empty image and tag "0".
					imageViewshop.setImageResource(R.drawable.shoplog_37_34);
					imageViewshop.setTag("1");
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.homezxact));
					textViews.get(2).setTextColor(Color.parseColor("#0CAFF4"));
				}else if(tabId.equalsIgnoreCase("设置")){
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.drawable.homeszact));
					textViews.get(3).setTextColor(Color.parseColor("#0CAFF4"));
				}
				
			}
		});
		
	}
	
	

	/**
	 * Uses fixed indices 0 to 3, so it needs all four tabs built by composeLayout first; all
	 * labels go back to grey #999999.
	 */
	private void ontabchange(){
		imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.homehome));
		imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.homedx));	
		imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.homezx));	
		imageList.get(3).setImageDrawable(getResources().getDrawable(R.drawable.homesz));
		for(int i=0;i<textViews.size();i++){
			textViews.get(i).setTextColor(Color.parseColor("#999999"));
		}
		
		imageViewshop.setImageResource(R.drawable.mrempty);
		imageViewshop.setTag("0");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// getCurrentActivity comes from ActivityGroup, so back and other keys are handled by the
		// running tab's activity, not by this container.
		return getCurrentActivity().onKeyDown(keyCode, event);
	}
	
	 /**
	  * Builds a vertical icon-over-label indicator with a 10 px top margin on the icon and 10 px
	  * bottom margin on the 12 sp grey label; each call appends to imageList and textViews, so
	  * call order fixes the indices.
	  */
	 private View composeLayout(String txtTitle,int imgresource) {  
	        
	        LinearLayout layout = new LinearLayout(this);  
	        layout.setOrientation(LinearLayout.VERTICAL);  
	        ImageView iv = new ImageView(this);  
	        imageList.add(iv);
	        iv.setImageResource(imgresource);  
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
	        lp.setMargins(0, 10, 0, 0);  
	        layout.addView(iv, lp);  
	        TextView tv = new TextView(this);  
	        textViews.add(tv);
	        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  
	        tv.setSingleLine(true);  
	        tv.setText(txtTitle);  
	        tv.setTextColor(Color.parseColor("#999999"));  
	        tv.setTextSize(12f);  
	        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
	        lp1.setMargins(0, 0, 0, 10);  
	        layout.addView(tv,lp1);  
	        return layout;  
	    }  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
