/*
 * Stand-in for the app's HTTP JSON server, which can't be had: a small working replacement written
 * from the app's callers. Loopback only; state in memory, seeded from the files in stubs/server/data
 * (system property stub.data) on every start. Answers /api/<path> in the app's envelope
 * {"returnCode":100,"msg":...,"data":{...}} (any other code is a refusal whose msg the app toasts),
 * and serves /page/<name>.html, /img/<name>.png and /download/app.apk. SMS codes are written to its
 * log instead of being texted; user_add_cash stands in for the payment service and answers unpaid
 * until a test calls markPaid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class StubServer {
	/** Reply codes: 100 success; the others refuse the request. */
	public static final int OK = 100, NO_USER = 200, BAD_PARAM = 201, BAD_CODE = 202, NOT_FOUND = 203,
			BAD_STATE = 204, NO_MONEY = 205, NO_PATH = 404, FAILED = 500;
	static final int ORDER_PAGE = 10, LOG_PAGE = 10, AUNT_PAGE = 5, COMMENT_PAGE = 5, NEWS_PAGE = 5, HOURS = 2;
	static final String[] AUNT_KEYS = { "user_code", "name", "aunt_age", "pid", "service_count", "native_place",
			"speciality", "is_star", "aunt_fee", "img_url", "url_caf" };

	private final HttpServer http;
	private final File data;
	private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
			anyTime = new SimpleDateFormat("yyyy-M-d HH:mm:ss"), day = new SimpleDateFormat("yyyy-MM-dd"),
			stamp = new SimpleDateFormat("yyyyMMdd");
	private final Random random = new Random();
	private final List<String> log = new ArrayList<String>();
	private final Map<String, JsonObject> aunts = new LinkedHashMap<String, JsonObject>(),
			users = new LinkedHashMap<String, JsonObject>(), orders = new LinkedHashMap<String, JsonObject>(),
			cards = new HashMap<String, JsonObject>(), cash = new HashMap<String, JsonObject>();
	/** Codes sent, by mobile/action: {code, expiry millis}. */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final List<Object[]> areas = new ArrayList<Object[]>();
	private JsonObject news, catalog, pages;
	private JsonArray homeNews, findNews, houses, serviceTypes, regions;
	private String latest = "1.0.0", updateUrl;
	private boolean force;
	private long codeLife = 5 * 60 * 1000L;
	private int seq = 100;
	/** The request being answered (requests are handled one at a time). */
	private Map<String, String> args;
	private String msg;

	private StubServer(int port) throws IOException {
		data = new File(System.getProperty("stub.data", "stubs/server/data"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		load();
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
		http.start();
		say("server at " + baseUrl() + " (data " + data.getPath() + ")");
	}

	/** Starts a server with fresh state on the port (0 = any free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8380")));
		Thread.currentThread().join();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://localhost:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code "texted" to the mobile for the action ("login" or "pay"), read from the log; null if none. */
	public synchronized String lastCode(String mobile, String action) {
		String head = "[stub] SMS code for " + mobile + " (" + action + "): ";
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith(head))
				return log.get(i).substring(head.length());
		}
		return null;
	}

	/** Lines written to the log so far (SMS codes, feedback, payment requests). */
	public synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	/** The payment service's answer: the recharge is paid, so the next user_add_cash for it credits the balance. */
	public synchronized boolean markPaid(String cashOrderCode) {
		JsonObject c = cash.get(cashOrderCode);
		if (c != null)
			c.addProperty("paid", "1");
		return c != null;
	}

	/** The latest version get_device_info offers, and whether installing it is forced. */
	public synchronized void setLatestVersion(String version, boolean force) {
		this.latest = version;
		this.force = force;
	}

	/** Where the update is downloaded (default: this server's /download/app.apk). */
	public synchronized void setUpdateUrl(String url) {
		this.updateUrl = url;
	}

	/** How long a sent code stays valid. */
	public synchronized void setCodeLifetime(long millis) {
		this.codeLife = millis;
	}

	/** Moves an order on, as the staff's side of the service would (e.g. to 2 to pay, or 10 done). */
	public synchronized boolean setOrderState(String orderCode, int state) {
		JsonObject o = orders.get(orderCode);
		if (o != null)
			o.addProperty("order_state_code", state);
		return o != null;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] body = null;
		if (path.startsWith("/api/")) {
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equals(ex.getRequestMethod()))
				form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), p);
			body = api(path.substring(5), p).getBytes("UTF-8");
		} else if (path.matches("/img/[\\w-]+\\.png")) {
			File f = new File(data, path.substring(1));
			if (f.isFile())
				body = Files.readAllBytes(f.toPath());
			type = "image/png";
		} else if (path.matches("/page/[\\w-]+\\.html")) {
			body = page(path.substring(6, path.length() - 5));
			type = "text/html; charset=utf-8";
		} else if ("/download/app.apk".equals(path)) {
			// Answers 32 KB of zero bytes, not a real package, so an update download completes but
			// the file cannot be installed.
			body = new byte[32 * 1024];
			type = "application/vnd.android.package-archive";
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private byte[] page(String name) throws IOException {
		JsonArray pg = pages.has(name) ? pages.getAsJsonArray(name) : null;
		for (JsonElement e : concat(homeNews, findNews)) {
			JsonObject n = e.getAsJsonObject();
			if (pg == null && n.get("url").getAsString().endsWith("/page/" + name + ".html")) {
				pg = new JsonArray();
				pg.add(n.get("title"));
				pg.add(n.get("desc"));
			}
		}
		if (pg == null)
			return null;
		String t = pg.get(0).getAsString();
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>" + t
				+ "</h3><p>" + pg.get(1).getAsString().replace("\n", "<br>") + "</p></body></html>").getBytes("UTF-8");
	}

	private synchronized String api(String path, Map<String, String> p) {
		args = p;
		msg = "成功";
		int code = OK;
		JsonObject d;
		try {
			d = call(path);
		} catch (Refused r) {
			code = r.code;
			msg = r.getMessage();
			d = new JsonObject();
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = FAILED;
			msg = "服务器繁忙，请稍后再试";
			d = new JsonObject();
		}
		JsonObject o = new JsonObject();
		o.addProperty("returnCode", code);
		o.addProperty("msg", msg);
		o.add("data", d);
		return o.toString();
	}

	// ---- the API ----

	private JsonObject call(String path) {
		JsonObject d = new JsonObject();
		if (path.startsWith("get_find_data/")) {
			d.add("news_list", page(findNews, num(path.substring(14), 1), NEWS_PAGE));
			return d;
		}
		switch (path) {
		case "get_device_info":
			d.add("device_info", version());
			break;
		case "get_captcha":
			captcha();
			break;
		case "login":
			login(d);
			break;
		case "bind_android_push_info":
			user().addProperty("push_device_id", arg("device_id"));
			msg = "绑定成功";
			break;
		case "get_home_data":
			d.addProperty("meg_info", String.format(news.get("home_info").getAsString(), aunts.size()));
			d.add("news_list", homeNews);
			break;
		case "get_around_aunt":
			around(d);
			break;
		case "get_aunt_info":
			d.add("aunt_info", auntInfo());
			break;
		case "get_aunt_comments":
			d.add("aunt_comments", page(aunt().getAsJsonArray("comments"), num(arg("page_index"), 1), COMMENT_PAGE));
			break;
		case "sub_fast_order":
			d.addProperty("order_code", newOrder("fast", "日常打扫", "order_time", null,
					money(catalog.get("fast_fee").getAsString()).multiply(new BigDecimal(HOURS))));
			break;
		case "sub_common_order":
			JsonObject a = aunt();
			d.addProperty("order_code", newOrder("common", "日常打扫", "order_time", a,
					money(str(a, "aunt_fee")).multiply(new BigDecimal(HOURS))));
			msg = "预约成功，阿姨会按时上门";
			break;
		case "sub_p_custom_order":
			JsonObject st = find(serviceTypes, "type_code", "service_type", "请选择服务类型");
			d.addProperty("order_code", newOrder("custom", str(st, "name"), "order_time", null, money(str(st, "price"))));
			break;
		case "get_month_order_data":
			d.add("house_money", houses);
			break;
		case "sub_month_order":
			JsonObject h = find(houses, "money_val", "house_value", "请选择户型");
			d.addProperty("order_code", newOrder("month", "包月保洁", "order_start_time", null, money(str(h, "money_val"))));
			break;
		case "get_private_custom_type_data":
			JsonArray types = new JsonArray();
			for (JsonElement e : serviceTypes) {
				JsonObject t = e.getAsJsonObject().deepCopy();
				t.remove("price");
				types.add(t);
			}
			d.add("service_type", types);
			break;
		case "get_user_order":
		case "get_user_order_by_clause":
			orderList(d);
			break;
		case "user_cancle_pay":
			cancel();
			break;
		case "user_balance_pay":
			balancePay();
			break;
		case "order_comment":
			comment();
			break;
		case "get_type2_order_info":
			JsonObject o = order(user());
			if (!"month".equals(str(o, "kind")))
				throw new Refused(BAD_PARAM, "该订单不是包月订单");
			d.add("order_info", orderOut(o));
			d.add("pay_list", o.getAsJsonArray("pay_list"));
			d.add("order_d_list", o.getAsJsonArray("order_d_list"));
			break;
		case "get_user_address_list":
			JsonArray list = new JsonArray();
			for (JsonElement e : user().getAsJsonArray("addresses"))
				list.add(addressOut(e.getAsJsonObject()));
			d.add("address_list", list);
			break;
		case "get_addresss_data":
			d.add("address_json_data", regions);
			break;
		case "add_user_address_data":
			JsonObject ad = new JsonObject();
			ad.addProperty("aid", "a" + (++seq));
			setAddress(ad);
			user().getAsJsonArray("addresses").add(ad);
			msg = "地址已添加";
			break;
		case "update_user_address_data":
			setAddress(address());
			msg = "地址已修改";
			break;
		case "del_user_address_data":
			user().getAsJsonArray("addresses").remove(address());
			msg = "地址已删除";
			break;
		case "user_bind_cashcard":
			bindCard();
			break;
		case "get_user_center_info":
			JsonObject u = user();
			d.addProperty("u_balance", fmt(money(str(u, "balance"))));
			d.addProperty("u_score", str(u, "score"));
			d.addProperty("u_code", str(u, "u_code"));
			d.addProperty("u_lev", str(u, "u_lev"));
			break;
		case "user_balance_log":
			logPage(d, "balancelog", "balancelog");
			break;
		case "user_pay_log":
			logPage(d, "paylog", "balancelog");
			break;
		case "user_score_log":
			logPage(d, "scorelog", "scorelog");
			break;
		case "suggest_sub":
			String content = need("content", "请输入反馈内容");
			say("feedback from " + arg("user_mobile") + ": " + content);
			msg = "提交成功，感谢您的宝贵意见";
			break;
		case "create_cash_order_code":
			createCash(d);
			break;
		case "user_add_cash":
			addCash(d);
			break;
		default:
			throw new Refused(NO_PATH, "接口不存在");
		}
		return d;
	}

	private JsonObject version() {
		String mine;
		try {
			mine = JsonParser.parseString(arg("device_info")).getAsJsonObject().get("version").getAsString();
		} catch (RuntimeException e) {
			throw new Refused(BAD_PARAM, "设备信息有误");
		}
		boolean update = compare(latest, mine) > 0;
		JsonObject v = new JsonObject();
		v.addProperty("version", latest);
		v.addProperty("url", updateUrl != null ? updateUrl : baseUrl() + "download/app.apk");
		v.addProperty("remark", catalog.get("update_remark").getAsString());
		v.addProperty("force", update && force ? 1 : 0);
		v.addProperty("update", update);
		msg = update ? "发现新版本" + latest : "已是最新版本";
		return v;
	}

	/** Dotted numeric versions: "1.10.0" > "1.9" and "1.0" = "1.0.0". */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? num(x[i].replaceAll("\\D", ""), 0) : 0)
					- (i < y.length ? num(y[i].replaceAll("\\D", ""), 0) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private void captcha() {
		String mobile = mobile(arg("user_mobile")), action = arg("action_name");
		if (!"login".equals(action) && !"pay".equals(action))
			throw new Refused(BAD_PARAM, "验证码类型有误");
		if ("pay".equals(action))
			user();
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile + "/" + action, new String[] { code, String.valueOf(System.currentTimeMillis() + codeLife) });
		say("SMS code for " + mobile + " (" + action + "): " + code);
		msg = "验证码已发送，请注意查收";
	}

	/** A code is good once: a right one is used up, an expired one is dropped. */
	private void checkCode(String mobile, String action) {
		String key = mobile + "/" + action;
		String[] c = codes.get(key);
		if (c == null || !c[0].equals(arg("captcha")))
			throw new Refused(BAD_CODE, "验证码错误");
		codes.remove(key);
		if (System.currentTimeMillis() > Long.parseLong(c[1]))
			throw new Refused(BAD_CODE, "验证码已过期，请重新获取");
	}

	private void login(JsonObject d) {
		String mobile = mobile(arg("mobile"));
		checkCode(mobile, "login");
		JsonObject u = users.get(mobile);
		msg = "登录成功";
		if (u == null) {
			u = new JsonObject();
			u.addProperty("mobile", mobile);
			u.addProperty("u_code", "VIP" + (880000 + ++seq));
			u.addProperty("u_lev", "0");
			u.addProperty("balance", "0.00");
			u.addProperty("score", "0");
			for (String k : new String[] { "addresses", "balancelog", "paylog", "scorelog" })
				u.add(k, new JsonArray());
			users.put(mobile, u);
			msg = "注册成功，欢迎使用";
		}
		u.addProperty("device_id", arg("device_id"));
		d.addProperty("user_mobile", mobile);
	}

	private void around(JsonObject d) {
		final double lat = coord("lat"), lng = coord("lng");
		if (Double.isNaN(lat) || Double.isNaN(lng))
			throw new Refused(BAD_PARAM, "定位失败，请稍后再试");
		List<JsonObject> near = new ArrayList<JsonObject>(aunts.values());
		Collections.sort(near, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(km(a, lat, lng), km(b, lat, lng));
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject a : near)
			list.add(auntOut(a, lat, lng));
		d.add("aunt_list", page(list, num(arg("page_index"), 1), AUNT_PAGE));
		d.add("datainfo", info("page_total_count", pages(list.size(), AUNT_PAGE)));
	}

	/** Great-circle distance in km from the aunt to the point. */
	static double km(JsonObject a, double lat, double lng) {
		double la = Math.toRadians(a.get("lat").getAsDouble()), lb = Math.toRadians(lat);
		double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb)
				* Math.pow(Math.sin(Math.toRadians(lng - a.get("lng").getAsDouble()) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private JsonObject auntOut(JsonObject a, double lat, double lng) {
		JsonObject o = new JsonObject();
		for (String k : AUNT_KEYS)
			o.addProperty(k, str(a, k));
		JsonArray cs = a.getAsJsonArray("comments");
		double sum = 0;
		for (JsonElement c : cs)
			sum += Double.parseDouble(str(c.getAsJsonObject(), "score"));
		o.addProperty("aunt_pingfen", String.format(Locale.US, "%.1f", cs.size() == 0 ? 0 : sum / cs.size()));
		o.addProperty("aunt_comments_page_count", String.valueOf(pages(cs.size(), COMMENT_PAGE)));
		o.addProperty("distance", Double.isNaN(lat) || Double.isNaN(lng) ? "" : String.format(Locale.US, "%.1f公里", km(a, lat, lng)));
		return o;
	}

	private JsonObject auntInfo() {
		JsonObject a = aunt(), o = auntOut(a, coord("lat"), coord("lng"));
		JsonArray days = new JsonArray();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 8; i++, c.add(Calendar.DATE, 1)) {
			String date = day.format(c.getTime());
			JsonArray slots = new JsonArray();
			for (int s = 0; s < 3; s++)
				slots.add(info("state", busy(str(a, "user_code"), date, s) ? 1 : 0));
			JsonObject sd = new JsonObject();
			sd.addProperty("date", date + " 00:00:00");
			sd.add("work_time_data", slots);
			days.add(sd);
		}
		o.add("service_date_info", days);
		o.add("aunt_comments", page(a.getAsJsonArray("comments"), 1, COMMENT_PAGE));
		return o;
	}

	/** The aunt has a live order in the slot (0 before noon, 1 afternoon, 2 from 18:00) of the day. */
	private boolean busy(String aunt, String date, int slot) {
		for (JsonObject o : orders.values()) {
			String t = str(o, "order_time");
			if (aunt.equals(str(o, "aunt_code")) && state(o) != 20 && t.startsWith(date) && slot(t) == slot)
				return true;
		}
		return false;
	}

	static int slot(String time) {
		int h = Integer.parseInt(time.substring(11, 13));
		return h < 12 ? 0 : h < 18 ? 1 : 2;
	}

	private String newOrder(String kind, String type, String timeArg, JsonObject aunt, BigDecimal price) {
		JsonObject u = user();
		String when;
		try {
			when = time.format(anyTime.parse(arg(timeArg)));
		} catch (ParseException e) {
			throw new Refused(BAD_PARAM, "请选择服务时间");
		}
		String address = need("user_address", "请选择服务地址");
		if (aunt != null && busy(str(aunt, "user_code"), when.substring(0, 10), slot(when)))
			throw new Refused(BAD_STATE, "该阿姨这个时段已有预约，请换个时间");
		JsonObject o = new JsonObject();
		String code = "O" + stamp.format(new Date()) + String.format("%04d", ++seq);
		o.addProperty("order_code", code);
		o.addProperty("user_mobile", str(u, "mobile"));
		o.addProperty("kind", kind);
		o.addProperty("order_type", type);
		o.addProperty("order_date", time.format(new Date()));
		o.addProperty("order_time", when);
		o.addProperty("order_state_code", aunt == null ? 0 : 1);
		o.addProperty("aunt_code", aunt == null ? "" : str(aunt, "user_code"));
		o.addProperty("order_price", fmt(price));
		o.addProperty("user_address", address);
		o.addProperty("user_remarks", arg("user_remarks"));
		for (Object[] area : areas) {
			if (address.contains((String) area[0]) && !o.has("lat")) {
				o.addProperty("lat", area[1].toString());
				o.addProperty("lng", area[2].toString());
			}
		}
		o.add("pay_list", new JsonArray());
		o.add("order_d_list", new JsonArray());
		orders.put(code, o);
		msg = "订单提交成功，我们会尽快为您安排阿姨";
		return code;
	}

	private JsonObject orderOut(JsonObject o) {
		int s = state(o);
		boolean paid = "1".equals(str(o, "paid"));
		JsonObject a = aunts.get(str(o, "aunt_code")), r = new JsonObject();
		for (String k : new String[] { "order_code", "order_type", "order_date", "aunt_code", "order_start_time",
				"order_end_time", "order_price", "lat", "lng" })
			r.addProperty(k, str(o, k));
		r.addProperty("order_state", s < 1 ? "待派单" : s < 2 ? "已派单" : s == 2 ? "待付款" : s == 3 ? "服务中" : s == 10 ? "已完成" : "已取消");
		r.addProperty("order_state_code", s);
		r.addProperty("aunt_name", a == null ? "" : str(a, "name"));
		r.addProperty("img_url", a == null ? "" : str(a, "img_url"));
		r.addProperty("pay_state", paid ? "已支付" : "未支付");
		r.addProperty("show_pay_btn", s == 2 && !paid ? "1" : "0");
		r.addProperty("is_dian_ping", "1".equals(str(o, "is_dian_ping")) ? "1" : "0");
		return r;
	}

	/** The user's orders, newest first, optionally on order_date from start_time to end_time (inclusive). */
	private void orderList(JsonObject d) {
		String mobile = str(user(), "mobile"), from = date("start_time"), to = date("end_time");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : orders.values()) {
			String on = str(o, "order_date").substring(0, 10);
			if (mobile.equals(str(o, "user_mobile")) && (from.isEmpty() || on.compareTo(from) >= 0)
					&& (to.isEmpty() || on.compareTo(to) <= 0))
				mine.add(0, o);
		}
		Collections.sort(mine, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "order_date").compareTo(str(a, "order_date"));
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject o : mine)
			list.add(orderOut(o));
		d.add("order_list", page(list, num(arg("page_index"), 1), ORDER_PAGE));
		d.add("datainfo", info("page_total_count", pages(list.size(), ORDER_PAGE)));
	}

	private void cancel() {
		JsonObject o = order(user());
		if (state(o) < 2) {
			o.addProperty("order_state_code", 20);
			msg = "订单已取消";
		} else if (state(o) == 20) {
			orders.remove(str(o, "order_code"));
			msg = "订单已删除";
		} else {
			throw new Refused(BAD_STATE, "该订单当前不能取消");
		}
	}

	private void balancePay() {
		JsonObject u = user(), o = order(u);
		if (state(o) != 2 || "1".equals(str(o, "paid")))
			throw new Refused(BAD_STATE, "该订单当前无需支付");
		BigDecimal price = money(str(o, "order_price")), balance = money(str(u, "balance"));
		if (!arg("payed_price").isEmpty() && money(arg("payed_price")).compareTo(price) != 0)
			throw new Refused(BAD_PARAM, "支付金额与订单金额不符");
		if (balance.compareTo(price) < 0)
			throw new Refused(NO_MONEY, "余额不足，请先充值");
		checkCode(str(u, "mobile"), "pay");
		String code = str(o, "order_code"), now = time.format(new Date());
		money(u, price.negate(), "余额支付", "订单" + code);
		int points = price.intValue();
		u.addProperty("score", String.valueOf(num(str(u, "score"), 0) + points));
		prepend(u, "scorelog", obj(now, "消费积分", "+" + points, "log_time", "log_type", "score_val"));
		o.addProperty("order_state_code", 3);
		o.addProperty("paid", "1");
		if ("month".equals(str(o, "kind")))
			o.getAsJsonArray("pay_list").add(obj(now, fmt(price), "余额支付", "pay_time", "pay_money", "pay_type"));
		msg = "支付成功";
	}

	private void comment() {
		JsonObject o = order(user());
		if (state(o) != 10)
			throw new Refused(BAD_STATE, "服务完成后才能评价");
		if ("1".equals(str(o, "is_dian_ping")))
			throw new Refused(BAD_STATE, "该订单已评价");
		int score = num(arg("comment_val"), 0);
		if (score < 1 || score > 5)
			throw new Refused(BAD_PARAM, "请为阿姨打分");
		o.addProperty("is_dian_ping", "1");
		JsonObject a = aunts.get(str(o, "aunt_code"));
		if (a != null)
			prepend(a, "comments", obj(String.valueOf(score), arg("comment_data"), time.format(new Date()), "score",
					"description", "add_time"));
		msg = "评价成功，感谢您的反馈";
	}

	private void bindCard() {
		JsonObject u = user();
		String no = need("card_no", "请输入卡号");
		JsonObject c = cards.get(no);
		if (c == null || !str(c, "card_pwd").equals(arg("card_pwd")))
			throw new Refused(NOT_FOUND, "卡号或密码错误");
		if (c.has("used_by"))
			throw new Refused(BAD_STATE, "该卡已被使用");
		c.addProperty("used_by", str(u, "mobile"));
		BigDecimal v = money(str(c, "value"));
		money(u, v, "礼品卡充值", "卡号" + no);
		msg = "绑定成功，余额增加" + fmt(v) + "元";
	}

	private void createCash(JsonObject d) {
		JsonObject u = user();
		BigDecimal amount = money(need("cash_money", "请输入充值金额"));
		if (amount.signum() <= 0)
			throw new Refused(BAD_PARAM, "请输入正确的充值金额");
		String code = "R" + stamp.format(new Date()) + String.format("%04d", ++seq);
		JsonObject c = new JsonObject();
		c.addProperty("user_mobile", str(u, "mobile"));
		c.addProperty("cash_money", fmt(amount));
		cash.put(code, c);
		say("payment requested for " + code + ": " + fmt(amount));
		d.addProperty("cash_order_code", code);
		msg = "充值单已创建";
	}

	/** Credits a recharge once the payment service (a test's markPaid) says it is paid. */
	private void addCash(JsonObject d) {
		JsonObject u = user();
		String code = arg("cash_order_code");
		JsonObject c = cash.get(code);
		if (c == null || !str(c, "user_mobile").equals(str(u, "mobile")))
			throw new Refused(NOT_FOUND, "充值单不存在");
		if (!arg("cash_money").isEmpty() && money(arg("cash_money")).compareTo(money(str(c, "cash_money"))) != 0)
			throw new Refused(BAD_PARAM, "充值金额与充值单不符");
		boolean paid = "1".equals(str(c, "paid"));
		if (paid && !c.has("credited")) {
			c.addProperty("credited", "1");
			money(u, money(str(c, "cash_money")), "在线充值", "充值单" + code);
		}
		d.addProperty("cash_order_code", code);
		d.addProperty("pay_state", paid ? "1" : "0");
		msg = paid ? "充值成功" : "支付未完成，请完成支付后再试";
	}

	/** Moves the balance and writes the balance log and the pay log. */
	private void money(JsonObject u, BigDecimal amount, String type, String remarks) {
		u.addProperty("balance", fmt(money(str(u, "balance")).add(amount)));
		String now = time.format(new Date()), val = (amount.signum() > 0 ? "+" : "") + fmt(amount);
		for (String key : new String[] { "balancelog", "paylog" })
			prepend(u, key, obj(now, type, val, remarks, "log_time", "log_type", "moneyval", "remarks"));
	}

	private void logPage(JsonObject d, String key, String out) {
		JsonArray all = user().getAsJsonArray(key);
		d.add(out, page(all, num(arg("page_index"), 1), LOG_PAGE));
		d.add("datainfo", info("page_count", pages(all.size(), LOG_PAGE)));
	}

	private JsonObject address() {
		for (JsonElement e : user().getAsJsonArray("addresses"))
			if (str(e.getAsJsonObject(), "aid").equals(arg("aid")))
				return e.getAsJsonObject();
		throw new Refused(NOT_FOUND, "地址不存在");
	}

	private void setAddress(JsonObject ad) {
		String[] keys = { "address_province", "address_city", "address_area" };
		for (String k : keys)
			ad.addProperty(k, arg(k));
		String[] names = regionNames(ad);
		if (names == null)
			throw new Refused(BAD_PARAM, "请选择所在地区");
		ad.addProperty("address", need("address", "请输入详细地址"));
		String full = arg("address_data");
		ad.addProperty("address_data", full.isEmpty() ? names[0] + names[1] + names[2] + arg("address") : full);
	}

	private JsonObject addressOut(JsonObject ad) {
		JsonObject o = ad.deepCopy();
		String[] names = regionNames(ad);
		String[] keys = { "address_province_name", "address_city_name", "address_area_name" };
		for (int i = 0; i < 3; i++)
			o.addProperty(keys[i], names == null ? "" : names[i]);
		return o;
	}

	/** Province, city and area names of the address's codes; null unless the area is in the city in the province. */
	private String[] regionNames(JsonObject ad) {
		String[] codes = { str(ad, "address_province"), str(ad, "address_city"), str(ad, "address_area") };
		String[] names = new String[3];
		JsonArray level = regions;
		for (int i = 0; i < 3; i++) {
			JsonObject hit = null;
			for (JsonElement e : level)
				if (str(e.getAsJsonObject(), "val").equals(codes[i]))
					hit = e.getAsJsonObject();
			if (hit == null)
				return null;
			names[i] = str(hit, "name");
			level = hit.has("list_data") ? hit.getAsJsonArray("list_data") : new JsonArray();
		}
		return names;
	}

	// ---- lookups and helpers ----

	private String arg(String k) {
		String v = args.get(k);
		return v == null ? "" : v.trim();
	}

	private String need(String k, String refusal) {
		if (arg(k).isEmpty())
			throw new Refused(BAD_PARAM, refusal);
		return arg(k);
	}

	private static String mobile(String m) {
		if (!m.matches("1\\d{10}"))
			throw new Refused(BAD_PARAM, "请输入正确的手机号码");
		return m;
	}

	private JsonObject user() {
		String m = arg("user_mobile");
		if (m.isEmpty())
			throw new Refused(NO_USER, "请先登录");
		if (!users.containsKey(m))
			throw new Refused(NO_USER, "用户不存在，请重新登录");
		return users.get(m);
	}

	private JsonObject aunt() {
		JsonObject a = aunts.get(arg("aunt_code"));
		if (a == null)
			throw new Refused(NOT_FOUND, "没有找到这位阿姨");
		return a;
	}

	private JsonObject order(JsonObject u) {
		JsonObject o = orders.get(arg("order_code"));
		if (o == null || !str(o, "user_mobile").equals(str(u, "mobile")))
			throw new Refused(NOT_FOUND, "订单不存在");
		return o;
	}

	/** The row whose key equals the request's argument. */
	private JsonObject find(JsonArray rows, String key, String argName, String refusal) {
		for (JsonElement e : rows)
			if (str(e.getAsJsonObject(), key).equals(arg(argName)))
				return e.getAsJsonObject();
		throw new Refused(BAD_PARAM, refusal);
	}

	private double coord(String k) {
		try {
			return Double.parseDouble(arg(k));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** A day as yyyy-MM-dd; SearchActivity's date picker leaves the day unpadded (2014-10-5). */
	private String date(String k) {
		if (!arg(k).isEmpty() && !arg(k).matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
			throw new Refused(BAD_PARAM, "日期格式有误");
		try {
			return arg(k).isEmpty() ? "" : day.format(day.parse(arg(k)));
		} catch (ParseException e) {
			throw new Refused(BAD_PARAM, "日期格式有误");
		}
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			throw new Refused(BAD_PARAM, "金额有误");
		}
	}

	private static String fmt(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static int state(JsonObject o) {
		return o.get("order_state_code").getAsInt();
	}

	/** A string member, "" when absent. */
	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static JsonObject info(String k, int v) {
		JsonObject o = new JsonObject();
		o.addProperty(k, v);
		return o;
	}

	static int pages(int n, int size) {
		return Math.max(1, (n + size - 1) / size);
	}

	static JsonArray page(JsonArray all, int page, int size) {
		JsonArray r = new JsonArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < Math.min(all.size(), Math.max(page, 1) * size); i++)
			r.add(all.get(i));
		return r;
	}

	static JsonArray concat(JsonArray a, JsonArray b) {
		JsonArray r = new JsonArray();
		r.addAll(a);
		r.addAll(b);
		return r;
	}

	/** An object from values followed by as many keys. */
	static JsonObject obj(String... vk) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < vk.length / 2; i++)
			o.addProperty(vk[vk.length / 2 + i], vk[i]);
		return o;
	}

	private static void prepend(JsonObject owner, String key, JsonObject entry) {
		JsonArray r = new JsonArray();
		r.add(entry);
		r.addAll(owner.getAsJsonArray(key));
		owner.add(key, r);
	}

	private void say(String line) {
		System.out.println("[stub] " + line);
		log.add("[stub] " + line);
	}

	// ---- seed data ----

	private void load() throws IOException {
		news = read("news.json");
		catalog = read("catalog.json");
		pages = read("pages.json");
		String base = baseUrl();
		homeNews = news(news.getAsJsonArray("home"), base);
		findNews = news(news.getAsJsonArray("find"), base);
		houses = rows(catalog.getAsJsonArray("house_money"), "house", "money_val", "money_label");
		serviceTypes = rows(catalog.getAsJsonArray("service_type"), "type_code", "name", "description", "url", "price");
		for (JsonElement e : serviceTypes)
			e.getAsJsonObject().addProperty("url", base + "page/" + str(e.getAsJsonObject(), "url") + ".html");
		regions = region(catalog.getAsJsonArray("regions"));
		for (JsonElement e : rows(catalog.getAsJsonArray("cards"), "card_no", "card_pwd", "value"))
			cards.put(str(e.getAsJsonObject(), "card_no"), e.getAsJsonObject());
		for (JsonElement e : read("aunts.json").getAsJsonArray("aunts")) {
			JsonObject a = e.getAsJsonObject();
			a.addProperty("img_url", base + "img/" + str(a, "img") + ".png");
			a.addProperty("url_caf", base + "img/" + str(a, "caf") + ".png");
			a.add("comments", rows(a.getAsJsonArray("comments"), "score", "description", "add_time"));
			aunts.put(str(a, "user_code"), a);
		}
		for (JsonElement e : read("users.json").getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			JsonArray ads = rows(u.getAsJsonArray("addresses"), "aid", "address_province", "address_city", "address_area", "address");
			for (JsonElement ad : ads) {
				String[] n = regionNames(ad.getAsJsonObject());
				ad.getAsJsonObject().addProperty("address_data", n[0] + n[1] + n[2] + str(ad.getAsJsonObject(), "address"));
			}
			u.add("addresses", ads);
			u.add("balancelog", rows(u.getAsJsonArray("balancelog"), "log_time", "log_type", "moneyval", "remarks"));
			u.add("paylog", rows(u.getAsJsonArray("paylog"), "log_time", "log_type", "moneyval", "remarks"));
			u.add("scorelog", rows(u.getAsJsonArray("scorelog"), "log_time", "log_type", "score_val"));
			for (JsonElement oe : (JsonArray) u.remove("orders")) {
				JsonObject o = oe.getAsJsonObject();
				o.addProperty("user_mobile", str(u, "mobile"));
				o.add("pay_list", rows(o.has("pay_list") ? o.getAsJsonArray("pay_list") : new JsonArray(), "pay_time", "pay_money", "pay_type"));
				o.add("order_d_list", rows(o.has("order_d_list") ? o.getAsJsonArray("order_d_list") : new JsonArray(), "start_time", "end_time", "o_state"));
				orders.put(str(o, "order_code"), o);
			}
			users.put(str(u, "mobile"), u);
		}
	}

	private JsonObject read(String name) throws IOException {
		return dates(JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8")))
				.getAsJsonObject();
	}

	/** Seed times "-N HH:mm:ss" / "+N HH:mm:ss" become that time N days before / after today. */
	private JsonElement dates(JsonElement e) {
		if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, dates(a.get(i)));
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				en.setValue(dates(en.getValue()));
		} else if (e.isJsonPrimitive() && e.getAsString().matches("[+-]\\d+ \\d\\d:\\d\\d:\\d\\d")) {
			String s = e.getAsString();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, Integer.parseInt(s.substring(s.startsWith("+") ? 1 : 0, s.indexOf(' '))));
			return new JsonPrimitive(day.format(c.getTime()) + s.substring(s.indexOf(' ')));
		}
		return e;
	}

	static JsonArray rows(JsonArray rows, String... keys) {
		JsonArray r = new JsonArray();
		for (JsonElement e : rows) {
			JsonObject o = new JsonObject();
			for (int i = 0; i < keys.length; i++)
				o.add(keys[i], e.getAsJsonArray().get(i));
			r.add(o);
		}
		return r;
	}

	static JsonArray news(JsonArray rows, String base) {
		JsonArray r = rows(rows, "title", "url", "assets_url", "desc");
		for (JsonElement e : r) {
			JsonObject n = e.getAsJsonObject();
			n.addProperty("url", base + str(n, "url"));
			n.addProperty("assets_url", base + "img/" + str(n, "assets_url") + ".png");
		}
		return r;
	}

	/** [val, name, children] rows to Province / City / Area objects; areas' [val, name, lat, lng] also go to areas. */
	private JsonArray region(JsonArray rows) {
		JsonArray r = new JsonArray();
		for (JsonElement e : rows) {
			JsonArray row = e.getAsJsonArray();
			JsonObject o = new JsonObject();
			o.add("val", row.get(0));
			o.add("name", row.get(1));
			if (row.get(2).isJsonArray())
				o.add("list_data", region(row.get(2).getAsJsonArray()));
			else
				areas.add(new Object[] { row.get(1).getAsString(), row.get(2).getAsString(), row.get(3).getAsString() });
			r.add(o);
		}
		return r;
	}

	static class Refused extends RuntimeException {
		final int code;

		Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
