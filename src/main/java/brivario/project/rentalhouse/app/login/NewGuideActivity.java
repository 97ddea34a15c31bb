/*
 * Builds a full-screen guide in code, with no layout file: a ViewPager fills a FrameLayout, and a
 * skip label at the top right and an enter button near the bottom sit over it. The page texts come
 * from pages(), which subclasses override, so the same screen serves other guides. The enter
 * button starts hidden unless there is exactly one page, and the page-change listener shows it
 * when the last page is selected. Both buttons end in leave(), which branches on the type read in
 * onCreate.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import brivario.project.rentalhouse.app.R;

/**
 * Guide pages of the new features, swiped through one by one. The last page has the enter button;
 * "skip" leaves at once. Extra "type": 0 when shown at the first start (leaving opens the login
 * screen), 1 when opened from "About" (leaving just closes the guide).
 */
public class NewGuideActivity extends FragmentActivity {

    /**
     * Read once from the "type" extra in onCreate, defaulting to 0 when the extra is missing;
     * leave() decides on it.
     */
    private int type;

    /** Title and text of each page. */
    protected String[][] pages() {
        // Each row is {title, text}, and every row needs both entries because instantiateItem
        // reads index 0 and 1; the row count is the page count.
        return new String[][]{
                {"账单一键发送", "微信、短信、纸质账单随心发，租客在线查看"},
                {"收支自动记账", "到账即记账，报表一目了然"},
                {"到期提醒不遗漏", "租约到期、收租日自动提醒"}};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        final String[][] pages = pages();
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        final ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView skip = new TextView(this);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        // 16 dp converted to pixels; for example, at density 3 pad is 48 px, which gives the enter
        // button 96 px of side padding and 24 px at the top and bottom.
        int pad = (int) (16 * density);
        skip.setPadding(pad, pad, pad, pad);
        skip.setOnClickListener(v -> leave());
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        final TextView enter = new TextView(this);
        enter.setText(type == 0 ? "立即体验" : "我知道了");
        enter.setGravity(Gravity.CENTER);
        enter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        enter.setTextColor(ContextCompat.getColor(this, R.color.main_color));
        enter.setBackgroundColor(Color.WHITE);
        enter.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        // onPageSelected fires only when the page changes, so a single page must show the button
        // from the start; with zero pages it stays hidden and only skip can leave.
        enter.setVisibility(pages.length == 1 ? View.VISIBLE : View.GONE);
        enter.setOnClickListener(v -> leave());
        FrameLayout.LayoutParams enterLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        enterLp.bottomMargin = (int) (60 * density);
        root.addView(enter, enterLp);
        setContentView(root);

        // Pages are plain TextViews built on demand, and isViewFromObject depends on
        // instantiateItem returning the view itself as the key.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(NewGuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.WHITE);
                page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                page.setLineSpacing(0, 1.5f);
                // Title, a blank line, then the text.
                page.setText(pages[position][0] + "\n\n" + pages[position][1]);
                // Placeholder art: one solid colour per page.
                page.setBackgroundColor(ContextCompat.getColor(NewGuideActivity.this,
                        position % 2 == 0 ? R.color.main_color : R.color.GreenDark));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes pages the pager no longer keeps, so the container does not keep
                // collecting old views as the user swipes.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 pages the button shows only at position 2, and it hides again when the
                // user swipes back.
                enter.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void leave() {
        // Only the first-start guide opens the login screen; when opened from About, finishing
        // simply returns to the screen underneath.
        if (type == 0) {
            startActivity(new Intent(this, AppLoginActivity.class));
        }
        finish();
    }
}
