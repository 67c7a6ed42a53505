/*
 * Serves as the shared base for the app's screens. It installs a custom action-bar layout, runs
 * the subclass setup hooks in a fixed order, and controls the left, right and title slots of that
 * bar. It also provides one lazily created progress dialog that network requests open and later
 * notify. A left-to-right fling anywhere on the screen acts as the back key. It registers a
 * broadcast receiver on request and adds slide animations when a screen opens or closes.
 */
package com.melrivel.mobile.client.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.ui.impl.IBaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.ImageLoader;
import com.melrivel.mobile.client.util.UIUtils;
import com.melrivel.mobile.client.widget.MyProgressDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseActivity extends SherlockFragmentActivity implements IBaseActivity {
	
	/**
	 * KEY_MESSAGE and KEY_EXTRAS are the extra names that MessageReceiver reads from incoming
	 * broadcasts.
	 */
	public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final int PICK_DATE = 1;
    public static final int EDIT_CONTENT = 2;
    public static final int CHOOSE_ADDRESS = 3;
    public static final int ADD_ADDRESS = 4;
    public static final int CHOOSE_PROVINCE = 5;
    public static final int CHOOSE_CITY = 6;
    public static final int CHOOSE_AREA = 7;
    public static final int UPATE_ADDRESS = 8;
    public static final int ORDER_COMMENT = 9;
    public static final int BALANCE_PAY = 10;
    public static final int ADD_CASH = 11;
    public static String MESSAGE_ACTION = "com.melrivel.mobile.app.sugg";
    
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;  
    /**
     * This is static and is overwritten by every init() call, so all instances share the distance
     * measured by the most recently created screen.
     */
    private static int SWIPE_MIN_DISTANCE = 0;
	protected ImageLoader mImageLoader;
	protected MessageReceiver mMessageReceiver;
	protected GestureDetector gestureDetector;


	/**
	 * This is the only action that registerMessageReceiver listens for and that MessageReceiver
	 * acts on.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.melrivel.mobile.client.MESSAGE_RECEIVED_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The bar is given this layout before any hook runs, so the hooks can look up the bar's
        // buttons and title with findViewById.
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_customized, null); // 加载自定义视图
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT 
        		, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getSupportActionBar().setCustomView(customNav, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // init() runs first so that mImageLoader and gestureDetector exist before setupActionBar,
        // initView, initData and setListener run.
        init();
        setupActionBar();
        initView();
        initData();
        setListener();
    }
    
    /**
     * This replaces the whole bar layout, so any views set up through the left, right or title
     * methods belong to the old layout and no longer show.
     */
    public void setCustomView(View customNav){
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT 
        		, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getSupportActionBar().setCustomView(customNav, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        if (gestureDetector.onTouchEvent(ev))  
            return true;  
        else  
            return super.dispatchTouchEvent(ev);  
    } 
    
    /**
     * INVISIBLE keeps the button's space in the bar, so the title does not shift. Clearing the
     * text and the listener stops a stale label or click from coming back if the button is made
     * visible again.
     */
    public void hideLeftButton() {
        Button lb = (Button) findViewById(R.id.btn_actionbar_left);
        if (lb != null) {
            lb.setVisibility(View.INVISIBLE);
            lb.setText(null);
            lb.setOnClickListener(null);
        }
    }

    public void setLeftButtonText(int resId, View.OnClickListener ol) {
        setLeftButtonText(getString(resId), ol);
    }

    public void setLeftButtonText(CharSequence text, View.OnClickListener ol) {
        setLeftButton(text, null, ol);
    }
    
    /**
     * The image button and the text button share the left slot, so showing one sets the other to
     * GONE; setLeftButton does the reverse.
     */
    public void setLeftButtonImage(int resId , View.OnClickListener ol){
    	ImageButton ibtnL = (ImageButton) findViewById(R.id.ibtn_actionbar_left);
        if (ibtnL != null) {
        	ibtnL.setVisibility(View.VISIBLE);
        	ibtnL.setImageResource(resId);
        	ibtnL.setOnClickListener(ol);
        	findViewById(R.id.btn_actionbar_left).setVisibility(View.GONE);
        }
    }
    
    public void setLeftButton(CharSequence text, Drawable drawable, View.OnClickListener ol) {
        Button lb = (Button) findViewById(R.id.btn_actionbar_left);
        if (lb != null) {
            lb.setText(text);
            lb.setVisibility(View.VISIBLE);
            if (drawable != null) {
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                // given its own minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lb.setCompoundDrawables(drawable, null, null, null);
            } else {
                lb.setCompoundDrawables(null, null, null, null);
            }
            lb.setOnClickListener(ol);
            findViewById(R.id.ibtn_actionbar_left).setVisibility(View.GONE);
        }
    }
    
    public void setRightButton(int res, View.OnClickListener ol) {
        setRightButton(getString(res), ol);
    }

    public void setRightButton(String label, View.OnClickListener ol) {
        Button rb = (Button) findViewById(R.id.btn_actionbar_right);
        if (rb != null) {
            rb.setVisibility(View.VISIBLE);
            rb.setText(label);
            rb.setOnClickListener(ol);
            findViewById(R.id.ibtn_actionbar_right).setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike the String overload, this one does not change the right image button's visibility.
     * The drawable goes on the right side of the text, not the left.
     */
    public void setRightButton(CharSequence text, Drawable drawable, View.OnClickListener ol) {
        Button rb = (Button) findViewById(R.id.btn_actionbar_right);
        if (rb != null) {
            rb.setText(text);
            rb.setVisibility(View.VISIBLE);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rb.setCompoundDrawables(null, null, drawable, null);
            } else {
                rb.setCompoundDrawables(null, null, null, null);
            }
            rb.setOnClickListener(ol);
        }
    }
    
    public void setRightButton(int res, int size, View.OnClickListener ol){
        setRightButtonSpecial(getString(res), size, ol);
    }
    
	/**
	 * size is read in dip, so a value of 16 gives text 16 dp high whatever the screen density.
	 */
	public void setRightButtonSpecial(String label, int size
			,View.OnClickListener ol) {
        Button rb = (Button) findViewById(R.id.btn_actionbar_right);
        if (rb != null) {
            rb.setVisibility(View.VISIBLE);
            rb.setText(label);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
            rb.setOnClickListener(ol);
            findViewById(R.id.ibtn_actionbar_right).setVisibility(View.GONE);
        }
    }
	
	public void setRightButtonImage(int resId , View.OnClickListener ol){
    	ImageButton ibtnR = (ImageButton) findViewById(R.id.ibtn_actionbar_right);
        if (ibtnR != null) {
        	ibtnR.setVisibility(View.VISIBLE);
        	ibtnR.setImageResource(resId);
        	ibtnR.setOnClickListener(ol);
        	findViewById(R.id.btn_actionbar_right).setVisibility(View.GONE);
        }
    }
	
    public void hideRightButton() {
        Button rb = (Button) findViewById(R.id.btn_actionbar_right);
        if (rb != null) {
            rb.setVisibility(View.INVISIBLE);
            rb.setText(null);
            rb.setOnClickListener(null);
        }
    }
    
    public void hideRightImageButton() {
    	ImageButton rb = (ImageButton) findViewById(R.id.ibtn_actionbar_right);
        if (rb != null) {
            rb.setVisibility(View.INVISIBLE);
            rb.setOnClickListener(null);
        }
    }
    
    public Button getRightButton() {
    	return (Button) findViewById(R.id.btn_actionbar_right);
    }
    
    public void setActionBarTitle(int res) {
        setActionBarTitle(getString(res), null);
    }
    public void setActionBarTitle(String title) {
        setActionBarTitle(title, null);
    }
    
    /**
     * This inflates a fresh bar layout, so it undoes any earlier button setup. Set the left and
     * right buttons after calling it. It also always wires the left button to onBackPressed.
     */
    public void setActionBarTitle(String title, Drawable drawable) {
    	View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_customized, null); // 加载自定义视图
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT 
        		, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getSupportActionBar().setCustomView(customNav, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    	TextView ttv = (TextView) findViewById(R.id.title_actionbar);
        if (ttv != null) {
            ttv.setVisibility(View.VISIBLE);
            if (drawable != null)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // This is called even when drawable is null, which clears any drawable left over from
            // before.
            ttv.setCompoundDrawables(null, null, drawable, null);
            ttv.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium));
            ttv.setText(title);
        }
        
        Button lb = (Button) findViewById(R.id.btn_actionbar_left);
        if (lb != null) {
            lb.setVisibility(View.VISIBLE);
   			lb.setOnClickListener(new View.OnClickListener() {
   				@Override
   				public void onClick(View v) {
   					onBackPressed();
   				}
   			});
        }
    }
    
    public void setOnTitleClickListener(android.view.View.OnClickListener ol){
    	TextView ttv = (TextView) findViewById(R.id.title_actionbar);
        if (ttv != null) {
        	ttv.setOnClickListener(ol);
        }
    }

    
    public View getActionView(){
    	return getSupportActionBar().getCustomView();
    }
    
    /**
     * The swipe distance is one third of the screen width. For example, a screen 1080 px wide
     * gives 1080/3 = 360, so a fling must move more than 360 px to the right.
     */
    public void init() {
    	//初始化通用工具类
    	CommonUtil.context = this;
    	// The image size cap comes from the list row height resource. Images fade in only when
    	// UIUtils.hasHoneycombMR1() returns true.
    	mImageLoader = new ImageLoader(this, android.R.color.transparent)
				.setMaxImageSize(getResources().getDimensionPixelSize(R.dimen.list_prefered_height))
				.setFadeInImage(UIUtils.hasHoneycombMR1());
    	//初始化滑动事件
    	SWIPE_MIN_DISTANCE = CommonUtil.widthPixels(this)/3;
    	gestureDetector = new GestureDetector(this,new MyGestureDetector());
    }
    
    @Override
	public void finish() {
    	// otherActions is an empty hook. Subclasses run their closing work here before the
    	// activity finishes.
    	otherActions();
    	super.finish();
		// This is called after super.finish() so that it sets the exit animation for this closing
		// screen.
		overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
	}
    
    public void otherActions() {
    	
    }
    
	@Override
	public void startActivityForResult(Intent intent, int requestCode,Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	/**
	 * One dialog is kept for the activity and reused by every request. Each call only passes the
	 * new handler to it through initParam.
	 */
	public void LoadingDialog(AbstractDataHandler handler){
		if (progressDialog == null)
			progressDialog = new MyProgressDialog(this);
		progressDialog.initParam(handler, progressDialog);
	}
	
	protected void LoadingDialog(List<AbstractDataHandler> handler){
		if (progressDialog == null)
			progressDialog = new MyProgressDialog(this);
		progressDialog.initParams(handler, progressDialog);
	}
	
	private MyProgressDialog progressDialog;
	
	/**
	 * This needs a LoadingDialog call first, because that call creates progressDialog.
	 */
	public void notifyProgressBar(AbstractDataHandler handler) {

		progressDialog.notifyProgressBar(handler);
	}
	
	/**
	 * The dialog is opened before the request is sent. Each callback first notifies the dialog
	 * with the same handler, so it can match that request. Only then is the listener called.
	 */
	public void requestNetworkData(final Activity activity,String url,Map<String, Object> param,boolean isPost,final OnResultListener listener) {
		final AbstractDataHandler handler = DataHelper.getDataHandler();//网络请求类
		LoadingDialog(handler);
		handler.handleRequest(url,param,isPost,new DataCallBack() {
			@Override
			public void onSucceed(JSONObject json, String msg) {
				notifyProgressBar(handler);
				// An exception thrown by the listener while it handles a successful answer is
				// printed and dropped. The dialog has already been notified.
				try {
					listener.onSucceed(json,msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int errorId, String msg) {
				notifyProgressBar(handler);
				// The toast uses the activity passed in, not necessarily this one. The listener is
				// told about the error after the toast.
				CommonUtil.showToast(activity, msg, Toast.LENGTH_SHORT);
				listener.onError(errorId, msg);
			}
		});
	}
	
	/**
	 * onSucceed may throw, and requestNetworkData catches it. onError is declared without checked
	 * exceptions.
	 */
	public interface OnResultListener{
		public void onSucceed(JSONObject json,String msg) throws Exception;
		
		public void onError(int errorId,String msg);
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {  
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                float velocityY) {  
            try {    
                // left to right swipe  
                if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE  
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	onBackPressed();
                    return true;  
                }
			} catch (Exception e) {
				// nothing  
			}
			return false;
        }
    }
    
	 /**
	  * A null intent gives an empty Bundle. Otherwise the data Uri is stored under "_uri" and
	  * every extra is copied in, so a fragment gets the same values its activity received.
	  */
	 public static Bundle intentToFragmentArguments(Intent intent) {
	        Bundle arguments = new Bundle();
	        if (intent == null) {
	            return arguments;
	        }

	        final Uri data = intent.getData();
	        if (data != null) {
	            arguments.putParcelable("_uri", data);
	        }

	        final Bundle extras = intent.getExtras();
	        if (extras != null) {
	            arguments.putAll(intent.getExtras());
	        }

	        return arguments;
	    }
	 
	 public ImageLoader getImageLoaderInstance() {
			return mImageLoader;
		}
	 
	 /**
	  * The dialog is created lazily, so call LoadingDialog before this. The listener is attached
	  * to the shared dialog, so it also fires when later requests dismiss it.
	  */
	 public void setProgressDialogOnDismissListener(final DismissListener listener) {
		 progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.execute();
				
			}
		});
	 }
	 public void registerMessageReceiver() {
		 mMessageReceiver = new MessageReceiver();
		 IntentFilter filter = new IntentFilter();
		 // 1000 is the highest priority that IntentFilter documents for ordered broadcasts, so
		 // this receiver comes before lower-priority ones.
		 filter.setPriority(1000);
		 filter.addAction(MESSAGE_RECEIVED_ACTION);
		 registerReceiver(mMessageReceiver, filter);
		}

		public class MessageReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("tag", "推送");
				// Intents with any other action are ignored.
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String messge = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);
					StringBuilder showMsg = new StringBuilder();
					showMsg.append("message : " + messge + "\n");
					if (!TextUtils.isEmpty(extras)) {
						showMsg.append("extras : " + extras + "\n");
					}
					//有需要可以发送广播，然后通知ui

				}
			}
		}
		
		public interface DismissListener {
			public void execute();
		}
}
