/*
 * Shows summary counts of houses, rooms, customers, occupied rooms and idle rooms with an idle
 * rate, plus a money total from CustomerDao.getAllDesprit. init starts a background thread for the
 * DAO queries, then posts one Runnable to the UI thread that fills the text views and swaps the
 * loading layout for the content layout.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;

/**
 * 数据统计
 *
 */
public class CountActivity extends BaseActivity implements View.OnClickListener{
	private TextView housecount_tv, roomcount_tv, waitroom_tv, areadycount_tv, allcustumer_tv, allforgift_tv;
	/**
	 * ll_loading stays visible until the counts arrive; ll_content replaces it once the posted
	 * Runnable runs.
	 */
	LinearLayout ll_loading, ll_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countnumber_layout);
		
		init();
	}

	private void init() {
		initHead();
		tv_head_left.setVisibility(View.GONE);
		tv_head_middle.setText("数据统计");
		btn_head_right.setVisibility(View.GONE);
		iv_head_left.setOnClickListener(this);

		housecount_tv = (TextView) findViewById(R.id.house_count_tv);
		roomcount_tv = (TextView) findViewById(R.id.house_room_tv);
		waitroom_tv = (TextView) findViewById(R.id.house_waitroom_tv);
		areadycount_tv = (TextView) findViewById(R.id.house_areadyroom_tv);
		allcustumer_tv = (TextView) findViewById(R.id.house_allcustomer_tv);
		allforgift_tv = (TextView) findViewById(R.id.house_allforgift_tv);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);

		// The DAO queries run off the UI thread; results are held in final locals so the posted
		// Runnable can read them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long houseRooCount = HouseDao.getHouseCount();
				final long roomCount = RoomDao.getHoRoomNumberCount();
				final long customerCount = CustomerDao.getCustomerCount();
				final long costumerAreadyNumberCount = RoomDao.getCostumerAreadyNumberCount();
				final double allDesprit = CustomerDao.getAllDesprit();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						housecount_tv.setText("" + houseRooCount);
						roomcount_tv.setText("" + roomCount);
						allcustumer_tv.setText("" + customerCount);
						areadycount_tv.setText("" + RoomDao.getCostumerAreadyNumberCount());
						// Stays 0 when there are no rooms, which avoids dividing by zero.
						double percent = 0;
						if (roomCount != 0) {
							// Idle rate is the share of rooms not occupied, e.g. 10 rooms with 7
							// occupied gives (10 - 7) / 10 * 100 = 30.
							percent = (double) (roomCount - costumerAreadyNumberCount) / (double) roomCount * 100;
						}
						// The number after the rate is rooms minus occupied rooms, 3 in the
						// example above.
						waitroom_tv.setText("(闲置率 " + AppUtils.doble2Str2(percent) + "%)  " + (roomCount - costumerAreadyNumberCount));
						allforgift_tv.setText(AppUtils.float2Str2(allDesprit));
						ll_content.setVisibility(View.VISIBLE);
						ll_loading.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		// Only the header back icon is registered with this listener.
		if (v == iv_head_left)
			finish();
	}
}
