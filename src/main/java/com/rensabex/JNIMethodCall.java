/*
 * Connects a native CAD engine to the Android UI by declaring its native entry points and
 * providing Java methods that draw into a shared pixel buffer, handle files and paths, and update
 * views. CreateDeviceContext sizes a static ARGB int array. DrawMCText, DrawImage and
 * DrawClipImage each wrap that array in a temporary Bitmap, draw on it, and copy the pixels back;
 * EndPaint then paints the array onto a Canvas. Many UI methods post their work through a Handler
 * on the main Looper, so callers may be on any thread. Keyword, layout and layer lists use a
 * count-then-values protocol: setting the count clears the list, and a value whose index is not
 * below the count is rejected. The progress flow runs InitView, then RunModelLoop, which polls a
 * progress XML every 200 ms, parses it into Envelope records, and updates digit images until a
 * status other than "meter" hides the dialog and quits the UI loop.
 */
package com.rensabex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.debugTools.debugTool;
import com.enumcmd.cn.McEditType;
import com.enumcmd.cn.OCS_CMD;
import com.enumcmd.cn.OCS_IMAGETYPE;
import com.enumcmd.cn.OCS_RESTULT;
import com.gjsglk.gogj.R;
import com.brivato.ApplicationStone;
import com.brivato.android.CadFilesActivity;
import com.brivato.android.CadJniLoopWrap;
import com.brivato.widget.RoundProgressView;
import com.stone.tools.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class JNIMethodCall {
    public static final String MC_RENDER_2DOptimized = "$$2DOPTIMIZED$$";
    public static final String MC_RENDER_3dWireframe = "$$3DWIREFRAME$$";
    public static final String MC_RENDER_GouraudShaded = "$$GOURAUDSHADED$$";
    public static final String MC_RENDER_GouraudShadedWithWireframe = "$$GOURAUDSHADEDWITHWIREFRAME$$";
    public static final String MC_RENDER_HIDE = "$$HIDE$$";
    public static final String MC_VIEWCMD_BACK_VIEW = "$$BACKVIEW$$";
    public static final String MC_VIEWCMD_DOWN_VIEW = "$$DOWNVIEW$$";
    public static final String MC_VIEWCMD_EN_VIEW = "$$ENVIEW$$";
    public static final String MC_VIEWCMD_ES_VIEW = "$$ESVIEW$$";
    public static final String MC_VIEWCMD_FRONT_VIEW = "$$FRONTVIEW$$";
    public static final String MC_VIEWCMD_LEFT_VIEW = "$$LEFTVIEW$$";
    public static final String MC_VIEWCMD_RIGHT_VIEW = "$$RIGHTVIEW$$";
    public static final String MC_VIEWCMD_UP_VIEW = "$$UPVIEW$$";
    public static final String MC_VIEWCMD_WN_VIEW = "$$WNVIEW$$";
    public static final String MC_VIEWCMD_WS_VIEW = "$$WSVIEW$$";

    /**
     * Methods declared native have no Java body and are bound at run time to native code. Calling
     * one before its library is loaded throws UnsatisfiedLinkError.
     */
    public native int InitS1_c();
    public static native int setFontPath(String fontPath);
    public native int JavaTest(int a, int b, int c);
    public static native String getLocalStringFromChineseKey(String key);
    public static native String getLocalStringFromEnglish(String key,String value);

    public native int WillLoadDocument(Object obj1, Object obj2, Object obj3, Object obj4,
                                       Object obj5);
    public native int LoadOcfFile(int ocf, String fileName, int st, int et);
    public native int CloseDocumented(int ocf);

    public native String PreReadThumbnailPic(String filename);
    public native void SetFileName(String filename);
    public native void SetEditable(boolean flag);
    public native boolean OnTouchMessage(int iEventType, int PointX, int PointY, int iPointCount);
    public native boolean OnTouchZoomMessage(int iEventType, int ixpos, float dScale);
    public native boolean OnTouch2Message(int iEventType, int PointX, int PointY, int Point2X,
                                          int Point2Y);
    public native void SetSsCount(int iSize);
    public native void SetBgColor(int iColor);
    public native void SetMagPos(int iPos);
    public native void SetMagSize(int iSize);
    public native int IsDrawImmediately();

    public native void FullView();
    public native void ZoomExtend();
    public native int JavaSaveDocument(String pFileName, int iFmtCode);
    public native void FireViewSizeChanged(int left, int iWidth, int iHeight);
    public native boolean Draw2Device(Object canvas);
    public native int OnLayout(int nLayoutIndex);
    public native boolean onLayer(String layerName, int open, int lock, int frozen,
                                  int color);

    public native long GetBackColor();
    public native boolean OnClickCommandKeyWord(int id);
    public native boolean OnClickCommand(int id);
    public native boolean OnExecuteCommand(String strCommand);
    public native boolean onText(String text);

    public native void exeLisp(String expression);

    public native String getProgressStatus(int handle);
    public native void OnMeterCancel(int handle);
    public native void LoopCanEnd();

    public native String GetFileName();
    public native long getCurrentColor();

    public native boolean is3DDwg();

    public native boolean isUpdate();
    public static native String getCurCommandName();
    public native boolean onSetColor(int iColorRgb);
    public native boolean isNewDoc();

    public static native void setSaveLogFile(String flag);
    public native String getCompiledTime();

    public native int isAppExist();

    public native boolean onPanelInput(int iMode, String value);
    public static native boolean hasCommandExecutingNow();

    public static native void OnTimer(int iTimerId);

    public native void InitAndoidApplication();

    /**
     * Pixel size of drawbuffer, set only by CreateDeviceContext. Every drawing method and
     * GetThumbnail read drawbuffer as width columns by height rows, so these values must match the
     * array length.
     */
    public int width;
    public int height;
    /**
     * Set by newImageInfo, read by DrawImage and cleared by releaseImageInfo. DrawImage does
     * nothing while this is null.
     */
    public ImageInfo myimageInfo = null;
    /**
     * Built by newClipImageInfo, filled point by point through setPolygonPnt, and drawn by
     * DrawClipImage2. setPolygonPnt and DrawClipImage2 both need it to be non-null.
     */
    public ImageClipParam myClipParaminfo = null;
    /**
     * Gate checked by showEditView, which resets it to false when it opens a dialog. Each time it
     * is set true, at most one edit dialog opens.
     */
    public boolean canShowEditView = false;
    /**
     * Handle stored by InitView. It is passed to OnMeterCancel and getProgressStatus and returned
     * by getHandle, so InitView must run before progress polling or cancelling uses it.
     */
    public int mHandle;


    /**
     * Static, so every instance shares one buffer. Pixels are row-major ARGB: the pixel at (x, y)
     * is at index y * width + x.
     */
    public static int[] drawbuffer = null;
    public static boolean bRedraw = false;
    public static int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
    /**
     * Set true in InitView and false once mJniLoop.RunUILoop returns in RunModelLoop, so it marks
     * the span of a progress-tracked operation.
     */
    public static boolean isBackPerform = false;

    private Context mContext;
    private Typeface font;
    private int textColor;
    private CadJniLoopWrap mJniLoop;
    private Timer progressTimer;
    /**
     * Maps a timer key to its running Timer, so setTimmer can replace or cancel the timer for that
     * key.
     */
    private Map<Integer, Timer> mtimerMap = new HashMap<Integer, Timer>();

    /**
     * Order matters here. InitAndoidApplication runs first, then InitS1_c, and the tip-message map
     * is filled only if that native init reports OCS_OK.
     */
    public JNIMethodCall(Context context, CadJniLoopWrap jniLoop) {
        mContext = context;
        mJniLoop = jniLoop;
        InitAndoidApplication();
        // Any result other than OCS_OK ends the whole process with status -1, so no
        // half-initialised instance is ever returned.
        if(InitS1_c() != OCS_RESTULT.OCS_OK.toInt()) {
            System.exit(-1);
        }
        initMap();
    }

    /**
     * Fills mapTipsMessage from fixed engine prompt strings to localised resource strings.
     * getButtonText looks up a prompt with these exact strings as keys.
     */
    public void initMap(){
        // Several keys repeat further down this list. HashMap keeps the value from the last put
        // for a key, so a repeated prompt resolves to the resource named on its last line.
        mapTipsMessage.put("对象自交!", ApplicationStone.getInstance().getString(R.string.tipmessage_1));
        mapTipsMessage.put("直线", ApplicationStone.getInstance().getString(R.string.tipmessage_2));
        mapTipsMessage.put("弧", ApplicationStone.getInstance().getString(R.string.tipmessage_3));
        mapTipsMessage.put("测长度", ApplicationStone.getInstance().getString(R.string.tipmessage_4));
        mapTipsMessage.put("测面积", ApplicationStone.getInstance().getString(R.string.tipmessage_5));
        mapTipsMessage.put("单击以指定闭合多段线的起点", ApplicationStone.getInstance().getString(R.string.tipmessage_6));
        mapTipsMessage.put("单击或拖动以指定下一点 (绘制线)", ApplicationStone.getInstance().getString(R.string.tipmessage_7));
        mapTipsMessage.put("单击或拖动以指定下一点 (绘制弧)", ApplicationStone.getInstance().getString(R.string.tipmessage_8));
        mapTipsMessage.put("单击或拖动以指定第一点", ApplicationStone.getInstance().getString(R.string.tipmessage_9));
        mapTipsMessage.put("单击或拖动以指定下一点", ApplicationStone.getInstance().getString(R.string.tipmessage_10));
        mapTipsMessage.put("按下手指以指定云线的起点", ApplicationStone.getInstance().getString(R.string.tipmessage_11));
        mapTipsMessage.put("拖动以获取云线的各个顶点", ApplicationStone.getInstance().getString(R.string.tipmessage_12));
        mapTipsMessage.put("开始绘制多段线，单击或者拖动以指定多段线的起点", ApplicationStone.getInstance().getString(R.string.tipmessage_13));
        mapTipsMessage.put("单击或拖动以指定下一点", ApplicationStone.getInstance().getString(R.string.tipmessage_14));
        mapTipsMessage.put("单击或拖动指定矩形的第一个角点", ApplicationStone.getInstance().getString(R.string.tipmessage_15));
        mapTipsMessage.put("单击或拖动以指定与起始顶点相对的顶点", ApplicationStone.getInstance().getString(R.string.tipmessage_16));
        mapTipsMessage.put("单击以指定第一点", ApplicationStone.getInstance().getString(R.string.tipmessage_17));
        mapTipsMessage.put("单击或拖动以指定下一点", ApplicationStone.getInstance().getString(R.string.tipmessage_18));
        mapTipsMessage.put("单击以指定文字的左下角点", ApplicationStone.getInstance().getString(R.string.tipmessage_19));
        mapTipsMessage.put("输入文字的内容", ApplicationStone.getInstance().getString(R.string.tipmessage_20));
        mapTipsMessage.put("单击以指定第一点", ApplicationStone.getInstance().getString(R.string.tipmessage_21));
        mapTipsMessage.put("单击或拖动以指定下一点", ApplicationStone.getInstance().getString(R.string.tipmessage_22));
        mapTipsMessage.put("单击以指定中心点", ApplicationStone.getInstance().getString(R.string.tipmessage_23));
        mapTipsMessage.put("单击或拖动以指定起始点", ApplicationStone.getInstance().getString(R.string.tipmessage_24));
        mapTipsMessage.put("单击或拖动以指定终止点", ApplicationStone.getInstance().getString(R.string.tipmessage_25));
        mapTipsMessage.put("单击或拖动以指定半径", ApplicationStone.getInstance().getString(R.string.tipmessage_26));
        mapTipsMessage.put("拖动以绘制手绘线", ApplicationStone.getInstance().getString(R.string.tipmessage_27));
        mapTipsMessage.put("拖动以绘制选择区域", ApplicationStone.getInstance().getString(R.string.tipmessage_28));
        mapTipsMessage.put("单击以选择指引线起点", ApplicationStone.getInstance().getString(R.string.tipmessage_29));
        mapTipsMessage.put("单击或拖动以选择指引线终点", ApplicationStone.getInstance().getString(R.string.tipmessage_30));
        mapTipsMessage.put("单击以指定基点", ApplicationStone.getInstance().getString(R.string.tipmessage_31));
        mapTipsMessage.put("单击或拖动以指定第二点", ApplicationStone.getInstance().getString(R.string.tipmessage_32));
        mapTipsMessage.put("单击或拖动以指定旋转角度", ApplicationStone.getInstance().getString(R.string.tipmessage_33));
        mapTipsMessage.put("单击或拖动以指定比例因子", ApplicationStone.getInstance().getString(R.string.tipmessage_34));
        mapTipsMessage.put("结束", ApplicationStone.getInstance().getString(R.string.tipmessage_35));
        mapTipsMessage.put("闭合", ApplicationStone.getInstance().getString(R.string.tipmessage_36));
        mapTipsMessage.put("输入文字的内容", ApplicationStone.getInstance().getString(R.string.tipmessage_37));

    }


    public boolean BeginPaint(Object canvas) {
        return true;
    }

    /**
     * Copies the whole shared pixel buffer onto the canvas when a buffer exists. If
     * CreateDeviceContext has not yet created one, it paints nothing and still returns true.
     */
    public boolean EndPaint(Object canvas) {
        if (drawbuffer != null) {
            Canvas pcanvas = (Canvas) canvas;
            // The stride is width, so each row of the array maps to one canvas row. hasAlpha is
            // false, so pixels are painted as opaque whatever their alpha byte.
            pcanvas.drawBitmap(drawbuffer, 0, width, 0, 0, width, height, false, null);
        }
        return true;
    }
    /**
     * Posts an invalidate of the CAD view to the main thread, so it may be called from any thread.
     * If the activity or its view does not exist when the message runs, nothing happens.
     */
    public void NotifyViewNeedRedraw() {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(CadFilesActivity.instance!=null && CadFilesActivity.instance.m_MyCADView!=null)
                    CadFilesActivity.instance.m_MyCADView.invalidate();
            }
        };
        handle.sendMessage(Message.obtain());
    }
    /**
     * GetExecutePath and GetSysPath both return the application's system path, so callers of
     * either get the same directory.
     */
    public String GetExecutePath() {
        return ApplicationStone.getInstance().getAppSystemPath();
    }
    public String GetSysPath() {
        return ApplicationStone.getInstance().getAppSystemPath();
    }
    public String GetFontPath() {
        return ApplicationStone.getInstance().getAppFontsPath();
    }
    public String GetWorkPath() {
        return ApplicationStone.getInstance().getAppWorkPath();
    }
    public String GetTempPath() {
        return ApplicationStone.getInstance().getAppTempPath();
    }

    /**
     * Measures the pixel width of the tight bounds of strText at text size height, using a bold
     * sans typeface. An empty string gives 0. A null string throws at strText.length().
     */
    public float GetTextWidth(String strText, float height) {
        Paint tmpPaint = new Paint();
        tmpPaint.setTextSize(height);
        // The typeface is created once and cached in font. DrawMCText also reassigns this field,
        // to an equal bold sans typeface.
        if (font == null) {
            font = Typeface.create("sans", Typeface.BOLD);
        }
        tmpPaint.setTypeface(font);
        Rect bounds = new Rect();
        tmpPaint.getTextBounds(strText, 0, strText.length(), bounds);
        // Rect.width() is right minus left of the inked bounds, so leading and trailing spaces add
        // nothing. For example, " a " measures the same as "a".
        return bounds.width();
    }

    /**
     * Draws text into the shared pixel buffer, rotated by rota radians about (x, y).
     * CreateDeviceContext must already have sized drawbuffer, because the buffer is read and
     * written back in full.
     */
    public void DrawMCText(float x, float y, String text, double rota, double dheight,
                           int justifies, int bHighLight) {
        Paint textPaint = new Paint();
        // The size is cut to an int, so a height of 12.9 draws at text size 12.
        textPaint.setTextSize((int) dheight);
        // A bHighLight of 1 uses an opaque mid-grey. Any other value takes the engine's current
        // colour, and the cast keeps only the low 32 bits of the returned long as ARGB.
        if (1 == bHighLight) {
            int color = 0xFF7F7F7F;
            textPaint.setColor(color);
        } else {
            int currentColor = (int) ApplicationStone.getInstance()
                    .getJNIMethodCall().getCurrentColor();
            textPaint.setColor(currentColor);
        }

        textPaint.setAntiAlias(true);
        font = Typeface.create("sans", Typeface.BOLD);
        textPaint.setTypeface(font);

        // Android cannot draw directly into an int array, so the buffer is copied into a fresh
        // ARGB Bitmap. The text is drawn on that, and getPixels copies the result back.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvastext = new Canvas(bitmap);
        canvastext.drawBitmap(drawbuffer, 0, width, 0, 0, width, height, false, null);

        canvastext.save();
        // Converts radians to degrees for Canvas.rotate. For example, rota = 1.5708 gives about 90
        // degrees, turning the text about its anchor point (x, y).
        canvastext.rotate((float) (180 * rota / (3.141592653589793)), x, y);
        canvastext.drawText(text, x, y, textPaint);
        canvastext.restore();

        // Writes every pixel back into drawbuffer, so the text becomes part of the shared buffer
        // that EndPaint shows.
        bitmap.getPixels(drawbuffer, 0, width, 0, 0, width, height);

    }

    /**
     * Paints the decoded image from myimageInfo into the shared buffer through an affine map built
     * from its origin and its U and V vectors. It does nothing when newImageInfo has not supplied
     * an image.
     */
    public void DrawImage() {

        if (myimageInfo != null) {
            if (myimageInfo.m_imageFormat == OCS_IMAGETYPE.eBmp.toInt()) {
            } else if (myimageInfo.m_imageFormat == OCS_IMAGETYPE.eJPg.toInt()) {
            }

            Matrix mtx = new Matrix();
            // Row-major 3x3 affine matrix: column one is U, column two is V, column three is the
            // origin. A point (u, v) in the unit square goes to origin + u*U + v*V. For example, U
            // = (100, 0), V = (0, 50) and origin (10, 20) send (1, 1) to (110, 70).
            float[] mtxArr1 = {
                    myimageInfo.m_imageU.x, myimageInfo.m_imageV.x, myimageInfo.m_imageOrig.x,
                    myimageInfo.m_imageU.y, myimageInfo.m_imageV.y, myimageInfo.m_imageOrig.y, 0, 0,
                    1
            };
            mtx.setValues(mtxArr1);

            String strLog = "drawimage bmp size=" + String.valueOf(myimageInfo.m_dataSize);
            debugTool.i("JNIMethodCall DrawImage():", strLog);

            // Decodes the compressed bytes held in imgDrawBufer, reading only the first m_dataSize
            // bytes.
            Bitmap bmp = BitmapFactory.decodeByteArray(myimageInfo.imgDrawBufer, 0,
                    myimageInfo.m_dataSize);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            Canvas canvastext = new Canvas(bitmap);
            canvastext.drawBitmap(drawbuffer, 0, width, 0, 0, width, height, false, null);

            // flip the unit square vertically before mapping it into drawing space
            Matrix rmtx = new Matrix();
            // Scaling y by -1 about y = 0.5 maps y to 1 - y. With the matrix above, the bitmap's
            // top edge (v = 0) lands at origin + V and its bottom edge at the origin.
            rmtx.setScale(1, -1, 0, 0.5f);
            mtx.preConcat(rmtx);

            canvastext.setMatrix(mtx);

            // The whole source bitmap is scaled into the unit square first. The canvas matrix then
            // carries that square into place, so the image's pixel size does not affect where it
            // lands.
            Rect rectDst = new Rect(0, 0, 1, 1);
            Rect rectSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

            canvastext.drawBitmap(bmp, rectSrc, rectDst, null);


            // Copies the composited pixels back into the shared buffer, which keeps the buffer as
            // the only surface these methods draw on.
            bitmap.getPixels(drawbuffer, 0, width, 0, 0, width, height);

        }

    }

    public void DrawClipImage2() {
        DrawClipImage(myClipParaminfo);
    }

    /**
     * Draws the clip image's pixels at its destination point, masked by the union of its polygons.
     * The pixel array must hold m_srctWidth * m_srcHeight ARGB values, and drawbuffer must already
     * exist.
     */
    public void DrawClipImage(ImageClipParam param) {
        Bitmap bmp = Bitmap.createBitmap(param.m_imgDrawBufer, param.m_srctWidth,
                param.m_srcHeight, Config.ARGB_8888);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvastext = new Canvas(bitmap);
        canvastext.drawBitmap(drawbuffer, 0, width, 0, 0, width, height, false, null);

        Path path = new Path();
        // Each polygon becomes a closed sub-path. A polygon with fewer than two points is skipped,
        // so a one-point polygon adds nothing to the mask.
        for (int i = 0; i < param.m_PolygonCount; i++) {

            if (param.m_PolyonPointCount[i] >= 2) {
                Path tmppath = new Path();
                tmppath.moveTo(param.getPolygonPnt(i, 0).x, param.getPolygonPnt(i, 0).y);
                for (int j = 1; j < param.m_PolyonPointCount[i]; j++) {
                    GePnt2d pnt = param.getPolygonPnt(i, j);
                    tmppath.lineTo(pnt.x, pnt.y);
                }
                tmppath.close();
                path.addPath(tmppath);
            }
        }

        // If no polygon qualifies, the path is empty and so is the clip. The bitmap then draws
        // nothing, but the buffer is still copied out and back unchanged.
        canvastext.clipPath(path);
        // The bitmap is placed at its natural size with its top-left corner at the destination
        // point. It is not scaled here.
        canvastext.drawBitmap(bmp, param.m_imageDestPnt.x, param.m_imageDestPnt.y, null);
        debugTool.i("JNIMethodCall DrawClipImage(ImageClipParam param)", "1111");

        bitmap.getPixels(drawbuffer, 0, width, 0, 0, width, height);
    }

    /**
     * Records the device size and makes sure drawbuffer holds exactly iWidth * iHeigth pixels. It
     * returns true once the buffer is in place.
     */
    public boolean CreateDeviceContext(int iWidth, int iHeigth, int ColorBit) {
        width = iWidth;
        height = iHeigth;
        boolean result = false;

        try {
            // The buffer is reallocated only when the pixel count changes. Going from 100x200 to
            // 200x100 keeps the same 20000-int array, and its old pixels are not cleared.
            if (drawbuffer == null || (drawbuffer.length != (iWidth * iHeigth))) {
                drawbuffer = new int[iWidth * iHeigth];
                debugTool.i("JNIMethodCall CreateDeviceContext drawbuffer",""+drawbuffer);
            }

            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Starts a new keyword set. It stores the expected count, empties the prompt-to-value map, and
     * returns the count it was given.
     */
    public int setKWCount(int iKWCnt) {
        mapCmdKeyCount = iKWCnt;
        mapCmdKey.clear();
        return mapCmdKeyCount;
    }

    /**
     * Accepts a keyword only when iKWIndex is below the count from setKWCount. For example, with a
     * count of 3, index 2 is stored and index 3 returns -1. The map is keyed by prompt, so a
     * repeated prompt replaces the earlier value.
     */
    public int setKWValue(int iKWIndex, int iKWValue, String strKWPrompt) {
        int result;
        if (mapCmdKeyCount >= iKWIndex + 1) {
            mapCmdKey.put(strKWPrompt, iKWValue);
            result = 0;
        } else
            result = -1;
        return result;
    }

    /**
     * Posts the show flag as 1 or 0 to the main thread, where the activity's command buttons are
     * set from mapCmdKey. The map itself is passed, so a later setKWCount clears the same object.
     * It always returns 0.
     */
    public int showDynBar(boolean bShow) {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (CadFilesActivity.instance != null) {
                    CadFilesActivity.instance.setCommandButton(msg.arg1 != 0, mapCmdKey);
                }
            }
        };
        Message message = Message.obtain();
        message.arg1 = bShow ? 1 : 0;
        handle.sendMessage(message);
        return 0;
    }

    /**
     * Returns the localised text for an engine prompt that is a key in mapTipsMessage, or null for
     * any other string.
     */
    public String getButtonText(String sKey) {
        return mapTipsMessage.get(sKey);
    }
    /**
     * Sends the prompt through the message object and sets it as the activity's tip text on the
     * main thread. It returns 0 as soon as the message is queued.
     */
    public int writePrompt(String prompt) {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String prompt = (String) msg.obj;
                CadFilesActivity.instance.setTipsMessageValue(prompt);
            }
        };
        Message message = Message.obtain();
        message.obj = prompt;
        handle.sendMessage(message);
        return 0;
    }

    /**
     * Unlike writePrompt, this sets the tip text directly on the calling thread, not through the
     * main-thread Handler.
     */
    public int clearPrompt() {
        CadFilesActivity.instance.setTipsMessageValue("");
        return 0;
    }

    /**
     * Copies a file in 1 KB chunks. It returns false at once if either path is a directory, and
     * false with a printed stack trace if opening, reading or writing throws. An existing
     * destination file is overwritten.
     */
    public boolean copyfile(String oldPath, String newPath) {
        boolean result = false;
        File srcFile = new File(oldPath);
        File destFile = new File(newPath);
        if (srcFile.isDirectory() || destFile.isDirectory())
            return false;
        // try-with-resources closes both streams even when the copy throws part way through.
        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int c;
            while ((c = fis.read(buf)) != -1) {
                fos.write(buf, 0, c);
            }

            fos.flush();
            fos.close();
            fis.close();
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the source to the destination the same way copyfile does, then deletes the source.
     * true means the copy finished; the return value of delete is not checked.
     */
    public boolean movefile(String oldPath, String newPath) {
        boolean result = false;
        File srcFile = new File(oldPath);
        File destFile = new File(newPath);
        if (srcFile.isDirectory() || destFile.isDirectory())
            return false;

        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int c;
            while ((c = fis.read(buf)) != -1) {
                fos.write(buf, 0, c);
            }
            // The source is deleted while its input stream is still open; the streams are closed
            // afterwards.
            srcFile.delete();
            fos.flush();
            fos.close();
            fis.close();
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // mode 4: path must exist; mode 6: path must exist and be writable
    public boolean access(String path, int mode) {
        // Only the low eight bits of mode are compared, so 0x104 is treated as 4. Any mode other
        // than 4 or 6 gives false without touching the file system.
        if ((mode & (0xff)) == 4) {
            File tempf = new File(path);
            if (tempf.exists())
                return true;
        } else if ((mode & (0xff)) == 6) {
            File tempf = new File(path);
            if (tempf.exists() && tempf.canWrite())
                return true;
        }
        return false;
    }

    public boolean makepath(String path, String dir, String fname, String ext) {
        return true;
    }

    public void setEntColor(int iColorRgb) {
        textColor = iColorRgb;
    }

    /**
     * Row index checked in the layout list. It is set from the engine's current selection and
     * updated on each click.
     */
    private int selectedLayoutItem = 0;
    /**
     * One drawable per decimal digit, indexed by the digit itself. showProgress picks tens and
     * units images from here.
     */
    private int[] mImages = {
            R.drawable.cadviewscreen_count_0,
            R.drawable.cadviewscreen_count_1,
            R.drawable.cadviewscreen_count_2,
            R.drawable.cadviewscreen_count_3,
            R.drawable.cadviewscreen_count_4,
            R.drawable.cadviewscreen_count_5,
            R.drawable.cadviewscreen_count_6,
            R.drawable.cadviewscreen_count_7,
            R.drawable.cadviewscreen_count_8,
            R.drawable.cadviewscreen_count_9
    };
    /**
     * Expected entry counts for the keyword, layout and layer lists. Each is set by its count
     * method and bounds the index accepted by the matching value method.
     */
    private int mapCmdKeyCount = 0, layoutCount = 0, layerCount = 0;
    /**
     * Maps a keyword prompt to its command value. It is filled by setKWValue and passed to the
     * activity by showDynBar.
     */
    private Map<String, Integer> mapCmdKey = new HashMap<String, Integer>();
    /**
     * Layout name by layout index, filled together with listLayoutKey.
     */
    private Map<Integer, String> mapLayoutKey = new HashMap<Integer, String>();
    /**
     * Rows for the layout list. Each row holds its layout index under "cmdKey" and its name under
     * "cmdValue", in the order setSelectLayoutValue was called.
     */
    private List<Map<String, Object>> listLayoutKey = new ArrayList<Map<String, Object>>();
    /**
     * Rows for the layer list, shared by reference with the LayerListView adapter. Toggles made in
     * the list therefore change these same maps.
     */
    private List<HashMap<String, Object>> m_LayerList = new ArrayList<HashMap<String, Object>>();
    /**
     * Engine prompt text mapped to localised text, filled once by initMap.
     */
    private Map<String, String> mapTipsMessage = new HashMap<String, String>();
    private boolean boolCancel = false;
    /**
     * Set by InitView from the activity. showProgressBar starts polling only when this is
     * non-null.
     */
    private View layoutProgressBar = null;

    /**
     * Starts a new layout set by storing the count and emptying both the index map and the row
     * list.
     */
    public void setSelectLayoutCnt(int iKWCnt) {
        layoutCount = iKWCnt;
        mapLayoutKey.clear();
        listLayoutKey.clear();
    }

    /**
     * Stores an entry only when iKWIndex is below the layout count, otherwise it returns -1. The
     * row list follows call order, and a click resolves rows by list position; the layout index is
     * read from the row's "cmdKey".
     */
    public int setSelectLayoutValue(int iKWIndex, String strKWPrompt) {
        int result;
        if (layoutCount >= iKWIndex + 1) {
            mapLayoutKey.put(iKWIndex, strKWPrompt);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cmdKey", iKWIndex);
            map.put("cmdValue", strKWPrompt);
            listLayoutKey.add(map);
            result = 0;
        } else
            result = -1;
        return result;
    }

    /**
     * Posts the current selection to the main thread, where selectLayoutBar rebuilds the layout
     * list.
     */
    public void showSelectLayoutBar(int curSel) {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                selectLayoutBar(msg.arg1);
            }
        };
        Message message = Message.obtain();
        message.arg1 = curSel;
        handle.sendMessage(message);
    }

    /**
     * Runs on the main thread. It sizes the layout list, binds the rows to a single-choice
     * adapter, checks the current row, and installs the click handler that switches layouts.
     */
    private void selectLayoutBar(int curSel) {

        selectedLayoutItem = curSel;
        ListView listViewLayout = CadFilesActivity.getCmdLayoutListView();
        ViewGroup.LayoutParams linearParams = listViewLayout.getLayoutParams();
        DisplayMetrics metric = CadFilesActivity.instance.getResources().getDisplayMetrics();
        // The height is a quarter of the screen height using integer division. For example, 1920
        // pixels gives 480; Math.round of that int leaves it unchanged.
        linearParams.height = Math.round(metric.heightPixels / 4);
        listViewLayout.setLayoutParams(linearParams);

        // Each row shows only its "cmdValue" text, in the platform's single-choice item layout.
        SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, listLayoutKey,
                android.R.layout.simple_list_item_single_choice, new String[] {
                "cmdValue"
        }, new int[] {
                android.R.id.text1
        });

        listViewLayout.setAdapter(simpleAdapter);
        listViewLayout.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewLayout.setSelected(true);
        // Checks the row at selectedLayoutItem. That is a list position, so it matches the
        // engine's index only when values were added in index order.
        listViewLayout.setItemChecked(selectedLayoutItem, true);

        listViewLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // arg2 is the clicked list position. It picks the row and becomes the new checked
                // row.
                Map<String, Object> mapSelect = listLayoutKey.get(arg2);
                selectedLayoutItem = arg2;

                String cmdKey = mapSelect.get("cmdKey").toString();
                String cmdValue = mapSelect.get("cmdValue").toString();
                // The index was stored as an Integer under "cmdKey" and is read back through its
                // string form.
                int cmdKeyIndex = Integer.valueOf(cmdKey);

                // Only the layout named exactly "Model" turns on 3D control and fits the full
                // view. Every other name turns 3D control off.
                if ("Model".equals(cmdValue)) {
                    CadFilesActivity.setControl3d(true);
                    ApplicationStone.getInstance().getJNIMethodCall().FullView();
                } else {
                    CadFilesActivity.setControl3d(false);

                }

                // The layout switch is sent after the 3D flag is set, and the canvas click handler
                // then runs with the clicked row view.
                ApplicationStone.getInstance().getJNIMethodCall().OnLayout(cmdKeyIndex);
                CadFilesActivity.instance.clickCanvas(arg1);
            }
        });
    }

    /**
     * Starts a new layer set by storing the count and emptying the row list. It must run before
     * setLayerValue, which rejects any index not below this count.
     */
    public void setSelectLayerCnt(int iKWCnt) {
        layerCount = iKWCnt;
        m_LayerList.clear();
    }

    // display color cycles through ten fixed colors by layer position
    public int getLayerColor(int intIndex) {
        int nResult;
        // Uses the position modulo 10. For example, 0 and 10 get the default ARGB (255, 125, 0,
        // 200), 1 and 11 get blue, and 19 gets yellow.
        switch (intIndex % 10) {
            case 1:
                nResult = Color.BLUE;
                break;
            case 2:
                nResult = Color.CYAN;
                break;
            case 3:
                nResult = Color.DKGRAY;
                break;
            case 4:
                nResult = Color.GRAY;
                break;
            case 5:
                nResult = Color.GREEN;
                break;
            case 6:
                nResult = Color.LTGRAY;
                break;
            case 7:
                nResult = Color.MAGENTA;
                break;
            case 8:
                nResult = Color.RED;
                break;
            case 9:
                nResult = Color.YELLOW;
                break;
            default:
                nResult = Color.argb(255, 125, 0, 200);
        }
        return nResult;
    }

    /**
     * Appends one layer row when i is below the layer count and returns 0, otherwise -1. i is only
     * checked against the count. The row's place, and therefore its display colour, is the current
     * list size.
     */
    public int setLayerValue(String sName, boolean bOpen, boolean bLock, boolean bFrozen, int color, int i) {
        int result = 0;

        if (layerCount > i) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("sName", sName);
            // On/off and lock states are stored as drawable resource ids, which the adapter shows
            // directly and the click handler compares back to 1/0 flags.
            if (bOpen)
                item.put("bOpen", R.drawable.layer_on);
            else
                item.put("bOpen", R.drawable.layer_off);

            if (bLock)
                item.put("bLock", R.drawable.layer_lock);
            else
                item.put("bLock", R.drawable.layer_unlock);

            // Frozen is stored as 1 or 0; no separate image exists for it.
            if (bFrozen)
                item.put("bFrozen", 1);
            else
                item.put("bFrozen", 0);

            // The colour is taken before the add. The first layer therefore gets position 0's
            // colour, the second layer position 1's, and so on.
            item.put("Color", getLayerColor(m_LayerList.size()));

            m_LayerList.add(item);
        } else {
            result = -1;
        }


        return result;
    }

    /**
     * Posts showLaOperUi to the main thread, so the layer list may be rebuilt from any thread.
     */
    public void NotifyShowLaOperUi() {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showLaOperUi();
            }
        };
        handle.sendMessage(Message.obtain());
    }

    /**
     * Runs on the main thread. It sizes the layer list to a third of the screen height, binds it
     * to m_LayerList, and installs a click handler that toggles a layer's visibility.
     */
    private void showLaOperUi() {
        ListView gridViewLayer = CadFilesActivity.getCmdLayerListView();
        ViewGroup.LayoutParams linearParams = gridViewLayer.getLayoutParams();
        DisplayMetrics metric = CadFilesActivity.instance.getResources().getDisplayMetrics();
        linearParams.height = Math.round(metric.heightPixels / 3);
        gridViewLayer.setLayoutParams(linearParams);

        // The adapter holds m_LayerList itself, so later setLayerValue calls change what it shows
        // once it is notified.
        gridViewLayer.setAdapter(new LayerListView(mContext, m_LayerList));
        gridViewLayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row view's parent is the ListView, and its adapter is the LayerListView set
                // above.
                ListView v = (ListView) arg1.getParent();
                LayerListView ap = (LayerListView) v.getAdapter();
                // The adapter shows at least eight rows. Clicks on blank padding rows past the
                // real layers are ignored.
                if (arg2 < ap.m_List.size()) {
                    // Toggles only the on/off image id and refreshes the list. The lock and frozen
                    // values are read back unchanged.
                    if ((Integer) ap.m_List.get(arg2).get("bOpen") == R.drawable.layer_on)
                        ap.m_List.get(arg2).put("bOpen", R.drawable.layer_off);
                    else
                        ap.m_List.get(arg2).put("bOpen", R.drawable.layer_on);
                    ap.notifyDataSetChanged();

                    String sName = (String) ap.m_List.get(arg2).get("sName");
                    int iOpen = (Integer) ap.m_List.get(arg2).get("bOpen");
                    int iLock = (Integer) ap.m_List.get(arg2).get("bLock");
                    int iFrozen = (Integer) ap.m_List.get(arg2).get("bFrozen");
                    int color = (Integer) ap.m_List.get(arg2).get("Color");

                    // Converts the stored ids back to flags. For example, layer_on, layer_unlock
                    // and frozen 0 give open 1, lock 0 and frozen 0.
                    int Open = 1, bLock = 1, bFrozen = 1;
                    if (iOpen == R.drawable.layer_off)
                        Open = 0;
                    if (iLock == R.drawable.layer_unlock)
                        bLock = 0;
                    if (iFrozen == 0)
                        bFrozen = 0;

                    // The colour sent to the engine is the display colour picked from the row's
                    // list position.
                    ApplicationStone
                            .getInstance()
                            .getJNIMethodCall()
                            .onLayer(sName, Open, bLock, bFrozen, color);
                }
            }
        });

    }

    /**
     * Posts the input type and default text to the main thread, where the activity shows its
     * accurate-input panel with them.
     */
    public void setInputPanelStatus(final String promote, final int type, final String defaultShow) {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CadFilesActivity.AccurateInputShow(msg.arg1, (String) (msg.obj));
            }
        };
        Message message = Message.obtain();
        message.arg1 = type;
        message.obj = defaultShow;
        handle.sendMessage(message);
    }


    /**
     * Posts the text to the edit dialog with no prompt. The dialog then takes the edit title when
     * the text is non-empty, else the default title.
     */
    public void NotifyReceiveText(String text) {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showEditView(msg);
            }
        };
        Message message = Message.obtain();
        Bundle b = new Bundle();
        // Bundle keys "1" and "2" carry the text and the prompt. showEditView reads them by these
        // same keys.
        b.putString("1", text);
        b.putString("2", null);
        message.setData(b);
        handle.sendMessage(message);
    }

    /**
     * Posts the show flag in arg2 and the edit type in arg1 to the main thread, where the edit bar
     * and text editor are shown or hidden.
     */
    public void NotifyShowEditBar(boolean isShow, int editType) {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int editType = msg.arg1;
                boolean isShow;
                if (msg.arg2 == 0)
                    isShow = false;
                else
                    isShow = true;

                View cmdTableEditItem = CadFilesActivity.getcmdTableEditItem();

                if (isShow) {
                    CadFilesActivity.instance.hideToolbar();
                    // The edit item stays hidden when the activity's open mode is 1, even while
                    // the bar is being shown.
                    if(CadFilesActivity.instance.intCurrentOpenMode!=1)
                        cmdTableEditItem.setVisibility(View.VISIBLE);
                    // editNone hides the text editor and editText shows it. Any other edit type
                    // leaves the text editor as it was.
                    if (msg.arg1 == McEditType.editNone.toInt()) {
                        CadFilesActivity.instance.setTextEditShow(false);
                    } else if (editType == McEditType.editText.toInt()) {
                        CadFilesActivity.instance.setTextEditShow(true);
                    }
                } else {
                    cmdTableEditItem.setVisibility(View.GONE);
                }
            }
        };
        Message message = Message.obtain();
        message.arg1 = editType;
        message.arg2 = isShow ? 1 : 0;
        handle.sendMessage(message);

    }

    public void NotifyShowEditBar() {

    }

    public void NotifyClearInput() {

    }

    /**
     * Copies the last asset whose name ends in ".object" into the app's files folder, since an
     * asset is no file on disk, and returns that copy; null when none does or listing or copying
     * fails.
     */
    public File getresetFile() {
        File setfile = null;
        try {
            // Lists only the top level of the assets folder. A ".object" file inside a subfolder
            // is not found.
            String[] strs = mContext.getResources().getAssets().list("");
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].endsWith(".object")) {
                    setfile = new File(mContext.getFilesDir(), strs[i]);
                }
            }
            if (setfile != null) {
                try (InputStream in = mContext.getAssets().open(setfile.getName());
                     FileOutputStream out = new FileOutputStream(setfile)) {
                    byte[] buf = new byte[1024];
                    int c;
                    while ((c = in.read(buf)) != -1)
                        out.write(buf, 0, c);
                }
            }
        } catch (IOException e) {
            setfile = null;
        }
        return setfile;
    }

    /**
     * Scales the current pixel buffer to the requested size and writes it as a PNG to
     * PathFileName. Any failure while writing is swallowed, so the file may be missing or partial.
     */
    public void GetThumbnail(String PathFileName, float fWidth, float fHeight) {
        Bitmap sbitmap = Bitmap.createBitmap(drawbuffer, this.width, this.height, Config.ARGB_8888);

        Matrix matrix = new Matrix();
        // The scale factors are the target size over the buffer size. For example, a 1000x500
        // buffer and a 200x100 target give 0.2 on both axes; unequal ratios stretch the image.
        matrix.postScale(fWidth / sbitmap.getWidth(), fHeight / sbitmap.getHeight());
        Bitmap bit = Bitmap.createBitmap(sbitmap, 0, 0, sbitmap.getWidth(), sbitmap.getHeight(),
                matrix, true);
        try (FileOutputStream outer = new FileOutputStream(PathFileName)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            if (bit.compress(CompressFormat.PNG, 100, outer)) {
                outer.flush();
                outer.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Packs the origin and the U and V vectors into 3D types and builds the ImageInfo that
     * DrawImage uses. It returns that object's allocation flag, or false if construction throws.
     */
    public boolean newImageInfo(int imageFormat, int dataSize, int imageWidth, int imageHeight,
                                float origx, float origy, float origz, float imgUx, float imgUy, float imgUz, float imgVx,
                                float imgVy, float imgVz) {

        GePnt3d orig = new GePnt3d(origx, origy, origz);
        GeVector3d imageU = new GeVector3d(imgUx, imgUy, imgUz);
        GeVector3d imageV = new GeVector3d(imgVx, imgVy, imgVz);

        boolean result = false;
        try {

            myimageInfo = new ImageInfo(imageFormat, dataSize, imageWidth, imageHeight, orig,
                    imageU, imageV);
            result = myimageInfo.bAllocMemoOk;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Creates the clip-image parameters that setPolygonPnt then fills. It returns true unless
     * construction throws, in which case the previous parameters stay in place.
     */
    public boolean newClipImageInfo(int polygonCnt, int imageWidth, int imageHeight, int destX,
                                    int destY, int destWidth, int destHeight) {
        boolean result = false;
        try {
            GePnt2d destPnt = new GePnt2d(destX, destY);
            myClipParaminfo = new ImageClipParam(polygonCnt, imageWidth, imageHeight, destPnt,
                    destWidth, destHeight);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * newClipImageInfo must have succeeded first, because this calls straight into
     * myClipParaminfo.
     */
    public void setPolygonPnt(int iIndex, float x, float y) {
        myClipParaminfo.setPolygonPnt(iIndex, x, y);
    }

    public void releaseImageInfo() {
        myimageInfo = null;

    }

    public void releaseClipImageInfo() {
        myClipParaminfo = null;

    }

    /**
     * Reads the "Serial" line of /proc/cpuinfo by running cat. If no such line is found, or the
     * command fails, it returns its initial default string.
     */
    public String getCPUSerial() {
        String cpuAddress = "0000000000000000";
        try {
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (int i = 1; i < 100; i++) {
                String str = input.readLine();
                if (str != null) {
                    if (str.indexOf("Serial") > -1) {
                        // Takes the text after the first colon and trims it. For example,
                        // "Serial\t\t: 12ab" gives "12ab".
                        cpuAddress = str.substring(str.indexOf(":") + 1, str.length()).trim();
                        break;
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuAddress;
    }


    /**
     * Posts default text and a prompt to the edit dialog. When def is null nothing is posted,
     * whatever the prompt.
     */
    public void NotifyReceiveMText(String def, String prompt) {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showEditView(msg);
            }
        };
        if (def != null) {
            Message message = Message.obtain();
            Bundle b = new Bundle();
            b.putString("1", def);
            b.putString("2", prompt);
            message.setData(b);

            handle.sendMessage(message);
        }

    }

    public String FileDialog(String title, String def, String ext, int flat) {
        return null;
    }

    public int AlertDialog(String title, int falgs) {

        return 0;
    }

    public int popSetColorDialog(boolean bAllowMetaColor, int nCur) {

        return 0;
    }


    /**
     * Starts, replaces or stops the repeating timer for key. Each tick calls OnTimer(key) on the
     * main thread.
     */
    public void setTimmer(final int elapse, final int key) {
        debugTool.i("setTimmer", "elapse:" + elapse + ",key:" + key);
        // An elapse of 0 stops the timer for this key and removes it from the map. An unknown key
        // is a no-op.
        if (elapse == 0) {
            Timer timer = mtimerMap.get(key);
            if (timer != null) {
                mtimerMap.remove(key);
                timer.cancel();

            }
        } else {
            Timer timer = new Timer(true);
            // put returns the timer this key held before, which is cancelled so only one timer per
            // key runs.
            Timer oldTimer = mtimerMap.put(key, timer);
            if (oldTimer != null)
                oldTimer.cancel();

            // The first run happens at once (delay 0) and then every elapse milliseconds on the
            // Timer's daemon thread. A negative elapse makes schedule throw
            // IllegalArgumentException.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        // A new main-looper Handler is made on each tick, so OnTimer always runs
                        // on the main thread, not on the timer thread.
                        Handler handle = new Handler(Looper.getMainLooper()) {

                            @Override
                            public void handleMessage(Message msg) {
                                ApplicationStone.getInstance().getJNIMethodCall()
                                        .OnTimer(key);
                            }
                        };
                        handle.sendMessage(Message.obtain());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 0, elapse);
        }
    }

    public void NotifyShowMessageDialog(String strMsg) {
    }

    public void NotifyMenuChange() {
    }

    /**
     * Appends the font name in angle brackets to the activity's missing-font text, with a newline
     * before every entry after the first. For example, fonts A then B give "<A>\n<B>". It always
     * returns an empty string.
     */
    public static String substituteFont(String font, int type) {
        debugTool.i("font", "font:" + font + ",type:" + type);
        if (TextUtils.isEmpty(CadFilesActivity.strFontsLostsShow))
            CadFilesActivity.strFontsLostsShow += "<" + font + ">";
        else
            CadFilesActivity.strFontsLostsShow += "\n<" + font + ">";
        return "";
    }

    /**
     * A type of 0 logs a plain analytics event. Any other type logs a valued event whose map
     * carries the value as a string under "__ct__".
     */
    public static void DataAnalysis(String strEvent, int EvenType, int EventValue) {
        if (EvenType == 0) {
            MobclickAgent.onEvent(ApplicationStone.getInstance(), strEvent);
        } else {
            Map<String, String> map_value = new HashMap<String, String>();
            map_value.put("__ct__", String.valueOf(EventValue));
            MobclickAgent.onEventValue(ApplicationStone.getInstance(), strEvent, map_value,
                    EventValue);
        }
    }

    public void NotifySingleChoose(String[] items, int def, String prompt) {

    }

    public void OPM_updatePropertyXML(String pro, int si) {

    }

    public void OPM_NotifyPropertyChanged() {

    }

    /**
     * Returns the display density in dots per inch from the activity's resources, so
     * CadFilesActivity.instance must exist.
     */
    public int GetScreenDPI() {
        DisplayMetrics metric = CadFilesActivity.instance.getResources().getDisplayMetrics();
        int densityDpi = metric.densityDpi;
        debugTool.i("GetScreenDPI", ""+densityDpi);
        return densityDpi;
    }


    /**
     * Returns the locale's language code, except for Chinese. Chinese with country HK or TW
     * becomes "zh-TW", and any other Chinese becomes "zh-CN". For example, fr_CA gives "fr".
     */
    public String GetLocalLanguageName() {
        Locale locale = ApplicationStone.getInstance().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();

        if(language.equalsIgnoreCase("zh")) {
            if ((country.equalsIgnoreCase("HK")) || (country.equalsIgnoreCase("TW")))
                language = "zh-TW";
            else
                language = "zh-CN";
        }

        return language;

    }

    /**
     * Maps the locale's language to a fixed numeric id. Chinese splits by country the same way
     * GetLocalLanguageName does, and any language not listed gets 9, the same id as English.
     */
    public int GetLocalLanguageId() {
        int languageId = 9;
        Locale locale = ApplicationStone.getInstance().getResources().getConfiguration().locale;
        String language=locale.getLanguage();
        String country=locale.getCountry();
        if(language.equalsIgnoreCase("zh")){
            if((country.equalsIgnoreCase("HK"))||(country.equalsIgnoreCase("TW")))
                languageId = 31748;
            else
                languageId = 4;

        }else if(language.equalsIgnoreCase("en")){
            languageId = 9;
        }else if(language.equalsIgnoreCase("cs")){
            languageId = 5;
        }else if(language.equalsIgnoreCase("de")){
            languageId = 7;
        }else if(language.equalsIgnoreCase("es")){
            languageId = 10;
        }else if(language.equalsIgnoreCase("fr")){
            languageId = 12;
        }else if(language.equalsIgnoreCase("hu")){
            languageId = 14;
        }else if(language.equalsIgnoreCase("it")){
            languageId = 16;
        }else if(language.equalsIgnoreCase("ja")){
            languageId = 17;
        }else if(language.equalsIgnoreCase("ko")){
            languageId = 18;
        }else if(language.equalsIgnoreCase("pl")){
            languageId = 21;
        }else if(language.equalsIgnoreCase("pt")){
            languageId = 22;
        }else if(language.equalsIgnoreCase("ru")){
            languageId = 25;
        }

        return languageId;
    }



    public int GetLanguageCodepageId() {
        return 1;
    }

    /**
     * Prepares the progress UI for one operation. It stores the handle, takes the dialog and
     * progress views from the activity, routes the back key and the close button to OnMeterCancel,
     * and shows the close button only when bCanCancel is non-zero.
     */
    public void InitView(final int bCanCancel, int handle) {
        debugTool.i("Stone", "InitView");
        mHandle = handle;
        layoutProgressBar = CadFilesActivity.instance.layoutProgressBar;
        dialog = CadFilesActivity.instance.progressDialog;
        // CadFilesActivity.instance and its progressDialog must be non-null here. This call also
        // reloads dialog, which hideProgressBar clears after each run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    OnMeterCancel(mHandle);
                    return true;
                } else {
                    return false;
                }
            }
        });
        mRoundProgressBar = CadFilesActivity.instance.mRoundProgressBar;
        mainPromptProgressLeft = CadFilesActivity.instance.mainPromptProgressLeft;
        mainPromptProgressRight = CadFilesActivity.instance.mainPromptProgressRight;
        progressBarClose = CadFilesActivity.instance.progressBarClose;
        progressBarClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OnMeterCancel(mHandle);
            }
        });
        isBackPerform = true;

        Handler proCloseHandle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        progressBarClose.setVisibility(View.GONE);
                        break;
                    case 2:
                        progressBarClose.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
        // The visibility change is posted to the main thread, because InitView may be called from
        // another thread.
        if (bCanCancel == 0)
            proCloseHandle.sendEmptyMessage(1);
        else
            proCloseHandle.sendEmptyMessage(2);


    }

    public void EndViewMessage(int handle) {
        debugTool.i("Stone", "EndViewMessage");
    }

    /**
     * Shows the progress dialog, starts polling, and then runs the UI loop through mJniLoop.
     * isBackPerform is cleared only after that call returns.
     */
    public void RunModelLoop(int handle) {

        debugTool.i("Stone", "RunModelLoop");
        showProgressBar();
        mJniLoop.RunUILoop();
        isBackPerform = false;
        return;
    }

    /**
     * Posts the dialog show to the main thread and starts a daemon timer that polls progress.
     * Without a prior InitView, layoutProgressBar is null and neither happens.
     */
    private void showProgressBar() {
        if (layoutProgressBar != null) {
            Handler handle = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (dialog == null) {
                    } else {
                        if (!dialog.isShowing())
                            dialog.show();
                    }
                }
            };
            handle.sendMessage(Message.obtain());

            progressTimer = new Timer(true);
            // After a 200 ms delay and then every 200 ms, the timer thread fetches the engine's
            // progress XML, parses it into envelopes, and passes them to showProgress. Any
            // exception is printed and polling continues.
            progressTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        String xmlValue = getProgressStatus(mHandle);
                        envelopes = getEnvelopes(string2InputStream(xmlValue));
                        showProgress(envelopes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200, 200);
        }
    }

    /**
     * Stops polling, posts the dialog dismissal to the main thread, and asks the application's
     * loop wrapper to quit the UI loop.
     */
    private void hideProgressBar() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    // dialog and envelopes are cleared only when the dialog was showing. InitView
                    // fetches the dialog again before the next run.
                    dialog = null;
                    envelopes = null;
                }
            }
        };
        handle.sendMessage(Message.obtain());
        ApplicationStone.getInstance().m_LoopWrap.QuitUILoop();
    }

    /**
     * Reads only the first envelope. A "meter" status posts a digit and ring update to the main
     * thread; any other status, including a missing one, ends the progress display.
     */
    public void showProgress(List<Envelope> envelopes) {
        // An empty list makes get(0) throw, and the polling timer's catch prints that exception.
        final String status = envelopes.get(0).getStatus();
        if ("meter".equals(status)) {
            Message msg = Message.obtain();
            msg.obj = envelopes;
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (msg.obj != null) {
                            @SuppressWarnings("unchecked")
                            List<Envelope> envelopes = (List<Envelope>) msg.obj;
                            int metercurrent = envelopes.get(0).getMetercurrent();
                            int metermax = envelopes.get(0).getMetermax();
                            int metermin = envelopes.get(0).getMetermin();
                            final int max = metermax - metermin;
                            final int current = metercurrent - metermin;
                            // Nothing is updated while current is at the minimum or the range is
                            // zero, so the display keeps its previous digits until progress moves.
                            if (max != 0 && current != 0) {
                                // Both values are shifted by metermin before scaling, and the
                                // division is integer. Example: min 10, max 210, current 60 gives
                                // max 200 and current 50, so 50*100/200 = 25, shown as tens image
                                // 2 and units image 5. Math.round receives an int here, so it
                                // changes nothing. The two digit images show at most 99.
                                int progress = Math.min(99, Math.round((current) * 100 / max));

                                // Below 10 only the units image changes. The tens image keeps
                                // whatever visibility and digit it already had.
                                if (progress < 10) {
                                    mainPromptProgressRight.setBackgroundResource(mImages[progress]);
                                } else {
                                    int gewei = progress % 10;
                                    int shiwei = progress / 10;
                                    mainPromptProgressLeft.setVisibility(View.VISIBLE);
                                    mainPromptProgressLeft.setBackgroundResource(mImages[shiwei]);
                                    mainPromptProgressRight
                                            .setBackgroundResource(mImages[gewei]);
                                }
                                // The ring uses the min-shifted range and value, so min 10, max
                                // 210, current 60 give max 200 and progress 50.
                                mRoundProgressBar.setMax(max);
                                mRoundProgressBar.setProgress(current);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.sendMessage(msg);
        } else {
            hideProgressBar();
            return;
        }
    }

    /**
     * Pull-parses the progress XML into Envelope records, one per envelope element. For example,
     * <envelope><status>meter</status><metercurrent>5</metercurrent></envelope> gives one record
     * with status "meter" and current 5, and the other fields left at 0 or null.
     */
    public List<Envelope> getEnvelopes(InputStream inputStream) throws Exception {
        List<Envelope> envelopeList = null;
        Envelope envelope = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    envelopeList = new ArrayList<Envelope>();
                    break;
                case XmlPullParser.START_TAG:
                    // A new envelope starts at each "envelope" start tag. Child tags found outside
                    // an envelope are ignored because envelope is still null.
                    if ("envelope".equals(parser.getName())) {
                        envelope = new Envelope();
                    }
                    if (null != envelope) {
                        if ("status".equals(parser.getName())) {
                            envelope.setStatus(parser.nextText());

                        } else {
                            if ("metermin".equals(parser.getName())) {
                                // Number tags must hold plain integers. Anything else throws
                                // NumberFormatException, which leaves this method and ends that
                                // poll.
                                envelope.setMetermin(Integer.parseInt(parser.nextText()));
                            }

                            if ("metermax".equals(parser.getName())) {
                                envelope.setMetermax(Integer.parseInt(parser.nextText()));
                            }

                            if ("metercurrent".equals(parser.getName())) {
                                envelope.setMetercurrent(Integer.parseInt(parser.nextText()));
                            }

                            if ("prompt".equals(parser.getName())) {
                                envelope.setPrompt(parser.nextText());
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The record is added only on its closing tag, so an envelope left unclosed at
                    // the end of the input is dropped.
                    if ("envelope".equals(parser.getName())) {
                        envelopeList.add(envelope);
                        envelope = null;
                    }
                    break;
            }
            event = parser.next();
        }
        return envelopeList;
    }

    /**
     * Encodes the string as UTF-8 bytes to match the encoding that getEnvelopes gives the parser.
     */
    public static InputStream string2InputStream(String in) throws Exception {
        return new ByteArrayInputStream(in.getBytes("UTF-8"));
    }

    public int getHandle() {
        return mHandle;
    }

    /**
     * Holds one progress record: its status word, the meter's min, max and current values, and a
     * prompt. Integer fields stay 0 when their tag is absent.
     */
    class Envelope {
        private String status;
        private int metermin;
        private int metermax;
        private int metercurrent;

        private String prompt;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getMetermin() {
            return metermin;
        }

        public void setMetermin(int metermin) {
            this.metermin = metermin;
        }

        public int getMetermax() {
            return metermax;
        }

        public void setMetermax(int metermax) {
            this.metermax = metermax;
        }

        public int getMetercurrent() {
            return metercurrent;
        }

        public void setMetercurrent(int metercurrent) {
            this.metercurrent = metercurrent;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }
    }

    /**
     * Adapter over the layer rows. It shows at least eight rows, with blank rows filling out short
     * lists, and draws each layer's colour, on/off image, lock image and name.
     */
    public class LayerListView extends BaseAdapter {

        public List<HashMap<String, Object>> m_List;
        public Context context;

        public LayerListView(Context context, List<HashMap<String, Object>> list) {
            this.context = context;
            if (list != null) {
                this.m_List = list;
            }
        }

        @Override
        public int getCount() {
            // Returns the list size, or 8 when the list is shorter. For example, 3 layers give 8
            // rows, and 12 layers give 12 rows.
            return (m_List.size() > 8 ? m_List.size() : 8);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map. Callers read row data through m_List.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.cadmain_layer_items, null);
                holder.layerColor = convertView.findViewById(R.id.layerColor);
                holder.layerOn = convertView.findViewById(R.id.layerOn);
                holder.layerLock = convertView.findViewById(R.id.layerLock);
                holder.layerName = convertView.findViewById(R.id.layerName);

                // The name gets the parent's width minus 58 pixels, leaving room for the two
                // icons. This is set only when a row view is first inflated.
                holder.layerName.setWidth(parent.getWidth()-10-24-24);
                holder.layerName.setGravity(Gravity.LEFT);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Real rows show their stored colour and images, with white text when the layer is on
            // and grey when it is off. Padding rows get white colour, image id -1 and empty text.
            if (m_List != null && position < m_List.size()) {
                int bOpen = (Integer) m_List.get(position).get("bOpen");
                holder.layerColor.setColor((Integer) m_List.get(position).get("Color"));
                holder.layerOn.setResourcesId(bOpen);
                holder.layerLock.setResourcesId((Integer) m_List.get(position).get("bLock"));
                if (bOpen == R.drawable.layer_on)
                    holder.layerName.setTextColor(Color.WHITE);
                else
                    holder.layerName.setTextColor(Color.GRAY);

                holder.layerName.setText((String) m_List.get(position).get("sName"));
            } else {
                holder.layerColor.setColor(Color.WHITE);
                holder.layerOn.setResourcesId(-1);
                holder.layerLock.setResourcesId(-1);

                holder.layerName.setText("");
            }

            return convertView;
        }

        /**
         * Caches a row's child views in the view's tag, so recycled rows skip findViewById.
         */
        public class ViewHolder {
            ImageButtonEx layerColor, layerOn, layerLock;
            TextView layerName;
        }
    }


    /**
     * Progress views taken from the activity by InitView and updated from the main thread by
     * showProgress.
     */
    private RoundProgressView mRoundProgressBar = null;
    private ImageView mainPromptProgressLeft = null;
    private ImageView mainPromptProgressRight = null;

    /**
     * Latest parsed progress records, replaced on each poll and cleared when the dialog is
     * dismissed.
     */
    private List<Envelope> envelopes = null;

    private Button progressBarClose = null;


    /**
     * Progress dialog taken from the activity by InitView and cleared by hideProgressBar after
     * dismissal, so getDialog returns null between runs.
     */
    private Dialog dialog = null;

    public Dialog getDialog() {
        return dialog;
    }

    public void OnShowSelectPicture(String prompt, String ext) {
    }

    public static int showHTMLDialg(boolean bModel, String strHtmlContext) {
        return 0;

    }

    /**
     * Posts the show flag and default file name to the main thread through a Bundle. It returns
     * true as soon as the message is queued, before the view changes.
     */
    public boolean NotifyShowExportImageFileView(boolean isShow, String defaultfilename) {
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                boolean isShow = msg.getData().getBoolean("show");
                String strDefFileName = msg.getData().getString("defaultFN");

                CadFilesActivity.instance.ShowExportImageFileView(isShow, strDefFileName);
            }

        };
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show", isShow);
        bundle.putString("defaultFN", defaultfilename);
        message.setData(bundle);
        handle.sendMessage(message);

        return true;
    }

    /**
     * Like the image export, it posts the flag, default name, size XML and init flag to the main
     * thread, and returns true before the view appears.
     */
    public boolean NotifyShowExportPDFFileView(boolean isShow, String defaultfilename,
                                               String sizeXml, boolean bInit) {

        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                boolean isShow = msg.getData().getBoolean("show");
                String strDefFileName = msg.getData().getString("defaultFN");
                String strSize = msg.getData().getString("size");
                boolean bInit = msg.getData().getBoolean("init");

                CadFilesActivity.instance.ShowExportPDFFileView(isShow, strDefFileName, strSize,
                        bInit);
            }

        };
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show", isShow);
        bundle.putString("defaultFN", defaultfilename);
        bundle.putString("size", sizeXml);
        bundle.putBoolean("init", bInit);
        message.setData(bundle);
        handle.sendMessage(message);
        return true;
    }

    /**
     * Messages arriving while canShowEditView is false are dropped. The title is the prompt if
     * given, else an edit title when there is text, else a default title.
     */
    private void showEditView(Message msg) {
        if (canShowEditView == true) {
            canShowEditView = false;
            String text = msg.getData().getString("1");
            String prompt = msg.getData().getString("2");
            final EditText editTextDialogValue = new EditText(CadFilesActivity.instance);
            // A non-empty prompt makes the editor fill the dialog's width, with its height wrapped
            // to the content.
            if (!TextUtils.isEmpty(prompt)) {
                android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                editTextDialogValue.setLayoutParams(lp);
            }
            editTextDialogValue.setBackgroundResource(R.drawable.roundcorner_background1);
            editTextDialogValue.setPadding(10, 10, 10, 10);
            editTextDialogValue.setHint(ApplicationStone.getInstance().getResources()
                    .getString(R.string.bjwzts));
            editTextDialogValue.setTextColor(ApplicationStone.getInstance().getResources()
                    .getColor(R.color.black));
            if (!TextUtils.isEmpty(text)) {
                editTextDialogValue.setText(text);
            }
            ViewUtils.setEditTextCursorToLast(editTextDialogValue);

            AlertDialog.Builder builder = new AlertDialog.Builder(CadFilesActivity.instance);
            builder.setView(editTextDialogValue);
            if (!TextUtils.isEmpty(prompt)) {
                builder.setTitle(prompt);
            }else if(!TextUtils.isEmpty(text)){
                builder.setTitle(mContext.getResources().getString(R.string.bjwz));
            }else{
                builder.setTitle(ApplicationStone.getInstance().getResources()
                        .getString(R.string.wztu));
            }
            builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CadFilesActivity.instance.setHtmlFilePath(mContext.getResources()
                                    .getString(R.string.CMDVIEWMODE2D));
                            // The text is trimmed before the empty check, so input made only of
                            // spaces counts as empty.
                            String strDialogValue = editTextDialogValue.getText().toString().trim();
                            // Empty input clears the tip text, resets the view's down-point state,
                            // and sends the cancel keyword. It takes the same path as the Cancel
                            // button.
                            if (TextUtils.isEmpty(strDialogValue)) {
                                CadFilesActivity.instance.setTipsMessageValue("");
                                CadFilesActivity.instance.m_MyCADView.setDowmPoint(false);
                                ApplicationStone
                                        .getInstance()
                                        .getJNIMethodCall()
                                        .OnClickCommandKeyWord(OCS_CMD.CMD_CANCEL.toInt());

                            } else {
                                // Newlines are removed before the text is sent. For example,
                                // "ab\ncd" is sent as "abcd".
                                if (strDialogValue.indexOf("\n") != -1) {
                                    strDialogValue = strDialogValue.replace("\n", "");
                                }
                                ApplicationStone.getInstance().getJNIMethodCall()
                                        .onText(strDialogValue);
                            }
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(mContext.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CadFilesActivity.instance.setHtmlFilePath(mContext.getResources()
                                    .getString(R.string.CMDVIEWMODE2D));
                            CadFilesActivity.instance.setTipsMessageValue("");
                            CadFilesActivity.instance.m_MyCADView.setDowmPoint(false);
                            ApplicationStone.getInstance().getJNIMethodCall()
                                    .OnClickCommandKeyWord(OCS_CMD.CMD_CANCEL.toInt());
                            dialog.dismiss();
                        }
                    });
            // The dialog cannot be cancelled with back or an outside touch, so it closes only
            // through OK or Cancel, and each of those tells the engine the outcome.
            builder.setCancelable(false);
            // The accurate-input panel is hidden before the dialog opens, so the two input areas
            // are never shown together.
            CadFilesActivity.layoutAccurateInput.setVisibility(View.GONE);
            builder.create().show();
        }
    }
}
