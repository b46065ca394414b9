/*
 * On the system locale-change broadcast it logs the switch and calls exit() on the application
 * singleton; any other action is ignored.
 */
package com.brivato.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivato.ApplicationStone;
import com.stone.tools.LogUtils;

public class LocalChangedReceiver extends BroadcastReceiver{

	
	@Override
	public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_LOCALE_CHANGED .equalsIgnoreCase(intent.getAction())){
        	LogUtils.e(LocalChangedReceiver.class.getSimpleName(), "语言切换成功");
        	ApplicationStone.getInstance().exit();
        }
	}

}
