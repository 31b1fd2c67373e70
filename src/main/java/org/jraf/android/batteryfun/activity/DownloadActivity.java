/*
 * Activity that lists downloadable themes and installs the one the user picks. The remote list and
 * each theme download run on low-priority background threads. Their results are posted through
 * mHandler to the UI thread, which swaps the list adapter, shows a toast or dismisses the progress
 * dialog. A click on a theme already present locally opens an information dialog instead of
 * downloading.
 */
package org.jraf.android.batteryfun.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.jraf.android.batteryfun.R;
import org.jraf.android.batteryfun.Theme;
import org.jraf.android.batteryfun.ThemeListAdapter;
import org.jraf.android.batteryfun.ThemeManager;
import org.jraf.android.batteryfun.util.FontUtil;
import org.jraf.android.util.LowPriorityThread;

public class DownloadActivity extends ListActivity {
    private static final String TAG = DownloadActivity.class.getName();
    private static final int DIALOG_THEME_ALREADY_THERE = 0;
    private static final int DIALOG_DOWNLOAD = 1;

    /**
     * Remote themes in adapter order; a list position indexes straight into it.
     */
    ArrayList<Theme> mRemoteThemes;
    ThemeManager mThemeManager;

    /**
     * Created on the UI thread in onCreate, so the runnables posted to it run there.
     */
    final Handler mHandler = new Handler();

    private TextView mCheckTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        mThemeManager = ThemeManager.getInstance(this);

        // Show no themes while downloading
        setListAdapter(new ThemeListAdapter(this, -1, new ArrayList<Theme>()));
        FontUtil.setFontForAllTextViews(this, findViewById(android.R.id.empty));

        mCheckTextView = (TextView) findViewById(R.id.check);
        FontUtil.setFontForAllTextViews(this, mCheckTextView);

        if (mRemoteThemes == null) {
            new LowPriorityThread(mDownloadRemoteThemesRunnable).start();
        }
    }

    private final Runnable mDownloadSuccessRunnable = new Runnable() {

        public void run() {
            Toast toast = Toast.makeText(DownloadActivity.this, R.string.download_toast_downloaded,
                    Toast.LENGTH_LONG);
            FontUtil.setFontForAllTextViews(DownloadActivity.this, toast.getView());
            toast.show();
        }
    };

    /**
     * Runs on the background thread; downloadThemes blocks through its retries and never returns
     * null, so the refresh always has a list.
     */
    private final Runnable mDownloadRemoteThemesRunnable = new Runnable() {

        public void run() {
            mRemoteThemes = mThemeManager.downloadThemes();
            mHandler.post(mRefreshListRunnable);
            // Leaves the check text visible for four seconds after the list arrives.
            mHandler.postDelayed(mHideCheckTextViewRunnable, 4000);
        }
    };

    final Runnable mRefreshListRunnable = new Runnable() {
        public void run() {
            setListAdapter(new ThemeListAdapter(DownloadActivity.this, R.layout.remote_theme_item,
                    mRemoteThemes));
        }

    };

    /**
     * Dismisses the download dialog on the UI thread; an activity destroyed meanwhile, for example
     * by a rotation, no longer holds it.
     */
    final Runnable mDismissDownloadDialogRunnable = new Runnable() {
        public void run() {
            try {
                dismissDialog(DIALOG_DOWNLOAD);
            } catch (IllegalArgumentException e) {}
        }
    };

    /**
     * Starts the exit animation before setting the view to GONE, so the animation still plays.
     */
    final Runnable mHideCheckTextViewRunnable = new Runnable() {
        public void run() {
            Animation exitAnimation = AnimationUtils.loadAnimation(DownloadActivity.this,
                    R.anim.dialog_exit);
            mCheckTextView.startAnimation(exitAnimation);
            mCheckTextView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Local themes are compared by id, so a theme downloaded earlier in any session counts as
        // present.
        final String selectedThemeId = mRemoteThemes.get(position).getId();
        if (mThemeManager.getThemeById(selectedThemeId) != null) {
            // Theme is already downloaded -> show dialog
            showDialog(DIALOG_THEME_ALREADY_THERE);
        } else {
            // First show a progress dialog
            showDialog(DIALOG_DOWNLOAD);
            // Then download the theme asynchronously
            new LowPriorityThread() {
                public void run() {
                    try {
                        mThemeManager.downloadTheme(selectedThemeId);
                        mHandler.post(mDownloadSuccessRunnable);
                    } catch (Exception e) {
                        Log.e(TAG, "downloadTheme", e);
                        // The return still runs the finally block, so the progress dialog is
                        // dismissed on failure too, with no success toast.
                        return;
                    } finally {
                        mHandler.post(mDismissDownloadDialogRunnable);
                    }
                }
            }.start();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
        AlertDialog res;
        // The already-there case has no break and falls into default, where its configured builder
        // is turned into the dialog.
        switch (id) {
            case DIALOG_THEME_ALREADY_THERE: {
                builder.setTitle(R.string.download_dialog_alreadyThere_title);
                builder.setIcon(0);

                TextView message =
                        (TextView) getLayoutInflater().inflate(R.layout.dialog_text, null);
                message.setText(R.string.download_dialog_alreadyThere_message);

                builder.setView(message);
                builder.setNeutralButton(R.string.common_ok, null);
            }
            default:
                res = builder.create();
                res.getContext().setTheme(R.style.Theme_Dialog_Alert);
                break;
            case DIALOG_DOWNLOAD:
                ProgressDialog progressDialog = new ProgressDialog(this, R.style.Theme_Dialog_Alert);
                progressDialog.setTitle(R.string.common_progress_pleaseWait);
                progressDialog.setMessage(getString(R.string.download_progress_downloading));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the dialog stays until mDismissDownloadDialogRunnable
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setIcon(0);
                res = progressDialog;
                break;
        }

        return res;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Set the typeface
        FontUtil.setFontForAllTextViews(this, dialog.getWindow().getDecorView());
    }
}
