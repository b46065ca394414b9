/*
 * Manages the font folder: getFontsFiles lists the supported font files in the configured fonts
 * path into listmap, sorted by name, and MyAdapter shows each with a delete button. Adding fonts
 * starts a file picker and copies the returned files into the fonts path; choosing another folder
 * starts a folder picker and saves the new path. After either result the folder is rescanned, and
 * after a confirmed delete the row is dropped, with the adapter notified each time. getFontsFiles
 * runs before initControl because initControl displays strCurrectPath, which getFontsFiles sets.
 */
package com.brivato.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.debugTools.debugTool;
import com.gjsglk.gogj.R;
import com.brivato.ApplicationStone;
import com.brivato.widget.MarqueeTextView;
import com.stone.tools.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字库管理
 * 
 * @Description 使用ListView实现字库目录，列表显示字库名称，并支持删除
 * 
 */
public class FontsActivity extends BaseActivity {

	private static final String TAG = FontsActivity.class.getSimpleName();

	/**
	 * Request codes that onActivityResult uses to tell the add-font result from the
	 * folder-selection result.
	 */
	private static final int FILE_FONTS_ADD = 100;

	private static final int SELECT_FONT_PATH = 1000;

	private Context mContext;
	
	private MarqueeTextView textViewFontPath;

	private MyAdapter mSimpleAdapter;

	/**
	 * Row data, one map per font with fileIcon as an Integer drawable id, fileName and filePath;
	 * getFontsFiles swaps in a new list, and MyAdapter reads this field on every call, so
	 * notifying the adapter afterwards is enough to show it.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();

	private ListView listViewShowData;
	
	/**
	 * Fonts folder path last read from the application by getFontsFiles and displayed by
	 * initControl.
	 */
	private String strCurrectPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		debugTool.i(TAG, "onCreate1");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fonts_activity);
		mContext = this;

		//获取字库的文件
		getFontsFiles();

		initControl();
		
		debugTool.i(TAG, "onCreate2");
		
	}

	/** 统计访问次数 start*/
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/** 统计访问次数 end*/

	/** 获取Fonts目录中的文件 */
	public void getFontsFiles() {
		try {
			//当前文件夹的路径
			strCurrectPath = ApplicationStone.getInstance().getAppFontsPath();

			//列出当前路径下的所有文件的File对象
			File[] myFile = new File(strCurrectPath).listFiles();
			// Assigned after listing, so a null result from listFiles still leaves an empty list
			// before the loop throws and the catch logs it.
			listmap = new ArrayList<Map<String, Object>>();

			//遍历所有文件对象
			for (File f : myFile) {
				String filePath = f.getPath();
				String fileName = f.getName();

				// Subfolders are skipped; only files whose names pass the font-type check get a
				// row.
				if (f.isFile()) {// 判断当前对象是文件

					//该文件为字体文件
					boolean isFont = ApplicationStone.getInstance().isSupportFileType_Font(fileName);
					
					if(isFont){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("fileIcon", R.drawable.icon_font);
						map.put("fileName", fileName);
						map.put("filePath", filePath); 
						listmap.add(map);
					}				
				}
			}

			if (listmap != null && listmap.size() > 0) {
				FileUtils.sortArrayList(listmap, "fileName", true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getFontsFiles is Error! errorMessage=" + e.getMessage());
		}

	}

	private void initControl() {

		TextView textViewHomeTitle = (TextView) findViewById(R.id.textViewHomeTitle);
		textViewHomeTitle.setText(R.string.fonts_folder);

		Button buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes through the application rather than finish(), then plays the slide-back
				// animation.
				ApplicationStone.getInstance().finishActivity();

				// 页面跳转动画效果
				FontsActivity.this.overridePendingTransition(R.anim.back_lefttoright, R.anim.toright);
			}
		});
		
		// 顶部标题栏按钮——添加字体文件
		Button buttonAdd = (Button) findViewById(R.id.buttonAdd);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, SelectFilesActivity.class);
				intent.putExtra("fileOperateType", "font");
				// The picker's answer returns to onActivityResult under FILE_FONTS_ADD, carrying
				// the chosen paths in the filePathArray extra.
				startActivityForResult(intent, FILE_FONTS_ADD);

				//页面跳转动画效果
				FontsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		//显示字体库文件夹的路径
		textViewFontPath = (MarqueeTextView) findViewById(R.id.textViewFontPath);
		textViewFontPath.setText(strCurrectPath);

		findViewById(R.id.buttonSelectFontPath).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, MoveOrCopyActivity.class);
				intent.putExtra("fileOperateType", "select");
				intent.putExtra("folderPath", "");
				// Starts the folder picker in select mode with an empty starting folder; its
				// answer returns as the FolderPathNew extra under SELECT_FONT_PATH.
				startActivityForResult(intent, SELECT_FONT_PATH);

				// 页面跳转动画效果
				FontsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			}
		});

		//列表的实现
		listViewShowData = (ListView) findViewById(R.id.listViewShowData);
		mSimpleAdapter = new MyAdapter();
		listViewShowData.setAdapter(mSimpleAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker that returns no Intent, such as one closed without choosing, is ignored,
		// leaving the list and path unchanged.
		if (data != null) {

			if (requestCode == FILE_FONTS_ADD) {
				// 选择文件回调返回
				String[] filePathArray = data.getStringArrayExtra("filePathArray");
				if (filePathArray != null) {
					for (String strPath : filePathArray) {
						// Paths that no longer exist are skipped; each remaining file is copied
						// into the current fonts folder.
						boolean isExist = FileUtils.isFileExist(strPath);
						if (isExist) {
							String strPathStarCAD = ApplicationStone.getInstance().getAppFontsPath();
							FileUtils.copyFileTo(strPath, strPathStarCAD);
						}
					}
					// Shown once after the loop whenever an array came back, including an empty
					// one.
					ApplicationStone.getInstance().showToastPublic(getString(R.string.toast_success));

					//获取字库的文件
					getFontsFiles();
					// The rescan above replaced listmap, so the adapter is told to redraw from the
					// new list.
					mSimpleAdapter.notifyDataSetChanged();
				}

			} else if (requestCode == SELECT_FONT_PATH) {
				// 手动选择文件夹回调返回
				String strJNIFontPath = data.getExtras().getString("FolderPathNew");

				textViewFontPath.setText(strJNIFontPath);
				//保存新地址
				ApplicationStone.getInstance().setAppFontsPath(strJNIFontPath);

				//获取字库的文件
				getFontsFiles();
				mSimpleAdapter.notifyDataSetChanged();
			}
		}
	}

    static class ViewHolder
    {
    	/** 文件图标 */
        ImageView fileIcon;
        
    	/** 文件名称 */
        TextView fileName;
        
    	/** 删除图标 */
        ImageView imageViewFileEdit;
    }

    /**
     * Delete handler bound to one row's map, which names both the file to remove and the list
     * entry to drop.
     */
    class MyOnClickListener implements View.OnClickListener
    {
        Map<String, Object> map;
        
        MyOnClickListener() {}
        
        MyOnClickListener(Map<String, Object> pMap)
        {
            this.map = pMap;
        }
        
        @Override
        public void onClick(View v)
        {
        	debugTool.i(TAG, "MyOnClickListener1");
     
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        	builder.setTitle(getResources().getString(R.string.fonts_delete_tips));
        	builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
        		
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			debugTool.i(TAG, "MyOnClickListener2");
        			
        			dialog.dismiss();

       		        String mPath = map.get("filePath").toString();
    				// The delete result decides the outcome: on success the row's map is removed
    				// from listmap by equality and the adapter refreshed; on failure only an error
    				// toast appears and the row stays.
    				boolean isDelete = FileUtils.deleteDirOrFile(mPath);
    				if (isDelete) {
    					listmap.remove(map);
    					mSimpleAdapter.notifyDataSetChanged();
    					
    				} else {
    					ApplicationStone.getInstance().showToastPublic(getResources().getString(R.string.toast_error));
    				}
        		}
        	});
        	builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
        	// Not cancelable, so only the OK or Cancel button closes the dialog.
        	builder.setCancelable(false);
        	builder.create().show();
        }
    }

    class MyAdapter extends BaseAdapter 
    {        
        @Override
        public int getCount()
        {
            return listmap.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return listmap.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.localfiles_listitems, null);
                holder = new ViewHolder();
                holder.fileIcon = (ImageView)convertView.findViewById(R.id.imageViewFileIcon);
                holder.fileName = (TextView)convertView.findViewById(R.id.textViewFileName);
                holder.imageViewFileEdit = (ImageView) convertView.findViewById(R.id.imageViewFileEdit);
                // The delete icon and its visibility are set once when the row is inflated, since
                // every font row shows it.
                holder.imageViewFileEdit.setImageResource(R.drawable.selector_button_delete);
                holder.imageViewFileEdit.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            Map<String, Object> map = listmap.get(position);
            
            // The cast holds because getFontsFiles stores every fileIcon as an Integer drawable
            // id.
            holder.fileIcon.setImageResource((Integer)map.get("fileIcon"));
            holder.fileName.setText(map.get("fileName").toString());
            // A new listener is attached on every bind so a recycled row deletes the font it now
            // shows, not the one it showed before.
            holder.imageViewFileEdit.setOnClickListener(new MyOnClickListener(map));
            
            return convertView;
        }
        
    }
}
