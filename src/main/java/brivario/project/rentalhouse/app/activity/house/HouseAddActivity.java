/*
 * Collects the details of a rental property (name, map location, building type, floor count, rooms
 * per floor, bank accounts and shared facilities) and either passes a new property on to a
 * room-entry screen or saves edits to an existing one. onCreate reads an optional House and
 * GoldInfo from the intent; a non-null House switches the screen into edit mode and prefills it.
 * Names and locations come back through onActivityResult from the search and map screens, and
 * setAddAddress stores them in fields that getHouseInfo later copies into the House. Server update
 * and delete run on worker threads, then mirror into the local DAO and post a message whose what
 * code tells the handler which broadcast to send before finishing. A receiver registered in
 * onCreate closes the screen when a house-added broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.google.android.flexbox.FlexboxLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomsSelectActivity;
import brivario.project.rentalhouse.app.activity.me.BankAccountListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class HouseAddActivity extends BaseActivity implements
		View.OnClickListener  {
	/**
	 * Bound in initView, which must run before initData because initData writes into these views.
	 */
	TextView tv_house_name, tv_address, tv_house_type,
			tv_floor_total, tv_floor_num, tv_bank_hint, tv_bank_name,
			tv_bank_num, tv_bank_remark, tv_bank_other, tv_delete;
	EditText tv_floor_prefix;
	LinearLayout ll_house_type, ll_add_more, ll_module_rooms_more, ll_bank_account, ll_floor_total,ll_floor_num,
	ll_bank_info,ll_facilities;
	ToggleButton tb_addMore;
	ScrollView sc_house_add;
	FlexboxLayout fbl_facilities;
	/**
	 * Labels "1" to "99" for the rooms-per-floor dialog; filled in onCreate and read only when
	 * that dialog opens.
	 */
	String[] house_FloorNums;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int addHouseName = 1;
	public static final int addAddress = 2;
	public static final int addBankAccount = 3;
	// 新增属性
	private String houseName;
	/**
	 * POI chosen on the search screen; its title, names and coordinates fill the house name and
	 * location when no explicit name is returned.
	 */
	private PoiItem item;
	private String townShip;
	private String address;
	private RegeocodeAddress regeocodeAddress;
	private String province;
	private String city;
	private String district;
	private double latitude;
	private double longitude;
	private String region;
	/**
	 * Set once an account list comes back from BankAccountListActivity; makes both cancel and back
	 * ask for confirmation before leaving.
	 */
	private boolean bankAccountChange;
	
	/**
	 * 0代表普通分摊，1代表详细登记
	 */
	int roomAddType= 1;
	
	House house;
	/**
	 * One-based: initData reads the name at selectHouseTypeIdx - 1, so the default 1 shows the
	 * first entry of Config.getHouseTypeNames().
	 */
	int selectHouseTypeIdx = 1;
	/**
	 * Replaced by the worker thread in initData; showFacilities then sets the checked flags on its
	 * entries.
	 */
	private List<Facilities> facilitiesList = new ArrayList<Facilities>();
	private List<BankAccount> accounts = new ArrayList<BankAccount>();
	/**
	 * Character limit for the floor prefix, enforced by textWatcher and quoted in its toast.
	 */
	private int charMaxNum = 5;
	private Context mContext ;
	int  elvType=  0;//是否是电梯
	/**
	 * Defaults for a new house: 6 floors and 5 rooms per floor, which initData shows before any
	 * dialog is opened.
	 */
	int	selectFloorTotalIdx = 6,selectFloorNumIdx = 5;//总楼层 和每层房间数 
	/**
	 * Passed through unchanged to RoomsSelectActivity in shared mode.
	 */
	GoldInfo goldInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_house_add);
		this.mContext = this ;
		
		// Null means add mode; a House means edit mode.
		house = (House) getIntent().getSerializableExtra("house");
		goldInfo  = (GoldInfo)getIntent().getSerializableExtra("goldInfo");

		initHead();
		initView();
		initData();
		// Built after initData because only the rooms-per-floor click handler reads it.
		house_FloorNums = new String[99];
		for (int i = 1; i <= 99; i++) {
			house_FloorNums[i-1] = String.valueOf(i);
		}

		// Unregistered again in onDestroy.
		registeReceiver();
	}
	@Override
	public void initHead() {
		super.initHead();
		tv_head_left.setText(R.string.head_title_cancel);
		btn_head_right.setText(R.string.head_title_next);
		// Both header buttons are handled in onClick.
		ll_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);

	}

	void initView() {
		tv_house_name = (TextView) findViewById(R.id.tv_house_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		sc_house_add = (ScrollView) findViewById(R.id.sc_house_add);
		tv_delete.setOnClickListener(this);
		ll_house_type = (LinearLayout) findViewById(R.id.ll_house_type);
		ll_add_more = (LinearLayout) findViewById(R.id.ll_add_more);
		ll_module_rooms_more = (LinearLayout) findViewById(R.id.ll_module_rooms_more);
		ll_floor_total = (LinearLayout) findViewById(R.id.ll_floor_total);
		ll_floor_num = (LinearLayout) findViewById(R.id.ll_floor_num);

		tv_house_type = (TextView) findViewById(R.id.tv_house_type);
		tv_floor_total = (TextView) findViewById(R.id.tv_floor_total);
		tv_floor_num = (TextView) findViewById(R.id.tv_floor_num);
		tv_floor_prefix = (EditText) findViewById(R.id.tv_floor_prefix);
		ll_bank_account = (LinearLayout) findViewById(R.id.ll_bank_account);
		ll_bank_info =  (LinearLayout) findViewById(R.id.ll_bank_info);
		tv_bank_hint = (TextView) findViewById(R.id.tv_bank_hint);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_num = (TextView) findViewById(R.id.tv_bank_num);
		tv_bank_remark = (TextView) findViewById(R.id.tv_bank_remark);
		tv_bank_other = (TextView) findViewById(R.id.tv_bank_other);
		ll_facilities = (LinearLayout) findViewById(R.id.ll_facilities);
		fbl_facilities = (FlexboxLayout) findViewById(R.id.fbl_facilities);

		ll_house_type.setOnClickListener(this);
		ll_floor_total.setOnClickListener(this);
		ll_floor_num.setOnClickListener(this);
		ll_bank_account.setOnClickListener(this);

		tb_addMore = (ToggleButton) findViewById(R.id.tb_addMore);
		//点击切换状态
		tb_addMore.setOnCheckedChangeListener((compoundButton, b) -> setMore(b));

		// 限制格式
		tv_floor_prefix.addTextChangedListener(textWatcher);

		// 滑动删除
		findViewById(R.id.sc_house_add).setOnTouchListener((view,motionEvent) -> {
			if(sideLayout != null && sideLayout.getX()!= 0){
				resetSideDel();
				return true;
			}
			return false;
		});
	}

	void initData() {
		if (house == null) {
			tv_head_middle.setText(R.string.head_title_addnewHouse);
			tv_bank_hint.setVisibility(View.VISIBLE);
			ll_bank_info.setVisibility(View.GONE);
			// Shows the default floor count followed by the elevator label, matching the default
			// elvType.
			tv_floor_total.setText(String.valueOf(selectFloorTotalIdx)+"(电梯)");
			tv_floor_num.setText(String.valueOf(selectFloorNumIdx));
		} else {
			tv_head_middle.setText(R.string.head_title_editHouse);
			btn_head_right.setText(R.string.head_title_save);
			// Copies the stored location into fields because getHouseInfo reads these fields, not
			// the views; saving without picking a new address writes the same values back.
			roomAddType = house.getManageType();
			province = house.getProvince();
			city = house.getCity();
			district= house.getDistrict();
			address = house.getAddress();
			latitude  = house.getLatitude();
			longitude = house.getLongitude();
			region = house.getRegion();
			townShip = house.getTownShip();
			elvType = house.getElevator();
			selectFloorTotalIdx = house.getTotalFloor();
			tv_house_name.setText(house.getHouseName());
			tv_address.setText(house.getAddress());
			tv_floor_prefix.setText(house.getPrefix());

			selectHouseTypeIdx = house.getHouseType();
			// The mode toggle and its section are hidden in edit mode; facilities are shown only
			// for manage type 0.
			ll_add_more.setVisibility(View.GONE);
			ll_module_rooms_more.setVisibility(View.GONE);
			ll_facilities.setVisibility(house.getManageType() == 0 ? View.VISIBLE : View.GONE);
			// The delete action is visible only with the "D" authority on "House".
			tv_delete.setVisibility(AuthorityUtil.haveAuthority(
					"House", "D")
					?
					View.VISIBLE : View.GONE);

		}

		// DAO reads run off the main thread and the views are touched only through runOnUiThread;
		// accounts load only in edit mode and otherwise stay an empty list.
		new Thread(()->{
			facilitiesList = HouseDao.getFacilities();
			// 银行账户
			if (house != null) {
				accounts = UserDao.getAccountByHid(house.getId());
			}
				this.runOnUiThread(() -> {
					showBankAccount();
					showFacilities();
				});

		}).start();


		// Runs at once, without waiting for the worker thread.
		tv_house_type.setText(Config.getHouseTypeNames()[selectHouseTypeIdx - 1]);

	}
	/** 显示银行账户 */
	private void showBankAccount() {

		// Shows only the first account in full and summarises the rest by count, e.g. 3 accounts
		// show the first one plus a line giving the total of 3.
		if (accounts != null && accounts.size() > 0) {
			BankAccount account = accounts.get(0);
			String str  = account.getBankName();
			// An empty bank name falls back to a fixed label, and a payee, if any, is appended
			// after a space.
			if(StringUtils.isEmpty(str)){
				str = "其他";
			}
			if(!StringUtils.isEmpty(account.getPayee())){
				str += " "+account.getPayee();
			}
			tv_bank_name.setText(str);
			tv_bank_num.setText(account.getBankAccount());
			tv_bank_remark.setText(account.getRemark());
			// Bank type 0 is an online account, so its number row is hidden.
			if(account.getBankType() == 0){//线上账户
				tv_bank_num.setVisibility(View.GONE);
			}else {
				tv_bank_num.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(account.getRemark())){
				tv_bank_remark.setVisibility(View.GONE);
			}else {
				tv_bank_remark.setVisibility(View.VISIBLE);
			}

			if (accounts.size() > 1) {
				tv_bank_other.setText("...等"+accounts.size()+"个账户");
				tv_bank_other.setVisibility(View.VISIBLE);
			}else {
				tv_bank_other.setVisibility(View.GONE);
			}
			tv_bank_hint.setVisibility(View.GONE);
			ll_bank_info.setVisibility(View.VISIBLE);
		} else {
			tv_bank_hint.setVisibility(View.VISIBLE);
			ll_bank_info.setVisibility(View.GONE);
		}
	}


	/**
	 * Runs from the UI callback in initData, so facilitiesList is already loaded; a second worker
	 * marks the house's stored facilities as checked, then the chips are rebuilt on the UI thread.
	 */
	private void showFacilities(){
		new Thread(()->{
			if (house != null) {
				List<Facilities> list = HouseDao.getFacilitiesByHid(house.getId());
				if(list != null && facilitiesList !=null){
					// The loop variable house shadows the field and holds a catalogue entry; any
					// entry whose name equals a stored facility name is marked checked.
					for (Facilities house:facilitiesList) {
						for (Facilities layer:list){
							if(house.getFacilitiesName().equals(layer.getFacilitiesName())){
								house.setChecked(true);
							}
						}
					}
				}
			}
			this.runOnUiThread(() -> {
				// A null catalogue leaves the flexbox unchanged.
				if(facilitiesList == null) return;
				// Cleared first so a repeated call does not add a second set of chips.
				fbl_facilities.removeAllViews();
				for (Facilities bean:facilitiesList){
					View singleItem = RoomUtils.createSingleItem(mContext,bean,bean.getFacilitiesName(),(true));
					fbl_facilities.addView(singleItem);
				}
			});

		}).start();


	}
	/**
	 * Handles the address and name rows; each opens a picker centred on the house's coordinates,
	 * or on Config's last known location while none are set.
	 */
	@Override
	public void onBaseClick(View v) {
		super.onBaseClick(v);
		switch (v.getId()) {
			case R.id.ll_address:
				Intent it = new Intent(mContext, AddressAMapActivity.class);
				it.putExtra("city", city);
				// Zero counts as unset, so a coordinate of exactly 0 also falls back to the last
				// known value.
				it.putExtra("longitude", longitude == 0 ? Config.getLastLongitude()
						: longitude);
				it.putExtra("latitude", latitude == 0 ? Config
						.getLastLatitude() : latitude);
				startActivityForResult(it, addAddress);
				break;
			case R.id.ll_house:
				Intent  intent = new Intent(mContext, AddressSearchActivity.class);
				intent.putExtra("searchType", "HOUSE");
				// The name search also falls back to the last known city while city is empty.
				intent.putExtra("city", StringUtils.isEmpty(city) ? Config
						.getLastCity() : city);
				intent.putExtra("longitude", longitude == 0 ? Config.getLastLongitude()
						: longitude);
				intent.putExtra("latitude", latitude == 0 ? Config
						.getLastLatitude() : latitude);
				startActivityForResult(intent, addHouseName);
				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_head_right:
			saveOrUpdateHouse();
			break;

		case R.id.ll_house_type:
			// The dialog writes the chosen name into tv_house_type and returns its index, which is
			// stored for getHouseInfo.
			DialogUtils.showSingleDialog(mContext, R.string.text_house_type_select, selectHouseTypeIdx,Config.getHouseTypeNames(),tv_house_type, (value) -> {
				selectHouseTypeIdx = (int)value;
			});

			break;
		case R.id.ll_floor_total:
			// The floor dialog returns an int[2]: index 0 is the elevator flag and index 1 the
			// floor total.
			DialogUtils.showHouseFloorDialog(mContext, elvType,selectFloorTotalIdx, tv_floor_total, (value) -> {
				int[] intValue = (int[]) value;
				elvType = intValue[0];
				selectFloorTotalIdx = intValue[1];
			});
			break;
		case R.id.ll_floor_num:
			DialogUtils.showSingleDialog(mContext, R.string.text_house_FloorNum, selectFloorNumIdx, house_FloorNums,tv_floor_num, (value -> {
				selectFloorNumIdx = (int) value;
			}));
			break;
		case R.id.ll_bank_account:
			Intent intent = new Intent(this, BankAccountListActivity.class);
			Bundle bundle = new Bundle();
			// The cast needs accounts to be an ArrayList at runtime, as its initial value is.
			bundle.putParcelableArrayList("accounts", (ArrayList<? extends Parcelable>) accounts);
			intent.putExtras(bundle);
			intent.putExtra("isEdit", false); //是否是编辑
			startActivityForResult(intent, addBankAccount);
			break;
			case R.id.ll_head_left:
				// Account changes are only saved with the house, so leaving asks first.
				if(bankAccountChange){
					new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title)
							.setMessage(R.string.text_hint_info_change)
							.setNegativeButton(R.string.dlg_bt_cancel,null)
							.setPositiveButton(R.string.dlg_bt_confirm, (dialog,which) -> finish()).create().show();
				}else {
					finish();
				}

				break;
			case R.id.tv_delete:
				// Bold and red spans sit at fixed character ranges 15–28 and 35–39 of the resource
				// text; if that text changes length, these offsets must change too, or setSpan
				// throws IndexOutOfBoundsException.
				SpannableString messageStr = new SpannableString(getString(R.string.dlg_deltehouse_desrict));
				messageStr.setSpan(new StyleSpan(Typeface.BOLD),15,28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				messageStr.setSpan(new StyleSpan(Typeface.BOLD),35,39, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				messageStr.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.Red)),35,39, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				new CustomDialog.Builder(this)
						.setTitle(R.string.dlg_title_house_del)
						.setMessageGravity(Gravity.LEFT)
						.setMessage(messageStr)
						.setNegativeButton(R.string.dlg_delete_right,null)
						.setPositiveButton("确认删除",(dialog,which) -> deleteHouse(house))
						.setCountDown(6)
						.create().show();
				break;
		default:
			break;
		}
	}


	/**
	 * Deletes on the server first and removes the local row only on SUCCESS; a local failure
	 * rewrites resultCode to "DbException", so the handler takes its error path; message code 3.
	 */
	void deleteHouse(final House house){
		showProcessDialog(null);
		new Thread(()->{
			AppApi.AppApiResponse response = HouseApi.deleteHouse(house);
			if("SUCCESS".equals(response.resultCode)){
				if(!HouseDao.delete(house)){
					response.resultCode = "DbException";
				}
			}
			Message msg = handler.obtainMessage(3);
			msg.obj = response;
			handler.sendMessage(msg);
		}).start();
	}


	/**
	 * Joins business area names with commas and trims the trailing one, e.g. areas A and B give
	 * "A,B," and then "A,B"; an empty province or city is replaced by a fixed fallback label.
	 */
	private void setAddAddress(String province,String city,String district,double latitude,double longitude,List<BusinessArea> businessAreas,String street){
		String region = "";
		if(businessAreas != null && businessAreas.size()>0){
			for(BusinessArea area : businessAreas){
				region += area.getName()+",";
			}
		}
		this.province = StringUtils.isEmpty(province) ? "海外" : province;
		this.city = StringUtils.isEmpty(city) ? "未知地区" : city;
		this.district = district;
		this.latitude = latitude;
		this.longitude = longitude;
		// With no business areas the region is an empty string.
		this.region = StringUtils.isEmpty(region) ? "" : region.substring(0,region.length()-1);
		this.townShip = street;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so data is read only when a screen returned
		// one.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case addHouseName:
				houseName = data.getStringExtra("houseName");
				item = data.getParcelableExtra("poiItem");
				townShip = data.getStringExtra("townShip");
				ArrayList<BusinessArea> businessAreas = data.getParcelableArrayListExtra("businessAreas");
				// A returned name is used as is and leaves the location fields untouched; only
				// when it is empty does the POI supply name, location, and an address made of
				// district name plus snippet.
				if (TextUtils.isEmpty(houseName)) {
					if (item != null) {
						houseName = item.getTitle();
						setAddAddress(item.getProvinceName(),item.getCityName(),item.getAdName(),
								item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude(),
								businessAreas,townShip);
						address = item.getAdName() + item.getSnippet();
					}
				}
				tv_house_name.setText(houseName);
				tv_address.setText(address);
				break;
			case addAddress:
				regeocodeAddress  = data.getParcelableExtra("regeocodeAddress");
				address = data.getStringExtra("address");
				// Without a reverse-geocode result, the location falls back to the fixed labels
				// and zero coordinates, so the next map opens at the last known location.
				if(regeocodeAddress !=null){
					setAddAddress(regeocodeAddress.getProvince(),regeocodeAddress.getCity(),
							regeocodeAddress.getDistrict(),data.getDoubleExtra("latitude", 0),
							data.getDoubleExtra("longitude", 0),
							regeocodeAddress.getBusinessAreas(),
							regeocodeAddress.getTownship());
				}else {
					setAddAddress("","","",0,
							0,
							null,
							"");
				}

				tv_address.setText(address);
				break;
			case addBankAccount:

				// Replaces the whole list; it is shown at once but saved only with the house.
				accounts = data.getExtras().getParcelableArrayList("accounts");

				showBankAccount();
				bankAccountChange = true;
			default:
				break;
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}



	// 新增或者更新房屋
	void saveOrUpdateHouse() {
		// Ignores a second tap that comes too soon after the first.
		if(AppUtils.isFastDoubleClick()) return;
		// Checks the views' text, so a name and an address must be shown before anything is built.
		if (StringUtils.isEmpty(tv_house_name.getText().toString())) {
			showMessgeDialog(0, R.string.not_house_name);
			return;
		}
		if (StringUtils.isEmpty(tv_address.getText().toString())) {
			showMessgeDialog(0, R.string.not_house_address);
			return;
		}
		// In add mode this creates the House, so house is non-null below; an empty id marks a
		// house not yet saved.
		getHouseInfo();

		Bundle bundle = new Bundle();
		if (StringUtils.isEmpty(house.getId())) {
			bundle.putSerializable("house",house);
			bundle.putParcelableArrayList("accounts", (ArrayList<? extends Parcelable>) accounts);
			// Shared mode goes to RoomsSelectActivity with the floor and room counts and the
			// checked facilities; detail mode goes to RoomAddActivity flagged as adding a house.
			// This screen stays open until the house-added broadcast closes it.
			if(roomAddType == 0){
				Intent intent= new Intent(mContext, RoomsSelectActivity.class);
				bundle.putInt("floorCount",selectFloorTotalIdx);
				bundle.putInt("roomCount",selectFloorNumIdx);
				List<Facilities> facilities = RoomUtils.getFacilities(fbl_facilities);
				bundle.putSerializable("facilities",(Serializable) facilities);
				bundle.putSerializable("goldInfo",goldInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Intent intent= new Intent(mContext, RoomAddActivity.class);
				bundle.putBoolean("isAddHouse",true);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		} else {
			updateHouse();
		}
	}

	private void addHouse() {

	}

	/**
	 * Fills the house from fields and views, creating it first when absent, and returns the same
	 * instance.
	 */
	private House getHouseInfo(){
		if(house == null){
			house=  new House();
		}
		house.setHouseName(tv_house_name.getText().toString());
		house.setProvince(province);
		house.setCity(city);
		house.setDistrict(district);
		house.setAddress(address);
		house.setLatitude(latitude);
		house.setLongitude(longitude);
		house.setRegion(region);
		house.setTownShip(townShip);
		house.setHouseType(selectHouseTypeIdx);
		house.setManageType(roomAddType);
		house.setTotalFloor(selectFloorTotalIdx);
		house.setPrefix(tv_floor_prefix.getText().toString());
		house.setElevator(elvType);
		return house;
	}


	/**
	 * Facilities are read from the chips on the UI thread before the worker starts, because views
	 * must only be touched on the main thread.
	 */
	void updateHouse() {
		showProcessDialog(null);
		List<Facilities> facilities = RoomUtils.getFacilities(fbl_facilities);
		new Thread(() -> {

				// Updates the server first and the local store only on SUCCESS; a local failure
				// turns the result into "DbException"; message code 2.
				AppApi.AppApiResponse response = HouseApi.updateHouse(house,accounts,facilities);
				if ("SUCCESS".equals(response.resultCode)) {
					if(!HouseDao.update(house,accounts,facilities)){
						response.resultCode = "DbException";
					}
				}
				Message msg = handler.obtainMessage(2);
				msg.obj = response;
				handler.sendMessage(msg);
		}).start();

	}

	/**
	 * Created on the main thread, so messages from the workers are handled there; each message
	 * carries an AppApiResponse in obj. Success sends the broadcast for its code, sets RESULT_OK
	 * and finishes; any other result goes to handleError and the screen stays open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			if("SUCCESS".equals(response.resultCode)){
				switch (msg.what) {
                    case 1:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseAdd");
                        Intent intent = new Intent(HouseAddActivity.this,
                                RoomListActivity.class);
                        intent.putExtra("house", house);
                        startActivity(intent);
                        break;
                case 2:
                    // 同步更新相关地址
                    PhoneAddressUtils.updateAllToAddressByHouseOrRoom(mContext,house.getId(),true);
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.Update");
                    break;
                case 3:
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseDelete");
                    break;
				}
				setResult(RESULT_OK);
				finish();
			}else {
				handleError(response);
			} 			
		};
	};
	/**
	 * Each flag is true while its animation runs; resetSideDel does nothing while either is set.
	 */
	boolean isshowdelanim = false;
	boolean ishideanim = false;
	/**
	 * The row slid open now and its delete button; both are null when no row is open.
	 */
	LinearLayout sideLayout = null;
	TextView sideTextViwe = null;

	/** 收起侧滑删除 */
	void resetSideDel(){
		if(!isshowdelanim && !ishideanim){
			ishideanim = true;
			TranslateAnimation tanim = new TranslateAnimation(0, sideTextViwe.getWidth(), 0, 0);
			tanim.setDuration(400);
			sideLayout.startAnimation(tanim);
			sideTextViwe.startAnimation(tanim);
			tanim.setAnimationListener(new TranslateAnimation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(sideLayout == null){
						return;
					}
					sideLayout.clearAnimation();
					// A TranslateAnimation moves only the drawing, so layout() is what places the
					// views after clearAnimation.
					sideLayout.layout(0, 0,sideLayout.getWidth(),
							sideLayout.getHeight());
					sideTextViwe.clearAnimation();
					sideTextViwe.layout(sideLayout.getWidth(), 0, sideLayout.getWidth()
							+ sideTextViwe.getWidth(),
							sideTextViwe.getHeight());
					sideLayout = null;
					sideTextViwe= null;
					ishideanim = false;
				}
			});
		}
	}
	/** 添加项目 */
	void addItems(RoomPublicItem roomPublic){
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_house_room_item, null);
		ImageView iv_item_delete = (ImageView) view
				.findViewById(R.id.iv_item_delete);
		TextView tv_delete_releay = (TextView) view
				.findViewById(R.id.tv_delete_releay);
		TextView tv_line = (TextView) view.findViewById(R.id.tv_line);

		EditText tv_item_key = (EditText) view.findViewById(R.id.tv_item_key);
		EditText tv_item_value = (EditText) view.findViewById(R.id.tv_item_value);
		tv_item_key.requestFocus();

		iv_item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while another row is open only closes that row.
				if (sideLayout != null && sideLayout.getX() != 0) {
					resetSideDel();
					return;
				}
				isshowdelanim = true;
				final LinearLayout parent = (LinearLayout) v.getParent();
				sideLayout = parent;
				final TextView deleteView = (TextView) ((LinearLayout)parent.getParent()).findViewById(R.id.tv_delete_releay);
				sideTextViwe = deleteView;
				// Slides left by the button's width, e.g. a width of 120 leaves the row at -120
				// and the button from parent width - 120 to parent width.
				final int moveToX = -deleteView.getWidth();
				int fromX = 0;
				TranslateAnimation tanim = new TranslateAnimation(fromX, moveToX,
						0, 0);
				tanim.setDuration(400);
				tanim.setAnimationListener(new TranslateAnimation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						parent.clearAnimation();
						parent.layout(moveToX, 0,
								parent.getWidth() + moveToX,
								parent.getHeight());
						deleteView.clearAnimation();
						deleteView.layout(
								parent.getWidth() + moveToX, 0,
								parent.getWidth(), deleteView.getHeight());
						isshowdelanim = false;
					}
				});
				parent.startAnimation(tanim);
				deleteView.startAnimation(tanim);
			}
		});

		//模块名称不可编辑
		if(roomAddType == 0){
			tv_item_key.setText(roomPublic.getItemName());
			tv_item_key.setEnabled(false);
			tv_item_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		}

	}
	// 监听房产前缀是否超过限制
	private CharSequence temp;// 监听前的文本
	private int editStart;// 光标开始位置
	private int editEnd;// 光标结束位置
	private int byteCount;//文本当前的大小
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The selection is read before any deletion so the removed character is the one just
			// typed.
			editStart = tv_floor_prefix.getSelectionStart();
			editEnd = tv_floor_prefix.getSelectionEnd();
			byteCount = temp.length();
			// With a limit of 5 and a sixth character typed at the end, editStart is 6, so
			// delete(5, 6) removes that character. setText runs this watcher again, but the text
			// is now 5 long, so it does not delete further.
			if (byteCount > charMaxNum) {
				Tools.Toast_S(HouseAddActivity.this, "房产前缀最多"
						+ charMaxNum + "个字");
				s.delete(editStart - 1, editEnd);
				tv_floor_prefix.setText(s);
				tv_floor_prefix.setSelection(s.length());
			}
		}

		private String regEx = "[\\u4e00-\\u9fa5]";

		// Counts matches of the CJK range; groupCount() is 0 for this pattern, so each match adds
		// exactly one.
		private int getChineseCount (String all) {
			// 获取中文字符个数
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(all);
			int count = 0;
			while (m.find()) {
				for (int i = 0;i<=m.groupCount();i++){
					count = count + 1;
				}
			}
			return count;
		}
		
	};
	@Override
	public void onBackPressed() {
		// Same confirmation as the cancel button.
		if(bankAccountChange){
			new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title)
					.setMessage(R.string.text_hint_info_change)
					.setNegativeButton(R.string.dlg_bt_cancel,null)
					.setPositiveButton(R.string.dlg_bt_confirm, (dialog,which) -> finish()).create().show();
		}else{
			super.onBackPressed();
		}
	}



	/**
	 * Checked selects shared mode 0 and shows the module and facilities sections; unchecked
	 * selects detail mode 1 and hides them.
	 */
	private void setMore(boolean check){
		if(check){
			ll_module_rooms_more.setVisibility(View.VISIBLE);
			ll_facilities.setVisibility(View.VISIBLE);
			roomAddType =  0;
		}else{
			ll_module_rooms_more.setVisibility(View.GONE);
			ll_facilities.setVisibility(View.GONE);
			roomAddType = 1;
		}


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled after unregistering so a second call does not unregister it twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	Receiver mReceiver = null;

	/**
	 * Closes this screen when a house-added broadcast arrives, so it does not stay behind the
	 * follow-on room screens.
	 */
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("brivario.project.rentalhouse.app.common.Constants.HouseAdd".equals(action)) {
				finish();
			}
		}
	}

	/* 注册收发器 */
	private void registeReceiver() {
		mReceiver = new Receiver();
		// Registered through the base class helper for the single house-added action.
		super.registerReceiver(mReceiver, "brivario.project.rentalhouse.app.common.Constants.HouseAdd");
	}



}
