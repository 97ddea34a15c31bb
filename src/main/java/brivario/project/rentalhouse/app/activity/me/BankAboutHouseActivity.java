/*
 * Shows the house list with checkboxes so the user can pick some houses, or all of them, and
 * returns the choice to the caller. The list is fetched on a worker thread and handed to the main
 * thread with message 4. The handler fills the adapter's list, switches between the loading, list
 * and empty views, then reapplies the selection that was passed in. Row taps and the select-all
 * box change checked state through the adapter. The finish button sends back the checked houses
 * and the select-all flag as the "houses" and "aboutAll" extras.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.BankHouseAdapter;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;

public class BankAboutHouseActivity extends BaseActivity
{
	private Context mContext;
	private ListView lv_about_house;
	private EmptyStatusView esv_empty;
	private LinearLayout ll_about_house;
	private LinearLayout ll_loading;
	private BankHouseAdapter adapter;
	private CheckBox ck_all;
	private List<House> lists;
	/**
	 * Houses selected earlier, taken from the "houses" extra; used only to restore checks after
	 * loading, and may be null.
	 */
	private ArrayList<House> currHouses;
	private List<House> tempList;
	/**
	 * Starts as the incoming "aboutAll" extra, is recomputed by showSelectHouse, and is finally
	 * taken from the select-all box when finishing.
	 */
	private boolean aboutAll;
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 4)
			{
				// A null tempList leaves the list empty, so the empty view is shown in place of
				// the list.
				lists.clear();
				if (tempList != null)
				{
					lists.addAll(tempList);
				}
				ll_loading.setVisibility(View.GONE);
				ll_about_house.setVisibility(lists.size() > 0 ? View.VISIBLE : View.GONE);
				esv_empty.setVisibility(lists.size() == 0 ? View.VISIBLE : View.GONE);
				// Restores the selection before the refresh so the redrawn rows show the checks.
				showSelectHouse();
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_house_about_bank);

		mContext = this;
		currHouses = (ArrayList<House>) getIntent().getSerializableExtra("houses");
		aboutAll = getIntent().getBooleanExtra("aboutAll", false);
		initHead();
		initView();
		loadList();
	}

	@Override
	public void initHead()
	{
		super.initHead();
		tv_head_middle.setText(R.string.text_owner_select_house_title);
		btn_head_right.setText(R.string.head_title_finish);
		ll_head_left.setOnClickListener(onClickListener);
		btn_head_right.setOnClickListener(onClickListener);
	}

	private void initView()
	{
		lv_about_house = (ListView) findViewById(R.id.lv_about_house);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_about_house = (LinearLayout) findViewById(R.id.ll_about_house);
		ck_all = (CheckBox) findViewById(R.id.ck_ck);
		esv_empty = (EmptyStatusView) findViewById(R.id.esv_empty);
		lists = new ArrayList<House>();
		adapter = new BankHouseAdapter(this, lists, R.layout.item_house_about_house);
		lv_about_house.setAdapter(adapter);
		lv_about_house.setOnItemClickListener(onItemClickListener);
		ck_all.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Applies the box's new state to every row at once.
				adapter.setCheckedAll(ck_all.isChecked());
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadList()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				tempList = HouseDao.getHouseList();
				Message message = handler.obtainMessage(4);
				handler.sendMessage(message);
			}
		}).start();
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.ll_head_left:
				finish();
				break;
			case R.id.btn_head_right:
				List<House> houses = new ArrayList<House>();
				// Collects from lists only the rows whose checked flag is set, regardless of what
				// the select-all box shows.
				for (House house : lists)
				{
					if (house.isChecked())
						houses.add(house);
				}
				aboutAll = ck_all.isChecked();
				Intent intent = new Intent();
				intent.putExtra("houses", (Serializable) houses);
				intent.putExtra("aboutAll", aboutAll);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			House house = lists.get(position);
			// Toggles the row's flag, then passes the position, the new state and the select-all
			// box to the adapter.
			house.setChecked(!house.isChecked());
			adapter.setCheckedSingle(position, house.isChecked(), ck_all);
		}
	};

	private void showSelectHouse()
	{
		if (aboutAll)
		{
			ck_all.setChecked(true);
			adapter.setCheckedAll(true);
		}
		else
		{
			if (currHouses != null)
			{
				for (House house : currHouses)
				{
					// Marks each earlier choice by house id, not by list position.
					adapter.setCheckedSingle(house.getId());
				}
				// 全部选中时才勾选“全选”
				aboutAll = true;
				ck_all.setChecked(true);
				for (House house : lists)
				{
					if (!house.isChecked())
					{
						ck_all.setChecked(false);
						aboutAll = false;
						break;
					}
				}
			}
		}
	}
}
