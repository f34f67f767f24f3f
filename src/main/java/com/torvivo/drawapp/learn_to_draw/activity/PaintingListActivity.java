/*
 * Shows the paintings of one group, chosen by the "pos" extra, in a RecyclerView that switches
 * between one and two columns and remembers that choice in preferences. onCreate runs
 * loadGroupData first, which sets group, pathsByName and the shared scrollOffsets array, and only
 * then initViews, which reads the group's lock state and sizes the tiles. A tapped tile goes
 * through onClick to openPainting, which ignores locked items, offers continue or renew when a
 * saved file exists for that name, or else starts PaintingActivity with request code 292. A
 * RESULT_OK reply to that code rebinds the list.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.common.R;
import com.torvivo.drawapp.baselibrary.BaseItemImageView;
import com.torvivo.drawapp.learn_to_draw.bean.Group;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppFlags;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.GroupCache;
import app.util.PrefsHelper;
import app.util.RenewDialog;
import app.util.TextDialog;

/**
 * Activity that is invoked when the user clicks on a group of paintings.  It shows a grid of paintings from the
 * specified group.
 */
public class PaintingListActivity extends BaseActivity implements View.OnClickListener {

    public Group group;
    public HashMap<String, ArrayList<String>> pathsByName;
    public RecyclerView recyclerView;
    public PaintingAdapter adapter;
    public GridLayoutManager gridLayoutManager;
    /**
     * True means one column per row; initViews overwrites it from the "linear_grid" preference.
     */
    public boolean isLinear = true;
    public BitmapLoader imageLoader;
    public int screenWidth;
    public int columnWidth;
    public int imageSize;
    /**
     * Index of the group within GroupCache.getGroups(), not of a painting; it picks the slot in
     * scrollOffsets and is sent back as "pos" to PaintingActivity.
     */
    public int position;
    /**
     * Read from the preference named by the group's sku; purchases of that sku set it while the
     * screen is open.
     */
    public boolean skuUnlocked;
    public boolean colorMode;

    /**
     * One accumulated scroll offset per group index, static so it outlives this activity and
     * reopening a group scrolls back to where it was left. It is created only once, sized to the
     * group count at that moment.
     */
    public static int[] scrollOffsets;

    /* 获取 被请求的操作结果
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinds the items so a saved work shows in its tile
        if (requestCode == 292 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    /* 点击事件
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home) {
            onBackPressed();
        } else if (id == com.torvivo.princessdraw.R.id.layout_mode) {
            // Flips between 1 and 2 spans, saves the choice, and shows the icon of the mode a
            // further tap would switch to; rebinding every item lets GridSpacingDecoration apply
            // the spacing of the new mode.
            isLinear = !isLinear;
            // save
            PrefsHelper.putPrefBoolean(this, "linear_grid", isLinear);
            gridLayoutManager.setSpanCount(isLinear ? 1 : 2);
            ((ImageView) v).setImageResource(isLinear ? com.torvivo.princessdraw.R.drawable.ic_grid_selector
                    : com.torvivo.princessdraw.R.drawable.ic_linear_selector);
            adapter.notifyDataSetChanged();
        } else if (v.getTag() != null && v.getTag() instanceof PaintingViewHolder) {
            PaintingViewHolder holder = (PaintingViewHolder) v.getTag();
            int layoutPos = holder.getAdapterPosition();
            openPainting(layoutPos);
        }
    }

    /**
     * 创建 绘制的Activity
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.torvivo.princessdraw.R.layout.activity_painting_list);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(com.torvivo.princessdraw.R.id.layout_mode).setOnClickListener(this);
        // Must run before initViews, which reads group and scrollOffsets.
        loadGroupData();
        updateLastShownTime();
        initViews();
    }


    public void onDestroy() {
        super.onDestroy();
        recyclerView.destroyDrawingCache();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared after one use, so the rate dialog shows once per raised flag.
        if (AppFlags.purchasedFlag) {
            AppUtils.showRateDialog(this);
            AppFlags.purchasedFlag = false;
        }
    }

    public void onPurchased(String productId, boolean isSubscription) {
        // Only subscription purchases change anything here.
        if (!isSubscription)
            return;

        if ("vip".equals(productId)) {
            // Setting hasRated lifts the lock for every item, since openPainting and bindData both
            // skip the lock when it is true.
            AppFlags.hasRated = true;
            PrefsHelper.putPrefBoolean(this, "vip", true);
            adapter.notifyDataSetChanged();
        } else if (this.group.getSku().equals(productId)) {
            this.skuUnlocked = true;
            PrefsHelper.putPrefBoolean(this, productId, true);
            adapter.notifyDataSetChanged();
        } else {
            // A sku of another group is only stored; initViews of that group's list reads it the
            // next time it opens.
            PrefsHelper.putPrefBoolean(this, productId, true);
        }
    }

    /**
     * 是否开启 广告
     */
    @Override
    public boolean isAdEnabled() {
        return false;
    }

    /**
     * 显示确认对话框
     *
     * @param msgResId
     */
    public void showConfirmDialog(int msgResId) {
        TextDialog dialog = new TextDialog(this);
        dialog.setTitleRes(msgResId);
        dialog.setPositiveButtonRes(com.torvivo.princessdraw.R.string.sure);
        dialog.show();
    }

    /**
     * 打开画本
     */
    public final boolean openPainting(int position) {
        // An item is locked unless the group sku is unlocked, the user has rated, the item is free
        // or this is the first run; a locked tap returns without opening anything. Every path
        // returns true.
        if (!skuUnlocked && !AppFlags.hasRated && !this.group.getSvgs().get(position).isFree() && !AppFlags.firstRun) {
            return true;
        }

        // Saved work is looked up by painting name; when at least one path exists, only the first
        // path's file name is passed to the continue or renew dialog.
        ArrayList<String> painting = pathsByName != null ? pathsByName.get(this.group.getSvgs().get(position).getName()) : null;
        if (painting != null && painting.size() > 0) {
            String fileName = new File(painting.get(0)).getName();
            RenewDialog.Builder dialog = new RenewDialog.Builder(this);
            dialog.setClickListener(new ContinueDialogListener(fileName, position));
            dialog.buildAndShow();
            return true;
        }
        Intent intent = new Intent(this, PaintingActivity.class);
        // A fresh start passes the painting's resource and name, the colorMode extra this activity
        // received, and the group index.
        intent.putExtra("resId", group.getSvgs().get(position).getRes());
        intent.putExtra("resName", group.getSvgs().get(position).getName());
        intent.putExtra("colorMode", colorMode);
        intent.putExtra("pos", this.position);
        startActivityForResult(intent, 292);
        return true;
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        skuUnlocked = PrefsHelper.getPrefBoolean(this, this.group.getSku(), false);
        colorMode = getIntent().getBooleanExtra("colorMode", false);
        isLinear = PrefsHelper.getPrefBoolean(this, "linear_grid", true);

        TextView title = findViewById(com.torvivo.princessdraw.R.id.title_text);
        // Non-Chinese locales use getName, traditional Chinese uses getName_HK, any other Chinese
        // uses getName_CN.
        title.setText(GroupCache.isNonChinese ? group.getName() : GroupCache.isTraditionalChinese ? group.getName_HK() : group.getName_CN());

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int columnSize = 2;

        // Tiles are always sized for two columns, even in linear mode. Example: a 1080 px wide
        // display and dimens of 36 px and 12 px give columnWidth 540 - 36 = 504 and imageSize 504
        // - 12 = 492.
        columnWidth = size.x / columnSize - (int) (getResources().getDimension(com.torvivo.princessdraw.R.dimen.dimen_12dp));
        imageSize = columnWidth - (int) getResources().getDimension(com.torvivo.princessdraw.R.dimen.dimen_4dp);
        recyclerView = findViewById(com.torvivo.princessdraw.R.id.recyclerView);

        ImageView layoutMode = findViewById(com.torvivo.princessdraw.R.id.layout_mode);
        layoutMode.setImageResource(isLinear ? com.torvivo.princessdraw.R.drawable.ic_grid_selector
                : com.torvivo.princessdraw.R.drawable.ic_linear_selector);

        gridLayoutManager = new GridLayoutManager(this, isLinear ? 1 : columnSize);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new PaintingAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        imageLoader = BitmapLoader.getInstance();

        // The scroll listener keeps the group's offset current; the layout listener restores the
        // saved offset once, on the first layout.
        recyclerView.addOnScrollListener(new ScrollListener());
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener());
    }

    //update last shown time
    public final void updateLastShownTime() {
        // Logged-in, restart-pending and debug runs leave lastSyncTime as is. Otherwise it moves
        // forward only when more than 30,000 ms have passed: with lastSyncTime 100,000, a call at
        // 125,000 changes nothing, while one at 131,000 sets it to 131,000.
        if (!AppFlags.loggedIn && !AppFlags.needRestart && !AppFlags.debugMode) {
            long currentTime = System.currentTimeMillis(),
                    interval = currentTime - AppFlags.lastSyncTime;

            if (interval > 30 * 1000) {
                AppFlags.lastSyncTime = currentTime;
            }
        }
    }

    /**
     * Load group data.
     */
    public final void loadGroupData() {
        position = getIntent().getIntExtra("pos", 0);
        // The extra must be a valid index into the cached groups, or get throws.
        group = GroupCache.getGroups().get(position);
        pathsByName = MainActivity.getSvgMap();
        if (scrollOffsets == null) {
            scrollOffsets = new int[GroupCache.getGroups().size()];
        }
    }

    /**
     * Scroll listener that accumulates the vertical scroll offset of the current group.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy is positive when scrolling down, so the slot holds the total distance from the
            // top of the list.
            scrollOffsets[position] += dy;
        }
    }

    /**
     * Global layout change listener.
     */
    public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            int scrollY = scrollOffsets[position];
            // The stored offset is cleared on the first layout and scrolled back to, which stores
            // it again. The listener then removes itself, so this runs only once per activity.
            scrollOffsets[position] = 0;
            recyclerView.scrollBy(0, scrollY);
            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Painting list item holder.
     */
    public class PaintingViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View vipBadge;
        public View adTag;

        public PaintingViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(com.torvivo.princessdraw.R.id.img);
            vipBadge = itemView.findViewById(com.torvivo.princessdraw.R.id.vip);
            adTag = itemView.findViewById(com.torvivo.princessdraw.R.id.ad_tag);

            // The activity handles every tile click; the tag set below is how onClick finds the
            // holder.
            itemView.setOnClickListener(PaintingListActivity.this);
            itemView.setTag(this);
        }

        /**
         * 绑定数据
         *
         * @param position
         */
        public void bindData(int position) {
            adTag.setVisibility(View.INVISIBLE);
            ArrayList<String> painting = pathsByName != null ? pathsByName.get(group.getSvgs().get(position).getName())
                    : null;


            if (painting != null && painting.size() > 0) {
                // With saved work, the resource image is drawn at a third of imageSize and the
                // saved file is then loaded into the same view at full size; no lock badge is
                // shown for such items.
                imageLoader.displayScaled(group.getSvgs().get(position).getRes(), image, imageSize / 3, imageSize / 3, 0, 0);
                imageLoader.display(painting.get(0), image, imageSize, imageSize);
                vipBadge.setVisibility(View.INVISIBLE);
                return;
            }
            imageLoader.displayScaled(group.getSvgs().get(position).getRes(), image,
                    imageSize, imageSize, 1, 0);
            ((BaseItemImageView) image).setSvgImageBitmap(null);
            // The badge follows the same lock rule as openPainting, so a visible badge marks a tap
            // that will be ignored.
            vipBadge.setVisibility((skuUnlocked || AppFlags.hasRated || AppFlags.firstRun ||
                    group.getSvgs().get(position).isFree()) ? View.INVISIBLE : View.VISIBLE);
        }

    }

    /**
     * Painting adapter.
     */
    public class PaintingAdapter extends RecyclerView.Adapter<PaintingViewHolder> {

        @Override
        public PaintingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(com.torvivo.princessdraw.R.layout.list_item, parent, false);
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new PaintingViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PaintingViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // One item per SVG in the group, in the group's own order.
            return group.getSvgs().size();
        }
    }

    /**
     * Painting callback.
     */
    public class PaintingCallback {

        public void onFinish() {
        }

        public void onCancel() {
        }
    }

    /**
     * Continue or remake dialog listener.
     */
    public class ContinueDialogListener implements DialogInterface.OnClickListener {

        public final String fileName;
        /**
         * Index of the painting within the group, unlike the activity's position, which is the
         * group index.
         */
        public final int position;

        public ContinueDialogListener(String fileName, int position) {
            this.fileName = fileName;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Continue strips the file name at its first dot (for example "cat_3.png" gives
            // "cat_3"), so the name must contain a dot or substring throws; it always opens in
            // colour mode, whatever this activity received.
            if (which == com.torvivo.princessdraw.R.id.continue_) {
                Intent intent = new Intent(PaintingListActivity.this, PaintingActivity.class);
                String tag = fileName.substring(0, fileName.indexOf('.'));
                intent.putExtra("painting", tag);
                intent.putExtra("colorMode", true);
                intent.putExtra("pos", PaintingListActivity.this.position);
                startActivityForResult(intent, 292);
                dialog.dismiss();
            } else if (which == com.torvivo.princessdraw.R.id.renew) {
                // Renew starts the painting from its resource, like the fresh path in
                // openPainting, so the saved file is not passed on.
                Intent intent = new Intent(PaintingListActivity.this, PaintingActivity.class);
                intent.putExtra("resId", group.getSvgs().get(position).getRes());
                intent.putExtra("resName", group.getSvgs().get(position).getName());
                intent.putExtra("colorMode", colorMode);
                intent.putExtra("pos", PaintingListActivity.this.position);
                startActivityForResult(intent, 292);
                dialog.dismiss();
            }
        }
    }

    /**
     * Spaces the tiles. In linear mode each item gets a top gap of 4 × spacing and side margins
     * that centre a column of dialog_width. In grid mode, even positions are taken as the left
     * column and odd as the right; the outer side gets 2 × spacing and the inner side 1 × spacing.
     * With spacing 18 px, the left tile has left 36 and right 18 and the right tile has left 18
     * and right 36, so the 36 px middle gap matches the outer edges.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        public int spacing;
        public int horizontalMargin;

        public GridSpacingDecoration() {
            spacing = (int) getResources().getDimension(com.torvivo.princessdraw.R.dimen.dimen_6dp);
            int dialogWidth = getResources().getDimensionPixelSize(com.torvivo.princessdraw.R.dimen.dialog_width);
            // Example: a 1080 px screen and a 900 px dialog_width give a 90 px margin on each
            // side.
            horizontalMargin = (screenWidth - dialogWidth) / 2;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildLayoutPosition(view);

            if (isLinear) {
                outRect.top = spacing * 4;
                outRect.left = outRect.right = horizontalMargin;
                return;
            }

            outRect.top = spacing * 2;
            if (position % 2 == 0) {
                //left
                outRect.right = spacing;
                outRect.left = spacing * 2;
            } else {
                // right
                outRect.right = spacing * 2;
                outRect.left = spacing;
            }
        }
    }

}
