/*
 * Shows a paged list of return notes loaded from the "refundouthlist" endpoint and keeps that list
 * and its totals current while child screens add, edit, delete or revoke notes. MyTask fetches one
 * page at a time, using the current query mode and page, and appends the rows to listWareouth.
 * Rows with the same note id are removed, and showNumber() then refreshes the list and the
 * counters. Scrolling to the bottom starts the next page, while a new search or filter starts over
 * at page 1. MyBroadcastReceiver changes the adapter and the counters directly, without reloading.
 * A separate dialog pages through notes from "buyerwareretinhlist" with GetOnNoteTask and its own
 * counters, and picking one opens the add screen filled in from that note.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class RefundouthActivity extends BaseActivity {
	private LayoutInflater inflater;
	private ListView lv_wareouth,lv_dialog;
	private View footer;
	private WareouthAdapter adapter,madapter;
	private ImageButton imgBtn_back,imgBtn_find,imgBtn_delete,imgBtn_add,imgBtn_filter;
	private TextView imgBtn_filter2,tv_showRecord, tv_totalRecord,tv_totalSum,tv_totalMoney, tv_dialogTotalRecord,tv_dialogTotalSum,tv_dialogTotalMoney,tv_dialogShowRecord,tv_titlename,tv_unreadMsg;
	private Button btn_add;
	private ProgressBar pb;
	/**
	 * page is the next server page to request, starting at 1; showNumber is the number of rows
	 * held now, and onLoad compares it with finaltotal to decide whether another page exists.
	 */
	private int tag=1,showNumber=0,page=1;
	private List<Wareouth> list = new ArrayList<Wareouth>();
	private EditText et_quick_search;
	private MyBroadcastReceiver receiver;
	/**
	 * 1 sends no filter keys, 2 sends the filter screen's pairs and state, 3 sends the
	 * quick-search text; set by onActivityResult, search() and the clear button.
	 */
	private int mode=1;        //查询方式标识
	private String startDate="",endDate="";  //筛选起始日期，结束日期
	private String accid,epname,accname,epid;  //账套名称、操作员
	/**
	 * Each entry is a key/value pair that doInBackground copies into the request JSON when mode is
	 * 2.
	 */
	private List<String[]> listFilter;  //需要传递条件的list
	private int filterStatetag;
	private Dialog onNotedialog;
	private List<Wareouth> emptyDialogList = new ArrayList<Wareouth>(); 
	/**
	 * finaltotal and finalSum hold the server's record count and total quantity for the main list,
	 * and the receiver adjusts them; finalOntotal is the dialog's record count.
	 */
	private int finaltotal,finalSum,finalOntotal=0;
	private double finalMoney;
	/**
	 * listWareouth gathers every loaded page; after each load the field list points to the same
	 * object and backs the adapter. listSeller gathers the dialog's pages.
	 */
	List<Wareouth> listWareouth = new ArrayList<Wareouth>();
	List<Wareouth> listSeller = new ArrayList<Wareouth>();
	/**
	 * onpage is the next dialog page to request; showOnNumber is the number of dialog rows loaded
	 * so far.
	 */
	private int onpage,showOnNumber;
	private int lastVisibleItem, onLastVisibleItem;
	private int totalItemCount, onTotalItemCount;
	/**
	 * isLoading stops a second main-list page load from starting while one is running; isOnLoading
	 * does the same for the dialog.
	 */
	private boolean isLoading,isOnLoading;
	private String wareid,departid,houseid,custid,handno,remark,salemanid,key,wareno;
	private SharedPreferences sp;
	/**
	 * The most recently started MyTask, so that a newer load can cancel it.
	 */
	private MyTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before listeners attach to them, and the receiver is registered before
		// the first page-1 load in mode 1.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.refundouthadd.commit");
		filter.addAction("action.refundouthadd.back");
		filter.addAction("action.refundouthmodi.commit");
		filter.addAction("action.refundouthmodi.delete");
		filter.addAction("action.refundouthmodi.back");
		filter.addAction("action.refundouthmodi.revoke");
		filter.addAction("action.refundoutadd.unreadmsg");
		// From API 33 on, a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps these actions to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);  //注销广播接收者
		SharedPreferences sp = getSharedPreferences("refundouthFilter", MODE_PRIVATE);
		sp.edit().clear().commit();  //退出后清空筛选条件
	}
	private void initView() {
		//获取账套名称和操作员信息
		accid = Constants.accid;
		epname = Constants.epname;
		accname = Constants.accname;
		epid = Constants.epid;
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		// The launching intent may supply a title; when it is missing or empty, a fixed title is
		// used.
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_titlename.setText(progname);
		}else{
			tv_titlename.setText("批发退库");
		}
        TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);		
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter2 = (TextView) findViewById(R.id.img_common_filter2);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		tv_unreadMsg = (TextView) findViewById(R.id.tv_unread_msg);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		btn_add.setText("+新增批发退库单");
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		imgBtn_filter.setVisibility(View.GONE);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_wareouth = (ListView) findViewById(R.id.lv_wareinh);	
		inflater = LayoutInflater.from(this);    //从当前的Activity中获得一个LayoutInflater 
		// The footer holds the "loading" row and stays hidden until a page load starts.
		footer = inflater.inflate(R.layout.listview_footer_item,null);  //该view就是listview_footer_item.xml
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareouth.addFooterView(footer);
		// The unread count is kept as a string. The badge appears only when it is non-null and not
		// "0", and tapping it opens the note-loading dialog.
		String unreadMsg = Constants.jxsthnum;
		if(unreadMsg !=null && !unreadMsg.equals("0")){
			tv_unreadMsg.setVisibility(View.VISIBLE);
			tv_unreadMsg.setText(unreadMsg);
			tv_unreadMsg.setOnClickListener(this);
		}
		
		//为查询框设置输入最大长度
		et_quick_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		
		//初始化筛选条件
		getSharedPreferences("refundouthFilter", MODE_PRIVATE).edit().clear().commit();
	}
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
		case R.id.btn_common_searchadd:
			Intent addIntent = new Intent(this,RefundouthAddActivity.class);
			addIntent.putExtra("accid", accid);
			// Every child screen starts with request code 0; onActivityResult tells the results
			// apart by resultCode.
			startActivityForResult(addIntent, 0);
			break;
		case R.id.img_common_find:
			search();
			break;
		case R.id.img_common_delete:
			// Setting the text fires the TextWatcher, which already runs search(). The task
			// started below then supersedes that load through MyTask.onPreExecute.
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listWareouth.clear();
				list.clear();
				lv_wareouth.requestLayout();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_filter2:
			Intent filterIntent = new Intent(this, RefundouthFilterActivity.class);
			filterIntent.putExtra("accid", accid);
			startActivityForResult(filterIntent, 0);
			break;
		case R.id.img_common_back:
			finish();
			break;
		case R.id.tv_unread_msg:
			// Resets the dialog's paging state so that each opening starts at page 1 with a fresh
			// adapter and accumulator.
			onpage = 1;
			listSeller.clear();
			showOnNumber = 0;
			madapter = null;
			finalOntotal = 0;
			showGetOnNoteDialog();
			
			break;
		default:
			break;
		}
	}
	private void search() {
		// A quick search always restarts at page 1 in mode 3 and drops the rows already held, so
		// pages from the old query are not mixed in.
		page=1;
		mode=3;
		if(adapter !=null){
			listWareouth.clear();
			list.clear();
			lv_wareouth.requestLayout();
			adapter.clear();
		}
		
		// Both branches read the same keys; the first also caches the preferences object. Missing
		// keys give empty strings, which doInBackground leaves out of the request.
		if(sp == null){
			sp = getSharedPreferences("refundouthFilter", MODE_PRIVATE);
			startDate = sp.getString("startdate", "");
			endDate = sp.getString("enddate", "");
		}else{
			startDate = sp.getString("startdate", "");
			endDate = sp.getString("enddate", "");
		}
		
		new MyTask().execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result 3 brings filter pairs and a state tag, with the state tag defaulting to 2, and
		// reloads in mode 2 from page 1.
		case 3:
				mode = 2;
				page = 1;
				listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
				filterStatetag = data.getIntExtra("statetag", 2);
				list.clear();
				listWareouth.clear();
				new MyTask().execute();
			break;
		case 6:
			// Result 6 reloads from page 1 in mode 1 with no filter.
			page = 1;
			mode = 1;
			if (adapter != null) {
				listWareouth.clear();
				list.clear();
				lv_wareouth.requestLayout();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}
	private void showGetOnNoteDialog() {
		// The dialog object is reused when present, but setContentView rebuilds its views, so
		// every view field is looked up again.
		if(onNotedialog == null){
			onNotedialog = new Dialog(this);
		}
		emptyDialogList = null;
		onNotedialog.setContentView(R.layout.custom_dialog_listview);
		onNotedialog.setTitle("载入经销商退货单");   //设置标题
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		// From here on the pb field points to the dialog's progress bar, which GetOnNoteTask hides
		// when it finishes.
		pb = (ProgressBar) onNotedialog.findViewById(R.id.progressBar);
		LinearLayout lineare_show_amount_curr = (LinearLayout) onNotedialog.findViewById(R.id.lineare_show_amount_curr);
		lineare_show_amount_curr.setVisibility(View.GONE);
		tv_dialogShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord); //显示记录条数
		tv_dialogTotalRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord); //总记录条数
		onNotedialog.show();
		pb.setVisibility(View.VISIBLE);
		
		//给该对话框的listview设置滚动监听
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		lv_dialog.setOnItemClickListener(this);
		// Loads the first dialog page. Later pages come from MyScrollListener.
		new GetOnNoteTask().execute();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One handler serves both lists, told apart by the parent's id. The position is sent to
		// the modify screen, which returns it in its broadcasts to find the row in the adapter.
		if(parent.getId() == lv_wareouth.getId()){
			Intent intent = new Intent(this, RefundouthModiActivity.class);
			Wareouth wareouth = (Wareouth) lv_wareouth.getItemAtPosition(position);
			intent.putExtra("wareouth", wareouth);
			intent.putExtra("position", position);
			intent.putExtra("accid", accid);
			intent.putExtra("epname", epname);
			startActivityForResult(intent, 0);
		}else if(parent.getId() == lv_dialog.getId()){
			Wareouth wareinh = (Wareouth) lv_dialog.getItemAtPosition(position);
			showHintDialog(wareinh);
		}
	}
	/**
	 * 是否载入选中的退货单提示框
	 */
	private void showHintDialog(final Wareouth wareinh) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否载入选中的客户退货单？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog field is set to null after dismissing, so the next tap on the badge
				// builds a new dialog.
				if(onNotedialog.isShowing() &&onNotedialog !=null){
					onNotedialog.dismiss();
					onNotedialog = null;
				}
				Intent it = new Intent(RefundouthActivity.this, RefundouthAddActivity.class);
				String onNoteno = wareinh.getNoteno();
				String custid = wareinh.getCustid();
				String custname = wareinh.getCustname();
				String sellaccid = wareinh.getAccid();
				// The add screen receives the chosen note's number, account and customer together
				// with the fromloading flag.
				it.putExtra("fromloading", true);
				it.putExtra("noteno", onNoteno);
				it.putExtra("buyaccid", sellaccid);
				it.putExtra("custid", custid);
				it.putExtra("custname", custname);
				startActivityForResult(it, 0);
				
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// This is one past the last visible index. With firstVisibleItem 30 and 11 visible rows it
		// is 41, which equals totalItemCount (footer included) once the bottom is reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;  //滚动时一直回调，直到停止滚动时才停止回调
		this.totalItemCount = totalItemCount;
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		//滚动到底部并停止滚动时加载下一页
		if(lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(isLoading == false){
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
		
	}
	private void onLoad() {
		// When every server row is already held, there is nothing to request, so the footer is
		// hidden and the guard released here instead of in onPostExecute.
		if(showNumber == finaltotal){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}	
	}
	class MyTask extends AsyncTask<String, Void, List<Wareouth>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			isLoading = true;
			// A new load supersedes the one started before it.
			if (task != null) {
				task.cancel(false);
			}
			task = this;
		}
		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// This local list shadows the field list; only the returned value reaches
			// onPostExecute.
			List<Wareouth> list=null;
			try {
				// The columns requested from the server. Each row comes back with upper-case keys,
				// which the loop below reads.
				String fieldlist="a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.custid,b.custname,b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag,a.cleartag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel","20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);

				if(mode==2){ //高级查询
					if(!TextUtils.isEmpty(startDate))
					jsonObject.put("mindate", startDate);
					if(!TextUtils.isEmpty(endDate))
					jsonObject.put("maxdate", endDate);
					jsonObject.put("statetag", filterStatetag);
					if(listFilter != null){
					 for(String[] s : listFilter){
					 // JSONObject.put replaces an existing key, so when a key repeats in
					 // listFilter the later pair wins.
					 jsonObject.put(s[0], s[1]);
					 }
					}
				}else if(mode==3){  //快速查询
					// Mode 3 sends the current search text together with the date range that
					// search() last read.
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if(!TextUtils.isEmpty(startDate))
						jsonObject.put("mindate", startDate);
					if(!TextUtils.isEmpty(endDate))
						jsonObject.put("maxdate", endDate);
				}
				String response = HttpUtils.doPost("refundouthlist",jsonObject,0);
				JSONObject json = new JSONObject(response);
				//如果发生异常，返回的是:{"syserror":"异常信息"}
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(RefundouthActivity.this, accid, accname, syserror);
						}
					});
				}else {
					// These are totals across all pages of the query. Each successful page
					// overwrites them, so any local adjustments made by the receiver are replaced.
					finaltotal = json.getInt("total");  //总记录数
					finalSum = json.getInt("totalamount");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finaltotal >= 1) {
						list = new ArrayList<Wareouth>();
						if(json.has("warning")){
							CommonUtils.toastDateLimit(RefundouthActivity.this, json.getString("warning"));
						}
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							// The accid field is overwritten with each row's account, so after a
							// load it holds the last row's value for the intents and dialogs that
							// use it later.
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String custid = obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							int cleartag = obj.getInt("CLEARTAG");
							String totalcurr = obj.getString("TOTALCURR");
							Wareouth wareouth = new Wareouth(noteid, noteno,
									accid, notedate, houseid, operant,
									statetag, handno, totalamt, totalcurr,housename);
							wareouth.setCustname(custname);
							wareouth.setCleartag(cleartag);
							list.add(wareouth);
						}
						// list is only set when total is at least 1. On syserror, an exception or
						// a zero total the method returns null, and onPostExecute takes its null
						// path.
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// With no result the list is rebound and keeps its rows and counts.
			if(result == null){
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new WareouthAdapter(RefundouthActivity.this,list);
				lv_wareouth.setAdapter(adapter);
				showNumber=list.size();
				showNumber();
				return;
			}
			// page only advances when the server reported rows, so an empty or failed request
			// asks for the same page next time.
			page++;
			// The new page is appended to all earlier pages, and duplicates are then removed
			// across the whole accumulated list.
			listWareouth.addAll(result);
			result = listWareouth;
			
			/**
			 * 移除listview中重复的对象（相同单号的数据可能在不同分页中出现）
			 */
			for(int i=0; i<result.size();i++){
				// j runs from the end down to i+1, so a removal never shifts an index still to be
				// checked. Example: ids [A,B,A,C]: with i=0, j=3 keeps C and j=2 removes A,
				// leaving [A,B,C].
				for(int j=result.size()-1; j>i;j--){
					if(result.get(i).getNoteid().equals(result.get(j).getNoteid())){
						result.remove(j);
					}
				}	
			}
			// list, listWareouth and the adapter's data now refer to the same accumulated list.
			list = result;
			showNumber = result.size();
			
			// The first successful load creates and attaches the adapter; later loads hand it the
			// grown list.
			if(adapter ==null){
				adapter = new WareouthAdapter(RefundouthActivity.this,result);
				lv_wareouth.setAdapter(adapter);
				showNumber();
				isLoading = false;
			}else{
				lv_wareouth.requestLayout();
				adapter.onDataChange(result);
				showNumber();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}			
		}
	}
	public void showNumber(){
		// An empty result hides the list. The money total is formatted by ArithUtils.convert
		// before display.
		if(showNumber == 0){
			lv_wareouth.setVisibility(View.GONE);
		}else{
			lv_wareouth.setVisibility(View.VISIBLE);
		}
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+finaltotal);
		tv_totalSum.setText(""+finalSum);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		tv_totalMoney.setText(mFinalMoney);
	}
	public void showOnNumber(){  //弹出对话框中显示
		if(showNumber == 0){
			lv_wareouth.setVisibility(View.GONE);
		}else{
			lv_wareouth.setVisibility(View.VISIBLE);
		}
		// Shows how many dialog rows are loaded against the dialog's server total.
		tv_dialogShowRecord.setText(""+showOnNumber);
		tv_dialogTotalRecord.setText(""+finalOntotal);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Zeroes the counters as soon as typing starts, so old totals are not shown while the new
		// search runs.
		showNumber=0;
		finalSum=0;
		finalMoney=0;
		finaltotal=0;
		showNumber();
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Every edit starts a fresh page-1 search; MyTask.onPreExecute cancels the previous load,
		// so only the latest text's results are shown.
		search();
	}
	/**
	 * Pages the dialog list in the same way as the main list, but with its own counters and guard.
	 * The dialog list has no footer.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(onLastVisibleItem == onTotalItemCount && scrollState == SCROLL_STATE_IDLE){
				if(isOnLoading == false){
					isOnLoading = true;
					onLoadDialog();
					 
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			onLastVisibleItem = firstVisibleItem + visibleItemCount;  //滚动时一直回调，直到停止滚动时才停止回调
			onTotalItemCount = totalItemCount;
		}
		private void onLoadDialog() {
			// When every dialog row is loaded, only a toast appears and no task is started.
			if(showOnNumber == finalOntotal){
				Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}else{
				new GetOnNoteTask().execute();
			}
			
		}
	}
	class GetOnNoteTask extends AsyncTask<String, Void, List<Wareouth>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			isOnLoading = true;
		}
		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			// With no result the dialog shows an empty adapter and zero rows.
			if(result == null){
				madapter = new WareouthAdapter(RefundouthActivity.this,emptyDialogList);
				lv_dialog.setAdapter(madapter);
				showOnNumber = 0;
				showOnNumber();
			}else{
				// result is the accumulated listSeller, so its size counts all dialog rows loaded
				// so far, not just this page.
				showOnNumber = result.size();
				
				if(madapter ==null){
					madapter = new WareouthAdapter(RefundouthActivity.this,result);
					lv_dialog.setAdapter(madapter);
					
				}else{
					madapter.onDataChange(result);
				}
				showOnNumber();
				isOnLoading = false;
			
			}	
		}
		@Override
		protected List<Wareouth> doInBackground(String... params) {
			List<Wareouth> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel","20150107");
				jsonObject.put("page",onpage);
				jsonObject.put("rows", Constants.ROWS);
				// Dialog rows come oldest first, ordered by date and then by id.
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("order","asc");
				jsonObject.put("houseid", houseid);
				String response = HttpUtils.doPost("buyerwareretinhlist",jsonObject,0);
				JSONObject json = new JSONObject(response);
				//如果发生异常，返回的是:{"syserror":"异常信息"}
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(RefundouthActivity.this, accid, accname, syserror);
						}
					});
				}else{
					finalOntotal = json.getInt("total");
					// onpage advances only when the server reports rows, so a failed request
					// repeats the same page.
					if (finalOntotal > 0) {
						onpage++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							String sellaccid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							String custid = obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							Wareouth wareinh = new Wareouth();
							wareinh.setNoteid(noteid);
							wareinh.setNoteno(noteno);
							wareinh.setNotedate(notedate);
							wareinh.setTotalamt(totalamt);
							wareinh.setTotalcurr(totalcurr);
							wareinh.setCustid(custid);
							wareinh.setCustname(custname);
							// The dialog's notes get an empty operant and state "1" for display in
							// the shared adapter.
							wareinh.setOperant("");
							wareinh.setStatetag("1");
							wareinh.setAccid(sellaccid);
							listSeller.add(wareinh);
						}
						// Returns the whole accumulator, and GetOnNoteTask.onPostExecute passes
						// that list to the adapter.
						list = listSeller;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(RefundouthActivity.this, "无记录", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						});
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();				
					}
				});
			}
			return list;
		}
	}
	/**
	 * Keeps the main list and its totals in step with the child screens: new notes are appended,
	 * edited notes are replaced, deleted notes are removed, and revoked notes are either removed
	 * or marked.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action.refundouthadd.commit")){
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();   //本次订单总数量
				String totalcurr = wareouth.getTotalcurr();   //本次订单总金额
				if(adapter == null){
					list.add(wareouth);
					adapter = new WareouthAdapter(RefundouthActivity.this,list);
					lv_wareouth.setAdapter(adapter);
					finaltotal = 1; //由于初始值总数为0，所以赋值为1
					showNumber = 1;
					// An empty amount or money value counts as zero. Otherwise, a note with
					// quantity "3" and money "12.5" adds 3 and 12.5 to the totals.
					if(TextUtils.isEmpty(totalcurr) || TextUtils.isEmpty(totalamt)){
						totalcurr="0";
						totalamt="0";
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}else{
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				}else{
					lv_wareouth.requestLayout();
					// addItem returns the adapter's new row count, which becomes the shown count.
					showNumber = adapter.addItem(wareouth);
					finaltotal++;
					if(TextUtils.isEmpty(totalcurr) || TextUtils.isEmpty(totalamt)){
						totalcurr="0";
						totalamt="0";
						finalSum+=Integer.parseInt(totalamt);
						finalMoney+=Double.parseDouble(totalcurr);
					}else{
						finalSum+=Integer.parseInt(totalamt);
						finalMoney+=Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}else if(action.equals("action.refundouthadd.back")){
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();   //本次订单总数量
				String totalcurr = wareouth.getTotalcurr();   //本次订单总金额
				// Same as the commit case, except that empties are tested with equals(""), so a
				// null amount is not replaced by "0" here.
				if(adapter == null){
					list.add(wareouth);
					adapter = new WareouthAdapter(RefundouthActivity.this,list);
					lv_wareouth.setAdapter(adapter);
					finaltotal = 1; //由于初始值总数为0，所以赋值为1
					showNumber = 1;
					if(totalamt.equals("") || totalcurr.equals("")){
						totalamt="0";
						totalcurr="0";
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}else{
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				}else{
					lv_wareouth.requestLayout();
					showNumber = adapter.addItem(wareouth);
					finaltotal++;
					if(totalamt.equals("") || totalcurr.equals("")){
						totalamt="0";
						totalcurr="0";
						finalSum+=Integer.parseInt(totalamt);
						finalMoney+=Double.parseDouble(totalcurr);
					}else{
						finalSum+=Integer.parseInt(totalamt);
						finalMoney+=Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}else if(action.equals("action.refundouthmodi.commit")){
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				// The position is the one onItemClick sent to the modify screen; if the extra is
				// missing it defaults to 0 here.
				int position = intent.getIntExtra("position",0);   //position用于定位该订单的所在位置，以便于更新
				if(position != -1){
					lv_wareouth.requestLayout();
					showNumber = adapter.updateItem(position, wareouth);
					// Only the edited note arrives, with no old values to subtract, so quantity
					// and money are recomputed from all adapter rows.
					finalSum = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			}else if(action.equals("action.refundouthmodi.delete")){
				// Steps page back by one, but not below 1 (3 becomes 2, 1 stays 1). After a
				// deletion the server's page boundaries shift, so the next load asks for the
				// earlier page again and de-duplication drops the repeated rows.
				if(page - 1 ==0){
					page = 1;
				}else{
					page = page-1;
				}
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position",-1);
				if(position != -1){
					String totalamt = wareouth.getTotalamt();   //本次删除订单的总数量
					String totalcurr = wareouth.getTotalcurr();   //本次删除订单的总金额
					// Missing amounts count as 0, as when the note was added.
					if(totalamt == null || totalamt.equals("")){
						totalamt = "0";
					}
					if(totalcurr == null || totalcurr.equals("")){
						totalcurr = "0";
					}
					lv_wareouth.requestLayout();
					showNumber = adapter.deleteItem(position);
					finaltotal--;
					finalSum-=Integer.parseInt(totalamt);
					finalMoney-=Double.parseDouble(totalcurr);
					showNumber();
				}
			}else if(action.equals("action.refundouthmodi.back")){
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position",-1);   //position用于定位该订单的所在位置，以便于更新
				if(position != -1){
					lv_wareouth.requestLayout();
					showNumber = adapter.updateItem(position, wareouth);
					finalSum = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			}else if(action.equals("action.refundouthmodi.revoke")){
				String operant = intent.getStringExtra("operant");
				int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				if(position != -1 && operant !=null && !operant.equals("")){
					if(totalamt == null || totalamt.equals("")){
						totalamt = "0";
					}
					if(totalcurr == null || totalcurr.equals("")){
						totalcurr = "0";
					}
					// A note revoked by another operator leaves this list, like a deletion. One
					// revoked by the current operator stays, and the adapter marks it instead,
					// with no change to the totals.
					if(!operant.equals(epname)){  //如果不等于当前的操作员
						showNumber = adapter.deleteItem(position);
						if(page - 1 ==0){
							page = 1;
						}else{
							page = page-1;
						}
						finaltotal--;
						finalSum-=Integer.parseInt(totalamt);
						finalMoney-=Double.parseDouble(totalcurr);
						showNumber();
					}else{
						lv_wareouth.requestLayout();
						adapter.revokeNote(position);  //如果是当前的操作员就直接撤销
					}
				}
				
			}else if(action.equals("action.refundoutadd.unreadmsg")){
				// Takes one from the badge's count and stores the result in Constants, so the
				// badge shows the same count the next time this screen opens. At zero the badge is
				// hidden.
				String unreadMsg = tv_unreadMsg.getText().toString();
				int msg = Integer.parseInt(unreadMsg);
				msg--;
				Constants.jxsthnum = "" + msg;
				if(msg == 0){
					tv_unreadMsg.setVisibility(View.GONE);
				}else{
					tv_unreadMsg.setText(""+ msg);
				}
			}
			
		}
		
	}
}
