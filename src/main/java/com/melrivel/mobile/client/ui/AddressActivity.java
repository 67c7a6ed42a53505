/*
 * Shows the user's saved addresses, fetched from the server for the mobile number in the stored
 * account info, in either choose or manage mode, read from the PARAMS_TYPE extra with choose as
 * the default. initView creates the list and footer, and initData and setListener use them, so
 * initView must run first. initData sets the title, attaches the footer and requests the list; a
 * successful response reaches applyData, which binds a new adapter and the item taps. In choose
 * mode a tap returns that entry's address text to the caller and closes; in manage mode it opens
 * AddressAddActivity to edit the entry.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.AddressAdapter;
import com.melrivel.mobile.client.bean.Address;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.Constant;
import com.melrivel.mobile.client.util.SharePreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private View footer;
    
    public static String PARAMS_ADDRESS = "params_address";
    /** 参数Type */
    public static String PARAMS_TYPE = "params_type";
    /** Type: 选择地址 */
    public static int   PARAMS_TYPE_CHOOSE = 0;
    /** Type: 地址管理 */
    public static int   PARAMS_TYPE_MANAGE = 1;
    
    @Override
    public void initView() {
        setContentView(R.layout.address_choose);
        
        // Inflated with no parent; initData attaches it as the list footer, and setListener makes
        // it open the add screen.
        footer = getLayoutInflater().inflate(R.layout.address_choose_footer, null);
        listView = (PullToRefreshListView) findViewById(R.id.address_add_lv);
    }

    @Override
    public void setupActionBar() {
    }

    @Override
    public void initData() {
    	int type = getIntent().getIntExtra(PARAMS_TYPE, PARAMS_TYPE_CHOOSE);
    	if (AddressActivity.PARAMS_TYPE_MANAGE == type) {
    		setActionBarTitle(R.string.addressmgr_title);
    		// The add footer stays attached but is hidden in manage mode, so adding is offered
    		// only when choosing.
    		footer.setVisibility(View.GONE);
    	} else {
    		setActionBarTitle(R.string.address_choose_title);
    	}
    	listView.getRefreshableView().addFooterView(footer);
        
        getAddressList();
    }

    private void getAddressList () {
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
        BaseActivity.OnResultListener l = new BaseActivity.OnResultListener() {

			@Override
			public void onSucceed(JSONObject reseponseJson, String msg) throws Exception {
				// Each element of the "address_list" array becomes one Address, in response order,
				// and that order is the order shown.
				List<Address> addresses = JsonDataApi.jsonToList(reseponseJson.getJSONArray("address_list"), Address.class);
				applyData(addresses);
			}

			@Override
			public void onError(int code, String msg) {
			}
			
		};
        // onError is empty, so after a failed request the list keeps whatever adapter it already
        // had.
        this.requestNetworkData(this, AbstractDataHandler.URL_GET_USER_ADDRESS_LIST, 
        		params, true, l);
    }
    
    @Override
    public void setListener() {
    	footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent it = new Intent(AddressActivity.this, AddressAddActivity.class);
            	it.putExtra(AddressAddActivity.PARAMS_TYPE, 
            			getIntent().getIntExtra(AddressActivity.PARAMS_TYPE, AddressActivity.PARAMS_TYPE_CHOOSE));
                // ADD_ADDRESS is matched in onActivityResult, so both places must change
                // together.
                startActivityForResult(it, ADD_ADDRESS);
            }
        });
    	
    	listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Only the list is loaded again; the title and the footer are already in place.
            	getAddressList();
				// The refresh indicator closes on a fixed 500 ms timer that does not depend on the
				// response arriving.
				new Handler().postDelayed(new Runnable() {	
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500);
			}
        });
    }
    
    /**
     * Each successful load builds a new adapter and a new click listener, replacing the previous
     * ones, so positions always match the latest data.
     */
    private void applyData(List<Address> list) {
    	final AddressAdapter adapter = new AddressAdapter(AddressActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// position is shifted by one for the pull-to-refresh header
            	Address addr = adapter.getItem(position - 1);
            	
            	// The mode is read from the launching intent on every tap, so it always matches
            	// the mode used in initData.
            	if (AddressActivity.PARAMS_TYPE_CHOOSE == getIntent().getIntExtra(PARAMS_TYPE, PARAMS_TYPE_CHOOSE)) {
            		Intent itResult = new Intent();
                    // Only the address_data string goes back to the caller, not the whole Address
                    // object.
                    itResult.putExtra(AddressActivity.PARAMS_ADDRESS, addr.getAddress_data());
                    AddressActivity.this.setResult(RESULT_OK, itResult);
                    AddressActivity.this.finish();
                    
            	} else {
            		Intent it = new Intent(AddressActivity.this, AddressAddActivity.class);
                	it.putExtra(AddressAddActivity.PARAMS_TYPE,
                			getIntent().getIntExtra(AddressActivity.PARAMS_TYPE, AddressActivity.PARAMS_TYPE_MANAGE));
                	Bundle bundle = new Bundle();
                    // The key Constant.SER_KEY must match the one AddressAddActivity reads
                    // with getSerializable.
                    bundle.putSerializable(Constant.SER_KEY, addr);
                    
                    it.putExtras(bundle);
                    
            		startActivityForResult(it, UPATE_ADDRESS);
            	}
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ADD_ADDRESS is the add screen opened from the footer. Its result holds the new address
        // text under PARAMS_ADDRESS and is passed straight back to this screen's caller.
        if (requestCode == ADD_ADDRESS && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            this.finish();
        } else if (requestCode == UPATE_ADDRESS && resultCode == RESULT_OK) {
        	// UPATE_ADDRESS returns from editing or deleting an entry, so the list is reloaded and
        	// this screen stays open.
        	getAddressList();
        } else {
            // Any other request code, or any result that is not RESULT_OK, goes to the base class
            // unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
