/*
 * Previews the current theme as six wallpaper images, one per battery level, in a view animator,
 * and lets the user enable or disable the battery service and pick a theme. Theme images load on a
 * low-priority thread behind a progress dialog, and the views are then rebuilt on the UI thread
 * through the handler. While the service is enabled and the screen is resumed, a daemon thread
 * posts an image-change tick every two seconds that steps through the images and the matching
 * battery icon. The enabled flag lives in default shared preferences and decides whether the
 * service is started or stopped. Picking a theme while enabled restarts the service.
 */
package org.jraf.android.batteryfun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Arrays;

import org.jraf.android.batteryfun.BatteryFunService;
import org.jraf.android.batteryfun.Constants;
import org.jraf.android.batteryfun.R;
import org.jraf.android.batteryfun.Theme;
import org.jraf.android.batteryfun.ThemeListAdapter;
import org.jraf.android.batteryfun.ThemeManager;
import org.jraf.android.batteryfun.util.FontUtil;
import org.jraf.android.util.LowPriorityThread;

public class SelectActivity extends Activity {
	static final String TAG = SelectActivity.class.getName();

	Handler mHandler = new Handler();

	ViewAnimator mViewAnimator;
	ThemeManager mThemeManager;

	/**
	 * Slot i holds the preview for battery level i; loadCurrentThemeImages fills all six.
	 */
	final BitmapDrawable[] mWallpaperImages = new BitmapDrawable[Constants.NB_IMAGES];

	/**
	 * Index shown by the next tick; starting at 5 makes the first tick show child 5 with
	 * battery_5.
	 */
	protected int mCurrentImageIndex = 5;

	private Thread mImageLooperThread;

	/**
	 * Volatile because the UI thread clears it in onPause and on disable while the looper thread
	 * reads it; the loop ends within one sleep interval after it is cleared.
	 */
	protected volatile boolean mShouldLoop;

	private final Runnable mImageLooperRunnable = new Runnable() {
		public void run() {
			// The worker only keeps time; posting to the handler keeps all view changes on the UI
			// thread.
			while (mShouldLoop) {
				mHandler.post(mImageChangeRunnable);
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {}
			}
		};
	};

	final Runnable mImageChangeRunnable = new Runnable() {
		public void run() {
			mViewAnimator.setDisplayedChild(mCurrentImageIndex);
			int resId = 0;
			switch (mCurrentImageIndex) {
				case 0:
					resId = R.drawable.battery_0;
					break;
				case 1:
					resId = R.drawable.battery_1;
					break;
				case 2:
					resId = R.drawable.battery_2;
					break;
				case 3:
					resId = R.drawable.battery_3;
					break;
				case 4:
					resId = R.drawable.battery_4;
					break;
				case 5:
					resId = R.drawable.battery_5;
					break;
			}
			((ImageView) findViewById(R.id.select_batteryLevel)).setImageResource(resId);
			// Counts 5, 4, 3, 2, 1, 0, then -1 wraps back to 5, so one full cycle is six ticks, or
			// 12 seconds.
			mCurrentImageIndex--;
			if (mCurrentImageIndex == -1) mCurrentImageIndex = 5;
		};
	};

	Theme mCurrentTheme;
	TextView mCurrentWallpaperTextView;
	View.OnClickListener mChooseOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_CHOOSE);
		}
	};
	private ListAdapter mThemeListAdapter;
	boolean mEnabled;

	final private DialogInterface.OnClickListener mThemeChooseOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.d(TAG, "chose " + which);
			// An index equal to the theme count is the trailing null entry added in onResume; the
			// cast assumes the parent is MainActivity.
			if (which == mThemeManager.getThemes().length) {
				Log.d(TAG, "get more");
				((MainActivity) SelectActivity.this.getParent()).mDownloadOnClickListener.onClick(null);
			} else {
				Theme selectedTheme = mThemeManager.getThemes()[which];
				mCurrentTheme = selectedTheme;
				// Stores the chosen theme as current in the manager, then reloads the preview
				// images from it.
				mThemeManager.setCurrentTheme(selectedTheme.getId());
				loadThemeWithProgressDialog();

				// The running service is stopped and started again after the theme change; a
				// disabled service is left stopped.
				if (mEnabled) {
					// restart service
					Intent intent = new Intent(SelectActivity.this, BatteryFunService.class);
					stopService(intent);
					startService(intent);
				}
			}
			// Dismisses the dialog in both branches, including "get more".
			dialog.dismiss();
		}
	};
	Runnable mUdateViewAnimatorAndTextRunnable = new Runnable() {
		public void run() {
			updateViewAnimatorAndText();
		}
	};
	/**
	 * Dismisses the loading dialog on the UI thread; an activity destroyed meanwhile, for example by
	 * a rotation, no longer holds it.
	 */
	final Runnable mDismissLoadingDialogRunnable = new Runnable() {
		public void run() {
			try {
				dismissDialog(DIALOG_LOADING);
			} catch (IllegalArgumentException e) {}
		}
	};
	final Context thiz = this;
	private static final int DIALOG_CHOOSE = 0;
	private static final int DIALOG_LOADING = 1;
	Button mDisableButton;
	Button mChooseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select);
		FontUtil.setFontForAllTextViews(this, getWindow().getDecorView());

		mThemeManager = ThemeManager.getInstance(this);

		mViewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeOutAnimation.setDuration(250);
		mViewAnimator.setOutAnimation(fadeOutAnimation);

		mCurrentWallpaperTextView = (TextView) findViewById(R.id.select_currentWallpaper);

		mDisableButton = (Button) findViewById(R.id.button_disable);
		mDisableButton.setOnClickListener(mDisableOnClickListener);
		mChooseButton = (Button) findViewById(R.id.button_choose);
		mChooseButton.setOnClickListener(mChooseOnClickListener);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Read once here; afterwards only the disable button changes mEnabled and writes it back.
		mEnabled = sharedPreferences.getBoolean(Constants.PREF_ENABLED, false);

		mCurrentTheme = mThemeManager.getCurrentTheme();

		// Always true, because the array is a fresh instance field on every creation.
		if (mWallpaperImages[0] == null) {
			loadThemeWithProgressDialog();
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		mShouldLoop = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// Refreshes without animation so resuming does not fade the disabled marker.
		refreshEnabled(false);

		Theme[] themeArray = mThemeManager.getThemes();

		// the trailing null entry stands for the "get more" item
		ArrayList<Theme> localThemes = new ArrayList<Theme>(themeArray.length + 1);
		localThemes.addAll(Arrays.asList(themeArray));
		localThemes.add(null);

		mThemeListAdapter = new ThemeListAdapter(this, R.layout.theme_item, localThemes);
		// Drops the cached chooser dialog so onCreateDialog rebuilds it with the adapter just
		// created.
		removeDialog(DIALOG_CHOOSE);

		if (mEnabled) createLoopThread();
	}

	private void createLoopThread() {
		mShouldLoop = true;
		// mShouldLoop is set before the check, so a thread still sleeping keeps running instead of
		// a second looper being started.
		if (mImageLooperThread == null || !mImageLooperThread.isAlive()) {
			mImageLooperThread = new Thread(mImageLooperRunnable);
			// Daemon thread at minimum priority, so it never keeps the process alive and yields to
			// other work.
			mImageLooperThread.setDaemon(true);
			mImageLooperThread.setPriority(Thread.MIN_PRIORITY);
			mImageLooperThread.start();
		}
	}

	/**
	 * Builds a full-size, center-cropped image view for preview slot index.
	 */
	public View makeView(int index) {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		imageView.setImageDrawable(mWallpaperImages[index]);
		return imageView;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog res = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case DIALOG_CHOOSE:
				builder.setTitle(R.string.select_dialog_choose_title);
				builder.setIcon(0);
				// -1 preselects no item.
				builder.setSingleChoiceItems(mThemeListAdapter, -1, mThemeChooseOnClickListener);
				builder.setNegativeButton(R.string.common_cancel, null);
			// DIALOG_CHOOSE falls through into default, so the dialog is created here and its list
			// styled; DIALOG_LOADING sits below the break and is never reached by fall-through.
			default:
				res = builder.create();
				res.getContext().setTheme(R.style.Theme_Dialog_Alert);
				res.getListView().setCacheColorHint(Color.WHITE);
				res.getListView().setDivider(getResources().getDrawable(R.drawable.divider_horizontal_bright_opaque));
				break;
			case DIALOG_LOADING:
				ProgressDialog progressDialog = new ProgressDialog(this, R.style.Theme_Dialog_Alert);
				progressDialog.setTitle(R.string.common_progress_pleaseWait);
				progressDialog.setMessage(getString(R.string.select_progress_loading));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setIcon(0);
				res = progressDialog;
		}

		return res;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		View view = dialog.getWindow().getDecorView();
		FontUtil.setFontForAllTextViews(this, view);
	}

	void loadThemeWithProgressDialog() {
		// When disabled no looper runs, so a single tick is posted after the animator rebuild to
		// show one image.
		showDialog(DIALOG_LOADING);
		new LowPriorityThread() {
			@Override
			public void run() {
				loadCurrentThemeImages();
				mHandler.post(mUdateViewAnimatorAndTextRunnable);
				if (!mEnabled) mHandler.post(mImageChangeRunnable);
				mHandler.post(mDismissLoadingDialogRunnable);
			}
		}.start();
	}

	void loadCurrentThemeImages() {
		for (int i = 0; i < Constants.NB_IMAGES; i++) {
			mWallpaperImages[i] = new BitmapDrawable(mCurrentTheme.getPreviewBitmap(i));
		}
	}

	void updateViewAnimatorAndText() {
		// Children are rebuilt so the animator shows the new drawables; child i always matches
		// image i.
		mViewAnimator.removeAllViews();
		for (int i = 0; i < mWallpaperImages.length; i++) {
			mViewAnimator.addView(makeView(i), i);
		}
		mCurrentWallpaperTextView.setText(getString(R.string.select_currentWallpaper, mCurrentTheme.getName()) + (mEnabled ? "" : " " + getString(R.string.select_disabled)));
	}

	private void setVisible(View v, boolean visible, boolean animate) {
		// INVISIBLE rather than GONE, so hiding keeps the view's layout space.
		if (!animate) v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		else {
			if (visible) {
				Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
				animation.setDuration(500);
				v.startAnimation(animation);
				v.setVisibility(View.VISIBLE);
			} else {
				Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
				animation.setDuration(500);
				v.startAnimation(animation);
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Syncs the disabled marker, the label suffix and the toggle button text with mEnabled; anim
	 * chooses a fade over an instant change.
	 */
	private void refreshEnabled(boolean anim) {
		setVisible(findViewById(R.id.select_disabled), (!mEnabled), anim);
		mCurrentWallpaperTextView.setText(getString(R.string.select_currentWallpaper, mCurrentTheme.getName()) + (mEnabled ? "" : " " + getString(R.string.select_disabled)));
		mDisableButton.setText(mEnabled ? R.string.select_disable : R.string.select_enable);
	}

	View.OnClickListener mDisableOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The new state is committed before the UI and the service follow it, so it survives a
			// restart.
			mEnabled = !mEnabled;
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thiz);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(Constants.PREF_ENABLED, mEnabled);
			editor.commit();

			refreshEnabled(true);

			// start or stop service
			Intent intent = new Intent(thiz, BatteryFunService.class);
			if (mEnabled) {
				createLoopThread();
				startService(intent);
			} else {
				// Clearing the flag stops the looper after its current sleep; the service is
				// stopped at once.
				mShouldLoop = false;
				stopService(intent);
			}
		}
	};
}
