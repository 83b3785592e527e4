/*
 * Shows a paged, searchable list of member coupons from the server, with a "no coupon" row always
 * first, and returns the tapped row as a String array under "coupon" with RESULT_OK. Each request
 * posts the page number, the account id from Constants and the caller's houseid, guestid and
 * xfcurr extras to "listvipcoupon". Each page's rows are appended to the same list the adapter
 * holds. An idle scroll onto the footer loads the next page until the row count, placeholder
 * included, equals the server total plus one. Editing the search box restarts from page 1 with the
 * text as a filter, and result code 32 from a launched screen is passed straight back to the
 * caller.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员优惠券帮助
 */
public class DiscountCouponHelpActivity extends BaseActivity {
	private TextView tv_title, tv_showRecord, tv_totalRecord;
	private ImageButton imgBtn_back, imgBtn_add;
	private EditText et_search;
	private ListView lv_couponHelp;
	private DiscCouponAdapter adapter;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * lastVisibleItem and totalItemCount come from onScroll and mark the end of the list; total is
	 * the server total plus one for the placeholder.
	 */
	private int listSize, total, lastVisibleItem, totalItemCount;
	private boolean isLoading;
	/**
	 * Every row shown, with the placeholder at index 0; the adapter is built over this same
	 * object. Rows hold the server's VCPID, CURR, REMARK and XFCURR in that order.
	 */
	private ArrayList<String[]> list = new ArrayList<String[]>();
	/**
	 * Page sent with the next request; reset to 1 by search and advanced only when a task returns
	 * rows.
	 */
	private int page = 1;
	/**
	 * 1 lists every coupon; 2 adds the search box text to the request as "findbox".
	 */
	private int tag = 1;
	private String accid,epid,accname;
	private String houseid, guestid,key;
	private boolean isVisible;
	private ProgressBar pb;
	private String xfcurr;
	/**
	 * Latest task started; a new task cancels this one in onPreExecute.
	 */
	private MyTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		setListener();
		new MyTask().execute();
	}

	private void initView() {
		Intent it = getIntent();
		accid = Constants.accid;
		accname = Constants.accname;
		epid=Constants.epid;
		isVisible = it.getBooleanExtra("isVisible", false);
		houseid = it.getStringExtra("houseid");
		guestid = it.getStringExtra("guestid");
		xfcurr=it.getStringExtra("xfcurr");
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add_help);
		et_search = (EditText) findViewById(R.id.et_quick_search);
		lv_couponHelp = (ListView) findViewById(R.id.helpLV);
		findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		tv_title.setText("优惠券帮助");
		if (isVisible) {
			imgBtn_add.setVisibility(View.VISIBLE);
		} else {
			imgBtn_add.setVisibility(View.GONE);
		}
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_couponHelp.addFooterView(footer);
		// Placeholder that lets the user choose no coupon. The +1 added to total in doInBackground
		// counts it.
		list.add(new String[]{"","0","<不使用优惠券>","0"});
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_couponHelp.setOnItemClickListener(this);
		lv_couponHelp.setOnScrollListener(this);
		imgBtn_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
		// Restarts the query in search mode.
		case R.id.img_common_find:
			search();
			break;
		// Clears the box and, if a filter was active, reloads the unfiltered list from page 1.
		case R.id.img_common_delete:
			et_search.setText("");
			if (tag == 2) {
				page = 1;
				tag = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			}
			break;
		}
	}

	private void search() {
		page = 1;
		tag = 2;
		// The adapter holds the same list object that onPostExecute appends to, so this empties
		// it, all but the placeholder row.
		if (adapter != null) {
			adapter.clear();
		}
		new MyTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The footer was added without data, so tapping it gives null and nothing is returned.
		String [] coupon=(String[])lv_couponHelp.getItemAtPosition(position);
		if (coupon == null) {
			return;
		}
		Intent it = new Intent();
		it.putExtra("coupon", coupon);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result 32 from a screen launched here goes straight back to this screen's caller with
		// its data.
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
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// True when the footer is on screen, e.g. firstVisibleItem 5 plus 8 visible rows equals 13
		// items counted with the footer, and scrolling has stopped.
		if (lastVisibleItem == totalItemCount
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 加载
	 */
	private void onLoad() {
		// A server total of 12 is held as 13. With 12 coupons loaded after the placeholder,
		// list.size() is 13 and loading stops.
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
	 * Adapter over a list shared with the activity that shows element 2 of each row.
	 */
	class DiscCouponAdapter extends BaseAdapter {
		private List<String[]> list;

		public DiscCouponAdapter(List<String[]> data) {
			this.list = data;
		}

		public void clear() {
			// keeps the placeholder row at index 0
			this.list.subList(1, this.list.size()).clear();
			notifyDataSetChanged();
		}

		public void onDataChange(List<String[]> list) {
			// Only swaps the reference; the activity passes the same list it built the adapter
			// over.
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewParent) {
			// a new row view is inflated every time
			ViewHolder viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.activity_help_item, null);
			viewHolder.tv = (TextView) view.findViewById(R.id.Nametv_help_i);
			view.setTag(viewHolder);
			String[] coupon = list.get(position);
			// Element 2 is REMARK, or the placeholder's label in row 0.
			viewHolder.tv.setText(coupon[2]);
			return view;
		}

		class ViewHolder {
			TextView tv;
		}
	}

	class MyTask extends AsyncTask<String, Void, ArrayList<String[]>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks loading before scroll events can queue another task. cancel(false) lets the
			// old request run on but keeps its onPostExecute from being called, so its rows are
			// never appended.
			isLoading = true;
			if (task != null) {
				task.cancel(false);
			}
			task = this;
		}

		@Override
		protected void onPostExecute(ArrayList<String[]> result) {
			super.onPostExecute(result);
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// The progress bar is hidden once the first response arrives, whatever its outcome.
			pb.setVisibility(View.GONE);
			if (result != null) {
				page++;
				// Appends to the list the adapter already holds, so onDataChange below only
				// redraws.
				list.addAll(result);
				// Counts the activity's list, placeholder row included.
				listSize = list.size();
				if (adapter == null) {
					adapter = new DiscCouponAdapter(list);
					lv_couponHelp.setAdapter(adapter);
					tv_showRecord.setText("" + listSize);
					tv_totalRecord.setText("" + total);
				} else {
					adapter.onDataChange(list);
					tv_showRecord.setText("" + listSize);
					tv_totalRecord.setText("" + total);
				}
			}
		}

		@Override
		protected ArrayList<String[]> doInBackground(String... params) {
			// This local shadows the field and stays null unless the server sends a total.
			ArrayList<String[]> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("accid", accid);
				jsonObject.put("houseid", houseid);
				jsonObject.put("guestid", guestid);
				jsonObject.put("xfcurr", xfcurr);
				if (tag == 2) {
					String findbox = et_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPostBuy("listvipcoupon", jsonObject, 0);
				JSONObject json =  new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(DiscountCouponHelpActivity.this, accid, accname, syserror);
						}
					});
				} else {
					total = json.getInt("total");
					// The extra 1 counts the placeholder row held locally, so onLoad can compare
					// it with list.size().
					total = total + 1;
					JSONArray array = json.getJSONArray("rows");
					// A total of 1 means the server sent no coupons. The empty list returned still
					// shows the placeholder row.
					list = new ArrayList<String[]>();
					if (total > 1) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// A row missing any of these keys throws. The catch then shows the
							// network toast and returns the coupons parsed before it.
							String vcpid = obj.getString("VCPID");
							String curr = obj.getString("CURR");
							String xfcurr = obj.getString("XFCURR");
							String remark = obj.getString("REMARK");
							String [] coupon = {vcpid,curr,remark,xfcurr};
							list.add(coupon);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return list;
		}
	}

}
