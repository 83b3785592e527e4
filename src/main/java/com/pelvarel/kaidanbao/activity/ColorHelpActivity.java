/*
 * Shows a paged, searchable list of colors fetched from the server and returns the tapped color to
 * the caller. Each MyTask run posts one page request. Its onPostExecute appends the rows to
 * loadedRows, advances page and refreshes the adapter. Scrolling to the bottom, editing the search
 * box and a result code 7 from the add screen each start a new MyTask, and search and the result
 * handler reset page to 1 first. The fields page, tag, total, listSize and isLoading are shared
 * between the UI callbacks and the tasks, and each new task cancels the one before it.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.pelvarel.kaidanbao.adapter.ColorHelpAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Color;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorHelpActivity extends BaseActivity{
	private ListView colorList;
	private TextView title;
	private EditText searchTxt;
	private ColorHelpAdapter adapter;
	/**
	 * colorname and colorid are overwritten for every row parsed in doInBackground; a non-empty
	 * wareid switches the request to the colors of that ware.
	 */
	private String colorname, colorid ,wareid,accid,accname;
	/**
	 * One-based page number sent with the next request; only a non-null result advances it.
	 */
	private int page = 1;
	/**
	 * Collects every page loaded so far. Each task returns its page's rows and onPostExecute
	 * appends them here, so listSize is the running count of loaded rows, not the size of one page.
	 */
	ArrayList<Color> loadedRows = new ArrayList<Color>();
	private ImageButton backBtn, addBtn;
	private TextView showRecord, totalRecord;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * The first two are set by onScroll and compared in onScrollStateChanged; total is the
	 * server's row count from the last successful response.
	 */
	private int lastVisibleItem, totalItemCount, total;
	private boolean isLoading; // 是否正在加载
	private int listSize;
	private MyTask task;
	/**
	 * 1 requests an unfiltered list; 2 adds the search box text to the request as findbox.
	 */
	private int tag = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		// Loads the first page as soon as the views and listeners exist.
		new MyTask().execute();
	}
	private void initView() {
		accid = Constants.accid;
		accname = Constants.accname;
		Intent intent = getIntent();
		wareid = intent.getStringExtra("wareid");
		// Defaults to true, so the add button shows unless the caller passes false.
		boolean isVisible = intent.getBooleanExtra("isVisible", true);
		findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.tv_common_title_help);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		colorList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer holds the loading indicator, which stays hidden until a bottom-of-list load
		// starts.
		colorList.addFooterView(footer);
        title.setText("颜色帮助");
        if(isVisible){
			addBtn.setVisibility(View.VISIBLE);
			}else{
		addBtn.setVisibility(View.GONE);
        }
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			ColorHelpActivity.this.onBackPressed();
		}else if (v.getId() == addBtn.getId()) {
			Intent intent = new Intent();
			intent.setClass(ColorHelpActivity.this, ColorChooseHelpActivity.class);
			intent.putExtra("wareId", wareid);
			intent.putExtra("tag", 2);
			 // Request code 1; onActivityResult reacts only to result code 7 from this screen.
			 startActivityForResult(intent, 1);
		}
	}
	private void search() {
		page = 1;
		tag = 2;
		// adapter stays null until the first non-null result arrives.
		if (adapter != null) {
			adapter.clear();
		}
		new MyTask().execute();
	}

	private void setListener() {
		searchTxt.addTextChangedListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		colorList.setOnItemClickListener(this);
		colorList.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 这里必须添加 && isLoading != true，否则当上拉列表时会重复加载，正确情况为将列表拉到底时加载一次
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isLoading != true) {
				isLoading = true;
				// Shows the footer's loading row; onPostExecute or onLoad hides it again.
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 在onScroll方法中计算出当前可见的列表中的最后一个item的序号
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		// totalItemCount includes the footer, so with firstVisibleItem 10, visibleItemCount 8 and
		// 18 items the footer is on screen and lastVisibleItem equals totalItemCount, which is the
		// bottom test in onScrollStateChanged.
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Every edit restarts from page 1 with the search filter on.
		search();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Color color = (Color) colorList.getItemAtPosition(position);
		// The footer row has no color.
		if (color == null) {
			return;
		}
		Intent it = new Intent();
		it.putExtra("color", color);
		it.putExtra("flag", 1);
		// Result code 2 carries the chosen Color under "color" together with flag 1.
		ColorHelpActivity.this.setResult(2, it);
		ColorHelpActivity.this.onBackPressed();
	}

	private void onLoad() {

		// For example, with total 45 from the server and 45 rows loaded, no request is sent and
		// the user is told everything is loaded.
		if (listSize == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==7){
			// Takes the filter mode from the returned "MSG" extra, defaulting to unfiltered, and
			// reloads from the first page.
			tag=data.getIntExtra("MSG", 1);
			page=1;
			loadedRows.clear();
			new MyTask().execute();
		}
	}
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Color>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new search or load supersedes the one started before it.
			if (task != null) {
				// cancel(false) lets the running request finish, but AsyncTask then skips its
				// onPostExecute, so its rows are never appended.
				task.cancel(false);
			}
			task = this;
			// Blocks further scroll loads while a request runs. It is cleared when the result
			// arrives.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Color> result) {
			super.onPostExecute(result);
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result != null) {
				// A null result leaves page unchanged, so a later load asks for the same page
				// again.
				page++;
				loadedRows.addAll(result);
				// The first result creates the adapter; later results go through onDataChange.
				if (adapter == null) {
					adapter = new ColorHelpAdapter(ColorHelpActivity.this, loadedRows);
					colorList.setAdapter(adapter);
				} else {
					adapter.onDataChange(loadedRows);
				}
			}
			// listSize is refreshed even on a null result, which keeps the shown count in step
			// with loadedRows.
			listSize = loadedRows.size();
			showRecord.setText(listSize + "");
			totalRecord.setText(total + "");
		}

		@Override
		protected ArrayList<Color> doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				String apiStr;
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page); // 页码
				jsonObject.put("rows", Constants.ROWS);// 每页显示条目
				// With no ware id the full color list is queried, sorted by colorid ascending with
				// noused 0; otherwise the colors of that ware are queried.
				if (TextUtils.isEmpty(wareid)) {
					apiStr = "colorlist";
					jsonObject.put("sort", "colorid");// 排序列名
					jsonObject.put("order", "asc"); // 排序类型
					jsonObject.put("noused", "0");
					jsonObject.put("fieldlist",
							"a.colorid,a.colorname,a.colorno,a.noused");
					if (tag==2) {
						String findbox = searchTxt.getText().toString();
						jsonObject.put("findbox", findbox);
					}
				} else {
					apiStr = "warecolorexistslist";
					jsonObject.put("wareid", wareid);
					if (tag==2) {
						String findbox = searchTxt.getText().toString();
						jsonObject.put("findbox", findbox);
					}
				}
				String response = HttpUtils.doPost(apiStr, jsonObject,0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {
					// total is stored before the row check, so a zero total still updates the
					// count that onLoad compares against.
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					// A total of zero falls through to return null, so the list and page stay as
					// they were.
					if (total >= 1) {
						ArrayList<Color> rows = new ArrayList<Color>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							colorname = obj.getString("COLORNAME");
							colorid = obj.getString("COLORID");
							String colorno =obj.getString("COLORNO");
							Color color = new Color(colorid, colorname,colorno);
							rows.add(color);
						}
						return rows;
					}
				} else {
					// A syserror reply is shown in a prompt dialog on the UI thread, and the task
					// returns null.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(ColorHelpActivity.this, accid,
									accname, syserror);
						}
					});
				}
			} catch (Exception e) {
				// Network or JSON failures show a toast and return null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ColorHelpActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
					
				});
			}
			return null;
		}
	}

}
