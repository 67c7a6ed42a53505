/*
 * Form for adding a new address or, in manage mode, editing or deleting an existing one. The
 * region is picked through three chained NotifyDatePickActivity screens (province, city, area),
 * whose options come from the Province tree downloaded in initData, and the street part is typed
 * into inputView. Submitting checks both fields, joins region text and street into one address
 * string, and sends it to the add or update URL through processAddress; goAddress then returns
 * that string to the caller and closes. In manage mode, isModify decides whether the region codes
 * come from the new pick or from the stored Address.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.bean.Address;
import com.melrivel.mobile.client.bean.Area;
import com.melrivel.mobile.client.bean.City;
import com.melrivel.mobile.client.bean.Province;
import com.melrivel.mobile.client.common.NotifyDatePickActivity;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.Constant;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity {

    /**
     * Shows the region text; it is filled from addressData in manage mode or by the area pick, and
     * it is what the first submit check tests.
     */
    private TextView textView;
    private EditText inputView;
    private Button button;
    
    /**
     * Set only in manage mode, from the intent; the delete and update paths read its aid and
     * stored region codes.
     */
    private Address addressData;
    /**
     * The region tree: provinces holding City arrays that hold Area arrays. It is empty until the
     * download succeeds and is then replaced as a whole.
     */
    private List<Province> list;
    
    /**
     * Indices into list and its nested City and Area arrays, taken from the picker results once
     * the area step completes. The province and city picked on the way wait in pickedProvince and
     * pickedCity, so that a pick cancelled part way keeps the last complete one.
     */
    private int provinceIndex;
    private int cityIndex;
    private int areaIndex;
    private int pickedProvince;
    private int pickedCity;
    /**
     * Becomes true once a full province-city-area pick finishes. It stays false in manage mode
     * until then, so the stored region codes are resent unchanged.
     */
    private boolean isModify;
    /** 参数Type */
    public static String PARAMS_TYPE = "params_type";
    /** Type: 选择地址 */
    public static int   PARAMS_TYPE_CHOOSE = 0;
    /** Type: 地址管理 */
    public static int   PARAMS_TYPE_MANAGE = 1;
    
    @Override
    public void initView() {
        setContentView(R.layout.address_add);
        
        textView = (TextView)findViewById(R.id.address_add_tv);
        inputView = (EditText) findViewById(R.id.address_add_input);
        button = (Button)findViewById(R.id.address_add_btn);
    }

    @Override
    public void setupActionBar() {
    }

    @Override
    public void initData() {
    	int type = getIntent().getIntExtra(PARAMS_TYPE, PARAMS_TYPE_CHOOSE);
    	if (AddressAddActivity.PARAMS_TYPE_MANAGE == type) {
    		setActionBarTitle(R.string.address_modify_title);
    		
    		// Only manage mode gets the delete button, because deletion needs the aid from
    		// addressData.
    		setRightButton(getString(R.string.public_btn_del),  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delAddress();
				}
			});
    		
    		button.setText(getString(R.string.addressmgr_modify));
    		
    		// Needs the serialized Address under Constant.SER_KEY, which AddressActivity
    		// puts there before opening this screen in manage mode.
    		addressData = (Address) getIntent().getExtras().getSerializable(Constant.SER_KEY);
    		// Names are joined with no separators, the same way the area pick builds the text, so
    		// an unchanged region shows the same form either way.
    		textView.setText(addressData.getAddress_province_name() + addressData.getAddress_city_name() + addressData.getAddress_area_name());
    		inputView.setText(addressData.getAddress());
    		
    	} else {
    		setActionBarTitle(R.string.address_add_title);
    		button.setText(getString(R.string.public_btn_sure));
    	}
    	
    	// Until the response arrives, tapping the region opens the province picker with an empty
    	// option array.
    	list = new ArrayList<Province>();
        
        getAddressData();
    }
    
    private void getAddressData() {
		OnResultListener l = new OnResultListener() {

			@Override
			public void onSucceed(JSONObject reseponseJson, String msg) throws Exception {
				list = JsonDataApi.jsonToList(reseponseJson.getJSONArray("address_json_data"), Province.class);
			}

			@Override
			public void onError(int code, String msg) {
			}
		};
		
		// Sent with no parameters; onError is empty, so a failed download leaves list empty.
		this.requestNetworkData(this, AbstractDataHandler.URL_GET_ADDRESSS_DATA, null, false, l);
		
	}
    
    private void delAddress() {
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
        // The aid identifies which stored address the server deletes.
        params.put("aid", this.addressData.getAid());
        OnResultListener l = new OnResultListener() {

    		@Override
    		public void onSucceed(JSONObject reseponseJson, String msg) throws Exception {
				CommonUtil.showToast(AddressAddActivity.this, msg, Toast.LENGTH_LONG);
				// RESULT_OK with no data makes AddressActivity reload its list (UPATE_ADDRESS).
				AddressAddActivity.this.setResult(RESULT_OK);
				AddressAddActivity.this.finish();
    		}

    		@Override
    		public void onError(int code, String msg) {
    		}
    		
    	};
    	this.requestNetworkData(this, AbstractDataHandler.URL_DEL_USER_ADDRESS_DATA, 
    			params, true, l);
    }

    @Override
    public void setListener() {
        findViewById(R.id.address_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The region is checked before the street, so when both are empty only the region
            	// hint is shown.
            	if (textView.getText().toString().trim().isEmpty()) {
            		CommonUtil.showToast(AddressAddActivity.this, 
            				AddressAddActivity.this.getString(R.string.address_add_hint), 
            				Toast.LENGTH_SHORT);
            	} else if (inputView.getText().toString().trim().isEmpty()) {
            		CommonUtil.showToast(AddressAddActivity.this, 
            				AddressAddActivity.this.getString(R.string.address_add_input_hint), 
            				Toast.LENGTH_SHORT);
            	} else {
            		// Both parts are trimmed and joined with no separator: region "ABC" and street
            		// " 5 Main St " give "ABC5 Main St".
            		String address = textView.getText().toString().trim() + inputView.getText().toString().trim();
            		
            		Map<String, Object> params = new HashMap<String, Object>();
            		int type = getIntent().getIntExtra(PARAMS_TYPE, PARAMS_TYPE_CHOOSE);
            		if (AddressAddActivity.PARAMS_TYPE_MANAGE == type) {
            			params.put("user_mobile", SharePreferenceUtils.readAccountInfo(AddressAddActivity.this, "preferences_user_mobile"));
            			if (isModify) {
            				// These indices point into list as it stood when the pick finished, so
            				// list must not be replaced between picking and submitting.
            				params.put("address_province", list.get(provinceIndex).getVal());
                			params.put("address_city", list.get(provinceIndex).getList_data()[cityIndex].getVal());
                			params.put("address_area", list.get(provinceIndex).getList_data()[cityIndex].getList_data()[areaIndex].getVal());
            			} else {
            				// No new pick was made, so the codes stored in addressData are sent
            				// back unchanged.
            				params.put("address_province", addressData.getAddress_province());
                			params.put("address_city", addressData.getAddress_city());
                			params.put("address_area", addressData.getAddress_area());
            			}
            			
            			params.put("address", inputView.getText().toString().trim());
            			params.put("address_data", address);
            			// The aid tells the update request which stored address to overwrite.
            			params.put("aid", addressData.getAid());
            			processAddress(AbstractDataHandler.URL_UPDATE_USER_ADDRESS_DATA, params, address);
            		} else {
            			params.put("user_mobile", SharePreferenceUtils.readAccountInfo(AddressAddActivity.this, "preferences_user_mobile"));
            			// Add mode always reads the picked indices. In this code textView is
            			// filled only by the area step in add mode, so the empty-region check
            			// above stops a submission before any pick has set them.
            			params.put("address_province", list.get(provinceIndex).getVal());
            			params.put("address_city", list.get(provinceIndex).getList_data()[cityIndex].getVal());
            			params.put("address_area", list.get(provinceIndex).getList_data()[cityIndex].getList_data()[areaIndex].getVal());
            			params.put("address", inputView.getText().toString().trim());
            			params.put("address_data", address);
            			processAddress(AbstractDataHandler.URL_ADD_USER_ADDRESS_DATA, params, address);
            		}
            	}
            }
        });
        
        textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AddressAddActivity.this, NotifyDatePickActivity.class);
        		it.putExtra("param_title", AddressAddActivity.this.getString(R.string.address_add_title));
        		// Names keep list order, so the index the picker returns is also the position in
        		// list.
        		String[] arrStr = new String[list.size()];
        		for(int i = 0; i < list.size(); i++) {
        			arrStr[i] = list.get(i).getName();
        		}
        		it.putExtra("param_option_array", arrStr);
        		startActivityForResult(it, CHOOSE_PROVINCE);
			}
        });
    }
    
    /**
     * Sends the add or update request, then closes through goAddress with the joined address text.
     */
    private void processAddress (String url, Map<String, Object> params, final String address) {
		OnResultListener l = new OnResultListener() {

			@Override
			public void onSucceed(JSONObject reseponseJson, String msg)
					throws Exception {
				goAddress(address);
			}

			// A failed request also closes the screen through goAddress, returning the same
			// address text as a success would.
			@Override
			public void onError(int code, String msg) {
				goAddress(address);
			}
			
		};
		this.requestNetworkData(this, url, 
        		params, true, l);
	}
    
    /**
     * RESULT_OK with the text makes AddressActivity forward it for ADD_ADDRESS, or just reload its
     * list for UPATE_ADDRESS.
     */
    private void goAddress(String address) {
    	Intent itResult = new Intent();
        // Uses AddressActivity's key so that screen can forward the data as its own result for
        // ADD_ADDRESS.
        itResult.putExtra(AddressActivity.PARAMS_ADDRESS, address);
        AddressAddActivity.this.setResult(RESULT_OK, itResult);
        AddressAddActivity.this.finish();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// province (CHOOSE_PROVINCE) -> city (CHOOSE_CITY) -> area (CHOOSE_AREA) picking chain
    	switch (requestCode) {
		case CHOOSE_PROVINCE:
			if (RESULT_OK == resultCode) {
				Intent itCity = new Intent(AddressAddActivity.this, NotifyDatePickActivity.class);
				Bundle bundle = data.getExtras();
				// Must be set before CHOOSE_CITY runs, since the city names and the later lookups
				// depend on it.
				pickedProvince = bundle.getInt("param_current_index");
				// The city names shown next are taken from the province just picked, in array
				// order, so the returned city index matches this array.
				City[] arr= list.get(pickedProvince).getList_data();
				itCity.putExtra("param_title", AddressAddActivity.this.getString(R.string.address_add_title));
				String[] arrStr = new String[arr.length];
				for(int i = 0; i < arr.length; i ++) {
					arrStr[i] = arr[i].getName();
				}
				itCity.putExtra("param_option_array", arrStr);
				
				// CHOOSE_CITY opens only if the province pick returned RESULT_OK. The same holds for
				// CHOOSE_AREA after the city pick.
				AddressAddActivity.this.startActivityForResult(itCity, CHOOSE_CITY);
			}
			break;
		case CHOOSE_CITY:
			if (RESULT_OK == resultCode) {
				Intent itArea = new Intent(AddressAddActivity.this, NotifyDatePickActivity.class);
				Bundle bundle = data.getExtras();
				pickedCity = bundle.getInt("param_current_index");
				// Uses both pending picks to find the area array; cancelling the city picker
				// leaves pickedCity as it was and opens no area picker.
				Area[] arr =list.get(pickedProvince).getList_data()[pickedCity].getList_data();
				itArea.putExtra("param_title", AddressAddActivity.this.getString(R.string.address_add_title));
				String[] arrStr = new String[arr.length];
				for(int i = 0; i < arr.length; i ++) {
					arrStr[i] = arr[i].getName();
				}
				
				itArea.putExtra("param_option_array", arrStr);
								
				AddressAddActivity.this.startActivityForResult(itArea, CHOOSE_AREA);
			}
			break;
		case CHOOSE_AREA:
			if (RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				// The pending picks are copied only here. Example: a pick of province 2 and city 0
				// followed by a cancelled area step leaves the previous provinceIndex, cityIndex
				// and areaIndex in place, along with the text that matches them.
				provinceIndex = pickedProvince;
				cityIndex = pickedCity;
				areaIndex = bundle.getInt("param_current_index");
				textView.setText(list.get(provinceIndex).getName() +
						list.get(provinceIndex).getList_data()[cityIndex].getName() +
						list.get(provinceIndex).getList_data()[cityIndex].getList_data()[areaIndex].getName());
				// From now on, a submit in manage mode sends the new codes instead of those in
				// addressData.
				isModify = true;
			}
			break;

		default:
			// Request codes outside the picking chain go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
