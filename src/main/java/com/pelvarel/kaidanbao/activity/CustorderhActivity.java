/*
 * Lists customer orders page by page from the "custorderhlist" request, with running totals for
 * rows, quantity and amount shown above the list. MyTask does every list load. Scrolling to the
 * footer, typing in the search box, returning from the filter screen and loading distributor
 * orders each set page and mode, then run it, and mode decides which extra request fields are
 * sent. A load that returns rows appends its page to listCustorderh, drops repeated order numbers,
 * hands the result to the adapter, and only then advances page. The add and edit screens report
 * changes by broadcast, and the receiver patches the adapter and the totals in place without
 * reloading.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.CustorderhAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Custorderh;
import com.pelvarel.kaidanbao.util.ArithUtils;
import com.pelvarel.kaidanbao.util.CommonUtils;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.TextColorUtil;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 客户订单
 *
 */
public class CustorderhActivity extends BaseActivity {
	/**
	 * The filter screen's reset returns result code 7, on which onActivityResult clears the list
	 * and reloads from page 1.
	 */
	private static final int FILTER_RESET_FLAG = 7;
	private EditText et_quick_search;
	private ImageButton imgBtn_back,imgBtn_add,imgBtn_find,imgBtn_delete,imgBtn_filter;
	private TextView imgBtn_filter2;
	private ListView lv_custorderh;
	private Button btn_add;
	private TextView tv_titlename,tv_showRecord,tv_totalRecord,tv_totalSum,tv_totalMoney,tv_unreadMsg;
	private CustorderhAdapter adapter;
	private int tag = 1;
	/**
	 * Number of rows currently held by the adapter; onLoad compares it with finaltotal to decide
	 * whether another page exists.
	 */
	private int showNumber = 0; // 显示条数
	/**
	 * Next page to request; starts at 1, is raised only in MyTask.onPostExecute after a page
	 * arrives, and is stepped back by one on delete or revoke but never below 1.
	 */
	private int page = 1; // 页码
	/**
	 * Set while a MyTask is running or a scroll load is pending, so an idle scroll at the list end
	 * does not start a second load.
	 */
	private boolean isLoading;
	private MyBroadcastReceiver receiver;	//动态注册的广播接收者
	/**
	 * Index just past the last visible row, kept by onScroll for the end-of-list test in
	 * onScrollStateChanged.
	 */
	private int lastVisibleItem;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * Item count reported by the ListView, which includes the footer view, so the end-of-list test
	 * only matches once the footer itself is visible.
	 */
	private int totalItemCount;
	private String key;
	/**
	 * Rows shown by the adapter; after the first successful load it refers to the same object as
	 * listCustorderh.
	 */
	private List<Custorderh> list = new ArrayList<Custorderh>();
	private int mode = 1; // 1-初始化加载，2-筛选加载，3-查找内容加载
	//筛选条件List
	private List<String[]> listFilter;
	//登录后保存的参数
	private String accid;
	private String epid;
	private String epname;
	private String accname;
	private String custid;
	private String wareid;
	private String wareno;
	private String handno;
	private String remark;
	/**
	 * statetag value returned by the filter screen (default 2), sent only in mode 2.
	 */
	private int filterStatetag;

	/**
	 * Date bounds read from the "custorderhFilter" preferences by search(); sent as
	 * mindate/maxdate in modes 2 and 3 only when non-empty.
	 */
	private String startDate;
	private String endDate;

	/**
	 * Server-side totals from the last response (rows, quantity, amount), adjusted locally by the
	 * broadcast receiver as orders are added or removed.
	 */
	private int finalSum;
	private double finalMoney;
	private int finaltotal;

	private SharedPreferences sp;
	/**
	 * The most recently started MyTask; a new one cancels it so a superseded load never reaches
	 * onPostExecute.
	 */
	private MyTask task;

	/**
	 * Accumulates every page loaded since the last reset; onPostExecute appends each new page here
	 * before removing duplicate order numbers.
	 */
	List<Custorderh> listCustorderh = new ArrayList<Custorderh>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with another list screen, which is why list and field ids carry
		// other names such as lv_wareinh.
		setContentView(R.layout.activity_wareinh);
		initView();
		// The receiver is registered before the first load so that no add or edit result broadcast
		// is missed while the list fills.
		setListener();
		//注册广播
		registerBroadcast();
		//初始化加载数据
		new MyTask().execute();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		// Every action below is handled in MyBroadcastReceiver.onReceive, which patches the
		// adapter and totals instead of reloading.
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.custorderhadd.commit");
		filter.addAction("action.custorderhadd.back");
		filter.addAction("action.custorderhmodi.commit");
		filter.addAction("action.custorderhmodi.delete");
		filter.addAction("action.custorderhmodi.back");
		filter.addAction("action.custorderhmodi.revoke");
		filter.addAction("action.custorderhmodi.complete");
		// From Android 13 the receiver is registered as not exported, so broadcasts sent by other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	@Override
	protected void onDestroy() {
		// Unregistering here pairs with registerBroadcast in onCreate; the receiver touches the
		// adapter and views, which must not outlive the activity.
		super.onDestroy();
		//销毁广播接收者
		unregisterReceiver(receiver);
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		// Login values are copied from Constants once; accid is later overwritten by each row
		// MyTask parses.
		accid = Constants.accid;
		//经手人
		epname = Constants.epname;
		//账号名
		accname=Constants.accname;
		epid = Constants.epid;
		//标题
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		// The caller may pass a title in the "progname" extra; without it the default
		// customer-order title is used.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		}else {
			tv_titlename.setText("客户订单");
		}
		//订单颜色提示
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		//返回
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		//添加
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		//筛选
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		// The icon filter button is hidden and the text button imgBtn_filter2 opens the filter
		// screen instead; likewise btn_add replaces imgBtn_add.
		imgBtn_filter.setVisibility(View.GONE);
		imgBtn_filter2 = (TextView) findViewById(R.id.img_common_filter2);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		btn_add.setText("+新增客户订单");
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		//显示记录
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		//全部记录
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		//合计订单量
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		//合计金额
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		//新客户订单条数
		tv_unreadMsg = (TextView) findViewById(R.id.tv_unread_msg);
		//查询
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		//列表
		lv_custorderh = (ListView) findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(this);
		// The footer holds the "loading more" indicator; it is hidden until an idle scroll at the
		// list end starts a load.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		//隐藏加载布局
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_custorderh.addFooterView(footer);

		// The badge shows only for a non-null count other than "0"; tapping it asks whether to
		// load distributor orders via LoadingTask.
		String unreadMsg = Constants.jxsordnum;
		if (unreadMsg != null && !unreadMsg.equals("0")) {
			tv_unreadMsg.setVisibility(View.VISIBLE);
			tv_unreadMsg.setText(unreadMsg);
			tv_unreadMsg.setOnClickListener(this);
		}

		//设置搜索框可输入字符长度
		et_quick_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

		//清空存储的筛选条件
		SharedPreferences sp = getSharedPreferences("custorderhFilter", MODE_PRIVATE);
		// Filter dates from an earlier visit are wiped, so search() reads empty dates until the
		// preferences are written again.
		sp.edit().clear().commit();

	}

	/**
	 * 事件监听器
	 */
	private void setListener() {
		//返回
		imgBtn_back.setOnClickListener(this);
		//新增客戶訂單
		btn_add.setOnClickListener(this);
		// imgBtn_add is hidden but still gets the listener; its id has no case in onClick, so a
		// click on it does nothing.
		imgBtn_add.setOnClickListener(this);
		//筛选条件
		imgBtn_filter2.setOnClickListener(this);
		//列表项
		lv_custorderh.setOnItemClickListener(this);
		//滚动监听
		lv_custorderh.setOnScrollListener(this);
		//实时搜索
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.img_common_back:
				finish();
				break;
			//添加
			case R.id.btn_common_searchadd:
				// Every child is started with request code 0. onActivityResult tells them apart
				// only by result code: 3 for the filter, 7 for the filter's reset.
				Intent addIntent = new Intent(this,CustorderhAddActivity.class);
				addIntent.putExtra("accid", accid);
				// Every child is started with request code 0; onActivityResult tells them apart
				// only by result code.
				startActivityForResult(addIntent, 0);
				break;
			//查找搜索
			case R.id.img_common_find:
				search();
				break;
			//删除
			case R.id.img_common_delete:
				// Clearing the text fires the text watcher, which already runs search(); the
				// execute below then starts another load, and onPreExecute cancels the earlier
				// one.
				et_quick_search.setText("");
				mode = 3;
				page = 1;
				if (adapter != null) {
					listCustorderh.clear();
					list.clear();
					lv_custorderh.requestLayout();
					adapter.clear();
				}
				new MyTask().execute();
				break;
			//筛选条件添加
			case R.id.img_common_filter2:
				Intent filterIntent = new Intent(this, CustorderhFilterActivity.class);
				filterIntent.putExtra("accid", accid);
				startActivityForResult(filterIntent, 0);
				break;
			case R.id.tv_unread_msg:
				//弹出提示对话框
				showHintDialog();
				break;
			default:
				break;

		}

	}

	/**
	 * 查询搜索
	 */
	private void search() {
		// Resets paging to page 1 in find mode and empties both lists and the adapter, so the new
		// results replace the old rows instead of appending.
		page = 1;
		mode = 3;
		if (adapter != null) {
			listCustorderh.clear();
			list.clear();
			lv_custorderh.requestLayout();
			adapter.clear();
		}
		// Both branches read the same two keys; the first branch only fetches the preferences
		// object the first time search() runs.
		if (sp == null) {
			sp = getSharedPreferences("custorderhFilter", MODE_PRIVATE);
			startDate = sp.getString("startdate", "");
			endDate = sp.getString("enddate", "");
		} else {
			startDate = sp.getString("startdate", "");
			endDate = sp.getString("enddate", "");
		}
		new MyTask().execute();
	}

	/**
	 * 显示载入经销商订单提示对话框
	 */
	private void showHintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否载入所有经销商的订单？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a positive "result" from the server makes LoadingTask return non-null, and
				// only then is the list reset and reloaded.
				new LoadingTask().execute();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	// 子界面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			// 筛选
			case 3:
				mode = 2;
				page = 1;
				// The filter result carries [key, value] pairs that doInBackground copies into the
				// request as extra fields.
				listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
				filterStatetag = data.getIntExtra("statetag", 2);
				// The lists are emptied but the adapter is kept; the next successful load pushes
				// the new rows into it via onDataChange.
				list.clear();
				listCustorderh.clear();
				new MyTask().execute();
				break;
			case (FILTER_RESET_FLAG):
				if (adapter != null) {
					lv_custorderh.requestLayout();
					adapter.clear();
					list.clear();
					listCustorderh.clear();
				}
				mode = 1;
				page = 1;
				new MyTask().execute();
				break;
		}

	}

	/**
	 * 列表项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//进入修改界面
		Intent intent = new Intent(this,CustorderhModiActivity.class);
		// The clicked position goes to the edit screen and comes back in the modi broadcasts as
		// the adapter index to update or delete.
		Custorderh custorderh = (Custorderh) lv_custorderh.getItemAtPosition(position);
		intent.putExtra("custorderh", custorderh);
		intent.putExtra("position", position);
		intent.putExtra("accid", accid);
		intent.putExtra("epname", epname);
		startActivityForResult(intent, 0);
	}

	/**
	 * 滚动监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// For example, first visible 10 with 8 visible gives 18; when the list reports 18 items
		// (17 rows plus footer), the list end has been reached.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * 滚动状态监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// 最后可见条目已到列表末尾且停止滚动时，加载更多数据
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// isLoading is set before onLoad so that repeated idle events are ignored until the
			// load finishes or is found unnecessary.
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE); // 显示底部布局
				onLoad();
			}
		}
	}

	/**
	 * 加载
	 */
	private void onLoad() {
		// 当前数已经等于总数
		if (showNumber == finaltotal) {
			// 隐藏底部布局
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(this.getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			//加载数据
			new MyTask().execute();
		}
	}

	/**
	 * 实时监听输入框对的变化
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Each edit of the search box restarts the find-mode load from page 1 with the whole box
		// text as findbox.
		search();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
		// Zeroing the counters before the text changes makes showNumber() hide the list and show
		// zeros until the new search result arrives.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0.00;
		finaltotal = 0;
		showNumber();

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {


	}

	/**
	 * 重新设置显示数目
	 */
	public void showNumber() {
		// An empty result hides the list rather than showing an empty ListView with only the
		// footer.
		if (showNumber == 0) {
			lv_custorderh.setVisibility(View.GONE);
		} else {
			lv_custorderh.setVisibility(View.VISIBLE);
		}
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");

		// finalMoney is formatted through ArithUtils.convert before display; the other totals are
		// shown as plain integers.
		String mFinalMoney = ArithUtils.convert(finalMoney);

		tv_totalMoney.setText(mFinalMoney);
	}

	class MyTask extends AsyncTask<String, Void, List<Custorderh>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks loading so scroll events don't queue another page load while this one runs.
			isLoading = true;
			// A new load supersedes the one started before it.
			if (task != null) {
				// cancel(false) lets the running doInBackground finish, but a cancelled AsyncTask
				// gets onCancelled instead of onPostExecute, so its rows are never applied.
				task.cancel(false);
			}
			task = this;
		}

		@Override
		protected void onPostExecute(List<Custorderh> result) {
			super.onPostExecute(result);
			// Reached on an empty result, a syserror or any exception. It rebuilds the adapter
			// over the current list, which keeps its rows and counts.
			if (result == null) {
				// The footer is hidden and isLoading cleared, so a later scroll can retry; page
				// stays unchanged, so the retry asks for the same page.
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new CustorderhAdapter(CustorderhActivity.this, list);
				lv_custorderh.setAdapter(adapter);
				showNumber = list.size();
				showNumber();
			} else {
				page++;
				listCustorderh.addAll(result);
				// From here result, listCustorderh and later list are one object, so the duplicate
				// removal below also trims the accumulated list.
				result = listCustorderh;
				// 去除单号重复的记录
				for (int i = 0; i < result.size(); i++) {
					// Scans from the end and keeps the first row with each order number; for order
					// numbers A, B, A the inner loop removes index 2, leaving A, B.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteno().equals(result.get(j).getNoteno())) {
							result.remove(j);
						}
					}
				}

				// showNumber is the size after duplicates are dropped, so it can be less than the
				// rows received, and onLoad's comparison with finaltotal uses this count.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					// The first load creates the adapter; later loads replace its data through
					// onDataChange and hide the footer.
					adapter = new CustorderhAdapter(CustorderhActivity.this, result);
					lv_custorderh.setAdapter(adapter);
					showNumber();
					isLoading=false;
				} else {
					lv_custorderh.requestLayout();
					adapter.onDataChange(result);
					showNumber();
					isLoading=false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected List<Custorderh> doInBackground(String... params) {
			try {
				// Columns requested from the server; the parsing loop below reads them back as
				// upper-case keys.
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,b.custname,a.overbj,a.totalcurr,a.totalamt,a.operant,a.statetag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page);
				// Mode 1 sends only these base fields; modes 2 and 3 add the filter or find fields
				// below.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);// 历史操作标志
				jsonObject.put("fieldlist", fieldlist);// 表字段
				if (mode == 2) {
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					// statetag is always sent in filter mode, using the value from the filter
					// screen or its default of 2.
					jsonObject.put("statetag", filterStatetag);

					if (listFilter != null) {
						for (String[] s : listFilter) {
							// Each filter pair becomes its own request field, so a pair with the
							// same key as a base field replaces that field's value.
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) {
					String findbox = et_quick_search.getText().toString();
					// Find mode sends the whole box text, which the input filter limits to 20
					// characters.
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}

				String response = HttpUtils.doPost("custorderhlist", jsonObject,
						0);
				JSONObject json = new JSONObject(response);
				// A syserror response shows a prompt on the UI thread and falls through to return
				// null, so onPostExecute only restores the footer and counts.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustorderhActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// The totals are written before the rows are parsed, so the footer numbers
					// reflect the server's whole result set, not just this page.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamount");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));

					// page only advances, in onPostExecute, when the server reports at least one
					// row. Otherwise the task returns null.
					if (finaltotal >= 1) {
						List<Custorderh> rows = new ArrayList<Custorderh>();
						if (json.has("warning")) {
							// A warning in the response is shown by CommonUtils.toastDateLimit
							// while the rows are still loaded.
							CommonUtils.toastDateLimit(CustorderhActivity.this, json.getString("warning"));
						}
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							// Each row's ACCID is stored in the activity's accid field, which
							// later intents and LoadingTask send.
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							// OVERBJ may be absent and defaults to 0; every other field uses
							// getString and fails the whole page if missing.
							int overbj = obj.optInt("OVERBJ",0);
							String custname = obj.getString("CUSTNAME");
							String operant = obj.getString("OPERANT");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");

							Custorderh custorderh = new Custorderh(noteid, noteno, accid, notedate, operant, statetag, totalamt, totalcurr, custname);
							custorderh.setOverbj(overbj);
							rows.add(custorderh);
						}
						// onPostExecute adds this page to the accumulating field.
						return rows;
					}
				}
			} catch (Exception e) {
				// Network, JSON and parse errors all end here with a toast and a null result,
				// which leaves page and the shown rows as they were.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	/**
	 * 载入所有经销商订单
	 */
	class LoadingTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Zeroing the stored count keeps the badge hidden if this screen is opened again.
				Constants.jxsordnum = "0";
				tv_unreadMsg.setVisibility(View.GONE);

				// The lists and totals are reset and page 1 is reloaded in initial mode so the
				// newly loaded distributor orders appear.
				listCustorderh.clear();
				list.clear();

				page = 1;
				mode = 1;

				finalMoney = 0.00;
				finalSum = 0;
				finaltotal = 0;
				new MyTask().execute();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("accid", accid);
				// The request carries the current accid and epname as lastop.
				jsonObject.put("lastop",epname);// 历史操作标志

				String response = HttpUtils.doPost("loadbuyerorder", jsonObject,0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustorderhActivity.this, accid, accname, syserror);
						}
					});
				} else {
					int resultCode = json.getInt("result");
					// Only a positive result counts as success; zero or below shows "载入失败" centred
					// and returns null, so no reload happens.
					if (resultCode > 0) {
						result = "success!!!";
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(CustorderhActivity.this, "载入失败", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CustorderhActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return result;
		}
	}

	/**
	 * 动态注册的广播接收者
	 *
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//添加提交成功
			if (action.equals("action.custorderhadd.commit")) {
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();

				// With no adapter yet (no successful load so far) the order becomes the only row,
				// and the totals are set from it rather than added.
				if (adapter == null) {
					list.add(custorderh);
					adapter = new CustorderhAdapter(CustorderhActivity.this, list);
					lv_custorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					// An empty quantity or amount string is taken as 0 for both totals; for
					// example quantity "5" and amount "120.5" add 5 and 120.5.
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0.00;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					lv_custorderh.requestLayout();
					// addItem returns the adapter's new row count, which becomes showNumber.
					showNumber = adapter.addItem(custorderh);
					finaltotal = finaltotal + 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0.00;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}
			//添加返回
			else if (action.equals("action.custorderhadd.back")) {
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();

				if (adapter == null) {
					list.add(custorderh);
					adapter = new CustorderhAdapter(CustorderhActivity.this, list);
					lv_custorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0.00;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					lv_custorderh.requestLayout();
					showNumber = adapter.addItem(custorderh);
					finaltotal = finaltotal + 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0.00;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}
			//修改提交
			else if (action.equals("action.custorderhmodi.commit")) {
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				// Position defaults to 0 here but -1 in the back case; both come from the position
				// sent to the edit screen in onItemClick.
				int position = intent.getIntExtra("position", 0);

				lv_custorderh.requestLayout();
				showNumber = adapter.updateItem(position, custorderh);
				// After an edit the totals are recomputed from the adapter's rows instead of
				// adjusted by difference.
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}
			//删除
			else if (action.equals("action.custorderhmodi.delete")) {
				// Stepping page back one (never below 1) makes the next scroll load refetch the
				// previous page; rows already shown are then dropped by the order-number check in
				// onPostExecute.
				if (page-1==0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				int position = intent.getIntExtra("position",-1);
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();
				// Missing amounts count as "0", as when the order was added.
				if (TextUtils.isEmpty(totalamt)) {
					totalamt = "0";
				}
				if (TextUtils.isEmpty(totalcurr)) {
					totalcurr = "0";
				}
				lv_custorderh.requestLayout();
				showNumber = adapter.deleteItem(position);
				// The totals drop by the deleted order's own values; for example 10 orders,
				// quantity 50 and amount 300 become 9, 45 and 280 after removing an order with 5
				// and 20.
				finaltotal = finaltotal - 1;
				finalSum = finalSum - Integer.parseInt(totalamt);
				finalMoney = finalMoney - Double.parseDouble(totalcurr);
				showNumber();
			}
			//修改返回
			else if (action.equals("action.custorderhmodi.back")) {
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				int position = intent.getIntExtra("position", -1);
				lv_custorderh.requestLayout();
				showNumber = adapter.updateItem(position, custorderh);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}
			//撤销
			else if (action.equals("action.custorderhmodi.revoke")) {
				int position = intent.getIntExtra("position", -1);
				// A revoke without a position or without an operant is ignored.
				if (position != -1) {
					String operant = intent.getStringExtra("operant");
					String totalamt = intent.getStringExtra("totalamt");
					String totalcurr = intent.getStringExtra("totalcurr");
					if (!TextUtils.isEmpty(operant)) {
						if (TextUtils.isEmpty(totalamt)) {
							totalamt = "0";
						}
						if (TextUtils.isEmpty(totalcurr)) {
							totalcurr = "0";
						}
						//如果是自己提交的单据，撤销后只需要刷新listView而不需要删除
						if (operant.equals(epname)) {
							// revokeNote keeps the row, so the counts and totals are left
							// unchanged for the user's own orders.
							adapter.revokeNote(position);
						}else {
							lv_custorderh.requestLayout();
							// Orders submitted by someone else are removed on revoke, with the
							// same page step-back and total subtraction as a delete.
							showNumber = adapter.deleteItem(position);
							if (page - 1 == 0) {
								page = 1;
							} else {
								page = page - 1;
							}
							finaltotal = finaltotal - 1;
							finalSum = finalSum - Integer.parseInt(totalamt);
							finalMoney = finalMoney - Double.parseDouble(totalcurr);
							showNumber();
						}
					}
				}
			}
			//完成
			else if (action.equals("action.custorderhmodi.complete")) {
				int position = intent.getIntExtra("position", -1);
				int overbj = intent.getIntExtra("overbj", 0);
				if (position != -1) {
					lv_custorderh.requestLayout();
					// Marking an order complete only updates its overbj flag in the adapter;
					// counts and totals are unchanged.
					adapter.updateOverbjState(position, overbj);
				}

			}
		}

	}
}
