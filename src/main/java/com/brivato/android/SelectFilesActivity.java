/*
 * Browses folders starting at the storage root and collects ticked files to return to the caller.
 * getFileModels lists strCurrectPath, drops every file that isFupportFileType_Font rejects, sorts
 * the rest and refreshes the adapter. A folder tap moves strCurrectPath down and relists; a file
 * tap toggles its path in selectFilePath. goBackPath moves up or closes at the root. The ticked
 * paths live apart from the listing, so ticks survive moving between folders.
 */
package com.brivato.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.ApplicationStone;
import com.brivato.model.FileModel;
import com.brivato.widget.MarqueeTextView;
import com.gjsglk.gogj.R;
import com.stone.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses files: browses the folders from the storage root and ticks files in them. OK hands the
 * ticked paths back as "filePathArray"; cancel, and back at the storage root, hand back nothing.
 * The app starts it in "font" mode (extra "fileOperateType") from the fonts screen, so the
 * folders' font files are the files listed.
 */
public class SelectFilesActivity extends BaseActivity {
	private Context mContext;
	private MarqueeTextView textViewPath;
	private ListView listViewShowData;
	private SelectFilesAdapter m_SelectFilesAdapter;
	private List<FileModel> m_ListFileModels = new ArrayList<FileModel>();
	/** The ticked files, in the order they were ticked; kept while other folders are shown. */
	private List<String> selectFilePath = new ArrayList<String>();
	/**
	 * The folder being listed; onCreate sets it to the storage root before the first listing.
	 */
	private String strCurrectPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfiles_activity);
		mContext = this;
		strCurrectPath = FileUtils.getAvailableStorageRoot(mContext);
		// initControl must run first, because getFileModels writes to textViewPath and the adapter
		// it creates.
		initControl();
		getFileModels();
	}

	private void initControl() {
		textViewPath = (MarqueeTextView) findViewById(R.id.textViewPath);
		findViewById(R.id.buttonBack).setOnClickListener(myClickListener);
		findViewById(R.id.radioButtonOK).setOnClickListener(myClickListener);
		findViewById(R.id.radioButtonCancel).setOnClickListener(myClickListener);

		listViewShowData = (ListView) findViewById(R.id.listViewShowData);
		m_SelectFilesAdapter = new SelectFilesAdapter();
		listViewShowData.setAdapter(m_SelectFilesAdapter);
		listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes m_ListFileModels, the list the adapter draws.
				FileModel fileModel = m_ListFileModels.get(position);
				if (fileModel.isFile()) {
					// A tap ticks the file, a second tap unticks it.
					if (!selectFilePath.remove(fileModel.getFilePath())) {
						selectFilePath.add(fileModel.getFilePath());
					}
					m_SelectFilesAdapter.notifyDataSetChanged();
				} else {
					// A folder tap descends into it, and the ticks made so far are kept.
					strCurrectPath = fileModel.getFilePath();
					getFileModels();
				}
			}
		});
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.buttonBack) {
				goBackPath();
			} else if (v.getId() == R.id.radioButtonOK) {
				// With nothing ticked, OK only shows a toast and the screen stays open.
				if (selectFilePath.isEmpty()) {
					ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_selectfile));
				} else {
					Intent intent = new Intent();
					// The array keeps the order in which the files were ticked.
					intent.putExtra("filePathArray", selectFilePath.toArray(new String[selectFilePath.size()]));
					setResult(RESULT_OK, intent);
					finishSelect();
				}
			} else if (v.getId() == R.id.radioButtonCancel) {
				setResult(RESULT_CANCELED);
				finishSelect();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The system back key goes up one folder, the same as the on-screen back button, instead
		// of closing at once.
		goBackPath();
	}

	/** Goes up one folder; at the storage root it leaves without a result. */
	private void goBackPath() {
		// The root is looked up again on every call rather than stored.
		String strRootPath = FileUtils.getAvailableStorageRoot(mContext);
		File parent = new File(strCurrectPath).getParentFile();
		// Leaves when the shown folder matches the root, or when it has no parent. For example,
		// File("/").getParentFile() is null.
		if (FileUtils.isCompareFiles(strCurrectPath, strRootPath) || parent == null) {
			setResult(RESULT_CANCELED);
			finishSelect();
		} else {
			// For example, "/storage/emulated/0/Fonts" becomes "/storage/emulated/0".
			strCurrectPath = parent.getPath();
			getFileModels();
		}
	}

	private void finishSelect() {
		finish();
		overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
	}

	/** Lists the shown folder: its folders, then its font files, each by name. */
	private void getFileModels() {
		List<FileModel> listFileModels = new ArrayList<FileModel>();
		FileUtils.getFileModelListCurrent(new File(strCurrectPath), listFileModels);
		// Walks from the end, so a removal never shifts an entry not yet checked. With entries [a,
		// b, c], removing c first leaves a and b at their indices.
		for (int i = listFileModels.size() - 1; i >= 0; i--) {
			FileModel fileModel = listFileModels.get(i);
			// Folders are always kept so the user can still navigate into them; only files are
			// filtered.
			if (fileModel.isFile() && !ApplicationStone.getInstance().isSupportFileType_Font(fileModel.getFileName())) {
				listFileModels.remove(i);
			}
		}
		FileUtils.sortFileModelList(listFileModels, "fileName", true);
		m_ListFileModels = listFileModels;
		// The path bar follows every listing, so it always names the folder shown.
		textViewPath.setText(strCurrectPath);
		m_SelectFilesAdapter.notifyDataSetChanged();
	}

	private class SelectFilesAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches the row's views in the view's tag, so a recycled row skips
			// findViewById.
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.localfiles_listitems, null);
				holder = new ViewHolder();
				holder.imageViewFileIcon = (ImageView) convertView.findViewById(R.id.imageViewFileIcon);
				holder.checkBoxFileSelect = (CheckBox) convertView.findViewById(R.id.checkBoxFileSelect);
				// The row's tap ticks the file; the box only shows it.
				holder.checkBoxFileSelect.setClickable(false);
				holder.textViewFileName = (TextView) convertView.findViewById(R.id.textViewFileName);
				holder.textViewFileNameBelowLayout = (LinearLayout) convertView.findViewById(R.id.textViewFileNameBelowLayout);
				holder.textViewFileSize = (TextView) convertView.findViewById(R.id.textViewFileSize);
				holder.textViewFileLastModifiedTime = (TextView) convertView.findViewById(R.id.textViewFileLastModifiedTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FileModel fileModel = m_ListFileModels.get(position);
			holder.textViewFileName.setText(fileModel.getFileName());
			// Both branches set every view whose look differs, since a recycled row may last have
			// shown the other kind of entry.
			if (fileModel.isFile()) {
				holder.imageViewFileIcon.setImageResource(R.drawable.icon_font);
				holder.checkBoxFileSelect.setVisibility(View.VISIBLE);
				// The tick is worked out from selectFilePath on each draw, so ticks show again
				// after leaving and re-entering a folder.
				holder.checkBoxFileSelect.setChecked(selectFilePath.contains(fileModel.getFilePath()));
				holder.textViewFileNameBelowLayout.setVisibility(View.VISIBLE);
				holder.textViewFileSize.setText(fileModel.getFileSizeShow());
				holder.textViewFileLastModifiedTime.setText(fileModel.getFileDateShow());
			} else {
				holder.imageViewFileIcon.setImageResource(R.drawable.icon_folder);
				holder.checkBoxFileSelect.setVisibility(View.GONE);
				holder.textViewFileNameBelowLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView imageViewFileIcon;
			public CheckBox checkBoxFileSelect;
			public TextView textViewFileName;
			public LinearLayout textViewFileNameBelowLayout;
			public TextView textViewFileSize;
			public TextView textViewFileLastModifiedTime;
		}
	}
}
