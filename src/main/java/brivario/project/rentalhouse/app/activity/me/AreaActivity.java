/*
 * Lets the user pick a province, then a city, then a district, one screen per level, and returns
 * the chosen district to the caller. Each screen loads the child areas of parentCode on a worker
 * thread, and the handler copies them into the adapter's list. A pick above district level opens
 * another instance of this activity for result. The district screen returns the filled-in Area,
 * and each parent screen passes it up and closes.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AreaAdapter;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.Area;

/**
 * 依次选择省、市、区
 */
public class AreaActivity extends BaseActivity implements AdapterView.OnItemClickListener{


	private List<Area> resultList;
	private ListView lv_cities;
	private Context mContext;
	/**
	 * Area received from the previous level: its province and city hold the names picked so far,
	 * and its parentCode holds the code whose children this screen lists.
	 */
	private Area currarea;
	private List<Area> tempList;
	/**
	 * Level shown: 0 lists provinces, 1 cities and 2 districts; loadList may raise 1 to 2.
	 */
	private int areaType=0;
	private int parentCode;
	
	private AreaAdapter adapter;
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			if (msg.what==4) 
			{
				// Runs on the main thread, so the adapter's backing list changes only here, after
				// the worker has set tempList.
				resultList.clear();
				if (tempList!=null&&tempList.size()>0) {
					resultList.addAll(tempList);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_city);
		currarea=(Area) getIntent().getSerializableExtra("area");
		areaType=getIntent().getIntExtra("areaType", 0);
		if (areaType==0) {
			// -1 serves as the parent code of the top level.
			parentCode=-1;
		}
		else {
			parentCode=currarea.getParentCode();
		}
		mContext=this;
		initHead();
		initView();
		
	}
	
	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText("选择地区");
		ll_head_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		btn_head_right.setVisibility(View.GONE);
	}

	private void initView(){
		lv_cities = (ListView) findViewById(R.id.lv_cities);
		resultList = new ArrayList<Area>();
		
		adapter=new AreaAdapter(mContext, resultList, R.layout.item_location);
		lv_cities.setAdapter(adapter);
		lv_cities.setOnItemClickListener(this);
		loadList();
	}
	private void loadList() 
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				tempList = HouseDao.getAllAreaByCode(parentCode);
				// 市辖区只有一项时直接列出其下的区
				if (areaType==1&&tempList.get(0).getAreaName().equals("市辖区")) {
					// For example, a province whose first city entry is named 市辖区 gets that
					// entry's children listed at once, and this screen then acts as the district
					// level.
					tempList=HouseDao.getAllAreaByCode(tempList.get(0).getAreaCode());
					areaType=2;
				}
				Message message=handler.obtainMessage(4);
				handler.sendMessage(message);
			}
		}).start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Area area=resultList.get(position);
		if (areaType==0) 
		{
			area.setProvince(area.getAreaName());
			Intent intent=new Intent(mContext,AreaActivity.class);
			Bundle bundle=new Bundle();
			area.setParentCode(area.getAreaCode());
			bundle.putSerializable("area", area);
			bundle.putSerializable("areaType", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		else if (areaType==1) {
			Intent intent=new Intent(mContext,AreaActivity.class);
			Bundle bundle=new Bundle();
			area.setProvince(currarea.getProvince());
			area.setCity(area.getAreaName());
			area.setParentCode(area.getAreaCode());
			bundle.putSerializable("area", area);
			bundle.putSerializable("areaType", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		else {
			// After that skip the city was never set, so the province name moves into city and
			// province is left empty.
			if (TextUtils.isEmpty(currarea.getCity())) {
				currarea.setCity(currarea.getProvince());
				currarea.setProvince("");
			}
			area.setProvince(currarea.getProvince());
			area.setCity(currarea.getCity());
			area.setDistrict(area.getAreaName());
			Intent intent=new Intent();
			intent.putExtra("area", area);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) 
		{
			// Passes the district from the child screen up the chain so every level closes back to
			// the original caller.
			setResult(RESULT_OK, data);
			finish();
		}
		
	}

}
