/*
 * Shows a spinner dialog while registered data handlers are pending, and closes it once every
 * handler has reported back through notifyProgressBar. Handlers are added by initParam or
 * initParams, which also attach a cancel listener that cancels those handlers and remove them from
 * the pending list. Both init methods must run before notifyProgressBar, because they set the
 * dialog it dismisses.
 */
package com.melrivel.mobile.client.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;

import java.util.ArrayList;
import java.util.List;

public class MyProgressDialog extends ProgressDialog{
	/**
	 * Target of the cancel listener and of dismissal; it stays null until an init method runs, so
	 * an earlier notifyProgressBar call throws NullPointerException.
	 */
	private MyProgressDialog progressDialog;
	/**
	 * Handlers still waiting; emptying this list closes the dialog.
	 */
	private List<AbstractDataHandler> dataHandlers = new ArrayList<AbstractDataHandler>();
	private Window window = null;
	
	public MyProgressDialog(Context context){
		super(context);
		this.setCanceledOnTouchOutside(false);
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.setMessage(context.getResources().getString(R.string.loading_infos));
		this.setCancelable(true);
	}
	/**
	 * Each call replaces the cancel listener, so a back-key cancel only cancels the handler from
	 * the latest call.
	 */
	public void initParam(final AbstractDataHandler dataHandler,MyProgressDialog progressDialog){
		this.progressDialog = progressDialog;
		dataHandlers.add(dataHandler);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.i("CustomProgressDialog", "取消网络请求");
				dataHandlers.remove(dataHandler);
				dataHandler.cancel();
				
			}
		});
		// 开启ProgressDialog
		if (!progressDialog.isShowing()) {
			this.show();
		}
	}
	
	public void initParams(final List<AbstractDataHandler> dataHandlers, MyProgressDialog progressDialog){
		this.progressDialog = progressDialog;
		for(AbstractDataHandler dataHandler : dataHandlers){
			this.dataHandlers.add(dataHandler);
		}
		
		progressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.i("CustomProgressDialog", "s取消网络请求");
				// Cancels every handler of the passed list and drops them from the pending list kept
				// here.
				for (AbstractDataHandler cancelled : dataHandlers) {
					MyProgressDialog.this.dataHandlers.remove(cancelled);
					cancelled.cancel();
				}
			}
		});
		if (!progressDialog.isShowing()) {
			this.show();
		}
	}
	
	public void notifyProgressBar(AbstractDataHandler dataHandler){
		dataHandlers.remove(dataHandler);
		// With two handlers registered, the first notify leaves one pending and the second empties
		// the list and dismisses.
		if(dataHandlers.size() == 0){
			cancelProgressBar();
		}
	}
	
	 // 取消ProgressDialog
    private void cancelProgressBar() {
    	progressDialog.dismiss();
    }
    
    public void windowDeploy(){
    	window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		int halfHeight = wl.height/2;
		
		Log.i("窗口位置", "x:y="+wl.x  + ":"+wl.y);
		Log.i("窗口大小", "x:y="+wl.width  + ":"+wl.height);
		
		// A height of 400 gives y = -200, shifting the dialog up by half its height.
		wl.y = -halfHeight;
		window.setAttributes(wl);
		
    }
}
