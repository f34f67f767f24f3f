/*
 * Scrollable color picker that reads a color array resource into colors and lays the swatches out
 * in one horizontal row or a two-row horizontal grid. The swatch at selectedIndex is marked with a
 * check icon. Every ViewHolder the adapter creates is kept in holders, so selectColor and
 * setSelectedColor can refresh all check icons without rebinding. A click on a holder goes through
 * selectColor, which also reports the color to the listener.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvivo.princessdraw.R;

import java.util.HashSet;
import java.util.Set;

public class ColorSelectorView extends RecyclerView {

    /**
     * Stays empty until readAttributes loads the array resource, so before that the adapter
     * reports no items.
     */
    public int[] colors = new int[0];
    public int selectedIndex = 0;
    /**
     * Holders are added on creation and never removed, so the set also covers recycled, off-screen
     * holders.
     */
    public Set<ColorViewHolder> holders;
    public boolean useLinearLayout = false;
    public int itemSize;
    public OnColorChangeListener colorChangeListener;

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ColorSelectorView, defStyleAttr, 0);
        // Falls back to colors1 and the grid layout when the layout XML sets neither attribute.
        int colorsId = R.array.colors1;
        if (typedArray != null) {
            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                if (typedArray.getIndex(i) == R.styleable.ColorSelectorView_linear) {
                    useLinearLayout = typedArray.getBoolean(typedArray.getIndex(i), false);
                } else if (typedArray.getIndex(i) == R.styleable.ColorSelectorView_colors) {
                    colorsId = typedArray.getResourceId(typedArray.getIndex(i), R.array.colors1);
                }
            }
        }
        typedArray.recycle();
        TypedArray colorsIds = context.getResources().obtainTypedArray(colorsId);
        colors = new int[colorsIds.length()];
        for (int i = 0; i < colorsIds.length(); i++) {
            // Entries that are not colors read as 0.
            colors[i] = colorsIds.getColor(i, 0);
        }
        colorsIds.recycle();
        // The layout manager is chosen once here; changing useLinearLayout later does not swap it.
        if (useLinearLayout) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            setLayoutManager(layoutManager);
        } else {

            // Two rows with horizontal scrolling, so items fill columns of two, matching the
            // two-cell height set in onMeasure.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            gridLayoutManager.setSpanCount(2);
            gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            setLayoutManager(gridLayoutManager);
        }
        setOverScrollMode(OVER_SCROLL_NEVER);
        holders = new HashSet<>(colors.length);
        setAdapter(new ColorAdapter());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (useLinearLayout) {
            // In row mode, each item is a square whose side is the height given by the parent.
            // onCreateViewHolder reads itemSize, so each holder takes whatever value it held when
            // the holder was created.
            itemSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.dimen_44dp);
            // Two rows of 44dp cells. For example, 10 colors gives 5 columns, so the view is 220dp
            // × 88dp; 11 colors give 6 columns.
            setMeasuredDimension(itemWidth * ((colors.length + 1) / 2), itemWidth * 2);
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.colorChangeListener = onColorChangeListener;
    }

    /**
     * position must be a valid index into colors. The listener must already be set, because it is
     * called without a null check.
     */
    public final void selectColor(int position) {
        selectedIndex = position;
        for (ColorViewHolder holder : holders) {
            holder.updateChecked(selectedIndex);
        }
        colorChangeListener.onColorChanged(colors[position]);
    }

    public void setSelectedColor(int color) {
        // The first matching entry wins when colors repeat. If none matches, selectedIndex keeps
        // its previous value. Unlike selectColor, this does not notify the listener.
        for (int i = 0; i < colors.length; i++) {
            if (color == colors[i]) {
                selectedIndex = i;
                break;
            }
        }
        smoothScrollToPosition(selectedIndex);
        for (ColorViewHolder holder : holders) {
            holder.updateChecked(selectedIndex);
        }
    }

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }

    public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.color_item, parent, false);
            // Row mode forces a square of itemSize × itemSize; grid mode lets the item's own
            // layout decide its size.
            view.setLayoutParams(useLinearLayout ?
                    new LayoutParams(itemSize, itemSize) : new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ColorViewHolder holder = new ColorViewHolder(view);
            holders.add(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

        public ColorView colorView;
        public ImageView checkedIcon;
        /**
         * Adapter position from the last bind, used by onClick and updateChecked.
         */
        public int position;

        public ColorViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            colorView = itemView.findViewById(R.id.color_view);
            checkedIcon = itemView.findViewById(R.id.color_checked);
        }

        public void bind(int position) {
            this.position = position;
            colorView.setColor(colors[position]);
            checkedIcon.setVisibility(position == selectedIndex ? VISIBLE : INVISIBLE);
        }

        public void updateChecked(int position) {
            // Compares against the stored position, so a holder shows the check according to the
            // position it was last bound to.
            checkedIcon.setVisibility(this.position == position ? VISIBLE : INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            selectColor(position);
        }
    }
}
