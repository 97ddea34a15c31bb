/*
 * Lists news fetched from a web service and cached in a local database. It pulls new items at
 * start, pages cached groups into the list and fetches older items once the cache runs out. init
 * reads the cache and asks the service for news after the day following the first cached item's
 * date, or after today when the cache is empty; it then calls loadData. loadData and each request
 * callback group rows with FindFragmentApi.getBeanList, store items that isSave reports as new,
 * and add groups to the head or tail of the adapter. HisTime, loadedCount and pos are shared
 * across these callbacks and across pull-to-refresh calls.
 */
package brivario.project.rentalhouse.app.activity.find;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.ZiXunAdapter1;
import brivario.project.rentalhouse.app.appapi.FindFragmentApi;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.entity.AdapterZiXunListBean;
import brivario.project.rentalhouse.app.entity.ZiXunBean;
import brivario.project.rentalhouse.app.entity.ZiXunListBean;
import brivario.project.rentalhouse.app.fragment.find.WebServiceUtil;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.widgets.PullView;

public class FindMainActivity extends BaseActivity implements
		PullView.OnRefreshListener, PullView.OnCancelListener {
	/**
	 * Starts as today's date from dateToStr and is then overwritten with a publish date by
	 * loadData and by the request callbacks; loadData compares against it, and requestHisData is
	 * sent with it.
	 */
	private String HisTime = FindMainActivity.dateToStr();// 历史时间
	private boolean isCheck = false;

	private PullView pullView;
	private ListView listView;
	private ZiXunAdapter1 adapter;

	// 要加载的新闻集合
	List<ZiXunListBean> list1;
	/**
	 * Number of stored groups already shown. It grows by 5 when a full page of five is taken, and
	 * by the remaining count otherwise.
	 */
	private int loadedCount = 0;
	/**
	 * Index into the date list that requestData walks; it is advanced after each successful
	 * request.
	 */
	int pos=0;
	ArrayList<ZiXunBean> list=null;
	private DbManager mDbutils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun);
		init();
	}

	public void init() {
		initHead();
		tv_head_middle.setText(R.string.text_fragment_find_news_title);
		btn_head_right.setVisibility(View.GONE);
		ll_head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindMainActivity.this.finish();
			}
		});
		pullView = (PullView) findViewById(R.id.fragment_zixun_pullview);
		pullView.setOnRreshListener(this);
		pullView.setOnCancelListener(this);
		pullView.setRefreshing(false);
		listView = (ListView) findViewById(R.id.fragment_zixun_listview);
		adapter = new ZiXunAdapter1(FindMainActivity.this);
		listView.setAdapter(adapter);
		mDbutils = DataBaseHelper_Find.getDbUtils();
		try {
			ArrayList<ZiXunBean> list = (ArrayList<ZiXunBean>) mDbutils.findAll(ZiXunBean.class);
			ZiXunListBean ziXunListBean=new ZiXunListBean();
			ziXunListBean.setList(list);
		AdapterZiXunListBean dBobj=	null;
			if (ziXunListBean.list != null&&ziXunListBean.list.size()!=0) {
				dBobj=FindFragmentApi.getBeanList(ziXunListBean);
			}
			// With cached groups, the start point is the first item of the first group, moved one
			// day later by dateToDayStr. An empty cache starts from HisTime, which is today's date
			// at this point.
			if (dBobj != null&&dBobj.getList()!=null&&dBobj.getList().size()!=0) {
				Collections.reverse(list);
			ZiXunListBean zxbean=	dBobj.getList().get(0);
			ZiXunBean bean=zxbean.getList().get(0);
			Date dbtime=FindFragmentApi.strToDateLong(bean.getPublishDate());
			String dbtimenew=FindMainActivity.dateToDayStr(dbtime);
				requestAfterData(dbtimenew);// 使用本地数据库第一条新闻为起点开始拉取新数据
			} else {
				requestAfterData(HisTime);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Cached groups are paged in here separately from the request above, whose callback adds
		// its items to the head.
		loadData();
	}

	public String getNewDate(int month) {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, -month / 2);
		Date m = calendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(m);
	}

	/**
	 * 获取当前日期
	 */
	public static String dateToStr() {
		// Adding zero months changes nothing; the result is today's date as yyyy-MM-dd in the
		// default time zone.
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, 0);
		Date m = calendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(m);
	}

	/**
	 * 获取增加一天的日期
	 */
	public static String dateToDayStr(Date date) {
		// Calendar.add on DAY_OF_YEAR carries over month and year ends, so the last day of a month
		// gives the first day of the next.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR,1);
		Date m = calendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(m);
	}

	/**
	 * 从服务器获取指定日期起有新闻的日期列表，并逐个请求
	 */
	public void checkData(String date) {
		// The CHECK_NEWS reply is parsed into date strings, reversed, and walked by requestData
		// one date at a time; a failure only stops the refresh indicator.
		WebServiceUtil webServiceUtil = new WebServiceUtil();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DATETIME", date);
		webServiceUtil.WebService("https://ws-news.rental.example/news.asmx", "CHECK_NEWS", params,
				new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void onSuccess(Object result) {
						List<String> dateList = FindFragmentApi.getTimeList(result.toString());
						Collections.reverse(dateList);
						requestData(dateList);
					}

					@Override
					public void onFailure(String result) {
						pullView.setRefreshing(false);
						FindMainActivity.this.onCancel();
					}
				});
	}

	/**
	 * 根据时间段获取新数据
	 */
	public void requestNewData(List<String> dates) {
		checkData(dateToStr());

	}

	/**
	 * 从给定时间开始获取之后的新闻，加到列表头部并保存到数据库
	 */
	public void requestAfterData(String time) {
		WebServiceUtil webServiceUtil = new WebServiceUtil();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DATETIME", time);

		webServiceUtil.WebService("https://ws-news.rental.example/news.asmx", "GET_AFTER_NEWS",
				params, new WebServiceUtil.WebServiceCallBack() {
					public void onSuccess(Object result) {
						AdapterZiXunListBean list = FindFragmentApi.getBeanList(FindFragmentApi
								.getZiXun(result.toString()));
						Collections.reverse(list.getList());
						try {
							if (list.getList() != null) {
								// New groups go to the head of the adapter before being stored.
								// Each item gets a fresh random UUID as its row id, and only items
								// that isSave does not find are saved.
								adapter.addHeadData(list.getList());
								adapter.notifyDataSetChanged();
								for (int i = 0; i < list.getList().size(); i++) {
									for (int j = 0; j < list.getList().get(i).getList().size(); j++) {
										list.getList().get(i).getList().get(j)
												.setId(UUID.randomUUID().toString());
										if (isSave(list.getList().get(i).getList().get(j)))
											mDbutils.save(list.getList().get(i).getList().get(j));
									}
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						// Success and failure both end the pull-to-refresh state.
						pullView.setRefreshing(false);
						FindMainActivity.this.onCancel();

					}

					public void onFailure(String result) {
						pullView.setRefreshing(false);
						FindMainActivity.this.onCancel();
					}
				});
	}

	// 请求数据
	public void requestData(final List<String> list) {
		WebServiceUtil webServiceUtil = new WebServiceUtil();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the date at pos is sent. Each success increments pos and calls requestData again
		// until every date has been requested, so the requests run one after another. A failure
		// ends the chain without advancing pos.
		params.put("DATETIME", list.get(pos));
		webServiceUtil.WebService("https://ws-news.rental.example/news.asmx", "GET_NEWS",
				params, new WebServiceUtil.WebServiceCallBack() {
					public void onSuccess(Object result) {
						AdapterZiXunListBean list1 = FindFragmentApi.getBeanList(FindFragmentApi
								.getZiXun(result.toString()));
						Collections.reverse(list1.getList());
						try {
							if (list1.getList() != null) {
								for (int i = 0; i < list1.getList().size(); i++) {
									for (int j = 0; j < list1.getList().get(i).getList().size(); j++) {
										if (isSave(list1.getList().get(i).getList().get(j))) {
											list1.getList().get(i).getList().get(j)
													.setId(UUID.randomUUID().toString());
											mDbutils.save(list1.getList().get(i).getList().get(j));
										}
									}
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						// 保存历史时间并添加到列表头部
						if (list1.getList() != null) {
							// HisTime becomes the publish date of the first item of the first
							// group after the reverse, and it is shown in a toast.
							HisTime = list1.getList().get(0).getList().get(0).getPublishDate();
							isCheck = true;
							Toast.makeText(FindMainActivity.this, HisTime, Toast.LENGTH_SHORT).show();
							adapter.addHeadData(list1.getList());
						}
						
							pullView.setRefreshing(false);
							FindMainActivity.this.onCancel();
						//循环调用，记录pos
						    pos++;
						if(pos<list.size()){
							requestData(list);
						}
					

					}

					public void onFailure(String result) {
						pullView.setRefreshing(false);
						FindMainActivity.this.onCancel();
					}
				});
	}
	// 获取历史数据
	public void requestHisData(String time) {
		// Without a network connection no request is made and only the refresh indicator is
		// stopped.
		if(PatternUtils.NetWork(this)){
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DATETIME", time);

			webServiceUtil.WebService("https://ws-news.rental.example/news.asmx", "GET_HISTORY_NEWS",
					params, new WebServiceUtil.WebServiceCallBack() {
						public void onSuccess(Object result) {
							Log.i("lihua", result.toString());
							AdapterZiXunListBean list = FindFragmentApi.getBeanList(FindFragmentApi
									.getZiXun(result.toString()));
							Collections.reverse(list.getList());
							try {
								if (list.getList() != null&&list.getList().size()!=0) {
									for (int i = 0; i < list.getList().size(); i++) {
										for (int j = 0; j < list.getList().get(i).getList().size(); j++) {
											if (isSave(list.getList().get(i).getList().get(j))) {
												list.getList().get(i).getList().get(j)
														.setId(UUID.randomUUID().toString());
												mDbutils.save(list.getList().get(i).getList().get(j));
											}
										}

									}
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
							// History groups are appended to the tail, and the list then selects
							// position group count minus one, counted from the top of the whole
							// list.
							adapter.addData(list.getList());
							listView.setSelection(list.getList().size()-1);
							pullView.setRefreshing(false);
							if (list.getList()!=null&&list
									.getList().size()>0){
							// HisTime moves to the first item of the first returned group, so the
							// next history request is sent with that date.
							HisTime=list.getList().get(0).getList().get(0).getPublishDate();
							}
					}

						public void onFailure(String result) {
							pullView.setRefreshing(false);
						}
					});
		}else{
			// Duration 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(this,"网络异常！请检查你的网络状况！",0).show();
			pullView.setRefreshing(false);
		}

	}

	/**
	 * 从数据库读取新闻，每次取出五组添加到adapter中；没有可用的本地数据时请求历史数据
	 */
	private void loadData() {
		// Rereads and regroups the whole table on every call, so loadedCount indexes into a
		// freshly built group list each time.
		try {
			/**
			 * 获取数据库的数据转为bean在进行解析。
			 * 
			 */
			list = (ArrayList<ZiXunBean>) mDbutils.findAll(ZiXunBean.class);
			ZiXunListBean ziXunListBean=new ZiXunListBean();
			ziXunListBean.setList(list);
			AdapterZiXunListBean dBobj=null;
			if (ziXunListBean.list != null&&ziXunListBean.list.size()!=0) {
				dBobj=	FindFragmentApi.getBeanList(ziXunListBean);
			}
			if (dBobj!= null&&dBobj.list != null) {
				Collections.reverse(dBobj.list);
			}
			adapter.notifyDataSetChanged();
			if(dBobj != null&&dBobj.getList()!=null&&dBobj.getList().size()>0){
				// Paging continues only while groups remain past loadedCount and the first group's
				// first date, checked before the sort below, differs from HisTime; otherwise older
				// news is requested from the service. With 12 groups and loadedCount 10, groups 10
				// and 11 are taken and loadedCount becomes 12, so the next refresh falls through
				// to requestHisData.
				if (dBobj.getList().size()>loadedCount) {
					if(dBobj!=null&&!dBobj.getList().get(0).getList().get(0).getPublishDate().equals(HisTime)){
					 list1=new ArrayList<>();
						FindFragmentApi.SortZiXunListComparator comparator = new FindFragmentApi.SortZiXunListComparator();
						Collections.sort(dBobj.list, comparator);

						if (dBobj.list.size() > loadedCount) {
							// A full page of five: with loadedCount 5 and 12 groups, groups 5 to 9
							// are shown and loadedCount becomes 10. With fewer than five left, the
							// rest is taken from loadedCount and loadedCount moves to the end.
							if (dBobj.list.size() >= loadedCount + 5) {
								list1 = dBobj.list.subList(loadedCount, loadedCount + 5);
								loadedCount += 5;
							} else {
								list1 = dBobj.list.subList(loadedCount, dBobj.list.size());
								loadedCount = dBobj.list.size();
							}
							// The page is reversed before it is appended, and HisTime takes the
							// first item of what is now the page's first group.
							Collections.reverse(list1);
							adapter.addData(list1);
							pullView.setRefreshing(false);
							if (list1 != null && list1.size() > 0 && list1.get(0).getList().get(0).getPublishDate() != null) {
								HisTime = list1.get(0).getList().get(0).getPublishDate();
							}


						}
						listView.setSelection(list1.size()-1);
					}else{
						requestHisData(HisTime);
					}
				}else {
					requestHisData(HisTime);
				}
			}else {
				requestHisData(HisTime);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存前判断内容中获取Id，编辑数据库是否有保存。如果有则不保存，如果没有则保存
	 */
	public boolean isSave(ZiXunBean bean) {
		// Reads the whole table on each call and returns false if any stored row's news id matches
		// the bean's by ==. An empty table, or a read that throws DbException, gives true.
		boolean isSave = true;
		try {
			ArrayList<ZiXunBean> list = (ArrayList<ZiXunBean>) mDbutils.findAll(ZiXunBean.class);
			if (list != null&&list.size()!=0) {
				for (int i = 0; i < list.size(); i++) {
					if(bean.getNewsId()==list.get(i).getNewsId())
					isSave = false;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSave;
	}

	/**
	 * Left empty; the request callbacks call it after they stop the refresh indicator.
	 */
	@Override
	public void onCancel() {

	}

	@Override
	public void onRefresh() {
		// A pull shows the next cached page, or starts a history request when the cache is
		// exhausted, and then selects position 4.
		loadData();

		listView.setSelection(4);
	}
}
