/*
 * Binds each order in the list to a row that shows its type, dates, state, cleaner name, payment
 * state, code and price, plus one action button whose text, colours and enabled state depend on
 * the numeric order state code. Clicks on the button, on the row and on the head image are sent
 * either to the onOptionclickListener set by the caller or to AuntDetailsActivity. The holder
 * field is shared: getTheView sets it for the row being bound, and setButtonStyle then styles that
 * row's button. Work duration and start and end times are parsed from "yyyy-MM-dd HH:mm:ss"
 * strings by the private helpers at the end.
 */
package com.melrivel.mobile.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.base.DataAdapter;
import com.melrivel.mobile.client.bean.OrderInfo;
import com.melrivel.mobile.client.ui.AuntDetailsActivity;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class OrderInfosAdapter extends DataAdapter<OrderInfo>{
	
	/**
	 * Holds the holder of the row getTheView is binding at the moment, so setButtonStyle must only
	 * be called after getTheView has assigned it for the same row.
	 */
	ViewHolder holder = null;
	/**
	 * Receives the cancel, pay, comment and row clicks; it must be set with setListener before any
	 * of those clicks can happen, since the handlers call it without a null check.
	 */
	private onOptionclickListener listener;
	
	/**
	 * Passed unchanged, with lng, to AuntDetailsActivity when the head image is tapped; if the
	 * setters were never called, null is sent.
	 */
	private String lat;
    private String lng;
    
    public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public OrderInfosAdapter(Context ctx, List<OrderInfo> objects) {
		super(ctx, objects);
	}

	@Override
	public View getTheView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			holder = new ViewHolder();
			// The adapter's context must be an Activity for its inflater, and it must also be a
			// BaseActivity for the image loader used further down.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.order_item_style, null);
			holder.headView = (ImageView) convertView.findViewById(R.id.ordermgr_iv);
			holder.orderType = (TextView) convertView.findViewById(R.id.ordermgr_type);
			holder.orderDate = (TextView) convertView.findViewById(R.id.ordermgr_date);
			holder.orderState = (TextView) convertView.findViewById(R.id.home_order_state);
			holder.auntName = (TextView) convertView.findViewById(R.id.ordermgr_name);
			holder.startTime = (TextView) convertView.findViewById(R.id.ordermgr_starttime);
			holder.endTime = (TextView) convertView.findViewById(R.id.ordermgr_endtime);
			holder.distance = (TextView) convertView.findViewById(R.id.ordermgr_distance);
			holder.payResult = (TextView) convertView.findViewById(R.id.ordermgr_result);
			holder.orderId = (TextView) convertView.findViewById(R.id.ordermgr_id);
			holder.balance = (TextView) convertView.findViewById(R.id.ordermgr_balance);
			holder.cancelBt = (Button) convertView.findViewById(R.id.ordermgr_btn);
			holder.flag = (ImageView) convertView.findViewById(R.id.ordermgr_iv_flag);
			
			holder.cancelBt.setTag(position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so that the click listeners created below capture the order bound to this
		// row.
		final OrderInfo info = getItem(position);
		holder.orderType.setText(info.getOrder_type());
		// Only the exact type literal 日常打扫 gets the normal colour; every other type, including an
		// empty one, gets the month colour.
		holder.orderType.setTextColor(("日常打扫".equals(info.getOrder_type())) ? context.getResources().getColor(R.color.order_list_type_normal) : context.getResources().getColor(R.color.order_list_type_month));
		holder.orderDate.setText(context.getString(R.string.ordermanage_txt_date, info.getOrder_date()));
		holder.orderState.setText(Html.fromHtml(CommonUtil.setInfoColor(context, info.getOrder_state(), R.string.global_green)));
		holder.auntName.setText(info.getAunt_name());
		holder.payResult.setText(context.getString(R.string.ordermanage_txt_payresult, " "+info.getPay_state()));
		
		// Only state codes 10 and 2 show the computed duration and the HH:mm start and end times;
		// the formatted strings are filled with " 暂无" for every other code.
		if (info.getOrder_state_code() == 10 || info.getOrder_state_code() == 2){
			holder.distance.setText(context.getString(R.string.ordermanage_txt_distance, 
					getworkingHours(info.getOrder_start_time(), info.getOrder_end_time())));
			holder.startTime.setText(context.getString(R.string.ordermanage_txt_starttime, formatDate(info.getOrder_start_time())));
			holder.endTime.setText(context.getString(R.string.ordermanage_txt_endtime, formatDate(info.getOrder_end_time())));
		}else{//其他状态下不显示这些信息
			holder.startTime.setText(context.getString(R.string.ordermanage_txt_starttime, " 暂无"));
			holder.endTime.setText(context.getString(R.string.ordermanage_txt_endtime, " 暂无"));
			holder.distance.setText(context.getString(R.string.ordermanage_txt_distance, " 暂无"));
		}
		holder.orderId.setText(info.getOrder_code());
		holder.balance.setText(context.getString(R.string.ordermanage_txt_balance, Double.valueOf(info.getOrder_price())));
		
		//按钮状态的设置
		if (info.getOrder_state_code() == 10){
			// For state code 10, an is_dian_ping of "1" gives a disabled grey finish button; any
			// other value, including null, gives an enabled blue comment button.
			if ("1".equals(info.getIs_dian_ping())){//订单评论状态：1为已点评，其他为待点评
				holder.cancelBt.setEnabled(false);
				setButtonStyle(R.string.ordermanage_btn_finish, R.color.order_list_gray_txt, R.color.order_list_gray);
			}else{
				holder.cancelBt.setEnabled(true);
				setButtonStyle(R.string.ordermanage_btn_comment, android.R.color.white, R.color.order_list_comment_blue);
			}
		}else if (info.getOrder_state_code() == 20){
			holder.cancelBt.setEnabled(true);
			setButtonStyle(R.string.ordermanage_btn_del, android.R.color.white, R.color.global_red);
		}else if (info.getOrder_state_code() == 2){
			if ("1".equals(info.getShow_pay_btn())){//是否显示去支付的标识：1为显示
				holder.cancelBt.setEnabled(true);
				setButtonStyle(R.string.ordermanage_btn_pay, android.R.color.white, R.color.global_green);
			}else{
				holder.cancelBt.setEnabled(false);
				setButtonStyle(R.string.ordermanage_btn_pay_success, R.color.order_list_gray_txt, R.color.order_list_gray);
			}
		}else if (info.getOrder_state_code() == 3){
			holder.cancelBt.setEnabled(false);
			setButtonStyle(R.string.ordermanage_btn_cleaning, R.color.order_list_gray_txt, R.color.order_list_gray);
		}else{
			// Every state code not matched above, such as 0 or 1, gets an enabled red cancel
			// button.
			holder.cancelBt.setEnabled(true);
			setButtonStyle(R.string.ordermanage_btn_cancel, android.R.color.white, R.color.global_red);
		}
		
		//如果是包月保洁就出现特殊标签
		if ("包月保洁".equals(info.getOrder_type())){
			// Both branches set the visibility because a recycled row may still hold the previous
			// order's setting; INVISIBLE keeps the flag's layout space.
			holder.flag.setVisibility(View.VISIBLE);
		}else{
			holder.flag.setVisibility(View.INVISIBLE);
		}
		
		// A new listener replaces the recycled one on each bind, so the handler acts on this row's
		// order. Codes below 2 and code 20 call onCancel, code 2 calls onPay, and code 10 calls
		// onComment only when the order has not been reviewed; any other code does nothing.
		holder.cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info.getOrder_state_code() < 2){
					listener.onCancel(info);
				}
				if (info.getOrder_state_code() == 2){
					listener.onPay(info);
				}
				if (info.getOrder_state_code() == 10){
					if (!"1".equals(info.getIs_dian_ping())){
						listener.onComment(info);
					}
				}
				if (info.getOrder_state_code() == 20){
					listener.onCancel(info);
				}
			}
		});
		
		// Only a row whose type is the literal 包月保洁 reports a row click; a tap on any other row is
		// swallowed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("包月保洁".equals(info.getOrder_type())){
					listener.onClick(info);
				}
			}
		});
		
		// getImg_url must not be null here; an empty URL shows the bundled placeholder instead of
		// a network load.
		if (!info.getImg_url().isEmpty()){
			((BaseActivity)context).getImageLoaderInstance().get(info.getImg_url(), holder.headView);
		}else{
			holder.headView.setImageResource(R.drawable.nearby_item_img);
		}
        // Opens the cleaner's detail screen with the order's aunt code and the coordinates given
        // through setLat and setLng.
        holder.headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(context, AuntDetailsActivity.class);
                intent.putExtra(AuntDetailsActivity.PARAMS_AUNT_CODE, info.getAunt_code());
                intent.putExtra(AuntDetailsActivity.PARAMS_LAT, lat);
                intent.putExtra(AuntDetailsActivity.PARAMS_LNG, lng);
                context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Styles the button of the shared holder field, so it has to run inside getTheView after
	 * holder is set for the current row. The three arguments are resource ids, not colour values.
	 */
	private void setButtonStyle(int text, int textcolor, int bg){
		holder.cancelBt.setText(context.getString(text));
		holder.cancelBt.setTextColor(context.getResources().getColor(textcolor));
		holder.cancelBt.setBackgroundColor(context.getResources().getColor(bg));
	}
	
	/**
	 * Caches the row's child views in the row's tag, so that findViewById runs only when a row is
	 * inflated.
	 */
	public static final class ViewHolder {
        ImageView headView;
        TextView orderType;//订单类型
        TextView orderDate;//下单日期
        TextView orderState;//订单状态
        TextView auntName;//阿姨姓名
        TextView startTime;//工作开始时间
        TextView endTime;//工作结束时间
        TextView distance;//服务时长
        TextView payResult;//支付情况
        TextView orderId;//订单ID
        TextView balance;//订单金额
        ImageView flag;
        Button cancelBt;//订单操作按钮
    }

	public void setListener(onOptionclickListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the screen that hosts the list; getTheView calls each method with the order
	 * of the clicked row.
	 */
	public interface onOptionclickListener{
		void onCancel(OrderInfo order);
		void onPay(OrderInfo order);
		void onComment(OrderInfo order);
		void onClick(OrderInfo order);
	}
	
	/**
	 * 获得工作时长
	 * @param startTime
	 * @param endTime
	 * @return workinghour
	 */
	private String getworkingHours(String startTime, String endTime){
		// Gives the whole minutes between the two times with a trailing space. For example,
		// 08:00:00 to 10:30:00 is 9000 seconds, which gives "150分钟 ". If either time is empty the
		// result is "", and a parse failure gives "0分钟 ".
		String workinghours = "";
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
			long seconds = getworkDuration(startTime, endTime);//有服务时长（秒）
			Log.i("long", "time:"+seconds);
			//1小时=3600秒=60分钟
			long minutes = seconds/60;
			workinghours = minutes + "分钟 ";
		}
		return workinghours;
	}
	
	/**
	 * 获得时间差(秒)
	 */
	@SuppressLint("SimpleDateFormat")
	private long getworkDuration(String startTime, String endTime){
		// Stays 0 when either time is empty or fails to parse; an end before the start gives a
		// negative count.
		long seconds = 0 ;
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				long start = sdf.parse(startTime).getTime();
				long end = sdf.parse(endTime).getTime();
				// Integer division drops any leftover milliseconds.
				seconds = (end - start) / (1000); //秒
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return seconds;
	}
	
	/**
	 * 返回格式化的时间
	 */
	private String formatDate(String date){
		// Keeps only the HH:mm part, so a time of 14:05:30 becomes "14:05". An empty string is
		// returned unchanged, a string that fails to parse becomes "-", and null is passed to
		// parse because only "" is skipped.
		if(!"".equals(date)){
			SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//转换前格式
			SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");//转换后格式
			try {
				date = sf2.format(sf1.parse(date));//将对象格式化为字符串
			} catch (ParseException e) {
				e.printStackTrace();
				date = "-";
			}
		}
		return date;
	}
	
}
