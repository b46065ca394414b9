/*
 * Shows the sample-drawing folder as a list. getSamplesFiles gathers subfolders and DWG files
 * other than new.dwg into listmap, one map per row keyed fileIcon, fileName, filePath, fileSize
 * and fileType, sorted by name, and LocalFilesAdapter binds those maps to rows. getSamplesFiles
 * must run before initControl, since the adapter and the row click handler both read listmap by
 * position. Tapping a row hands its path to openFileByApp if the file still exists and is
 * readable; otherwise a toast is shown.
 */
package com.brivato.android;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.debugTools.debugTool;
import com.gjsglk.gogj.R;
import com.brivato.ApplicationStone;
import com.rensabex.JNIMethodCall;
import com.stone.tools.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExampleFilesActivity extends BaseActivity {

	private static final String TAG = ExampleFilesActivity.class.getSimpleName();

	/**
	 * Set to the activity in onCreate; used as the context for inflating rows and opening files.
	 */
	private Context mContext;
	
	private LocalFilesAdapter mSimpleAdapter = null; // 文件内容适配器

	/**
	 * Row data shared by the adapter and the click listener; getSamplesFiles swaps in a new list
	 * rather than clearing this one, and the adapter reads the field on every call, so it sees the
	 * latest list.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();

	private ListView listViewShowData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example_activity);
		mContext = this;

		//获取示例目录中的图纸
		getSamplesFiles();

		initControl();

		debugTool.i(TAG, "onCreate2");
	}

	/** 统计访问次数 start*/
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/** 统计访问次数 end*/

	/** 获取目录中的文件和文件夹 */
	public void getSamplesFiles() {
		try {
			debugTool.i(TAG, "getSamplesFiles1");

			//当前文件夹的路径
			String filepath = ApplicationStone.getInstance().getAppSamplePath();

			//列出当前路径下的所有文件的File对象
			File[] myFile = new File(filepath).listFiles();
			// Reset after listing, so if listFiles returns null for a missing or unreadable path
			// the list is still emptied here; the for loop then throws, the catch logs it, and the
			// screen shows no rows.
			listmap = new ArrayList<Map<String, Object>>();

			//遍历所有文件对象
			for (File f : myFile) {
				String filePath = f.getPath();
				String fileName = f.getName();
				String fileType = FileUtils.getFileExtension(f);

				if (f.isDirectory()) {// 判断当前对象是文件夹
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Folders store fileIcon as an Integer while DWG rows store a String. getView
					// shows an Integer as the drawable it names.
					map.put("fileIcon", R.drawable.icon_folder);
					map.put("fileName", fileName);
					map.put("filePath", filePath);
					// Folders show the fixed text "1" in the size column instead of a measured
					// size.
					map.put("fileSize", "1");
					map.put("fileType", fileType);
					listmap.add(map);

				} else {// 判断当前对象是文件

					// 该文件是否为DWG，并且不是new.dwg
					boolean isDwg = ApplicationStone.getInstance().isSupportFileType_Dwg(fileName)
							&& (!"new.dwg".equalsIgnoreCase(fileName));

					if (isDwg) {
						long fileSize = FileUtils.getFileSize(f, false);
						String formatSize = FileUtils.formatFileSize(fileSize);
						HashMap<String, Object> map = new HashMap<String, Object>();

						JNIMethodCall mCADJniWrap = ApplicationStone.getInstance().getJNIMethodCall();
						if (mCADJniWrap != null) {
							// Asks the native wrapper for a thumbnail path; the path is stored
							// only if that file exists, otherwise the DWG icon id is stored as a
							// String, which getView does not treat as an Integer and so maps to
							// the default DWG icon.
							String fileIcon = mCADJniWrap.PreReadThumbnailPic(filePath);

							boolean isExist = FileUtils.isFileExist(fileIcon);
							if (isExist) {
								map.put("fileIcon", fileIcon);

							} else {
								// 预览图片不存在
								map.put("fileIcon", String.valueOf(R.drawable.file_icon_dwg));
							}
						} else {
							// 未初始化成功，默认设置为统一图标
							map.put("fileIcon", String.valueOf(R.drawable.file_icon_dwg));
						}
						map.put("fileName", fileName);
						map.put("filePath", filePath);
						map.put("fileSize", formatSize);
						map.put("fileType", fileType);
						listmap.add(map);
					}
				}
			}

			if (listmap != null && listmap.size() > 0) {
				// Sorted by the fileName key only after all rows are added, so row positions in
				// the list view match indexes in listmap.
				FileUtils.sortArrayList(listmap, "fileName", true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			debugTool.i(TAG, "getSamplesFiles failed");
			Log.e(TAG, "getSamplesFiles is Error! errorMessage=" + e.getMessage());
		}

		debugTool.i(TAG, "getSamplesFiles2");
	}

	private void initControl() {
		debugTool.i(TAG, "initControl1");

		TextView textViewHomeTitle = (TextView) findViewById(R.id.textViewHomeTitle);
		textViewHomeTitle.setText(R.string.home_sample);

		Button buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExampleFilesActivity.this.finish();

				// 页面跳转动画效果
				ExampleFilesActivity.this.overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
			}
		});

		//列表的实现
		listViewShowData = (ListView) findViewById(R.id.listViewShowData);
		mSimpleAdapter = new LocalFilesAdapter();
		listViewShowData.setAdapter(mSimpleAdapter);

		listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 设置监听的选项
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
						
						// position is used as an index into listmap, which only holds because the list
						// has no header rows and matches adapter order.
						String filePath = listmap.get(position).get("filePath").toString();
						File file = new File(filePath);

						if(file.exists() && file.canRead()){
							// A readable folder also passes this check, so folder paths go to
							// openFileByApp as well.
							FileUtils.openFileByApp(mContext, filePath, false, false,-1);
							
						}else{
							ApplicationStone.getInstance().showToastPublic(getString(R.string.tudangbucunzai));
						}

					}
				});

		debugTool.i(TAG, "initControl3");
	}

	@Override
	public void onBackPressed() {
		// 处理返回按钮
		ApplicationStone.getInstance().finishActivity();
		overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
	}

	/**
	 * 自定义的本地文件适配器
	 */
	public class LocalFilesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero rows if the list is null.
			return listmap != null ? listmap.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listmap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is offered, and its child
			// views are cached in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) { 
				convertView = View.inflate(mContext,R.layout.localfiles_listitems, null);
				holder = new ViewHolder();
				
				holder.imageViewFileIcon = (ImageView) convertView.findViewById(R.id.imageViewFileIcon);
				holder.textViewFileName = (TextView) convertView.findViewById(R.id.textViewFileName);

				holder.textViewFileNameBelowLayout = (LinearLayout) convertView.findViewById(R.id.textViewFileNameBelowLayout);
				holder.textViewFileSize = (TextView) convertView.findViewById(R.id.textViewFileSize);

				convertView.setTag(holder); // 存入ViewHolder实例
				
			} else {
				holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder实例
			}

			Map<String, Object> map = listmap.get(position);
			String fileIcon = map.get("fileIcon").toString();
			String fileName = map.get("fileName").toString();
			String fileSize = map.get("fileSize").toString();

			// Set on every bind so each row, recycled or new, shows the size line.
			holder.textViewFileNameBelowLayout.setVisibility(View.VISIBLE);
			holder.textViewFileSize.setText(fileSize);
			holder.textViewFileName.setText(fileName);
			
			// Picks the icon in three cases: an existing thumbnail file is loaded through the
			// image loader; an Integer, stored only for folders, is used as a drawable id;
			// anything else, including the stringified DWG icon id, falls back to the DWG
			// drawable.
			boolean isExist = FileUtils.isFileExist(fileIcon);
			if(isExist){
				// 转换为file://路径
				String mPath = "file://" + Uri.fromFile(new File(fileIcon)).getPath();
				imageLoader.displayImage(mPath, holder.imageViewFileIcon, options_dwg);
				
			}else if (map.get("fileIcon") instanceof Integer) {
				holder.imageViewFileIcon.setImageResource((Integer) map.get("fileIcon"));
			}else {
				holder.imageViewFileIcon.setImageResource(R.drawable.file_icon_dwg);
			}
			
			return convertView;
		}
		
		/** ViewHolder类是为了减少apt创建的对象 */
		private class ViewHolder {
			/** 图标 */
			public ImageView imageViewFileIcon;

			/** 文件名称 */
			public TextView textViewFileName;

			public LinearLayout textViewFileNameBelowLayout;
			
			/* 文件大小 */
			public TextView textViewFileSize;
		}
	}
}
