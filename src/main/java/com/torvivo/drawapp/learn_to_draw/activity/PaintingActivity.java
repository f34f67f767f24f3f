/*
 * An Android screen where the user traces a picture step by step, then colours it, or colours a
 * saved painting. It reads which picture to show from the Intent and connects the pen views,
 * colour selector and toolbar buttons to one PaintingView, whose callbacks change the buttons.
 * Hint animations and save results travel as messages through the main-thread handler. A save
 * writes files from a background thread, then posts a message to that handler, which shows the
 * dialogs. When trackMode is true the colouring tools are shown, and it also decides which of the
 * two saved bitmaps goes into which file.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cc.common.help.HelperManager;
import com.cc.common.util.ShareImageUtil;
import com.torvivo.drawapp.learn_to_draw.brush.Eraser;
import com.torvivo.drawapp.learn_to_draw.view.ColorSelectorView;
import com.torvivo.drawapp.learn_to_draw.view.PaintingView;
import com.torvivo.drawapp.learn_to_draw.view.PenView;
import com.torvivo.drawapp.learn_to_draw.view.ScaleChildFrameLayout;
import com.torvivo.drawapp.learn_to_draw.widget.PenEnum;
import com.torvivo.princessdraw.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.util.AppFlags;
import app.util.AppUtils;
import app.util.BaseButtonDialog;
import app.util.BitmapLoader;
import app.util.FileStore;
import app.util.PrefsHelper;
import app.util.TextDialog;

/**
 * Acts as the listener for pen picks, PaintingView events, colour changes and the
 * tocolor/go-colouring taps.
 */
public class  PaintingActivity extends BaseActivity implements PenView.PenSelectListener,
		PaintingView.PaintingListener, ColorSelectorView.OnColorChangeListener,
		View.OnClickListener {
	/**
	 * Codes for messages that MessageHandler handles on the main thread.
	 */
	public static final int MSG_START_COLORING = 3;
	public static final int MSG_SAVE_COMPLETE = 4;
	public static final int MSG_HINT_ANI = 5;
	public static final int MSG_BACK_HOME = 6;
	public static final int MSG_SAVE_AND_EXIT = 7;
	/**
	 * Set after a save and cleared by onStepChanged. Together with firstStep it decides whether
	 * pressing back asks to save.
	 */
	public boolean saved = false;
	public Handler handler = new MessageHandler();
	public Set<PenView> penViews;
	public ColorSelectorView colorSelector;
	public PenView currentPen;
	/**
	 * Passed back as the "pos" extra when the user opens the painting list from the result dialog.
	 */
	public int position;
	public ProgressDialog progressDialog;
	public PaintingView paintingView;
	public String svgResId;
	public boolean colorMode;
	/**
	 * Stays true until nextstep is first tapped, and is cleared at once in colour mode. While it
	 * is true, back exits without asking.
	 */
	public boolean firstStep = true;
	/**
	 * Holds the name of an existing saved work. After each save it holds the file name used, so
	 * later saves overwrite the same files.
	 */
	public String paintingName;
	public boolean trackMode = false;
	/**
	 * Set by finish(). Both click listeners ignore taps once it is set.
	 */
	public boolean finishing = false;
	public String resName;

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	@Override
	public void finish() {
		super.finish();
		// Locks the painting view's parent after finishing starts. The cast requires that parent
		// to be a ScaleChildFrameLayout.
		finishing = true;
		((ScaleChildFrameLayout) this.paintingView.getParent()).lock();
	}

	@Override
	public void onBackPressed() {
		// Asks only when there are unsaved strokes after the first step. After "save",
		// MSG_SAVE_AND_EXIT sets saved and calls back again, so the second pass takes the else
		// branch.
		if (!saved && !firstStep) {
			TextDialog dialog = new TextDialog(this);
			dialog.setTitleRes(R.string.save);
			dialog.setMessageRes(R.string.is_save_draw);
			dialog.setPositiveButtonRes(R.string.save);
			dialog.setNegativeButtonRes(R.string.not_save);
			dialog.setListener(new SaveDialogListener());
			dialog.show();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles taps on tocolor and on the go-colouring button. It switches to colouring, stops
		// the bounce chain and detaches both listeners so a second tap cannot switch again.
		if (!finishing) {
			hintAnimating = false;
			setTrackMode(true);
			findViewById(R.id.tocolor).setOnClickListener(null);
			findViewById(R.id.nextstep).setOnClickListener(null);
			findViewById(R.id.nextstep).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_painting);

		final ButtonClickListener buttonClickListener = new ButtonClickListener();
		findViewById(R.id.undo).setOnClickListener(buttonClickListener);
		findViewById(R.id.redo).setOnClickListener(buttonClickListener);
		findViewById(R.id.camera).setOnClickListener(buttonClickListener);
		findViewById(R.id.nextstep).setOnClickListener(buttonClickListener);
		findViewById(R.id.skip_to_end).setOnClickListener(buttonClickListener);
		findViewById(R.id.back_to_draw).setOnClickListener(buttonClickListener);

		paintingView = findViewById(R.id.painting_view);
		Intent intent = getIntent();

		position = intent.getIntExtra("pos", 0);
		colorMode = intent.getBooleanExtra("colorMode", true);
		svgResId = intent.getStringExtra("resId");
		resName = intent.getStringExtra("resName");
		paintingName = intent.getStringExtra("painting");

		initPenViews();

		// Colour mode needs either an SVG id or a saved painting; without both the screen closes
		// before any tool setup. When both are given, the SVG wins and setPainting is skipped.
		if (colorMode) {
			firstStep = false;
			if ((svgResId == null) && (paintingName == null)) {
				finish();
				return;
			}
			if (svgResId == null) {
				paintingView.setPainting(paintingName);
			}

			findViewById(R.id.nextstep).setVisibility(View.GONE);
		}

		setupColorMode(colorMode);

		paintingView.setColorMode(colorMode);
		paintingView.setSvgResId(svgResId);
		paintingView.setPaintingListener(this);
		if (colorMode) {
			// setTrackMode(true) switches the tools again and posts MSG_START_COLORING, so
			// colouring begins after onCreate returns.
			setTrackMode(true);
		}

		if (svgResId == null) {
			findViewById(R.id.nextstep).setVisibility(View.GONE);
		} else {
			// With an SVG, the first bounce hint is scheduled one second later.
			handler.sendEmptyMessageDelayed(MSG_HINT_ANI, 1000L);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the next-step bounce: a running bounce posts once more, and that post then does
		// nothing.
		hintAnimating = false;
		// Drops queued hint and save messages so none of them runs against the released painting
		// view.
		handler.removeCallbacksAndMessages(null);
		paintingView.release();
	}

	@Override
	public void onSvgFinished() {
		findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
	}

	/**
	 * Morphs nextstep into the tocolor icon in two phases: a 100 ms grow from 1.0 to 1.2, then a
	 * 200 ms move, shrink and fade. It does nothing once colouring tools are active.
	 */
	public final void playNextStepAnimation() {
		if (!trackMode) {
			View toColor = findViewById(R.id.tocolor);
			View nextStep = findViewById(R.id.nextstep);
			AnimatorSet as = new AnimatorSet();
			ValueAnimator scaleXYAni = ValueAnimator.ofFloat(1.0f, 1.2f);
			scaleXYAni.setDuration(100);
			scaleXYAni.addUpdateListener(new ScaleUpdateListener(this, nextStep));

			// These are the offsets between the two views' centres in layout pixels. The halves
			// use integer division.
			float marginLeft = toColor.getLeft() + toColor.getWidth() / 2 - nextStep.getLeft() - nextStep.getWidth() / 2;
			float marginTop = toColor.getTop() + toColor.getHeight() / 2 - nextStep.getTop() - nextStep.getHeight() / 2;
			// The scale reduction that makes nextstep end at tocolor's size. For example, with a
			// width of 200 for nextstep and 80 for tocolor, scaleX = 1.2 - 0.4 = 0.8, and the
			// final scale 1.2 - 0.8 = 0.4 gives 80 pixels.
			float scaleX = 1.2f - toColor.getWidth() / (float) nextStep.getWidth();
			float scaleY = 1.2f - toColor.getHeight() / (float) nextStep.getHeight();
			ValueAnimator translateXYAni = ValueAnimator.ofFloat(0, 1);
			translateXYAni.setDuration(200);
			translateXYAni.addUpdateListener(new ZoomOutUpdateListener(this, nextStep, marginLeft,
					marginTop, scaleX, scaleY));

			// When the animation ends, the listener hides nextstep and, outside colouring, shows
			// tocolor through onTouchUp.
			as.addListener(new NextStepAnimatorListener(nextStep));
			as.play(scaleXYAni).before(translateXYAni);
			as.start();
		}
	}

	/**
	 * Collects every child of pen_linear, cast to PenView, plus the two drawing pens into a set,
	 * so a view listed twice is kept once. Each pen then reports to onPenSelected.
	 */
	public final void initPenViews() {
		penViews = new HashSet<>();
		LinearLayout penLinear = findViewById(R.id.pen_linear);
		for (int i = 0; i < penLinear.getChildCount(); i++) {
			penViews.add((PenView)penLinear.getChildAt(i));
		}
		penViews.add(findViewById(R.id.draw_pen_1));
		penViews.add(findViewById(R.id.draw_pen_2));
		for (PenView penView : penViews) {
			penView.setPenSelectListener(this);
		}

		ViewSwitcher toolsViewSwitcher = findViewById(R.id.tools);
		toolsViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_in));
		toolsViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_out));
	}

	/**
	 * Adds one to a stored counter on each call. It returns true only when the new count is 3 << i
	 * for i from 0 to 5, that is 3, 6, 12, 24, 48 or 96; for example the 12th save gives true and
	 * the 13th gives false.
	 */
	public final boolean shouldShowPrompt() {
		int counter = PrefsHelper.getPrefInt(this, "counter", 0);
		PrefsHelper.putPrefInt(this, "counter", ++counter);
		for (int i = 0; i < 6; i ++) {
			if (counter == (3 << i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gates playBounceAnimation. It is cleared by a go-colouring tap, by a nextstep tap on the
	 * first step, by the end of the morph and by onDestroy.
	 */
	public boolean hintAnimating = true;
	/**
	 * Starts far below zero so the first touch on an SVG shows the go-colouring hint. onTouchUp
	 * resets it to 0, each bounce adds 1, and at 3 the morph plays. back_to_draw sets 1000 so
	 * onTouchUp shows tocolor instead.
	 */
	public int hintCounter = -100000;

	/**
	 * Plays one 1 s hop of nextstep. BounceEndListener queues the next one, so the bounces repeat
	 * until hintAnimating is cleared.
	 */
	public final void playBounceAnimation() {
		if (hintAnimating) {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.nextstep),
					"translationY", new float[]{ 0.0F, 0.0F, -40.0F, 10.0F, 0.0F });
			objectAnimator.setInterpolator(new AccelerateInterpolator());
			objectAnimator.setDuration(1000);
			objectAnimator.addListener(new BounceEndListener());
			objectAnimator.start();
		}
	}

	/**
	 * Selects the default pen and colour selector for the mode, flips the toolbar, and passes that
	 * pen's brush and colour to the painting view with bucket mode off.
	 */
	public final void setupColorMode(boolean colorMode) {
		ViewSwitcher toolsViewSwitcher = findViewById(R.id.tools);
		currentPen = findViewById(colorMode ? R.id.color_pen_1 : R.id.draw_pen_1);
		colorSelector = findViewById(colorMode ? R.id.color_selector : R.id.color_selector_draw);
		colorSelector.setOnColorChangeListener(this);

		if (colorMode) {
			toolsViewSwitcher.showNext();
			paintingView.setBrushName(currentPen.getPenName());
		} else {
			paintingView.setBrushName(currentPen.getPenName());
			toolsViewSwitcher.showPrevious();
		}
		paintingView.setBucketMode(false);
		paintingView.setColor(currentPen.getColor());

		//自动选中第一条笔
		toolsViewSwitcher.postDelayed(new PenClickRunnable(), 1000L);

	}

	@Override
	public void onReady() {
		findViewById(R.id.nextstep).setVisibility(View.VISIBLE);
	}

	public void saveDrawing(boolean exitAfterSave) {
		// Decides before saving whether the rating dialog will show. MSG_SAVE_COMPLETE reads and
		// clears this flag.
		AppFlags.purchasedFlag = shouldShowPrompt();
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.setMessage(getResources().getString(R.string.saving));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		saveInBackground(exitAfterSave);
	}

	public void saveInBackground(boolean exitAfterSave) {
		// The save runs off the UI thread. Its result comes back only as a handler message, which
		// also dismisses progressDialog.
		new Thread(new SaveRunnable(exitAfterSave)).start();
	}

	/** Save Bitmaps Task */
	public class SaveRunnable implements Runnable {

		public final boolean exitAfterSave;

		public SaveRunnable(boolean exitAfterSave) {
			this.exitAfterSave = exitAfterSave;
		}

		@Override
		public void run() {
			// A new work is named by the current time in milliseconds. Re-saving an existing
			// painting reuses its name, so its files are replaced.
			String time = System.currentTimeMillis() + "";
			if (paintingName != null) {
				time = paintingName;
			}
			//final color图
			File dst = new File(getFilesDir(), "images");
			if (!dst.exists()) {
				dst.mkdir();
			}
			dst = new File(dst, time + ".png");
			// The combined snapshot goes to files/images/<name>.png, the path that the map and
			// sharing use.
			FileStore.saveBitmap(paintingView.createSnapshot(trackMode), dst);
			//记录图片保存路径
			HashMap<String, ArrayList<String>> paintingMap = MainActivity.getSvgMap();
			// A new work is put first in the list under resName, creating that list if needed. A
			// re-saved work is moved to the front of every list that holds its path, so [a, b, p]
			// becomes [p, a, b].
			if (paintingMap != null) {
				if (paintingName == null) {
					ArrayList<String> list = paintingMap.get(resName);
					if (list == null) {
						list = new ArrayList<>();
						paintingMap.put(resName, list);
					}
					//新生成的作品始终放在首位
					list.add(0, dst.getAbsolutePath());
				} else {
					//如果在已有的作品中重新画，要更新到最新修改
					String path = dst.getAbsolutePath();
					Iterator<String> ite = paintingMap.keySet().iterator();
					while (ite.hasNext()) {
						ArrayList<String> list = paintingMap.get(ite.next());
						for (int i = 0; i < list.size(); i++) {
							if (path.equals(list.get(i))) {
								list.add(0, list.remove(i));
								break;
							}
						}
					}
				}
				// Writes the updated map to files/svg_map, creating the file if needed.
				File map = new File(getFilesDir(), "svg_map");
				if (!map.exists()) {
					try {
						map.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileStore.writeMap(paintingMap, map.getAbsolutePath());
			}
			// track和color图分别存储在同一个目录
			File dir = new File(getFilesDir(), time);
			dir.mkdir();
			File track = new File(dir, "track");
			File color = new File(dir, "color");
			// In colouring the colour bitmap is saved as "color" and the track bitmap as "track";
			// in drawing the two swap. If drawing has no track bitmap, a blank ARGB_8888 bitmap of
			// the colour bitmap's size is saved as "color".
			FileStore.saveBitmap(paintingView.getColorBitmap(), trackMode ? color : track);
			//trackbitmap有可能为空
			if (trackMode || paintingView.getTrackBitmap() != null) {
				Bitmap card = paintingView.getTrackBitmap();
				FileStore.saveBitmap(card, !trackMode ? color : track);
			} else {
				FileStore.saveBitmap(Bitmap.createBitmap(paintingView.getColorBitmap().getWidth(),
						paintingView.getColorBitmap().getHeight(), Bitmap.Config.ARGB_8888), color);
			}
			// Drops any cached copy of the PNG so lists load the new image.
			BitmapLoader.getInstance().evictFromCache(
					PaintingActivity.this, dst.getAbsolutePath());
			// Later saves of this session overwrite the same files.
			paintingName = time;
			handler.sendEmptyMessage(exitAfterSave ? MSG_SAVE_AND_EXIT : MSG_SAVE_COMPLETE);
		}
	}

	@Override
	public void onColorChanged(int color) {
		for (PenView view : penViews) {
			view.setColor(color);
		}
		paintingView.setColor(color);
		//选择颜色提示
		HelperManager.getInstance(this).showCp(this, true, false);
	}

	@Override
	public boolean onPenSelected(PenEnum penType, PenView penView) {
		boolean eraser = false;
		if (penType == PenEnum.Eraser) {
			paintingView.setEraserMode(true);
			paintingView.setBrushName(Eraser.class.getName());
			eraser = true;
		} else if (penType == PenEnum.Bucket) {
			paintingView.setBucketMode(true);
		} else {
			paintingView.setBrushName(penType.getClsName());
			paintingView.setBucketMode(false);
		}

		boolean changed = false;
		for (PenView view : penViews) {
			if (view.collapse() || changed) {
				changed = true;
			}
		}
		currentPen = penView;

		// eraser is not a real pen
		if (!eraser) {
			paintingView.setColor(currentPen.getColor());
			colorSelector.setSelectedColor(currentPen.getColor());
		}
		currentPen.expand();
		//自由上色提示
		HelperManager.getInstance(this).showCp(this, true, false);
		return false;
	}

	@Override
	public void onStepChanged() {

		saved = false;

		((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
		((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
		((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_selector);
	}

	@Override
	public void onTouchUp() {
		// The first lift of the finger on an SVG turns nextstep into a bouncing go-colouring
		// button. After that, or with no SVG, only the tocolor shortcut is shown.
		if (hintCounter < 0 && svgResId != null) {
			TextView nextstep = findViewById(R.id.nextstep);
			findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
			nextstep.setText(R.string.go_coloring);
			nextstep.setBackgroundResource(R.drawable.btn_gocoloring_selector);
			nextstep.setOnClickListener(this);
			nextstep.setVisibility(View.VISIBLE);
			hintAnimating = true;
			this.hintCounter = 0;
			playBounceAnimation();
		} else {
			ImageView tocolor = findViewById(R.id.tocolor);
			tocolor.setVisibility(View.VISIBLE);
			tocolor.setOnClickListener(this);
		}
	}

	/**
	 * Resets the undo and redo icons, shows tocolor only while drawing, and switches the tools.
	 * Colouring starts through a posted message, so it runs after this call returns.
	 */
	public void setTrackMode(boolean trackMode) {
		((ImageView)findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
		((ImageView)findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
		this.trackMode = trackMode;
		findViewById(R.id.tocolor).setVisibility(trackMode ? View.INVISIBLE : View.VISIBLE);
		setupColorMode(trackMode);
		if (trackMode) {
			handler.sendEmptyMessage(MSG_START_COLORING);
		}
		//跟换另一种笔提示
		HelperManager.getInstance(this).showCp(this, true, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		HelperManager.getInstance(this).showCp(this, true, true);
	}

	/**
	 * Ends the morph: the bounce chain stops and nextstep is hidden.
	 */
	public class NextStepAnimatorListener extends AnimatorListenerAdapter {
		public final View nextStep;

		public NextStepAnimatorListener(View nextStep) {
			this.nextStep = nextStep;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			hintAnimating = false;
			nextStep.setVisibility(View.GONE);
			if (trackMode) {
				findViewById(R.id.tocolor).setVisibility(View.INVISIBLE);
			} else {
				onTouchUp();
			}
		}
	}

	/**
	 * Moves the view by the full offset times the animated fraction (0 to 1) while scaling it down
	 * from 1.2 and fading it from 1 to 0.5.
	 */
	public class ZoomOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		public final View targetView;
		public final float translateX;
		public final float translateY;
		public final float scaleXDelta;
		public final float scaleYDelta;

		public ZoomOutUpdateListener(PaintingActivity paintingActivity, View targetView,
									 float translateX, float translateY,
									 float scaleXDelta, float scaleYDelta) {
			this.targetView = targetView;
			this.translateX = translateX;
			this.translateY = translateY;

			this.scaleXDelta = scaleXDelta;
			this.scaleYDelta = scaleYDelta;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float delta = (Float) animation.getAnimatedValue();
			//缩小到变成gocoloring按钮
			targetView.setTranslationX(translateX * delta);
			targetView.setTranslationY(translateY * delta);
			targetView.setScaleX(1.2f - scaleXDelta * delta);
			targetView.setScaleY(1.2f - scaleYDelta * delta);
			//按钮透明度变化 从1变为0.5
			targetView.setAlpha(1.0f - delta * 0.5f);
		}
	}

	/**
	 * Applies the animated value (1.0 to 1.2) as both the X and the Y scale.
	 */
	public class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		public final View targetView;

		public ScaleUpdateListener(PaintingActivity paintingActivity, View targetView) {
			this.targetView = targetView;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float delta = (Float) animation.getAnimatedValue();
			targetView.setScaleX(delta);
			targetView.setScaleY(delta);
		}
	}

	/**
	 * Queues the next bounce one second ahead. On the third bounce after the reset it removes that
	 * queued message and starts the morph instead.
	 */
	public class BounceEndListener extends AnimatorListenerAdapter {
		@Override
		public void onAnimationEnd(Animator animation) {
			handler.sendEmptyMessageDelayed(MSG_HINT_ANI, 1000L);
			++hintCounter;
			if (hintCounter == 3) {
				handler.removeMessages(MSG_HINT_ANI);
				playNextStepAnimation();
			}
		}
	}

	public class PenClickRunnable implements Runnable {
		@Override
		public void run() {
			currentPen.onClick(null);
		}
	}

	public class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// undo and redo return codes that set the icons. For redo, 1 disables redo, 2 also
			// enables undo and 3 only enables undo; undo mirrors this.
			if (!finishing) {
				int procedure;
				switch (v.getId()) {
					case R.id.camera:
						saveDrawing(false);
						break;
					case R.id.redo:
						procedure = paintingView.redo();
						if (procedure == 1) {
							((ImageView)findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
						} else if (procedure == 2) {
							((ImageView)findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
							((ImageView)findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
						} else if (procedure == 3) {
							((ImageView)findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
						}
						break;

					case R.id.undo:
						procedure = paintingView.undo();
						if (procedure == 1) {
							((ImageView)findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
						} else if (procedure == 2) {
							((ImageView)findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
							((ImageView)findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_selector);
						} else if (procedure == 3) {
							((ImageView)findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_selector);
						}
						break;
					// Advances the tracing by one step. The button is hidden until onReady shows
					// it again, and skip_to_end stays available meanwhile.
					case R.id.nextstep:
						if (firstStep) {
							firstStep = false;
							TextView nextstep = findViewById(R.id.nextstep);
							nextstep.setText(R.string.next_step);
							nextstep.setBackgroundResource(R.drawable.btn_nextstep_selector);
							hintAnimating = false;
						}
						findViewById(R.id.skip_to_end).setVisibility(View.VISIBLE);
						v.setVisibility(View.INVISIBLE);
						paintingView.finishPainting();
						break;
					case R.id.skip_to_end:
						// Hides both buttons and resets the SVG through the painting view.
						v.setVisibility(View.INVISIBLE);
						findViewById(R.id.nextstep).setVisibility(View.INVISIBLE);
						paintingView.resetSvg();
						break;
					case R.id.back_to_draw:
						// While drawing, this button acts like back. While colouring, it returns
						// to the drawing tools, moves the track into the colour layer and shows
						// tocolor, because hintCounter is 1000.
						if (!trackMode) {
							PaintingActivity.this.onBackPressed();
							break;
						}
						hintCounter = 1000;
						setTrackMode(false);
						paintingView.moveTrackToColor();
						onTouchUp();
				}
			}
		}
	}

	/**
	 * "Save" saves and then leaves through MSG_SAVE_AND_EXIT; "not save" leaves at once.
	 */
	public class SaveDialogListener implements BaseButtonDialog.OnButtonClickListener {

		@Override
		public void onButtonClick(int whichButton) {
			switch (whichButton) {
				case R.id.dialog_positive:
					saveDrawing(true);
					break;

				case R.id.dialog_negative:
					finish();
					break;
			}
		}
	}

	/**
	 * Created during field setup, so it is bound to the thread that builds the activity, which is
	 * the main thread.
	 */
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_START_COLORING:
					paintingView.startColor();
					break;
				case MSG_SAVE_COMPLETE:
					progressDialog.dismiss();
					// The rating dialog comes first; the save-complete dialog follows when it is
					// dismissed.
					if (AppFlags.purchasedFlag) {
						Dialog rateDialog = AppUtils.showRateDialog(PaintingActivity.this);
						rateDialog.setOnDismissListener(new DismissListener());
						AppFlags.purchasedFlag = false;
					} else {
						onSaveComplete();
					}
					saved = true;
					break;

				case MSG_HINT_ANI:
					playBounceAnimation();
					break;
				case MSG_SAVE_AND_EXIT:
					progressDialog.dismiss();
					// Marking the work saved first lets onBackPressed exit without asking again.
					saved = true;
					PaintingActivity.this.onBackPressed();
					break;
				case MSG_BACK_HOME:
					progressDialog.dismiss();
					finish();
					break;

				default:
					break;
			}
		}

		public class DismissListener implements DialogInterface.OnDismissListener {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onSaveComplete();
			}
		}
	}

	/**
	 * Offers "my works" or "more drawings" after a save.
	 */
	public final void onSaveComplete() {
		TextDialog dialog = new TextDialog(this);
		dialog.setMessageRes(R.string.success_save);
		dialog.setNegativeButtonRes(R.string.my_works);
		dialog.setPositiveButtonRes(R.string.more_drawings);
		dialog.setListener(new ResultDialogListener());
		dialog.show();
	}

	public class ResultDialogListener implements BaseButtonDialog.OnButtonClickListener {
		@Override
		public void onButtonClick(int whichButton) {
			// Any other button shares images/<paintingName>.png if a name and the folder exist.
			// The two navigation buttons open their screen with CLEAR_TOP and close this one.
			Intent intent = null;
			switch (whichButton) {
				case R.id.dialog_negative:
					intent = new Intent(PaintingActivity.this, WorksActivity.class);
					break;

				case R.id.dialog_positive:
					intent = new Intent(PaintingActivity.this,
							PaintingListActivity.class);
					// Passing the mode and position on lets the list reopen where the user
					// started.
					intent.putExtra("colorMode", colorMode);
					intent.putExtra("pos", position);
					break;
				default:
					if (!TextUtils.isEmpty(paintingName)) {
						//final color图存储路径
						File dst = new File(getFilesDir(), "images");
						if (dst.exists()) {
							ShareImageUtil.getInstance(PaintingActivity.this).shareImg(
									getString(com.qq.e.R.string.app_name), "快来看我的作品",
									dst.getAbsolutePath() + File.separator + paintingName + ".png");
						}
					}
					break;
			}
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}
}
