/*
 * Lets the user pick a house, and through OwnerRoomActivity a room, for owner bookkeeping, and
 * returns the choice to the caller as roomType, houseId and houseName extras. Houses come from
 * OwnerDao.searchOwnerHouse on a worker thread and reach the UI through the handler. The handler
 * drops results from searches a newer one has overtaken, and marks houses found in
 * OwnerAddActivity.lastOwnerHouses with freeCount 1. The screen needs OwnerAddActivity's static
 * ownerHouses and lastOwnerHouses to be set before it starts, and closes itself otherwise. Typed
 * text is stripped of listed special characters before it becomes a search.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerHouseAdapter;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.widgets.SearchView;

/**
 * 描述：业主入账选择房产类表
 */
public class OwnerHouseActivity extends BaseActivity{

    private Context mContext=this;
    private ArrayList<OwnerHouse> ownerHouses;
    private ArrayList<OwnerHouse> lastOwnerHouses;
    /**
     * lists backs the adapter and is only cleared and refilled; tempList holds the newest accepted
     * search result.
     */
    private List<OwnerHouse> lists;
    private List<OwnerHouse> tempList;
    /**
     * Both come from the starting intent and are compared with the clicked house to decide the
     * roomType passed on to OwnerRoomActivity.
     */
    private String houseId;
    private int roomType;
    /**
     * Raised and checked only on the main thread (loadList runs from onCreate and the text
     * watcher, and the check runs in the handler), so it needs no lock.
     */
    private int loadSeq;
    //控件
    private SearchView sh_serach;
    private ListView lv_about_house;
    private LinearLayout ll_loading;
    private TextView tv_empty;
    private OwnerHouseAdapter adapter;
    	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_owner_house);
	        houseId= getIntent().getStringExtra("houseId");
            roomType= getIntent().getIntExtra("roomType", 0);
            // getHouses reads lastOwnerHouses when results arrive; returning here keeps initHead,
            // initView and loadList from running at all.
            if(OwnerAddActivity.ownerHouses==null||OwnerAddActivity.lastOwnerHouses==null){//非正常状态
                finish();return;
            }
            initHead();
            initView();
            // An empty key loads the unfiltered list, the same as clearing the search box.
            loadList("");
    	}

    	@Override
    	public void initHead(){
    		super.initHead();

            tv_head_middle.setText(R.string.text_owner_select_room_title);
            ll_head_left.setOnClickListener(onClickListener);
    		btn_head_right.setVisibility(View.GONE);
    	}

        private void initView(){
            sh_serach = (SearchView) findViewById(R.id.sh_serach);
            lv_about_house= (ListView) findViewById(R.id.lv_about_house);
            ll_loading= (LinearLayout) findViewById(R.id.ll_loading);
            tv_empty= (TextView) findViewById(R.id.tv_empty);
            lists=new ArrayList<>();
            adapter=new OwnerHouseAdapter(this,lists,houseId);
            lv_about_house.setAdapter(adapter);
            sh_serach.setHint("房产名");
            sh_serach.addTextChangedListener(filterTextWatcher);
            lv_about_house.setOnItemClickListener(onItemClickListener);
        }

        private void loadList(final String keyValue){
            // The sequence travels back in msg.arg1.
            final int seq=++loadSeq;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<OwnerHouse> result= OwnerDao.searchOwnerHouse(keyValue);
                    // The result may be null; the handler handles that case.
                    Message msg = handler.obtainMessage(4, seq, 0, result);
                    handler.sendMessage(msg);
                }
            }).start();
        }

        private void getHouses(){
            List<OwnerHouse> resultList=new ArrayList<>();
            // For each result house whose id matches one in lastOwnerHouses, freeCount is set to 1
            // on that object, which is then added to lists.
            for(OwnerHouse temp: tempList){
                for(OwnerHouse lastOwnerHouse: OwnerAddActivity.lastOwnerHouses){
                    if(temp.getHouseId().equals(lastOwnerHouse.getHouseId())){
                        temp.setFreeCount(1);
                    }
                }
            }
        }

        AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OwnerHouse house=lists.get(position);
                // freeCount -1 returns this house at once with roomType 1. Any other value,
                // including the 1 set by getHouses, opens the room picker.
                if(house.getFreeCount()==-1){
                    int rType=1 ;
                    Intent intent=new Intent();
                    intent.putExtra("roomType",rType);
                    intent.putExtra("houseId",house.getHouseId());
                    intent.putExtra("houseName",house.getHouseName());
                    setResult(RESULT_OK,intent);
                    finish();

                }else{//选择房间
                    Intent intent=new Intent(mContext,OwnerRoomActivity.class);
                    intent.putExtra("selectHid",house.getHouseId());
                    intent.putExtra("houseName",house.getHouseName());
                    // Sends 1 only for the house this screen was opened with, and only if it was
                    // opened with roomType 1. For example, opened with house "H" and roomType 1:
                    // clicking H sends 1, clicking any other house sends 0.
                    intent.putExtra("roomType",houseId.equals(house.getHouseId())&&roomType==1?1:0);
                    intent.putExtra("houseId",houseId);
                    // Request code 3 is matched in onActivityResult.
                    startActivityForResult(intent,3);
                }

            }
        };

        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 4:
                        // Ignores results older than the newest loadList call; for example, seq 2
                        // arriving after seq 3 was issued is dropped.
                        if(msg.arg1!=loadSeq){
                            break;
                        }
                        tempList=(List<OwnerHouse>)msg.obj;
                        lists.clear();
                        // A null result leaves the list empty and shows tv_empty.
                        if(tempList!=null){
                            getHouses();
                            lists.addAll(tempList);
                        }
                        // tv_empty shows on a null or empty result; ll_loading is hidden once any
                        // result is accepted.
                        tv_empty.setVisibility(tempList!=null&&tempList.size()>0?View.GONE:View.VISIBLE);
                        ll_loading.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        View.OnClickListener onClickListener =new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			switch (v.getId()) {
				case R.id.ll_head_left://返回
					OwnerHouseActivity.this.finish();
					break;
				}
			}
		};

    private TextWatcher filterTextWatcher =new TextWatcher() {
        // The string is scanned character by character with indexOf, not compiled as a pattern, so
        // the brackets and backslash in it also count as filtered characters.
        String regEx="[/\\:*&@%()?<>|\"'\n\t]";//过滤特殊字符
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            int len=s.toString().length();
            if(len>0){
                char val ='a';
                String text=s.toString();
                boolean isResult=false;
                // Finds the first character of the text that is in the filtered set.
                for(int i=0;i<len;i++){
                    val=text.charAt(i);
                    if(regEx.indexOf(val)>=0){
                        isResult=true;break;
                    }
                }
                if(!isResult){
                    loadList(s.toString());
                }else{
                    // Removes every occurrence of that one character and puts the cursor where its
                    // first occurrence was; for example, "ab*c" becomes "abc" with the cursor at
                    // 2. This branch itself starts no search.
                    int index=text.indexOf(val);
                    text=text.replace(String.valueOf(val),"");
                    sh_serach.setText(text);
                    sh_serach.setSelection(index);
                }

            }else{
                // An empty box reloads the full list.
                loadList(s.toString());
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code or request code is ignored, and the screen stays open.
        if(resultCode==RESULT_OK){
            if (requestCode==3) {
                    Intent intent=new Intent();
                    // OwnerRoomActivity's roomType wins, falling back to the one this screen was
                    // opened with; its selectHid becomes the returned houseId.
                    int rType=data.getIntExtra("roomType",roomType) ;
                    intent.putExtra("roomType",rType);
                    intent.putExtra("houseId",data.getStringExtra("selectHid"));
                    intent.putExtra("houseName",data.getStringExtra("houseName"));
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        }
    }
