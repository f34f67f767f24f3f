/*
 * Backs the drawing grid with one mixed list in which Svg items and native express ad views sit
 * side by side, told apart by their runtime class. A drawing row shows either the plain resource
 * image or, when its name has saved drawings, a small resource image plus the first saved file;
 * tapping it starts PaintingActivity directly or through a continue-or-renew dialog. An ad row
 * places the ad view inside a container and renders it. The list is the caller's own object, so
 * addADViewToPosition and removeADView change it in place.
 */
package com.torvivo.drawapp.learn_to_draw.activity.groups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.torvivo.drawapp.baselibrary.BaseItemImageView;
import com.torvivo.drawapp.learn_to_draw.activity.PaintingActivity;
import com.torvivo.drawapp.learn_to_draw.bean.Svg;
import com.torvivo.princessdraw.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.BitmapLoader;
import app.util.RenewDialog;

public class FragmentAdapter1 extends RecyclerView.Adapter<FragmentAdapter1.RecyclerHolder> {

    /**
     * 数据条目
     */
    static final int TYPE_DATA = 0;

    /**
     * 广告条目
     */
    static final int TYPE_AD = 1;


    private ClickFragmentF click;
    private Context context;
    public List<Object> list;
    public HashMap<String, ArrayList<String>> currentHashMap;
    //图片加载工具类
    public BitmapLoader imageUtil;
    //相应的图片显示尺寸
    public int imageSize;
    //是否是彩色模式
    public boolean colorMode;
    /**
     * Group index passed to PaintingActivity as the pos extra; -1 only until the constructor sets
     * it.
     */
    public int typeIndex = -1;
    /**
     * Holds the lookups for both row layouts; a drawing row uses imageView and an ad row uses
     * container.
     */
    class RecyclerHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ViewGroup container;

        private RecyclerHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageview);
            container = view.findViewById(R.id.express_ad_container);
        }
    }

    public FragmentAdapter1(Context context, List<Object> list,
                            HashMap<String, ArrayList<String>> currentHashMap, int imageSize, boolean colorMode, int typeIndex) {
        this.context = context;
        this.list = list;
        this.currentHashMap = currentHashMap;
        this.imageUtil = BitmapLoader.getInstance();
        this.imageSize = imageSize;
        this.colorMode = colorMode;
        this.typeIndex = typeIndex;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater;
        int id;
        // The view type comes from getItemViewType, so ad rows get the ad container layout and all
        // other rows the drawing cell.
        if (i == TYPE_AD) {
            layoutInflater = LayoutInflater.from(this.context);
            id = R.layout.item_express_ad;
        } else {
            layoutInflater = LayoutInflater.from(this.context);
            id = R.layout.item_1;
        }
        View v = layoutInflater.inflate(id, viewGroup, false);
        return new RecyclerHolder(v);
    }


    @Override
    public int getItemViewType(int position) {
        // 根据数据集合得到不同的类型
        Object object = this.list.get(position);
        // The type is decided per position from the object's class, so it stays right as ads are
        // inserted or removed.
        if (object instanceof NativeExpressADView) {
            return TYPE_AD;
        }
        return TYPE_DATA;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder recyclerHolder, int i) {
        int type = getItemViewType(i);
        Object svgObject = this.list.get(i);
        if (TYPE_AD != type) {
            final Svg indexSvg = (Svg) svgObject;
            recyclerHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 插入广告后列表下标与svg的id不再一致，按当前下标打开
                    openItem(list.indexOf(indexSvg));
                }
            });
            ArrayList<String> targetArrayList = null;//已保存的绘图记录
            if (currentHashMap != null) targetArrayList = currentHashMap.get(indexSvg.getName());
            // With no saved drawing, the resource fills the cell and any drawing bitmap left from
            // an earlier binding of this holder is cleared.
            if (targetArrayList == null || targetArrayList.size() <= 0) {
                imageUtil.displayScaled(indexSvg.getRes(), recyclerHolder.imageView, imageSize, imageSize, 1, 0);
                ((BaseItemImageView) (recyclerHolder.imageView)).setSvgImageBitmap(null);
            } else {
                // With saved drawings, the resource loads at a third of the size, for example 100
                // for an imageSize of 300, and the first saved file is shown at full size.
                imageUtil.displayScaled(indexSvg.getRes(), recyclerHolder.imageView, imageSize / 3, imageSize / 3, 0, 0);
                imageUtil.display(targetArrayList.get(0), recyclerHolder.imageView, imageSize, imageSize);
            }
        } else {
            // Skips rebinding when this holder already shows the same ad view, so it is not
            // detached and rendered again.
            if (recyclerHolder.container.getChildCount() > 0
                    && recyclerHolder.container.getChildAt(0) == svgObject) {
                return;
            }
            // A reused holder may still hold another ad, which is cleared before this one is
            // attached.
            if (recyclerHolder.container.getChildCount() > 0) {
                recyclerHolder.container.removeAllViews();
            }
            NativeExpressADView adView = (NativeExpressADView) svgObject;
            // 先将广告视图从原父视图中移除
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // 将数据与视图进行绑定
            recyclerHolder.container.addView(adView);
            adView.render();
        }

    }

    /**
     * Takes a position in the current mixed list, which must hold an Svg there. A name with saved
     * drawings opens RenewDialog, whose choice PaintingDialogListener handles; otherwise the
     * painting starts from the resource with the adapter's color mode. Returns true in both cases.
     */
    public final boolean openItem(int position) {
        Svg svg = (Svg) list.get(position);
        ArrayList<String> targetArrayList = new ArrayList<>();
        // The empty list is replaced by the map's value, which is null for a name with no entry;
        // the next check covers both null and empty.
        if (currentHashMap != null) targetArrayList = currentHashMap.get(svg.getName());
        if (targetArrayList != null && targetArrayList.size() > 0) {
            String filename = new File(targetArrayList.get(0)).getName();
            RenewDialog.Builder builder = new RenewDialog.Builder(context);
            builder.setClickListener(new PaintingDialogListener(filename, position));
            builder.buildAndShow();
        } else {
            Intent intent = new Intent(context, PaintingActivity.class);
            intent.putExtra("resId", ((Svg) list.get(position)).getRes());
            intent.putExtra("resName", ((Svg) list.get(position)).getName());
            intent.putExtra("colorMode", colorMode);
            intent.putExtra("pos", typeIndex);
            context.startActivity(intent);
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setFragmentFClick(ClickFragmentF click) {
        this.click = click;
    }

    public interface ClickFragmentF {
        void onClick(int position);
    }

    public void addADViewToPosition(int position, NativeExpressADView adView) {
        // An index equal to the size is refused, so an ad is never appended at the end; no change
        // is signalled here, leaving notification to the caller.
        if (position >= 0 && position < list.size() && adView != null) {
            list.add(position, adView);
        }
    }

    public void removeADView(int position, NativeExpressADView adView) {
        // Removes by index alone, so position must be the ad's current index in the list.
        list.remove(position);
        notifyItemRemoved(position); // position为adView在当前列表中的位置
        notifyItemRangeChanged(0, list.size() - 1);
    }

    /**
     * Handles RenewDialog buttons by view id: continue_ reopens the saved painting by name, and
     * renew restarts from the group resource.
     */
    public class PaintingDialogListener implements DialogInterface.OnClickListener {
        public final String fileName;
        public final int position;

        public PaintingDialogListener(String fileName, int position) {
            this.fileName = fileName;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == R.id.continue_) {
                Intent intent = new Intent(context, PaintingActivity.class);
                // Cuts the name at its first dot, so a.png becomes a; the file name must contain a
                // dot for substring to succeed.
                String paintingName = fileName.substring(0, fileName.indexOf('.'));
                intent.putExtra("painting", paintingName);
                // A saved painting always reopens in color mode, while the renew path passes the
                // adapter's colorMode.
                intent.putExtra("colorMode", true);
                intent.putExtra("pos", typeIndex);
                context.startActivity(intent);
                dialog.dismiss();
            } else if (which == R.id.renew) {
                Intent intent = new Intent(context, PaintingActivity.class);
                intent.putExtra("resId", ((Svg) list.get(position)).getRes());
                intent.putExtra("resName", ((Svg) list.get(position)).getName());
                intent.putExtra("colorMode", colorMode);
                intent.putExtra("pos", typeIndex);
                context.startActivity(intent);
                dialog.dismiss();
            }
        }
    }
}
