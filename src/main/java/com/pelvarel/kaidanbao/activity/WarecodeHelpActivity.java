/*
 * A picker screen that pages through the server's ware code list, optionally filtered by typed
 * search text and by the caller's provider, and returns the chosen WareCode to its caller with
 * result code 1. onCreate reads the intent extras in initView, wires the listeners and starts a
 * MyTask. Each MyTask posts the current page, search text and provider filter, then appends the
 * rows it gets to loadedRows and refreshes the adapter and counters. Scrolling to the end fetches
 * the next page through onLoad until loadedRows reaches total. A text edit or a checkbox toggle
 * resets page to 1 and clears the rows before fetching again.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.WarecodeHelpAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.WareCode;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择商品编码
 */
public class WarecodeHelpActivity extends BaseActivity {
	private EditText searchTxt;
	private ImageButton addBtn;
	private TextView title;
	private ImageButton backBtn;
	private ListView warecodeList;
	private TextView showRecord;
	private TextView totalRecord;
	private CheckBox cb_provider;

	/**
	 * Row count the server reports for the current query, set on each successful response; onLoad
	 * compares it with loadedRows.size() to stop paging.
	 */
	private int total;
	/**
	 * 1-based page sent to the server; only a non-null result advances it, so a failed page is
	 * asked for again.
	 */
	private int page = 1;
	/**
	 * 1 queries without a search filter; 2 sends the search text as findbox.
	 */
	private int tag = 1;
	private String accid;
	private String accname;
	/**
	 * Sent to the server only while the checkbox is checked.
	 */
	private String provid;
	private String epid;
	/**
	 * Overwritten for each row parsed in doInBackground, so afterwards they hold the last row's
	 * values.
	 */
	private String wareid, warename, wareno, brandname, typename;

	private int listSize;
	private WarecodeHelpAdapter adapter;
	/**
	 * Holds every page loaded so far. onPostExecute appends each page's rows to it, so the shown
	 * count and the end-of-data check in onLoad cover all pages, not just the last one.
	 */
	ArrayList<WareCode> loadedRows = new ArrayList<WareCode>();

	private View footer;
	private LayoutInflater inflater;
	/**
	 * Set by onScroll. If the first visible position is 10 and 8 rows show, lastVisibleItem is 18;
	 * totalItemCount counts the footer row too.
	 */
	private int lastVisibleItem, totalItemCount;// 最后一条可见条目的位置
	/**
	 * Stays true from the moment a load starts until onPostExecute, so onScrollStateChanged does
	 * not start a second load meanwhile.
	 */
	private boolean isLoading;
	private SharedPreferences sp;
	private boolean isCBChecked; //CheckBox是否选中
	/**
	 * Latest started task, kept so the next task's onPreExecute can cancel it.
	 */
	private MyTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecode_help);
		initView();
		setListener();
		// With tag set in initView, this first page is either the full list or a search for the
		// passed wareno.
		new MyTask().execute();
	}

	private void initView() {
		accid = Constants.accid;
		accname = Constants.accname;
		epid = Constants.epid;
		title = (TextView) findViewById(R.id.tv_common_title_help);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		findViewById(R.id.img_common_filter2).setVisibility(View.GONE); //隐藏右侧筛选的按钮
		warecodeList = (ListView) findViewById(R.id.wareLV_wh);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		cb_provider = (CheckBox) findViewById(R.id.cb_help_provider);
		
		title.setText("商品编码");

		inflater = LayoutInflater.from(getApplicationContext());
		// The footer holds the loading indicator, hidden until a load starts; getItemAtPosition on
		// its row gives null, which onItemClick relies on.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		warecodeList.addFooterView(footer);

		Intent it = getIntent();
		String strName = it.getStringExtra("wareno");
		String progid = it.getStringExtra("progid");
		// The text is set before setListener runs, so it fires no search by itself; tag 2 makes
		// the first task use it.
		if (TextUtils.isEmpty(strName)) {
			tag = 1;
		} else {
			searchTxt.setText(strName);
			tag = 2;
		}
		provid = it.getStringExtra("provid");
		boolean isVisible = it.getBooleanExtra("isVisible", false);
		if(isVisible){
			addBtn.setVisibility(View.GONE);
		}else{
			addBtn.setVisibility(View.GONE);
		}
		
		// Only progid 1, 2 or 3 shows the checkbox and restores its saved state; for any other
		// value sp stays null and toggles are not saved.
		if(!TextUtils.isEmpty(progid)){
			if(progid.equals("1") || progid.equals("2") || progid.equals("3")){
				cb_provider.setVisibility(View.VISIBLE);
				//新建一个SharedPreferences对象,读取配置文件
				sp = getSharedPreferences("warecodehelp", Context.MODE_PRIVATE);
				isCBChecked = sp.getBoolean("isChecked", false);
				cb_provider.setChecked(isCBChecked);
			}
		}
	}

	private void setListener() {
		searchTxt.addTextChangedListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		warecodeList.setOnItemClickListener(this);
		warecodeList.setOnScrollListener(this);
		cb_provider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							
				// sp is null unless initView set it up for progid 1, 2 or 3.
				if(sp != null){
					//将状态存入文件
					sp.edit().putBoolean("isChecked", isChecked).commit();
				}
				
				isCBChecked = isChecked;				
				// The provider filter changed, so paging restarts from page 1 with an empty list.
				page = 1;
				loadedRows.clear();
				if(adapter != null){					
					adapter.clear();
				}
				
				new MyTask().execute();
			}
		});
				
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// True when the list stops with its last row in view: with 21 items including the footer,
		// lastVisibleItem must also be 21.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();// 加载更多数据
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from an activity started here is passed on to this screen's caller,
		// which then closes; other codes are ignored.
		switch (resultCode) {
		case 1:
			setResult(1, data);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == addBtn.getId()) {
			
		}

	}

	private void search() {
		// Paging restarts, and the adapter gets the emptied list so old rows disappear before the
		// new first page arrives.
		page = 1;
		tag = 2;
		loadedRows.clear();
		if(adapter != null){			
			adapter.onDataChange(loadedRows);
		}
		new MyTask().execute();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Every edit starts a new query; onPreExecute cancels the query still running.
		search();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WareCode warecode = (WareCode) warecodeList.getItemAtPosition(position);
		// The footer row has no ware.
		if (warecode == null) {
			return;
		}
		// The chosen row goes out as extra "warecode", both as a broadcast and as result code 1,
		// the same code onActivityResult forwards.
		Intent intent = new Intent();
		intent.putExtra("warecode", warecode);
		sendBroadcast(intent);
		setResult(1, intent);
		finish();
	}

	private void onLoad() {
		// With total 45 and pages of 20, the third page brings loadedRows to 45 and the next
		// scroll stops here; with total 0 and no rows it also stops.
		if (loadedRows.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareCode>> {
		private String colorid0, sizeid0, colorname, sizename;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new search or load supersedes the one started before it.
			if (task != null) {
				// cancel(false) does not interrupt the request in progress, but a cancelled
				// AsyncTask does not get onPostExecute, so its rows are never appended.
				task.cancel(false);
			}
			task = this;
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			super.onPostExecute(result);
			// 设置加载状态
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// On a null result the rows already loaded stay, and the same page is asked for
			// again on the next scroll.
			if (result != null) {
				page++;
				loadedRows.addAll(result);
				if (adapter == null) {
					adapter = new WarecodeHelpAdapter(WarecodeHelpActivity.this,loadedRows);
					warecodeList.setAdapter(adapter);
				} else {
					// 在原有的adapter上更新数据
					adapter.onDataChange(loadedRows);
				}
			}
			// This is the number loaded so far, shown against the server total.
			listSize  = loadedRows.size();
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {

			String url = "warecodelisthelp"; // 请求的服务名称
			// 要返回的字段列表
			String fieldlist = "a.wareid,a.wareno,a.entersale,a.retailsale,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5,a.units,a.warename,b.typename,c.brandname,a.colorid0,a.sizeid0,a.imagename0";

			try {
				JSONObject jsonObject = new JSONObject(); // 初始化请求的json对象
				jsonObject.put("pelvarel", "20150107"); // 密钥
				// Read when the task runs, so it reflects the increment made by the previous
				// task's onPostExecute.
				jsonObject.put("page", page); // 页码
				jsonObject.put("rows", Constants.ROWS); // 每页显示行数
				jsonObject.put("sort", "wareno"); // 排序字段
				jsonObject.put("order", "asc"); // 排序顺序
				jsonObject.put("fieldlist", fieldlist); // 要返回的字段列表
				if (tag == 2) {// 搜索
					// Spaces inside the text are removed too: " ab c " becomes "abc".
					String findbox = searchTxt.getText().toString().trim()
							.replace(" ", "");
					jsonObject.put("findbox", findbox);
				}
				if(isCBChecked){
					jsonObject.put("provid", provid);
				}
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {// 没有syserror的信息
					// Set before the empty check, so the counters show 0 when nothing matches.
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					// When there are no rows at all, null makes onPostExecute show the rows kept
					// (none after a new search) against a total of 0.
					if (total < 1) { // 无商品编码信息
						return null;
					}

					ArrayList<WareCode> rows = new ArrayList<WareCode>();
					String imageurl = "";
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);

						// getString throws when a key is absent; that reaches the catch below,
						// which shows the network toast and returns null.
						wareid = obj.getString("WAREID");
						warename = obj.getString("WARENAME");
						wareno = obj.getString("WARENO");
						brandname = obj.getString("BRANDNAME");
						typename = obj.getString("TYPENAME");
						// A row without a color or size id gets none, not the previous row's.
						colorid0 = obj.has("COLORID0") ? obj.getString("COLORID0") : null;
						sizeid0 = obj.has("SIZEID0") ? obj.getString("SIZEID0") : null;
						imageurl = obj.getString("IMAGENAME0");

						String enter_sale = obj.getString("ENTERSALE"); // 进货价
						String retail_sale = obj.getString("RETAILSALE"); // 零售价
						String sale1 = obj.getString("SALE1"); // 会员价1
						String sale2 = obj.getString("SALE2"); // 会员价2
						String sale3 = obj.getString("SALE3"); // 会员价3
						String sale4 = obj.getString("SALE4"); // 会员价4
						String sale5 = obj.getString("SALE5"); // 会员价5
						String units = obj.getString("UNITS"); // 单位
						WareCode wareCode = new WareCode(wareid, warename,
								wareno, brandname, typename);
						wareCode.setSeasonName(imageurl);
						wareCode.setImgName(imageurl);
						wareCode.setUnits(units);
						wareCode.setEnterSale(enter_sale);
						wareCode.setRetailsale(retail_sale);
						wareCode.setSale1(sale1);
						wareCode.setSale2(sale2);
						wareCode.setSale3(sale3);
						wareCode.setSale4(sale4);
						wareCode.setSale5(sale5);
						wareCode.setColorid0(colorid0);
						wareCode.setColorname(colorname);
						wareCode.setSizeid0(sizeid0);
						wareCode.setSizename(sizename);
						rows.add(wareCode);
					}
					return rows;
				} else {// 有syserror的错误信息
					// A server error is shown as a dialog on the UI thread, and the task then
					// returns null, keeping the rows already loaded.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WarecodeHelpActivity.this, accid, accname,
									syserror);
						}
					});
				}

			} catch (Exception e) {
				// Any failure in the request or in parsing ends here, so onPostExecute receives
				// null.
				e.printStackTrace();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}
	}

}
