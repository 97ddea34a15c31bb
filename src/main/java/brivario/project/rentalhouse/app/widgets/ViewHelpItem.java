/*
 * Shows one help category as a header with an icon and title, above a list of its sub-entries that
 * starts collapsed to the first two. setHelp splits the category's sub-entries into tops and mores
 * and fills helps, which is the list the adapter draws. Tapping the header rebuilds helps from
 * those two lists, rotates the arrow and flips the category's expend flag. Tapping a row opens
 * DetailActivity for that entry. setHelp must run before the header is tapped, because the header
 * listener reads parent.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.me.CustomServiceActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.Help;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;

public class ViewHelpItem extends RelativeLayout {

    private LinearLayout ll_left;
    private ImageView iv_icon;
    private TextView tv_title;
    private ImageView iv_arrow;
    private RecyclerView rv_helps;
    /**
     * Holds at most the first two sub-entries, while mores holds every sub-entry after them;
     * setHelp is the only code that fills either list.
     */
    private List<Help> tops = new ArrayList<>();
    private List<Help> mores = new ArrayList<>();
    /**
     * This list object is the adapter's data, so it is changed in place and followed by
     * notifyDataSetChanged. Assigning a new list would cut it off from the adapter.
     */
    private List<Help> helps;
    private CommonAdapter adapter;
    private Help parent;

    private Context context;

    public ViewHelpItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ViewHelpItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context)
                .inflate(R.layout.view_help_item, this, true);
        ll_left = findViewById(R.id.ll_left);
        iv_icon = findViewById(R.id.iv_icon);
        tv_title = findViewById(R.id.tv_title);
        iv_arrow = findViewById(R.id.iv_arrow);
        rv_helps = findViewById(R.id.rv_helps);

        helps = new ArrayList<>();
        adapter = new CommonAdapter(context, helps, R.layout.item_help) {
            @Override
            public void convert(BaseViewHolder helper, Object item) {
                helper.setText(R.id.tv_title, ((Help) item).getTitle());
            }
        };
        rv_helps.setLayoutManager(new LinearLayoutManager(context));
        rv_helps.setAdapter(adapter);
        rv_helps.setNestedScrollingEnabled(false);

        // Toggles between the first two entries and the full list
        ll_left.setOnClickListener((v) -> {
            helps.clear();
            helps.addAll(tops);
            // The flag is read before it is flipped at the end. Example with five sub-entries:
            // while collapsed the list shows 2 rows, one tap shows all 5 with the arrow up, and
            // the next tap shows 2 again.
            if (!parent.isExpend()) {
                helps.addAll(mores);
                AnimatorUtils.rotateArrow(iv_arrow, AnimatorUtils.AnimationUp);
            } else {
                AnimatorUtils.rotateArrow(iv_arrow, AnimatorUtils.AnimationDown);
            }
            adapter.notifyDataSetChanged();
            // The flip comes after the rebuild, so the check above always sees the state from
            // before the tap.
            parent.setExpend(!parent.isExpend());
        });

        adapter.setOnItemClickListener((view, holder, position) -> {
            // The position indexes helps, the list the adapter draws, so it picks the row that was
            // tapped.
            Help sub = helps.get(position);
            Intent intent = new Intent(context, DetailActivity.class);
            // Config.isDebug chooses the debug or release host prefix, and the help id is appended
            // to it.
            intent.putExtra("id", Config.isDebug ? CustomServiceActivity.HOSTHELPVIEW_DEBUG + sub.getHelpId() : CustomServiceActivity.HOSTHELPVIEW_RELEASE + sub.getHelpId());
            intent.putExtra("title", sub.getTitle());
            context.startActivity(intent);
        });
    }

    public void setHelp(Help help) {
        this.parent = help;
        List<Help> ls = help.getSubHelp();
        // Example with four entries: indices 0 and 1 go to tops, and 2 and 3 go to mores. With two
        // or fewer, all go to tops and mores stays empty, so a header tap only turns the arrow.
        if (ls.size() > 2) {
            for (int i = 0; i < ls.size(); i++) {
                if (i < 2) {
                    tops.add(ls.get(i));
                } else {
                    mores.add(ls.get(i));
                }
            }
        } else {
            tops.addAll(ls);
        }
        helps.addAll(tops);
        // For a hot value of 0, the icon is first decoded from the cached file under this help id;
        // decodeFile gives null if that file is not there. The download callback then decodes the
        // same path again. Any other hot value sets only the fixed hot background and leaves the
        // title as the layout has it.
        if (help.getHot() == 0) {
            String path =  PictureUtils.getPicFileDirectoryPath(context) + help.getHelpId() + "/icon.png";
            iv_icon.setImageBitmap(BitmapFactory.decodeFile(path));
            XUtilsService.getInstance().downloadImagesByUrl(path, help.getIconUrl(),
                    (AppApi.AppApiResponse response) -> iv_icon.setImageBitmap(BitmapFactory.decodeFile(path))
            );

            tv_title.setText(help.getTitle());
        } else {
            iv_icon.setBackgroundResource(R.drawable.ic_help_hot);
        }
        adapter.notifyDataSetChanged();
    }
}
