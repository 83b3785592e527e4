/*
 * Shows a searchable, paged brand picker that is filled by MyTask from the "brandhelplist"
 * service. The first task lists everything. Each text change resets to page 1 and switches to
 * search mode, and scrolling onto the footer asks for the next page. page, tag, total, isLoading
 * and task are shared between the UI callbacks and the tasks. Picking a row both broadcasts it and
 * returns it as the result. Brands created through the add button come back via the "AddBrand"
 * broadcast and are appended in mReceiver.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.BrandAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Brand;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌帮助 页面
 */
public class BrandHelpActivity extends BaseActivity {

	private EditText searchTxt;
	private ImageButton backBtn;
	private ImageButton addBtn;
	private ListView brandList;
	private TextView showRecord, totalRecord,title;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the last row, the
	 * footer, is on screen.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * Set when a load starts and cleared in onPostExecute, so scrolling cannot start a second page
	 * load while one is running.
	 */
	private boolean isLoading;
	private ArrayList<Brand> list = new ArrayList<Brand>();
	private BrandAdapter adapter;
	/**
	 * 1-based page number sent with each request, incremented only after a page with rows arrives.
	 */
	private int page = 1;
	/**
	 * total is the server's count for the current query. listSize is the number of rows shown.
	 */
	private int total, listSize;
	/**
	 * The most recently started task, so that a newer one can cancel it.
	 */
	private MyTask task;
	private int tag = 1;// tag=1,初始化显示 tag=2 搜索显示
	private String accid, accname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_help);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		



		initView();
		registerBroadcast();
		new MyTask().execute();
	}

	private void initView() {
		accid = Constants.accid;
		accname = Constants.accname;
		// Callers pass isVisible to allow adding a brand from this screen.
		boolean isVisible = getIntent().getBooleanExtra("isVisible", false);
		title = (TextView)findViewById(R.id.tv_common_title_help);
		title.setText("选择品牌");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		findViewById(R.id.img_common_filter2).setVisibility(View.GONE);  //隐藏筛选按钮
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		brandList = (ListView) findViewById(R.id.brandLV_bh);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		} else {
			addBtn.setVisibility(View.GONE);
		}

		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before any adapter exists. Its row has null data, which onItemClick
		// relies on.
		brandList.addFooterView(footer);
		backBtn.setOnClickListener(this);
		brandList.setOnItemClickListener(this);
		addBtn.setOnClickListener(this);
		brandList.setOnScrollListener(this);
		searchTxt.addTextChangedListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == addBtn.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, BrandAddActivity.class);
			// The new brand does not come back through this result: BrandAddActivity announces it
			// with the AddBrand broadcast that mReceiver handles.
			startActivityForResult(intent, 1);
		}
	}

	private void search() {
		if (adapter != null)
			adapter.clear();
		page = 1;
		// After tag becomes 2, every later request, including scroll loads, sends the current
		// search text as findbox.
		tag = 2;
		new MyTask().execute();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Every edit starts a new search. onPreExecute cancels the previous task with
		// cancel(false), which does not stop its request but means its onPostExecute is skipped.
		search();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Brand brand = (Brand) brandList.getItemAtPosition(position);
		// The footer row has no brand.
		if (brand == null) {
			return;
		}
		 Intent intent = new Intent();
		 // The picked brand goes out both as a broadcast and as the activity result, so either
		 // kind of caller can receive it.
		 intent.setAction("action_modibrandName");
		 intent.putExtra("brand", brand);
		 sendBroadcast(intent);
		setResult(Activity.RESULT_OK,intent);
		onBackPressed();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, with 20 rows plus the footer there are 21 items, and first=12 with 9
		// visible gives 21, so the load starts once scrolling stops.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isLoading) {
			} else {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();// 加载更多
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	private void onLoad() {
		// For example, total 35 with 35 rows already listed means nothing is left, so the footer
		// is hidden and no request is sent.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Accumulates rows from every page. Each task returns its page's rows and onPostExecute
	 * appends them here, so the adapter always receives all rows loaded so far.
	 */
	ArrayList<Brand> loadedRows = new ArrayList<Brand>();

	class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new search or load supersedes the one started before it.
			if (task != null) {
				task.cancel(false);
			}
			task = this;
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			super.onPostExecute(result);
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// Null comes back when the total is 0, on syserror, or on an exception. The shown rows
			// are then kept, and the page is not advanced, so a later scroll asks for it again.
			if (result != null) {
				// The page advances only when rows came back.
				page++;
				loadedRows.addAll(result);
				list = loadedRows;

				if (adapter == null) {
					adapter = new BrandAdapter(BrandHelpActivity.this, list);
					brandList.setAdapter(adapter);
				} else {
					adapter.onDataChange(list);
				}
			}
			// The counters refresh even on a null result, so total can read 0 after an empty
			// search while the earlier rows stay listed.
			listSize = list.size();
			showRecord.setText(listSize + "");
			totalRecord.setText(total + "");
		}

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "brandid");
				jsonObject.put("order", "asc");
				jsonObject.put("noused", 0);// 1:停用,非1:正常

				jsonObject.put("fieldlist", "brandid,brandname");
				if (tag == 2) {
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}

				String response = HttpUtils.doPost("brandhelplist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {
					// total is stored before the rows are checked, so a zero count still updates
					// it for onLoad and the counters.
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					if (total > 0) {
						ArrayList<Brand> rows = new ArrayList<Brand>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// The row keys are upper-case, unlike the lower-case names in
							// fieldlist.
							String brandId = obj.getString("BRANDID");
							String brandName = obj.getString("BRANDNAME");
							Brand brand = new Brand(brandName, brandId);
							rows.add(brand);
						}
						return rows;
					} else {
						return null;
					}
				} else {
					// After the dialog is posted, execution falls through to return null, so
					// onPostExecute keeps the current rows.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(BrandHelpActivity.this, accid, accname, syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	// 注册广播
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddBrand");
		registerReceiver(mReceiver, filter);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 按照Action分流
			if (intent.getAction().equals("AddBrand")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				// With no adapter yet, no page has loaded, so the new brand becomes the only row
				// and both counters are set to 1.
				if (adapter == null) {
					list.add(brand);

					adapter = new BrandAdapter(BrandHelpActivity.this, list);
					brandList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize = 1;
					total = 1;
					showRecord.setText("1");
					totalRecord.setText("1");
				} else {
					// addItem returns the new row count, and total grows by one so that onLoad's
					// size check still matches.
					listSize = adapter.addItem(brand);
					total+=1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(mReceiver);
	}

}
