/*
 * Feeds a horizontally scrolling RecyclerView with one full-width picture per page and reports
 * clicks to an OnItemClickListener. getItemCount claims Integer.MAX_VALUE items for any non-empty
 * list, and onBindViewHolder wraps the position onto the list, so the pictures repeat without end.
 */
package brivario.project.rentalhouse.app.widgets.recyclerbanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import brivario.project.rentalhouse.app.entity.Help;

/**
 * Endless banner of help videos: the pictures repeat, so adapter position p shows entry
 * p % size. Clicks report the adapter position.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.Holder> {

    private final Context context;
    private final List<Help> list;
    private OnItemClickListener onItemClickListener;

    public BannerAdapter(Context context, List<Help> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each page is as wide as the RecyclerView once it has been measured; before that,
        // MATCH_PARENT is used.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() > 0 ? parent.getWidth()
                : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(imageView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Wraps the large adapter position onto the list: with 3 entries, position 7 shows entry 7
        // % 3 = 1.
        Help help = list.get(position % list.size());
        Glide.with(context).load(help.getIconUrl()).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // Reports the raw adapter position, not the list index, so the listener must apply
                // % list.size() itself. The position is read at click time so it matches the
                // holder's current binding.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no items, which also keeps the modulo above from dividing by
        // zero.
        return list == null || list.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
