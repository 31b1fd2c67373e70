/*
 * Hosts two child activities as tabs inside one frame: the local activity manager starts
 * SelectActivity or DownloadActivity, each child's decor view is added to the frame once, and the
 * two are then switched by toggling visibility. onCreate first checks for the SD card, and if
 * there is none it only shows an error dialog whose button finishes the activity. Otherwise it
 * wires the tab buttons and then either shows the EULA dialog or opens the select tab. Accepting
 * the EULA stores a preference flag and then opens the select tab, so no tab content appears
 * before acceptance. Dialogs are built by id in onCreateDialog and get the custom font each time
 * they are prepared.
 */
package org.jraf.android.batteryfun.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nullwire.trace.ExceptionHandler;

import java.io.IOException;

import org.jraf.android.batteryfun.Config;
import org.jraf.android.batteryfun.Constants;
import org.jraf.android.batteryfun.R;
import org.jraf.android.batteryfun.util.FontUtil;
import org.jraf.android.util.Ads;
import org.jraf.android.util.FileUtil;
import org.jraf.android.util.IoUtil;
import org.jraf.android.util.StringUtil;

public class MainActivity extends ActivityGroup {
	/**
	 * Keys that identify each child activity within the local activity manager.
	 */
	private static final String ACTIVITY_ID_DOWNLOAD = "ACTIVITY_ID_DOWNLOAD";
	private static final String ACTIVITY_ID_SELECT = "ACTIVITY_ID_SELECT";
	/**
	 * Dialog ids for showDialog and onCreateDialog; DIALOG_EULA and DIALOG_EULA_ABOUT show the
	 * same text, but only DIALOG_EULA asks for acceptance.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_EULA_ABOUT = 1;
	private static final int DIALOG_EULA = 2;
	private static final int DIALOG_ERROR_NO_SD_CARD = 3;

	static final String TAG = MainActivity.class.getName();

	/**
	 * Assigned only on the SD-card-present path of onCreate, and read by the EULA accept button.
	 */
	SharedPreferences mSharedPreferences;

	Button mTabSelect;
	Button mTabDownload;

	/**
	 * Decor views of the child activities, null until their tab is first shown and cleared again
	 * in onDestroy.
	 */
	View mSelectView;
	View mDownloadView;

	FrameLayout mFrameLayout;

	/**
	 * Select tab handler; onCreate and the EULA accept button call it directly with a null view,
	 * so it must never use v.
	 */
	final View.OnClickListener mSelectOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "select");
			mTabSelect.setSelected(true);
			mTabDownload.setSelected(false);
			// The selected tab gets a strong purple glow and the other a faint half-transparent
			// white one; the download handler mirrors this.
			mTabSelect.setShadowLayer(4, 0, 0, Color.rgb(200, 50, 200));
			mTabDownload.setShadowLayer(2, 0, 0, Color.argb(128, 255, 255, 255));

			Window window = getLocalActivityManager().startActivity(ACTIVITY_ID_SELECT, new Intent(thiz, SelectActivity.class));
			// the decor view is only added to the frame once, then shown / hidden
			if (mSelectView == null) {
				mSelectView = getViewForWindow(window);
				mFrameLayout.addView(mSelectView);
			}
			mSelectView.setVisibility(View.VISIBLE);
			if (mDownloadView != null) mDownloadView.setVisibility(View.GONE);
		}
	};

	/**
	 * Public because SelectActivity's theme chooser reaches it through getParent to switch to the
	 * download tab for its "get more" entry.
	 */
	public final View.OnClickListener mDownloadOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "download");
			mTabSelect.setSelected(false);
			mTabDownload.setSelected(true);
			mTabSelect.setShadowLayer(2, 0, 0, Color.argb(128, 255, 255, 255));
			mTabDownload.setShadowLayer(4, 0, 0, Color.rgb(200, 50, 200));

			Window window = getLocalActivityManager().startActivity(ACTIVITY_ID_DOWNLOAD, new Intent(thiz, DownloadActivity.class));
			// the decor view is only added to the frame once, then shown / hidden
			if (mDownloadView == null) {
				mDownloadView = getViewForWindow(window);
				mFrameLayout.addView(mDownloadView);
			}
			mDownloadView.setVisibility(View.VISIBLE);
			if (mSelectView != null) mSelectView.setVisibility(View.GONE);
		}
	};

	/**
	 * Lets anonymous listeners pass the activity as a Context, where a bare this would be the
	 * listener.
	 */
	final Context thiz = this;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an SD card no layout or listeners are set up, so the error dialog and its
		// finishing button are the only path forward.
		if (!FileUtil.isSdPresent()) {
			showDialog(DIALOG_ERROR_NO_SD_CARD);
		} else {
			setContentView(R.layout.main);
			FontUtil.setFontForAllTextViews(this, findViewById(android.R.id.title));
			FontUtil.setFontForAllTextViews(this, findViewById(R.id.tabBar));

			findViewById(android.R.id.title).setVisibility(View.VISIBLE);

			mTabSelect = (Button) findViewById(R.id.button_select);
			mTabSelect.setOnClickListener(mSelectOnClickListener);
			mTabDownload = (Button) findViewById(R.id.button_download);
			mTabDownload.setOnClickListener(mDownloadOnClickListener);

			mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);

			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean eulaAccepted = mSharedPreferences.getBoolean(Constants.PREF_EULA_ACCEPTED, false);
			// The select tab is opened here only if the EULA was accepted earlier; otherwise the
			// accept button of DIALOG_EULA opens it.
			if (!eulaAccepted) {
				showDialog(DIALOG_EULA);
			} else {
				mSelectOnClickListener.onClick(null);
			}

			if (!Config.DEBUG_DONT_SEND_CRASH_REPORTS) ExceptionHandler.register(this, Config.URL_CRASH_REPORT);

			Ads.ping(mSharedPreferences);
		}

	}

	/**
	 * Makes a child window's decor view embeddable: visible, focusable in touch mode, and with
	 * FOCUS_AFTER_DESCENDANTS so the child's own controls take focus before the container does.
	 */
	View getViewForWindow(Window window) {
		final View newView = window.getDecorView();
		newView.setVisibility(View.VISIBLE);
		newView.setFocusableInTouchMode(true);
		((ViewGroup) newView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		return newView;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// mFrameLayout is null when onCreate took the no-SD-card path.
		if (mFrameLayout != null) {
			mFrameLayout.removeView(mSelectView);
			mFrameLayout.removeView(mDownloadView);
		}
		mSelectView = null;
		mDownloadView = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common, menu);
		Log.d(TAG, menu.getItem(0).getClass().toString());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the About dialog.
		showDialog(DIALOG_ABOUT);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog res = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case DIALOG_ABOUT:
				builder.setTitle(R.string.main_dialog_about_title);
				builder.setIcon(0);
				final View aboutContent = View.inflate(this, R.layout.dialog_about, null);
				final TextView aboutTextView = (TextView) aboutContent.findViewById(R.id.aboutTextView);
				String aboutTextEscaped = getString(R.string.main_dialog_about_message);
				@SuppressWarnings("deprecation")
				CharSequence aboutTextHtml = Html.fromHtml(aboutTextEscaped);
				aboutTextView.setText(aboutTextHtml);
				aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
				builder.setView(aboutContent);
				builder.setPositiveButton(R.string.common_ok, null);
				// Opens the read-only EULA variant, whose only button is OK.
				builder.setNeutralButton(R.string.main_dialog_about_button_seeEula, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(DIALOG_EULA_ABOUT);
					}
				});
				break;
			case DIALOG_EULA:
			case DIALOG_EULA_ABOUT:
				builder.setTitle(R.string.main_dialog_eula_title);
				builder.setIcon(0);
				View eulaContent = View.inflate(this, R.layout.dialog_eula, null);
				WebView eulaWebView = (WebView) eulaContent.findViewById(R.id.webView);

				String html;
				try {
					// A failure to read the bundled EULA is treated as impossible and raised as an
					// AssertionError.
					html = IoUtil.inputStreamToString(getResources().openRawResource(R.raw.eula));
				} catch (IOException e1) {
					throw new AssertionError("Could not read eula file");
				}
				html = StringUtil.reworkForWebView(html);

				eulaWebView.loadData(html, "text/html", "utf-8");
				builder.setView(eulaContent);
				// Only the first-run variant has accept and decline buttons; declining finishes
				// the activity.
				if (id == DIALOG_EULA) {
					builder.setPositiveButton(R.string.main_dialog_eula_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The flag is committed before the select tab opens, so the next
							// launch skips the EULA.
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putBoolean(Constants.PREF_EULA_ACCEPTED, true);
							editor.commit();
							mSelectOnClickListener.onClick(null);
						}
					});
					builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							MainActivity.this.finish();
						}
					});
					// Blocks dismissal with the back key, so the user must either accept or quit.
					builder.setCancelable(false);
				} else {
					builder.setPositiveButton(R.string.common_ok, null);
				}
				break;
			case DIALOG_ERROR_NO_SD_CARD:
				builder.setTitle(R.string.error_noSdCard_title);
				builder.setIcon(0);
				builder.setMessage(R.string.error_noSdCard_message);
				builder.setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MainActivity.this.finish();
					}
				});
				break;
		}

		res = builder.create();
		res.getContext().setTheme(R.style.Theme_Dialog_Alert);
		return res;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		View view = dialog.getWindow().getDecorView();
		FontUtil.setFontForAllTextViews(this, view);
	}
}
