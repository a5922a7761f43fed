/*
 * Fragment listing the rows returned by the GetSmsPayOrderList web method, and opening the detail
 * screen for rows whose dyall is false. onCreateView binds a SimpleAdapter to linkedList and
 * starts TaskLoadPackInfo. The task shows a blocking progress dialog and parses the list off the
 * UI thread through LoadSmsPackInfo. It then swaps the rows into linkedList on the UI thread and
 * notifies the adapter. Each row is a map keyed id, name and dyall, matching the adapter's from
 * array.
 */
package com.selmetix.selmetixMsg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selmetix.selmetixMsg.sdcardfile.MySharedPreference;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsCustomFrame extends Fragment{
	private ListView mylistview;
	private SimpleAdapter adapter;
	/**
	 * The adapter reads this same list. The task loads the rows into a list of its own, and
	 * onPostExecute puts them in this one and tells the adapter.
	 */
	private LinkedList<Map<String, Object>> linkedList=new LinkedList<Map<String,Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.dealpacklist, container, false);
		mylistview=(ListView)v.findViewById(R.id.listViewdzsms);
		//绑定适配器
		adapter = new SimpleAdapter(getActivity(),//上下文
				linkedList,//列表内容
						R.layout.deallistitem,//列表模板资源id
						new String[] { "id", "name","dyall" }, //获取值得map的key
						new int[] { R.id.tvdealPackTypeid, R.id.tvdealPackName,R.id.tvdealisdyall });//关联后套模板的资源id
		mylistview.setAdapter(adapter);
		mylistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				Map<String, Object> maps=linkedList.get(position);
				// dyall is stored as a Boolean, so its text is false only for rows parsed with
				// isdyall false; rows with true do nothing on click.
				if(maps.get("dyall").toString().equals("false")){
					Intent intent2=new Intent(getActivity(),SmsPackContActivity.class);
					intent2.putExtra("id", maps.get("id").toString());
					startActivity(intent2);
				}
			}
		});
		
		//新线程加载套餐列表
		new TaskLoadPackInfo(getActivity()).execute();
        
		return v;
	}
	
	//加载订制套餐信息
	private void LoadSmsPackInfo(LinkedList<Map<String, Object>> rows){
		// Falls back to the id 0 when the stored phone record has no id.
		String smsid="0";
		MySharedPreference  mySharedPreference=new MySharedPreference(mylistview.getContext());
		Map<String, Object> maps=mySharedPreference.getMessagePhone();
		if(maps.containsKey("id")){
			smsid=maps.get("id").toString();
		}
		String[] paramsName={"smsid","pass"};
		Object[] paramsValue={smsid,"YOUR_SERVICE_PASS"};
		String packlist=WebService.GetJsonInfoFromWeb("GetSmsPayOrderList", paramsName, paramsValue);
        // An empty response adds no rows. A parse failure is logged and leaves jsonArray empty, so
        // again nothing is added.
        if(!packlist.isEmpty()){
			JSONArray jsonArray=new JSONArray();
			try {
				jsonArray=new JSONObject(packlist).getJSONArray("payorderInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int jsoncount=jsonArray.length();
			if(jsoncount>0){
				for(int i=0;i<jsoncount;i++){
					//加载信息
					try {
						Map<String, Object> cell = new HashMap<String, Object>();
						// id goes through toString, so a number or a string in the JSON both
						// become text. For example, {"id":5,"packName":"A","isdyall":false}
						// becomes the row id "5", name "A", dyall false.
						cell.put("id", jsonArray.optJSONObject(i).get("id").toString());
						cell.put("name", jsonArray.optJSONObject(i).getString("packName"));
						cell.put("dyall", jsonArray.optJSONObject(i).getBoolean("isdyall"));//判断是否包月
						rows.addLast(cell);//在后面添加
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	//开线程加载套餐列表
	private class TaskLoadPackInfo extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
	    ProgressDialog dialog;
	     
	    /**
	     * Runs on the UI thread when the task is created, so the non-cancelable dialog is up
	     * before execute starts the background work.
	     */
	    public TaskLoadPackInfo (Context context) {
	      //初始化进度条
	      dialog = new ProgressDialog(context, 0);
	      dialog.setCancelable(false);
		  dialog.show();
	    }
	 
	    protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
	      //后台加载耗时操作
	    	try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//加载套餐信息
			LinkedList<Map<String, Object>> rows=new LinkedList<Map<String,Object>>();
			LoadSmsPackInfo(rows);
			return rows;
	    }
	 
	    protected void onPostExecute(LinkedList<Map<String, Object>> rows) {
	      dialog.dismiss();
	      // Clearing before addAll replaces the rows rather than appending, so a second load never
	      // shows duplicates.
	      linkedList.clear();
	      linkedList.addAll(rows);
	      //通知适配器绑定数据更新完成
  		  adapter.notifyDataSetChanged();
	    }
	}
}
