/*
 * Lets the user pick an owner's name and phone number, either from the device's phone contacts or
 * from the owner list opened in OwnerESelectActivity, and returns the pair to the caller under the
 * extras "ownerName" and "mobleNumber". onCreate builds the header and then calls initView, which
 * loads contacts only when READ_CONTACTS is already granted. Otherwise initView requests the
 * permission, and AddressReceiver calls initContacts when the matching broadcast arrives.
 * initContacts reads each phone row, tags it with an upper-case first pinyin letter or "#", sorts
 * by PinyinComparator and binds the list. The search box and the side letter bar then filter and
 * scroll over that same contasts list, and the owner-list row is shown only when the local owner
 * table holds at least one record.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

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
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.phoneContact.CharacterParser;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactAdapter;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactModel;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactSideBar;
import brivario.project.rentalhouse.app.widgets.phoneContact.PinyinComparator;

public class OwnerPSelectActivity extends BaseActivity {

    private ContactAdapter adapter;
    private LinearLayout ll_owner_house;
    private EditText et_address_name;
    private Context context = this;
    private CharacterParser characterParser;
    /**
     * Full contact list built once by initContacts. filterData reads from it, and with an empty
     * filter it sorts this same list in place.
     */
    private List<ContactModel> contasts;
    private PinyinComparator pinyinComparator;
    private ListView lv_contacts;
    private TextView dialog;
    private ContactSideBar sideBar;

    /**
     * Only the display name and number columns are requested; loadContact looks both up by column
     * name on the returned cursor.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_pselect);
        initHead();
        initView();
        // Runs after initView because it uses ll_owner_house, which initView looks up.
        checkOwners();
        // Registering here lets initContacts run later, when the READ_CONTACTS broadcast arrives
        // after the permission request made in initView.
        registeReceiver();
    }



    @Override
    public void initHead() {
        super.initHead();
        ll_head_left.setOnClickListener(onClickListener);
        tv_head_middle.setText(R.string.text_owner_select_title);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        ll_owner_house = (LinearLayout) findViewById(R.id.ll_owner_house);
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        // Without the permission, the list gets no adapter and the letter bar and search box get
        // no listeners until the broadcast path calls initContacts.
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
            initContacts();
        } else {
            PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_READ_CONTACTS);
        }
    }

    private void initContacts() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (ContactSideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(dialog);
        contasts = loadContact();
        adapter = new ContactAdapter(this, contasts);
        // Sorts contasts in place by pinyin before the adapter that is bound to the ListView is
        // created.
        Collections.sort(contasts, pinyinComparator);
        adapter = new ContactAdapter(this, contasts);
        lv_contacts.setAdapter(adapter);
        lv_contacts.setOnItemClickListener(onItemClickListener);
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
        // The text watcher is attached only here, so typing filters nothing until contacts have
        // loaded.
        et_address_name.addTextChangedListener(textWatcher);
    }

    /**
     * With any owners in OwnerDao, the row that opens the owner list is shown and wired. With zero
     * owners it is hidden and its click listener is removed.
     */
    private void checkOwners() {
        long ownercount = OwnerDao.getOwnerCount();
        if (ownercount > 0) {
            ll_owner_house.setVisibility(View.VISIBLE);
            ll_owner_house.setOnClickListener(onClickListener);
        } else {
            ll_owner_house.setVisibility(View.GONE);
            ll_owner_house.setOnClickListener(null);
        }
    }

    /**
     * Builds one ContactModel per row of the phone data table, so a contact with two numbers
     * yields two entries. An exception from the query is swallowed, which leaves the cursor null
     * and the returned list empty.
     */
    private List<ContactModel> loadContact() {
        List<ContactModel> MobileContacts = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = null;

        try {
            phoneCursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONES_PROJECTION, null, null, null);
        } catch (Exception e) {

        }

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //获取电话号码
                String phoneNumber = phoneCursor
                        .getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                //获取联系人姓名
                String contactName = phoneCursor
                        .getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                ContactModel contactModel = new ContactModel();
                contactModel.setPhoneNumber(phoneNumber);
                contactModel.setContactName(contactName);

                //汉字转换成拼音
                String pinyin = characterParser.getSelling(contactName);
                // The sort key is the first character of the pinyin spelling, upper-cased. For
                // example, a spelling starting with z gives "Z", while a spelling starting with a
                // digit gives a digit, which fails the [A-Z] test below and is filed under "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();


                if (sortString.matches("[A-Z]")) {
                    contactModel.setSortLetters(sortString.toUpperCase());
                } else {
                    contactModel.setSortLetters("#");
                }

                MobileContacts.add(contactModel);
            }
            // Closed only after every row has been read.
            phoneCursor.close();
        }
        return MobileContacts;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 输入的过滤内容
     */
    private void filterData(String filterStr) {
        List<ContactModel> filterDateList = new ArrayList<>();

        // With an empty filter, the whole list and the letter bar are shown. Otherwise the bar is
        // hidden and a contact matches when the filter occurs anywhere in its name or when the
        // name's pinyin spelling starts with it. For example, "zh" matches a name spelled
        // "zhang...", but "ang" matches only if "ang" appears in the name itself.
        if (StringUtils.isEmpty(filterStr)) {
            // Aliases contasts rather than copying it, so the sort below reorders the full list
            // itself.
            filterDateList = contasts;
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
            filterDateList.clear();
            for (ContactModel sortModel : contasts) {
                String name = sortModel.getContactName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter receives the filtered list, while contasts keeps every contact for the next
        // filter.
        adapter.updateListView(filterDateList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the owner list opened from ll_owner_house. The name and number it
        // returns are passed straight back to this screen's caller under the same keys, and this
        // screen then closes as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String ownerName = data.getStringExtra("ownerName");
                    String mobleNumber = data.getStringExtra("mobleNumber");

                    Intent intent = new Intent();
                    intent.putExtra("ownerName", ownerName);
                    intent.putExtra("mobleNumber", mobleNumber);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Shared by the header back button and the owner-list row, told apart by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_owner_house:
                    Intent intent = new Intent(context, OwnerESelectActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;

            }
        }
    };

    /**
     * 选中联系人后返回姓名和电话
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes the adapter's current list, which may be the filtered one, so the
            // item is read from the adapter rather than from contasts.
            ContactModel sortModel = (ContactModel) adapter.getItem(position);

            Intent intent = new Intent();
            //将租售人名字 和 电话通过intent传到上一个页面
            intent.putExtra("ownerName", sortModel.getContactName());
            intent.putExtra("mobleNumber", sortModel.getPhoneNumber());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 触摸右侧字母栏时跳转到对应位置
     */
    ContactSideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new ContactSideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            //该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            // A result of -1 leaves the list scrolled where it is.
            if (position != -1) {
                lv_contacts.setSelection(position);
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        // Characters the search box rejects. afterTextChanged looks each typed character up here
        // with indexOf, so the string acts as a plain character set, not as a regular expression.
        String regEx = "[/\\:*&@%()?<>|\"'\n\t]";

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Filters on the text as it stood before the edit; afterTextChanged then filters again
            // on the edited text.
            filterData(s.toString());
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {

            String inputStr = editable.toString();
            int len = inputStr.length();
            if (len > 0) {
                int index = 0;
                char currentChar = 'a';
                boolean flag = false;
                // Finds the first input character listed in regEx. If there is none, the list is
                // filtered; otherwise every occurrence of that character is removed and the text
                // is reset. Resetting fires this watcher again, so each kind of rejected character
                // is stripped on a later pass. For example, "a*b*" becomes "ab" with the cursor at
                // index 1, where the first '*' stood.
                for (int i = 0; i < len; i++) {
                    currentChar = inputStr.charAt(i);
                    index = regEx.indexOf(currentChar);
                    if (index >= 0) {
                        flag = true;
                        break;
                    }
                }
                if (flag == false) {
                    filterData(editable.toString());
                } else {
                    int currentIndex = inputStr.indexOf(currentChar);
                    String modifiedStr = inputStr.replace(String.valueOf(currentChar), "");
                    et_address_name.setText(modifiedStr);
                    et_address_name.setSelection(currentIndex);
                }
            } else {
                // Empty input goes straight to filterData, which restores the full list and the
                // letter bar.
                filterData(editable.toString());
            }
        }
    };

    AddressReceiver addressReceiver = null;

    /**
     * Reacts only to the READ_CONTACTS action; any other action falls to the default branch and
     * does nothing.
     */
    private class AddressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.READ_CONTACTS":
                    //获得通讯录权限后加载联系人
                    initContacts();
                    break;
                default:
                    break;
            }
        }
    }

    private void registeReceiver() {
        addressReceiver = new AddressReceiver();
        // Uses BaseActivity's two-argument registerReceiver with the single action this receiver
        // handles.
        super.registerReceiver(addressReceiver, "brivario.project.rentalhouse.app.utils.READ_CONTACTS");
    }
}
