/*
 * Holds the process-wide state that screens reach through getInstance. onCreate loads the native
 * engine, builds the JNIMethodCall over a CadJniLoopWrap, copies the bundled samples on first run
 * and pushes the stored settings into the engine. Screens register on a stack that finishActivity
 * and exit pop from the top. Folder getters build paths under the storage root and create the
 * folder on every call. Settings, ad lists, network-disk caches and the fonts path are kept in
 * AppSharedPreferences. Several setters also pass the new value straight to the engine or to the
 * open viewer, so the change applies without a restart.
 */
package com.brivato;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivato.android.CadFilesActivity;
import com.brivato.android.CadJniLoopWrap;
import com.brivato.model.ModelActivityData;
import com.brivato.sharedpreferences.AppSharedPreferences;
import com.rensabex.JNIMethodCall;
import com.stone.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The application: loads the engine, keeps the screens' stack, the app's folders and settings.
 */
public class ApplicationStone extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static ApplicationStone instance;

    /** Name of the native engine library (stubs/engine). */
    public static final String ENGINE_LIBRARY = "cadengine";
    /** The app's folder under the storage root. */
    public static final String APP_FOLDER = "CADViewer";
    /** The drawing that new drawings are made from, in the sample folder. */
    public static final String NEW_FILE_TEMPLATE = "new.dwg";

    /**
     * Prefixes of per-disk SharedPreferences file names; clearDropbox and clearBaidu append the
     * disk's name, so "prefs_Dropbox_" plus "work" names the file "prefs_Dropbox_work".
     */
    public String ACCOUNT_PREFS_NAME_DROPBOX = "prefs_Dropbox_";
    public String ACCESS_KEY_NAME_DROPBOX = "ACCESS_KEY_DROPBOX_";
    public String ACCESS_SECRET_NAME_DROPBOX = "ACCESS_SECRET_DROPBOX_";
    public String CACHE_KEY_DROPBOX_DATA = "CacheKeyDropboxData_";
    public String CACHE_KEY_DROPBOX_LOCAL = "CacheKeyDropboxLocal_";
    public String ACCOUNT_PREFS_NAME_BAIDU = "prefs_Baidu_";
    public String ACCESS_KEY_NAME_BAIDU = "ACCESS_KEY_BAIDU_";
    public String CACHE_KEY_BAIDU_DATA = "CacheKeyBaiduData_";
    public String CACHE_KEY_BAIDU_LOCAL = "CacheKeyBaiduLocal_";

    /** Background colours of the settings' choices 0 black, 1 white, 2 beige. */
    private static final int[] BACKGROUND_COLORS = {0x000000, 0xFFFFFF, 0xF5F5DC};
    /** Largest shown entity counts (thousands) of the settings' choices 0, 1, 2. */
    private static final int[] MAX_ENTITY_NUMS = {30, 50, 100};
    /**
     * Matched case-insensitively by isExtensionIn against the text after the last dot.
     */
    private static final String[] DWG_EXTENSIONS = {"dwg", "dxf", "dwf"};
    private static final String[] FONT_EXTENSIONS = {"shx", "ttf", "ttc"};

    /**
     * The engine's loop wrapper, handed to the JNIMethodCall built in onCreate.
     */
    public CadJniLoopWrap m_LoopWrap;
    private JNIMethodCall m_JNIMethodCall;
    private final Stack<Activity> activityStack = new Stack<Activity>();
    private boolean boolAppPurchased = false;

    public static ApplicationStone getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the engine and settings are set up, so getInstance already returns this
        // object during the rest of onCreate.
        instance = this;
        // The native library must be loaded before the JNIMethodCall is built and any of its
        // native methods are called.
        System.loadLibrary(ENGINE_LIBRARY);
        m_LoopWrap = new CadJniLoopWrap();
        m_JNIMethodCall = new JNIMethodCall(this, m_LoopWrap);
        // The sample copy runs once; the flag is set only after copyAssetFiles returns, and that
        // method catches its own errors.
        if (!AppSharedPreferences.getInstance().getAppRunFirst()) {
            copyAssetFiles("sample", getAppSamplePath());
            AppSharedPreferences.getInstance().setAppRunFirst(true);
        }
        JNIMethodCall.setFontPath(getAppFontsPath());
        // The engine writes the drawings it cannot read into error.log; StartActivity sends it.
        JNIMethodCall.setSaveLogFile("1");
        // Stored indexes select array entries, so a stored background index outside 0..2 or entity
        // index outside 0..2 throws ArrayIndexOutOfBoundsException here; an unset value reads as
        // 0, which gives black and 30.
        m_JNIMethodCall.SetBgColor(BACKGROUND_COLORS[getBackgroundColor()]);
        m_JNIMethodCall.SetSsCount(MAX_ENTITY_NUMS[getMaxEntityNum()]);
        m_JNIMethodCall.SetMagPos(getMagnifierPosition());
        m_JNIMethodCall.SetMagSize(getMagnifierSize());
    }

    public JNIMethodCall getJNIMethodCall() {
        return m_JNIMethodCall;
    }

    /**
     * Returns the same object as getJNIMethodCall.
     */
    public JNIMethodCall getJNIInstance() {
        return m_JNIMethodCall;
    }

    /** Shows the text as a short toast, from any thread. */
    public void showToastPublic(final String msg) {
        // The Handler is bound to the main looper, so the toast is always made on the UI thread
        // even when a network callback or worker thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationStone.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Every screen registers here when it is created (BaseActivity). */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Called from BaseActivity.onDestroy; a screen already popped by finishActivity or exit is
     * simply not found.
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** Finishes the screen on top. */
    public void finishActivity() {
        // Pops and finishes only the top screen, whichever screen that is; an empty stack does
        // nothing.
        if (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    /** Finishes every screen, then ends the process. */
    public void exit() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
        // Finishing the screens first lets each one run its lifecycle before the process is
        // killed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // ---- folders: each ends in "/" and is made when asked for ----

    private String getAppFolder(String child) {
        // For example, a root of "/sdcard" with child "Work" gives "/sdcard/CADViewer/Work/".
        String path = FileUtils.getAvailableStorageRoot(this);
        // The root may come without a trailing slash; adding one keeps the joined path from
        // running the names together.
        if (!path.endsWith("/")) {
            path += "/";
        }
        path += APP_FOLDER + "/" + child + "/";
        FileUtils.createDir(path);
        return path;
    }

    public String getAppSystemPath() {
        return getAppFolder("System");
    }

    public String getAppFontsPath() {
        String path = AppSharedPreferences.getInstance().getStringValue("AppFontsPath", "");
        // A stored custom fonts folder wins; an empty or absent value falls back to the app's
        // Fonts folder.
        if (TextUtils.isEmpty(path)) {
            return getAppFolder("Fonts");
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        FileUtils.createDir(path);
        return path;
    }

    public void setAppFontsPath(String path) {
        AppSharedPreferences.getInstance().setStringValue("AppFontsPath", path);
        // The engine is given the normalised path (trailing slash added, folder made), not the raw
        // stored string.
        JNIMethodCall.setFontPath(getAppFontsPath());
    }

    public String getAppWorkPath() {
        return getAppFolder("Work");
    }

    public String getAppTempPath() {
        return getAppFolder("Temp");
    }

    public String getAppSamplePath() {
        return getAppFolder("Sample");
    }

    public String getAppDownloadPath() {
        return getAppFolder("Download");
    }

    /**
     * The name becomes a subfolder, so "a" gives ".../CADViewer/Dropbox/a/".
     */
    public String getAppDropboxPathChild(String name) {
        return getAppFolder("Dropbox/" + name);
    }

    public String getAppBaiduPathChild(String name) {
        return getAppFolder("Baidu/" + name);
    }

    /**
     * Returns "" when no path has been stored.
     */
    public String getLocalFilePath() {
        return AppSharedPreferences.getInstance().getStringValue("LocalFilePath", "");
    }

    public void setLocalFilePath(String path) {
        AppSharedPreferences.getInstance().setStringValue("LocalFilePath", path);
    }

    /** Copies the asset folder's files into the folder. */
    private void copyAssetFiles(String assetFolder, String folder) {
        try {
            AssetManager assets = getAssets();
            String[] names = assets.list(assetFolder);
            // A missing asset folder yields nothing to copy.
            if (names == null) {
                return;
            }
            // The destination must end in "/", as every getAppFolder path does, because the name
            // is appended directly.
            for (String name : names) {
                InputStream in = assets.open(assetFolder + "/" + name);
                OutputStream out = new FileOutputStream(folder + name);
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end of the stream, which ends the loop; each chunk holds
                // at most 8192 bytes.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            }
        } catch (Exception e) {
            // Any failure stops the copy; files copied before it stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Makes a new drawing from the sample folder's new.dwg in the work folder, under the first free
     * name new.dwg, new1.dwg, new2.dwg ..., and returns its path.
     */
    public String getCreateNewFile() {
        String folder = getAppWorkPath();
        String name = FileUtils.getFileNameNoExtension(NEW_FILE_TEMPLATE);
        File file = new File(folder + NEW_FILE_TEMPLATE);
        // The loop starts at 1, so with new.dwg and new1.dwg present it tries new1.dwg (taken) and
        // then new2.dwg (free), and stops there.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder + name + i + ".dwg");
        }
        // The template is recopied from the assets when it has been deleted from the sample folder
        // since the first run.
        File template = new File(getAppSamplePath() + NEW_FILE_TEMPLATE);
        if (!template.exists()) {
            copyAssetFiles("sample", getAppSamplePath());
        }
        // The template is copied into Temp first and then moved by renameTo, so it lands in Work
        // under the free name while the sample stays untouched.
        FileUtils.copyFileTo(template, new File(getAppTempPath()));
        new File(getAppTempPath() + NEW_FILE_TEMPLATE).renameTo(file);
        return file.getPath();
    }

    // ---- settings: stored, and handed to the engine or view that uses them ----

    private int getSetting(String key) {
        // Every integer setting defaults to 0 when it has never been stored.
        return AppSharedPreferences.getInstance().getIntValue(key, 0);
    }

    private void setSetting(String key, int value) {
        AppSharedPreferences.getInstance().setIntValue(key, value);
    }

    public int getBackgroundColor() {
        return getSetting("BackgroundColor");
    }

    public void setBackGroundColor(int index) {
        setSetting("BackgroundColor", index);
        // Stores the index first, then gives the engine the colour value it stands for; for
        // example, index 2 sends 0xF5F5DC.
        m_JNIMethodCall.SetBgColor(BACKGROUND_COLORS[index]);
    }

    public int getMaxEntityNum() {
        return getSetting("MaxEntityNum");
    }

    public void setMaxEntityNum(int index) {
        setSetting("MaxEntityNum", index);
        // For example, index 1 sends 50 (thousand) to the engine.
        m_JNIMethodCall.SetSsCount(MAX_ENTITY_NUMS[index]);
    }

    public int getMagnifierPosition() {
        return getSetting("MagnifierPosition");
    }

    public void setMagnifierPosition(int position) {
        setSetting("MagnifierPosition", position);
        m_JNIMethodCall.SetMagPos(position);
    }

    public int getMagnifierSize() {
        return getSetting("MagnifierSize");
    }

    public void setMagnifierSize(int size) {
        setSetting("MagnifierSize", size);
        m_JNIMethodCall.SetMagSize(size);
    }

    /** The drawing format that save as writes (0 2000, 1 2004, 2 2007, 3 2010, 4 2013). */
    public int getVersions() {
        return getSetting("Versions");
    }

    public void setVersions(int version) {
        setSetting("Versions", version);
    }

    public int getSingleMove() {
        return getSetting("SingleMove");
    }

    public void setSingleMove(int move) {
        setSetting("SingleMove", move);
        // Applies at once only to a viewer that is open and has its view; otherwise the viewer
        // reads getSingleMove when it is next created.
        if (CadFilesActivity.instance != null && CadFilesActivity.instance.m_MyCADView != null) {
            CadFilesActivity.instance.m_MyCADView.setSingleMove(move == 1);
        }
    }

    /** 0 tells about missing fonts when a drawing opens, 1 does not. */
    public int getFontsShow() {
        return getSetting("FontsShow");
    }

    public void setFontsShow(int show) {
        setSetting("FontsShow", show);
    }

    /** 1 keeps the screen on in the viewer. */
    public int getKeepScreenOn() {
        return getSetting("KeepScreenOn");
    }

    public void setKeepScreenOn(int keepScreenOn) {
        setSetting("KeepScreenOn", keepScreenOn);
    }

    // ---- file types: each takes a file name or a bare extension ----

    private static boolean isExtensionIn(String nameOrExtension, String[] extensions) {
        // A null or empty name matches nothing.
        if (TextUtils.isEmpty(nameOrExtension)) {
            return false;
        }
        // With no dot, lastIndexOf gives -1, so the whole text is the extension: "dwg" and
        // "plan.DWG" both yield a match for dwg.
        String extension = nameOrExtension.substring(nameOrExtension.lastIndexOf('.') + 1);
        for (String item : extensions) {
            if (item.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportFileType_Dwg(String nameOrExtension) {
        return isExtensionIn(nameOrExtension, DWG_EXTENSIONS);
    }

    public boolean isSupportFileType_Font(String nameOrExtension) {
        return isExtensionIn(nameOrExtension, FONT_EXTENSIONS);
    }

    public boolean isSupportFileType_All(String nameOrExtension) {
        return isSupportFileType_Dwg(nameOrExtension) || isSupportFileType_Font(nameOrExtension);
    }

    // ---- ads: kept per language, with each id's read status ----

    private List<ModelActivityData> getActivityData(String key) {
        // Each list is stored as one JSON array string under its key.
        String json = AppSharedPreferences.getInstance().getStringValue(key, "");
        List<ModelActivityData> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = JSON.parseArray(json, ModelActivityData.class);
        }
        // Callers always get a list, never null: an empty one when nothing is stored.
        return list == null ? new ArrayList<ModelActivityData>() : list;
    }

    private void setActivityData(String key, List<ModelActivityData> list) {
        AppSharedPreferences.getInstance().setStringValue(key, JSON.toJSONString(list));
    }

    /** Stores the new list, each ad keeping the read status that the stored list had for its id. */
    private void checkActivityDataStatus(String key, List<ModelActivityData> list) {
        // Maps each stored id to its read status; if an id appears twice, the later entry's status
        // wins.
        Map<String, Integer> status = new HashMap<String, Integer>();
        for (ModelActivityData old : getActivityData(key)) {
            status.put(old.getId(), old.getActivityNewStatus());
        }
        for (ModelActivityData data : list) {
            Integer oldStatus = status.get(data.getId());
            // Ads whose ids are new keep the status they came with; stored ads missing from the
            // new list are dropped once the new list replaces the stored one.
            if (oldStatus != null) {
                data.setActivityNewStatus(oldStatus);
            }
        }
        // The merged list replaces the stored one completely.
        setActivityData(key, list);
    }

    public List<ModelActivityData> getActivityDataHome(String language) {
        return getActivityData("ActivityDataHome_" + language);
    }

    public void checkActivityDataStatusHome(String language, List<ModelActivityData> list) {
        checkActivityDataStatus("ActivityDataHome_" + language, list);
    }

    public List<ModelActivityData> getActivityDataSupport(String language) {
        return getActivityData("ActivityDataSupport_" + language);
    }

    public void setActivityDataSupport(String language, List<ModelActivityData> list) {
        setActivityData("ActivityDataSupport_" + language, list);
    }

    public void checkActivityDataStatusSupport(String language, List<ModelActivityData> list) {
        checkActivityDataStatus("ActivityDataSupport_" + language, list);
    }

    // ---- network disks ----

    public String getCacheNetworkDisk(String key) {
        // Network-disk caches share the "CacheNetworkDisk_" prefix, so their keys cannot collide
        // with the other preference keys.
        return AppSharedPreferences.getInstance().getStringValue("CacheNetworkDisk_" + key, "");
    }

    public void setCacheNetworkDisk(String key, String value) {
        AppSharedPreferences.getInstance().setStringValue("CacheNetworkDisk_" + key, value);
    }

    /** Drops the Dropbox disk's stored token and caches. */
    public void clearDropbox(String name) {
        // commit writes each cleared file synchronously before the next one is cleared; the
        // downloaded files in the disk's folder are left untouched.
        getSharedPreferences(ACCOUNT_PREFS_NAME_DROPBOX + name, MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(CACHE_KEY_DROPBOX_DATA + name, MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(CACHE_KEY_DROPBOX_LOCAL + name, MODE_PRIVATE).edit().clear().commit();
    }

    /** Drops the Baidu disk's stored token and caches. */
    public void clearBaidu(String name) {
        getSharedPreferences(ACCOUNT_PREFS_NAME_BAIDU + name, MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(CACHE_KEY_BAIDU_DATA + name, MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(CACHE_KEY_BAIDU_LOCAL + name, MODE_PRIVATE).edit().clear().commit();
    }

    // ---- billing ----

    /** Billing: unpaid. Nothing in the app sets it. */
    public boolean getAppPurchased() {
        return boolAppPurchased;
    }

    /** For tests only: the app never calls it. */
    public void setAppPurchased(boolean purchased) {
        boolAppPurchased = purchased;
    }
}
