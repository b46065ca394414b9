/*
 * Runs the launcher screen, which has three tab pages (home, technical support, settings); radio
 * buttons switch between them by toggling the visibility of three views. On creation it wires
 * every page, draws the network disk list from a cached "&&"-joined string, and draws ad rows from
 * lists kept by ApplicationStone. Each onResume refetches both ad lists through BaseAPI, lets
 * ApplicationStone merge them, rereads the merged list and redraws. Ad rows carry their list index
 * as a tag, so click handlers index the same list field the rows were drawn from. Unread support
 * ads stay marked until clearSupportDataNew marks them read, which it does only while
 * boolEnterSupport is set.
 */
package com.brivato.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.debugTools.debugTool;
import com.gjsglk.gogj.R;
import com.brivato.AppUpdateManager;
import com.brivato.ApplicationStone;
import com.brivato.http.BaseAPI;
import com.brivato.model.ModelActivityData;
import com.brivato.receiver.LocalChangedReceiver;
import com.brivato.sharedpreferences.AppSharedPreferences;
import com.rensabex.JNIMethodCall;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.stone.tools.DeviceUtils;
import com.stone.ui.view.CustomDialog;
import com.stone.util.CloudDrawingShareAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 启动界面<br>
 */
public class StartActivity extends BaseActivity {
	private static final String TAG = StartActivity.class.getSimpleName();
	private Context mContext;
	private String language;
	/**
	 * Request code for the add-disk screen started from the home page; onActivityResult matches it
	 * to open the disk the user just added.
	 */
	private static final int NETDISK_ADD_NEW = 1001;

	/**
	 * Window in milliseconds for the double back press that exits the app. touchTime holds the
	 * time of the last press that only showed the hint, and starts at 0 so the first press always
	 * shows it.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;
	private RadioButton radioButtonHomePage = null;// 主页
	private RadioButton radioButtonSupportPage = null;// 技术支持
	private RadioButton radioButtonSettingPage = null;// 设置
	private View viewHomeShow = null;// 主页
	private View viewSupportShow = null;// 技术支持
	private View viewSettingShow = null;// 设置
	private TextView textViewHomeTitle = null;
	private TextView textViewAppVersion;
	private ImageView imageViewLogo = null;
	private ImageView imageViewIndicatorSupport = null;
	/**
	 * Set when the support tab is clicked, or when it is still checked at onPause.
	 * clearSupportDataNew acts only while this is true and resets it only when it also redraws.
	 */
	private boolean boolEnterSupport = false;//是否进入过技术支持页
	private AppUpdateManager mUpdateManager = null;//版本升级管理类
	private WebView webviewMobile = null;//手机版软件操作说明帮助页（弹出WEB页）
	/**
	 * Created with the activity, registered by register() from onCreate and unregistered in
	 * onDestroy, so each registration is paired with one unregistration.
	 */
	private LocalChangedReceiver mLocalChangedReceiver = new LocalChangedReceiver();

	private LinearLayout linearLayoutActivityDataHome = null;// 主页活动广告布局
	private LinearLayout linearLayoutNetworkDiskList = null;// 网络硬盘列表

	/**
	 * Replaced by getActivityDataHome on each successful fetch; the row tags in
	 * linearLayoutActivityDataHome are indexes into whichever list was drawn last.
	 */
	private List<ModelActivityData> listActivityDataHome = null;// 主页广告数据集合
	private LinearLayout linearLayoutActivityDataSupport = null;// 帮助页活动广告布局
	private List<ModelActivityData> listActivityDataSupport = null;// 帮助页广告数据集合


	  
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
		mContext = this;
		// language must be read before initControl, because initHome and initSupport use it to
		// pick the stored ad lists.
		language = DeviceUtils.getLanguage();//获取手机语言设置
		initControl();
		mUpdateManager = new AppUpdateManager(mContext);//检查更新
		// true marks this as the automatic check at start, as opposed to the manual check from the
		// support page, which passes false.
		mUpdateManager.getUpdateInfo(true);//获得更新具体信息并处理
		//检查是否需要上传错误日志
		mUpdateManager.check2UploadErrorLog();

		register();//注册广播
		// Runs after the screen is built, so the permission prompt appears over the already
		// populated start screen.
		requestPermissions();
    }

	/**
	 * Asks for external storage write access only when it is not yet granted; the answer comes
	 * back through onRequestPermissionsResult with PERMISSIONS_REQUEST_CODE.
	 */
	private void requestPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
		}
	}

	private static final int PERMISSIONS_REQUEST_CODE = 1000;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, since exactly one permission is requested; nothing
		// further runs on either grant or denial.
		if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

		}
	}

	/**
	 * 注册广播
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);// 语言
		filter.setPriority(Integer.MAX_VALUE); // Register with highest priority
		registerReceiver(mLocalChangedReceiver, filter);
	}

	/**
	 * 注销广播
	 */
	private void unregister() {
		unregisterReceiver(mLocalChangedReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try
		{
			// Both requests run in the background, so the rows drawn from the stored lists stay on
			// screen until each response arrives; a failed request leaves them unchanged.
			getActivityDataHome(mContext,language);
			getActivityDataSupport(mContext, language);//获取活动广告
			MobclickAgent.onResume(this);// 友盟统计
			//网络硬盘相关数据
			getNetworkDiskListShow();
			// initSetting assigns radioGroupKeepScreenOn last, after every other group, so a
			// non-null value here means each group that loadSettingData touches was found.
			if (null != radioGroupKeepScreenOn){
				//重置数据
				loadSettingData();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try
		{
			MobclickAgent.onPause(this);
			//技术支持页选中时保持技术支持页显示
			if (null != radioButtonSupportPage && radioButtonSupportPage.isChecked()){
				boolEnterSupport = true;
				// Re-applying the support view also repeats the delayed scroll to the top when the
				// default locale is Chinese.
				showSupportPage();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister();
	}
@Override
	public void onBackPressed() {
		try {
			long currentTime = System.currentTimeMillis();
			// Example: a press at t=10000 ms shows the hint and stores 10000; a press at 11500 is
			// 1500 ms later, under 2000, so the app exits; a press at 12500 instead would show the
			// hint again and restart the window.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, getResources().getString(R.string.clickagain), Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
				return;
			} else {
				// Exit goes through ApplicationStone rather than finishing only this activity.
				ApplicationStone.getInstance().exit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		try {

			// 实例化
			radioButtonHomePage = (RadioButton) findViewById(R.id.radioButtonHomePage);
			radioButtonSupportPage = (RadioButton) findViewById(R.id.radioButtonSupportPage);
			radioButtonSettingPage = (RadioButton) findViewById(R.id.radioButtonSettingPage);
			// 初始化控件事件
			radioButtonHomePage.setOnClickListener(MainToolBarClick);
			radioButtonSupportPage.setOnClickListener(MainToolBarClick);
			radioButtonSettingPage.setOnClickListener(MainToolBarClick);
			// 实例化
			textViewHomeTitle = (TextView) findViewById(R.id.textViewHomeTitle);
			imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
			viewHomeShow = findViewById(R.id.viewHomeShow);
			viewSupportShow = findViewById(R.id.viewSupportShow);
			viewSettingShow = findViewById(R.id.viewSettingShow);

			viewHomeShow.setVisibility(View.VISIBLE);
			viewSupportShow.setVisibility(View.GONE);
			viewSettingShow.setVisibility(View.GONE);

			// Home starts checked to match the visible home view. setChecked does not reach
			// MainToolBarClick, which listens to clicks only, so no tab statistics event is sent
			// here.
			radioButtonHomePage.setChecked(true);

			// Each page initialiser has its own try block, so a failure while wiring one page
			// still lets the next ones be initialised.
			initHome();
			initSupport();
			initSetting(viewSettingShow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 首页初始化
	 */
	private void initHome() {
		try {
			((LinearLayout) findViewById(R.id.linearLayoutLocalFiles)).setOnClickListener(HomePageClick);
			((LinearLayout) findViewById(R.id.linearLayoutSampleFiles)).setOnClickListener(HomePageClick);
			((LinearLayout) findViewById(R.id.linearLayoutRecentFiles)).setOnClickListener(HomePageClick);
			((LinearLayout) findViewById(R.id.linearLayoutFontsManager)).setOnClickListener(HomePageClick);
			((LinearLayout) findViewById(R.id.linearLayoutNetworkDisk)).setOnClickListener(HomePageClick);

			// The container must be assigned before getNetworkDiskListShow, which draws nothing
			// while it is null.
			linearLayoutNetworkDiskList = (LinearLayout) findViewById(R.id.linearLayoutNetworkDiskList);
			getNetworkDiskListShow();
			//类型（1-主页活动公告，2-帮助页面活动公告）
			linearLayoutActivityDataHome = (LinearLayout) findViewById(R.id.linearLayoutActivityDataHome);
			// Starts from the ad list stored in ApplicationStone for this language, so the home
			// page shows ads before any network response.
			listActivityDataHome = ApplicationStone.getInstance().getActivityDataHome(language);
			loadActivityDataHome();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * 首页加载活动广告
	 */
	private void loadActivityDataHome() {
		try {
			// Every call logs one show event per ad, so each redraw counts all ads again,
			// including the redraw after every successful fetch in onResume.
			countActivityHomeShow();
			if(linearLayoutActivityDataHome != null)
			{
				linearLayoutActivityDataHome.removeAllViews();
				linearLayoutActivityDataHome.setVisibility(View.VISIBLE);
				// A null list hides the whole block, while an empty list leaves it visible with no
				// rows.
				if(listActivityDataHome != null)
				{
					int intCount = listActivityDataHome.size();
					for(int i=0;i<intCount;i++)
					{
						String strTitle = listActivityDataHome.get(i).getColumn_name();
						String strName = listActivityDataHome.get(i).getColumn_content();
						int intFlag = listActivityDataHome.get(i).getColumn_flag();
						String strBuffer= listActivityDataHome.get(i).getColumn_buffer();
						String type = listActivityDataHome.get(i).getType();
						String pic_url = listActivityDataHome.get(i).getPic_url();
						String pic_background = listActivityDataHome.get(i).getPic_background();
						
						// Each row is a fresh inflation of the support-item layout with its logo
						// hidden; the earlier rows were dropped by removeAllViews, so nothing is
						// reused between redraws.
						final View viewActivityShow = View.inflate(mContext, R.layout.start_support_item, null);
						final ImageView imageViewActivityPic = (ImageView)viewActivityShow.findViewById(R.id.imageViewActivityPic);
						final View viewActivityText = viewActivityShow.findViewById(R.id.viewActivityText);
						viewActivityShow.findViewById(R.id.imageViewSupportLogo).setVisibility(View.GONE);						
						
						//标题设置
						((TextView)viewActivityShow.findViewById(R.id.textViewSupportTitle)).setText(strTitle);
						((TextView)viewActivityShow.findViewById(R.id.textViewSupportName)).setText(strName);						
						// Column flag 0 marks an unavailable ad, shown with a gray title and the
						// buffer text. Any other value gives a white title and hides the buffer
						// text, though only flag 1 opens a link on click.
						if(intFlag == 0)
						{
							//不可用
							((TextView)viewActivityShow.findViewById(R.id.textViewSupportTitle)).setTextColor(getResources().getColor(R.color.gray));
							((TextView)viewActivityShow.findViewById(R.id.textViewSupportBuffer)).setText(strBuffer);							
						}
						else
						{
							//可用
							((TextView)viewActivityShow.findViewById(R.id.textViewSupportTitle)).setTextColor(getResources().getColor(R.color.white));
							viewActivityShow.findViewById(R.id.textViewSupportBuffer).setVisibility(View.GONE);
						}

						// Type "0" is text only. Any other type, null included because the literal
						// is the receiver, also starts as text and switches to the picture only
						// when the image loads, so a failed or cancelled load leaves the text row.
						if ("0".equals(type))
						{
							imageViewActivityPic.setVisibility(View.GONE);
							viewActivityText.setVisibility(View.VISIBLE);
						}
						else
						{							
							imageViewActivityPic.setVisibility(View.GONE);
							viewActivityText.setVisibility(View.VISIBLE);
							imageLoader.displayImage(pic_url, imageViewActivityPic, options_default,new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(loadedImage != null)
									{
										// The colour at pixel (5, 5) is the fallback background
										// when pic_background is empty or cannot be parsed;
										// getPixel needs a bitmap at least 6 pixels wide and 6
										// high.
										int pixel=loadedImage.getPixel(5, 5);
										viewActivityShow.setBackgroundColor(getActivityBackgroundColor(pic_background,pixel));										
										imageViewActivityPic.setVisibility(View.VISIBLE);
										viewActivityText.setVisibility(View.GONE);
									}
								}
								@Override
								public void onLoadingCancelled(String imageUri, View view) {}
							});		
						}
						
						// The position is stored as the tag, and onActivityDataHomeClick parses it
						// back to index listActivityDataHome.
						viewActivityShow.setTag(i);
						viewActivityShow.setOnClickListener(onActivityDataHomeClick);						
						linearLayoutActivityDataHome.addView(viewActivityShow);
					}
				}
				else
					linearLayoutActivityDataHome.setVisibility(View.GONE);				
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	

	/**
	 * 获取活动广告背景色
	 */
	private int getActivityBackgroundColor(String strBackgroundColor,int pixel)
	{
		// Opaque white (0xFFFFFFFF) is returned only if an exception escapes the inner
		// handling.
		int intBackgroundColor = Color.WHITE;
		try 
		{
			// Example: "#1E90FF" parses to that colour; "xyz" makes parseColor throw
			// IllegalArgumentException and the sampled pixel is used; null or "" goes straight to
			// the pixel.
			if(!TextUtils.isEmpty(strBackgroundColor))
			{
				try 
				{
					intBackgroundColor = Color.parseColor(strBackgroundColor);
				}
				catch (Exception e) 
				{
					// Rebuilding the colour from its four channels gives the same int as pixel,
					// alpha included.
					intBackgroundColor = Color.argb(Color.alpha(pixel),Color.red(pixel),Color.green(pixel),Color.blue(pixel));					
				}
			}
			else {
				intBackgroundColor = Color.argb(Color.alpha(pixel),Color.red(pixel),Color.green(pixel),Color.blue(pixel));				
			}		
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return intBackgroundColor;
	}

	/**
	 * 首页广告一进入页面就进行统计
	 */
	private void countActivityHomeShow(){
		try {
			if(listActivityDataHome != null)
			{
				int intCount = listActivityDataHome.size();
				for(int i=0; i<intCount ; i++){
					String strID  = listActivityDataHome.get(i).getId();
					// The event name is "ActivityShow_" plus the ad id, e.g. id "17" logs
					// "ActivityShow_17"; a null id gives "ActivityShow_null".
					JNIMethodCall.DataAnalysis("ActivityShow_"+strID, 0, 1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 帮助页初始化
	 */
	private void initSupport() {
		try {
			((LinearLayout) findViewById(R.id.linearLayoutSendEmail)).setOnClickListener(SupportPageClick);
			((LinearLayout) findViewById(R.id.linearLayoutVersionUpdate)).setOnClickListener(SupportPageClick);
			((LinearLayout) findViewById(R.id.linearLayoutHelperShow)).setOnClickListener(SupportPageClick);
			((LinearLayout) findViewById(R.id.linearLayoutShareApp)).setOnClickListener(SupportPageClick);

			textViewAppVersion = (TextView) findViewById(R.id.textViewAppVersion);
			// Produces "(<UMCurrentVersion><app_name> <version name>)". UMCurrentVersion ends with
			// its own ": " before the app's name.
			String strVersion = String.format("(%s%s %s)",
					getResources().getString(R.string.UMCurrentVersion),
                    getResources().getString(R.string.app_name), DeviceUtils.getAppVersionName(mContext));
			textViewAppVersion.setText(strVersion);
			((LinearLayout) findViewById(R.id.linearLayoutVersionUpdate)).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showAboutUs();//显示关于我们
					return true;
				}
			});

			imageViewIndicatorSupport = (ImageView)findViewById(R.id.imageViewIndicatorSupport);
			//加入活动广告显示
			//类型（1-主页活动公告，2-帮助页面活动公告）
			linearLayoutActivityDataSupport = (LinearLayout) findViewById(R.id.linearLayoutActivityDataSupport);
			// As on the home page, starts from the stored list, so unread markers appear before
			// the fetch returns.
			listActivityDataSupport = ApplicationStone.getInstance().getActivityDataSupport(language);
			loadActivityDataSupport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * 显示关于我们
	 */
	private void showAboutUs()
	{
		try
		{
			String strMessageInfo = "";
			strMessageInfo += "软件名称：\t\t" + mContext.getResources().getString(R.string.app_name);			
			strMessageInfo += "\n软件包名：\t\t" + DeviceUtils.getAppPackageName(mContext);
			strMessageInfo += "\n软件版本：\t\t" + DeviceUtils.getAppVersionName(mContext);
			strMessageInfo += "\n版本编号：\t\t" + DeviceUtils.getAppVersionCode(mContext);
			strMessageInfo += "\n底层版本：\t\t" + ApplicationStone.getInstance().getJNIMethodCall().getCompiledTime();
			// 设备名称最多显示25个字符
			strMessageInfo += "\n设备名称：\t\t" + (DeviceUtils.getDeviceModel().length()  > 25 ? DeviceUtils.getDeviceModel().substring(0, 25) : DeviceUtils.getDeviceModel());
			strMessageInfo += "\n设备版本：\t\t" + DeviceUtils.getOS();
			// 分辨率
			strMessageInfo += "\n屏幕尺寸：\t\t" + DeviceUtils.getResolution_px(mContext);
			// 屏幕密度
			strMessageInfo += "\n屏幕密度：\t\t" + DeviceUtils.getDensity(mContext);

			// The dialog can be cancelled with back as well as closed with the OK button.
			CustomDialog dialog = new CustomDialog.Builder(mContext).setTitle("软件设备信息").setMessage(strMessageInfo).setMessageTextSize(14f)
			.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			dialog.setCancelable(true);
			dialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 帮助页加载活动广告
	 */
	private void loadActivityDataSupport() {
		try {
			// The tab's indicator is hidden first and shown again only if some drawn row is
			// unread, so after each redraw it reflects the current list.
			imageViewIndicatorSupport.setVisibility(View.INVISIBLE);
			if(linearLayoutActivityDataSupport != null)
			{
				linearLayoutActivityDataSupport.removeAllViews();
				linearLayoutActivityDataSupport.setVisibility(View.VISIBLE);
				if(listActivityDataSupport != null)
				{
					int intCount = listActivityDataSupport.size();
					for(int i=0;i<intCount;i++)
					{
						String strTitle = listActivityDataSupport.get(i).getColumn_name();
						String strName = listActivityDataSupport.get(i).getColumn_content();
						int intFlag = listActivityDataSupport.get(i).getColumn_flag();
						String strBuffer= listActivityDataSupport.get(i).getColumn_buffer();
						String type = listActivityDataSupport.get(i).getType();
						String pic_url = listActivityDataSupport.get(i).getPic_url();
						String pic_background = listActivityDataSupport.get(i).getPic_background();
						int intActivityNewStatus = listActivityDataSupport.get(i).getActivityNewStatus();
						
						final View viewActivityShow = View.inflate(mContext, R.layout.start_support_item, null);
						final ImageView imageViewActivityPic = (ImageView)viewActivityShow.findViewById(R.id.imageViewActivityPic);
						final View viewActivityText = viewActivityShow.findViewById(R.id.viewActivityText);
						viewActivityShow.findViewById(R.id.imageViewSupportLogo).setVisibility(View.GONE);						
						
						//标题设置
						((TextView)viewActivityShow.findViewById(R.id.textViewSupportTitle)).setText(strTitle);
						((TextView)viewActivityShow.findViewById(R.id.textViewSupportName)).setText(strName);						
						if(intFlag == 0)
						{
							//不可用
							((TextView)viewActivityShow.findViewById(R.id.textViewSupportTitle)).setTextColor(getResources().getColor(R.color.gray));
							((TextView)viewActivityShow.findViewById(R.id.textViewSupportBuffer)).setText(strBuffer);
						}
						else
						{
							//可用
							((TextView)viewActivityShow.findViewById(R.id.textViewSupportTitle)).setTextColor(getResources().getColor(R.color.white));
							viewActivityShow.findViewById(R.id.textViewSupportBuffer).setVisibility(View.GONE);
						}

						// Status 1 means read, and clearSupportDataNew sets every status to 1.
						// Unlike the home page, no show events are logged in this method;
						// countActivitySupportShow logs them on the tab click.
						if(intActivityNewStatus < 1)//未读，显示提示标记
						{
							viewActivityShow.findViewById(R.id.imageViewIndicatorActivity).setVisibility(View.VISIBLE);
							imageViewIndicatorSupport.setVisibility(View.VISIBLE);
						}

						if ("0".equals(type))
						{
							imageViewActivityPic.setVisibility(View.GONE);
							viewActivityText.setVisibility(View.VISIBLE);
						}
						else
						{							
							imageViewActivityPic.setVisibility(View.GONE);
							viewActivityText.setVisibility(View.VISIBLE);
							imageLoader.displayImage(pic_url, imageViewActivityPic, options_default,new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(loadedImage != null)
									{
										int pixel=loadedImage.getPixel(5, 5);
										viewActivityShow.setBackgroundColor(getActivityBackgroundColor(pic_background,pixel));										
										imageViewActivityPic.setVisibility(View.VISIBLE);
										viewActivityText.setVisibility(View.GONE);
									}
								}
								@Override
								public void onLoadingCancelled(String imageUri, View view) {}
							});		
						}
						
						// The position is stored as the tag, and onActivityDataSupportClick parses
						// it back to index listActivityDataSupport.
						viewActivityShow.setTag(i);
						viewActivityShow.setOnClickListener(onActivityDataSupportClick);						
						linearLayoutActivityDataSupport.addView(viewActivityShow);
					}
				}
				else
					linearLayoutActivityDataSupport.setVisibility(View.GONE);
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	

	/**
	 * 技术支持一打开页面进行广告统计
	 */
	private void countActivitySupportShow(){
		// Called only from the support tab click, so support ads are counted once per click rather
		// than once per redraw.
		try {
			if(listActivityDataSupport != null)
			{
				int intCount = listActivityDataSupport.size();
				for(int i=0; i<intCount ; i++){
					String strID  = listActivityDataSupport.get(i).getId();
					JNIMethodCall.DataAnalysis("ActivityShow_"+strID, 0, 1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 广告点击统计
	 */
	private void countActivityClick(String strID){
		// Example: id "17" logs "ActivityClick_17". Called only after the network check and the
		// link check in the click handlers pass.
		JNIMethodCall.DataAnalysis("ActivityClick_"+strID, 0, 1);
	}

	/** 控件(设置页)初始化方法 */


	private RadioGroup radioGroupOpenMode,
	radioGroupMaxModel,  radioGroupZoomPosition,
	radioGroupZoomSize,  radioGroupSingleMove,
	radioGroupFontsShow, radioGroupBackgroundColor, radioGroupDwgVersion ,radioGroupKeepScreenOn;
	/**
	 * Each group's listener writes the index of the chosen option to ApplicationStone or
	 * AppSharedPreferences, and ids outside its switch leave the stored value unchanged.
	 * loadSettingData runs last, after all listeners exist, so checking the stored options can
	 * write the same values back.
	 */
	private void initSetting(View viewParent) {
		try {

			// 打开文件模式
			radioGroupOpenMode = (RadioGroup) viewParent.findViewById(R.id.radioGroupOpenMode);
			radioGroupOpenMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId){
					switch (checkedId) {
						case R.id.radioButtonOpenFileMode0:
							AppSharedPreferences.getInstance().setOpenFileMode(0);
							break;
						case R.id.radioButtonOpenFileMode1:
							AppSharedPreferences.getInstance().setOpenFileMode(1);
							break;
					}
				}
			});
			// 背景颜色选择
			radioGroupBackgroundColor = (RadioGroup) viewParent.findViewById(R.id.radioGroupBackgroundColor);
			radioGroupBackgroundColor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioButtonBgColor0:
							ApplicationStone.getInstance().setBackGroundColor(0);
							break;
						case R.id.radioButtonBgColor1:
							ApplicationStone.getInstance().setBackGroundColor(1);						
							break;
						case R.id.radioButtonBgColor2:
							ApplicationStone.getInstance().setBackGroundColor(2);
							break;
					}
				}
			});
			// 最大显示实体数
			radioGroupMaxModel = (RadioGroup) viewParent.findViewById(R.id.radioGroupMaxModel);
			radioGroupMaxModel.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioButtonMaxModel0:
							ApplicationStone.getInstance().setMaxEntityNum(0);
							break;
						case R.id.radioButtonMaxModel1:
							ApplicationStone.getInstance().setMaxEntityNum(1);
							break;
						case R.id.radioButtonMaxModel2:
							ApplicationStone.getInstance().setMaxEntityNum(2);
							break;
						default:
							break;
					}
				}
			});
			// 放大镜显示位置
			radioGroupZoomPosition = (RadioGroup) viewParent.findViewById(R.id.radioGroupZoomPosition);
			radioGroupZoomPosition.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioButtonZoomPos0:
							ApplicationStone.getInstance().setMagnifierPosition(0);
							break;
						case R.id.radioButtonZoomPos1:
							ApplicationStone.getInstance().setMagnifierPosition(1);						
							break;
					}
				}
			});
			// 放大镜显示大小
			radioGroupZoomSize = (RadioGroup) viewParent.findViewById(R.id.radioGroupZoomSize);
			radioGroupZoomSize.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioButtonZoomSize0:
							ApplicationStone.getInstance().setMagnifierSize(0);
							break;
						case R.id.radioButtonZoomSize1:
							ApplicationStone.getInstance().setMagnifierSize(1);
							break;
						case R.id.radioButtonZoomSize2:
							ApplicationStone.getInstance().setMagnifierSize(2);
							break;
					}
				}
			});
			// 图纸默认版本
			radioGroupDwgVersion = (RadioGroup) viewParent.findViewById(R.id.radioGroupDwgVersion);
			// Five version buttons map to indexes 0 to 4 in their order.
			radioGroupDwgVersion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioButtonDwgVersion0:
							ApplicationStone.getInstance().setVersions(0);
							break;
						case R.id.radioButtonDwgVersion1:
							ApplicationStone.getInstance().setVersions(1);							
							break;
						case R.id.radioButtonDwgVersion2:
							ApplicationStone.getInstance().setVersions(2);
							break;
						case R.id.radioButtonDwgVersion3:
							ApplicationStone.getInstance().setVersions(3);
							break;
						case R.id.radioButtonDwgVersion4:
							ApplicationStone.getInstance().setVersions(4);
							break;
					}
				}
			});
			// 是否单笔移动
			radioGroupSingleMove = (RadioGroup) viewParent.findViewById(R.id.radioGroupSingleMove);
			radioGroupSingleMove.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioButtonSingleMove0:
							ApplicationStone.getInstance().setSingleMove(0);
							break;
						case R.id.radioButtonSingleMove1:
							ApplicationStone.getInstance().setSingleMove(1);
							break;
					}
				}
			});
			// 字体显示
			radioGroupFontsShow = (RadioGroup) viewParent.findViewById(R.id.radioGroupFontsShow);
			radioGroupFontsShow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioButtonFontsShow0:
							ApplicationStone.getInstance().setFontsShow(0);
							break;
						case R.id.radioButtonFontsShow1:
							ApplicationStone.getInstance().setFontsShow(1);							
							break;
					}
				}
			});
			// 屏幕常亮
			radioGroupKeepScreenOn = (RadioGroup) viewParent.findViewById(R.id.radioGroupKeepScreenOn);
			radioGroupKeepScreenOn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioButtonKeepScreenOn0:
							ApplicationStone.getInstance().setKeepScreenOn(0);
							break;
						case R.id.radioButtonKeepScreenOn1:
							ApplicationStone.getInstance().setKeepScreenOn(1);
							break;
					}
				}
			});

			loadSettingData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSettingData(){
		try {
			int openmode = AppSharedPreferences.getInstance().getOpenFileMode();
			// Each stored value is used as a child index of its group, e.g. open mode 1 checks the
			// second child. An index with no child makes getChildAt return null; the resulting
			// exception lands in the catch below and leaves that group and every group after it as
			// they were.
			radioGroupOpenMode.check(radioGroupOpenMode.getChildAt(openmode).getId());

			int color  = ApplicationStone.getInstance().getBackgroundColor();
			radioGroupBackgroundColor.check(radioGroupBackgroundColor.getChildAt(color).getId());

			int entity = ApplicationStone.getInstance().getMaxEntityNum();
			radioGroupMaxModel.check(radioGroupMaxModel.getChildAt(entity).getId());

			int position = ApplicationStone.getInstance().getMagnifierPosition();
			// Only the magnifier position is folded into range before use: a stored 3 becomes 1
			// and checks the second child.
			position = position %2;
			radioGroupZoomPosition.check(radioGroupZoomPosition.getChildAt(position).getId());

			int size = ApplicationStone.getInstance().getMagnifierSize();
			radioGroupZoomSize.check(radioGroupZoomSize.getChildAt(size).getId());

			int version = ApplicationStone.getInstance().getVersions();
			radioGroupDwgVersion.check(radioGroupDwgVersion.getChildAt(version).getId());
			int move = ApplicationStone.getInstance().getSingleMove();
			radioGroupSingleMove.check(radioGroupSingleMove.getChildAt(move).getId());
			int fonts = ApplicationStone.getInstance().getFontsShow();
			radioGroupFontsShow.check(radioGroupFontsShow.getChildAt(fonts).getId());

			int keepScreenOn = ApplicationStone.getInstance().getKeepScreenOn();
			radioGroupKeepScreenOn.check(radioGroupKeepScreenOn.getChildAt(keepScreenOn).getId());

		}catch (Exception e)
		{e.printStackTrace();}
	}


	/**
	 * GridView块状显示图片的适配器
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Each map in the list supplies its picture under the key "icon".
		 */
		private List<Map<String, Object>> list;
		private int intItemSize = 0;

		public ImageAdapter(List<Map<String, Object>> listData, Context context, int w, int h) {
			this.list = listData;
			// The item edge is the smaller of a sixth of the width and half the height, each less
			// 10 pixels. Example: w 1080 and h 400 give 170 and 190, so the edge is 170.
			int width = w / 6 - 10;
			int height = h / 2 - 10;
			if (width > height) {
				width = height;
			}
			intItemSize = width;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 每项显示一张图片
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageViewAdvertisment;
			try {
				if (convertView == null) {
					imageViewAdvertisment = new ImageView(mContext);

					// With an edge of 0 or less, as from a small w or h, no layout params or scale
					// type are set and the ImageView keeps its defaults.
					if (intItemSize > 0) {
						//ImageView每个占的尺寸
						imageViewAdvertisment.setLayoutParams(new AbsListView.LayoutParams(intItemSize, intItemSize));
						imageViewAdvertisment.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				} else {
					// A recycled view is reused as it is and keeps the size it was given when
					// created.
					imageViewAdvertisment = (ImageView) convertView;
				}
				// The "icon" value must be a BitmapDrawable; any other type throws
				// ClassCastException, which is caught below.
				imageViewAdvertisment.setImageDrawable((BitmapDrawable) list.get(position).get("icon"));
				convertView = imageViewAdvertisment;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only successful results of the add-disk request are handled. The list is redrawn
			// before the extras are read, so it already shows the new disk. Type 2 opens
			// NetworkDiskWebDAVSettingActivity here, unlike a click on a listed type-2 disk, which
			// opens NetworkDiskWebDAVActivity. Types outside 0 to 2 open nothing, and a null data
			// intent throws inside the try after the redraw.
			if (resultCode == RESULT_OK)
			switch (requestCode) {
				case NETDISK_ADD_NEW:
					try {
						getNetworkDiskListShow();
						int networkDiskType = data.getExtras().getInt("NetworkDiskType");
						String networkDiskName = data.getExtras().getString("NetworkDiskName");
						switch (networkDiskType) {
							case 0://Dropbox
								Intent intent0 = new Intent(mContext, NetworkDiskDropboxActivity.class);
								intent0.putExtra("strNetworkDiskName", networkDiskName);
								startActivity(intent0);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								break;
							case 1://百度云网盘
								Intent intent1 = new Intent(mContext, NetworkDiskBaiduActivity.class);
								intent1.putExtra("strNetworkDiskName", networkDiskName);
								startActivity(intent1);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								break;
							case 2://WebDAV硬盘
								Intent intent2 = new Intent(mContext, NetworkDiskWebDAVSettingActivity.class);
								intent2.putExtra("strNetworkDiskName", networkDiskName);
								startActivity(intent2);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
	}


	/**
	 * 首页工具栏点击事件
	 */
	private OnClickListener MainToolBarClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.radioButtonHomePage) {
					imageViewLogo.setVisibility(View.VISIBLE);
					// The title text is set even though it is hidden, because the home tab shows
					// the logo in its place.
					textViewHomeTitle.setVisibility(View.GONE);
					textViewHomeTitle.setText(getString(R.string.home_drawing));
					viewHomeShow.setVisibility(View.VISIBLE);
					viewSupportShow.setVisibility(View.GONE);
					viewSettingShow.setVisibility(View.GONE);
					// Leaving for home marks the support ads read and redraws them without
					// markers, but only if the support tab was entered.
					clearSupportDataNew(true);//清除支持数据的最新标示
					countActivityHomeShow();//首页广告统计
				} else if (id == R.id.radioButtonSupportPage) {
					boolEnterSupport = true;
					JNIMethodCall.DataAnalysis("CLICK_TAB_SUPPORT", 0, 1);
					showSupportPage();
					countActivitySupportShow();
					// Entering support saves the read status but passes false, so boolEnterSupport
					// stays set and the unread markers stay on screen until the user moves to
					// another tab, whose call with true clears them.
					clearSupportDataNew(false);
				} else if (id == R.id.radioButtonSettingPage) {
					clearSupportDataNew(true);//清除支持数据的最新标示
					JNIMethodCall.DataAnalysis("CLICK_TAB_SETTING", 0, 1);
					// The setting radio groups are not reloaded here; their stored values are
					// applied in initSetting and on each onResume.
					showSettingPage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 首页点击事件
	 */
	boolean isAutoClose = true;
	private OnClickListener HomePageClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			int id = v.getId();
			// Every entry except the network disk opens its screen with startActivity and the same
			// slide animation; only the network disk screen returns a result.
			if (id == R.id.linearLayoutLocalFiles) {
				Intent intent = new Intent(mContext, LocalFilesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (id == R.id.linearLayoutSampleFiles) {
				Intent intent = new Intent(mContext, ExampleFilesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (id == R.id.linearLayoutRecentFiles) {
				Intent intent = new Intent(mContext, RecentFilesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (id == R.id.linearLayoutFontsManager){
				Intent intent = new Intent(mContext, FontsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (id == R.id.linearLayoutNetworkDisk) {
				// 网络硬盘：打开添加页面，结果在onActivityResult中处理
				Intent intent = new Intent(mContext, NetworkDiskActivity.class);
				startActivityForResult(intent, NETDISK_ADD_NEW);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
	}};
	
	/**
	 * 网络硬盘列表点击事件：删除按钮弹出删除对话框，否则打开对应网络硬盘
	 */
	private OnClickListener onNetworkDiskListShow = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				// The row and its delete button carry the same tag: a type digit followed by the
				// disk name with "/" replaced by "_", e.g. "2Work_Dav".
				String strDiskEntry = v.getTag().toString();
				if(v.getId() == R.id.buttonDelete)
				{
					showDialogDelete(strDiskEntry);
				}
				else
				{
					// Example: tag "1Photos" opens the Baidu screen with the name "Photos". A type
					// outside 0 to 2 opens nothing, and a non-digit first character throws
					// NumberFormatException, which is caught below.
					int intDiskType = Integer.parseInt(strDiskEntry.substring(0, 1));
					String strDiskName = strDiskEntry.substring(1);
					switch (intDiskType) {
						case 0://dropbox
							Intent intent0 = new Intent(mContext, NetworkDiskDropboxActivity.class);
							intent0.putExtra("strNetworkDiskName", strDiskName);
							startActivity(intent0);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							break;
						case 1://baidu
							Intent intent1 = new Intent(mContext, NetworkDiskBaiduActivity.class);
							intent1.putExtra("strNetworkDiskName", strDiskName);
							startActivity(intent1);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							break;
						case 2://webdav
							Intent intent2 = new Intent(mContext, NetworkDiskWebDAVActivity.class);
							intent2.putExtra("strNetworkDiskName", strDiskName);
							startActivity(intent2);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							break;
					}
				}
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 网络硬盘长按删除
	 */
	private OnLongClickListener onNetworkDiskListDelete = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long-pressing a row asks to delete it, as its delete button does; returning true
			// keeps the same press from also opening the disk.
			String strDiskEntry = v.getTag().toString();
			showDialogDelete(strDiskEntry);
			return true;
		}
	};

	/**
	 * 技术支持页点击事件
	 */
	private OnClickListener SupportPageClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.linearLayoutSendEmail) {
					// An ACTION_SENDTO intent with a mailto URI is offered only to apps that
					// handle that scheme, and the chooser is shown with an empty title.
					Uri uri = Uri.parse("mailto:" + getResources().getString(R.string.brivato_supportemail));
					Intent intentEmail = new Intent(Intent.ACTION_SENDTO, uri);
					intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Send from " + getResources().getString(R.string.app_name) + "(Android)");
					intentEmail.putExtra(Intent.EXTRA_TEXT, "Feedback");
					startActivity(Intent.createChooser(intentEmail, ""));
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
                else if (id == R.id.linearLayoutVersionUpdate) {
                    //false表示不是自动检查更新
                    mUpdateManager.getUpdateInfo(false);//获得更新具体信息并处理
                }
				else if (id == R.id.linearLayoutHelperShow) {
					Intent intent = new Intent(mContext, HelpActivity.class);
					// The help page path comes from a string resource, so each locale's resources
					// can point to a different page.
					intent.putExtra("htmlpath",getResources().getString(R.string.helphtml));//获得不同语言帮助页
					startActivity(intent);
				}
				else if (id == R.id.linearLayoutShareApp){
					//分享软件

					String shareText = mContext.getResources().getString(R.string.share_app_explain);
					String strChooseTitle = mContext.getResources().getString(R.string.share_app);
					CloudDrawingShareAPI cloudDrawingShareAPI = new CloudDrawingShareAPI(mContext);
					// Sharing is done through CloudDrawingShareAPI, with the explanation text as
					// the content and share_app as the chooser title.
					cloudDrawingShareAPI.shareToPublicString(StartActivity.this, shareText, strChooseTitle);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 根据URL在系统浏览器中打开网址
	 */
	private void showSystemWebView(String url) {
		// Opens the URL with ACTION_VIEW; a failure to start, such as no app handling the URI, is
		// caught and printed.
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 手机版软件操作说明帮助页（弹出WEB页）
     */
	private void mobileWebDone(String url) {
        try {
            View popupWindow_view = View.inflate(mContext, R.layout.help_activity, null);
            // The popup fills the screen, takes focus and ignores touches outside it. When it is
            // dismissed, the support view is made visible again and clearWebViewCache runs.
            final PopupWindow popupWindow = new PopupWindow(popupWindow_view);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    viewSupportShow.setVisibility(View.VISIBLE);
                    clearWebViewCache();
                }
            });

            WebView webview = (WebView) popupWindow_view.findViewById(R.id.web);
            webviewMobile = initSetWebView(webview, true);

            // The popup is anchored below the title text view, and the URL is loaded only after
            // the popup is shown.
            popupWindow.showAsDropDown(textViewHomeTitle);
            webviewMobile.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 技术支持下数据清除最新标示
     */
    private void clearSupportDataNew(boolean isRefreshUI) {
        try {
            // Does nothing unless the support tab was entered and there is at least one ad. Every
            // ad is then marked read and the whole list is stored in ApplicationStone for this
            // language.
            if (boolEnterSupport && listActivityDataSupport != null && listActivityDataSupport.size() >= 1) {
                for (ModelActivityData modelActivityData : listActivityDataSupport) {
                    modelActivityData.setActivityNewStatus(1);
                }
                ApplicationStone.getInstance().setActivityDataSupport(language, listActivityDataSupport);
                // With isRefreshUI false the flag stays set, so a later call with true saves
                // again, then clears the flag and redraws without markers.
                if (isRefreshUI) {
                    boolEnterSupport = false;
                    imageViewIndicatorSupport.setVisibility(View.INVISIBLE);
                    loadActivityDataSupport();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 首页活动广告点击
	 */

	private OnClickListener onActivityDataHomeClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try 
			{
				// Only ads with flag 1 and a non-empty link open, and only when showNetworkState
				// returns true; the click is counted just before the browser is started.
				String itemPosition = v.getTag().toString();
				int index = Integer.parseInt(itemPosition);
				if (null != listActivityDataHome && listActivityDataHome.size() > 0) {
					String strLink = listActivityDataHome.get(index).getColumn_link();
					String strID = listActivityDataHome.get(index).getId();
					if (listActivityDataHome.get(index).getColumn_flag() == 1){
					    if (showNetworkState() && !TextUtils.isEmpty(strLink)) {
                            countActivityClick(strID);
                            showSystemWebView(strLink);
                        }
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 技术支持活动广告点击
	 */
	private OnClickListener onActivityDataSupportClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				// Same rules as the home ad click, applied to the support list; a click does not
				// change the ad's read status.
				String itemPosition = v.getTag().toString();
				int index = Integer.parseInt(itemPosition);
				if (null != listActivityDataSupport  && listActivityDataSupport.size() > 0) {
					String strLink = listActivityDataSupport.get(index).getColumn_link();
					String strID = listActivityDataSupport.get(index).getId();
					if (listActivityDataSupport.get(index).getColumn_flag() == 1){
					    if (showNetworkState() && !TextUtils.isEmpty(strLink)){
                            countActivityClick(strID);
                            showSystemWebView(strLink);
                        }
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

    //1-主页活动公告，2-帮助页面活动公告
    //获取主页活动数据
    public void getActivityDataHome(Context context, String language)
    {
        // Type "1" requests home ads. On success, an empty body or a parse error gives an empty
        // list rather than null, which ApplicationStone compares with its stored data; the drawn
        // list is then read back from ApplicationStone, not taken from the response. The language
        // parameter hides the field, and onResume passes the field's value.
        BaseAPI.getSupportData(context, language, "1", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listActivityDataHome = null;
                try {
                    if (!TextUtils.isEmpty(responseInfo.result)) {
                        listActivityDataHome = JSON.parseArray(responseInfo.result, ModelActivityData.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    debugTool.e("getActivityDataHome", "Data parsing errors");
                }
                if (listActivityDataHome == null) {
                    listActivityDataHome = new ArrayList<>();
                }
                //读取本地广告数据集合比较
                ApplicationStone.getInstance().checkActivityDataStatusHome(language,listActivityDataHome);
                listActivityDataHome = ApplicationStone.getInstance().getActivityDataHome(language);
                loadActivityDataHome();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only a log line is written; the rows already on screen and the
                // current list are kept.
                debugTool.e("getActivityDataHome", msg);
            }
        });
    }
    //获取帮助页活动数据
    public void getActivityDataSupport(Context context, String language)
    {
        // Type "2" requests support ads, handled the same way as the home ads; the redraw
        // recomputes the unread markers and the tab indicator from the list read back from
        // ApplicationStone.
        BaseAPI.getSupportData(context, language, "2", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listActivityDataSupport = null;
                try {
                    if (!TextUtils.isEmpty(responseInfo.result)) {
                        listActivityDataSupport = JSON.parseArray(responseInfo.result, ModelActivityData.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    debugTool.e("getActivityDataSupport", "Data parsing errors");
                }
                if (listActivityDataSupport == null) {
                    listActivityDataSupport = new ArrayList<>();
                }
                ApplicationStone.getInstance().checkActivityDataStatusSupport(language, listActivityDataSupport);
                listActivityDataSupport = ApplicationStone.getInstance().getActivityDataSupport(language);
                loadActivityDataSupport();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                debugTool.e("getActivityDataSupport", msg);
            }
        });
    }

    /**
     * 网络硬盘获取列表显示
     */
   private void getNetworkDiskListShow()
   {
       try
       {
           if(linearLayoutNetworkDiskList != null)
           {
               linearLayoutNetworkDiskList.removeAllViews();
               linearLayoutNetworkDiskList.setVisibility(View.VISIBLE);
               // The cache holds entries joined with "&&", each a type digit followed by the disk
               // name, e.g. "&&0MyBox&&2Work/Dav".
               String strNetworkDiskList = ApplicationStone.getInstance().getCacheNetworkDisk("NetworkDiskList");
               // An empty cache leaves the container visible with no rows.
               if(!"".equals(strNetworkDiskList)) {
                   // For "&&0MyBox" the split gives "" and "0MyBox", and the empty first element
                   // is skipped below. A cache made only of separators, such as "&&&&", splits
                   // into an empty array and hides the container.
                   String[] arrayNetdiskList = strNetworkDiskList.split("&&");
                   if (arrayNetdiskList != null && arrayNetdiskList.length > 0) {
                       String strTypeName;
                       for (String str : arrayNetdiskList) {
                           if (!TextUtils.isEmpty(str)) {
                               // The "/" to "_" form is used for both the row tag and the shown
                               // name, and showDialogDelete compares against the same form.
                               str = str.replace("/", "_");
                               // A non-digit first character throws NumberFormatException, which
                               // leaves the loop for the catch, so later entries are not drawn.
                               int intDiskType = Integer.parseInt(str.substring(0, 1));
                               String strDiskName = str.substring(1);
                               switch (intDiskType) {
                                   //网络磁盘类型（0-Dropbox，1-百度，2-WEBDAV）
                                   case 0://Dropbox
                                       strTypeName = mContext.getString(R.string.networkdisk_dropbox);
                                       break;
                                   case 1://BaiDu
                                       strTypeName = mContext.getString(R.string.networkdisk_baidu);
                                       break;
                                   case 2://WebDAV
                                       strTypeName = mContext.getString(R.string.networkdisk_webdav);
                                       break;
                                   // Unknown types are labelled with the type-0 name but keep
                                   // their own digit in the tag.
                                   default://Dropbox
                                       strTypeName = mContext.getString(R.string.networkdisk_dropbox);
                                       break;
                               }
                               //非中文环境隐藏百度网盘
                               if ("zh".equalsIgnoreCase(mLanguage) || 1 != intDiskType) {
                                   View viewNetworkDisk = View.inflate(mContext, R.layout.networkdisk_view, null);
                                   viewNetworkDisk.setTag(str);
                                   ((TextView) viewNetworkDisk.findViewById(R.id.textViewNetworkDiskName)).setText(strDiskName);
                                   ((TextView) viewNetworkDisk.findViewById(R.id.textViewNetworkDiskType)).setText(strTypeName);
                                   viewNetworkDisk.setOnClickListener(onNetworkDiskListShow);
                                   viewNetworkDisk.setOnLongClickListener(onNetworkDiskListDelete);
                                   viewNetworkDisk.findViewById(R.id.buttonDelete).setOnClickListener(onNetworkDiskListShow);
                                   viewNetworkDisk.findViewById(R.id.buttonDelete).setTag(str);
                                   linearLayoutNetworkDiskList.addView(viewNetworkDisk);
                               }
                           }
                       }
                   } else
                       linearLayoutNetworkDiskList.setVisibility(View.GONE);
               }
           }
       }
       catch (NumberFormatException e) {
           e.printStackTrace();
       }
   }

    /**
     * 网络硬盘显示删除对话框
     */
    private void showDialogDelete(final String strNetworkDiskName)
    {
        try
        {
            // Removes the entry whose text, with "/" read as "_" as in the row tags, equals
            // strNetworkDiskName, ignoring case, then rewrites the cache and redraws the list.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getResources().getString(R.string.delete));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String strNetworkDiskList = ApplicationStone.getInstance().getCacheNetworkDisk("NetworkDiskList");
                    if(!"".equals(strNetworkDiskList))
                    {
                        String[] arrayNetdiskList = strNetworkDiskList.split("&&");
                        // The list is rebuilt by prefixing each kept entry with "&&". Example:
                        // deleting "0MyBox" from "&&0MyBox&&2Work/Dav" stores "&&2Work/Dav";
                        // deleting the last entry stores an empty string.
                        strNetworkDiskList="";
                        // Kept entries are written back unchanged, so their "/" stays, and every
                        // entry that matches the name is removed, duplicates included.
                        if(arrayNetdiskList !=null && arrayNetdiskList.length > 0)
                        {
                            for (String s : arrayNetdiskList) {
                                if(!TextUtils.isEmpty(s))
                                {
                                    if(!strNetworkDiskName.equalsIgnoreCase(s.replace("/", "_"))) {
                                        strNetworkDiskList += "&&" + s;
                                    }
                                }
                            }
                        }
                        ApplicationStone.getInstance().setCacheNetworkDisk("NetworkDiskList", strNetworkDiskList);
                        getNetworkDiskListShow();
                        // Only types 0 and 1 go on to clearDropbox or clearBaidu, which receive
                        // the name after the type digit in its "_" form; a type-2 entry is only
                        // removed from the list.
                        if(strNetworkDiskName.startsWith("0"))
                        {
                            ApplicationStone.getInstance().clearDropbox(strNetworkDiskName.substring(1));
                        }
                        else if(strNetworkDiskName.startsWith("1"))
                        {
                            ApplicationStone.getInstance().clearBaidu(strNetworkDiskName.substring(1));
                        }
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog can be closed only through its two buttons, not with back.
            builder.setCancelable(false);
            builder.create().show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 显示技术支持页
	 */
	private void showSupportPage() {
		try {
			imageViewLogo.setVisibility(View.GONE);
			textViewHomeTitle.setVisibility(View.VISIBLE);
			textViewHomeTitle.setText(getString(R.string.home_support));
			viewHomeShow.setVisibility(View.GONE);
			viewSupportShow.setVisibility(View.VISIBLE);
			viewSettingShow.setVisibility(View.GONE);

			// Only when the device default locale is Chinese, the main scroll view is scrolled to
			// the top 200 ms after the switch; the test uses Locale.getDefault, not the language
			// field.
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScrollView scrollViewMain = (ScrollView) StartActivity.this.findViewById(R.id.scrollViewMain);
                        scrollViewMain.scrollTo(0, 0);
                    }
                }, 200);
            }

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示设置页
	 */
	private void showSettingPage() {
		// Shows only the settings view and changes no scroll position; the statistics event for
		// this tab is sent by the tab click handler, not here.
		try {
			imageViewLogo.setVisibility(View.GONE);
			textViewHomeTitle.setVisibility(View.VISIBLE);
			textViewHomeTitle.setText(getString(R.string.home_setting));
			viewHomeShow.setVisibility(View.GONE);
			viewSupportShow.setVisibility(View.GONE);
			viewSettingShow.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
