/*
 * Builds a date picker, and optionally an hour and minute picker, from wheel views inside the
 * given view. The choices are limited to a window that runs from today to fourteen days later.
 * initTime runs in both constructors and turns the current calendar into bounds for year, month,
 * day and hour. initDateTimePicker then sets the adapters, listeners and text size, and getTime
 * turns the wheel positions back into a string. The listeners and getTime share monthIndex, which
 * tells whether a day index counts from CUREET_DAY or from 1. screenheight must be set before
 * initDateTimePicker.
 */
package com.melrivel.mobile.client.ui.time;

import android.util.Log;
import android.view.View;

import com.melrivel.mobile.client.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelMain {
	
	/**
	 * Static, so initTime in either constructor changes them for every instance.
	 */
	private static int START_YEAR = 2014, END_YEAR = 2015;	
	
	/**
	 * One-based month numbers; index i on the month wheel shows START_MONTH + i.
	 */
	private int  START_MONTH, END_MONTH ;

	
	/**
	 * Days of the next month needed to reach fourteen days after today; zero or less means the
	 * window fits inside the current month.
	 */
	private int ADD_DAY ;
	
	private int CUREET_DAY;
	
	private int CUREET_HOUR;
	
	/**
	 * Stays 0 until the month wheel moves; the month listener then sets it to the offset from the
	 * month given to initDateTimePicker.
	 */
	private int monthIndex ;

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	

	private  WheelView wv_hours;
	private  WheelView wv_mins;
	private View view;
	public int screenheight;
	
	/**
	 * Decides whether the hour and minute wheels are shown and whether getTime adds a time.
	 */
	private boolean hasSelectTime;
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelMain(View view) {
		initTime();
		this.view = view;
		hasSelectTime = true;
		setView(view);
	}
	
	public WheelMain(View view, boolean hasSelectTime) {
		initTime();
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		setView(view);
	}
	
	/**
	 * 弹出日期时间选择器
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// h and m are wheel indices here, not clock values.
		initDateTimePicker(year, month, day, 0,0);
	}
	
	/**
	 * 弹出日期时间选择器
	 */
	public void initDateTimePicker(int year, int month, int day, int h , int m) {
		// month is zero-based like Calendar.MONTH, so month + 1 is looked up in these lists; a
		// month in neither list falls through to the leap-year branch.
		final String months_big[] = { "1", "3", "5", "7", "8", "10","12" };
		final String months_little[] = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(false);// 不可循环滚动
		wv_year.setLabel("年");// 添加文字
		// year must lie in START_YEAR..END_YEAR, or the index falls outside the wheel.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);		
		wv_month.setAdapter(new NumericWheelAdapter(START_MONTH, END_MONTH));
		wv_month.setCyclic(false);
		wv_month.setLabel("月");
		// Example: month 5 with START_MONTH 6 gives index 0.
		wv_month.setCurrentItem(month + 1 - START_MONTH);

		// 日
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			// In a 31-day month the window CUREET_DAY..CUREET_DAY+14 fits when CUREET_DAY is 17 or
			// less (17 + 14 = 31). Otherwise the wheel stops at 31 and the month listener gives
			// the rest as 1..ADD_DAY.
			if(CUREET_DAY <=17){
				wv_day.setAdapter(new NumericWheelAdapter(CUREET_DAY, CUREET_DAY+14));
				}
			else{
				wv_day.setAdapter(new NumericWheelAdapter(CUREET_DAY, 31));
				}
		} 
		else if (list_little.contains(String.valueOf(month + 1))) {
			// 30-day months use the same rule with a limit of 16, since 16 + 14 = 30.
			if(CUREET_DAY <=16){
				wv_day.setAdapter(new NumericWheelAdapter(CUREET_DAY, CUREET_DAY+14));
				}
			else{
				wv_day.setAdapter(new NumericWheelAdapter(CUREET_DAY, 30));
				}
		} 
		else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				if(CUREET_DAY <=15){
				wv_day.setAdapter(new NumericWheelAdapter(CUREET_DAY, CUREET_DAY+14));
				}
			else{
				wv_day.setAdapter(new NumericWheelAdapter(CUREET_DAY, 29));
				}
			else
				if(CUREET_DAY <=14){
				wv_day.setAdapter(new NumericWheelAdapter(CUREET_DAY, CUREET_DAY+14));
				}
			else{
				wv_day.setAdapter(new NumericWheelAdapter(CUREET_DAY, 28));
				}
		}

		// The days of the month that starts today, given back when that month is chosen again.
		final WheelAdapter firstMonthDays = wv_day.getAdapter();
		wv_day.setLabel("日");
		// Index 0 is today, so the day wheel opens on today.
		wv_day.setCurrentItem(0);
		wv_day.setCyclic(false);
		
		// 添加“时”
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (hasSelectTime) {
			wv_hours.setVisibility( View.VISIBLE);
			wv_mins.setVisibility( View.VISIBLE);
			// Hours start at CUREET_HOUR, so index h shows hour CUREET_HOUR + h; getTime adds
			// CUREET_HOUR back when the day index is 0.
			wv_hours.setAdapter(new NumericWheelAdapter(CUREET_HOUR, 23));// 设置"时"的显示数据
			wv_hours.setCyclic(true);// 可循环滚动
			wv_hours.setLabel("时");// 添加文字
			wv_hours.setCurrentItem(h);// 初始化时显示的数据
			// 添加“分”
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		}else {
			wv_hours.setVisibility( View.GONE);
			wv_mins.setVisibility( View.GONE);
		}
		

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing the year resets the day wheel to the whole month, starting at 1, except in
				// the month that starts today, whose days getTime counts from CUREET_DAY.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (monthIndex == 0) {
					wv_day.setAdapter(firstMonthDays);
				} else if (list_big
						.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			// monthIndex counts months from today's; getTime reads 0 as the month that starts at
			// CUREET_DAY, whose days are given back here.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Example: today is day 20 of a 30-day month 6, so ADD_DAY is 4 and the wheel
				// spans months 6..7. Picking month 7 gives newValue 1 and monthIndex 6 + 1 - 6 =
				// 1, so the day wheel becomes 1..4.
				monthIndex = START_MONTH + newValue - (month + 1);
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (monthIndex == 0) {
					wv_day.setAdapter(firstMonthDays);
				} else if (list_big.contains(String.valueOf(month_num))) {
					// Every branch other than the first month gets 1..ADD_DAY whatever its length,
					// so the window ends ADD_DAY days into the next month.
					wv_day.setAdapter(new NumericWheelAdapter(1, ADD_DAY));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, ADD_DAY));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, ADD_DAY));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, ADD_DAY));
				}
			}
		};
		
		// 添加"日"监听
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Log.i("Day", CUREET_HOUR+"");
				// On the first day item, hours begin at CUREET_HOUR; on any other day they run
				// 0..23.
				if(wv_day.getCurrentItem() != 0){
					wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
					}
				else{
					wv_hours.setAdapter(new NumericWheelAdapter(CUREET_HOUR, 23));
					}

			}
		};
		// The listeners are added only after the initial positions have been set.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);

		// 根据屏幕高度来指定选择器字体的大小
		int textSize = 0;

		if(hasSelectTime){
			// Example: screenheight 1920 gives (1920 / 120) * 3 = 48 with time wheels and (1920 /
			// 100) * 4 = 76 without them.
			textSize = (screenheight / 120) * 3;
		}else
			textSize = (screenheight / 100) * 4;

		
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;

	}
	
	
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		if (!hasSelectTime) {
			// Gives year-month-day with no zero padding. In the first month the day is CUREET_DAY
			// plus the index, for example 20 + 3 = 23; in other months it is the index plus 1.
			sb.append(wv_year.getCurrentItem() + START_YEAR).append("-").append(START_MONTH + wv_month.getCurrentItem()).append("-")
			.append(monthIndex == 0 ? (CUREET_DAY+wv_day.getCurrentItem()) : (wv_day.getCurrentItem()+1));
		}else{
			sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
					.append(START_MONTH + wv_month.getCurrentItem()).append("-")
					.append(monthIndex == 0 ? (CUREET_DAY+wv_day.getCurrentItem()) : (wv_day.getCurrentItem()+1) ).append(" ");
					// Off the first day item the hour adapter is 0..23, so the index is the hour.
					// On item 0 the hour is CUREET_HOUR plus the index, for example 9 + 2 = 11.
					// Hour and minute get a leading zero below 10.
					if(wv_day.getCurrentItem() != 0){
						sb.append((wv_hours.getCurrentItem())<10?("0"+wv_hours.getCurrentItem()):(wv_hours.getCurrentItem())).append(":")
						.append((wv_mins.getCurrentItem())<10?("0"+wv_mins.getCurrentItem()):(wv_mins.getCurrentItem())) ;
					}
						else{
							if(CUREET_HOUR + wv_hours.getCurrentItem() < 10){
								sb.append("0"+ (CUREET_HOUR + wv_hours.getCurrentItem())).append(":")
								.append((wv_mins.getCurrentItem())<10?("0"+wv_mins.getCurrentItem()):(wv_mins.getCurrentItem()));
							}else{
								sb.append(CUREET_HOUR + wv_hours.getCurrentItem()).append(":")
								.append((wv_mins.getCurrentItem())<10?("0"+wv_mins.getCurrentItem()):(wv_mins.getCurrentItem()));
							} 
					}
		}
		return sb.toString();
	}

	private void initTime() {
		    Calendar cal = Calendar.getInstance();
			CUREET_DAY = cal.get(Calendar.DATE);
			CUREET_HOUR = cal.get(Calendar.HOUR_OF_DAY);
			// 当月剩余天数不足14天时，次月需补足的天数
			ADD_DAY = 14 - (cal.getActualMaximum(Calendar.DATE) - CUREET_DAY);
			START_YEAR = cal.get(Calendar.YEAR);
			// When the 15 days from today reach into January, the year range grows and months
			// span 1..12.
			if(cal.get(Calendar.MONTH) == 11 && ADD_DAY > 0 ){
				END_YEAR = START_YEAR + 1;
				}
			else
				END_YEAR =  START_YEAR;		
			START_MONTH = cal.get(Calendar.MONTH)+1;
			// Calendar.MONTH runs 0..11, with 11 for December. Outside December the month wheel
			// covers one month, or two when ADD_DAY is positive; in December it covers one month
			// when ADD_DAY is not positive.
			if(cal.get(Calendar.MONTH) < 11 && ADD_DAY <= 0)
			{
				END_MONTH = START_MONTH;
			}
			else if(cal.get(Calendar.MONTH) < 11 && ADD_DAY > 0)
			{
				END_MONTH = START_MONTH +1;
			}
			else if(cal.get(Calendar.MONTH) == 11 && ADD_DAY <= 0)
			{
				END_MONTH = START_MONTH ;
			}
			else
			{
				START_MONTH = 1;
				END_MONTH = 12;			
			}
	}
	
}
