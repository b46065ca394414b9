/*
 * Runs a function body on its own worker thread so that dialog content can be shown step by step,
 * as if the body made blocking modal calls. SynCall starts the worker and then waits. Each
 * SynViewCall from the worker passes a RunFunction back to the waiting thread, which executes it,
 * while the worker blocks until SynQuitUILoop releases it. Two per-instance monitors, UIThreadFlag
 * and LoopThreadFlag, pass control back and forth between the threads. The static curModelDialg
 * links nested instances, so the static calls act on the newest running one.
 */
package com.brivato.android.ModelDialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.debugTools.debugTool;
import com.gjsglk.gogj.R;

/**
 * ModelDialog是模拟模态对话框的函数调用的一个辅助类
 * 将进出模态对话框的函数分成两个函数体：
 * 函数体在子线程中执行，对话框内的内容通过SynViewCall交回UI线程执行，
 * 子线程等待对话框内容执行完后再继续。
 */
public class ModelDialog extends Thread {
    /**
     * The instance the static calls act on. SynCall sets it before the worker starts, and run puts
     * back the parent when the body returns, so nested calls unwind to the outer instance.
     */
    protected static ModelDialog curModelDialg;
    /**
     * Built with new String rather than a literal so that every instance has its own monitor.
     * Interned literals would be one object shared by all instances, and a notify could wake a
     * thread of another dialog. The worker waits on this monitor while its content is up.
     */
    protected final String LoopThreadFlag = new String("LoopThreadFlag");
    /**
     * Monitor that the thread in SynCall or QuitLoop waits on until the worker either hands over
     * view content or ends.
     */
    protected final String UIThreadFlag = new String("UIThreadFlag");
    /**
     * Nesting level: 1 when there is no current instance, otherwise the parent's level plus one.
     */
    protected int m_ModelDialogDepth;
    protected RunFunction m_CallRun = null;
    protected Object m_param = null;
    /**
     * Pending view content set by ViewCall for the waiting thread to run. It is cleared once the
     * worker is released, so a QuitLoop that wakes because the body ended finds null and runs
     * nothing.
     */
    protected RunFunction m_viewCallRun = null;
    protected Object m_viewparam = null;
    protected ModelDialog parentModelDialg;

    /**
     * 弹出模态对话框的方法
     * @param fun    该<code>RunFunction</code>回调函数中的内容将在线程中执行，而对话框内的内容将在界面UI线程中回调执行
     * @param param  传给fun的参数
     */
	public static void SynCall(RunFunction fun, Object param) {
        // The current instance becomes the parent, so calling SynCall from inside view content
        // nests one level deeper.
        ModelDialog newThread = new ModelDialog(curModelDialg, fun, param);
        synchronized(newThread.UIThreadFlag) {
            curModelDialg = newThread;
            // Starting the worker inside the UIThreadFlag lock means it cannot notify, in ViewCall
            // or run, until this thread is waiting, so no wake-up is lost.
            newThread.start();
            try {
                newThread.UIThreadFlag.wait();
            } catch(InterruptedException t) { }
            // This is null when the body ended without calling SynViewCall, and SynCall then
            // returns having run nothing. Otherwise the content runs here on the calling thread,
            // and SynCall returns while the worker stays blocked.
            if(newThread.m_viewCallRun != null)
                newThread.m_viewCallRun.execute(newThread.m_viewparam);
        }
    }
    
    /**
     * 弹出模态对话框时对话框中的内容调用
     * @param fun 对话框中得处理代码由该<code>RunFunction</code>转入
     * @param param 参数传递 
     */
    public static void SynViewCall(RunFunction fun, Object param) {
        // Meant for the worker's body, which it blocks until SynQuitUILoop. With no current
        // instance it returns at once.
        if(curModelDialg != null)
            curModelDialg.ViewCall(fun, param);
    }
    /**
     * 结束当前弹出模态对话框
     */
    public static void SynQuitUILoop() {
        // Releases the worker and waits for its next step: either new content or the end of its
        // body.
        if(curModelDialg != null)
            curModelDialg.QuitLoop();
    }
    
    /**
     * For example, this gives 2 inside a SynCall started from the content of another, or 0 when no
     * instance is active.
     */
    public static int SynIsInViewLoop() {
        return curModelDialg != null ? curModelDialg.m_ModelDialogDepth : 0;
    }
    
    protected ModelDialog(ModelDialog parent, RunFunction callrun, Object param) {
        super("ModelThread");
        parentModelDialg = parent;
        m_ModelDialogDepth = parent != null ? parent.m_ModelDialogDepth + 1 : 1;
        m_CallRun = callrun;
        m_param = param;
    }
    
    protected void QuitLoop() {
        // Holding UIThreadFlag while notifying keeps the worker from reaching its own notify on
        // UIThreadFlag before this thread waits.
        synchronized(UIThreadFlag) {
            try{
                synchronized(LoopThreadFlag) {
                    LoopThreadFlag.notify();
                }
                UIThreadFlag.wait();
            } catch (InterruptedException t) { }
            // Runs the content posted by a later SynViewCall. If the body finished instead, the
            // field was cleared and nothing runs.
            if(m_viewCallRun != null)
                m_viewCallRun.execute(m_viewparam);
        }
    }
    
    protected void ViewCall(RunFunction callrun, Object param) {
        // LoopThreadFlag is held from before the notify until the wait, so QuitLoop, which needs
        // this lock to notify, cannot signal before the worker is waiting.
        synchronized(LoopThreadFlag) {
            synchronized(UIThreadFlag) {
                m_viewCallRun = callrun;
                m_viewparam = param;
                // The woken thread proceeds only after this inner block ends and releases
                // UIThreadFlag.
                UIThreadFlag.notify();
            }
            try{
                LoopThreadFlag.wait();
            } catch (InterruptedException t) { }
            m_viewCallRun = null;
            m_viewparam = null;
        }
    }
    
    @Override
    public void run() {
        // The body may make any number of SynViewCall calls, and each one blocks this thread until
        // it is released.
        m_CallRun.execute(m_param);
        synchronized(UIThreadFlag) {
            // The parent is restored before notifying, so once the waiting thread resumes, the
            // static calls target the outer instance.
            curModelDialg = parentModelDialg;
            UIThreadFlag.notify();
        }
    }
    
	/**
	 * Each log line after a SynViewCall runs only after SynQuitUILoop has released the worker from
	 * that call.
	 */
	public static void sample(){
		SynCall(new RunFunction() {//弹出对话框中的内容
			@Override
			public void execute(Object param) {
				debugTool.i("Sample", "这是函数体执行");
				debugTool.i("Sample", "演示弹出对话框");
				SynViewCall(new RunFunction() {
					@Override
					public void execute(Object param) {// 对话框内执行的方法
						// 弹出对话框代码
						final View popupWindow_view = View.inflate(
								(Context) param, R.layout.help_activity, null);
						final PopupWindow popupWindowHelp = new PopupWindow(
								popupWindow_view);

						popupWindowHelp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						popupWindowHelp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
						// 设置pop后其他view不能获取焦点
						popupWindowHelp.setFocusable(true);
						popupWindowHelp.setTouchable(true);// 设置pop可点击
						popupWindowHelp.setOutsideTouchable(false);// 点击其它地方不关闭

						popupWindowHelp.setBackgroundDrawable(new BitmapDrawable());

						popupWindowHelp.setAnimationStyle(android.R.style.Animation_Toast);
						popupWindowHelp
								.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
									}

								});

						final WebView view = (WebView) popupWindow_view
								.findViewById(R.id.web);
					}

					
				}, null);

				debugTool.i("Sample", "弱出的对话框结束了，我继续执行");
				debugTool.i("Sample", "开始弹出一级对话框");
				SynViewCall(new RunFunction() {
					@Override
					public void execute(Object param) {// 对话框内执行的方法
						// 弹出对话框风格1
						final View popupWindow_view = View.inflate(
								(Context) param, R.layout.help_activity, null);
						final PopupWindow popupWindowHelp = new PopupWindow(
								popupWindow_view);

						popupWindowHelp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						popupWindowHelp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
						// 设置pop后其他view不能获取焦点
						popupWindowHelp.setFocusable(true);
						popupWindowHelp.setTouchable(true);// 设置pop可点击
						popupWindowHelp.setOutsideTouchable(false);// 点击其它地方不关闭

						popupWindowHelp.setBackgroundDrawable(new BitmapDrawable());

						popupWindowHelp.setAnimationStyle(android.R.style.Animation_Toast);
						popupWindowHelp
								.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
									}

									public void onClickOk() {
										// 处理OK事件
										debugTool.i("Sample",
												"这是OnOK函数体执行");
										debugTool.i("Sample", "演示在OnOK中再弹出弹出对话框");
										SynViewCall(new RunFunction() {
											@Override
											public void execute(Object param) {// 对话框内执行的方法
												// 弹出对话框代码
												final View popupWindow_view = View
														.inflate((Context) param,
																R.layout.help_activity,
																null);
												final PopupWindow popupWindowHelp = new PopupWindow(
														popupWindow_view);

												popupWindowHelp
														.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
												popupWindowHelp
														.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
												// 设置pop后其他view不能获取焦点
												popupWindowHelp.setFocusable(true);
												popupWindowHelp.setTouchable(true);// 设置pop可点击
												popupWindowHelp
														.setOutsideTouchable(false);// 点击其它地方不关闭

												popupWindowHelp
														.setBackgroundDrawable(new BitmapDrawable());

												popupWindowHelp
														.setAnimationStyle(android.R.style.Animation_Toast);
												popupWindowHelp
														.setOnDismissListener(new PopupWindow.OnDismissListener() {

															@Override
															public void onDismiss() {
															}

														});

												final WebView view1 = (WebView) popupWindow_view
														.findViewById(R.id.web);
											}
										}, null);
										debugTool.i("Sample",
												"OnOk弱出的对话框结束了，我继续执行");
									}

									
								});

						final WebView view = (WebView) popupWindow_view
								.findViewById(R.id.web);
					}
				}, null);

				debugTool.i("Sample", "一级对话框结束");
				debugTool.i("Sample", "结束演示");
			}
		}, null);
	}
}
