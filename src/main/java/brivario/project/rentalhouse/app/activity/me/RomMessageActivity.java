/*
 * Shows system notices by first listing the ones saved in the local xUtils database, then fetching
 * more from the server on a worker thread. The request passes the newsId of the newest saved
 * notice, or "0" when none are stored. A successful response is parsed into bean and saved to the
 * database. The response is then handed to a main-thread handler, which appends the new notices to
 * the adapter or reports the error. Tapping a row opens DetailActivity with that notice's web URL
 * plus the access token, and its title, description and image.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.adapter.RomMessageAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RomNoticeApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.entity.ListNoticeBean;
import brivario.project.rentalhouse.app.entity.NoticeBean;

public class RomMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener{


    private ListView rom_lv;
    /**
     * Written by the request thread after a successful parse, and read by the handler only on its
     * success branch.
     */
    private ListNoticeBean bean;
    private RomMessageAdapter adapter;
    /**
     * Stays null if the local query throws, which makes init request with "0".
     */
    List<NoticeBean>list=null;
    private DbManager mDbutils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rom_layout);
        init();
    }

    private void init(){
        initHead();
        mDbutils = DataBaseHelper_Find.getDbUtils();
        adapter = new  RomMessageAdapter(this);
        rom_lv = (ListView) findViewById(R.id.activity_rom_lv);
        try {
            // orderBy with true sorts publishDate descending, so the first row is the newest saved
            // notice.
            list=mDbutils.selector(NoticeBean.class).orderBy("publishDate",true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(list!=null&&list.size()>0){
            adapter.setData(list);
            // The newest saved notice's newsId is passed as the request's id; with nothing stored,
            // "0" is passed instead.
            requestRomMessage(list.get(0).newsId+"");
        }else {
            requestRomMessage( "0" );
        }

        // Only the left icon closes the screen, because the click listener compares the clicked
        // view with iv_head_left.
        iv_head_left.setOnClickListener(onClickListener);
        tv_head_left.setText("返回");
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("系统公告");
        rom_lv.setAdapter(  adapter );
        rom_lv.setOnItemClickListener( this);

    }
    @Override
    public void initHead() {
        super.initHead();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v==iv_head_left) {
                finish();
            }
        }
    };


    /**
     * msg.obj holds the response from requestRomMessage. On "SUCCESS" with code 1 the freshly
     * parsed notices are appended; otherwise handleError gets the response. The progress dialog is
     * closed in both cases.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                AppApi.AppApiResponse messageItem = (AppApi.AppApiResponse) msg.obj;
                if ("SUCCESS".equals(messageItem.resultCode)) {
                    switch (msg.what) {
                        case 1:
                            adapter.addData(bean.getList());
                            break;
                    }

                }else {
                    handleError( messageItem );
                }
                closeProcessDialog();

        }
    };

    public void requestRomMessage(final String NoticeId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse message = RomNoticeApi.getRomNoticeList(NoticeId);
                // Only a successful response is parsed and saved; a failed one is still forwarded
                // so the handler can report it.
                if ("SUCCESS".equals(message.resultCode)) {
                    bean = RomNoticeApi.parseRomNotice(message.content.toString());
                    try {
                        if (bean.getList()!=null){
                            // Storing the notices makes the next launch show them from the
                            // database and send the newest one's id.
                            mDbutils.save(bean.getList());//保存消息到数据库
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // The message is sent after bean is set, so the handler sees the new list.
                Message msg = handler.obtainMessage(1);
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The notice's web URL becomes the "id" extra, with the current access token appended as a
        // token query parameter.
        String id1 = adapter.getItem(position).getWebURL();
        Intent intent = new Intent(this, DetailActivity.class);
        // The activity is started through the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id1+ "?token=" + Config.getAccessToken());
        intent.putExtra("title", adapter.getItem(position).getTitle());
        intent.putExtra("description", adapter.getItem(position).getDescription());
        intent.putExtra("imageUrl",adapter.getItem(position).getImageURL());
        getApplicationContext().startActivity(intent);
    }
}
