/*
 * Shows the saved pictures as a horizontal strip that snaps each picture to the center, with
 * delete, save and share buttons acting on the centered one. A background thread lists the
 * "images" folder under the app files directory, sorts the paths in reverse name order and posts
 * them to the main thread. The adapter adds a spacer item at each end. The scroll listener keeps a
 * running pixel offset, from which currentPosition is derived by dividing by itemWidth. Tapping a
 * picture opens PaintingActivity with its base name; returning with request code 130 rebinds the
 * list.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.common.util.ShareImageUtil;
import com.torvivo.princessdraw.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util.BaseButtonDialog;
import app.util.BitmapLoader;
import app.util.FileStore;
import app.util.PermissionHelper;
import app.util.SnackbarHelper;
import app.util.TextDialog;

public class WorksActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set once a snap scroll starts and cleared on the next drag, so images still load while the
	 * snap puts the list back into the settling state.
	 */
	private boolean isAutoScrolling;
	private boolean isFlinging;
	/**
	 * Drives the snap after a fling; it is kept so that a new snap can cancel one still running.
	 */
	private ValueAnimator snapAnimator;
	/**
	 * Last animated value already applied, so each update scrolls only by the difference.
	 */
	private int lastSnapValue;
	/**
	 * Sum of every dx reported to onScrolled, snap scrolls included; all position math divides it
	 * by itemWidth.
	 */
	private int scrollOffset = 0;
	/**
	 * Index into imagePaths, not an adapter position, derived from scrollOffset and itemWidth.
	 */
	private int currentPosition;

	private List<String> imagePaths;
	private WorksAdapter adapter;
	public LinearLayoutManager layoutManager;
	private int itemWidth;
	/**
	 * Width of each spacer, half the space left beside one item: a 1080 px short side and a 600 px
	 * itemWidth give 240.
	 */
	private int sidePadding;
	private BitmapLoader imageLoader;
	private Drawable placeholderDrawable;
	private Handler handler;

	private RecyclerView recyclerView;
	private View buttonBar;
	private String tag = "WorksActivity";
	/**
	 * Holds the shorter screen side in x after initViews, whatever the orientation.
	 */
	private Point screenSize;

	private class ImageViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView imageView;

		public ImageViewHolder(View view)
		{
			super(view);
			imageView = (ImageView) view;
			imageView.setOnClickListener(WorksActivity.this);
		}

		public void onBindView(String imageUri)
		{
			// The placeholder goes in first, so a recycled view never keeps its previous picture
			// when loading is skipped or pending.
			imageView.setImageDrawable(placeholderDrawable);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Images are only loaded while not flinging, or once the snap scroll has started
			if (!isFlinging || isAutoScrolling)
			{
				if (imageUri != null)
				{
					imageView.setTag(imageUri);
					if(imageLoader!=null) {
						imageLoader.display(imageUri, imageView, 0, 0);
					}

				}
			}
		}
	}

	private class SpacerViewHolder extends RecyclerView.ViewHolder
	{
		public SpacerViewHolder(View view)
		{
			super(view);
		}
	}

	private class WorksAdapter extends RecyclerView.Adapter
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Type 1 is a bare View, sidePadding wide and 1 px high, used only as a spacer.
			if (viewType == 1)
			{
				View view = new View(WorksActivity.this);
				view.setLayoutParams(new RecyclerView.LayoutParams(sidePadding, 1));
				return new SpacerViewHolder(view);
			}
			else
			{
				return new ImageViewHolder(getLayoutInflater().inflate(R.layout.img_item, parent, false));
			}
		}

		// The first and last positions are spacers that center the images
		@Override
		public int getItemViewType(int position)
		{
			// With 3 images the count is 5: positions 0 and 4 are spacers, and positions 1 to 3
			// show imagePaths 0 to 2.
			if (position == 0 || position == imagePaths.size() + 1)
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			if(getItemViewType(position)>1){
				ImageViewHolder holder = (ImageViewHolder) viewHolder;
				// Subtracting 1 skips the leading spacer.
				holder.onBindView(imagePaths.get(position - 1));
			}

		}

		@Override
		public int getItemCount()
		{
			return imagePaths.size() + 2;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 130 is the request code that onClick uses, so coming back from PaintingActivity rebinds
		// every item.
		if (requestCode == 130)
		{
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		String imagePath;
		try
		{
			// Uses the index last set by a snap, a button or a delete.
			imagePath = imagePaths.get(currentPosition);
		}
		catch(ArrayIndexOutOfBoundsException e) {
			// Falls back to an index recomputed from the scroll offset.
			currentPosition = scrollOffset / itemWidth;
			imagePath = imagePaths.get(currentPosition);
		}
		String imageName = new File(imagePath).getName();
		Intent intent = new Intent(WorksActivity.this, PaintingActivity.class);
		Log.i(tag, "onClick: " + imageName);
		// Everything up to the first '.' is passed, so "cat.png" becomes "cat"; the name must
		// contain a dot, or substring gets an end index of -1.
		intent.putExtra("painting", imageName.substring(0, imageName.indexOf('.')));
		intent.putExtra("colorMode", true);
		startActivityForResult(intent, 130);
	}

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.activity_works);
		// One dispatcher serves all four buttons; the home button is routed to onBackHome and the
		// rest to onOpItem.
		ClickDispatcher clickDispatcher = new ClickDispatcher();
		findViewById(R.id.delete).setOnClickListener(clickDispatcher);
		findViewById(R.id.save).setOnClickListener(clickDispatcher);
		findViewById(R.id.share).setOnClickListener(clickDispatcher);
		findViewById(com.cc.common.R.id.home).setOnClickListener(clickDispatcher);
		// initViews must run first, because the loader thread later uses handler, adapter and
		// imagePaths.
		initViews();
		loadImages();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		recyclerView.destroyDrawingCache();
		Runtime.getRuntime().gc();
	}

	public void onOpItem(View view)
	{
		boolean save;
		// Rounds to the nearest item: an offset of 900 with a width of 600 gives 1.5, which
		// becomes 2.
		currentPosition = Math.round((float) scrollOffset / itemWidth);
		switch (view.getId())
		{
			case R.id.delete:
			case R.id.save:
				// Delete and save share one dialog; this flag picks its texts and what the
				// positive button does.
				save = view.getId() == R.id.save;
				TextDialog dialog = new TextDialog(WorksActivity.this);
				dialog.setPositiveButtonRes(R.string.sure);
				dialog.setNegativeButtonRes(R.string.cancel);
				dialog.setListener(new ConfirmDialogListener(save));
				dialog.setMessageRes(save ? R.string.save_confirm : R.string.remove_confirm);
				dialog.setTitleRes(save ? R.string.save : R.string.delete);
				dialog.show();
				break;
			case R.id.share:
				String appName = getString(com.qq.e.R.string.app_name);
				String shareContent = getString(R.string.sharecontent, appName, getPackageName());
				String imgUrl = imagePaths.get(currentPosition);
				ShareImageUtil.getInstance(WorksActivity.this).shareImg(appName, shareContent, imgUrl);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results)
	{
		// Result 0 goes to the superclass, 1 saves the current image, and 2 and 3 show different
		// snackbars.
		int handlePermissionResult = PermissionHelper.handlePermissionResult(requestCode, results);
		if (handlePermissionResult == 0)
		{
			super.onRequestPermissionsResult(requestCode, perms, results);
		}else if(handlePermissionResult == 1)
		{
			FileStore.saveImage(WorksActivity.this,imagePaths.get(currentPosition),true);
			Toast.makeText(this, "success", Toast.LENGTH_SHORT).show();
		}else if(handlePermissionResult == 2){
			SnackbarHelper.showSnackbar(findViewById(R.id.root), R.string.permission_confirm_write);
		}else if(handlePermissionResult == 3){
			SnackbarHelper.showPermissionSnackbar(WorksActivity.this, findViewById(R.id.root), R.string.permission_never_write);
		}

	}

	public void onBackHome(View v)
	{
		goHome();
	}

	@Override
	public void onBackPressed()
	{
		goHome();
	}

	/**
	 * The bar is made visible as the fade starts so a fade-in can be seen, and it ends invisible
	 * after a fade-out.
	 */
	private class ButtonFadeListener implements Animator.AnimatorListener
	{

		private final boolean showing;

		ButtonFadeListener(boolean show)
		{
			showing = show;
		}

		@Override
		public void onAnimationCancel(Animator animation) { }

		@Override
		public void onAnimationEnd(Animator animation)
		{
			buttonBar.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animator animation) { }

		@Override
		public void onAnimationStart(Animator animation)
		{
			buttonBar.setVisibility(View.VISIBLE);
		}
	}

	private void animateButtonBar(final boolean show)
	{
		// Runs from 0 to 1 when showing and from 1 to 0 when hiding, over 200 ms.
		ValueAnimator fadeAnimator = ValueAnimator.ofFloat(show ? 0 : 1, show ? 1 : 0);
		fadeAnimator.addUpdateListener(new AlphaUpdateListener());
		fadeAnimator.addListener(new ButtonFadeListener(show));
		fadeAnimator.setDuration(200);
		fadeAnimator.start();
	}

	private class ScrollSnapListener extends RecyclerView.OnScrollListener
	{

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			super.onScrollStateChanged(recyclerView, newState);
			// With fewer than two images there is no snapping and the bar is never faded.
			if (imagePaths.size() < 2) return;
			if (newState == RecyclerView.SCROLL_STATE_IDLE)
			{

				// isFlinging is set only in SCROLL_STATE_SETTLING (2), so it means "a fling is in
				// progress", not "finger down". justTouched is true when the list goes idle
				// without having settled, that is, the finger was lifted without a fling.
				boolean justTouched = !isFlinging;
				// Rebinding runs on the next layout pass, after isFlinging is cleared below, so
				// images skipped during the fling are loaded now.
				adapter.notifyDataSetChanged();
				isFlinging = false;
				// For a width of 600 and an offset of 1450, the remainder is 250, under 300, so
				// the delta is -250 and the position is 2. An offset of 1500 gives a remainder of
				// 300, so the delta is 300 and the position becomes 3.
				int remainder = (scrollOffset) % itemWidth;
				int delta;
				currentPosition = scrollOffset / itemWidth;
				if (remainder == 0)
				{
					animateButtonBar(true);
				}
				else
				{
					// Snap to the nearest item
					if (remainder < itemWidth / 2)
					{
						delta = -remainder;
					}
					else
					{
						delta = itemWidth - remainder;
						currentPosition++;

					}
					// After a plain release the RecyclerView smooth-scrolls; after a fling an
					// animator scrolls in steps instead.
					if (justTouched)
					{
						WorksActivity.this.recyclerView.smoothScrollBy(delta, 0);

					}
					else
					{
						if (snapAnimator != null && snapAnimator.isRunning())
						{
							snapAnimator.cancel();
						}
						// Reset so the first update scrolls by the whole animated value.
						lastSnapValue = 0;
						snapAnimator = ValueAnimator.ofInt(0, delta);
						snapAnimator.addUpdateListener(new SnapUpdateListener());
						snapAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
						// The duration scales with the distance: a delta of 300 on a width of 600
						// takes 100 ms.
						int duration = Math.abs(delta) * 200 / itemWidth;
						snapAnimator.setDuration(duration);
						snapAnimator.addListener(new SnapAnimatorListener());
						snapAnimator.start();
					}
					isAutoScrolling = true;
				}
			}
			else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
			{
				// A new drag rebinds the items, clears both flags and fades the bar out.
				adapter.notifyDataSetChanged();
				isFlinging = false;
				isAutoScrolling = false;
				animateButtonBar(false);
			}
			else if (newState == RecyclerView.SCROLL_STATE_SETTLING)
			{
				// While settling, onBindView skips loading unless a snap is under way.
				isFlinging = true;

			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			scrollOffset += dx;
		}

		private class SnapAnimatorListener implements Animator.AnimatorListener
		{

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// A cancelled snap leaves the bar hidden; a new snap or the next idle state shows
				// it again.
				buttonBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The bar fades in only once the snap has finished.
				animateButtonBar(true);
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

			@Override
			public void onAnimationStart(Animator animation)
			{
				buttonBar.setVisibility(View.INVISIBLE);
			}
		}

		private class SnapUpdateListener implements ValueAnimator.AnimatorUpdateListener
		{

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// The animated value is cumulative, so only its change since the last frame is
				// scrolled.
				recyclerView.scrollBy((Integer) animation.getAnimatedValue() - lastSnapValue, 0);
				lastSnapValue = (int) animation.getAnimatedValue();
			}
		}
	}

	private void deleteCurrentItem()
	{
		// Ceiling division: offset 601 with width 600 gives 2, offset 600 gives 1, and offset 0
		// gives 0.
		currentPosition = (scrollOffset + itemWidth - 1) / itemWidth;
		try
		{
			String path = imagePaths.get(currentPosition);
			imagePaths.remove(currentPosition);
			adapter.notifyItemRemoved(currentPosition);
			// The change range starts at the removed index and runs over the remaining images plus
			// the trailing spacer.
			adapter.notifyItemRangeChanged(currentPosition, imagePaths.size() - currentPosition + 1);
			// Unless the first image was removed, the offset moves back one item, matching the
			// list shifting left.
			if (currentPosition != 0)
			{
				scrollOffset -= itemWidth;
			}
			currentPosition = scrollOffset / itemWidth;
			File imageFile = new File(path);
			String imageName = imageFile.getName();
			// Each image has a companion directory named after its base name, under the files
			// directory.
			File svgDir = new File(this.getFilesDir(), imageName.substring(0, imageName.indexOf('.')));
			File[] pngs = svgDir.listFiles();
			if (pngs != null) for (File file : pngs)
			{
				// The directory contents go first, so that the directory itself can go after them.
				file.delete();
			}
			imageFile.delete();
			svgDir.delete();
			// With no images left, the strip is hidden and the empty view is shown.
			if (imagePaths.size() == 0)
			{
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
				findViewById(com.cc.common.R.id.linear).setVisibility(View.INVISIBLE);
			}
			Log.i(tag, "deleteItem: " + imagePaths.size() + ">>" + currentPosition);
			// In each list of the shared map, the first entry equal to the deleted path is
			// removed.
			HashMap<String, ArrayList<String>> map = MainActivity.getSvgMap();
			if (map != null)
			{
				// Drop the deleted image from every list and persist the map again
				Set<String> keys = map.keySet();
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext())
				{
					String k = iterator.next();
					ArrayList<String> svgs = map.get(k);
					for (int i = 0; i < svgs.size(); i++)
					{
						if (path.equals(svgs.get(i)))
						{
							svgs.remove(i);
							break;
						}
					}
				}
				File svgmap = new File(this.getFilesDir(), "svg_map");
				// The file is created if missing before the map is written to it.
				if (!svgmap.exists())
				{
					try
					{
						svgmap.createNewFile();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				FileStore.writeMap(map, svgmap.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			// Any exception during removal, the file work or the map update ends here with a
			// toast.
			Toast.makeText(WorksActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews()
	{
		screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		// Swapping keeps x as the short side, so sidePadding is computed from the portrait width.
		if (screenSize.x > screenSize.y)
		{
			int tmp = screenSize.x;
			screenSize.x = screenSize.y;
			screenSize.y = tmp;
		}

		buttonBar = findViewById(R.id.linear_button);
		recyclerView = findViewById(R.id.recycle_view);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new WorksAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new ScrollSnapListener());
		imageLoader = BitmapLoader.getInstance();
		placeholderDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nointernet));
		imagePaths = new ArrayList<>();
		handler = new Handler();
		// itemWidth is the work_item_height dimension plus 20dp, both in pixels.
		itemWidth = (int) getResources().getDimension(R.dimen.work_item_height) + getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
		sidePadding = (screenSize.x - itemWidth) / 2;
	}

	private void loadImages()
	{
		File imagesDir = new File(this.getFilesDir(), "images");
		// A missing folder is created and the empty state is shown without starting the thread.
		if (!imagesDir.exists())
		{
			imagesDir.mkdir();
			findViewById(R.id.main_content).setVisibility(View.INVISIBLE);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}
		else
		{
			new Thread(new LoadFilesRunnable(imagesDir)).start();
		}
	}

	private class LoadFilesRunnable implements Runnable
	{

		private final File dir;
		// Collected off the main thread and handed to imagePaths on it, where the adapter reads.
		private final List<String> paths = new ArrayList<>();

		LoadFilesRunnable(File dir)
		{
			this.dir = dir;
		}

		@Override
		public void run()
		{
			// The returned array is not used; the filter adds every entry's absolute path to
			// paths.
			dir.listFiles(new ImageFileFilter());
			// Sorts in descending string order, so "b.png" comes before "a.png".
			Collections.sort(paths, new ReverseNameComparator());
			// Posted through the Handler created on the main thread in initViews.
			handler.post(new RefreshUiRunnable());
		}

		private class ImageFileFilter implements FileFilter
		{

			@Override
			public boolean accept(File pathname)
			{
				paths.add(pathname.getAbsolutePath());
				return true;
			}
		}

		private class ReverseNameComparator implements Comparator<String>
		{

			@Override
			public int compare(String lhs, String rhs)
			{
				return -lhs.compareTo(rhs);
			}
		}

		private class RefreshUiRunnable implements Runnable
		{

			@Override
			public void run()
			{
				// Appends to imagePaths, which is empty when the thread is started from onCreate.
				imagePaths.addAll(paths);
				Log.i(tag, "initLinearLayout: " + imagePaths.size());
				if (imagePaths.isEmpty())
				{
					findViewById(com.cc.common.R.id.linear).setVisibility(View.INVISIBLE);
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void goHome()
	{
		startActivity(new Intent(WorksActivity.this, MainActivity.class));
	}

	private class ClickDispatcher implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Only the home button goes back home; every other button goes to onOpItem.
			if (v.getId() == com.cc.common.R.id.home)
				onBackHome(v);
			else onOpItem(v);
		}
	}

	/**
	 * Ignores every button and serves as the base for ConfirmDialogListener.
	 */
	private class DialogNoOpListener implements BaseButtonDialog.OnButtonClickListener
	{
		@Override
		public void onButtonClick(int buttonId)
		{
		}
	}

	private class ConfirmDialogListener extends DialogNoOpListener
	{

		private final boolean isSave;

		ConfirmDialogListener(boolean isSave)
		{
			this.isSave = isSave;
		}

		@Override
		public void onButtonClick(int buttonId)
		{
			switch (buttonId)
			{
				// Only the positive button acts; any other id does nothing.
				case R.id.dialog_positive:
					if (isSave)
					{
						// A result of 0 saves at once and 2 shows a snackbar; otherwise saving is
						// left to onRequestPermissionsResult, which saves when the helper reports
						// 1.
						int r = PermissionHelper.requestStoragePermission(WorksActivity.this);
						if (r == 0)
						{
							FileStore.saveImage(WorksActivity.this, imagePaths.get(currentPosition), true);
							Toast.makeText(WorksActivity.this, getString(R.string.success_save), Toast.LENGTH_SHORT).show();
						}else if(r == 2){
							SnackbarHelper.showPermissionSnackbar(WorksActivity.this, findViewById(R.id.root), R.string.permission_never_write);
						}
					}
					else deleteCurrentItem();
					break;
			}
		}
	}

	private class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener
	{

		@Override
		public void onAnimationUpdate(ValueAnimator animation)
		{
			// Applies each animated value as the bar's alpha.
			buttonBar.setAlpha((float) animation.getAnimatedValue());
		}
	}
}
