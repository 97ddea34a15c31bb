/*
 * Lets the user tick room items from two lists and returns the ticked items to the caller. One
 * list is a fixed set built from a string array resource, and the other holds custom items loaded
 * from the local store. Adding a custom item goes through a dialog and then a worker thread that
 * saves it to the server and the local store and posts the result to the handler, which appends
 * it. The manage screen is opened for result, and when it returns RESULT_OK the custom list is
 * reloaded from the store. The manage link is visible only while the custom list has entries.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.RoomPublicItemAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomPublicItemApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.RoomPublicItemDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.widgets.CleanEditTextView;
import brivario.project.rentalhouse.app.widgets.ListViewNoScorll;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class RoomPublicItemSelectActivity extends BaseActivity {
    private LinearLayout ll_custom_item_add;
    private ListViewNoScorll lv_list_sys,lv_list_custom;
    /**
     * The adapters wrap these exact list objects. Code changes the lists in place and then calls
     * notifyDataSetChanged, and never replaces them.
     */
    private List<RoomPublicItem> sysList,cusList;
    private RoomPublicItemAdapter sysAdapter=null,cusAdapter=null;
    TextView tv_manage;
    House house;
    int floor;
    int room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_pub_itme);


        try {
            DataBaseHelper.getDbUtils().saveOrUpdate(RoomPublicItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_house_room_pub_item);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
        btn_head_right.setText(R.string.head_title_finish);

    }

    void initView()
    {
        tv_manage = (TextView)findViewById(R.id.tv_manage);
        tv_manage.setOnClickListener(onClickListener);
        ll_custom_item_add = (LinearLayout)findViewById(R.id.ll_custom_item_add);
        ll_custom_item_add.setOnClickListener(onClickListener);
        lv_list_sys = (ListViewNoScorll)findViewById(R.id.lv_list_sys);
        lv_list_custom = (ListViewNoScorll)findViewById(R.id.lv_list_custom);
        lv_list_sys.setOnItemClickListener(this.onItemClickListener);
        lv_list_custom.setOnItemClickListener(this.onItemClickListener);
        sysList = new ArrayList<>();
        cusList = new ArrayList<>();
        // System items are rebuilt from the resource each time the screen opens, holding only a
        // name, so each one starts unticked.
        String[] items = getResources().getStringArray(R.array.room_public_item);
        for(String item_name : items){
            RoomPublicItem item = new RoomPublicItem();
            item.setItemName(item_name);
            sysList.add(item);
        }

        List<RoomPublicItem> savedList = RoomPublicItemDao.getList();
        if(savedList!=null){
            cusList.addAll(savedList);
        }

        sysAdapter = new RoomPublicItemAdapter(this, sysList);
        cusAdapter = new RoomPublicItemAdapter(this, cusList);
        lv_list_sys.setAdapter(sysAdapter);
        lv_list_custom.setAdapter(cusAdapter);
        // With no custom items there is nothing to manage, so the link is hidden until an item is
        // added.
        if(cusList==null || cusList.size()==0){
            tv_manage.setVisibility(View.GONE);
        }
    }


    /**
     * A single listener serves the header buttons, the add row and the manage link, dispatching on
     * the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;

                case R.id.btn_head_right:
                    // Ignores a rapid second tap so the result is not built and returned twice.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    getChecked();
                    break;
                case R.id.ll_custom_item_add:
                    showAddDlg();
                    break;
                case R.id.tv_manage:
                    Intent intent = new Intent(RoomPublicItemSelectActivity.this,RoomPublicItemManageActivity.class);
                    // Request code 0. onActivityResult does not check it and acts only on the
                    // result code.
                    startActivityForResult(intent,0);
                    break;
            }
        }
    };




    /**
     * Shared by both lists. The adapter is taken from the clicked list, so the right item is
     * toggled. The checkbox and the item's flag are both set from the item's old value, which
     * keeps them in step.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RoomPublicItemAdapter adapter = (RoomPublicItemAdapter)parent.getAdapter();
            RoomPublicItem item = adapter.getItem(position);
            CheckBox ck = (CheckBox)view.findViewById(R.id.ck_ck);
            ck.setChecked(!item.isChecked());
            item.setChecked(!item.isChecked());
        }
    };


    /**
     * Only message code 1, an add result, has a case. On success the saved item is appended, the
     * list is refreshed and the manage link is shown, since the list is now non-empty. Any failure
     * goes to handleError.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse)msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        RoomPublicItem item = (RoomPublicItem)response.content;
                        cusList.add(item);
                        cusAdapter.notifyDataSetChanged();
                        tv_manage.setVisibility(View.VISIBLE);
                        break;



                }
            }else {
                handleError(response);
            }
        }

    };



    /**
     * The server is called first. The item is put into the response and saved locally only on
     * success. If the local save fails, the code becomes "DbException", so the handler reports an
     * error and the item is not shown even though the server accepted it.
     */
    public void addItem(final String name){
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                RoomPublicItem item = new RoomPublicItem();
                item.setItemName(name);
                AppApi.AppApiResponse response =  RoomPublicItemApi.addItem(item);
                if("SUCCESS".equals(response.resultCode)) {
                    response.content = item;
                    if(!RoomPublicItemDao.save(item)){
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The text field is limited to 25 characters. The add action is set on the builder's negative
     * button, and the cancel action on its positive one. The add button starts disabled and is
     * enabled only while the trimmed text is non-empty, so addItem never gets a blank name from
     * this dialog.
     */
    public void showAddDlg()
    {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);

        final CleanEditTextView v = new CleanEditTextView(this);

        v.setHint(R.string.text_custom_item_name);
        v.setHintTextColor(getResources().getColor(R.color.text_input_hint_color));
        v.setBottom(10);
        v.setBackgroundResource(R.drawable.edittextbackgroud);
        InputFilter[] filters = {new InputFilter.LengthFilter(25)};
        v.setFilters(filters);
        v.addTextChangedListener((editable->{
            String content = editable.toString().trim();
            if(content.length() > 0)
            {
                builder.setNegativeEnabled(true);
            }else {
                builder.setNegativeEnabled(false);
            }
        }));
        builder.setTitle(R.string.text_custom_item_add)
                .setMessageColor(getResources().getColor(R.color.text_input_hint_color))
                .setPositiveButton(R.string.dlg_bt_cancel, (arg0, arg1) -> {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        //得到InputMethodManager的实例
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }).setView(v)
        .setNegativeButton(R.string.head_title_add, (arg0, arg1) -> {
                    // Passes the trimmed text, matching the check that enabled this button.
                    addItem(v.getText().trim());

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //得到InputMethodManager的实例
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                })
                .setNegativeEnabled(false)
                .create()
                .show();
    }


    /**
     * Merges the ticked system items and then the ticked custom items, in that order. If none are
     * ticked, a message is shown and the screen stays open. Otherwise the list is returned under
     * the "RoomPublicItems" extra. ArrayList is Serializable, but every item in it must be
     * serializable too for the extra to be written.
     */
    void getChecked()
    {
        List<RoomPublicItem> list = new ArrayList<>();
        List<RoomPublicItem> list_sys = sysAdapter.getCheckedItems();
        if(list_sys!=null){
            list.addAll(list_sys);
        }
        List<RoomPublicItem> list_cus = cusAdapter.getCheckedItems();
        if(list_cus!=null){
            list.addAll(list_cus);
        }
        if(list.size() == 0) {
            showMessgeDialog(0, R.string.not_house_room_item);
        }else {
            Intent intent = new Intent();
            intent.putExtra("RoomPublicItems", (Serializable) list);
            setResult(RESULT_OK,intent);
            this.finish();
        }
    }



    /**
     * Reloads only when the manage screen saved. The same list object is cleared and refilled so
     * the adapter sees the new rows, and the manage link is shown or hidden to match the new size.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            List<RoomPublicItem> list = RoomPublicItemDao.getList();
            cusList.clear();
            if(list!=null) {

                cusList.addAll(list);
            }
            if ( cusList == null || cusList.size() == 0) {
                tv_manage.setVisibility(View.GONE);
            } else {
                tv_manage.setVisibility(View.VISIBLE);
            }
            cusAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
