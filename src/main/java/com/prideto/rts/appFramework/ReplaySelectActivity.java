/*
 * Lists the replay names from game.replays, sorted with ReplayNameComparator and reloaded on every
 * resume. Each row carries its name as its tag: a tap goes to the shared ReplayClickListener, and
 * a long press goes to this activity, which offers rename or delete. startReplay fills in the one
 * shared LoadReplayRunnable and runs it on a new thread behind a progress dialog. refreshList lets
 * the listeners show changes from any thread.
 */
package com.prideto.rts.appFramework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The replays, newest first: a tap plays one back (warning first when it would overwrite the last
 * game), a long press offers to rename or delete it.
 */
public class ReplaySelectActivity extends Activity implements View.OnLongClickListener {
	/**
	 * The adapter keeps this list object, so reloads change it in place rather than assign a new
	 * list.
	 */
	final ArrayList<String> names = new ArrayList<>();
	ArrayAdapter<String> adapter;
	/** The name field of the rename dialog. */
	EditText nameField;
	final ReplayClickListener clickListener = new ReplayClickListener(this);
	/**
	 * One loader is reused, and each startReplay overwrites its path and context.
	 */
	final LoadReplayRunnable loader = new LoadReplayRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.configure(this, false);
		ThemeSetup.apply(this);
		setContentView(R.layout.replay_select);
		ListView list = (ListView) findViewById(R.id.replayList);
		this.adapter = new ArrayAdapter<String>(this, R.layout.replay_item, this.names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Rows are recycled, so the tag and listeners are set again each time a row is
				// bound to a position.
				row.setTag(getItem(position));
				row.setOnClickListener(ReplaySelectActivity.this.clickListener);
				row.setOnLongClickListener(ReplaySelectActivity.this);
				return row;
			}
		};
		list.setAdapter(this.adapter);
		// The empty view shows whenever names is empty.
		list.setEmptyView(findViewById(R.id.replayEmpty));
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadReplays();
	}

	/** Loads the replay, showing dialog 0 meanwhile, then plays it back on the in-game screen. */
	public void startReplay(Context context, String name) {
		// The file path is resolved here on the UI thread, before the loader thread starts.
		this.loader.replayPath = Game.getOrCreate(this).replays.getFile(name).getPath();
		this.loader.context = context;
		showDialog(0);
		new Thread(this.loader, "load replay").start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets this progress dialog, and it cannot be cancelled while the load
		// runs.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading_replay));
		dialog.setCancelable(false);
		return dialog;
	}

	/** Shows the replays again, on the UI thread, after they changed. */
	public void refreshList() {
		runOnUiThread(new ReplayRefreshRunnable(this));
	}

	public void reloadReplays() {
		ArrayList<String> found = Game.getOrCreate(this).replays.listReplays();
		// The list is sorted before it is copied into names, so the adapter never sees it
		// unsorted.
		Collections.sort(found, new ReplayNameComparator());
		this.names.clear();
		this.names.addAll(found);
		this.adapter.notifyDataSetChanged();
	}

	/** Rename or delete the replay pressed. */
	public boolean onLongClick(View view) {
		// The name that getView stored on the row.
		final String name = (String) view.getTag();
		new AlertDialog.Builder(this).setTitle(name)
				.setPositiveButton(R.string.rename, (dialog, which) -> showRename(name))
				.setNegativeButton(R.string.delete, new DeleteReplayClickListener(this, name))
				.setNeutralButton(R.string.cancel, new ReplayDismissClickListener(this))
				.show();
		// Returning true consumes the long press, so the row's tap listener does not also fire.
		return true;
	}

	void showRename(String name) {
		// Kept on the activity as well as passed to the rename listener, and replaced on each
		// rename.
		this.nameField = new EditText(this);
		this.nameField.setText(name);
		new AlertDialog.Builder(this).setTitle(R.string.rename).setView(this.nameField)
				.setPositiveButton(R.string.rename, new RenameReplayClickListener(this, this.nameField, name))
				.setNegativeButton(R.string.cancel, new ReplayCancelClickListener(this))
				.show();
	}
}
