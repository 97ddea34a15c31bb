/*
 * Shows the strings passed in the "list" extra, with the adapter also given the "itemName" extra.
 * It returns the tapped position as the "index" extra with RESULT_OK. Tapping the header's left
 * area closes the screen without setting a result.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.SelectReadingAdapter;

public class SelectReadingActivity extends BaseActivity {
    ListView lv_select;
    SelectReadingAdapter adapter;
    List<String> list;
    String itemName = null;
    /**
     * Also attached to btn_head_right, but only the ll_head_left id finishes the screen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_head_left) {
                finish();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            Intent intent = new Intent();
            // The position is an index into the list the caller passed in, so the caller maps it
            // back to its own item.
            intent.putExtra("index", position);
            setResult(RESULT_OK, intent);

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_select);
        // Read before initHead, because the adapter is built there from list and itemName.
        list = (List<String>) getIntent().getSerializableExtra("list");
        itemName = getIntent().getStringExtra("itemName");
        initHead();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_selectReading);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);

        lv_select = (ListView) findViewById(R.id.lv_select);
        lv_select.setOnItemClickListener(onItemClickListener);

        adapter = new SelectReadingAdapter(this, list, itemName);
        lv_select.setAdapter(adapter);
    }

    void initData() {

    }

}
