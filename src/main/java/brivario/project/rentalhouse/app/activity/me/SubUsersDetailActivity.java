/*
 * Shows one sub-user's login, name, role, houses and per-module permissions, looked up by the
 * subUserId extra. The record is read from SubUsersDao on a worker thread and then written into
 * the views on the UI thread. Because of this, initView must run before initData, as it does in
 * onCreate.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.SubUsersDao;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;

public class SubUsersDetailActivity extends BaseActivity{
    TextView tv_login;
    TextView tv_name;
    TextView tv_authority;
    TextView tv_house;
    LinearLayout ll_authority;
    TextView tv_login_name;
    int subUserId;
    SubUsers subUsers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which goes to the DAO lookup like any other id.
        subUserId = getIntent().getIntExtra("subUserId", 0);
        setContentView(R.layout.activity_me_subusers_detail);

        initHead();
        initView();
        initData();
    }
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_look_authority);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView(){
        ll_authority= (LinearLayout) findViewById(R.id.ll_authority);
        tv_login=(TextView)findViewById(R.id.tv_login);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_login_name=(TextView)findViewById(R.id.tv_login_name);
        tv_authority=(TextView)findViewById(R.id.tv_authority);
        tv_house=(TextView)findViewById(R.id.tv_house);
    }
    void initData(){
        // The DAO read runs off the main thread; every view update is posted back through
        // runOnUiThread.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                subUsers= SubUsersDao.getById(subUserId);
                // When no record exists for the id, the screen closes without filling any view.
                if(subUsers==null){
                    finish();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_login.setText(subUsers.getLoginName());
                        // The header login field and the login-name row both show the same login
                        // name.
                        tv_login_name.setText(subUsers.getLoginName());
                        tv_name.setText(subUsers.getNickName());
                        tv_authority.setText(subUsers.getRoleName());
                        tv_house.setText(subUsers.getHouseNames());
                        if(subUsers.subUsersOperationList!=null)
                        for(SubUsersOperation subUsersOperation: subUsers.subUsersOperationList){
                            View view= LayoutInflater.from(SubUsersDetailActivity.this).inflate(R.layout.item_me_subusers_detail, null);
                            TextView houseView=(TextView)view.findViewById(R.id.tv_house);
                            TextView authorityView=(TextView)view.findViewById(R.id.tv_authority);
                            houseView.setText(subUsersOperation.getModule()+":");
                            authorityView.setText(subUsersOperation.getOperation());
                            ll_authority.addView(view);
                        }

                    }
                });

            }
        });
        thread.start();
    }
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };

}
