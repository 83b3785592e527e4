/*
 * Shows a paged, searchable list of suppliers from the "providelisthelp" endpoint and returns the
 * one the user taps to the calling activity with result code 32. onCreate builds the views, wires
 * the listeners and starts the first MyTask. Later tasks start on search text edits, the search
 * and clear buttons, and scrolling to the list end. The page and tag fields decide which page and
 * filter each request asks for, and rows from every task pile up in loadedRows, whose size is
 * checked against the server's total to stop paging. A broadcast receiver adds suppliers saved
 * elsewhere in the app to the open list.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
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
import com.pelvarel.kaidanbao.adapter.ProvideHelpAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Provide;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvideHelpActivity extends BaseActivity {

	private EditText et_search;
	private ImageButton addBtn, imgBtn_back;
	private TextView tv_title, tv_showRecord, tv_totalRecord;
	private ListView lv_provideHelp;
	private LayoutInflater inflater;
	private View footer;
	private ArrayList<Provide> list = new ArrayList<Provide>();
	private ProvideHelpAdapter adapter;
	/**
	 * Stays true while a request is in flight or a load-more has started, so another idle scroll
	 * at the list end does not start a second request.
	 */
	private boolean isLoading;
	/**
	 * page is the next page to request. tag picks the filter: 1 means no filter, 2 sends the
	 * search box text, and 3 asks for showall. total holds the row count from the last server
	 * reply.
	 */
	private int page = 1, tag = 1, lastVisibleItem, totalItemCount, total,
			listSize;
	private String accid, accname, epid,key;
	private boolean isVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provide_help);
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	private void initView() {
		Intent it = getIntent();
		accid = Constants.accid;
		accname = Constants.accname;
		epid = Constants.epid;
		// 获取tag标志判断来源
		tag = it.getIntExtra("TAG", 1);
		// 获取可见否标志
		isVisible = it.getBooleanExtra("isVisible", false);
		findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		et_search = (EditText) findViewById(R.id.et_quick_search);
		lv_provideHelp = (ListView) findViewById(R.id.lv_provder_help);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);

		tv_title.setText("选择供应商");
		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		} else {
			addBtn.setVisibility(View.GONE);
		}

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		inflater = LayoutInflater.from(this);
		// The footer is inflated once with its loading row hidden. Because it counts in the list's
		// item total, the scroll check compares against rows plus one.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_provideHelp.addFooterView(footer);

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_provideHelp.setOnItemClickListener(this);
		lv_provideHelp.setOnScrollListener(this);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
		case R.id.img_common_add_help:
			// 点击添加跳转到添加供应商
			Intent intent = new Intent();
			intent.putExtra("accid", accid);
			intent.setClass(this, ProvideAddActivity.class);
			intent.putExtra("TAG", 2);
			startActivity(intent);
			break;
		case R.id.img_common_find:
			// 搜索
			search();
			break;
		case R.id.img_common_delete:
			// setText also fires afterTextChanged, so search() has already set tag to 2 and
			// started a filtered task. This branch then switches to tag 1 and starts an unfiltered
			// task, whose onPreExecute cancels the filtered one.
			et_search.setText("");
			// 搜索结果情况下点击删除键显示全部数据
			if (tag == 2) {
				page = 1;
				tag = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Restarts at page 1 with the search filter. afterTextChanged calls this on every edit, so
	 * each keystroke starts a new request and cancels the one before.
	 */
	private void search() {
		page = 1;
		tag = 2;
		// 清空列表
		if (adapter != null) {
			adapter.clear();
		}
		// 在线加载数据
		new MyTask().execute();
	}

	// 选中列表项后将供应商回传给调用方
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// 通过getItemAtPosition（）方法获取选中项的内容。
		Provide provide = (Provide) lv_provideHelp.getItemAtPosition(position);
		if (provide == null) {
			return;
		}
		Intent it = new Intent();
		it.putExtra("provide", provide);
		setResult(32, it);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relays a supplier chosen in an activity launched from here back to this activity's
		// caller with the same code 32, closing this picker too.
		switch (resultCode) {
		case 32:
			setResult(32, data);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		search();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// This is one past the last visible position, so it equals totalItemCount only when the
		// footer is on screen; for example, items 15 to 24 visible out of 25 gives 25 == 25.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// 最后可见条目==最后一条，滑动停止，loading为false
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isLoading) {
			// Set before onLoad so further idle events are ignored until onLoad or the task clears
			// it.
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}

	private void onLoad() {
		// With 20 rows per page and a total of 45, the list holds 40 after pages 1 and 2, so page
		// 3 is fetched. Once it holds 45, the toast shows and no request is made.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Collects rows from every task and is the list handed to the adapter; list points to it after
	 * the first successful load.
	 */
	ArrayList<Provide> loadedRows = new ArrayList<Provide>();
	/**
	 * The most recently started MyTask.
	 */
	private MyTask task;

	class MyTask extends AsyncTask<String, Void, ArrayList<Provide>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			if (task != null) {
				// cancel(false) does not interrupt the running request, but AsyncTask then calls
				// onCancelled instead of onPostExecute, so only the newest task's rows reach the
				// list.
				task.cancel(false);
			}
			task = this;
		}

		@Override
		protected ArrayList<Provide> doInBackground(String... params) {
			ArrayList<Provide> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "provid");
				jsonObject.put("order", "asc");
				jsonObject
						.put("fieldlist", "provid,provname,pricetype,discount");
				// With tag 1 neither key is added, so the unfiltered list is requested.
				if (tag == 2) {
					String findbox = et_search.getText().toString().trim()
							.replace(" ", "");
					jsonObject.put("findbox", findbox);
				} else if (tag == 3) {
					jsonObject.put("showall", 1);
				}
				String response = HttpUtils.doPost("providelisthelp", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror reply shows a prompt on the UI thread and returns null, so
				// onPostExecute only refreshes the counters.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvideHelpActivity.this,
									accid, accname, syserror);

						}
					});
				} else {
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					Provide prov;
					// With total 0 no list is built and null is returned, which onPostExecute
					// treats like a failure, but the 0 still shows as the total.
					if (total >= 1) {
						list = new ArrayList<Provide>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String provid = obj.getString("PROVID");
							String provname = obj.getString("PROVNAME");
							String pricetype = obj.getString("PRICETYPE");
							String discount = obj.getString("DISCOUNT");
							prov = new Provide();
							prov.setProvid(provid);
							prov.setProvname(provname);
							prov.setPricetype(pricetype);
							prov.setDiscount(discount);
							list.add(prov);
						}
					}

				}

			} catch (Exception e) {
				// Network, parse or missing-field errors all land here. The toast is posted to the
				// UI thread and null is returned.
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
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Provide> result) {
			super.onPostExecute(result);
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// Rows are appended to loadedRows, which lives across tasks, so each page adds to the
			// rows already loaded. The page only advances when the server reports at least one
			// row, so an empty or failed reply requests the same page again next time.
			if (result != null) {
				page++;
				loadedRows.addAll(result);
				list = loadedRows;
				if (adapter == null) {
					adapter = new ProvideHelpAdapter(ProvideHelpActivity.this,
							loadedRows);
					lv_provideHelp.setAdapter(adapter);
				} else {
					adapter.onDataChange(loadedRows);
				}
			}
			// If no load has succeeded yet, list is still the field's initial list, which may hold
			// receiver-added suppliers, so its size is shown.
			listSize = list.size();
			// 设置显示和总条数
			tv_showRecord.setText(listSize + "");
			tv_totalRecord.setText(total + "");
		}

	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries the saved supplier as the Serializable "provide" extra.
			if (intent.getAction().equals("action.provadd.save")) {
				Provide provide = (Provide) intent
						.getSerializableExtra("provide");
				// Before any load has succeeded there is no adapter, so the supplier goes into
				// list and both counters show 1. After that, addItem returns the new row count and
				// total rises by one, so onLoad's size check stays in step.
				if (adapter == null) {
					list.add(provide);
					adapter = new ProvideHelpAdapter(ProvideHelpActivity.this,
							list);
					lv_provideHelp.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					tv_showRecord.setText(1 + "");
					tv_totalRecord.setText(1 + "");
				} else {
					listSize = adapter.addItem(provide);
					total += 1;
					tv_showRecord.setText(listSize + "");
					tv_totalRecord.setText(total + "");
				}
			}
		}
	};

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.provadd.save");
		// From TIRAMISU on, the receiver is registered as not exported, so only broadcasts sent
		// from within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}
}
