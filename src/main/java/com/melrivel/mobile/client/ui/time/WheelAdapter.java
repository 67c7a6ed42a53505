package com.melrivel.mobile.client.ui.time;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	/**
	 * 获取要显示的内容
	 * @param index the item index
	 * @return the wheel item text or null
	 */
    public String getItem(int index);
    
    /**
	 * Gets items count
	 * @return the count of wheel items
	 */
    public int getItemsCount();
    
    /**
	 * 使文本显示左对齐增加的空格
	 * @return the maximum length of item text Or -1 to ignore padding 
	 */
    public int getMaximumLength();
}
