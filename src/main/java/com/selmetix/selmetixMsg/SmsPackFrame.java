/*
 * Shows pack categories as a row of tabs above a pack list. load checks connectivity and runs
 * TaskLoadMenu, which fetches category names and ids in the background. Its onPostExecute clears
 * the pack list, rebuilds one TextView tab per category, highlights the first tab and starts
 * TaskLoadPackInfo for the first id. Tapping a tab highlights it and runs TaskLoadPackInfo for
 * that tab's id. That task shows a non-cancelable progress dialog, fetches rows into a fresh list
 * and replaces linkedList with them. Tapping a pack row whose "dyall" value is false opens
 * SmsPackContActivity with the row's id.
 */
package com.selmetix.selmetixMsg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.refreshListView.MyAdapterPack;
import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.updateVer.NetHelper;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsPackFrame extends Fragment {
	private ListView mylistview; //套餐列表
	private LinkedList<Map<String, Object>> linkedList = new LinkedList<Map<String, Object>>();	
	private MyAdapterPack adapter;
	/**
	 * Holds the tabs currently in the layout. A reload uses it to remove the old tabs, and a tab
	 * click uses it to reset the other tabs' colours.
	 */
	private List<TextView> menuViews=new ArrayList<TextView>(); //保存分类栏目
	/**
	 * Filled on the background thread and read in onPostExecute. Entry i gives the text of tab i.
	 */
	private List<String> menus=new ArrayList<String>(); //保存分类栏目名称
	/**
	 * Entry i becomes the tag of tab i and is the typeid sent when that tab loads its packs.
	 */
	private List<String> menuTypeid=new ArrayList<String>(); //保存分类栏目id
	/**
	 * Kept so that TaskLoadMenu.onPostExecute can find linearLayoutMenu after onCreateView has
	 * returned.
	 */
	private View view; // 当前栏目视图	
	private TextView reloadTextView; //添加重新加载文件
	private RelativeLayout relativeLayout; //添加相对布局	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.smspacklist, container, false);
		//添加重新加载文件和相对布局，处理重新加载功能
		reloadTextView=(TextView)v.findViewById(R.id.tvsmspackreload);
		relativeLayout=(RelativeLayout)v.findViewById(R.id.relativesmspack);	
		//为重新加载文件设置单击事件
		reloadTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				reloadTextView.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
				//重新加载套餐栏目（分类）
				load();
			}
		});
		// Called before mylistview and adapter are assigned below. This works because the task's
		// onPostExecute runs on the UI thread only after onCreateView returns, and the offline
		// branch touches only the two views already found.
		load();//加载套餐栏目（分类）
        mylistview = (ListView) v.findViewById(R.id.listViewSmsPack);
        adapter = new MyAdapterPack(getActivity(), linkedList, R.layout.packitem,
        		//键  		
        		new String[] { "id", "typeid","packname","price","dy","dyall" },
        		//对应 
        		new int[] { R.id.packid,R.id.packtypeid
        							,R.id.packName,R.id.packPrice,R.id.packIsDy,R.id.packDyAll});
        mylistview.setAdapter(adapter);  
       
    	mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//非包月套餐直接打开新页面显示子栏目信息
				Map<String, Object> maps=linkedList.get(position);
				// "dyall" is stored as a Boolean, so toString yields "false" or "true". Only the
				// "false" rows open the detail page; taps on other rows do nothing.
				if(maps.get("dyall").toString().equals("false")){
					Intent intent=new Intent(getActivity(), SmsPackContActivity.class);
					intent.putExtra("id", maps.get("id").toString());
					startActivityForResult(intent, position);		
				}
				
			}
		});
		view=v;	
		return v;
	}
	//加载栏目
	private void load(){
		//先判断是否联网
		if(NetHelper.checkNetWorkStatus(getActivity())){
			//执行加载栏目
			new TaskLoadMenu().execute();
		}else{
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			reloadTextView.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.GONE);
		}			
	}
    //用任务实现加载栏目
    private class TaskLoadMenu extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {	
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing first keeps a reload from appending a second copy of the categories.
			menus.clear(); //清空栏目列表
			menuTypeid.clear(); //清空栏目列表对应类型编号
			LoadTopPackMenu();//加载栏目		
			return null;
		}

		//后期操作-修改线程组件
		@Override
		protected void onPostExecute(Void result) {
			// Clears old pack rows before the tabs are rebuilt, so rows from an earlier category
			// are not shown under the new tabs.
			linkedList.clear(); //清空数据列表
			adapter.notifyDataSetChanged();
			//生成栏目
			LinearLayout menuLinerLayout=(LinearLayout)view.findViewById(R.id.linearLayoutMenu);
			//移除旧栏目，避免重新加载时重复添加
			for(TextView oldMenu:menuViews){
				menuLinerLayout.removeView(oldMenu);
			}
			menuViews.clear();
			
			LinearLayout.LayoutParams menuLinerLayoutParames
			= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
			menuLinerLayoutParames.gravity=Gravity.CENTER_HORIZONTAL;
			for(int i=0;i<menus.size();i++){	
				// 定义文字显示
				 TextView tvMenu = new TextView(getActivity());
				 //设置用于对控件放在一个界面中时定位。
				 ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(
				           ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				 tvMenu.setLayoutParams(layoutParams);
				 tvMenu.setHeight(100);
				 tvMenu.setWidth(100);
				 tvMenu.setPadding(0, 0, 0, 0);//边距
				 //设置控件背景，文字，并设置背景和文本	
				 tvMenu.setText(menus.get(i));
				 tvMenu.setTextSize(16);
				 // The first tab starts highlighted to match the default load of menuTypeid.get(0)
				 // below.
				 if(i==0){
					tvMenu.setTextColor(Color.parseColor("#E33D40"));
					tvMenu.setBackgroundResource(R.drawable.smspack_sel);					 
				 }else{
					tvMenu.setTextColor(Color.parseColor("#707070") ); 
					tvMenu.setBackgroundResource(R.drawable.smspack_list);		
				 }
				 //内容垂直,水平居中.
				 tvMenu.setGravity(Gravity.CENTER);
				 // The tag is what the click handler compares. Tabs whose tag equals the clicked
				 // tab's id are left untouched by the reset loop.
				 tvMenu.setTag(menuTypeid.get(i)); //保存类型编号				 
				 //给添加的控件增加单击事件处理
				 tvMenu.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View view) {
							//单击更新点击颜色和未点击激活颜色
							TextView tvTextView=(TextView) view;
							// The tag is a String id taken from menuTypeid, so equals compares the
							// id text.
							Object menutag=view.getTag(); //获取当前控件标识-类型编号
							tvTextView.setTextColor(Color.parseColor("#E33D40"));
							tvTextView.setBackgroundResource(R.drawable.smspack_sel);
							//将其它的txt大小和背景色进行修改
							for(int i=0;i<menuViews.size();i++){
								TextView tView=menuViews.get(i);
								if(!menutag.equals(tView.getTag())){
									menuViews.get(i).setBackgroundResource(R.drawable.smspack_list);		
									menuViews.get(i).setTextColor(Color.parseColor("#707070"));
								}
							}
							//清空 数据列表，获取新的分类数据
							linkedList.clear();
							adapter.notifyDataSetChanged();
							adapter.isdyallType=false; //重置包月标记
							String[] params = {menutag.toString()};
							//执行加载该分类的具体套餐列表（方式是异步处理）
							if(NetHelper.checkNetWorkStatus(getActivity())){
								new TaskLoadPackInfo(getActivity()).execute(params);
							}else{
								Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
								// When offline, the whole tab area is hidden, and the reload label
								// calls load(), which reloads the categories rather than only this
								// tab.
								reloadTextView.setVisibility(View.VISIBLE);
								relativeLayout.setVisibility(View.GONE);
							}
						}
					});
				 //添加栏目
				menuLinerLayout.addView(tvMenu,menuLinerLayoutParames);
				menuViews.add(tvMenu); //保存上面栏目
			}	
			// 默认显示到第一个栏目去
			if (menuTypeid.size() > 0) {		
				String[] params = {menuTypeid.get(0)};
				//执行加载具体显示
				new TaskLoadPackInfo(getActivity()).execute(params);
			}
		}     	
    }
    //用任务实现加载套餐列表
    private class TaskLoadPackInfo extends AsyncTask<String, Void, LinkedList<Map<String, Object>>> {
		/**
		 * Created and shown in the constructor, which runs on the thread calling execute, and
		 * dismissed in onPostExecute. Because setCancelable(false) is set, the back key cannot
		 * close it in between.
		 */
		ProgressDialog dialog;

		public TaskLoadPackInfo(Context context) {
			dialog = new ProgressDialog(context,0);
			dialog.setCancelable(false);// 不能够返回
			dialog.show();
		}
		
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(String... params) {	
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LinkedList<Map<String, Object>> rows = new LinkedList<Map<String, Object>>();
			// Both callers pass exactly one parameter: the category id.
			LoadSmsPackInfo(params[0], rows);//加载套餐列表		
			return rows;
		}

		//后期操作-修改线程组件
		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> rows) {
			dialog.dismiss();
			// The loaded rows replace the list, so every caller starts from an empty list.
			linkedList.clear(); //清空数据列表
			linkedList.addAll(rows);
			adapter.notifyDataSetChanged();			
		}     	
    }
	
	//生成栏目数据列表
	private void LoadTopPackMenu(){
		   //请求参数
        String[] paramsName = { "typeid","pass"};
        // The typeid sent here is a fixed value, so every load asks for the same category list.
        Object[] paramsValue = {"16247","YOUR_SERVICE_PASS"};
		//从服务器获取套餐分类的json
		String packlist=WebService.GetJsonInfoFromWeb("GetPackTypeList",
				paramsName, paramsValue);
		if(!packlist.isEmpty()){
			//json解析
			JSONArray jsonArray = new JSONArray();//数组  
			try {
				// If parsing fails, jsonArray stays empty, so no tabs are built.
				jsonArray=new JSONObject(packlist).getJSONArray("packtype");
			}catch (JSONException e) {
				e.printStackTrace();
			}   
			int jsoncount= jsonArray.length(); //解析的字符数组 
			if(jsoncount>0){
				//保存返回的分类名称和编号
				for (int i = 0; i < jsoncount; i++) {	
						try {    
							//生成数据列表
						    menus.add(jsonArray.optJSONObject(i).get("typename").toString());
						    menuTypeid.add(jsonArray.optJSONObject(i).get("typeid").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}	
			}
		}		
	}
	//加载短信包套餐，并设置相关的包月和订阅状态
	private void LoadSmsPackInfo(String typeid, LinkedList<Map<String, Object>> rows){
		//获取短信帐号，如果没有填写，可以获取默认值
		String smsid="0";
		// Runs on the background thread. The list view's context is used here only to read the
		// stored preferences.
		MySharedPreference mySharedPreference=new MySharedPreference(mylistview.getContext());
		Map<String, Object> map= mySharedPreference.getMessagePhone();
		if(map.containsKey("id")){
			smsid=map.get("id").toString();
		}
			 
		   //请求参数
        String[] paramsName = { "typeid","smsid","pass"};
        Object[] paramsValue = {typeid,smsid,"YOUR_SERVICE_PASS"};
		//从服务器获取套餐列表的json
		String packlist=WebService.GetJsonInfoFromWeb("GetPackContList",
				paramsName, paramsValue);
		if(!packlist.isEmpty()){
			//json解析
			JSONArray jsonArray = new JSONArray();//数组  
			try {
				jsonArray=new JSONObject(packlist).getJSONArray("packcont");
			}catch (JSONException e) {
				e.printStackTrace();
			}   
			int jsoncount= jsonArray.length(); //解析的字符数组 
			if(jsoncount>0){
				//将返回的套餐数据添加到列表
				for (int i = 0; i < jsoncount; i++) {	
						try {  
							Map<String, Object> cell = new HashMap<String, Object>();
						    // A missing or badly typed field throws JSONException, which skips
						    // only that row.
						    cell.put("id", jsonArray.optJSONObject(i).get("id").toString());
						    cell.put("typeid", jsonArray.optJSONObject(i).get("packType").toString());
						    cell.put("packname", jsonArray.optJSONObject(i).getString("packName"));
						    cell.put("price", jsonArray.optJSONObject(i).get("price").toString());
							cell.put("dy", jsonArray.optJSONObject(i).get("isDy").toString());
							// Unlike the other fields, this one is stored as a Boolean. getBoolean
							// accepts true or false and also the strings "true" and "false".
							cell.put("dyall", jsonArray.optJSONObject(i).getBoolean("isdyall"));						
							rows.addLast(cell);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}	
			}
		}		
	}
}
