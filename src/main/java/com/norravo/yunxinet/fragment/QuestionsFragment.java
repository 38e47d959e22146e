/*
 * Builds the question-practice screen. The user picks a category, then a job, then a job direction
 * from three chained spinners, and can then start a mock exam or one of four practice modes. Each
 * network call runs on its own worker thread, which posts the raw reply string to mHandler.
 * mHandler parses the reply on the main thread and fills the next spinner: the category reply
 * fills the first spinner, a category selection requests its jobs, and a job selection requests
 * its directions. The three getters read the current selections, so exam and practice requests can
 * only be sent after all three lists have loaded.
 */
package com.norravo.yunxinet.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.activity.LoginActivity;
import com.norravo.yunxinet.activity.SimexamActivity;
import com.norravo.yunxinet.activity.TestedPaperActivity;
import com.norravo.yunxinet.activity.VipCenterActivity;
import com.norravo.yunxinet.adapter.CerCategoryAdapter;
import com.norravo.yunxinet.adapter.JobAdapter;
import com.norravo.yunxinet.adapter.JobPatternAdapter;
import com.norravo.yunxinet.entity.CerCategory;
import com.norravo.yunxinet.entity.JobPattern;
import com.norravo.yunxinet.entity.JobsItem;
import com.norravo.yunxinet.util.BaseLibs;
import com.norravo.yunxinet.util.NetLibs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsFragment extends Fragment
{
	private Spinner _mspCerPattern, _mspJobPattern, _mspJobDo;
	private Button _moldexamBtn;
	private TextView _mstartexamBtn;
	private Button _mMytestButton;
	private TextView tvNetError,tvJobIntroduce,tvJobKeyword;
	private LinearLayout llKeywordsContainer;
	/**
	 * Keywords of the current category or job, joined into one string for tvJobKeyword. It is
	 * reset to empty before each rebuild so entries from the previous selection don't carry over.
	 */
	private String keyinfo="";
	//获取sharepreference实例用于获取用户数据
	private SharedPreferences sp ;
	/**
	 * Values of Message.what that route worker-thread replies to their branch in mHandler. The
	 * jobs reply uses 1 and the unfinished-paper reply uses 4 directly instead of a named
	 * constant.
	 */
	private static final int REQCATE = 1001;
	private static final int REQJOBS = 1000;
	private static final int NEWPAPER = 1002;
	private static final int PAPERINFO = 2000;

	/**
	 * Starts true and becomes false only when the category load is started, so NetBroadReceiver
	 * can tell whether a netsuccess broadcast should start the load again.
	 */
	private boolean netError = true;
	private TextView tv1,tvSuijiPractice,tvNotDidPra,tvErrorPra,tvEasyErrorPra;
	// 用于保存获取到的旧试卷信息
	private JSONObject _moldpaperinfo;
	private Context _mContext;
	/**
	 * Backs the first spinner. Each category reply replaces it, and it is indexed by that
	 * spinner's selected position.
	 */
	private List<CerCategory> cerCategories;
	/**
	 * Backs the second spinner. Each jobs reply replaces it, and JobsThread and getjobid read it
	 * at the spinner's selected position.
	 */
	private List<JobPattern> jobPatterns;
	/**
	 * Directions for the selected job, read by getjdirecid at the third spinner's position.
	 */
	List<JobsItem> jobsItems;
	private JobPattern jobPattern;
	private JobsItem jobsItem;
	private CerCategory cerCategory;
	/**
	 * Title of the last practice mode started, passed on to SimexamActivity when that mode's paper
	 * arrives.
	 */
	private String title = "";
	/**
	 * Ids saved by startStudyActivity when a practice request is sent, so the PAPERINFO branch
	 * passes on the same ids even if the spinners change while the request is out.
	 */
	private String jdirecid,jtypeid,jobid;
	private NetBroadReceiver receiver;

	/**
	 * True until the first paper is opened. It is sent as the isfirst extra and then cleared, so
	 * later launches do not carry it; practice launches pass it only for random practice.
	 */
	private boolean isFirst = true;

	/**
	 * Created with the fragment on the main thread, so every reply posted by the worker threads is
	 * parsed and applied to views there.
	 */
	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			// 界面已离开时不再处理回复
			if (getActivity() == null) return;
			JSONObject obj1;
			JSONArray arrobj;
			switch (msg.what)
			{
				//请求二级工种
				case 1:
					// The jobs reply arrives in the bundle under recvData. An empty string gives
					// an empty job list instead of being parsed.
					String json = msg.getData().getString("recvData");
					try
					{
						jobPatterns = new ArrayList<>();
						if (json.compareTo("") != 0)
						{
							obj1 = new JSONObject(json);
							// val holds the array as a string, so it is parsed a second time into
							// a JSONArray.
							arrobj = new JSONArray(obj1.getString("val"));
							for (int i = 0; i < arrobj.length(); i++)
							{
								JSONObject obj = arrobj.getJSONObject(i);
								Gson gson = new Gson();
								JobPattern jobPattern = gson.fromJson(obj.toString(), JobPattern.class);
								jobPatterns.add(jobPattern);
							}
						}
						// The job spinner gets a new adapter even when the list is empty, so the
						// previous category's jobs do not remain.
						tv1.setVisibility(View.VISIBLE);
						JobPatternAdapter adapter = new JobPatternAdapter(_mContext,jobPatterns);
						_mspJobPattern.setAdapter(adapter);
						// Shows the first job's introduction and keyword chips straight away. Here
						// keywords are joined with no separator, while the listener below adds a
						// comma after each one; for keywords a and b this gives ab here and a,b,
						// after a selection.
						if(jobPatterns.size()>0){
							JobPattern jobPattern = jobPatterns.get(0);
							tvJobIntroduce.setText("  "+jobPattern.getIntroduce());
							keyinfo = "";
							// Removes the chips of the previous selection before new ones are
							// added.
							llKeywordsContainer.removeAllViews();
							if(jobPattern.getKeyinfo()!=null && jobPattern.getKeyinfo().size()>0){
								for(int i=0;i<jobPattern.getKeyinfo().size();i++){
									keyinfo=keyinfo+jobPattern.getKeyinfo().get(i);
									TextView textView = new TextView(getActivity());
									textView.setBackgroundResource(R.drawable.item_border_6);
									textView.setPadding(20,20,20,20);
									// Each keyword becomes a bordered, centred chip with 20 px
									// padding and a 20 px left margin.
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
									lp.gravity = Gravity.CENTER;
									lp.leftMargin = 20;
									textView.setLayoutParams(lp);
									textView.setText(jobPattern.getKeyinfo().get(i));

									llKeywordsContainer.addView(textView);
								}
								Log.e("keywords", keyinfo);
								tvJobKeyword.setText(keyinfo);
							}
						}

						// Each job selection rebuilds the introduction and chips, then asks for
						// that job's directions. The listener is set again on every jobs reply and
						// reads the field jobPatterns, so it always sees the newest list.
						_mspJobPattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								keyinfo = "";
								tvJobIntroduce.setText("  "+jobPatterns.get(position).getIntroduce());
								llKeywordsContainer.removeAllViews();
								if(jobPatterns.get(position).getKeyinfo()!=null && jobPatterns.get(position).getKeyinfo().size()>0){
									for(int i=0;i<jobPatterns.get(position).getKeyinfo().size();i++){
										keyinfo=keyinfo+jobPatterns.get(position).getKeyinfo().get(i)+",";
										TextView textView = new TextView(getActivity());
										textView.setBackgroundResource(R.drawable.item_border_6);
										textView.setPadding(20,20,20,20);
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
										lp.gravity = Gravity.CENTER;
										lp.leftMargin = 20;
										textView.setLayoutParams(lp);
										textView.setText(jobPatterns.get(position).getKeyinfo().get(i));

										llKeywordsContainer.addView(textView);
									}
									tvJobKeyword.setText(keyinfo);
								}

								JobPattern jobPattern = jobPatterns.get(position);
								// JobsThread takes the job from the spinner's current selection in
								// its constructor, which during this callback is the item at
								// position.
								JobsThread thread = new JobsThread(jobPattern.get_id());
								thread.start();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 试卷信息
				case 4:
					// Reply of nofinishPaperTread. An empty array hides the old-paper button;
					// otherwise the first entry is kept in _moldpaperinfo.
					String recvData = msg.getData().getString("recvData");
					try {
						JSONArray objarr = new JSONArray(recvData);
						// 判断旧试卷是否有数据，没有数据就不用显示
						if (objarr.length() == 0) {
							_moldexamBtn.setVisibility(View.GONE);
						} else {
							_moldexamBtn.setVisibility(View.VISIBLE);
							_moldpaperinfo = objarr.getJSONObject(0);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Reply to a practice request. arg1 carries the practice type, 1 to 4, set by
				// createPaperPraThread.
				case PAPERINFO:
					// 跳转到模拟考试
					String obj = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(obj);
						int code = object.getInt("code");
						// Any code other than 1 shows the server's tips with a request to choose
						// again, and the break skips opening a screen.
						if(code!=1){
							String tips = object.getString("tips");
							tips = tips+",请重新选择";
							Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
							break;
						}
						// The whole reply goes as data, together with the title and ids saved by
						// startStudyActivity. from is fixed at 1 for practice launches.
						Intent intent = new Intent(getActivity(),SimexamActivity.class);
						intent.putExtra("data",obj);
						intent.putExtra("title",title);
						intent.putExtra("from",1);
						intent.putExtra("type",msg.arg1);
						intent.putExtra("jtypeid",jtypeid);
						intent.putExtra("jobid",jobid);
						// Only random practice (type 1) passes isfirst, and only the first time;
						// other types leave the flag set.
						if(isFirst && msg.arg1==1){
							intent.putExtra("isfirst",isFirst);
							isFirst = false;
						}
						intent.putExtra("jdirecid",jdirecid);
						getActivity().startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// The list is emptied before the reply is read, and an empty reply is checked before
				// it is parsed. A reply that is not JSON leaves the list empty.
				case REQJOBS:
					// 请求工种回调
					json = msg.obj.toString();
					try {
						jobsItems = new ArrayList<>();
						if (json.compareTo("") == 0) {
							// An empty reply becomes a single placeholder entry so the direction
							// spinner still shows a line. Its id is the empty string, not null.
							JobsItem jobsItem = new JobsItem("", "暂无此工种", "", null);
							jobsItems.add(jobsItem);
						} else {
							JSONObject obj12 = new JSONObject(json);
							JSONArray array = new JSONArray(obj12.getString("val"));
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Gson gson = new Gson();
								JobsItem jobsItem = gson.fromJson(object.toString(),JobsItem.class);
								jobsItems.add(jobsItem);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The adapter is set even after a parse error, using whatever entries were
					// added before it.
					JobAdapter adapter = new JobAdapter(_mContext,jobsItems);
					_mspJobDo.setAdapter(adapter);
					break;
				case REQCATE:
					// The category reply comes in msg.obj. Unlike the jobs reply, val is read
					// directly as an array here.
					String rececategory = msg.obj.toString();
					cerCategories = new ArrayList<>();
					try {
						JSONObject object = new JSONObject(rececategory);
						JSONArray jsonArray = object.getJSONArray("val");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Gson gson = new Gson();
							CerCategory cerCategory = gson.fromJson(jsonObject.toString(),CerCategory.class);
							cerCategories.add(cerCategory);
						}
						CerCategoryAdapter cerCategoryAdapter = new
								CerCategoryAdapter(_mContext,cerCategories);
						_mspCerPattern.setAdapter(cerCategoryAdapter);

						if(cerCategories.size()>0) {
							// Selects the first category when there is one. The listener set below
							// loads the jobs of whichever category is selected.
							_mspCerPattern.setSelection(0);
						}
						_mspCerPattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								keyinfo = "";
								// Id of the chosen category, sent by JoblistThread to fetch its
								// jobs.
								String certtp = cerCategories.get(position).get_id();

									llKeywordsContainer.removeAllViews();
									// The null check sits in the loop condition. A category
									// without keywords adds no chips, but tvJobKeyword is still
									// set to the emptied string.
									for (int i = 0; cerCategories.get(position).getKeyinfo() != null && i < cerCategories.get(position).getKeyinfo().size(); i++) {
										keyinfo = keyinfo + cerCategories.get(position).getKeyinfo().get(i) + ",";
										TextView textView = new TextView(getActivity());
										textView.setBackgroundResource(R.drawable.item_border_6);
										textView.setPadding(20, 20, 20, 20);
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
										lp.gravity = Gravity.CENTER;
										lp.leftMargin = 20;
										textView.setLayoutParams(lp);
										textView.setText(cerCategories.get(position).getKeyinfo().get(i));

										llKeywordsContainer.addView(textView);
									}
									tvJobKeyword.setText(keyinfo);
									tvJobIntroduce.setText(cerCategories.get(position).getIntroduce());


								Thread thread = new JoblistThread(certtp);
								thread.start();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});


					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case NEWPAPER://请求到试卷信息
					// Reply to the mock-exam request. A reply equal to error only shows a network
					// message and re-enables the start button.
					String data = msg.getData().getString("recvData");
					Log.e("start exercis", data);
					if (data.compareTo("error") == 0) {
						Toast.makeText(_mContext, "网络错误", Toast.LENGTH_SHORT).show();
						_mstartexamBtn.setEnabled(true);
						break;
					} else {
						try {
							JSONObject object = new JSONObject(data);
							// A reply without code shows nothing, but the finally block still
							// re-enables the button.
							if (!object.isNull("code")) {
								int code = object.getInt("code");
								// Code 1 opens the exam with val, 0 shows the server's tips, and
								// any other code shows the generic system-error string.
								if (code == 1) {
									String val = object.getString("val");
									Intent intent = new Intent(_mContext, SimexamActivity.class);
									intent.putExtra("val", val);
									intent.putExtra("isfirst",isFirst);
									startActivity(intent);
									isFirst = false;
								} else if (code == 0) {
									String tips = object.getString("tips");
									Toast.makeText(_mContext, tips, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(_mContext, getResources().getString(R.string.systemerr), Toast.LENGTH_SHORT).show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Re-enables the start button disabled in its click handler whatever
							// the outcome, including a parse error.
							_mstartexamBtn.setEnabled(true);
						}
					}

					break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Keeps the application context, which outlives the activity. It is used for network
		// calls, the receiver and adapters from worker threads and callbacks.
		_mContext = activity.getApplicationContext();
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// 加载界面设计文件
		View view = inflater.inflate(R.layout.fragment_questions, null);

		// Listens for the app's own "netsuccess" and "neterror" broadcasts. The receiver is
		// registered here and unregistered in onDestroyView.
		receiver = new NetBroadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("netsuccess");
		filter.addAction("neterror");
		_mContext.registerReceiver(receiver,filter);

		// 初始化视图
		initView(view);

		// Login state (islogin) and membership level (vip) are read from this file on each click,
		// so changes made on other screens are seen.
		sp = getActivity().getSharedPreferences("configuration",Context.MODE_PRIVATE);

		// With no network the category load is skipped and the error text is shown.
		// NetBroadReceiver starts the load when a netsuccess broadcast arrives.
		if(BaseLibs.isNetworkAvailable(_mContext)){
			netError = false;
			CerThread thread = new CerThread();
			thread.start();
			tvNetError.setVisibility(View.GONE);
		}else{
			netError = true;
			tvNetError.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onCreateView on the same application context.
		_mContext.unregisterReceiver(receiver);
	}

	/**
	 * Looks up the views and wires the click handlers. The start and practice handlers check the
	 * network first, then login, and for modes 2 and 4 membership, before sending any request.
	 */
	private void initView(View view)
	{
		// 做题设置

		_mspCerPattern = (Spinner) view.findViewById(R.id.sp_cerpattern);
		_mspJobPattern = (Spinner) view.findViewById(R.id.sp_jobpattern);
		_mspJobDo = (Spinner) view.findViewById(R.id.sp_job_do);
		tvNetError = (TextView) view.findViewById(R.id.tv_neterror);
		tvJobIntroduce = (TextView) view.findViewById(R.id.tv_jobintroduce);
		tvJobKeyword = (TextView) view.findViewById(R.id.tv_keywords);
		llKeywordsContainer = (LinearLayout) view.findViewById(R.id.keywords_container);
		tv1 = (TextView) view.findViewById(R.id.tv_1);

		// 开始做题
		_mstartexamBtn = (TextView) view
				.findViewById(R.id.startsimexam_button);
		_mstartexamBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				if(!BaseLibs.isNetworkAvailable(_mContext)){
					Toast.makeText(_mContext,"网络未连接，请检查网络",Toast.LENGTH_SHORT).show();
				}else{
					boolean isLogin = sp.getBoolean("islogin", false);
					if(!isLogin){
						setLoginDialog();
					}else {
						String jtypeid = getjtypeid();
						String jobid = getjobid();
						String jdirecid = getjdirecid();

						// A list that has not loaded yet gives a null id, which stops the request
						// with a prompt to choose a complete job.
						if (jtypeid != null && jobid != null && jdirecid != null) {
							// Stays disabled until the NEWPAPER reply arrives, so repeated taps
							// don't send several paper requests.
							_mstartexamBtn.setEnabled(false);
							createPaperThread thread2 = new createPaperThread(jtypeid, jobid, jdirecid);
							thread2.start();
						} else {
							Toast.makeText(getActivity(), "请选择完整工种", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		// 旧试卷
		_mMytestButton = (Button) view
				.findViewById(R.id.mytest_button);
		_mMytestButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(_mContext,TestedPaperActivity.class);
				startActivity(intent);
			}
		});

		tvSuijiPractice = (TextView) view.findViewById(R.id.tv_suiji_practice);
		tvSuijiPractice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Random practice has no login or membership check here.
				startStudyActivity(1,"随机练习");
			}
		});

		tvNotDidPra = (TextView)view.findViewById(R.id.tv_notdid_pra);
		tvErrorPra = (TextView)view.findViewById(R.id.tv_error_pra);
		tvEasyErrorPra = (TextView) view.findViewById(R.id.tv_easy_error_pra);


		tvNotDidPra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Untried-question practice needs login and vip equal to 1. Anyone else is offered
				// the membership dialog instead.
				boolean isLogin = sp.getBoolean("islogin", false);
				if (!isLogin) {
					setLoginDialog();
				} else {
					int vipType = sp.getInt("vip",0);
					if (vipType != 1) {
						setVipDialog("未做题练习");
					} else {
						startStudyActivity(2,"未做题练习");
					}
				}
			}
		});
		tvErrorPra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wrong-question practice needs login only.
				boolean isLogin = sp.getBoolean("islogin", false);
				if (!isLogin) {
					setLoginDialog();
				} else {
					startStudyActivity(3,"错题练习");
				}
			}
		});
		tvEasyErrorPra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isLogin = sp.getBoolean("islogin", false);
				if (!isLogin) {
					setLoginDialog();
				} else {
					int vipType = sp.getInt("vip",0);
					if (vipType != 1) {
						setVipDialog("易错题练习");
					} else {
						startStudyActivity(4,"易错题练习");
					}
				}
			}
		});
	}

	/**
	 * Offers to open LoginActivity. The clear-task and new-task flags start it in a fresh task
	 * with the current activity stack removed.
	 */
	private void setLoginDialog(){
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage("登录后才有此功能，是否前往登录？")
				.setNegativeButton("不登录",null)
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), LoginActivity.class); intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().startActivity(intent);
					}
				}).create();
		// Touching outside does not close the dialog; the user has to choose a button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * model is the practice mode's name, shown in the message that offers membership.
	 */
	private void setVipDialog(String model){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = builder.setMessage("免费兑换会员，开启"+model)
				.setNegativeButton("不了",null)
				.setPositiveButton("兑换会员", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), VipCenterActivity.class);
						getActivity().startActivity(intent);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}



	/*
		练习入口
		@type1: 随机练习 2:未做题 3:错题 4:易错题
	 */
	private void startStudyActivity(int type,String title) {
		// The title is stored before any checks, so the PAPERINFO branch can pass it on when the
		// reply comes back.
		this.title = title;
		if(!BaseLibs.isNetworkAvailable(_mContext)){
			Toast.makeText(_mContext,"网络未连接，请检查网络",Toast.LENGTH_SHORT).show();
		}else {
			String jtypeid = getjtypeid();
			String jobid = getjobid();
			String jdirecid = getjdirecid();

			if (jtypeid != null && jobid != null && jdirecid != null) {
				// The ids are saved only when a request is actually sent.
				this.jdirecid = jdirecid;
				this.jtypeid = jtypeid;
				this.jobid = jobid;
				createPaperPraThread thread2 = new createPaperPraThread(jtypeid, jobid, jdirecid,type);
				thread2.start();
			} else {
				Toast.makeText(getActivity(), "请选择完整工种", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Returns the id of the job at the second spinner's selected position. It is null when no job
	 * list has loaded or the list is empty.
	 */
	private String getjobid(){
		String jobid = null;
		if (jobPatterns != null && jobPatterns.size() > 0) {
			jobid = jobPatterns.get(_mspJobPattern.getSelectedItemPosition()).get_id();
		}
		return jobid;
	}
	/**
	 * Returns the id of the category at the first spinner's selected position, or null before any
	 * categories have loaded.
	 */
	private String getjtypeid(){
		String jtypeid = null;
		if (cerCategories != null && cerCategories.size()>0) {
			jtypeid = cerCategories.get(_mspCerPattern.getSelectedItemPosition()).get_id();
		}
		return jtypeid;
	}
	/**
	 * Returns the id of the direction at the third spinner's selected position, or null before any
	 * directions have loaded.
	 */
	private String getjdirecid(){
		String jdirecid = null;
		if (jobsItems != null && jobsItems.size()>0) {
			jdirecid = jobsItems.get(_mspJobDo.getSelectedItemPosition()).get_id();
		}
		return jdirecid;
	}


	/**
	 * Posts username under the key icard to papers/nofinishpaper and hands the raw reply to branch
	 * 4 of mHandler in the bundle under recvData.
	 */
	class nofinishPaperTread extends Thread
	{
		private String _muname;

		public nofinishPaperTread(String username)
		{
			_muname = username;
		}

		@Override
		public void run()
		{
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("icard", _muname);
				NetLibs net = new NetLibs();
				String backstr = net.POST(_mContext, "papers/nofinishpaper",
						obj.toString());
				Message message = new Message();
				message.what = 4;
				Bundle bundle = new Bundle();
				bundle.putString("recvData", backstr);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	/*
	 * 用于获取考试类别
	 */
	public class CerThread extends Thread {

		/**
		 * Fetches the first spinner's categories with a blocking GET on this worker thread. The
		 * raw reply goes in msg.obj to the REQCATE branch.
		 */
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			NetLibs net = new NetLibs();
			String backstr = net.GET(_mContext, "/front/questions/gettype");
			Message message = Message.obtain();
			message.what = REQCATE;
			message.obj = backstr;
			mHandler.sendMessage(message);
		}

	}
	
	/*
	 *  用于模拟考试请求试卷
	 */
	class createPaperThread extends Thread
	{
		private String _mJobType, _mJobs, _mJobDirec;

		/**
		 * Takes the category, job and direction ids, which run sends as type, jobname and direc.
		 */
		public createPaperThread(String jobtype, String jobs, String jobdirec)
		{
			_mJobType = jobtype;
			_mJobs = jobs;
			_mJobDirec = jobdirec;
		}

		@Override
		public void run()
		{
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("type", _mJobType);
				obj.put("jobname", _mJobs);
				obj.put("direc", _mJobDirec);
				String url = "/front/questions/createpaper";
				NetLibs net = new NetLibs();
				// Blocking POST on this worker thread. The reply goes in the bundle under recvData
				// to the NEWPAPER branch.
				String backstr = net.POST(_mContext, url, obj.toString());
				Log.e("-----back", backstr + "---");
				Message message = new Message();
				message.what = NEWPAPER;
				Bundle bundle = new Bundle();
				bundle.putString("recvData", backstr);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/*
	* 练习时请求题目
	 */
	class createPaperPraThread extends Thread
	{
		private String _mJobType, _mJobs, _mJobDirec;
		private String _murl;

		private int type;
		/*
			type 1:随机练习 2：未做题 3：错题 4：易错题
		 */
		public createPaperPraThread(String jobtype, String jobs, String jobdirec, int type)
		{
			_mJobType = jobtype;
			_mJobs = jobs;
			_mJobDirec = jobdirec;
			this.type = type;
			// Maps the practice type to its endpoint: 1 random, 2 not yet done, 3 wrong answers, 4
			// error-prone. Any other type leaves _murl null.
			switch (type){
				case 1:
					_murl = "/front/questions/random";
					break;
				case 2:
					_murl = "/front/questions/notdo";
					break;
				case 3:
					_murl = "/front/questions/errcoll";
					break;
				case 4:
					_murl = "/front/questions/errprone";
					break;
			}
		}

		@Override
		public void run()
		{
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("type", _mJobType);
				obj.put("jobname", _mJobs);
				obj.put("direc", _mJobDirec);
				String fullurl = _murl;
				NetLibs net = new NetLibs();
				String backstr = net.POST(_mContext, fullurl, obj.toString());
				Log.e("-----back", backstr + "---");
				Message message = Message.obtain();
				// arg1 carries the practice type so the handler can treat random practice
				// differently for the isfirst flag.
				message.arg1 = type;
				message.obj = backstr;
				message.what = PAPERINFO;
				mHandler.sendMessage(message);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Spinner adapter over coaType items. It inflates a new spinner_onetext row for each position
	 * and shows the item's name in it.
	 */
	class coaAdapter extends BaseAdapter
	{
		private Context _mContext;
		private List<coaType> _mlist;

		public coaAdapter(Context context, List<coaType> list)
		{
			_mContext = context;
			_mlist = list;
		}

		@Override
		public int getCount()
		{
			return _mlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _mlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent)
		{
			View view = LayoutInflater.from(_mContext).inflate(
					R.layout.spinner_onetext, null);
			if (view != null)
			{
				TextView _coanametextview = (TextView) view
						.findViewById(R.id.coaname);
				_coanametextview.setText(_mlist.get(position).get_coaName());
			}
			return view;
		}

	}

	/**
	 * Name and id pair shown by coaAdapter. The constructor takes the id before the name.
	 */
	class coaType
	{
		private String _coaName;
		private String _coaId;

		public coaType(String coaid, String coaname)
		{
			_coaName = coaname;
			_coaId = coaid;
		}

		public String get_coaId()
		{
			return _coaId;
		}

		public String get_coaName()
		{
			return _coaName;
		}

		public void set_coaId(String coaId)
		{
			_coaId = coaId;
		}

		public void set_coaName(String coaName)
		{
			_coaName = coaName;
		}
	}

	public class JobsThread extends Thread {
		private String jsonStr;
		/**
		 * Serialises the selected job's directionlist with Gson in the constructor, on the calling
		 * thread, so run only sends the prepared string.
		 */
		public JobsThread(String _id) {
			JobPattern cerCategory = jobPatterns.get(_mspJobPattern.getSelectedItemPosition());
			Gson gson = new Gson();
			jsonStr = gson.toJson(cerCategory.getDirectionlist());
		}

		@Override
		public void run() {
				NetLibs net = new NetLibs();
				// The reply goes in msg.obj to the REQJOBS branch, which fills the direction
				// spinner.
				String backstr = net.POST(_mContext, "/front/questions/getdirec", jsonStr);
				Message message = Message.obtain();
				message.what = REQJOBS;
				message.obj = backstr;
				mHandler.sendMessage(message);
		}
	}

	/*
	 * 获得工种列表
	 */
	class JoblistThread extends Thread {
		private String cerType;

		public JoblistThread(String cerType) {
			this.cerType = cerType;
		}
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", cerType);
				NetLibs net = new NetLibs();
				// Sends the category id as type. The reply goes in the bundle under recvData to
				// branch 1, which fills the job spinner.
				String backstr = net.POST(_mContext, "/front/questions/getjob", obj.toString());
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("recvData", backstr);
				message.setData(bundle);
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread, as a receiver registered without a handler does, so it may change
	 * views directly.
	 */
	private class NetBroadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("---",intent.getAction().toString());
			if(intent.getAction().equals("netsuccess")){
				Log.e("---","success");
				// Only a recovery from the failed state restarts the category load, so repeated
				// netsuccess broadcasts do not fetch again.
				if(netError){
					CerThread thread = new CerThread();
					thread.start();
					netError = false;
					tvNetError.setVisibility(View.GONE);
				}
			}else if(intent.getAction().equals("neterror")){
				// Marks the failure so the next netsuccess broadcast reloads the categories.
				netError = true;
				tvNetError.setVisibility(View.VISIBLE);
				Log.e("---","error");
			}
		}
	}
}
