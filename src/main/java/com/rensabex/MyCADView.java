/*
 * Hosts a CAD drawing on a SurfaceView: it sets up and tears down an EGL display, context and
 * window surface as the surface is created and destroyed, paints frames in onDraw, and turns
 * Android touch events into one- and two-point touch messages for the native layer reached through
 * ApplicationStone and JNIMethodCall. Drawing and touch handling both return early while
 * JNIMethodCall.isBackPerform is set or the hosting CadFilesActivity has not finished loading.
 * onDraw either copies the native drawbuffer into a bitmap scaled into the rectangle that
 * immediatelyRedraw reads, or hands the canvas to Draw2Device. Gesture state lives in fields that
 * persist across the events of one gesture and are reset on lift.
 */
package com.rensabex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.debugTools.debugTool;
import com.enumcmd.cn.OCS_MSG;
import com.brivato.ApplicationStone;
import com.brivato.android.CadFilesActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MyCADView extends SurfaceView implements SurfaceHolder.Callback {
	private static String TAG = "GcadMc.View";

	/**
	 * Position of pointer 0 recorded when one of two pointers lifts; the next DRAG-mode move uses
	 * it to close the two-point pair and continue as a one-point move.
	 */
	private int dFirstx;
	private int dFirsty;

	private EGL10 egl;
	private EGLContext eglContext;
	private EGLDisplay eglDisplay;
	private EGLSurface eglSurface;
	public Bitmap m_Bitmap;
	/**
	 * Time in ms of the last touch-down, pointer lift or two-to-one switch; ACTION_MOVE measures
	 * elapsed time from it to classify the drag.
	 */
	private Long currentTime = 0l;
	/**
	 * Start point of the current one-finger drag; gesture speed and the offsets of the emulated
	 * second point are computed from it.
	 */
	private int startX;
	private int starY;
	/**
	 * Set when a one-finger drag is being sent as an emulated two-point gesture; it keeps that
	 * choice until ACTION_UP ends the pair.
	 */
	private boolean isTwoPointDrag = false;
	/**
	 * Set when a second pointer goes down; cleared on lift or by the first DRAG-mode move that
	 * closes the two-point pair.
	 */
	private boolean isTwos = false;
	boolean bNeedUiRedraw = false;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * DRAG with one pointer, ZOOM while two are down; ACTION_MOVE branches on it.
	 */
	private int mode = NONE;
	private boolean isSingleMove = false;
	/**
	 * Counts how often the one- or two-point decision has run in this gesture; the decision runs
	 * only while it is 0.
	 */
	private int control;
	/**
	 * True once the gesture has moved or gained a second pointer, which stops ACTION_UP from
	 * sending the held-back tap down.
	 */
	private boolean isPointSelected;
	/**
	 * Cleared when ACTION_DOWN sends its touch-down at once, so ACTION_UP does not send a second
	 * one.
	 */
	private boolean isfirstDown = true;
	/**
	 * Set by surfaceCreated from the result of the EGL setup.
	 */
	public boolean mReady = false;
	public boolean use3dView = false;
	public boolean bFullScreen = false;
	/**
	 * Set when the first move is a small, quick twitch; ACTION_UP then sends a touch-down before
	 * the touch-up.
	 */
	private boolean isReturnFromMove = false;
	/**
	 * Read by the touch branches; onTouchEvent clears it whenever the activity shows no tip
	 * message.
	 */
	private boolean isDowmPoint;

	/**
	 * Reports whether a native command is executing now, as JNIMethodCall says, independent of the
	 * isDowmPoint field.
	 */
	public boolean isDowmPoint() {
		ApplicationStone.getInstance().getJNIInstance();
		return JNIMethodCall.hasCommandExecutingNow();

	}

	public void setDowmPoint(boolean isDowmPoint) {

	}

	public void setSingleMove(boolean boolSingle) {
		isSingleMove = boolSingle;
	}

	/**
	 * Decides whether a one-finger drag pans the view instead of going to the running command:
	 * never in 3D view, always in full screen, otherwise only when no command, CMD_PAN or CMD_ZOOM
	 * is current and setSingleMove enabled it.
	 */
	public boolean IsCanSingleMove() {
		boolean bRet = false;

		debugTool.i(TAG, "IsCanSingleMove");
		if (use3dView) {
			bRet = false;
		} else {
			if (bFullScreen) {
				bRet = true;
			} else {
				String commandName = JNIMethodCall.getCurCommandName();
				if (commandName.isEmpty() || commandName.equals("CMD_PAN")
						|| commandName.equals("CMD_ZOOM")) {
					if (isSingleMove) {
						bRet = true;
					} else {

						debugTool.i(TAG, "IsCanSingleMove1");
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Makes onSizeChanged report the size once even when it did not change; set after the first
	 * FireViewSizeChanged.
	 */
	private boolean mbCallInit = false;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		debugTool.i(TAG, "surfaceCreated");

		// Any exception from initEGL counts as a failed setup, so mReady stays false.
		boolean bInit = true;
		try {
			bInit = initEGL();
		} catch (Exception e) {
			bInit = false;
		}
		debugTool.i(TAG, "initEGL : " + bInit);
		mReady = bInit;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		debugTool.i(TAG, "surfaceDestroyed");
		destroyEGL();
		debugTool.i(TAG, "surfaceDestroyed1");

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		debugTool.i(TAG, "surfaceChanged");

	}

	// 初始化opengl环境
	private boolean initEGL() {
		debugTool.i(TAG, "initEGL");

		// Each step below checks its result and on failure calls destroyEGL and returns false, so
		// a partial setup leaves mReady false.
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (EGL10.EGL_NO_DISPLAY == eglDisplay) {
			debugTool.i(TAG, "eglGetDisplay() failed");
			destroyEGL();
			return false;
		}

		// eglInitialize writes the major and minor version into this two-element array.
		int[] version = new int[2];
		if (!egl.eglInitialize(eglDisplay, version)) {
			debugTool.i(TAG, "eglInitialize() failed");
			destroyEGL();
			return false;
		}

		debugTool.i(TAG,
				"EGL version = " + version[0] + "." + version[1]);

		// Asks for a window-capable config with 8 bits per colour channel and a 16-bit depth
		// buffer; the list must end with EGL_NONE.
		int[] configAttrs = { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
				EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_NONE };

		// Only one matching config is requested; a num_config of 0 means none matched.
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		if (!egl.eglChooseConfig(eglDisplay, configAttrs, configs, 1,
				num_config) || num_config[0] <= 0) {
			debugTool.i(TAG, "eglChooseConfig() failed");
			destroyEGL();
			return false;
		}

		final EGLConfig config = configs[0];

		// 创建上下文
		eglContext = egl
				.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT,
						null);

		if (EGL10.EGL_NO_CONTEXT == eglContext) {
			debugTool.i(TAG, "eglCreateContext() failed");
			destroyEGL();
			return false;
		}

		// 创建显示表面
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, config,
				getHolder(), null);
		if (EGL10.EGL_NO_SURFACE == eglSurface) {
			debugTool.i(TAG,
					"eglCreateWindowSurface() failed");
			destroyEGL();
			return false;
		}

		debugTool.i(TAG, "initEGL2");

		return true;
	}

	// 释放opengl环境
	private void destroyEGL() {
		debugTool.i(TAG, "destroyEGL");

		// Teardown runs only when a window surface exists; the context is unbound first so that it
		// and the surface can be destroyed.
		if (eglSurface != null) {
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroyContext(eglDisplay, eglContext);
			egl.eglDestroySurface(eglDisplay, eglSurface);
			// Nulling the handles makes a second call do nothing.
			eglDisplay = null;
			eglSurface = null;
			eglContext = null;
			egl = null;
		}
		debugTool.i(TAG, "destroyEGL1");

	}

	/**
	 * Registers this view as its own holder callback with RGBA_8888 format and creates m_Matrix;
	 * EGL setup waits for surfaceCreated.
	 */
	public MyCADView(CadFilesActivity context) {
		super(context);
		debugTool.i(TAG, "MyCADView");
		use3dView = false;
		m_Matrix = new Matrix();
		SurfaceHolder sh = getHolder();
		sh.addCallback(this);
		sh.setFormat(PixelFormat.RGBA_8888);
		mReady = false;

		debugTool.i(TAG, "MyCADView1");
	}

	public MyCADView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		debugTool.i(TAG, "MyCADView3");
	}

	public MyCADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		debugTool.i(TAG, "MyCADView2");
	}

	/**
	 * The context is cast to CadFilesActivity, so this view must be hosted by that activity or the
	 * cast throws.
	 */
	private boolean isLoadOk() {
		boolean bRe = false;

		debugTool.i(TAG, "isLoadOk");
		if (getContext() != null) {
			@SuppressWarnings("static-access")
			CadFilesActivity cadFiles = (CadFilesActivity) getContext();
			if (cadFiles != null) {
				debugTool.i(TAG, "isLoadOk2");
				bRe = cadFiles.isloadOk;

			} else {

				debugTool.i(TAG, "isLoadOk3");
			}
		}
		return bRe;
	}

	/**
	 * Paints either the native drawbuffer scaled into a redraw rectangle or, when there is none,
	 * the full drawing through Draw2Device.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		debugTool.i(TAG, "onDraw1");

		if ( JNIMethodCall.isBackPerform) {
			return;
		}
		if (!isLoadOk()) {
			return;
		}
		int xS;
		int yS;
		int xE;
		int yE;
		// Filled by immediatelyRedraw; its corners give the destination rectangle on the canvas.
		RedrawRect rect = new RedrawRect(false, 0, 0, 0, 0);
		if (immediatelyRedraw(rect)) {

			try {
				xS = rect.pntLeftTop.x;
				yS = rect.pntLeftTop.y;
				xE = rect.pntRightBottom.x;
				yE = rect.pntRightBottom.y;

				// The bitmap takes nWidth*nHeight ARGB pixels from the buffer and is scaled whole
				// into the destination; for example a 1080x1920 buffer with a rectangle from (0,0)
				// to (540,960) draws at half size.
				int nWidth = ApplicationStone.getInstance().getJNIInstance().width;
				int nHeight = ApplicationStone.getInstance().getJNIInstance().height;
				// The bitmap is a copy of drawbuffer, so each draw copies it afresh.
				if (m_Bitmap != null && !m_Bitmap.isRecycled())
					m_Bitmap.recycle();
				if (m_Bitmap == null || m_Bitmap.isRecycled()) {
					// 重新创建
					debugTool.i(TAG, "createBitmap start");
					m_Bitmap = Bitmap.createBitmap(JNIMethodCall.drawbuffer,
							nWidth, nHeight, Bitmap.Config.ARGB_8888);
					debugTool.i(TAG, "createBitmap stop");
					if (m_Bitmap == null) {
						debugTool.i(TAG,
								"createBitmap failed");
					}

				}
				Rect rctDst = new Rect(xS, yS, xE, yE);
				Rect rctSrc = new Rect(0, 0, nWidth, nHeight);
				canvas.drawBitmap(m_Bitmap, rctSrc, rctDst, null);

			} catch (Exception e) {
				// On any failure the bitmap copy is dropped so the next frame builds a new one.
				e.printStackTrace();
				if (m_Bitmap != null && !m_Bitmap.isRecycled()) {
					m_Bitmap.recycle();
					m_Bitmap = null;
				}
			}

		} else {
			// Without a redraw rectangle the cached copy is freed and native code draws straight
			// onto the canvas.
			if (m_Bitmap != null && !m_Bitmap.isRecycled()) {
				m_Bitmap.recycle();
				m_Bitmap = null;
			}
			if (use3dView) {
				ApplicationStone.getInstance().getJNIMethodCall()
						.Draw2Device(canvas);
			} else {
				ApplicationStone.getInstance().getJNIMethodCall()
						.Draw2Device(canvas);
			}

		}
		debugTool.i(TAG, "onDraw2");

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		debugTool.i(TAG,
				"onWindowVisibilityChanged");

	}

	/**
	 * Sends the new size to native code as view 0, the first time even if unchanged; when skipped
	 * because isBackPerform is set, mbCallInit stays false and the next call retries.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		debugTool.i(TAG, "onSizeChanged");

		if (!isLoadOk()) {
			return;
		}
		if (w != oldw || h != oldh || mbCallInit == false) {
			if ( JNIMethodCall.isBackPerform) {
				return;
			}
			ApplicationStone.getInstance().getJNIMethodCall()
					.FireViewSizeChanged(0, w, h);
			mbCallInit = true;
		}

		debugTool.i(TAG, "onSizeChanged1");

	}

	/**
	 * Created by the CadFilesActivity constructor and cleared by releaseAll.
	 */
	public Matrix m_Matrix;

	/**
	 * While isBackPerform is set every event is consumed and dropped; before loading finishes
	 * events are refused, so the view gets no more events of that gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		debugTool.i(TAG, "onTouchEvent");

		if (JNIMethodCall.isBackPerform) {
			return true;
		}

		if (!isLoadOk()) {
			return false;
		}

		
		
		if(TextUtils.isEmpty(CadFilesActivity.instance.getTipsMessageValue())){
			isDowmPoint = false;
		} 
		int iCmdID;
		// getAction equals ACTION_DOWN only for the first pointer of a gesture, so the toolbar
		// hides once per touch.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			CadFilesActivity.instance.hideToolbar(null) ;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			debugTool.i(TAG, "ACTION_DOWN");

			startX = (int) event.getX();
			starY = (int) event.getY();
			currentTime = System.currentTimeMillis();
			mode = DRAG;
			// When single-finger panning applies, the down is held back so ACTION_MOVE or
			// ACTION_UP can decide between drag and tap; otherwise it goes to native code at once.
			if (!isDowmPoint && IsCanSingleMove()) {

			} else {
				isfirstDown = false;
				iCmdID = OCS_MSG.OM_TOUCH_DOWN.toInt();
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouchMessage(iCmdID, (int) event.getX(),
								(int) event.getY(), 1);
			}

			debugTool.i(TAG, "ACTION_DOWN1");
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture ends as a lift does, but sends no held-back down, so it is no tap.
			isPointSelected = true;
			isReturnFromMove = false;
		case MotionEvent.ACTION_UP:
			debugTool.i(TAG, "ACTION_UP");
			isTwos = false;
			control = 0;

			// A lift with no move, no second pointer and no immediate down is a tap, so the
			// held-back touch-down is sent now.
			if (!IsCanSingleMove() || isPointSelected || isDowmPoint
					|| !isfirstDown) {

			} else {
				isPointSelected = false;
				iCmdID = OCS_MSG.OM_TOUCH_DOWN.toInt();
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouchMessage(iCmdID, (int) event.getX(),
								(int) event.getY(), 1);
			}

			// Ends the emulated two-point drag by lifting the shifted pair at the last position,
			// then sends a one-point move there; otherwise a plain touch-up follows.
			if (isTwoPointDrag && !isDowmPoint && IsCanSingleMove()) {
				isTwoPointDrag = false;
				int id = OCS_MSG.OM_TOUCH_MOVE.toInt();
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouch2Message(OCS_MSG.OM_TOUCH2UP.toInt(),
								(int) (event.getX(0) - 10),
								(int) (event.getY(0) - 10),
								(int) event.getX(0), (int) event.getY(0));
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouchMessage(id, (int) event.getX(0),
								(int) event.getY(0), 1);
			} else {
				// A twitch that returned early from ACTION_MOVE never sent its down, so one is
				// sent before the up.
				if (isReturnFromMove) {
					iCmdID = OCS_MSG.OM_TOUCH_DOWN.toInt();
					ApplicationStone
							.getInstance()
							.getJNIMethodCall()
							.OnTouchMessage(iCmdID, (int) event.getX(),
									(int) event.getY(), 1);
				}
				iCmdID = OCS_MSG.OM_TOUCH_UP.toInt();
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouchMessage(iCmdID, (int) event.getX(),
								(int) event.getY(), 1);
			}

			// Resets the per-gesture flags for the next ACTION_DOWN.
			isPointSelected = false;
			isfirstDown = true;
			isReturnFromMove = false;
			debugTool.i(TAG, "ACTION_UP1");
			break;
		case MotionEvent.ACTION_MOVE:
			debugTool.i(TAG, "ACTION_MOVE");

			// Any move marks the gesture as no tap.
			isPointSelected = true;

			if (!isDowmPoint && IsCanSingleMove()) {
				// First move after one of two pointers lifted: closes the pair from
				// dFirstx,dFirsty to the remaining pointer, continues as a one-point move from
				// dFirstx,dFirsty and restarts the timer.
				if (isTwos && mode == DRAG) {
					startX = (int) event.getX(0);
					starY = (int) event.getY(0);
					iCmdID = OCS_MSG.OM_TOUCH_MOVE.toInt();
					ApplicationStone
							.getInstance()
							.getJNIMethodCall()
							.OnTouch2Message(OCS_MSG.OM_TOUCH2UP.toInt(),
									dFirstx, dFirsty, startX, starY);

					ApplicationStone.getInstance().getJNIMethodCall()
							.OnTouchMessage(iCmdID, dFirstx, dFirsty, 1);
					isTwos = false;
					currentTime = System.currentTimeMillis();
				}
			}

			if (mode == DRAG) {
				// Moves at or past the native view width or height are consumed without being
				// forwarded.
				if ((int) event.getX() >= ApplicationStone.getInstance()
						.getJNIInstance().width
						|| event.getY() >= ApplicationStone.getInstance()
								.getJNIInstance().height) {
					return true;
				}

				// 单指移动
				if (!isDowmPoint && IsCanSingleMove()) {
					long timeTemp = (System.currentTimeMillis() - currentTime);

					// control is reset only on ACTION_UP or ACTION_CANCEL, so the one- or
					// two-point decision is made once per gesture.
					if (control == 0) {

						// juli is the distance in px from the start point and sudu the speed in px
						// per ms; a timeTemp of 0 cannot reach the slow branch, which needs more
						// than 200 ms.
						double juli = Math.sqrt(Math.pow(
								(event.getX(0) - startX), 2)
								+ Math.pow((event.getY(0) - starY), 2));
						double sudu = juli / timeTemp;
						long timegap = 200;

						// Under 2 px within 200 ms counts as jitter: nothing is sent and control
						// stays 0, so the next move decides again.
						if (juli < 2 && timeTemp < timegap) {
							debugTool.i(TAG, "ACTION_MOVE1");
							isReturnFromMove = true;
							return true;
						}

						// A slow single-finger start (over 200 ms, below the speed threshold)
						// becomes a one-point touch-down at the start position; otherwise it
						// becomes a two-point gesture with a second point 10 px up and left, and
						// isTwoPointDrag keeps that choice until the gesture ends. Full screen always
						// takes the two-point path. Example: 3 px in 300 ms is 0.01 px/ms, so a touch-down
						// is sent.
						if (timeTemp > timegap && sudu < 0.03683671024828522
								&& bFullScreen == false) {
							iCmdID = OCS_MSG.OM_TOUCH_DOWN.toInt();
							ApplicationStone
									.getInstance()
									.getJNIMethodCall()
									.OnTouchMessage(iCmdID, startX, starY, 1);
							isTwoPointDrag = false;
						} else {
							iCmdID = OCS_MSG.OM_TOUCH2DOWN.toInt();
							ApplicationStone
									.getInstance()
									.getJNIMethodCall()
									.OnTouch2Message(iCmdID, startX - 10,
											starY - 10, startX, starY);
							isTwoPointDrag = true;
						}

						isReturnFromMove = false;
						control = control + 1;
					}
				}

				// After the decision every move is forwarded, as the shifted emulated pair in
				// two-point mode and otherwise as a one-point move.
				if (isTwoPointDrag && !isDowmPoint) {

					ApplicationStone
							.getInstance()
							.getJNIMethodCall()
							.OnTouch2Message(OCS_MSG.OM_TOUCH2MOVE.toInt(),
									(int) event.getX(0) - 10,
									(int) event.getY(0) - 10,
									(int) event.getX(0),
									(int) event.getY(0));

				} else {

					ApplicationStone
							.getInstance()
							.getJNIMethodCall()
							.OnTouchMessage(OCS_MSG.OM_TOUCH_MOVE.toInt(),
									(int) event.getX(), (int) event.getY(), 1);
				}

			} else if (mode == ZOOM) {

				// With two fingers down the real pair of positions is sent on each move.
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouch2Message(OCS_MSG.OM_TOUCH2MOVE.toInt(),
								(int) event.getX(0), (int) event.getY(0),
								(int) event.getX(1), (int) event.getY(1));
			}

			// Repaints only when native code asks for immediate drawing.
			if (ApplicationStone.getInstance().getJNIMethodCall()
					.IsDrawImmediately() == 1) {
				invalidate();
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second pointer switches to ZOOM and starts a two-point gesture with the first two
			// pointers.
			if (event.getPointerCount() > 1) {
				debugTool.i(TAG, "ACTION_POINTER_DOWN");

				isPointSelected = true;
				isTwos = true;
				mode = ZOOM;
				iCmdID = OCS_MSG.OM_TOUCH2DOWN.toInt();
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouch2Message(iCmdID, (int) event.getX(0),
								(int) event.getY(0), (int) event.getX(1),
								(int) event.getY(1));
				debugTool.i(TAG, "ACTION_POINTER_DOWN1");
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two pointers lifts, both positions are recorded, the mode returns to
			// DRAG and the two-point gesture is closed; the next move continues from these values.
			if (event.getPointerCount() > 1) {
				debugTool.i(TAG,
						"ACTION_POINTER_UP");
				currentTime = System.currentTimeMillis();
				startX = (int) event.getX(1);
				starY = (int) event.getY(1);
				dFirstx = (int) event.getX(0);
				dFirsty = (int) event.getY(0);
				mode = DRAG;
				iCmdID = OCS_MSG.OM_TOUCH_MOVE.toInt();
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouchMessage(iCmdID, (int) event.getX(0),
								(int) event.getY(0), 1);
				ApplicationStone
						.getInstance()
						.getJNIMethodCall()
						.OnTouch2Message(OCS_MSG.OM_TOUCH2UP.toInt(),
								(int) event.getX(0), (int) event.getY(0),
								(int) event.getX(1), (int) event.getY(1));
				debugTool.i(TAG,
						"ACTION_POINTER_UP1");
			}

			break;
		}

		debugTool.i(TAG, "ACTION_MOVE2");

		return true;
	}

	/**
	 * Returns true and copies the native corners x1,y1,x2,y2 into rect only when immediate drawing
	 * is on and JNIMethodCall.bRedraw is set; clearing bRedraw makes each native request yield one
	 * partial repaint.
	 */
	private boolean immediatelyRedraw(RedrawRect rect) {
		debugTool.i(TAG, "ACTION_MOVE");

		if (JNIMethodCall.isBackPerform || !isLoadOk()) {
			return false;
		}

		boolean bRet = false;
		int iRet = ApplicationStone.getInstance().getJNIMethodCall()
				.IsDrawImmediately();
		if (iRet == 1) {
			if (JNIMethodCall.bRedraw) {
				rect.pntLeftTop.x = JNIMethodCall.x1;
				rect.pntLeftTop.y = JNIMethodCall.y1;
				rect.pntRightBottom.x = JNIMethodCall.x2;
				rect.pntRightBottom.y = JNIMethodCall.y2;

				JNIMethodCall.bRedraw = false;
				debugTool.i(TAG, "ACTION_MOVE1");

				bRet = true;
			} else {
				bRet = false;

				debugTool.i(TAG, "ACTION_MOVE2");
			}
		}

		return bRet;
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
		debugTool.i(TAG,
				"destroyDrawingCache");

	}

	/**
	 * Drops the shared native drawbuffer, the matrix and the cached bitmap so their memory can be
	 * reclaimed.
	 */
	public void releaseAll() {
		debugTool.i(TAG, "releaseAll");
		JNIMethodCall.drawbuffer = null;
		m_Matrix = null;

		if (m_Bitmap != null && !m_Bitmap.isRecycled()) {
			debugTool.i(TAG,
					"itmap Recycled start");
			m_Bitmap.recycle();
			m_Bitmap = null;
			debugTool.i(TAG,
					"Bitmap Recycled stop");
		}
		debugTool.i(TAG,
				"releaseAll1");

	}
}
