/*
 * Fills a two-column grid with the drawings of one group and, when ads are switched on, splices
 * native express ad views into that grid. A subclass picks the group through getTypeIndex.
 * onCreateView runs initDatas, which numbers the group's Svg items, builds the adapter over the
 * shared datas list and then requests ads. The ad SDK then calls back into this fragment:
 * onADLoaded inserts views into datas and records their positions, onADClosed removes one, and
 * onDestroy destroys every view recorded in the position map. The host must be an
 * OldGroupsActivity, because its group, image size and color mode are read through a cast.
 */
package com.torvivo.drawapp.learn_to_draw.activity.groups;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.common.help.HelperManager;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;
import com.torvivo.drawapp.learn_to_draw.activity.MainActivity;
import com.torvivo.drawapp.learn_to_draw.activity.OldGroupsActivity;
import com.torvivo.drawapp.learn_to_draw.bean.Group;
import com.torvivo.drawapp.learn_to_draw.bean.Svg;
import com.torvivo.princessdraw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.GroupCache;

public class BaseFragement extends Fragment implements FragmentAdapter1.ClickFragmentF, NativeExpressAD.NativeExpressADListener{
    private NativeExpressAD mADManager;
    private String mNativeAdId;

    /**
     * Reads the group from the host activity through mActivity, which is set only between onAttach
     * and onDetach, so a call while detached throws NullPointerException.
     */
    public Group getGroupByTypeIndex() {
        return ((OldGroupsActivity)mActivity).getGroup(getTypeIndex());
    }

    /**
     * Maps each inserted ad view to the list index it was given in onADLoaded; onADClosed reads it
     * back to find the row to remove, and onDestroy iterates it to destroy the views.
     */
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();

    /**
     * 广告数量
     */
    public static final int AD_COUNT = 3;
    private List<NativeExpressADView> mAdViewList;
    private RecyclerView mRecyclerView;
    private FragmentAdapter1 mAdapter;
    private String mAppId;
    /**
     * 插入广告的起始位置
     */
    public static int FIRST_AD_POSITION = 3;

    /**
     * 相邻广告之间间隔的条目数
     */
    public static int ITEMS_PER_AD = 1;
    /**
     * Becomes the same list object the adapter holds, so ads inserted through the adapter also
     * raise datas.size(), which onADLoaded checks before each insert.
     */
    public List<Object> datas = new ArrayList<>();
    public List<Object> searchDatas = new ArrayList<>();
    public final String TAG = "ssssss";
    /**
     * 由子类返回所属分组的下标
     */
    public int getTypeIndex() {
        return 0;
    }
    public Group currentGroup;
    /**
     * Keyed by Svg name; each value lists saved drawing files, whose first entry the adapter shows
     * as the thumbnail and offers to continue.
     */
    public HashMap<String, ArrayList<String>> recordHashMap;
    /**
     * Set in onAttach and cleared in onDetach; the group lookup and the ad setup cast it to
     * OldGroupsActivity.
     */
    public Context mActivity;
    @Override
    public void onAttach(Context context) {
        mActivity = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys each ad view still recorded in the position map so its resources are released
        // along with the fragment.
        for (NativeExpressADView adView : mAdViewPositionMap.keySet()) {
            adView.destroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_1, viewGroup, false);
        this.mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // Must run before setAdapter and setFragmentFClick, because initDatas is what creates
        // mAdapter; in the other order both calls would meet a null adapter.
        initDatas();
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        this.mRecyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.setAdapter(mAdapter);
        this.mAdapter.setFragmentFClick(this);
        return rootView;
    }


    private void initDatas() {
        currentGroup = GroupCache.getGroups().get(getTypeIndex());
        recordHashMap = MainActivity.getSvgMap();
        mActivity.getResources();
        Group group = getGroupByTypeIndex();
        // Renumbers each Svg with its index in the group, so ids match list positions only until
        // ads are inserted ahead of them.
        for (int index=0; index<group.svgs.size(); index++) {
            Svg svg = group.svgs.get(index);
            svg.id = index;
        }
        // Copies the group's svgs into a new list, so ads inserted later change datas but leave
        // group.svgs unchanged.
        datas = new ArrayList<>(group.svgs);
        int imageSize = ((OldGroupsActivity)getActivity()).imageSize;
        boolean colorMode = ((OldGroupsActivity)getActivity()).colorMode;
        mAdapter = new FragmentAdapter1(mActivity, datas, recordHashMap, imageSize, colorMode, getTypeIndex());
        // Ad loading starts only after mAdapter exists, because onADLoaded inserts into it.
        initNativeExpressAD();
    }

    private void initNativeExpressAD() {
        // When ads are off, mADManager stays null, no request is made and the grid holds only
        // drawings.
        if (!HelperManager.getInstance(((OldGroupsActivity)mActivity)).isAdOpen()) {
            return;
        }
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        mAppId = HelperManager.getInstance(((OldGroupsActivity)mActivity)).getKpParamsWithGDTID();
        mNativeAdId = HelperManager.getInstance(((OldGroupsActivity)mActivity)).getKpParamsWithGDTNativeId();

        mADManager = new NativeExpressAD(mActivity, adSize, mNativeAdId, this); // 传入Activity
        // Requests a single ad; the result arrives in onADLoaded, or in onNoAD when nothing is
        // served.
        mADManager.loadAD(1);
    }

    /**
     * Logs the player's state, duration and position at each playback event; onADLoaded attaches
     * it only to ads whose pattern type is NATIVE_VIDEO.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            Log.i("ssssss", "onVideoInit: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            Log.i("ssssss", "onVideoLoading: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long duration) {
            Log.i("ssssss", "onVideoReady: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            Log.i("ssssss", "onVideoStart: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            Log.i("ssssss", "onVideoPause: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            Log.i("ssssss", "onVideoComplete: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError error) {
            Log.i("ssssss", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i("ssssss", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i("ssssss", "onVideoPageClose");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
        }
    };

    /**
     * 拉取广告成功的回调
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i("ssssss", "onADLoaded: " + adList.size());
        mAdViewList = adList;
        for (int i = 0; i < mAdViewList.size(); i++) {
            // Places ad i at FIRST_AD_POSITION + i * ITEMS_PER_AD; with 3 and 1, three ads would
            // land at indices 3, 4 and 5. Each insert grows datas, and an index at or past the
            // current size is skipped, so a group of three items gets no ad while a group of four
            // gets one at index 3.
            int position = FIRST_AD_POSITION + i * ITEMS_PER_AD;
            if (position < datas.size()) {
                NativeExpressADView adView = mAdViewList.get(i);
                GDTLogger.i("ad load[" + i + "]: " + getAdInfo(adView));
                if(adView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    adView.setMediaListener(mediaListener);
                }
                mAdViewPositionMap.put(adView, position); // 把每个广告在列表位置中的位置记录下来
                // 将广告添加到列表中
                mAdapter.addADViewToPosition(position, mAdViewList.get(i));
            }
        }
        // 通知Adapter刷新以显示广告
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i("ssssss", "onRenderFail: " + adView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i("ssssss", "onRenderSuccess: " + adView.toString() + ", adInfo: " + getAdInfo(adView));
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i("ssssss", "onADExposure: " + adView.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i("ssssss", "onADClicked: " + adView.toString());
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i("ssssss", "onADClosed: " + adView.toString());
        if (mAdapter != null) {
            // The index is the one recorded when the ad was inserted, and it is handed to the
            // adapter to remove that row.
            int removedPosition = mAdViewPositionMap.get(adView); // 得到广告关闭的位置
            mAdapter.removeADView(removedPosition, adView);  // 从adapter中移除这个广告
        }
        // Releases the closed ad whether or not an adapter was there to remove it from.
        adView.destroy();

    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i("ssssss", "onADLeftApplication: " + adView.toString());
    }

    @Override
    public void onNoAD(AdError error) {
        // No ad is inserted in this case, so the grid keeps only the drawings.
        Log.i("ssssss",
                String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onClick(int position) {

    }

    /**
     * 获取广告信息。
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        // Builds a title, description and pattern-type summary for logging, with video details
        // added for NATIVE_VIDEO ads; returns null when no data is bound.
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("title:").append(adData.getTitle()).append(",");
            infoBuilder.append("desc:").append(adData.getDesc()).append(",");
            infoBuilder.append("patternType:").append(adData.getAdPatternType());
            if(adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                infoBuilder.append(", video info: ").append(getVideoInfo(adData.getProperty(AdData.VideoPlayer.class)));
            }
            return infoBuilder.toString();
        }
        return null;
    }

    /**
     * 获取视频信息
     * @param videoPlayer {@link AdData.VideoPlayer}
     * @return 视频信息
     */
    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        // A null player yields null, which the log calls print as the text null.
        if(videoPlayer != null) {
            return "state:" + videoPlayer.getVideoState() + ",duration:" + videoPlayer.getDuration()
                    + ",position:" + videoPlayer.getCurrentPosition();
        }
        return null;
    }
}
