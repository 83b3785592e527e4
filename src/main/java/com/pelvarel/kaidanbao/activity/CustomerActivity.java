/*
 * Shows the customer list for an account, fetched page by page from the "customerlist" HTTP
 * endpoint by a background MyTask and extended when the user scrolls to the bottom. Three query
 * modes share one paging state: mode 1 sends the defaults, mode 2 adds fields returned by
 * CustomerFilterActivity, and mode 3 sends the quick-search text. Every reset sets page to 1,
 * clears the accumulated rows and starts a new MyTask, which cancels the one before it. Broadcasts
 * from the add and modify screens patch the adapter rows and the shown and total counters in place
 * instead of reloading.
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.CustomerAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Customer;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.ToastUtils;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户资料列表
 *
 */
public class CustomerActivity extends BaseActivity {
	private TextView tv_title;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_find;
	private ListView lv_customer;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_delete;
	private MyBroadcastReceiver receiver;
	
	private CustomerAdapter adapter;
	private TextView tv_totalRecord;
	private TextView tv_showRecord;
	private EditText et_quick_search;
	/**
	 * Counts from the latest onScroll call, footer included; onScrollStateChanged compares them to
	 * detect that the bottom of the list is in view.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * Set while a page request is pending, so repeated idle events at the bottom start only one
	 * load; every onPostExecute branch and the no-more-rows branch of onLoad clear it.
	 */
	private boolean isLoading;
	/**
	 * ListView load more footer view
	 */
	private View footer;
	private LayoutInflater inflater;

	private String custname;
	private String linkman;
	private String mobile;
	private String remark;
	private String accid;
	private List<Customer> list=new ArrayList<Customer>();//接受list
	private int page=1;
	/**
	 * showNumber is the number of rows held locally and total is the count the server reports;
	 * once they are equal, onLoad stops requesting pages.
	 */
	private int showNumber;
	private int total;
	private String nousedfilter="0";//0是可用,1是不可用,2是全部
	private TextView imgBtn_filter2;
	/**
	 * 1 sends the default query, 2 sends the filter fields and 3 sends the quick-search text.
	 */
	private int mode=1;
	/**
	 * Most recent MyTask, set in its onPreExecute so that the next task can cancel it.
	 */
	private MyTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cust);
		initView();
		setListener();
		new MyTask().execute();
		registerBroadcast();
	}

	/**
	 * 注册广播
	 */
	public void registerBroadcast() {
		accid = Constants.accid;
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("action.custadd.save");
		filter.addAction("action.custmodi.save");
		filter.addAction("action.custmodi.delete");
		receiver=new MyBroadcastReceiver();
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
		
	}
	
	private void initView() {
		ImageView iv_empty= (ImageView) findViewById(R.id.iv_empty);
		TextView tv_empty= (TextView) findViewById(R.id.tv_empty);
		iv_empty.setImageResource(R.drawable.icon_wukehu);
		tv_empty.setText("暂无批发客户");
		tv_title=(TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_title.setText(progname);
		}else{
			tv_title.setText("客户资料");
		}
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_filter.setVisibility(View.GONE);
		imgBtn_filter2 = (TextView) findViewById(R.id.img_common_filter2);

		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		lv_customer = (ListView) findViewById(R.id.lv_customer);
		inflater = LayoutInflater.from(this);
		// The footer starts hidden and is added before any adapter is set, because older Android
		// versions accept a footer only before setAdapter.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_customer.addFooterView(footer); // 设置列表底部视图
		
		et_quick_search.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
	}

	private void setListener() {
		// Passing this means BaseActivity supplies the listener interfaces, so clicks, item
		// clicks, scrolling and typing are all handled by this activity.
		imgBtn_filter2.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		lv_customer.setOnItemClickListener(this);
		lv_customer.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back:
			finish();
			break;
		case R.id.img_common_add:
			Intent addIntent=new Intent(this,CustomerAddActivity.class);
			addIntent.putExtra("accid", accid);
			startActivity(addIntent);
			break;
		case R.id.img_common_filter2:
			Intent filterIntent=new Intent(this,CustomerFilterActivity.class);
			startActivityForResult(filterIntent, 0);
			break;
		case R.id.img_common_find:
			search();
			break;
		// Setting the text to empty also fires afterTextChanged, which starts a quick search; the
		// plain reload started below then cancels that search in its onPreExecute.
		case R.id.img_common_delete:
			et_quick_search.setText("");
			mode=1;
			page=1;
			nousedfilter="0";
			if (adapter != null) {
				listCustomer.clear();
				list.clear();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	private void search() {
		page=1;
		mode=3;
		// Mode 3 requests always send noused 0, and the modify screen gets nousedfilter to decide
		// whether an edited row stays in the list.
		nousedfilter="0";
		if (adapter != null) {
			listCustomer.clear();
			list.clear();
		}
		new MyTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Customer customer = (Customer) lv_customer
				.getItemAtPosition(position);
		Intent modiIntent=new Intent(this,CustomerModiActivity.class);
		// The position is echoed back in the modify broadcasts so that the receiver can update or
		// remove the same adapter row.
		modiIntent.putExtra("position", position);
		modiIntent.putExtra("customer", customer);
		modiIntent.putExtra("accid", accid);
		modiIntent.putExtra("nousedfilter", nousedfilter);
		startActivity(modiIntent);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Zeroing both counters hides the list until the search started in afterTextChanged
		// returns.
		showNumber=0;
		total=0;
		showNumber();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		search();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads; any other result keeps the current list and mode.
		switch (resultCode) {
		case Activity.RESULT_OK:
			mode=2;
			page=1;
			custname = data.getStringExtra("custname");
			linkman = data.getStringExtra("linkman");
			mobile = data.getStringExtra("mobile");
			remark = data.getStringExtra("remark");
			nousedfilter = data.getStringExtra("nousedfilter");
			listCustomer.clear();
			list.clear();
			new MyTask().execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Example: with 14 rows plus the footer, firstVisibleItem 10 and 5 visible items give
			// lastVisibleItem 15, which equals totalItemCount 15, so an idle scroll loads the next
			// page.
			if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
	
	private void onLoad() {
		// If every server row is already shown, the footer is hidden and no request is made.
		if(showNumber==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}
	
	public void showNumber(){
		// Hides the ListView when zero rows are shown.
		if(showNumber==0){
			lv_customer.setVisibility(View.GONE);
		}else{
			lv_customer.setVisibility(View.VISIBLE);
		}
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+total);
	}

	
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action.custadd.save")){
				Customer customer = (Customer) intent.getSerializableExtra("customer");
				// If no adapter exists yet, the new customer becomes the only row and both
				// counters are set to 1.
				if(adapter==null){
					list.add(customer);
					adapter=new CustomerAdapter(CustomerActivity.this, list);
					lv_customer.setAdapter(adapter);
					total=1;
					showNumber=1;
					showNumber();
				}else{
					showNumber=adapter.addItem(customer);
					total=total+1;
					showNumber();
				}
			}else if(action.equals("action.custmodi.delete")){
				// Page steps back by one but never below 1, e.g. page 3 becomes 2 and page 1 stays
				// 1.
				if((page-1)==0){
					page=1;
				}else{
					page=page-1;
				}
				int position = intent.getIntExtra("position", -1);
				showNumber=adapter.deleteItem(position);
				total=total-1;
				showNumber();
			}else if(action.equals("action.custmodi.save")){
				Customer customer = (Customer) intent.getSerializableExtra("customer");
				int position = intent.getIntExtra("position", -1);
				String newnoused = customer.getNoused();
				String oldnoused = intent.getStringExtra("oldnoused");
				String nousedfilter = intent.getStringExtra("nousedfilter");
				// The filter that was active when the row was opened decides the result: under
				// filter 0 (usable), a customer changed from 0 to 1 no longer matches and is
				// removed, while one that stays 0 is updated in place.
				if(nousedfilter.equals("0")){
					if(oldnoused.equals("0") && newnoused.equals("1")){
						showNumber=adapter.deleteItem(position);
						total=total-1;
						showNumber();
					}
					if(oldnoused.equals("0") && newnoused.equals("0")){
						showNumber=adapter.updateItem(position, customer);
					}
				}else if(nousedfilter.equals("1")){
					if(oldnoused.equals("1") && newnoused.equals("0")){
						showNumber=adapter.deleteItem(position);
						total=total-1;
						showNumber();
					}
					if(oldnoused.equals("1") && newnoused.equals("1")){
						showNumber=adapter.updateItem(position, customer);
						showNumber();
					}
				}else if(nousedfilter.equals("2")){
					// Filter 2 lists every customer, so the edited row is always updated and kept.
					showNumber=adapter.updateItem(position, customer);
					showNumber();
				}
			}
		}

	}

	
	/**
	 * Holds every row loaded since the last reset; after the first page arrives, list refers to
	 * this same object.
	 */
	List<Customer> listCustomer = new ArrayList<Customer>();
	class MyTask extends AsyncTask<String, Void, List<Customer>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new load supersedes the one started before it.
			if (task != null) {
				task.cancel(false);
			}
			task = this;
		}

		@Override
		protected List<Customer> doInBackground(String... params) {
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "custid");
				jsonObject.put("order", "asc");
				// Mode 2 overwrites this default with the chosen filter.
				jsonObject.put("noused", "0");
				jsonObject.put("fieldlist", "a.custid,a.accid,a.custname,a.linkman,a.mobile,a.noused");
				if(mode==2){
					jsonObject.put("noused", nousedfilter);
					if(!TextUtils.isEmpty(custname)){
						jsonObject.put("custname", custname);
					}
					if(!TextUtils.isEmpty(linkman)){
						jsonObject.put("linkman", linkman);
					}
					if(!TextUtils.isEmpty(mobile)){
						jsonObject.put("mobile", mobile);
					}
					if(!TextUtils.isEmpty(remark)){
						jsonObject.put("remark", remark);
					}
				}else if(mode==3){
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("customerlist", jsonObject, 0);
				final JSONObject json=new JSONObject(response);
				// Any response whose text contains syserror is treated as a server error, and the
				// message is shown in a dialog on the UI thread.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustomerActivity.this,accid,"",syserror);
						}
					});
					
					return null;
				} else {
					// The server total is stored for onLoad; a total below 1 returns null and goes
					// to the no-data branch of onPostExecute.
					total = json.getInt("total");
					if(total>=1){
						List<Customer> rows=new ArrayList<Customer>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							String custid = obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							String accid = obj.getString("ACCID");
							String linkman = obj.getString("LINKMAN");
							String mobile = obj.getString("MOBILE");
							String noused = obj.getString("NOUSED");
							Customer cust=new Customer(custid, accid, custname, linkman, mobile, noused);
							rows.add(cust);
						}
						return rows;
					}else{
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CustomerActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Customer> result) {
			super.onPostExecute(result);
			// A null result rebinds the adapter to the current list and keeps its rows and counts.
			if(result==null){
				ToastUtils.show("无数据");
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new CustomerAdapter(CustomerActivity.this, list);
				lv_customer.setAdapter(adapter);
				// Counts the rows already held, so earlier pages stay visible after a failed load.
				showNumber=list.size();
				showNumber();
			}else{
				// page only advances when a page arrives, so a failed or empty request asks for
				// the same page again next time.
				page++;
				// New rows are appended to the accumulated list, so the adapter always receives
				// every page loaded since the last reset.
				listCustomer.addAll(result);
				result=listCustomer;
				// 按 custid 去除重复客户
				for (int i = 0; i < result.size(); i++) {
					// Scans from the end so that removals do not shift indices still to be
					// checked, e.g. custids A, B, A become A, B when i is 0 and j is 2.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getCustid().equals(result.get(j).getCustid())) {
							result.remove(j);
						}
					}
				}
			// list now refers to listCustomer, so a later reset has to clear both names for the
			// same rows.
			list=result;
			showNumber=result.size();
			if (adapter == null) {
				isLoading = false;
				adapter = new CustomerAdapter(CustomerActivity.this, result);
				lv_customer.setAdapter(adapter);
				showNumber();
			} else {
				isLoading = false;
				// An existing adapter is given the whole accumulated list instead of being
				// replaced, and the loading footer is hidden.
				adapter.onDataChange(result);
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				showNumber();
			}
			}
		}
	}

}
