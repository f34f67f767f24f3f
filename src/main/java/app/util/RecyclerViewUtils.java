/*
 * Tests whether a RecyclerView is scrolled fully to its top or bottom. For a LinearLayoutManager,
 * isAtTop checks that the first child's top equals its margin, decoration inset and the list's top
 * padding combined. It falls back to canScrollVertically when that child is at least as tall as
 * the list. isAtBottom uses canScrollVertically for a tall last child; otherwise it needs the last
 * item fully visible and, inside an RVScrollLayout, ending within that layout on screen. Staggered
 * grids count as at the bottom when any span's last fully visible item is the final one.
 * Decoration insets come by reflection.
 */
package app.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torvivo.drawapp.learn_to_draw.view.RVScrollLayout;

import java.lang.reflect.Field;

public class RecyclerViewUtils {

  /**
   * 反射 LayoutParams 中的 "b" 属性 比较方便的做法是按需要在 Rect 封装相关方法
   *
   * @return top
   */
  public static int getLayoutParamsTopInset(RecyclerView.LayoutParams layoutParams) {
    try {
      // mDecorInsets is private to RecyclerView.LayoutParams. If the lookup fails, the stack trace
      // is printed and the inset counts as 0.
      Field field = RecyclerView.LayoutParams.class.getDeclaredField("mDecorInsets");
      field.setAccessible(true);
      Rect rect = (Rect) field.get(layoutParams);
      return rect.top;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /** 判断 RecyclerView 是否滑动到顶部 */
  public static boolean isAtTop(RecyclerView recyclerView) {
    if (recyclerView != null) {
      RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
      // 如果数据为空
      if (manager == null || manager.getItemCount() == 0) {
        // No manager or no items counts as at the top, while isAtBottom returns false for the same
        // case.
        return true;
      }
      if (manager instanceof LinearLayoutManager) { // 如果布局是线性布局
        // 得到第一个完全显示的条目的索引值
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
        int firstCompletelyPositions =
          linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        // 得到它对应的View，然后判断它的偏移量是否为0，如果第一个完全显示View的索引值=0，并且偏移量为0， 我们就认为滑动到了顶部
        int nOffset = 0;
        if (recyclerView.getChildCount() > 0) {
          View view = recyclerView.getChildAt(0);
          if (view != null) {
            if (view.getMeasuredHeight() < recyclerView.getMeasuredHeight()) {
              // 第一个条目的高度小于 RecyclerView 的高度时，计算它相对顶部的偏移量
              nOffset = view.getTop();

              RecyclerView.LayoutParams layoutParams =(RecyclerView.LayoutParams) view.getLayoutParams();
              nOffset -= layoutParams.topMargin;
              // For example, a child top of 24 with topMargin 8, inset 6 and padding 10 gives
              // 24-8-6-10 = 0, which counts as flush.
              nOffset -= getLayoutParamsTopInset(layoutParams);
              nOffset -= recyclerView.getPaddingTop();
            } else {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return !recyclerView.canScrollVertically(-1); // 比较精确的判断
              } else {
                return !recyclerView.canScrollVertically(-1) && recyclerView.getScrollY() <= 0;
              }
            }
          }
        }
        // A value of -1 (no fully visible item) also passes the first test, leaving the offset to
        // decide. With no children, the offset stays 0.
        return firstCompletelyPositions < 1 && nOffset == 0;
      }
    }
    // Reached for a null list, a null first child, and any manager that is not a
    // LinearLayoutManager, such as a staggered grid.
    return false;
  }

  /** 判断 RecyclerView 是否滑动到达底部*/
  public static boolean isAtBottom(RecyclerView recyclerView) {

    if (recyclerView == null) {
      return false;
    }
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager == null || layoutManager.getItemCount() == 0) {
      return false;
    }

    if (layoutManager instanceof LinearLayoutManager) {

      // This is the last laid-out child, not necessarily the last adapter item.
      View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
      if (lastView != null && lastView.getMeasuredHeight() >= recyclerView.getMeasuredHeight()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          return !recyclerView.canScrollVertically(1); // 比较精确的判断
        } else {
          return !recyclerView.canScrollVertically(1) && recyclerView.getScrollY() >= 0;
        }
      }
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
      // The last adapter item must be fully visible before the outer-layout check.
      if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
        RVScrollLayout scrollLayout = findScrollLayout(recyclerView);
        if (scrollLayout != null) {
          View view = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition());
          if (view != null) {
            // 最后一个条目的底端不超出外层 RVScrollLayout 的底端时视为到达底部
            int[] localPoint = new int[2];
            view.getLocationOnScreen(localPoint);
            int viewBottom = localPoint[1] + view.getMeasuredHeight();
            scrollLayout.getLocationOnScreen(localPoint);
            return viewBottom <= localPoint[1] + scrollLayout.getMeasuredHeight();
          }
        }
        // Without an RVScrollLayout ancestor, or when the item's view is not found, full
        // visibility alone counts as the bottom.
        return true;
      }
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
      // 因为StaggeredGridLayoutManager 的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组
      int[] into = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
      int lastPosition = staggeredGridLayoutManager.getItemCount() - 1;
      for (int i : into) {
        if (i == lastPosition) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Walks the ancestors nearest first and returns the first RVScrollLayout, or null at the root.
   */
  public static RVScrollLayout findScrollLayout(View child) {
    ViewParent parent = child.getParent();
    while (parent != null) {
      if (parent instanceof RVScrollLayout) {
        return (RVScrollLayout) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }
}
