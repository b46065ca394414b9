/*
 * Lists recently opened drawings and reopens one on tap. onCreate wires the title, the back
 * button, the list and its adapter once. onResume rebuilds the list each time the screen shows. It
 * takes CadFilesActivity.getRecentFiles, keeps only paths that are still regular files, swaps the
 * result into m_ListFileModels and refreshes the adapter. The adapter and the tap handler both
 * read that one field, so a row position always indexes the list being shown.
 */
package com.brivato.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.model.FileModel;
import com.gjsglk.gogj.R;
import com.stone.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recent files: the drawings the viewer opened, newest first; a tap opens one again. A drawing no
 * longer on disk is left out, and an empty list says so.
 */
public class RecentFilesActivity extends BaseActivity {
	/**
	 * The activity itself, kept so the inner adapter and listeners can inflate rows and open
	 * files.
	 */
	private Context mContext;
	private ListView listViewShowData;
	private TextView textViewNothing;
	private RecentFilesAdapter m_RecentFilesAdapter;
	/**
	 * Starts empty so the adapter reports zero rows before the first onResume fills it.
	 */
	private List<FileModel> m_ListFileModels = new ArrayList<FileModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);
		mContext = this;

		((TextView) findViewById(R.id.textViewHomeTitle)).setText(R.string.home_recent);
		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
			}
		});
		textViewNothing = (TextView) findViewById(R.id.history_text);
		listViewShowData = (ListView) findViewById(R.id.listViewShowData);
		m_RecentFilesAdapter = new RecentFilesAdapter();
		listViewShowData.setAdapter(m_RecentFilesAdapter);
		listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter draws, so the tapped row's path
				// is the one opened.
				FileUtils.openFileByApp(mContext, m_ListFileModels.get(position).getFilePath(), false, false, -1);
			}
		});
	}

	/** Read again each time the screen shows, so a drawing just opened comes first. */
	@Override
	protected void onResume() {
		super.onResume();
		// A new list is filled and then swapped in whole, so the adapter never reads one half
		// built.
		List<FileModel> listFileModels = new ArrayList<FileModel>();
		for (String filePath : CadFilesActivity.getRecentFiles()) {
			File file = new File(filePath);
			// isFile is false both for a deleted path and for a folder. For example, three recent
			// paths with one since deleted give two rows.
			if (file.isFile()) {
				listFileModels.add(new FileModel(file));
			}
		}
		m_ListFileModels = listFileModels;
		// Exactly one of the empty message and the list is visible at a time.
		textViewNothing.setVisibility(m_ListFileModels.isEmpty() ? View.VISIBLE : View.GONE);
		listViewShowData.setVisibility(m_ListFileModels.isEmpty() ? View.GONE : View.VISIBLE);
		// Called after the swap so getCount and getView see the new list.
		m_RecentFilesAdapter.notifyDataSetChanged();
	}

	private class RecentFilesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_ListFileModels.size();
		}

		@Override
		public Object getItem(int position) {
			return m_ListFileModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position; rows have no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The icon and the line under the name are the same for every row, so they are set
				// only when a row is first inflated.
				convertView = View.inflate(mContext, R.layout.localfiles_listitems, null);
				((ImageView) convertView.findViewById(R.id.imageViewFileIcon)).setImageResource(R.drawable.file_icon_dwg);
				((LinearLayout) convertView.findViewById(R.id.textViewFileNameBelowLayout)).setVisibility(View.VISIBLE);
			}
			// Name, size and date are set on every call, because a recycled view still holds the
			// text of the row it showed before.
			FileModel fileModel = m_ListFileModels.get(position);
			((TextView) convertView.findViewById(R.id.textViewFileName)).setText(fileModel.getFileName());
			((TextView) convertView.findViewById(R.id.textViewFileSize)).setText(fileModel.getFileSizeShow());
			((TextView) convertView.findViewById(R.id.textViewFileLastModifiedTime)).setText(fileModel.getFileDateShow());
			return convertView;
		}
	}
}
