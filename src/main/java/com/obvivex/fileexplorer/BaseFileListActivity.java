/*
 * Shows a folder's contents as a list and opens a tapped subfolder in its place. listContents
 * checks the target, cancels any listing still running, opens a cancelable progress dialog and
 * starts a Lister task. The task builds and sorts entries off the main thread. Its onPostExecute
 * then swaps them into the shared entries list behind EntryAdapter and records currentDir.
 * Cancelling the dialog, starting another listing or destroying the activity cancels the task,
 * whose onCancelled runs the callback it was given.
 */
package com.obvivex.fileexplorer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivex.fileexplorer.callbacks.CancellationCallback;
import com.obvivex.fileexplorer.model.FileListEntry;
import com.obvivex.fileexplorer.util.FileListSorter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The file explorer: lists the folder named by the extra "path" (else the storage card's root), sorted as
 * the explorer's settings say (FileListSorter); a folder tapped is listed in its place. A listing runs in
 * the background behind a progress dialog, which cancels it.
 */
public class BaseFileListActivity extends Activity {
	public static final String EXTRA_PATH = "path";

	/**
	 * Backing list of EntryAdapter; only onPostExecute replaces its contents, on the main thread,
	 * followed by notifyDataSetChanged so the list view stays in step.
	 */
	private final List<FileListEntry> entries = new ArrayList<FileListEntry>();
	private ArrayAdapter<FileListEntry> adapter;
	/**
	 * Null until the first listing finishes, and set only on success, so a cancelled or refused
	 * listing leaves the previously shown folder as current.
	 */
	private File currentDir;
	private Lister lister;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explorer_main);
		ListView listView = (ListView) findViewById(R.id.lv_explorer);
		adapter = new EntryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on plain files do nothing; only folders are opened.
				File file = entries.get(position).getFile();
				if (file.isDirectory()) {
					listContents(file);
				}
			}
		});
		String path = getIntent().getStringExtra(EXTRA_PATH);
		listContents(new File(path != null ? path : Env.DEFAULT_STORAGE_DIRECTORY));
	}

	public File getCurrentDir() {
		return currentDir;
	}

	/** Lists the folder in the background; the list shows it when done, unless the listing is cancelled. */
	public void listContents(File dir) {
		// These checks run before any cancel, so a bad target leaves a running listing and its
		// dialog untouched.
		if (!dir.exists()) {
			Toast.makeText(this, R.string.path_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!dir.isDirectory() || !dir.canRead()) {
			Toast.makeText(this, R.string.cant_open_dir, Toast.LENGTH_SHORT).show();
			return;
		}
		cancelListing();
		lister = new Lister(dir, new CancellationCallback() {
			@Override
			public void onCancel() {
				dismissProgress();
				Toast.makeText(BaseFileListActivity.this, android.R.string.cancel, Toast.LENGTH_SHORT).show();
			}
		});
		// Indeterminate and cancelable, so the back key cancels the dialog, and the listener below
		// then cancels the task.
		progress = ProgressDialog.show(this, null, getString(R.string.querying_filesys), true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelListing();
					}
				});
		lister.execute();
	}

	public void cancelListing() {
		if (lister != null) {
			// Interrupts the worker if it is running; AsyncTask then calls onCancelled instead of
			// onPostExecute, so the result never reaches the list.
			lister.cancel(true);
			lister = null;
		}
	}

	private void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		// Cleared even when the dialog was already gone, so a repeated call does nothing.
		progress = null;
	}

	@Override
	protected void onDestroy() {
		cancelListing();
		dismissProgress();
		super.onDestroy();
	}

	private class Lister extends AsyncTask<Void, Void, List<FileListEntry>> {
		private final File dir;
		private final CancellationCallback callback;

		Lister(File dir, CancellationCallback callback) {
			this.dir = dir;
			this.callback = callback;
		}

		@Override
		protected List<FileListEntry> doInBackground(Void... params) {
			List<FileListEntry> list = new ArrayList<FileListEntry>();
			// listFiles returns null when the folder cannot be read or an I/O error occurs; that
			// case yields an empty list and the empty-folder toast.
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					// Checked for each file so that a cancel on a large folder stops early; the
					// partial list is not shown, because onPostExecute is skipped after a cancel.
					if (isCancelled()) {
						return list;
					}
					list.add(new FileListEntry(file));
				}
			}
			// Sorting also runs on the worker thread, so a large folder does not block the UI.
			Collections.sort(list, new FileListSorter(BaseFileListActivity.this));
			return list;
		}

		@Override
		protected void onPostExecute(List<FileListEntry> result) {
			dismissProgress();
			currentDir = dir;
			entries.clear();
			entries.addAll(result);
			adapter.notifyDataSetChanged();
			setTitle(dir.getAbsolutePath());
			if (result.isEmpty()) {
				Toast.makeText(BaseFileListActivity.this, R.string.empty_folder, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			callback.onCancel();
		}
	}

	private class EntryAdapter extends ArrayAdapter<FileListEntry> {
		EntryAdapter() {
			super(BaseFileListActivity.this, R.layout.explorer_item, entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list view offers one and inflates a new row only
			// otherwise.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.explorer_item, parent, false);
			FileListEntry entry = getItem(position);
			boolean dir = entry.getFile().isDirectory();
			((ImageView) view.findViewById(R.id.explorer_resIcon))
					.setImageResource(dir ? R.drawable.filetype_sys_dir : R.drawable.filetype_generic);
			((TextView) view.findViewById(R.id.explorer_resName)).setText(entry.getName());
			((TextView) view.findViewById(R.id.explorer_resMeta)).setText(dir
					? getString(R.string.mtime_is) + DateFormat.format("yyyy-MM-dd kk:mm", entry.getLastModified())
					: getString(R.string.size_is) + Formatter.formatFileSize(getContext(), entry.getSize()));
			return view;
		}
	}
}
