/*
 * Shows a paged list of wholesale outbound notes fetched from the server, with a shown count, a
 * server total, and quantity and money totals, and keeps that list in step with the add, modify
 * and filter screens. onCreate builds the views, wires listeners, registers a broadcast receiver
 * and starts the first MyTask. Each MyTask posts the current page and mode (1 plain, 2 filter, 3
 * search), then on the UI thread appends the rows to listWareouth, drops repeated note ids and
 * hands the result to the adapter. Scrolling to the footer while idle loads further pages until
 * showNumber equals finaltotal. Filter and reload results arrive through onActivityResult, while
 * edits made in other screens arrive as broadcasts that change the adapter and the counters in
 * place.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.pelvarel.kaidanbao.adapter.WareouthAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Wareouth;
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
 * 批发出库
 * 
 */
public class WareouthActivity extends BaseActivity {

	private ImageButton imgBtn_back, imgBtn_add, imgBtn_delete, imgBtn_filter,
			imgBtn_find;

	private TextView tv_totalSum;
	/**
	 * Quantity total for the whole query as reported by the server, then adjusted by broadcasts;
	 * shown in tv_totalSum.
	 */
	private int finalSum;
	private TextView tv_totalMoney;
	/**
	 * Money total for the whole query as reported by the server, then adjusted by broadcasts;
	 * shown in tv_totalMoney.
	 */
	private double finalMoney;

	private Button btn_add;
	private TextView tv_titlename;

	private EditText et_quick_search;
	private ListView lv_wareouth;
	private LayoutInflater inflater;
	private View footer;
	private TextView tv_showRecord, tv_totalRecord;
	private TextView imgBtn_filter2;
	/**
	 * Set by onScroll and compared in onScrollStateChanged with lastVisibleItem to detect that the
	 * footer is on screen.
	 */
	private int totalItemCount;
	/**
	 * Set while a load is running so that scrolling cannot start a second page load on top of it.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private MyBroadcastReceiver receiver;
	private WareouthAdapter adapter;

	/**
	 * Key/value pairs from the filter screen; in mode 2 each pair is added to the request as its
	 * own field.
	 */
	private List<String[]> listFilter;
	private int filterStatetag;
	private SharedPreferences sp;
	/**
	 * Both dates are assigned only in search(), from the wareouthFilter preferences, and are sent
	 * in modes 2 and 3 when not empty.
	 */
	private String endDate = "";
	private String startDate = "";
	private int tag = 1;
	private String custid, epname, remark, houseid, departid;
	private String epid, handno, salemanid, accid, accname;
	private String wareid, wareno, key;
	/**
	 * Number of rows currently in the list; onLoad stops paging when it equals finaltotal.
	 */
	private int showNumber = 0;
	private int finaltotal;
	/**
	 * Next page to request; it advances only after a successful load, resets to 1 for a new query,
	 * and steps back by one (never below 1) when a row is deleted or revoked away.
	 */
	private int page = 1;
	/**
	 * After a successful load this is the same object as listWareouth, which is why both are
	 * cleared together.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();
	/**
	 * The most recent MyTask, kept so the next one can cancel it.
	 */
	private MyTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		CommonUtils.translucentSystemBar(this);
		// initView must run first, since setListener and the first load use the views it finds.
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	/**
	 * Listens for the add and modify screens' commit, back, delete and revoke actions; handled in
	 * MyBroadcastReceiver.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.wareouthadd.commit");
		filter.addAction("action.wareouthadd.back");
		filter.addAction("action.wareouthmodi.commit");
		filter.addAction("action.wareouthmodi.delete");
		filter.addAction("action.wareouthmodi.back");
		filter.addAction("action.wareouthmodi.revoke");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call made in onCreate.
		unregisterReceiver(receiver);
		SharedPreferences sp = getSharedPreferences("wareouthFilter",
				MODE_PRIVATE);
		// Clears the saved filter so the next opening of this screen starts unfiltered.
		sp.edit().clear().commit();
	}

	private int mode = 1;// 模式：1-普通加载，2-筛选查询，3-搜索查询

	/**
	 * Copies the session values from Constants, sets the title from the "progname" extra or a
	 * default, swaps the add icon for a text button, and adds the footer with its loading view
	 * hidden.
	 */
	private void initView() {
		accid = Constants.accid;
		epname = Constants.epname;
		accname = Constants.accname;
		epid = Constants.epid;

		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("批发开票");
		}
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.threeOrderColor(getApplicationContext(), color_hint);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_filter.setVisibility(View.GONE);
		imgBtn_filter2 = (TextView) findViewById(R.id.img_common_filter2);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		btn_add.setText("+新增批发单");
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_wareouth = (ListView) findViewById(R.id.lv_wareinh);
		// footer布局
		inflater = LayoutInflater.from(WareouthActivity.this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before any adapter is set, which older ListView versions require.
		lv_wareouth.addFooterView(footer);
		et_quick_search
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		// 保存筛选数据的SharedPreferences
		SharedPreferences sp = getSharedPreferences("wareouthFilter",
				MODE_PRIVATE);
		// Clears preferences left from an earlier visit so search() does not pick up old dates.
		sp.edit().clear().commit();
	}

	/**
	 * The activity itself is passed as each listener, so onClick, onItemClick, the scroll
	 * callbacks and the TextWatcher methods below receive these events.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter2.setOnClickListener(this);
		lv_wareouth.setOnItemClickListener(this);
		lv_wareouth.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All screens are started with request code 0; onActivityResult tells their results apart
		// by result code.
		case R.id.btn_common_searchadd:
			Intent addIntent = new Intent(WareouthActivity.this,
					WareouthAddActivity.class);
			addIntent.putExtra("accid", accid);
			startActivityForResult(addIntent, 0);
			break;
		case R.id.img_common_find:
			search();
			break;
		// Empties the search text and restarts the query in search mode from page 1.
		case R.id.img_common_delete:
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				// Both lists are cleared so the page-1 result is not merged with rows from the
				// previous query.
				listWareouth.clear();
				list.clear();
				lv_wareouth.requestLayout();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_filter2:
			Intent filterIntent = new Intent(WareouthActivity.this,
					WareouthFilterActivity.class);
			filterIntent.putExtra("accid", accid);
			startActivityForResult(filterIntent, 0);
			break;
		case R.id.img_common_back:
			finish();
			break;
		}

	}

	/**
	 * Starts a fresh page-1 query in search mode, reading the date range from the filter
	 * preferences first so doInBackground sends it.
	 */
	private void search() {
		page = 1;
		mode = 3;
		if (adapter != null) {
			listWareouth.clear();
			list.clear();
			lv_wareouth.requestLayout();
			adapter.clear();
		}

		// sp is fetched only once; both branches then read the same two keys.
		if (sp == null) {
			sp = getSharedPreferences("wareouthFilter", MODE_PRIVATE);
			startDate = sp.getString("startdate", "");
			endDate = sp.getString("enddate", "");
		} else {
			startDate = sp.getString("startdate", "");
			endDate = sp.getString("enddate", "");
		}
		new MyTask().execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode: 3 carries a new filter, 6 asks for a plain reload, anything
		// else is ignored.
		switch (resultCode) {
		case 3:
			mode = 2;
			page = 1;
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			// A missing "statetag" extra falls back to 2.
			filterStatetag = data.getIntExtra("statetag", 2);
			// The adapter is not cleared here; the next load replaces its data through
			// onDataChange, or rebuilds it on list when nothing comes back.
			list.clear();
			listWareouth.clear();
			new MyTask().execute();
			break;
		case 6:
			if (adapter != null) {
				lv_wareouth.requestLayout();
				adapter.clear();
				list.clear();
				listWareouth.clear();
			}
			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击listView子条目，跳转到修改页面 listView的点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is passed along so the modify screen can send it back in its
		// broadcasts, which update or remove that row.
		Intent intent = new Intent(WareouthActivity.this,
				WareouthModiActivity.class);
		Wareouth wareouth = (Wareouth) lv_wareouth.getItemAtPosition(position);
		intent.putExtra("wareouth", wareouth);
		intent.putExtra("position", position);
		intent.putExtra("accid", accid);
		intent.putExtra("epname", epname);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// 计算出最后一个可见的item序号
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// 如果滚动到最后一项并且处于停止滚动状态，就开始加载下一页
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isLoading) {
			// 防止没加载完毕就再次进行加载操作
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}

	/*
	 * 加载下一页数据
	 */
	private void onLoad() {
		// Example: when 45 of 45 notes are shown, no request is sent and the footer is hidden
		// again; otherwise the next page is fetched.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit of the search box restarts a page-1 search.
		search();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Counters are zeroed before the edit so the view shows an empty result until the new
		// search returns.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The list is hidden when no rows are shown; the money total passes through ArithUtils.convert
	 * before display.
	 */
	public void showNumber() {
		if (showNumber == 0) {
			lv_wareouth.setVisibility(View.GONE);
		} else {
			lv_wareouth.setVisibility(View.VISIBLE);
		}
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		tv_totalMoney.setText(mFinalMoney);
	}

	/**
	 * 分页累计加载的单据列表，由MyTask的onPostExecute追加
	 */
	List<Wareouth> listWareouth = new ArrayList<Wareouth>();

	/**
	 * 分页加载批发单列表
	 * 
	 */
	class MyTask extends AsyncTask<String, Void, List<Wareouth>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the request, so scroll events during the load do not
			// start another.
			isLoading = true;
			// A new load supersedes the one started before it.
			if (task != null) {
				// cancel(false) lets the older request finish, but AsyncTask then calls
				// onCancelled instead of onPostExecute, so its rows are never added.
				task.cancel(false);
			}
			task = this;
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);

			// A failed or empty load keeps the rows loaded so far and their counts.
			if (result == null) {
				// page is not advanced here, so the next scroll asks for the same page again.
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new WareouthAdapter(WareouthActivity.this, list);
				lv_wareouth.setAdapter(adapter);
				showNumber = list.size();
				showNumber();
			} else {
				// The page counter moves only on a non-null result, which doInBackground returns
				// only when the server reports rows.
				page++;
				listWareouth.addAll(result);
				result = listWareouth;
				// Keeps the first row for each note id; for ids A, B, A the inner loop starts at
				// index 2, finds it equal to index 0 and removes it, leaving A, B.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// From here list, listWareouth and the adapter's data all refer to the
				// deduplicated rows.
				list = result;
				showNumber = result.size();
				// The first successful load creates the adapter; later loads push the grown list
				// through onDataChange.
				if (adapter == null) {
					adapter = new WareouthAdapter(WareouthActivity.this, result);
					lv_wareouth.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					lv_wareouth.requestLayout();
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			try {
				// Columns requested from the server; the rows below are read back with upper-case
				// keys.
				final String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.custid,b.custname,b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag,b.address,b.tel,a.fhtag,a.cleartag";
				JSONObject json = new JSONObject();
				json.put("pelvarel", "20150107");
				json.put("page", page);
				json.put("rows", Constants.ROWS);
				json.put("lastop", epname);
				json.put("fieldlist", fieldlist);
				json.put("salemanid", Constants.epid);


				// Mode 2 adds the dates, the state filter and every filter pair; mode 3 adds the
				// search text and dates; mode 1 sends only the base fields.
				if (mode == 2) {
					if (!TextUtils.isEmpty(startDate)) {
						json.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						json.put("maxdate", endDate);
					}
					json.put("statetag", filterStatetag);
					if (listFilter != null) {
						for (String[] s : listFilter) {
							// JSONObject.put replaces an existing key, so a later pair with the
							// same key wins over an earlier one.
							json.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) {
					String findbox = et_quick_search.getText().toString();
					json.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						json.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						json.put("maxdate", endDate);
					}
				}

				String response = HttpUtils.doPost("wareouthlist", json, 0);
				// Any failure to post or to parse the response goes to the catch below, which
				// shows a network toast and returns null.
				JSONObject jsonObject = new JSONObject(response);
				// A server error is shown in a dialog on the UI thread and the load yields null,
				// keeping the current rows.
				if (jsonObject.has("syserror")) {
					final String syserror = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthActivity.this,
									accid, accname, syserror);
						}
					});
					return null;
				} else {
					// These totals cover the whole query, not the page, and are overwritten on
					// every load.
					finaltotal = jsonObject.getInt("total");
					finalSum = Integer.parseInt(ArithUtils.formatPattern("#0",
							jsonObject.getString("totalamount")));
					finalMoney = Double.parseDouble(ArithUtils.format(0,
							jsonObject.getString("totalcurr")));

					// page only moves forward, in onPostExecute, when the server reports at least
					// one record. A total of 0 returns null, and onPostExecute then rebuilds the
					// adapter on list.
					if (finaltotal >= 1) {
						List<Wareouth> rows = new ArrayList<Wareouth>();
						if (jsonObject.has("warning")) {
							CommonUtils.toastDateLimit(WareouthActivity.this,
									jsonObject.getString("warning"));
						}

						JSONArray jsonArray = jsonObject.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							accid = obj.getString("ACCID");

							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							String pricetype = obj.getString("PRICETYPE");
							String discount = obj.getString("DISCOUNT");
							final String customAddress = obj.getString("ADDRESS");
							final String customTel = obj.getString("TEL");
							// A missing or empty FHTAG becomes "0", so Integer.valueOf below
							// always gets a number; CLEARTAG is handled the same way.
							String fhtag = obj.optString("FHTAG").isEmpty()?"0":obj.optString("FHTAG","0");
							String cleartag = obj.optString("CLEARTAG").isEmpty()?"0":obj.optString("CLEARTAG","0");

							Wareouth wareouth = new Wareouth(noteid, noteno,
									accid, notedate, houseid, operant,
									statetag, handno, totalamt, totalcurr,
									housename);
							wareouth.setCustname(custname);
							wareouth.setCustomAddress(customAddress);
							wareouth.setCustomTel(customTel);
							wareouth.setFhtag(Integer.valueOf(fhtag));
							wareouth.setCleartag(Integer.valueOf(cleartag));
							rows.add(wareouth);
						}

						return rows;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached only after an exception.
			return null;
		}
	}

	/**
	 * 注册一个内部广播接收者
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both add actions append the note, raise finaltotal by one and add the note's totals;
			// they differ only in how empty totals are tested.
			if (action.equals("action.wareouthadd.commit")) {
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");

				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				// With no adapter yet, the counters start from this single note: totalamt "5" and
				// totalcurr "120.5" give finalSum 5 and finalMoney 120.5.
				if (adapter == null) {
					list.add(wareouth);
					adapter = new WareouthAdapter(WareouthActivity.this, list);
					lv_wareouth.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!TextUtils.isEmpty(totalcurr)
							&& !TextUtils.isEmpty(totalamt)) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				} else {
					lv_wareouth.requestLayout();
					// addItem's return value becomes the shown count.
					showNumber = adapter.addItem(wareouth);
					finaltotal = finaltotal + 1;
					if (!TextUtils.isEmpty(totalcurr)
							&& !TextUtils.isEmpty(totalamt)) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}
					showNumber();
				}

			} else if (action.equals("action.wareouthadd.back")) {
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				// 获得合计、合计金额
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				if (adapter == null) {
					list.add(wareouth);
					adapter = new WareouthAdapter(WareouthActivity.this, list);
					lv_wareouth.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					// Empty totals add nothing to the running sums.
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					lv_wareouth.requestLayout();
					showNumber = adapter.addItem(wareouth);
					finaltotal = finaltotal + 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			} else if (action.equals("action.wareouthmodi.commit")) {
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				// The updated row replaces the one at this position, and the sums are recomputed
				// from the adapter instead of adjusted by difference.
				int position = intent.getIntExtra("position", 0);
				if (position != -1) {
					lv_wareouth.requestLayout();
					showNumber = adapter.updateItem(position, wareouth);
					finalSum = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			} else if (action.equals("action.wareouthmodi.delete")) {
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				// Without a position nothing is removed, but page has already stepped back above.
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					String totalamt = wareouth.getTotalamt();
					String totalcurr = wareouth.getTotalcurr();
					// Empty totals count as "0", as when the note was added.
					if (TextUtils.isEmpty(totalamt)) {
						totalamt = "0";
					}
					if (TextUtils.isEmpty(totalcurr)) {
						totalcurr = "0";
					}
					lv_wareouth.requestLayout();
					showNumber = adapter.deleteItem(position);
					finaltotal = finaltotal - 1;
					finalSum = finalSum - (Integer.parseInt(totalamt));
					finalMoney = finalMoney
							- (Double.parseDouble(totalcurr));
					showNumber();
				}
			} else if (action.equals("action.wareouthmodi.back")) {
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				// Handled like the modify commit: replace the row and recompute both sums from the
				// adapter.
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					lv_wareouth.requestLayout();
					showNumber = adapter.updateItem(position, wareouth);
					finalSum = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			} else if (action.equals("action.wareouthmodi.revoke")) {
				String operant = intent.getStringExtra("operant");	// 操作人
				int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				// Nothing happens unless both a position and the note's operator are supplied.
				if (position != -1 && !TextUtils.isEmpty(operant)) {
					if (TextUtils.isEmpty(totalamt)) {
						totalamt = "0";
					}
					if (TextUtils.isEmpty(totalcurr)) {
						totalcurr = "0";
					}

					// Only the removal branch changes page and the counters; a revoked note of the
					// current user stays counted.
					if (operant.equals(epname)) {
						// 如果是当前用户制单，则变成灰色显示
						lv_wareouth.requestLayout();
						adapter.revokeNote(position);
					} else {
						// 如果不是当前用户制单，则删除
						lv_wareouth.requestLayout();
						showNumber = adapter.deleteItem(position);
						if (page - 1 == 0) {
							page = 1;
						} else {
							page = page - 1;
						}
						finaltotal = finaltotal - 1;
						finalSum = finalSum - (Integer.parseInt(totalamt));
						finalMoney = finalMoney
								- (Double.parseDouble(totalcurr));
						showNumber();
					}
				}
			}
		}
	}

}
