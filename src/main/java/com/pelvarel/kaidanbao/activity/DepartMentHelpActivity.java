/*
 * Shows a paged, searchable list of sales departments from the server and returns the tapped one
 * to the caller under "depart" with result code 7. MyTask posts the current page number to
 * "departmenthelplist", adding the search box text when in search mode. Its onPostExecute appends
 * each page to loadedRows, advances page and refreshes the counters. An idle scroll onto the
 * footer calls onLoad, which starts another task until the rows held equal the server total. A
 * department created from the add button is relayed straight back to the caller, and an
 * "AddSalecode" broadcast adds a row to the list on screen while the receiver is registered
 * between onCreate and onDestroy.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import com.pelvarel.kaidanbao.adapter.SalecodeAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Salecode;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售部门帮助
 */
public class DepartMentHelpActivity extends BaseActivity {
	/**
	 * Result code handed to the caller, both for a tapped row and for a department relayed back
	 * from the add screen.
	 */
	private static final int RESULTCODE_DEPARTMENT = 7;
	private TextView title, showRecord, totalRecord;
	private ImageButton backBtn, addBtn;
	private EditText searchTxt;
	private ListView salecodeList;
	/**
	 * onScroll writes lastVisibleItem and totalItemCount, and onScrollStateChanged compares them
	 * to detect the end of the list; listSize mirrors the row count shown.
	 */
	private int totalItemCount, lastVisibleItem, listSize;
	/**
	 * True while a task is pending, so an idle scroll at the end cannot start a second load.
	 */
	private boolean isLoading;
	private LayoutInflater inflater;
	private View footer;
	private SalecodeAdapter adapter;
	/**
	 * Row count the server reports for the current query, also bumped by the broadcast receiver;
	 * onLoad compares it with list.size().
	 */
	private int total;
	private ArrayList<Salecode> list = new ArrayList<Salecode>();
	/**
	 * Page sent with the next request; search resets it to 1 and onPostExecute advances it only
	 * when rows come back.
	 */
	private int page = 1;
	/**
	 * 1 lists every department; 2 adds the search box text to the request as "findbox".
	 */
	private int tag = 1;
	/**
	 * Collects the rows of every page fetched. onPostExecute appends each page to it, so the
	 * adapter always receives the full set loaded so far.
	 */
	ArrayList<Salecode> loadedRows=new ArrayList<Salecode>();
	/**
	 * Latest task started; each new task cancels this one in onPreExecute before taking its place.
	 */
	private MyTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_help);
		initView();
		registerBroadcast();
		new MyTask().execute();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_help);
		this.title.setText("销售部门帮助");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		salecodeList = (ListView) findViewById(R.id.brandLV_bh);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		salecodeList.addFooterView(footer);

		// The add button is shown unless the caller passes isVisible=false.
		boolean isVisible = getIntent().getBooleanExtra("isVisible", true);
		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		} else {
			addBtn.setVisibility(View.GONE);
		}

		searchTxt.addTextChangedListener(this);
		backBtn.setOnClickListener(this);
		salecodeList.setOnItemClickListener(this);
		addBtn.setOnClickListener(this);
		salecodeList.setOnScrollListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		}
		if (v.getId() == addBtn.getId()) {
			Intent intent = new Intent(this, DepartMentAddActivity.class);
			intent.putExtra("isFromHelp", true);
			// A department saved there comes back through onActivityResult with result code 7.
			startActivityForResult(intent, 0);
		}
	}

	private void search() {
		if (adapter != null) {
			adapter.clear();
		}
		// Paging restarts from page 1 in search mode; the new task cancels any still running, so
		// only this query's rows are appended.
		this.page = 1;
		this.tag = 2;
		new MyTask().execute();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		search();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// True when the footer is on screen, e.g. firstVisibleItem 20 plus 10 visible rows equals
		// 30 items counted with the footer, and scrolling has stopped.
		if ((totalItemCount == lastVisibleItem)
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer was added without data, so tapping it gives null and no result is returned.
		Salecode salecode=(Salecode)salecodeList.getItemAtPosition(position);
		if (salecode == null) {
			return;
		}
		Intent it = new Intent();
		it.putExtra("depart", salecode);
		setResult(RESULTCODE_DEPARTMENT, it);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 7 equals RESULTCODE_DEPARTMENT: the new department is passed to this screen's caller as
		// if it had been picked here.
		if (resultCode == 7) {
			Salecode salecode=(Salecode)data.getSerializableExtra("depart");
			Intent it = new Intent();
			it.putExtra("depart", salecode);
			setResult(RESULTCODE_DEPARTMENT, it);
			finish();
		}
	}

	/**
	 * 加载
	 */
	private void onLoad() {
		// E.g. total 45 with 45 rows held stops here with a notice; otherwise the next page is
		// requested with the current page number.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddSalecode")) {
				Salecode salecode = (Salecode) intent
						.getSerializableExtra("salecode");
				// With nothing loaded yet, a new adapter is built over list holding only the sent
				// department and both counters become 1; otherwise the adapter takes the row and
				// total grows by one.
				if (adapter == null) {
					list.add(salecode);

					adapter = new SalecodeAdapter(DepartMentHelpActivity.this,
							list);
					salecodeList.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					listSize = 1;
					total = 1;
					showRecord.setText("1");
					totalRecord.setText("1");
				} else {
					listSize = adapter.addItem(salecode);
					total = total + 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			}
		}
	};

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddSalecode");
		registerReceiver(mReceiver, filter);
	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<Salecode>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks loading first so scroll events cannot queue another task. cancel(false) lets
			// the old request run on but keeps its onPostExecute from being called, so its rows
			// are never appended.
			isLoading = true;
			if (task != null) {
				task.cancel(false);
			}
			task = this;
		}

		@Override
		protected void onPostExecute(ArrayList<Salecode> result) {
			super.onPostExecute(result);
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result, from an error or a zero total, leaves the list and the page as they
			// were.
			if (result != null) {
				page++;
				loadedRows.addAll(result);
				// list is loadedRows, so list.size() in onLoad reflects every page loaded.
				list = loadedRows;
				if (adapter == null) {
					adapter = new SalecodeAdapter(DepartMentHelpActivity.this,
							loadedRows);
					salecodeList.setAdapter(adapter);
				} else {
					adapter.onDataChange(loadedRows);
				}
			}
			// Counters refresh even when result is null, showing the rows already held and the
			// latest total.
			listSize = list.size();
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
		}

		@Override
		protected ArrayList<Salecode> doInBackground(String... params) {
			// Stays null on a server error, a total of 0 or an exception before any row is parsed;
			// a null return adds nothing.
			ArrayList<Salecode> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "dptid");
				jsonObject.put("noused", 0);
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "*");
				if (tag == 2) {
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("departmenthelplist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					// The dialog has to be shown from the UI thread, so it is posted there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(DepartMentHelpActivity.this, "", "", syserror);
						}
					});
				} else {
					// Written here on the worker thread, then read by onPostExecute and onLoad on
					// the UI thread.
					total = json.getInt("total");
					if (total > 0) {
						list = new ArrayList<Salecode>();
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							// Each row's DPTNAME and DPTID become the Salecode name and id. A row
							// missing either throws, which shows the network toast and returns the
							// rows parsed before it.
							String dptname = json.getString("DPTNAME");
							String dptid = json.getString("DPTID");
							Salecode salecode = new Salecode();
							salecode.setSalename(dptname);
							salecode.setSaleid(dptid);
							list.add(salecode);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();						
					}
				});
			}
			return list;
		}
	}
}
