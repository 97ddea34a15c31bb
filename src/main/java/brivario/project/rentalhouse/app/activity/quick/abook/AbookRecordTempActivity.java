/*
 * Records one account-book entry on two tabbed pages, one building an entry of type 1 and one of
 * type 3, and saves whichever page is in use. Pressing save asks that page's fragment for its
 * entry, and saveOrUpdateAbook picks add or update by whether the entry already has an id. Both
 * paths run the server call and the local database write on a background thread, then post the
 * response to handler. The handler reports the outcome, broadcasts a change action, and then
 * either finishes or clears the page for another entry when isSaveAgain is set.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.fragment.index.AbookRecordTempFragment;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

/**
 * 添加简单账目的界面
 * 增加ViewPage，实现添加收支
 */
@ContentView(R.layout.activity_abook_record_temp)
public class AbookRecordTempActivity extends BaseFragmentActivity {

    /**
     * Tab labels in page order: index 0 is the type 1 page and index 1 the type 3 page, matching
     * the order of mFragments.
     */
    private String[] titles = new String[]{"收入","支出"};
    private Context context = this;
    private TabLayout mTabLayout;
    private FragmentAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    private AbookRecordTempFragment incomeFragment;
    private AbookRecordTempFragment expendFragment;
    private CustomViewPager vp_show;
    /**
     * Entry type of the page in use, 1 or 3; both the save button and the save-again reset pick
     * their fragment from it.
     */
    private int abookType = 1;
    private AccountBook accountBook;
    /**
     * Set only on the add path; when true, a successful save keeps the activity open and resets
     * the page instead of finishing. Any failure clears it.
     */
    private boolean isSaveAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Entry handed in by the caller; null means a new entry is being recorded.
        accountBook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("记一笔");
        btn_head_right.setText(R.string.save);

    }

    private void initView() {
        mTabLayout = findViewById(R.id.table_layout);
        int position = 0;

        AccountBook abIncome = new AccountBook();
        AccountBook abExpend = new AccountBook();
        // With an existing entry, both pages start from clones of it, each forced to its own type,
        // and the tab opens on the page matching the original type: type 1 opens page 0, any other
        // type opens page 1.
        if (accountBook != null) {
            abIncome = (AccountBook)accountBook.clone();
            abExpend = (AccountBook)accountBook.clone();
            position = accountBook.getType()==1? 0:1;
            abIncome.setType(1);
            abExpend.setType(3);
        }else{
            // Without one, each page's blank entry is initialised for its own type through
            // getNewAccountBook.
            abIncome.getNewAccountBook(1);
            abExpend.getNewAccountBook(3);
        }
        incomeFragment = AbookRecordTempFragment.newInstance(abIncome);
        expendFragment = AbookRecordTempFragment.newInstance(abExpend);
        mFragments.add(incomeFragment);
        mFragments.add(expendFragment);
        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(vp_show);        //mTabLayout和ViewPager绑定
        vp_show.setCurrentItem(position);
        // Focus goes to the type 1 page after one second, whichever page was opened first.
        new Handler().postDelayed(() -> {
            incomeFragment.setFocus();
        },1000);

        vp_show.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Page 0 maps to type 1 and any other page to type 3; the value is updated from
                // the scroll callbacks.
                abookType = position==0?1:3;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(value = {R.id.ll_head_left,R.id.btn_head_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                // Returns early when AppUtils reports a fast double click, so one press cannot
                // start two saves.
                if(AppUtils.isFastDoubleClick()) return;
                AbookRecordTempFragment recordTempFragment = abookType==1? incomeFragment : expendFragment;
                AccountBook abook = recordTempFragment.getAbook();
                // A null entry from the fragment stops the save here, with no dialog or message
                // shown by this method.
                if(abook == null) return;
                saveOrUpdateAbook(abook,false);
                break;
        }
    }

    public void saveOrUpdateAbook(AccountBook abook,boolean isSaveAgain){
        // An empty or null id means the entry has never been stored, so it goes to addAbook;
        // otherwise it goes to updateAbook. The isSaveAgain flag is recorded only for adds.
        if(TextUtils.isEmpty(abook.getId())){
            this.isSaveAgain = isSaveAgain;
            addAbook(abook);
        }else{
            updateAbook(abook);
        }
    }

    private void addAbook(final AccountBook accountBook) {

        showProcessDialog(null);

        new Thread(() -> {

            AppApi.AppApiResponse response = AbookApi.addABook(accountBook);
            if ("SUCCESS".equals(response.resultCode)) {
                // The new id is read from the FeeId field of the server response before the local
                // save, so the local row carries the same id.
                accountBook.setId(AppUtils.getStrByJson(response.content, "FeeId"));
                if (!AbookDao.save(accountBook)) {
                    // A failed local save is turned into a DbException result, so the handler
                    // shows an error even though the server accepted the entry.
                    response.resultCode = "DbException";
                    isSaveAgain = false;
                }else{
                    Config.setLastReceiptPathName(accountBook.getReceiptPathName(), "temp");
                }
                // For save-again the id is cleared, so the same object would be treated as a new
                // entry on its next save.
                if(isSaveAgain) accountBook.setId("");
            }

            // Message what 1 tells the handler this was an add; updateAbook sends 2.
            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    private void updateAbook(final AccountBook accountBook) {

        showProcessDialog(null);

        new Thread(() -> {

            AppApi.AppApiResponse response = AbookApi.updateAbook(accountBook);
            if ("SUCCESS".equals(response.resultCode)) {
                // Same local write and receipt-path handling as the add path, but the existing id
                // is kept.
                if (!AbookDao.update(accountBook)) {
                    response.resultCode = "DbException";
                }else{
                    Config.setLastReceiptPathName(accountBook.getReceiptPathName(), "temp");
                }
            }

            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog shown before the thread started is closed first, whatever the
            // result.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        Tools.Toast_S("添加成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd");
                        break;
                    case 2:
                        Tools.Toast_S("修改成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate");
                        break;
                }
                // RESULT_OK is set after every successful add or update, including save-again,
                // where the activity stays open.
                setResult(RESULT_OK);

                if (isSaveAgain) {
                    isSaveAgain = false;
                    // Only the page currently in use is reset.
                    if(abookType == 1){
                        incomeFragment.resetData();
                    }else{
                        expendFragment.resetData();
                    }
                } else {
                    finish();
                }
            } else {
                isSaveAgain = false;
                handleError(response);
            }
        }
    };
}
