/*
 * Base of a chain of request handlers: each handler either answers a request itself or passes it
 * to nextHandler, and results come back through a DataCallBack. The static strings are endpoint
 * paths that callers pass as url. HttpDataHandler prefixes them with CommonUtil.SERVER_URL before
 * sending. MemoryDataHandler compares incoming urls against some of them to decide what to cache.
 * DataHelper builds the usual chain: a memory handler, then a local handler, then an HTTP handler.
 */
package com.melrivel.mobile.client.data.handler;

import com.melrivel.mobile.client.bean.AuntInfo;

import java.util.Map;

/**
 * 网络数据处理类
 */
public abstract class AbstractDataHandler {
	/**
	 * Callback of the request in flight. HttpDataHandler and MemoryDataHandler overwrite it on
	 * each request and read it when the answer arrives, so an answer that arrives after a newer
	 * request goes to the newer caller's callback.
	 */
	protected DataCallBack callBack;
	/**
	 * Handler that receives requests this one does not answer; HttpDataHandler, the end of the
	 * usual chain, never reads it.
	 */
	protected AbstractDataHandler nextHandler;

	/**
	 * These fields are public and not final, and MemoryDataHandler matches urls with equals
	 * against their current values, so reassigning a matched one changes what gets cached.
	 */
	public static String URL_VERSION = "get_device_info";
	public static String URL_REGISTER = "register";
	public static String URL_LOGIN = "login";
	/** 获取位置信息 */
	public static String URL_GET_AROUND_AUNT = "get_around_aunt";
	/** 阿姨详情 */
	public static String URL_AUNT_INFO = "get_aunt_info";
	/** 获取评论 */
	public static String URL_GET_AUNT_COMMENTS = "get_aunt_comments";
	/** 提交普通订单 */
	public static String URL_SUB_COMMON_ORDER = "sub_common_order";
	/** 获取月嫂类型接口 */
	public static String URL_GET_MONTH_ORDER_DATA = "get_month_order_data";
	/** 提交月嫂订单 */
	public static String URL_SUB_MONTH_ORDER = "sub_month_order";
	/** 获取私人定制类型4洗衣 */
	public static String URL_GET_PRIVATE_CUSTOM_TYPE_DATA = "get_private_custom_type_data";
	/** 提交私人定制 */
	public static String URL_SUB_P_CUSTOM_ORDER = "sub_p_custom_order";
	/**
	 * 5快捷订单
	 */
	public static String URL_SUB_FAST_ORDER = "sub_fast_order";
	/**
	 * 修改密码
	 */
	public static String URL_UPDATE_PWD = "update_pwd";
	/**
	 * 获取用户全部地址列表
	 */
	public static String URL_GET_USER_ADDRESS_LIST = "get_user_address_list";
	/**
	 * 获取地址信息
	 */
	public static String URL_GET_ADDRESSS_DATA = "get_addresss_data";
	/**
	 * 删除其中一条地址信息
	 */
	public static String URL_DEL_USER_ADDRESS_DATA = "del_user_address_data";
	/**
	 * 修改其中一条地址
	 */
	public static String URL_UPDATE_USER_ADDRESS_DATA = "update_user_address_data";
	/**
	 * 增加一条地址
	 */
	public static String URL_ADD_USER_ADDRESS_DATA = "add_user_address_data";

	/**
	 * 绑定助餐卡
	 */
	public static String URL_USER_BIND_CASHCARD = "user_bind_cashcard";
	/**
	 * 获取用户全部订单<br/ >
	 */
	public static String URL_GET_USER_ORDER = "get_user_order";
	/**
	 * 订单筛选<br/ >
	 * 不缓存
	 */
	public static String URL_GET_USER_ORDER_BY_CLAUSE = "get_user_order_by_clause";

	/** 获取用户余额日志 */
	public static String URL_USER_BALANCE_LOG = "user_balance_log";
	/**
	 * 取消付款<br/ >
	 */
	public static String URL_USER_CANCLE_PAY = "user_cancle_pay";
	/** 余额支付 */
	public static String url_user_sure_pay = "user_sure_pay";

	/**
	 * 发现
	 */
	public static String URL_GET_FIND_DATA = "get_find_data/";
	/**
	 * 意见反馈<br/ >
	 */
	public static String URL_SUGGEST_SUB = "suggest_sub";

	/**
	 * 首页<br/ >
	 */
	public static String URL_GET_HOME_DATA = "get_home_data";
	/** 获取用户积分日志 */
	public static String URL_USER_SCORE_LOG = "user_score_log";
	/** 获取用户收支明细 */
	public static String URL_USER_PAY_LOG = "user_pay_log";
	/** 获取个人中心信息 */
	public static String URL_GET_USER_CENTER_INFO = "get_user_center_info";
	/** 提交评论 */
	public static String URL_ORDER_COMMENT = "order_comment";
	/** 订单付款 */
	public static String URL_USER_SURE_PAY = "user_sure_pay";
	/** 二级订单 */
	public static String URL_GET_TYPE2_ORDER_INFO = "get_type2_order_info";
	/** 获取验证码 */
	public static String URL_GET_CAPTCHA = "get_captcha";
	/** 使用余额支付 */
	public static String URL_USER_BALANCE_PAY = "user_balance_pay";
	/** 支付宝充值创建订单 */
	public static String URL_USER_ADD_CASH = "user_add_cash";
	/** 创建充值号 */
	public static String URL_CREATE_CASH_ORDER_CODE = "create_cash_order_code";
	/** android push 码 */
	public static String URL_BIND_ANDROID_PUSH_INFO = "bind_android_push_info";

	public DataCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DataCallBack callBack) {
		this.callBack = callBack;
	}

	public AbstractDataHandler getNextHandler() {
		return nextHandler;
	}

	/**
	 * Replaces this link in the chain; the shown subclasses set it in their constructors instead.
	 */
	public void setNextHandler(AbstractDataHandler nextHandler) {
		this.nextHandler = nextHandler;
	}

	/**
	 * isPost false sends a GET with params in the query string. True sends a POST with params as
	 * form fields.
	 */
	public abstract void handleRequest(String url, Map<String, Object> params, boolean isPost, DataCallBack callBack);

	/**
	 * Each shown subclass returns null here.
	 */
	public abstract AuntInfo getUserInfo();

	/**
	 * Handlers in the middle of the chain forward this to nextHandler; HttpDataHandler raises a
	 * shared flag.
	 */
	public abstract void cancel();
}
