/*
 * Shows SMS records for one selected day, fetched from a SOAP web service, in a list with
 * pull-down refresh for newer rows and scroll-loading for older ones. The date label is the shared
 * state: arrow buttons, a horizontal fling and the date picker only change its text, and a text
 * watcher then clears the list and starts a refresh. Each refresh runs TaskLoadTop, which calls
 * getSmslistInfo off the UI thread to fill a private buffer and then merges it into linkedList at
 * the front or back, as mIsStart says. Tapping a row opens a detail screen with the row position
 * as request code, so onActivityResult can mark that row viewed.
 */
package com.selmetix.selmetixMsg;

import static java.lang.Math.abs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.refreshListView.MyAdapter;
import com.selmetix.selmetixMsg.refreshListView.PullToRefreshBase;
import com.selmetix.selmetixMsg.refreshListView.PullToRefreshBase.OnRefreshListener;
import com.selmetix.selmetixMsg.refreshListView.PullToRefreshListView;
import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.setmenu.MenuPopWindows;
import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.NetHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NewListActivity extends Activity {
	private MyAdapter adapter;
	private PopupWindow popup;
	private ListView mylistview;
	/**
	 * As setMoveDate shows, RIGHT steps the date back one day and LEFT steps it forward; a
	 * rightward fling maps to RIGHT.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	private TextView btndateView;
	private ImageView btnpreView;
	private ImageView btnnextView;
	private Activity currentActivity;
	private DatePickerDialog datedialog;
	private GestureDetector gestureDetector;
	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private PullToRefreshListView mPullListView;
	/**
	 * Backs the adapter. On pull-down, the first entry's id is sent as maxID; on load-more, the
	 * last entry's id is sent as minID.
	 */
	private LinkedList<Map<String, Object>> linkedList = new LinkedList<Map<String, Object>>();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Set just before each TaskLoadTop starts and read again in onPostExecute. true means rows go
	 * to the front of the list; false means they are appended.
	 */
	private boolean mIsStart = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		ExitApp.getInstance().addActivity(this);
		currentActivity = this;
		MainTabActivity.txtTitle.setText("短信");
		mPullListView=(PullToRefreshListView)findViewById(R.id.pullToRefreshListView1);
		// Pull-up loading is turned off and scroll loading is turned on; the onPullUpToRefresh
		// callback below is the load-more path.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				new TaskLoadTop().execute();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				new TaskLoadTop().execute();
			}
		});
 		adapter = new MyAdapter(
				this,
				linkedList,
				R.layout.newitem,
				new String[] { "id", "info", "date", "isview" },
				new int[] { R.id.newitem_id, R.id.newitemtitle,
						R.id.newitemdate, R.id.newitemViewState });
 		mylistview = mPullListView.getRefreshableView();
		mylistview.setAdapter(adapter);
		btnpreView = (ImageView) findViewById(R.id.img_lastday);
		btndateView = (TextView) findViewById(R.id.history_date);
		btnnextView = (ImageView) findViewById(R.id.img_nextday);
		Date editDate = new Date();
		// The initial date is today in yyyy-MM-dd. TaskLoadTop reads this text as the start of the
		// query range.
		btndateView.setText(sdf.format(editDate));		
		btndateView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String dateString = btndateView.getText().toString().trim();
				Date dateedit = new Date();
				// If the label can't be parsed, dateedit stays at now, so the dialog opens on
				// today.
				try {
					dateedit = sdf.parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				calendar.setTime(dateedit);
				datedialog = new DatePickerDialog(NewListActivity.this,dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
				datedialog.show();		
			}					
		});
		// This watcher is the one place that reloads after a date change. The three date inputs
		// only set the label's text.
		btndateView.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				Date cDate = new Date();
				String setdate = btndateView.getText().toString().trim();
				try {
					cDate = sdf.parse(setdate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Only dates before the current moment reload. Today parses to midnight, so it
				// qualifies.
				if(cDate.before(new Date())){
					mPullListView.setHasMoreData(true);
					// Emptying the list first makes the next pull-down send count 20 and maxID
					// "0".
					linkedList.clear();
					adapter.notifyDataSetChanged();	
					mIsStart = true;
					mPullListView.doPullRefreshing(true, 500);
				}
			}
		});	
		btnpreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMoveDate(RIGHT);	
			}
		});
		btnnextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				setMoveDate(LEFT);
			}
		});	
		mylistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				// The extras are read from the row's views, not from linkedList, so they are
				// passed as CharSequence.
				TextView textView = (TextView) v.findViewById(R.id.newitem_id);
				TextView viewstate = (TextView) v
						.findViewById(R.id.newitemViewState);
				TextView msgstateid=(TextView)v.findViewById(R.id.newitemMsgStateID);
				Intent intent2 = new Intent(NewListActivity.this,NewContActivity.class);
				intent2.putExtra("id", textView.getText());
				intent2.putExtra("viewstate", viewstate.getText());
				intent2.putExtra("msgstateid", msgstateid.getText());
				// The list position doubles as the request code; onActivityResult uses it as an
				// index into linkedList.
				startActivityForResult(intent2, position);
			}
		});
		
		gestureDetector = new GestureDetector(this, gestureListener);
		mylistview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
                // The touch counts as consumed whenever the detector reports a handled gesture,
                // such as a mostly horizontal fling.
                return gestureDetector.onTouchEvent(event);
			}
		});
		
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 500);
		MenuPopWindows mWindows = new MenuPopWindows(this,currentActivity);
		popup = mWindows.getPopup();
	}
	//实现手势监听器
	private OnGestureListener gestureListener = new SimpleOnGestureListener(){
    @Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
    		float velocityY) {
    	boolean result = false;
    	float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// atan2 of absolute values gives 0 to 90 degrees. Only flings closer to horizontal than
		// vertical pass the check below. Example: dx=100, dy=50 gives about 26.6 degrees, and
		// dx>20 selects RIGHT, the previous day.
		double angle = Math.atan2(abs(dy), abs(dx));
		double degrees = 180 * angle / Math.PI;    	
    	if (degrees > -45 && degrees < 45) {
			if (dx > 20) {
				doResult(RIGHT);
			} else if (-1 * dx > 20) {
				doResult(LEFT);
			}
			// A horizontal fling shorter than 20 px is still reported handled, but the date does
			// not change.
			result = true;
		}
    	return result;  
    	}
	};	
	//实现事件处理方法  
	public void doResult(int direct){
		setMoveDate(direct);		
	}
	//点击左右箭头实现选择日期方法
	private void setMoveDate(int state){		
		Date cDate = new Date();
		try {
			cDate = sdf.parse(btndateView.getText().toString());
			if(state == RIGHT) {
				// 1000*60*60*24 = 86,400,000 ms, one day.
				cDate = new Date(cDate.getTime() - (1000*60*60*24));
				btndateView.setText(sdf.format(cDate));
			}
			else if(state == LEFT) {
				cDate = new Date(cDate.getTime() + (1000*60*60*24));
				// A forward step is applied only if the new date is before now, so the label never
				// moves past today.
				if(cDate.before(new Date()))
					btndateView.setText(sdf.format(cDate));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	//日期选择框的回调
	public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			String months = "";
			String days = "";
			// monthOfYear is zero-based, so values 0 to 8 (months 1 to 9) get a leading zero.
			// Example: monthOfYear 2 and day 5 give "-03-05".
			if(monthOfYear < 9) months ="0";
			if(dayOfMonth < 10) days = "0";
			String dateforment = year+"-"+months+(monthOfYear+1)+"-"+days+dayOfMonth;
			Date cdate = new Date();
			try {
				cdate = sdf.parse(dateforment);				
			} catch (ParseException e) {				
				e.printStackTrace();
			}
			// A future pick is clamped to today's date.
			if(cdate.before(new Date())) btndateView.setText(dateforment);
			else btndateView.setText(sdf.format(new Date()));			
		}
	};	
	//获取短信列表
	@SuppressWarnings("unused")
	private String getSmslistInfo(int count, String phone, String start,
			String end, String minID, String maxID,int isFirstLoad, LinkedList<Map<String, Object>> rows) {
		String reloadmore = "1";
		String nameSpace = "sms";
		String methodName = "GetSmsPhone";
		String endPoint = "http://sms-service.example/database/WebService_Sms.asmx";
		String soapAction = "sms/GetSmsPhone";
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("count", count);
		rpc.addProperty("phone", phone);
		rpc.addProperty("start", start);
		rpc.addProperty("end", end);
		rpc.addProperty("minID", minID);
		rpc.addProperty("maxID", maxID);
		rpc.addProperty("pass", "YOUR_SERVICE_PASS");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		// dotNet switches ksoap2 to the encoding a .NET ASMX service expects.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			// call and parse result
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			// On a transport failure, both refresh indicators are ended and "1" is returned, so no
			// rows are added.
			Log.i("ErrorWebservice", e.getMessage());			
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			return "1";
		}
		// 获得返回的值
		SoapObject getSmsList = (SoapObject) envelope.bodyIn;
		// 第一个属性是在 .net的webservice中方法定义的返回值
		String str = getSmsList.getProperty(0).toString();
		// If the JSON parse fails, the array stays empty and the empty-result branch below runs.
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray = new JSONObject(str).getJSONArray("ds");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int jsoncount = jsonArray.length();

		if (jsoncount > 0) {
			if (isFirstLoad != 2) {
				// Walking backwards with addFirst keeps the server order. Example: [A,B,C] gives
				// addFirst C, then B, then A, which is [A,B,C].
				for (int i = jsoncount - 1; i >= 0; i--) {
					try {
						Map<String, Object> cell = new HashMap<String, Object>();
						cell.put("id", jsonArray.optJSONObject(i).get("id")
								.toString());
						cell.put("info", jsonArray.optJSONObject(i)
								.getString("info"));
						cell.put("date",jsonArray.optJSONObject(i).get("Sysdate").toString());
						cell.put("isview", jsonArray.optJSONObject(i).getBoolean("isview"));
						cell.put("msgStateID", jsonArray.optJSONObject(i)
								.get("msgStateID").toString());
						rows.addFirst(cell);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				for (int i = 0; i < jsoncount; i++) {
					try {
						Map<String, Object> cell = new HashMap<String, Object>();
						cell.put("id", jsonArray.optJSONObject(i).get("id")
								.toString());
						cell.put("info", jsonArray.optJSONObject(i)
								.getString("info"));
						cell.put("date",jsonArray.optJSONObject(i).get("Sysdate").toString());
						cell.put("isview", jsonArray.optJSONObject(i).getBoolean("isview"));
						cell.put("msgStateID", jsonArray.optJSONObject(i)
								.get("msgStateID").toString());
						rows.addLast(cell);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Load-more asks for 20 rows, so a shorter page means the end has been reached.
				// Example: 12 rows returns "0". The pull-down path always leaves "1".
				if(jsoncount<20)
					reloadmore = "0";
			}
		} else {
			// An empty pull-down still allows loading more; an empty load-more stops it.
			if (isFirstLoad != 2) {
				reloadmore = "1";
			} else {
				reloadmore = "0";
			}
		}
		return reloadmore;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is the tapped row's position. The row is marked viewed whatever resultCode
		// the detail screen returns.
		Map<String, Object> mapthis = linkedList.get(requestCode);
		if (!(Boolean) mapthis.get("isview")) {
			mapthis.remove("isview");
			mapthis.put("isview", true);
			linkedList.set(requestCode, mapthis);
			adapter.notifyDataSetChanged();
		}
	}
	private void setLastUpdateTime(){
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
		// A time of 0 produces an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	private class TaskLoadTop extends AsyncTask<Void, Void, String> {
		/**
		 * A fresh buffer per task. It is filled off the UI thread and merged into linkedList only
		 * in onPostExecute, which runs on the UI thread.
		 */
		private LinkedList<Map<String, Object>> rows = new LinkedList<Map<String, Object>>();
        @Override
        protected String doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // Pauses for one second before the request.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "2" means no data was fetched: no network, or any exception swallowed below, such as
            // an unparseable date label.
            String ismore = "2";
            try{
            	if(NetHelper.checkNetWorkStatus(NewListActivity.this)){
            		String mobilephone = "";
					Map<String, Object> map = new MySharedPreference(NewListActivity.this).getMessagePhone();
					if (map.containsKey("phone"))
						mobilephone = map.get("phone").toString();
					String start = btndateView.getText().toString().trim();
					// end is start plus one day, so the query covers the selected calendar day.
					String end = sdf.format(new Date(sdf.parse(start).getTime()+ (1000 * 60 * 60 * 24)));
		        	if(mIsStart) {
		        		int count = 0;
		            	String maxID = "0";
		            	// With existing rows, count is 0 and the first row's id goes as maxID.
		            	// With an empty list, 20 rows are requested with maxID "0".
		            	if(!linkedList.isEmpty()) {
		            		maxID = linkedList.getFirst().get("id").toString();
		            	} else {
		            		count = 20;
		            	}
		            	ismore = getSmslistInfo(count, mobilephone, start, end,"0", maxID, 0, rows);		            	
		        	} else {
		        		String minID = "0";
		            	if(!linkedList.isEmpty()) {		            		
		            		minID = linkedList.getLast().get("id").toString();
		            	} 
		        		// Load-more always asks for 20 rows, passing the last row's id as minID.
		        		ismore = getSmslistInfo(20, mobilephone, start, end,minID, "0", 2, rows);		        		
		        	}
            	} else {
					ismore = "2";
				}
            }catch(Exception ex){}
            return ismore;
        }
        @Override
        protected void onPostExecute(String result) {
			if(result != "2") {
				// Where the rows go depends on mIsStart at completion time: index 0 for pull-down,
				// the end for load-more.
				linkedList.addAll(mIsStart ? 0 : linkedList.size(), rows);
				adapter.notifyDataSetChanged();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// Only "1" keeps further loading enabled; "0" turns it off.
				mPullListView.setHasMoreData(result=="1");
				setLastUpdateTime();
			}else{
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Toast.makeText(NewListActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
			}
        }
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back switches to the first tab instead of finishing this activity.
			MainTabActivity.tabHost.setCurrentTab(0);//按返回键切换到第一个标签
			ret=true;
		} else {
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (popup != null) {
			// Shows the custom popup anchored at the bottom of the layout. Returning false stops
			// the system options menu from opening.
			popup.showAtLocation((View) findViewById(R.id.relativeLayoutNewList), Gravity.BOTTOM, 0, 0);
		}
		return false;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Adds an entry titled "menu" during preparation; what the user sees is the popup from
		// onMenuOpened.
		menu.add("menu");
		return super.onPrepareOptionsMenu(menu);
	}
}
