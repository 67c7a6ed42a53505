package com.melrivel.mobile.client.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.util.CommonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every method casts getActivity() to BaseActivity, so the fragment must be attached to a
 * BaseActivity. After detach, getActivity() returns null, so an answer that arrives then reaches
 * the progress dialog through the activity kept in onAttach.
 */
public class BaseFragment extends Fragment{
	private BaseActivity host;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (BaseActivity) activity;
	}

	public void notifyProgressBar(AbstractDataHandler handler) {
		host.notifyProgressBar(handler);
	
	}
	
	public void LoadingDialog(AbstractDataHandler handler){
		((BaseActivity)getActivity()).LoadingDialog(handler);
	}
	
	public void LoadingDialog(List<AbstractDataHandler> handler){
		((BaseActivity)getActivity()).LoadingDialog(handler);
	}
	
	public void setProgressDialogOnDismissListener(final BaseActivity.DismissListener listener) {
		((BaseActivity)getActivity()).setProgressDialogOnDismissListener(listener);
	}
	
	protected void setParentActionBar(){
		
	}
	
	/**
	 * This follows the same flow as BaseActivity.requestNetworkData and shares the host activity's
	 * single progress dialog, which the callbacks still reach after detach.
	 */
	protected void requestNetworkData(final Activity activity,String url,Map<String, Object> param,boolean isPost,final BaseActivity.OnResultListener listener) {
		final AbstractDataHandler handler = DataHelper.getDataHandler();
		LoadingDialog(handler);
		handler.handleRequest(url,param,isPost,new DataCallBack() {
			@Override
			public void onSucceed(JSONObject json, String msg) {
				//修改mProgressBar的属性，隐藏进度条 
				notifyProgressBar(handler);
				try {
					listener.onSucceed(json,msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int errorId, String msg) {
				//修改mProgressBar的属性，隐藏进度条
				notifyProgressBar(handler);
				CommonUtil.showToast(activity, msg, Toast.LENGTH_SHORT);
				listener.onError(errorId, msg);
			}
		});
	}
}
