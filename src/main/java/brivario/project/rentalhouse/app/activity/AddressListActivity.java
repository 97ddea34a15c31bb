/*
 * Shows the phone's contacts sorted by the first letter of their pinyin spelling. The user can
 * filter them by typed text or jump to a letter from the side bar, and the picked name and number
 * go back to the caller as the result. Contacts load only while READ_CONTACTS is held: either at
 * once from initView, or when AddressReceiver gets its broadcast after the permission request. The
 * two customer rows open CustomerESelectActivity instead, and onActivityResult passes that
 * screen's chosen customer back as this activity's own result. contasts holds the full loaded set
 * that filterData selects from.
 */
package brivario.project.rentalhouse.app.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.CustomerESelectActivity;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.phoneContact.CharacterParser;
import brivario.project.rentalhouse.app.widgets.phoneContact.ClearEditText;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactAdapter;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactModel;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactSideBar;
import brivario.project.rentalhouse.app.widgets.phoneContact.PinyinComparator;

/**
 * 联系人列表
 */
public class AddressListActivity extends BaseActivity{
    /**
     * This activity, used for the permission checks and for building intents.
     */
    private Context context = this;
    private ListView lv_contacts;
    private ContactSideBar sideBar;
    private TextView dialog;
    private ContactAdapter adapter;
    private ClearEditText ced_filter;
    private LinearLayout ll_customer,ll_customer_his;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * All loaded contacts, sorted in pinyin order. This stays null until initContacts runs.
     */
    private List<ContactModel> contasts;

    /**
     * Only these two columns are read from each phone row in loadContact.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initHead();
        initView();
        // The receiver must exist before a permission grant is broadcast, or the contacts would
        // never load on this screen.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setText(R.string.head_title_cancel);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.head_title_allAddress);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView(){

        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
        ll_customer_his = (LinearLayout) findViewById(R.id.ll_customer_history);
        ll_customer.setOnClickListener(onClickListener);
        ll_customer_his.setOnClickListener(onClickListener);

        // Contacts load at once only if permission is already held. Otherwise it is requested,
        // and AddressReceiver loads the list once it receives the broadcast.
        if(PermissionUtils.checkPermission(context,Manifest.permission.READ_CONTACTS)){
            initContacts();
        }else {
            PermissionUtils.checkAndRequestPermission(context,PermissionUtils.CODE_READ_CONTACTS);
        }


    }

    /**
     * Needs READ_CONTACTS and is reached either from initView or from AddressReceiver. It binds
     * the list, side bar and search box, and loads and sorts the contacts.
     */
    private void initContacts(){
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        lv_contacts = (ListView)findViewById(R.id.lv_contacts);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (ContactSideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(dialog);
        contasts = loadContact();
        adapter = new ContactAdapter(this,contasts);
        // Sorting here keeps rows grouped by letter, in the same order the side bar's letters
        // follow.
        Collections.sort(contasts, pinyinComparator);
        adapter = new ContactAdapter(this,contasts);
        lv_contacts.setAdapter(adapter);
        lv_contacts.setOnItemClickListener(onItemClickListener);

        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

        //输入关键字筛选联系人
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        et_address_name.addTextChangedListener(textWatcher);
    }

    /**
     * Plain public holder for a contact's name, number and ids. Every field starts as null.
     */
    public static class AddressListItem {
        public String contactName,phoneNumber;
        public Long contactid,photoid;
    }

    /**
     * Reads one entry per phone-number row, so a contact with two numbers appears twice. If the
     * query throws or returns null, the list comes back empty.
     */
    private List<ContactModel> loadContact() {

        List<ContactModel> list = new ArrayList<>();

        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();

        // 取得电话本中开始一项的光标
        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        } catch (Exception e) {

        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                //得到手机号码
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                //得到联系人名称
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                ContactModel contact = new ContactModel();
                contact.setPhoneNumber(number);
                contact.setContactName(name);

                String province = characterParser.getSelling(name);
                // The first character of the pinyin spelling becomes the section letter. For
                // example, a spelling "zhangsan" gives "Z", and an empty spelling gives "#".
                String firstName = province.isEmpty() ? "#" : province.substring(0,1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if(firstName.matches("[A-Z]")){
                    contact.setSortLetters(firstName.toUpperCase());
                }else{
                    contact.setSortLetters("#");
                }
                list.add(contact);
            }
            cursor.close();
        }

        return list;

    }

    /**
     * 根据输入框中的值来过滤联系人的ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr){
        // An empty filter shows the full list and the side bar. Otherwise a contact matches if its
        // name contains the text, its spelling starts with it, or its number starts with it.
        // Matching is case-sensitive, so "13" matches "13800…" and "zh" matches a spelling
        // "zhangsan". The side bar is hidden while a filter is active.
        List<ContactModel> filterDateList = new ArrayList<>();

        if(StringUtils.isEmpty(filterStr)){
            filterDateList = contasts;
            sideBar.setVisibility(View.VISIBLE);
        }else{
            sideBar.setVisibility(View.GONE);
            filterDateList.clear();
            for(ContactModel contact : contasts){
                String name = contact.getContactName();
                String number = contact.getPhoneNumber();
                if((name != null && name.indexOf(filterStr) != -1) ||  characterParser.getSelling(name).startsWith(filterStr)
                        || (!StringUtils.isEmpty(number)&&number.startsWith(filterStr))){
                    filterDateList.add(contact);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter now holds the filtered list, so later list positions refer to it and not to
        // contasts.
        adapter.updateListView(filterDateList);
    }

    /**
     * Both customer rows use request code 3, with customerType 0 or 1. onActivityResult reacts
     * only to code 3.
     */
    View.OnClickListener onClickListener = v -> {
            switch (v.getId()){
                case R.id.ll_customer:
                    Intent intent = new Intent(context,CustomerESelectActivity.class);
                    intent.putExtra("customerType",0);
                    startActivityForResult(intent,3);
                    break;
                case R.id.ll_customer_history:
                    Intent intent2 = new Intent(context,CustomerESelectActivity.class);
                    intent2.putExtra("customerType",1);
                    startActivityForResult(intent2,3);
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
            }
    };

    /**
     * Returns the tapped contact's name and number with RESULT_OK and closes the screen.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            //这里要利用adapter.getItem(position)来获取当前position所对应的对象
             ContactModel contact = (ContactModel)adapter.getItem(position);
             Intent intent = new Intent();
             intent.putExtra("contactName",contact.getContactName());
             intent.putExtra("phoneNumber",contact.getPhoneNumber());
             setResult(RESULT_OK,intent);
             finish();
        }
    };

    ContactSideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new ContactSideBar
            .OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            int position = adapter.getPositionForSection(s.charAt(0));
            // -1 means no row starts with that letter, and the list stays where it is.
            if(position != -1){
                lv_contacts.setSelection(position);
            }

        }
    };

    EditText et_address_name;
    /**
     * Filters in both beforeTextChanged and afterTextChanged, and strips any character found in
     * regEx. regEx is used as a plain set of characters through indexOf, not as a pattern.
     */
    TextWatcher textWatcher = new TextWatcher() {
        String regEx = "[/\\:*&@%()?<>|\"'\n\t]";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            filterData(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //过滤非法字符
            String str = s.toString();
            int len = str.length();
            int flag = 0; //标志 0：没有非法字符 1：有非法字符
            char ch = 'a';
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    ch = str.charAt(i);
                    if (regEx.indexOf(ch) >= 0) {
                        flag = 1;
                        break;
                    }
                }

                if (flag == 0) {//没有非法字符不需要过滤，只进行输入状态过滤。
                    filterData(s.toString());
                    return;
                }
                // Removes every copy of the first forbidden character and puts the cursor where it
                // first appeared. For example, "ab*c" becomes "abc" with the cursor at 2. setText
                // fires the watcher again, so any other forbidden characters are removed on later
                // passes, and the clean text is then filtered.
                int selectionIndex = str.indexOf(ch);
                str = str.replace(String.valueOf(ch), "");
                et_address_name.setText(str);
                et_address_name.setSelection(selectionIndex);
            }else{
                filterData(s.toString());
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the selected customer and its customerType (0 if absent) on to this screen's
        // caller. Any other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 3) {
            Customer customer = (Customer) data.getSerializableExtra("customer");
            int customerType = data.getIntExtra("customerType",0);
            Intent dataIntent = new Intent();
            Bundle budle = new Bundle();
            budle.putSerializable("customer",customer);
            dataIntent.putExtras(budle);
            dataIntent.putExtra("customerType",customerType);
            setResult(RESULT_OK,dataIntent);
            finish();
        }

    }

    AddressReceiver addressReceiver = null;
    private void registeReceiver(){
        addressReceiver = new AddressReceiver();
        // Listens for the same action string that AddressReceiver switches on.
        super.registerReceiver(addressReceiver, "brivario.project.rentalhouse.app.utils.READ_CONTACTS");
    }

    /**
     * 获得读取联系人权限后重新加载联系人
     */
    private class AddressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action      = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.READ_CONTACTS":
                    // 加载联系人并显示
                    initContacts();
                    break;
                default:
                    break;
            }
        }
    }
}
