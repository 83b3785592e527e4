/*
 * Shows retail sale notes as a paged list with running counts and totals, and keeps them in step
 * with notes added, edited, deleted or revoked elsewhere. Each page is fetched by MyTask, which
 * posts a JSON query to the "waresalehlist" service off the UI thread. The query depends on mode:
 * 1 sends the base fields, 2 adds the filter returned by the filter screen, and 3 adds the
 * quick-search text and stored dates. onPostExecute appends each page to listShopsaleh, drops
 * repeated noteids and shows the merged list. Scrolling to the bottom loads more pages until
 * showNumber reaches finaltotal. LingshouEvent handlers change the adapter and the totals in
 * place, without a reload.
 */
package com.pelvarel.kaidanbao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.activity.ShopsalehAdd2Activity;
import com.pelvarel.kaidanbao.activity.ShopsalehFilterActivity;
import com.pelvarel.kaidanbao.activity.ShopsalehModiActivity;
import com.pelvarel.kaidanbao.adapter.ShopsalehAdapter;
import com.pelvarel.kaidanbao.base.BaseFragment;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Wareouth;
import com.pelvarel.kaidanbao.event.LingshouEvent;
import com.pelvarel.kaidanbao.util.ArithUtils;
import com.pelvarel.kaidanbao.util.CommonUtils;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.SingatureUtil;
import com.pelvarel.kaidanbao.util.TextColorUtil;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class LingShouFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener {

	private int tag = 1;
	/**
	 * One past the last visible row, as reported by onScroll. It equals totalItemCount only when
	 * the footer is on screen.
	 */
	private int lastVisibleItem ;
	private int totalItemCount;
	
	/**
	 * Rows currently shown after duplicates are removed. onLoad compares it with finaltotal to
	 * decide whether more pages exist.
	 */
	private int showNumber = 0;
	/**
	 * Record count reported by the server. Events that add or remove one note adjust it locally.
	 */
	private int finaltotal;
	private int finalSum;
	private double finalMoney;
	private ImageButton imgBtn_delete;
	private EditText et_quick_search;
	private ImageButton imgBtn_find;
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_filter;
	private TextView imgBtn_filter2;
	private Button btn_add;

	private ListView lv_shopsaleh;
	private ShopsalehAdapter adapter;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * Accumulates every fetched page. After the first successful page, list points to this same
	 * object.
	 */
	List<Wareouth> listShopsaleh = new ArrayList<Wareouth>();
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_totalSum;
	private TextView tv_totalMoney;

	/**
	 * Next page to request. It is incremented only when a page arrives, so a failed page is
	 * requested again on the next scroll.
	 */
	private int page = 1;
	private List<Wareouth> list = new ArrayList<Wareouth>();

	/**
	 * Key/value pairs from the filter screen, each written into the query as s[0] -> s[1].
	 */
	private List<String[]> listFilter;
	private String startDate;
	private String endDate;
	private int filterStatetag;

	/**
	 * 1 means plain, 2 means filtered, 3 means quick search; doInBackground builds the query from
	 * it.
	 */
	private int mode = 1;
	private ProgressBar pb;
	/**
	 * Guards against starting a second page load while one is pending. It is set by onPreExecute
	 * and by the scroll trigger.
	 */
	private boolean isLoading;
	/**
	 * The most recently started task, kept so that a newer task can cancel it.
	 */
	private MyTask task;

	private SharedPreferences sp;
	private TextView tv_titlename;
	private View view;
	private String epname;
	private String  remark;
	private String checkman;
	private String salemanid;
	private String vipfindbox;
	private String epid;
	private String handno;
	private String wareno;
	private String houseid;
	private String guestid;
	private String wareid;
	private String guestname;
	private String accname;
	private String accid;
	private String key;
	

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_wareinh, container, false);
		// Registered here and unregistered in onDetach, so events can still arrive while the view
		// is gone and the fragment is attached. A recreated view finds it registered already.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onCreateView; once detached, the fragment receives no
		// more LingshouEvent posts.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initData() {
		// First load uses the defaults, mode 1 and page 1. The "guadan" event also calls this
		// after a reset.
		new MyTask().execute();
	}

	@Override
	public void initView() {
		// accid starts from Constants but doInBackground overwrites it with each row's ACCID.
		// Intents launched later carry the last value loaded.
		accname = Constants.accname;
		accid = Constants.accid;
		epname = Constants.epname;
		epid = Constants.epid;
		key = SingatureUtil.getSingature(epid);
		// 标题栏
		tv_titlename = (TextView) view.findViewById(R.id.tv_common_title);
		tv_titlename.setText("零售开票");
		TextView color_hint = (TextView) view.findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.threeOrderColor(getActivity(), color_hint);
		imgBtn_back = (ImageButton) view.findViewById(R.id.img_common_back);
		imgBtn_back.setVisibility(View.GONE);
		imgBtn_add = (ImageButton) view.findViewById(R.id.img_common_add);
		imgBtn_filter2 = (TextView) view.findViewById(R.id.img_common_filter2);
		imgBtn_filter = (ImageButton) view.findViewById(R.id.img_common_filter);
		imgBtn_filter.setVisibility(View.GONE);
		btn_add = (Button) view.findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		btn_add.setText("+新增零售单");

		pb = (ProgressBar) view.findViewById(R.id.progressBar1);
		tv_showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
		
		et_quick_search = (EditText) view.findViewById(R.id.et_quick_search);
		lv_shopsaleh = (ListView) view.findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before any adapter is set, which older platform versions require.
		// Its load_layout stays hidden until a scroll-triggered load.
		lv_shopsaleh.addFooterView(footer);

		// 设置editText文本字数大小限制
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		// 清空筛选数据
		getActivity().getSharedPreferences("shopsalehFilter", Context.MODE_PRIVATE).edit().clear().commit();
		// Because shopsalehFilter is cleared, search() reads empty dates and sends no date bounds
		// until that store is written again.
		getActivity().getSharedPreferences("shopsalepay", Context.MODE_PRIVATE).edit().clear().commit();
		setListener();
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter2.setOnClickListener(this);
		lv_shopsaleh.setOnItemClickListener(this);
		lv_shopsaleh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_searchadd:
			Intent  addIntent=new Intent(getActivity(),ShopsalehAdd2Activity.class);
		    addIntent.putExtra("accid", accid);
			// Every launch uses request code 0; onActivityResult tells outcomes apart by result
			// code only.
			startActivityForResult(addIntent, 0);
			break;
		case R.id.img_common_find:
			search();
			break;
		case R.id.img_common_delete:
			// 清空后，需要重新查询所有
			et_quick_search.setText("");
			// With the box now empty, mode 3 sends an empty findbox together with any stored
			// dates.
			mode = 3;
			page = 1;
			if (adapter != null) {
				listShopsaleh.clear();
				list.clear();
				lv_shopsaleh.requestLayout();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_filter2:
			Intent	filterIntent=new Intent(getActivity(),ShopsalehFilterActivity.class);
			filterIntent.putExtra("accid", accid);
			// onActivityResult reads the filter extras when result code 3 comes back.
			startActivityForResult(filterIntent, 0);
			break;
		}
	}

	/**
	 * Restarts from page 1. Both lists are cleared because onPostExecute appends each page to
	 * listShopsaleh and shows that whole list.
	 */
	private void search() {
		page = 1;
		mode = 3;
		if (adapter != null) {
			listShopsaleh.clear();
			list.clear();
			lv_shopsaleh.requestLayout();
			adapter.clear();
		}
		if (sp == null) {
			// The store is looked up once and cached. Both branches re-read the dates, so each
			// search sees the latest stored values.
			sp = getActivity().getSharedPreferences("shopsalehFilter", Context.MODE_PRIVATE);
			startDate = sp.getString("startdate", "");
			endDate = sp.getString("enddate", "");
		} else {
			startDate = sp.getString("startdate", "");
			endDate = sp.getString("enddate", "");
		}
		new MyTask().execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 6 reloads the unfiltered list from page 1.
		case 6:
			if (adapter != null) {
				lv_shopsaleh.requestLayout();
				adapter.clear();
				list.clear();
				listShopsaleh.clear();
			}
			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		case 3:// 筛选过来的
			// Mode 2 sends the startDate and endDate that search() last read, not dates from this
			// result.
			mode = 2;
			page = 1;
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			// If the statetag extra is missing, 2 is used.
			filterStatetag = data.getIntExtra("statetag", 2);
			// The adapter is not cleared here; the first returned page replaces its contents
			// through onDataChange.
			list.clear();
			listShopsaleh.clear();
			new MyTask().execute();
			break;

		}
	}

	/**
	 * Loads the next page for the current mode. It returns the page's rows, or null on a
	 * server error, zero records or any exception.
	 */
	class MyTask extends AsyncTask<String, Void, List<Wareouth>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (task != null) {
				// Cancelling with false does not interrupt the running work. A cancelled AsyncTask
				// skips onPostExecute, so only the newest task shows a page.
				task.cancel(false);
			}
			task = this;
			isLoading = true;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);

			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) {
				// A null result rebuilds the adapter over list and shows the rows it holds. The
				// totals keep whatever doInBackground last set.
				adapter = new ShopsalehAdapter(getActivity(), list);
				lv_shopsaleh.setAdapter(adapter);
				showNumber = list.size();
				showNumber();
			} else {
				// A successful page moves the cursor forward; a null result leaves it unchanged.
				page++;
				listShopsaleh.addAll(result);
				// From here, result is listShopsaleh itself, so the removals below change the
				// accumulated list.
				result = listShopsaleh;
				// 去除相同元素
				for (int i = 0; i < result.size(); i++) {
					// j runs backwards so that removing index j does not shift entries not yet
					// checked. For noteids [A,B,A]: with i=0, j=2 matches and is removed, giving
					// [A,B] and keeping the first occurrence.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}

				// list now aliases listShopsaleh. A later null result therefore rebuilds the
				// adapter over the rows already merged.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new ShopsalehAdapter(getActivity(), result);
					lv_shopsaleh.setAdapter(adapter);
				} else {
					lv_shopsaleh.requestLayout();
					adapter.onDataChange(result);
				}
				showNumber();
			}
		}

		@SuppressWarnings("static-access")
		@Override
		protected List<Wareouth> doInBackground(String... params) {
			try {
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,c.housename,a.totalcurr,a.totalamt,a.operant,a.statetag";

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);

				jsonObject.put("lastop", epname);
				// salemanid comes straight from Constants.epid rather than the epid field.
				jsonObject.put("salemanid", Constants.epid);
				jsonObject.put("fieldlist", fieldlist);

				if (mode == 2) {// 筛选
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					// 其他筛选
					if (listFilter != null) {
						for (String[] s : listFilter) {
							// JSONObject.put replaces existing keys, so a filter pair can override
							// a base field set above.
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) {// 快速检索
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}

				// Mode 1 reaches here with only the base paging and operator fields.
				String data = HttpUtils.doPost("waresalehlist", jsonObject, 0);

				// A reply that is not JSON throws and ends in the catch block, which shows the
				// network toast.
				JSONObject json = new JSONObject(data);
				// A syserror reply shows a dialog on the UI thread and returns null, so the page
				// cursor stays put.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(), accid, accname, syserror);
						}
					});
					return null;
				}

				// The totals are written before the empty check, so a zero-record reply still
				// updates the counters shown by onPostExecute.
				finaltotal = json.getInt("total");
				finalSum = json.getInt("totalamount");
				finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
				// With no records, the list is hidden and null is returned. onPostExecute then
				// shows whatever list still holds.
				if (finaltotal < 1) {// 无数据啦
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lv_shopsaleh.setVisibility(View.GONE);
						}
					});
					Log.v("info", "无记录...");
					return null;
				}

				if (json.has("warning")) {
					String warning = json.getString("warning");
					CommonUtils.toastDateLimit(getActivity(), warning);
				}

				JSONArray jsonArray = json.getJSONArray("rows");
				List<Wareouth> rows = new ArrayList<Wareouth>();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// Response keys are the upper-case forms of the columns requested in
					// fieldlist.
					String noteid = obj.getString("ID");
					accid = obj.getString("ACCID");
					String noteno = obj.getString("NOTENO");
					String notedate = obj.getString("NOTEDATE");
					String housename = obj.getString("HOUSENAME");
					String operant = obj.getString("OPERANT");
					String statetag = obj.getString("STATETAG");
					String totalamt = obj.getString("TOTALAMT");
					String totalcurr = obj.getString("TOTALCURR");

					// 封装成对象
					Wareouth wareouth = new Wareouth();
					wareouth.setNoteid(noteid);
					wareouth.setAccid(accid);
					wareouth.setNoteno(noteno);
					wareouth.setNotedate(notedate);
					wareouth.setHousename(housename);
					wareouth.setOperant(operant);
					wareouth.setStatetag(statetag);
					wareouth.setTotalamt(totalamt);
					wareouth.setTotalcurr(totalcurr);

					rows.add(wareouth);

				}
				if (!rows.isEmpty()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// This runs before onPostExecute, whose showNumber() makes the list
							// visible again once the count is non-zero.
							lv_shopsaleh.setVisibility(View.GONE);
						}
					});
				}
				return rows;

			} catch (Exception e) {
				e.printStackTrace();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 将信息跳转
		Intent intent = new Intent(getActivity(), ShopsalehModiActivity.class);
		Wareouth wareouth = (Wareouth) lv_shopsaleh
				.getItemAtPosition(position);
		intent.putExtra("wareouth", wareouth);
		// The list has no header views, so this row index is also the adapter index.
		intent.putExtra("position", position);
		intent.putExtra("accid", accid);
		intent.putExtra("epname", epname);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 10 with 6 visible and totalItemCount 16 gives 16, which
		// means the bottom has been reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling comes to rest at the bottom, not while the list is
		// still moving.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				// The flag is set before the task exists, so another idle event cannot queue a
				// second load.
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// For example, with showNumber 45 and finaltotal 45 nothing is fetched, the footer is
		// hidden and the toast is shown.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Counters are zeroed and redrawn at once so old totals never sit beside a new query; with
		// a count of 0, showNumber() hides the list.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit restarts the search from page 1. The new task's onPreExecute cancels any task
		// still pending.
		search();
	}

	// 设置显示条目，总条目数
	public void showNumber() {
		// The list is hidden whenever nothing is counted, including after resets.
		if (showNumber == 0) {
			lv_shopsaleh.setVisibility(View.GONE);
		} else {
			lv_shopsaleh.setVisibility(View.VISIBLE);
		}
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum+"");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// Pads a single decimal digit to two. "12.5" gives 4-2-1 = 1 and shows "12.50". "12" has
		// no dot, so lastIndexOf is -1 and 2+1-1 = 2, leaving it unchanged.
		if ((mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1) == 1) {
			tv_totalMoney.setText(mFinalMoney + "0");
		} else {
			tv_totalMoney.setText(mFinalMoney);
		}
	}

	@Subscribe
	public void event(LingshouEvent event) {
		Log.e("零售info", event.getAction());
		String action = event.getAction();

		if (action.equals("action.shopsalehadd.commit")) {
			Wareouth wareouth = event.getWareouth();
			String totalamt = wareouth.getTotalamt();
			String totalcurr = wareouth.getTotalcurr();

			// Without an adapter, this note starts the list and all totals are reset to its values
			// alone.
			if (adapter == null) {
				list.add(wareouth);
				adapter = new ShopsalehAdapter(getActivity(), list);
				lv_shopsaleh.setAdapter(adapter);
				finaltotal = 1;
				showNumber = 1;
				// If either amount is empty, both totals are set to zero.
				if (!TextUtils.isEmpty(totalcurr)
						&& !TextUtils.isEmpty(totalamt)) {
					finalSum = Integer.parseInt(totalamt);
					finalMoney = Double.parseDouble(totalcurr);
				} else {
					finalSum = 0;
					finalMoney = 0;
				}
				showNumber();
			} else {
				lv_shopsaleh.requestLayout();
				// addItem returns the new row count, which becomes the shown count.
				showNumber = adapter.addItem(wareouth);
				finaltotal = finaltotal + 1;
				if (!TextUtils.isEmpty(totalcurr)
						&& !TextUtils.isEmpty(totalamt)) {
					finalSum += Integer.parseInt(totalamt);
					finalMoney += Double.parseDouble(totalcurr);
				} else {
					finalSum += 0;
					finalMoney += 0;
				}
				showNumber();
			}
		} else if (action.equals("action.shopsalehadd.back")) {// 返回更新数据
			Wareouth wareouth = event.getWareouth();
			String totalamt = wareouth.getTotalamt();
			String totalcurr = wareouth.getTotalcurr();

			if (adapter == null) {
				list.add(wareouth);
				adapter = new ShopsalehAdapter(getActivity(), list);
				lv_shopsaleh.setAdapter(adapter);
				finaltotal = 1;
				showNumber = 1;
				// This mirrors the commit branch but tests against "" rather than
				// TextUtils.isEmpty.
				if (!totalamt.equals("") && !totalcurr.equals("")) {
					finalSum = Integer.parseInt(totalamt);
					finalMoney = Double.parseDouble(totalcurr);
				} else {
					finalSum = 0;
					finalMoney = 0;
				}
				showNumber();
			} else {
				lv_shopsaleh.requestLayout();
				showNumber = adapter.addItem(wareouth);
				finaltotal = finaltotal + 1;
				if (!totalamt.equals("") && !totalcurr.equals("")) {
					finalSum += Integer.parseInt(totalamt);
					finalMoney += Double.parseDouble(totalcurr);
				} else {
					finalSum += 0;
					finalMoney += 0;
				}
				showNumber();
			}
		} else if (action.equals("action.shopsalehmodi.commit")) {// 修改保存
			Wareouth wareouth = event.getWareouth();
			int position = event.getPosition();
			// Position -1 means no row to update. Both totals are recomputed from the adapter,
			// while finaltotal is left as it was.
			if (position != -1) {
				lv_shopsaleh.requestLayout();
				showNumber = adapter.updateItem(position, wareouth);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}
		} else if (action.equals("action.shopsalehmodi.delete")) {// 删除
			// Removing a row moves later rows up one place on the server, so the page cursor steps
			// back (never below 1). The next load re-fetches that page, and the noteid check drops
			// rows already shown. For example, page 3 becomes 2, and page 1 stays 1.
			if (page - 1 == 0) {
				page = 1;
			} else {
				page--;
			}

			Wareouth wareouth = event.getWareouth();
			int position = event.getPosition();
			if (position != -1) {
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();

				lv_shopsaleh.requestLayout();
				showNumber = adapter.deleteItem(position);
				finaltotal = finaltotal - 1;
				// The deleted note's own amounts are subtracted, rather than recomputed from the
				// adapter.
				finalSum -= Integer.parseInt(totalamt);
				finalMoney -= Double.parseDouble(totalcurr);
				showNumber();
			}
		} else if (action.equals("action.shopsalehmodi.back")) {// 退出
			// Leaving the edit screen is handled the same way as saving: the row is replaced and
			// totals come from the adapter.
			Wareouth wareouth = event.getWareouth();
			int position = event.getPosition();
			if (position != -1) {
				lv_shopsaleh.requestLayout();
				showNumber = adapter.updateItem(position, wareouth);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}
		} else if (action.equals("action.shopsalehmodi.revoke")) {
			String operant = event.getOperant();
			int position = event.getPosition();
			if (position != -1) {
				String totalamt = event.getTotalamt();
				String totalcurr = event.getTotalcurr();
				// Nothing changes when the event has no operant. Missing amounts count as "0".
				if (null != operant && !operant.equals("")) {
					if (null == totalamt || totalamt.equals("")) {
						totalamt = "0";
					}
					if (null == totalcurr || totalcurr.equals("")) {
						totalcurr = "0";
					}

					if (operant.equals(epname)) {// 如果是当前操作人就终止该操作
						lv_shopsaleh.requestLayout();
						adapter.revokeNote(position);
					} else { // 其他操作人就删除item,并变更总计
						lv_shopsaleh.requestLayout();
						// A revoke by another operator removes the row and backs the cursor off
						// the same way as a delete.
						showNumber = adapter.deleteItem(position);
						if (page - 1 == 0) {
							page = 1;
						} else {
							page--;
						}
						finaltotal = finaltotal - 1;
						finalSum -= Integer.parseInt(totalamt);
						finalMoney -= Double.parseDouble(totalcurr);
						showNumber();
					}

				}
			}

		} else if (action.equals("guadan")) {
			// Dropping the adapter makes onPostExecute build a new one. mode is left unchanged, so
			// the reload repeats the current query.
			page = 1;
			listShopsaleh.clear();
			adapter = null;
			initData();
		}
	}
}
