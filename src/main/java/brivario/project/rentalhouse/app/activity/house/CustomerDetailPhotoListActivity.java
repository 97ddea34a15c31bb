/*
 * Shows a read-only grid of the pictures passed in the intent under "pictureList", with the add
 * and delete controls hidden. Tapping a picture opens ViewBigImageActivity with the whole list and
 * the tapped position. Every click listener in this screen shares one handler, which only finishes
 * the activity.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.CustomerPhotoAdapter;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;

public class CustomerDetailPhotoListActivity extends BaseActivity{
    GridView listView;
    LinearLayout ll_add;
    EmptyStatusView esv_empty;
    RelativeLayout ll_delete;
    TextView tv_empty_add;
    TextView tv_checkNum;
    TextView tv_delete;
    String customerId = null;
    List<Picture> pictureList = null;
    CustomerPhotoAdapter adapter = null;

    boolean deleteModel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);
        initHead();
        listView = (GridView) findViewById(R.id.gv_photo_list);
        ll_add = (LinearLayout)this.findViewById(R.id.ll_add);
        esv_empty = (EmptyStatusView) findViewById(R.id.esv_empty);
        ll_delete = (RelativeLayout) findViewById(R.id.ll_delete);
        tv_empty_add = (TextView)findViewById(R.id.tv_empty_add);
        tv_checkNum = (TextView)findViewById(R.id.tv_checkNum);
        tv_delete = (TextView)findViewById(R.id.tv_delete);

        // The list comes straight from the intent extra and is handed to the adapter without a
        // copy being made here.
        pictureList = (List<Picture>) getIntent().getSerializableExtra("pictureList");

        ll_add.setVisibility(View.GONE);
        // The grid switches to esv_empty by itself whenever the adapter reports no items.
        listView.setEmptyView(esv_empty);
        adapter = new CustomerPhotoAdapter(this,pictureList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // ll_add, tv_empty_add, tv_delete and the head buttons all share onClickListener, so any
        // of them closes the screen.
        ll_add.setOnClickListener(onClickListener);
        tv_empty_add.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
        ll_delete.setVisibility(View.GONE);
    }

    /**
     * The clicked view is not checked, so every click that reaches this listener ends the
     * activity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle b = new Bundle();
            int seleect = 2;
            // The viewer receives the "select" value, the tapped position and the full image list,
            // so it opens on the picture that was tapped.
            b.putInt("select", seleect);
            b.putInt("position",position);
            // The cast is needed for Bundle.putSerializable, and it holds because the list was
            // read back with getSerializableExtra.
            b.putSerializable("images", (Serializable) pictureList);
            Intent intent = new Intent(CustomerDetailPhotoListActivity.this, ViewBigImageActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        }
    };

    @Override
    public void initHead() {
        super.initHead();

        this.tv_head_left.setText(R.string.head_title_back);
        // The right button is hidden, so the listener set on it below is never reached by a tap.
        this.btn_head_right.setVisibility(View.GONE);
        this.tv_head_middle.setText(R.string.head_title_photo);
        this.ll_head_left.setOnClickListener(onClickListener);
        this.btn_head_right.setOnClickListener(onClickListener);
    }
}
