/*
 * Builds a full-screen black pager of pictures in code, from one path or URL or from a list of
 * pictures. Each page is an ImageView made on demand and loaded with Glide, from a local file when
 * it exists and from the string otherwise. A page change updates the top counter, and the
 * operation button broadcasts the pager's current index. The static references are set in onCreate
 * and cleared in onDestroy only by the instance that still owns them.
 */
package brivario.project.rentalhouse.app.widgets.viewbigimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.entity.Picture;

/**
 * Full-screen picture viewer. Extras: "singlePicPath" (one local path or URL), or "images" (a
 * List of Picture) with the start "position"; "from" = 1 (pictures of the web plugin) adds an
 * operation button that broadcasts "fdhPhotoOperation" with the index shown as "current". A tap
 * on the picture closes the viewer. While it is open, activity and tv_operation point at it, for
 * the plugin's waiting dialog and button menu.
 */
public class ViewBigImageActivity extends BaseFragmentActivity {

    /**
     * Static so code outside the activity can reach the open viewer; they hold on to the activity
     * until onDestroy clears them.
     */
    public static Activity activity;
    public static TextView tv_operation;

    /**
     * One path or URL per page, in page order; both the pager's count and the counter read it.
     */
    private final List<String> sources = new ArrayList<>();
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        String single = intent.getStringExtra("singlePicPath");
        int position = intent.getIntExtra("position", 0);
        // A single path wins over the list; the position extra is still read but is clamped to 0
        // below.
        if (!TextUtils.isEmpty(single)) {
            sources.add(single);
        } else {
            @SuppressWarnings("unchecked")
            List<Picture> images = (List<Picture>) intent.getSerializableExtra("images");
            if (images != null) {
                for (Picture p : images) {
                    String path = p.getPath();
                    // Uses the local path when the file is still there; otherwise the picture's
                    // uploaded URL.
                    sources.add(!TextUtils.isEmpty(path) && new File(path).exists() ? path : p.getWxutUrl());
                }
            }
        }

        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        tvIndex = new TextView(this);
        tvIndex.setTextColor(Color.WHITE);
        tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams indexLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indexLp.topMargin = (int) (24 * density);
        root.addView(tvIndex, indexLp);

        tv_operation = new TextView(this);
        tv_operation.setText("操作");
        tv_operation.setTextColor(Color.WHITE);
        tv_operation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (16 * density);
        tv_operation.setPadding(pad, pad, pad, pad);
        // Without from = 1 the button is GONE, so it takes no space and gets no taps.
        tv_operation.setVisibility(intent.getIntExtra("from", 0) == 1 ? View.VISIBLE : View.GONE);
        root.addView(tv_operation, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return sources.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                ImageView imageView = new ImageView(ViewBigImageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                String source = sources.get(pos);
                // A null or missing path is handed to Glide as the string itself, so a URL loads
                // over the network.
                Glide.with(ViewBigImageActivity.this)
                        .load(source != null && new File(source).exists() ? new File(source) : source)
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
                // Pages the pager drops are removed here; they are made again when the user
                // scrolls back to them.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                showIndex(pos);
            }
        });
        tv_operation.setOnClickListener(v -> {
            Intent broadcast = new Intent("fdhPhotoOperation");
            broadcast.putExtra("current", pager.getCurrentItem());
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        });
        // Clamps the start into the list. Position 7 with 3 sources gives 2; with no sources, min
        // gives -1 and max lifts it to 0.
        int start = Math.max(0, Math.min(position, sources.size() - 1));
        pager.setCurrentItem(start, false);
        showIndex(start);
    }

    private void showIndex(int pos) {
        // Shows, for example, "2/5" for page index 1 of 5; with one picture or none the counter
        // stays blank.
        tvIndex.setText(sources.size() > 1 ? (pos + 1) + "/" + sources.size() : "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears them only if no newer viewer has taken them over meanwhile; otherwise that viewer
        // would lose its references.
        if (activity == this) {
            activity = null;
            tv_operation = null;
        }
    }
}
