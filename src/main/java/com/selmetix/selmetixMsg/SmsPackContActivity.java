/*
 * Shows the detail rows of one pack area, whose id arrives in the launching intent's "id" extra.
 * onCreate puts a fixed header row into the list and binds the adapter. It then calls loadinfo,
 * which checks connectivity and either starts TaskLoadPackCont or swaps the list for a reload
 * label. The task fetches JSON in the background through LoadTopPackCont into a list of its own,
 * and onPostExecute appends those rows after the header on the UI thread. Tapping any row, the
 * header included, opens NewContActivity with the id text shown in that row's view.
 */
package com.selmetix.selmetixMsg;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.selmetixMsg.refreshListView.MyAdapterPackCont;
import com.selmetix.selmetixMsg.updateVer.ExitApp;
import com.selmetix.selmetixMsg.updateVer.NetHelper;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsPackContActivity extends Activity {
	private ListView mylistview;
	/**
	 * Backing list shared with the adapter. Index 0 always holds the header row added in onCreate,
	 * and every row loaded by the task is appended after it.
	 */
	private LinkedList<Map<String, Object>> linkedList = new LinkedList<Map<String, Object>>();
	private MyAdapterPackCont adapter;
	private TextView reloadTextView; //重新加载控件

	/**
	 * Set in onCreate from the intent's "id" extra and sent as the smspackpageID request
	 * parameter. getStringExtra leaves it null when the extra is absent.
	 */
	public String smspackAreaID=""; //保存短信包套餐编号
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, and the setFeatureInt call
        // below only takes effect because the custom title was requested here.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.smspackcontlist);
        ExitApp.getInstance().addActivity(this); //添加activity控制列表
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);        
        TextView txt = (TextView) this.findViewById(R.id.txttitle);//分类短信包列表
        txt.setText("地区");
        ImageView imgtopView=(ImageView)this.findViewById(R.id.imgtitle);
        imgtopView.setImageResource(R.drawable.arrleft);
        imgtopView.setPadding(0, 5, 0, 0);
        imgtopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SmsPackContActivity.this.finish();
			}
		});

        mylistview = (ListView) this.findViewById(R.id.listViewSmsPackCont);
        reloadTextView=(TextView)this.findViewById(R.id.tvreloadsmscont);
        reloadTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reloadTextView.setVisibility(View.GONE); //隐藏重新加载控件
				mylistview.setVisibility(View.VISIBLE); //设置列表显示
				loadinfo();//加载列表		
			}
		});
        
        Intent intent=this.getIntent();
        // Must be read before loadinfo runs at the end of onCreate, so that the first request
        // already carries this area id.
        smspackAreaID=intent.getStringExtra("id");
        
        //构造表头
        Map<String, Object> cellHead = new HashMap<String, Object>();
        cellHead.put("id", "0");
        cellHead.put("packcontArea", "地区");
        cellHead.put("packTime", "发送时间");
        cellHead.put("packFrequency", "发送频率");      
        linkedList.addLast(cellHead);  

        adapter = new MyAdapterPackCont(this, linkedList, R.layout.packcontitem,
        		//键  		
        		new String[] { "id", "packcontArea","packTime","packFrequency" },
        		//对应 
        		new int[] {R.id.packareaid,R.id.packAreaName,R.id.packcontTime,R.id.packcontFrequency});
        mylistview.setAdapter(adapter);  
    	mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id comes from the tapped row's bound view, not from linkedList. For the
				// header row this gives "0".
				TextView tv=(TextView) view.findViewById(R.id.packareaid);//地区编号
			
				Intent intent=new Intent(SmsPackContActivity.this, NewContActivity.class);
				intent.putExtra("id", tv.getText());
				intent.putExtra("viewstate", "true");//是否可以设置编辑页面状态，用于区分添加或只查看
				intent.putExtra("msgstateid","0"); //传递过来的短信表单ID
				startActivityForResult(intent, position);		
			}
		});
		loadinfo();//加载列表		
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	//用任务实现加载套餐列表信息
    private class TaskLoadPackCont extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... voids) {	
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			// The rows are loaded into a list of their own. onPostExecute appends them to the
			// existing list without clearing it, and refreshes the adapter.
			LinkedList<Map<String, Object>> rows = new LinkedList<Map<String, Object>>();
			LoadTopPackCont(rows);//加载套餐明细		
			return rows;
		}
		//后期操作-修改线程组件
		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> rows) {
			//当线程任务执行完后刷新列表数据
			linkedList.addAll(rows);
			adapter.notifyDataSetChanged();			
		}     	
    }
	//加载列表
	private void LoadTopPackCont(LinkedList<Map<String, Object>> rows){
		   //请求参数
        String[] paramsName = { "smspackpageID" ,"pass"};
        // Values pair with paramsName by index, so smspackpageID gets the area id.
        Object[] paramsValue = {smspackAreaID,"YOUR_SERVICE_PASS"};
		//从服务器获取套餐明细的json
		String packlist=WebService.GetJsonInfoFromWeb("GetPackDetailList",
				paramsName, paramsValue);
		// An empty response adds no rows, so only the header row is shown.
		if(!packlist.isEmpty()){
			//json解析
			JSONArray jsonArray = new JSONArray();//数组  
			try {
				// If parsing fails, jsonArray keeps the empty array created above, its length is
				// 0, and nothing is added.
				jsonArray=new JSONObject(packlist).getJSONArray("packdetail");
			}catch (JSONException e) {
				e.printStackTrace();
			}   
			int jsoncount= jsonArray.length(); //解析的字符数组 
			if(jsoncount>0){
				//将返回的明细数据添加到列表
				for (int i = 0; i < jsoncount; i++) {	
						try {  
							Map<String, Object> cell = new HashMap<String, Object>();
						    // Each field read can throw JSONException, which is caught per row.
						    // For example, if three objects come back and the second lacks
						    // sendDate, only two rows are added.
						    cell.put("id", jsonArray.optJSONObject(i).get("smsSample").toString());
						    cell.put("packcontArea", jsonArray.optJSONObject(i).getString("smspackName"));
						    cell.put("packTime", jsonArray.optJSONObject(i).getString("sendDate"));
						    cell.put("packFrequency", jsonArray.optJSONObject(i).getString("sendRrequency"));
							rows.addLast(cell);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}	
			}
		}		
	}
	/**
	 * Reached from onCreate and from the reload label. Without a network it hides the list and
	 * shows the label, and tapping the label reverses that and calls this method again.
	 */
	private void loadinfo(){
		//先判断是否联网
		if(NetHelper.checkNetWorkStatus(this)){
			//执行加载列表
			new TaskLoadPackCont().execute();
		}else{
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			reloadTextView.setVisibility(View.VISIBLE); //显示重新加载控件
			mylistview.setVisibility(View.GONE); //隐藏数据列表
		}			
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);		
	}
}
