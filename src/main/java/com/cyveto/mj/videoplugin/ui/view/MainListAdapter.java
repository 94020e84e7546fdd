/*
 * Feeds a RecyclerView whose first row is a header holding a download progress bar and whose other
 * rows each show one content entry as a half-width image tile. The constructor seeds the list with
 * a placeholder entry so that position 0 maps to the header, and later rows come from update or
 * add. Binding sets the title, image and subtitle, alternates side padding, and wires a click that
 * sends a report and opens the detail screen with the entry's url, id and title. The header's
 * progress bar is kept in an adapter field so that refresh can register it with the download
 * helper.
 */
package com.cyveto.mj.videoplugin.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.mj.videoplugin.R;
import com.cyveto.mj.videoplugin.bean.ContentInfo;
import com.cyveto.mj.videoplugin.bean.ReportClickBean;
import com.cyveto.mj.videoplugin.download.DownloadUtil;
import com.cyveto.mj.videoplugin.ui.activity.MJVideoDetailActivity;
import com.cyveto.mj.videoplugin.util.ImageLoaderUtils;
import com.cyveto.mj.videoplugin.util.application.PixelsUtil;
import com.cyveto.mj.videoplugin.util.report.ReportBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * Main list adapter.
 */
public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type returned for position 0 only; CONTENT_LIST covers every other position.
     */
    public static final int TOP_ITEM = 1;
    public static final int CONTENT_LIST = 2;

    private Context context;
    private List<ContentInfo> items;
    private int screenWidth;
    private int padding;
    private int margin;
    /**
     * Tile image size in pixels is half the screen width minus the margin, with the height set by
     * a 1.786 width-to-height ratio; for example, screenWidth 1080 and margin 45 give 495 by 277.
     */
    public int imgWidth;
    public int imgHeight;

    /**
     * Set when the header holder is built and null until then, so refresh does nothing before
     * that.
     */
    private ProgressBarView progressBarView;

    public MainListAdapter(Context context) {
        this.context = context;
        screenWidth = PixelsUtil.getWidthPixels(context);
        padding = PixelsUtil.dip2px(context, 7);
        margin = PixelsUtil.dip2px(context, 15);
        imgWidth = screenWidth / 2 - margin;
        imgHeight = (int) (imgWidth / 1.786f);
        items = new ArrayList<ContentInfo>();
        // Placeholder at position 0 so that getItemCount counts the header row; it is never passed
        // to bindItem.
        ContentInfo head = new ContentInfo();
        head.setTitle("title");
        items.add(head);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TOP_ITEM;
        } else {
            return CONTENT_LIST;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (type) {
            // 头部
            case TOP_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.view_main_head, null);
                viewHolder = new HeadViewHolder(view);
                break;
            // 两图样式
            case CONTENT_LIST:
                view = LayoutInflater.from(context).inflate(R.layout.horizontal_two_item, null);
                viewHolder = new TwoItemViewHolder(view);
                break;
            default:
                viewHolder = new ViewHolder(null);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case CONTENT_LIST:
                // Passes position - 1 so the first content row gets index 0, which drives the
                // padding parity in bindItem.
                bindItem((TwoItemViewHolder) holder, items.get(position), position - 1);
                break;
            default:
                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
            // Stores the bar on the adapter rather than the holder, then registers it at once so
            // it shows the current download state.
            progressBarView = (ProgressBarView) itemView.findViewById(R.id.main_progressbar);
            refresh();
        }
    }

    private void bindItem(TwoItemViewHolder holder, final ContentInfo item, int position) {
        holder.nameView.setText(item.getTitle());
        ImageLoaderUtils.getInstance(context).getImageLoader().displayImage(item.getPic_url(),
            holder.picture, ImageLoaderUtils.getInstance(context).getImageOptions());
        holder.subtitleView.setText(item.getSubtitle());
        // Even indexes are padded on the left and odd ones on the right; for example, position 1
        // gives index 0 and left padding, and position 2 gives index 1 and right padding.
        if (position % 2 == 0) {
            holder.container.setPadding(padding, 0, 0, 0);
        } else {
            holder.container.setPadding(0, 0, padding, 0);
        }
        // Set on every bind, replacing any earlier listener so that a recycled holder opens the
        // entry it currently shows; the click is reported before the detail screen starts.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportItemClick(item.getRes_id(), item.getTitle());
                Intent intent = new Intent(context, MJVideoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_intent_url", item.getUrl());
                bundle.putString("key_intent_resid", item.getRes_id());
                bundle.putString("key_intent_title", item.getTitle());
                bundle.putString("key_intent_frompage", "bf_vrlist");
                // The values travel in a nested bundle under key_intent_bundle, not as top-level
                // intent extras.
                intent.putExtra("key_intent_bundle", bundle);
                context.startActivity(intent);
            }
        });
    }

    private class TwoItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView picture;
        private TextView subtitleView;
        private RelativeLayout container;
        private ImageView transparentPicture;

        public TwoItemViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.shorty_two_layout);
            nameView = (TextView) itemView.findViewById(R.id.shorty_two_name_tv);
            picture = (ImageView) itemView.findViewById(R.id.shorty_two_image);
            transparentPicture = (ImageView) itemView.findViewById(R.id.shorty_two_image_trans);
            subtitleView = (TextView) itemView.findViewById(R.id.shorty_two_subname);
            // The picture and its transparent overlay both get the fixed pixel size computed in
            // the constructor.
            picture.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
            transparentPicture.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
        }
    }

    /**
     * Sends a click event tagged with the same page name that is passed to the detail screen as
     * its source page.
     */
    private void reportItemClick(String resId, String title) {
        ReportClickBean reportBean = new ReportClickBean();
        reportBean.setEtype("click");
        reportBean.setPagetype("bf_vrlist");
        reportBean.setClickpos("vrlist_res");
        reportBean.setClicktype("jump");
        reportBean.setVideoid(resId);
        reportBean.setTitle(title);
        ReportBusiness.getInstance().reportClick(reportBean);
    }

    public void refresh() {
        if (progressBarView != null) {
            // Registers the bar with the download helper, then asks the helper to refresh status
            // so the bar reflects current progress.
            DownloadUtil.getInstance(context).addView(progressBarView, 1);
            DownloadUtil.getInstance(context).refreshStatus();
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public void update(List<ContentInfo> list) {
        // Replaces the whole list, header slot included, so the caller's list needs a first entry
        // for position 0, which is always rendered as the header.
        this.items = list;
        notifyDataSetChanged();
    }

    public void add(List<ContentInfo> list) {
        if (items == null) {
            items = list;
        } else {
            // Appends to the current list in place, which also changes a list that was handed to
            // update earlier.
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }

    /**
     * True whenever a list is set, even one holding only the header placeholder, so it returns
     * true from construction on unless update is given null.
     */
    public boolean hasData() {
        return items != null;
    }
}
