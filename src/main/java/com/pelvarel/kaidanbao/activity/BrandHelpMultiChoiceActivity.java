/*
 * Lets the user tick several brands from a paged server list and hand the ticked ones back to the
 * caller. Ids in the "brandidlist" extra, separated by "^", start out ticked. MyTask posts a query
 * to "brandhelplist" and appends each page to loadedRows, which the adapter shares. Scrolling to
 * the end while idle loads the next page until loadedRows holds total rows. Each edit of the
 * search box restarts paging with a findbox filter. Back returns the ticked ids and names under
 * result code 37.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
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
 * 品牌多选帮助页面
 */
	public class BrandHelpMultiChoiceActivity extends BaseActivity{

	private ListView brandList;
	private int page=1;
	/**
	 * 1 queries without a filter; search() sets 2 so doInBackground adds findbox, and the shown
	 * code never sets it back to 1.
	 */
	private int tag=1;
	/**
	 * Guards scroll-triggered loads: set in onPreExecute and onScrollStateChanged, cleared in
	 * onPostExecute or in onLoad once every row is loaded.
	 */
	private boolean isLoading;
	private ImageButton backBtn,addBtn;
	private MultiChoiceAdapter adapter;
	private TextView title,showRecord,totalRecord;
	private EditText searchTxt;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * Server's row count for the current query; onLoad compares loadedRows.size() with it to stop
	 * paging.
	 */
	private int total;
	/**
	 * Filled by onScroll and compared in onScrollStateChanged to detect that the end of the list
	 * is visible.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private String accid,epid;
	private boolean isVisible;
	private String key; // 关键字
	/**
	 * Same list object the adapter holds, so clearing or appending here changes what the list
	 * shows.
	 */
	ArrayList<Brand> loadedRows=new ArrayList<Brand>();
	private int listSize;
	/**
	 * Ticked ids from the caller; stays null when the extra is empty, and then no brand starts
	 * ticked.
	 */
	private String choiceData[];
	/**
	 * The task started most recently, used so a new one can cancel it.
	 */
	private MyTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		// First page, unfiltered, since tag starts at 1.
		new MyTask().execute();
	}
	
	private void initView()
	{
		accid=Constants.accid;
		epid=Constants.epid;
		isVisible=getIntent().getBooleanExtra("isVisible", false);  // 为true时显示增加品牌按钮
		String brandidlist=getIntent().getStringExtra("brandidlist");
		if (!TextUtils.isEmpty(brandidlist)) {
			// The caret is escaped because split takes a regex; a value such as "^12^15^" splits
			// to "", "12" and "15".
			choiceData=brandidlist.split("\\^");
		}
		
		findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
		title=(TextView)findViewById(R.id.tv_common_title_help);
		title.setText("选择品牌");
		
		searchTxt=(EditText)findViewById(R.id.et_quick_search);
		backBtn=(ImageButton)findViewById(R.id.img_common_back_help);
		addBtn=(ImageButton)findViewById(R.id.img_common_add_help);
		brandList=(ListView)findViewById(R.id.helpLV);
		showRecord=(TextView)findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView)findViewById(R.id.tv_common_totalRecord);
		
		inflater=LayoutInflater.from(getApplicationContext());
		// Its load_layout stays hidden until a scroll to the end starts a load.
		footer=inflater.inflate(R.layout.listview_footer_item, null);
		
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		
		// The footer is an extra list row, so it counts in totalItemCount and can reach
		// onItemClick.
		brandList.addFooterView(footer);
		
		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		}
		else {
			addBtn.setVisibility(View.GONE);
		}
		
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		searchTxt.addTextChangedListener(this);
		brandList.setOnItemClickListener(this);
		brandList.setOnScrollListener(this);
	}

	/**
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId()==backBtn.getId()) {
			onBackPressed();
			
		}
	}
	
	/**
	 * 查询方法
	 */
	private void search() {		
			// A new query starts from page 1 and sends the filter.
			page=1;
			tag=2;
			if (adapter != null) {
				// The adapter holds the same list object as loadedRows, so this also empties the
				// accumulated rows before the new query fills them.
				adapter.clear();
			}
			
		    new MyTask().execute();		
	}
	
	@Override
	public void onBackPressed() {
		
		// With no page loaded there is nothing to return, so no result is set.
		if (adapter != null) {
			List<Brand> lists = adapter.getData();
			StringBuilder sb=new StringBuilder();
			StringBuilder sb2=new StringBuilder();
			for (int i = 0; i < lists.size(); i++) {
				Brand c = lists.get(i);
				if (c.getTag()==1) {
					// Ticked ids 12 and 15 named A and B give brand "^12^15^" and brand2 "A,B,".
					sb.append("^"+c.getBrandId());
					sb2.append(c.getBrandName()+",");
				}
			}
			// With nothing ticked no result is set here before finishing.
			if (sb.length()!=0) {

				Intent it=new Intent();
				it.putExtra("brand", sb.toString()+"^");
				it.putExtra("brand2", sb2.toString());
				setResult(37,it);
			}
			
		}
		
		super.onBackPressed();
	}
	
	/**
	 * Takes no parameters and publishes no progress; it reads page, tag and the search text from
	 * the activity when it runs.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>>{

		protected void onPreExecute() 
		{
			super.onPreExecute();
			// A new search or load supersedes the one started before it.
			if (task != null) {
				task.cancel(false);
			}
			task = this;
			isLoading=true;
		};

		protected void onPostExecute(ArrayList<Brand> result) 
		{
			super.onPostExecute(result);
			isLoading=false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result != null) {
				// page is the next page to request.
				page++;
				loadedRows.addAll(result);
				// The first result creates the adapter. Later pages pass the same growing
				// loadedRows, so the shown count is all loaded rows, not this page.
				if (adapter == null) {
					adapter = new MultiChoiceAdapter(BrandHelpMultiChoiceActivity.this,loadedRows);
					brandList.setAdapter(adapter);
				} else {
					adapter.onDataChange(loadedRows);
				}	
			}
			// Runs even on a null result, so after a search that cleared the list and found
			// nothing the count shows 0.
			listSize = loadedRows.size();
			showRecord.setText(listSize+"");
			totalRecord.setText(total+"");
		}

		protected ArrayList<Brand> doInBackground(String... params) 
		{
			try 
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				// Pages are 1-based with Constants.ROWS rows each.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "brandid");
				jsonObject.put("noused", "0");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "brandid,brandname");
				if (tag==2) {
					// All spaces are removed, not just the ends: "ab c" becomes "abc".
					String findbox = searchTxt.getText()
							.toString().trim().replace(" ", "");
					jsonObject.put("findbox", findbox);
				}
				
				String response = HttpUtils.doPost("brandhelplist", jsonObject,0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(BrandHelpMultiChoiceActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				
				// total arrives as a string; a non-numeric value throws and ends in the catch
				// below.
				total = (Integer.parseInt(json.getString("total")));
				
				final JSONArray array = json.getJSONArray("rows");
				// page advances only when rows came back. A zero total, a syserror reply or an
				// exception returns null, and onPostExecute then keeps the rows shown.
				if (total>=1) {
					ArrayList<Brand> rows=new ArrayList<Brand>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// Row fields use upper-case keys.
						String brandId=obj.getString("BRANDID");
						String brandName=obj.getString("BRANDNAME");
						Brand brand=new Brand(brandName,brandId);
						// Marks the brand with tag 1 when its id is in choiceData, so it shows
						// ticked.
						if (choiceData!=null) {
							for (String choiceId : choiceData) {
								if (brandId.equals(choiceId)) {
									brand.setTag(1);
									break;
								}
							}
						}
						rows.add(brand);
					}

					// Returns this page's rows; onPostExecute appends them to loadedRows.
					return rows;
				}
				
			} catch (Exception e) {
				// Any failure, bad JSON included, shows the network toast and returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() 
					{
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
	}

	/**
	 * 查询对输入框内容添加监听事件
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Every edit starts a new query; onPreExecute cancels the one before it.
		this.search();
	}
	
	/**
	 * Renders brands with a checkbox each: tag 1 shows ticked, tag 0 unticked.
	 */
	public class MultiChoiceAdapter extends BaseAdapter {
		private List<Brand> list;
		private LayoutInflater inflater; // 视图容器
		
		public MultiChoiceAdapter(Context context, List<Brand> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		class ViewHolder {
			TextView nameView;
			CheckBox choiceBox;
		}
		
		/**
		 * Empties the shared list itself, which is loadedRows.
		 */
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Swaps the list reference; the activity passes loadedRows, the same list again.
		 */
		public void onDataChange(List<Brand> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}
		
		/**
		 * Changes the Brand in place; set writes back the same object.
		 */
		public void updateTag(int pos,int tag) {
			Brand brand = list.get(pos);
			brand.setTag(tag);
			list.set(pos, brand);
			this.notifyDataSetChanged();
		}
		
		public List<Brand> getData() {
			return this.list;
		}
		
		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新加载条目视图
			if (true) {
				viewHolder = new ViewHolder();
				contentView = inflater.inflate(R.layout.activity_help_multi_choice_item, null);
				viewHolder.nameView = (TextView) contentView.findViewById(R.id.colorNametv_ch_i);
				viewHolder.choiceBox = (CheckBox)contentView.findViewById(R.id.colorCheck_ch_i);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			
			Brand brand = list.get(position);
		  
			viewHolder.nameView.setText(brand.getBrandName());
			
			// Tags other than 1 and 0 leave the checkbox as the freshly inflated layout has it.
			if (brand.getTag()==1) {
				viewHolder.choiceBox.setChecked(true);
			}
			else if (brand.getTag()==0) {
				viewHolder.choiceBox.setChecked(false);
			}
			return contentView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{ 
		//设置勾选框的点击事件
	    CheckBox checkbox=(CheckBox)view.findViewById(R.id.colorCheck_ch_i);
	    Brand brand=(Brand)brandList.getItemAtPosition(position);
	    // The footer row has no brand and no checkbox.
	    if (brand==null) {
	    	return;
	    }
  	  	// The box is toggled first and the tag follows its new state, so the next getView draws
  	  	// the same tick.
  	  	checkbox.toggle();
	    if(checkbox.isChecked())
	    {
	    	// No header is added, so the list position is also the adapter index.
	    	adapter.updateTag(position, 1);
	    } else {
	    	adapter.updateTag(position, 0);
	    }
	}
	
	// 更换底部加载
	private void onLoad()
	{
		// No task runs here, so isLoading is cleared directly and the footer hidden.
		if (loadedRows.size()==total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else {
			// Fetches the page held in page; that task's onPostExecute clears isLoading.
			new MyTask().execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// One past the last visible position: first 10 with 5 visible gives 15, which equals
		// totalItemCount when the last row is shown.
		lastVisibleItem=firstVisibleItem+visibleItemCount;
		this.totalItemCount=totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Loads only once scrolling has stopped at the end.
		if (totalItemCount==lastVisibleItem && scrollState == SCROLL_STATE_IDLE)
		{
			if (!isLoading)
			{
				isLoading=true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 31 is relayed to this page's caller with the same data, and the page closes.
		switch (resultCode) {
		case 31:
			setResult(31, data);
			finish();
			break;

			default:
				break;
		}
	
	}

}
