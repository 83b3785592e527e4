/*
 * Shows a paged, searchable list of shops fetched from the employehouselist endpoint and keeps it
 * in step with the add and edit screens. MyTask posts a query built from mode, page and the filter
 * fields. It then de-duplicates the accumulated rows by house id and hands them to the adapter.
 * Scrolling to the end fetches the next page through onLoad. The quick-search box, the filter
 * screen's result and the clear button each reset page to 1 and reload. Broadcasts from the add
 * and edit screens patch the adapter and the shown/total counters directly instead of reloading.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.ShopAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends BaseActivity {
	private View footer;
	private ListView lv_store;
	private ShopAdapter adapter;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private EditText et_quick_search;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_delete;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_find;
	private ImageButton imgBtn_add;
	private TextView imgBtn_filter2;

	/**
	 * Rows handed to the adapter. After the first successful load it is the same object as
	 * listShop, so clearing one clears both.
	 */
	private List<WareHouse> list = new ArrayList<WareHouse>();
	private int mode = 1;// 1:初始阶段2：可以查询阶段3：模糊查询状态的标识
	/**
	 * Next page to request. It starts at 1 and advances in onPostExecute only after a non-null
	 * result.
	 */
	private int page = 1;
	/**
	 * Server-reported total for the current query, later moved by one for each add or delete
	 * broadcast. onLoad stops paging once showNumber equals it.
	 */
	private int total;
	/**
	 * Index just past the last visible row, recorded in onScroll and compared with totalItemCount
	 * to detect the end of the list.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private LayoutInflater inflater;
	/**
	 * Set while a page request is in flight, so repeated idle-at-bottom scroll events start only
	 * one load.
	 */
	private boolean isLoading;

	/**
	 * Number of rows currently shown, displayed next to total by showNumber().
	 */
	private int showNumber;
	private String key;

	private String accid;
	private String accname;
	private String epid;
	private String housename;
	private MyBroadcastReceiver receiver;
	/**
	 * Enabled-state code sent as noused in mode 2: "0" enabled, "1" disabled, "2" all, matching
	 * the radio buttons in ShopFilterActivity.
	 */
	private String nousedfilter = "0";
	/**
	 * Most recently started MyTask, kept so a newer one can cancel it.
	 */
	private MyTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		initView();
		setListener();
		// The first load runs in mode 1, so only enabled shops are requested.
		new MyTask().execute();
		registerBroadcast();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.shopadd.save");
		filter.addAction("action.shopmodi.save");
		filter.addAction("action.shopmodi.delete");
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Applies results from the add and edit screens without a server round trip. showNumber takes
	 * the count the adapter returns, and total moves by one for each row added or removed.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.shopadd.save")) {
				WareHouse warehouse = (WareHouse) intent.getSerializableExtra("warehouse");
				// No adapter means no load has completed yet, so the new shop becomes the only row
				// and both counters start at 1.
				if (adapter == null) {
					list.add(warehouse);
					adapter = new ShopAdapter(ShopActivity.this, list);
					lv_store.setAdapter(adapter);
					total = 1;
					showNumber = 1;
					showNumber();
				} else {
					showNumber = adapter.addItem(warehouse);
					total = total + 1;
					showNumber();
				}
			} else if (action.equals("action.shopmodi.delete")) {
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}

				// position is the row index the edit screen was opened with in onItemClick.
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.deleteItem(position);
				total = total - 1;
				showNumber();
			} else if (action.equals("action.shopmodi.save")) {
				WareHouse warehouse = (WareHouse) intent.getSerializableExtra("warehouse");
				int position = intent.getIntExtra("position", -1);
				String newnoused = warehouse.getNoused();
				String oldnoused = intent.getStringExtra("oldnoused");
				// This local filter is the one handed to the edit screen in onItemClick, so the
				// change is judged against the filter the row was listed under. A shop whose
				// enabled state no longer matches that filter is removed; otherwise it is updated
				// in place.
				String nousedfilter = intent.getStringExtra("nousedfilter");
				if (nousedfilter.equals("0")) {// 查未禁用的
					if (oldnoused.equals("0") && newnoused.equals("1")) {// 启用->禁用
						showNumber = adapter.deleteItem(position);
						total = total - 1;
						showNumber();
					}
					if (oldnoused.equals("0") && newnoused.equals("0")) {// 启用-启用
						showNumber = adapter.updateItem(position, warehouse);
					}
				} else if (nousedfilter.equals("1")) {// 查已禁用的
					if (oldnoused.equals("1") && newnoused.equals("0")) {// 禁用->启用
						showNumber = adapter.deleteItem(position);
						total = total - 1;
						showNumber();
					}
					if (oldnoused.equals("1") && newnoused.equals("1")) {// 禁用-禁用
						showNumber = adapter.updateItem(position, warehouse);
						showNumber();
					}
				} else if (nousedfilter.equals("2")) {// 查全部的
					showNumber = adapter.updateItem(position, warehouse);
					showNumber();
				}

			}
		}
	}

	/**
	 * Reads the account identifiers from Constants and wires the views. The load footer is added
	 * hidden and shown only while a scroll load runs.
	 */
	private void initView() {
		Intent i = getIntent();
		accid = Constants.accid;
		accname = Constants.accname;
		epid = Constants.epid;

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String progname = i.getStringExtra("progname");
		// The title falls back to the fixed text when the launching intent carries no progname.
		if (!TextUtils.isEmpty(progname)) {
			tv_title.setText(progname);
		} else {
			tv_title.setText("店铺档案");
		}
		lv_store = (ListView) findViewById(R.id.lv_store);
		tv_showRecord = (TextView) findViewById(R.id.tv_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_totalRecord);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		imgBtn_filter2 = (TextView) findViewById(R.id.img_common_filter2);
		imgBtn_filter2.setVisibility(View.GONE);
		imgBtn_add = (ImageButton) findViewById(R.id.img_add1);
		imgBtn_back = (ImageButton) findViewById(R.id.im_shop_back);

		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_store.addFooterView(footer);
		// Quick-search input is capped at 20 characters.
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter2.setOnClickListener(this);
		lv_store.setOnItemClickListener(this);
		lv_store.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		// Zeroes both counters while the search text changes, so stale figures are not shown
		// during the reload.
		showNumber = 0;
		total = 0;
		showNumber();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit of the search box, including clearing it, restarts a mode 3 search from page
		// 1.
		search();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from ShopFilterActivity reloads, so leaving the filter screen by back
		// keeps the list. The chosen house name and enabled filter feed a mode 2 query from page
		// 1.
		switch (resultCode) {
		case RESULT_OK:
			mode = 2;
			page = 1;
			housename = data.getStringExtra("housename");
			nousedfilter = data.getStringExtra("nousedfilter");
			adapter.clear();
			new MyTask().execute();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the saved conditions, so ShopFilterActivity opens with defaults next time.
		getSharedPreferences("shopfilter", MODE_PRIVATE).edit().clear()
				.commit();
	}

	/**
	 * Fetches one page of shops off the UI thread and merges it into listShop on the UI thread.
	 * The task field makes only the newest instance current.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareHouse>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// A new load supersedes the one started before it.
			if (task != null) {
				// AsyncTask skips onPostExecute for a cancelled task, so a slower earlier request
				// cannot overwrite newer results.
				task.cancel(false);
			}
			task = this;
		}

		@Override
		protected void onPostExecute(ArrayList<WareHouse> result) {
			super.onPostExecute(result);
			// null means a network error, a syserror, or a total below 1. The adapter is still set
			// so later broadcasts have one to use, and the rows loaded so far stay.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new ShopAdapter(ShopActivity.this, list);
				lv_store.setAdapter(adapter);
				showNumber = list.size();
				showNumber();
			} else {
				// Page advances only after a successful response, so the next scroll load asks
				// for the following page. Rows build up in listShop across pages, so callers
				// clear it before reloading from page 1.
				page++;
				listShop.addAll(result);
				result = listShop;

				// 去掉重复的店铺
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getHouseid().equals(result.get(j).getHouseid())) {
							result.remove(j);
						}
					}
				}
				list = result;
				// Counts rows after de-duplication and the SELBJ check, so it can stay below the
				// server total.
				showNumber = result.size();
				if (adapter == null) {
					isLoading = false;
					adapter = new ShopAdapter(ShopActivity.this, result);
					lv_store.setAdapter(adapter);
					showNumber();
				} else {
					isLoading = false;
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();
				}
			}
		}

		@Override
		protected ArrayList<WareHouse> doInBackground(String... params) {
			// Stays null unless the server reports a total of at least 1 and no error.
			ArrayList<WareHouse> rows = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "houseid");
				jsonObject.put("order", "asc");
				jsonObject.put("epid", Constants.epid);
				// Enabled shops by default; mode 2 overrides this with nousedfilter below.
				jsonObject.put("noused", "0");// 未禁用
				jsonObject.put("fieldlist", "houseid,accid,housename,address,tel,noused");

				if (mode == 2) {// 条件筛选查询
					jsonObject.put("noused", nousedfilter);
					if (!TextUtils.isEmpty(housename)) {
						jsonObject.put("findbox", housename);
					}
				} else if (mode == 3) {
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("employehouselist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A "syserror" key means the server refused the request. rows stays null, so
				// onPostExecute keeps the list as it is.
				if (json.toString().contains("syserror")) {
					String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(ShopActivity.this,
									accid, accname, syserror);
						}
					});
				} else {
					// total is assigned here on the background thread, before onPostExecute reads
					// it.
					total = Integer.parseInt(json.getString("total"));
					if (total >= 1) {
						rows = new ArrayList<WareHouse>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							int selbj = obj.optInt("SELBJ", 0);
							WareHouse warehouse = new WareHouse(housename, houseid, selbj);
							// Only rows with SELBJ 1 are kept; a missing SELBJ counts as 0 and is
							// dropped.
							if (selbj == 1) {
								rows.add(warehouse);
							}
						}
					}
				}

			} catch (Exception e) {
				// Any failure, including malformed JSON or a non-numeric total, shows the network
				// toast and returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return rows;
		}
	}

	/**
	 * Accumulates rows across pages of the current query. search and the clear button empty it
	 * before reloading page 1.
	 */
	ArrayList<WareHouse> listShop = new ArrayList<WareHouse>();

	/**
	 * Runs when the list rests at its end. It stops with a toast once every counted row is shown;
	 * otherwise it fetches the next page. Example: with total 45 and 20 shown, another page is
	 * requested.
	 */
	private void onLoad() {
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WareHouse warehouse = (WareHouse) lv_store.getItemAtPosition(position);
		Intent in = new Intent(this, ShopModiActivity.class);
		// The row index is passed on so the edit screen's broadcasts can address the same adapter
		// row.
		in.putExtra("position", position);
		in.putExtra("warehouse", warehouse);
		in.putExtra("accid", accid);
		in.putExtra("nousedfilter", nousedfilter);
		startActivity(in);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_shop_back:
			onBackPressed();
			break;
		case R.id.img_add1:
			Intent intent = new Intent(this, ShopAddActivity.class);
			intent.putExtra("accid", accid);
			startActivity(intent);
			break;
		case R.id.img_common_find:
			search();
			break;
		case R.id.img_common_delete:
			// Clearing the text fires afterTextChanged, which starts a mode 3 load. The mode 1
			// task started below then cancels it in onPreExecute.
			et_quick_search.setText("");
			mode = 1;
			page = 1;
			nousedfilter = "0";
			if (adapter != null) {
				listShop.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_filter2:
			Intent filterIntent = new Intent(this, ShopFilterActivity.class);
			startActivityForResult(filterIntent, 0);
			break;
		}
	}

	/**
	 * Starts a fresh quick-search query. It resets to page 1, sets the enabled filter back to "0",
	 * empties the accumulated rows, then loads.
	 */
	private void search() {
		page = 1;
		mode = 3;
		nousedfilter = "0";
		if (adapter != null) {
			listShop.clear();
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// totalItemCount includes the footer, so equality means the footer is in view, e.g. first
		// 12, 8 visible, 20 items. Loading waits until scrolling stops.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * Writes both counters into the header text views.
	 */
	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);
	}

}
