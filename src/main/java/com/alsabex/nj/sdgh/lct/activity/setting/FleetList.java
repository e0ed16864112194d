/*
 * Shows the ship's groups from the shared LctCommon.SHIP_INFO map as an expandable list, with one
 * row per group and its barges as children. setupView reads the launch "flag" to choose between a
 * selection mode (confirm button, no delete buttons) and a management mode. initializData builds
 * the adapter and sends an OkHttp query whose reply reaches the main thread through mHandler and
 * decides whether the add button is shown. Adding goes through BargeArrangement and comes back via
 * onActivityResult, which rebuilds the adapter. Deleting calls the Retrofit service and removes
 * the group from the same shared list the adapter wraps.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.AppBaseRetrofitExpandableListActivity;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.service.SettingService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Screen listing the ship's fleets (groups of barges) as an expandable list. Each group is a map
 * (Gson's from the login, fastjson's when added here) whose "cdbzmx" list holds its barges. The data is read from LctCommon.SHIP_INFO
 * under "cdbzS", so that shared list must be filled before this screen opens.
 */
public class FleetList extends AppBaseRetrofitExpandableListActivity{
	private ExpandableListView listView;
	private ImageView mImageButton;
	private FleetListAdapter mAdapter;
	private SettingService settingService;
	private NavigationBar navbar;
	/**
	 * Launch mode read in setupView; "1" shows the confirm button and hides delete buttons, while
	 * any other value, or no extra at all, gives the management screen.
	 */
	private String flag;
	/**
	 * The what value of the one message mHandler acts on.
	 */
	private final static int RESULT_NET_SUCCESS = 1;
	private static final String TAG = "FleetList";

	@Override
	protected Retrofit setupRetrofit() {
		return ((LctApplication) getApplication()).retrofit;
	}

	@Override
	protected int getLayoutId() {
		Common.setStatusBarNoColor(this);
		return R.layout.ship_fleet_list;
	}

	@Override
	protected void setupView() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		listView = getExpandableListView();
		listView.setDivider(null);
		listView.setGroupIndicator(null);

		//"1" 为编组选择，其余为编组管理
		flag = this.getIntent().getStringExtra("flag");

		//编组确认按钮，点击返回上一页面
		Button fleet_btn_ok = (Button) findViewById(R.id.fleet_btn_ok);
		if("1".equals(flag)){
			navbar.setTitle("编组选择");
			fleet_btn_ok.setVisibility(View.VISIBLE);
			fleet_btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					// The result intent is empty, so the caller gets only RESULT_OK and no
					// selection data from this screen.
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}else{
			fleet_btn_ok.setVisibility(View.GONE);
			navbar.setTitle("编组管理");
		}

		TextView mTextView = (TextView) findViewById(R.id.fleet_info_lt);
		// toString throws if "cmch" is absent from SHIP_INFO, so the shared map must carry it
		// before this screen opens.
		mTextView.setText(LctCommon.SHIP_INFO.get("cmch").toString());

		mImageButton = (ImageView) findViewById(R.id.fleet_add_barge);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(FleetList.this,BargeArrangement.class);
				intent.putExtra("flag","1");
				// Request code 0; onActivityResult ignores the request code and reacts only to
				// result code 1.
				startActivityForResult(intent,0);
			}
		});
	}

	@Override
	protected void initializData() {
		settingService = retrofit.create(SettingService.class);
		mAdapter = new FleetListAdapter(this);
		// The adapter is attached only when there is at least one group, so with an empty list the
		// list view gets no adapter here; a missing "cdbzS" entry throws on size().
		if(((List)LctCommon.SHIP_INFO.get("cdbzS")).size()>0 ){
			List<com.alibaba.fastjson.JSONObject> cdbzList =(List)LctCommon.SHIP_INFO.get("cdbzS");
			// The adapter keeps a reference to the shared list, not a copy, so removals made
			// through SHIP_INFO change what it shows.
			mAdapter.setDataList(cdbzList);
			setListAdapter(mAdapter);
		}
		// Runs whether or not the list was filled; until a reply arrives the add button keeps the
		// visibility set by the layout.
		onHttpGet_Status();
	}

	private void onHttpGet_Status() {  //查询是否显示 新建编组
		// Only the base URL comes from retrofit; the call goes through a new OkHttpClient with
		// default settings rather than the client behind retrofit.
		String loadUrl = retrofit.baseUrl() + "data/dzsb/getCdbzFlag";
		Request request = new Request.Builder()
				.url(loadUrl)
				.build();
		OkHttpClient okHttpClient = new OkHttpClient();
		Call call = okHttpClient.newCall(request);

		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On a network failure only a log line is written and the add button is left as it
				// was.
				Log.d(TAG, "onFailure: ");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// onResponse runs on an OkHttp background thread, so the body is passed as a
				// string through mHandler and the views are touched only on the main thread.
				String result = response.body().string();
				Log.d(TAG, "onResponse: result="+result);
				Bundle bundle = new Bundle();
				bundle.putString("result",result);
				Message msg = mHandler.obtainMessage();
				msg.what = RESULT_NET_SUCCESS;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case RESULT_NET_SUCCESS:
					try {
						String result = msg.getData().getString("result");
						// Expects a reply like {"code":"0000","data":"1"}: only code "0000"
						// changes anything, and then data "1" shows the add button while any other
						// data hides it. Non-JSON text or a missing key throws and is caught
						// below, leaving visibility unchanged.
						JSONObject object = new JSONObject(result);
						if (object != null){
							String code = object.getString("code");
							if ("0000".equals(code)) {
								String data = object.getString("data");
								if ("1".equals(data)){
									mImageButton.setVisibility(View.VISIBLE);
								}else {
									mImageButton.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with a non-null intent rebuilds the adapter; the rebuild reads
		// SHIP_INFO again, so whatever the returning screen left in that list is shown.
		switch (resultCode) {
			case 1:
				if(data!=null){
					if(((List)LctCommon.SHIP_INFO.get("cdbzS")).size()>0 ){
						// A new adapter is created instead of notifying the old one; both wrap the
						// same shared list.
						mAdapter = new FleetListAdapter(this);
						List<com.alibaba.fastjson.JSONObject> cdbzList =(List)LctCommon.SHIP_INFO.get("cdbzS");
						mAdapter.setDataList(cdbzList);
						setListAdapter(mAdapter);
					}
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Adapter over a list of group maps; each group's children come from its "cdbzmx" list through
	 * unchecked casts, so a group without that key throws when it is counted or drawn.
	 */
	private class FleetListAdapter extends BaseExpandableListAdapter{
		private List<com.alibaba.fastjson.JSONObject> dataList;
		private LayoutInflater inflater;

		public FleetListAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		public void setDataList(List<com.alibaba.fastjson.JSONObject> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getGroupCount() {
			// setDataList must be called before the adapter is attached, since a null list throws
			// here.
			return dataList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((List)((Map)dataList.get(groupPosition)).get("cdbzmx")).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return dataList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((List)((Map)dataList.get(groupPosition)).get("cdbzmx")).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, so ids shift after a group is
			// removed.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Recycled rows keep their looked-up views in the tag, so findViewById runs only when
			// a row is first inflated.
			if(view ==null){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.ship_fleet_list_group_item, null);
				holder.expandableBtn = (ImageButton) view.findViewById(R.id.fleet_group_expandle);
				holder.bzmc = (TextView) view.findViewById(R.id.fleet_item_bzmc);
				holder.delete = (ImageButton) view.findViewById(R.id.fleet_btn_delete);
				holder.mViewGroup = viewGroup;
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}

			if (isExpanded) {
				holder.expandableBtn.setBackgroundResource(R.drawable.group_up);
			} else {
				holder.expandableBtn.setBackgroundResource(R.drawable.group_down);
			}

			// 删除按钮，编组选择的时候不显示
			if("1".equals(flag)){
				holder.delete.setVisibility(View.GONE);
			}else{
				holder.delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Map<String,Object> map = dataList.get(groupPosition);
						// A missing id becomes an empty string, which is still sent to the delete
						// service.
						String bzId = (map.get("cdbzId")!=null)?map.get("cdbzId").toString():"";

						AlertDialog.Builder ad = new AlertDialog.Builder(FleetList.this);
						ad.setTitle(R.string.fleet_dialog_delete_title);
						ad.setMessage(R.string.fleet_dialog_delete_msg);
						final String finalBzId = bzId;
						ad.setPositiveButton(R.string.login_btn_ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialoginterface, int which){
								dialoginterface.dismiss();

								ActivityUtils.show(FleetList.this,getString(R.string.SAVING));
								Observable<HttpRequst<String>> observable = settingService.deleteCdbzByBzId(finalBzId);
								BaseObserver<HttpRequst<String>> observer = new BaseObserver<HttpRequst<String>>(){
									@Override
									protected String getUrl() {
										return "data/dzsb/deleteCdbzByBzId";
									}

									@Override
									protected String getFun() {
										return "deleteCdbzByBzId";
									}

									@Override
									protected Context getActivityContext() {
										return FleetList.this;
									}

									@Override
									protected void handleException(ApiException e) {
										LctCommon.throwExce(e);
										ActivityUtils.dismissProgressDialog();
										ActivityUtils.show(FleetList.this,getString(R.string.error));
									}

									@Override
									protected void updateUI(HttpRequst<String> objectHttpRequst) throws Exception {
										ActivityUtils.dismissProgressDialog();
										// Boolean.valueOf treats only "true", in any letter case,
										// as success; null or any other text counts as a failure.
										Boolean success = Boolean.valueOf(objectHttpRequst.getData());
										if(success){
											List<com.alibaba.fastjson.JSONObject> cdbzList =(List)LctCommon.SHIP_INFO.get("cdbzS");
											// Removes the group at the position captured when this
											// row was bound, directly from the shared SHIP_INFO
											// list that the adapter also wraps, so
											// notifyDataSetChanged is enough to redraw.
											cdbzList.remove(groupPosition);
											mAdapter.setDataList(cdbzList);
											mAdapter.notifyDataSetChanged();
											ActivityUtils.dismissProgressDialog();
											ActivityUtils.show(FleetList.this,getString(R.string.fleet_msg_delete_success));
										}else{
											ActivityUtils.dismissProgressDialog();
											ActivityUtils.show(FleetList.this,getString(R.string.fleet_msg_delete_fail));
										}
									}
								};
								doObservable(observable,observer,"0",3,3);
							}
						});
						ad.setNegativeButton(R.string.login_btn_cancel, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int which){
								dialogInterface.dismiss();
							}
						});
						ad.show();
					}
				});
			}


			//点击展开或收起回调
			view.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// On down and cancel the arrow keeps showing the current state; on up it flips
					// and the group is toggled.
					ImageButton btn = (ImageButton) v.findViewById(R.id.fleet_group_expandle);
					int iAction = event.getAction();
					if (iAction == MotionEvent.ACTION_DOWN && isExpanded) {
						btn.setBackgroundResource(R.drawable.group_up);
					} else if
					(iAction == MotionEvent.ACTION_DOWN && !isExpanded) {
						btn.setBackgroundResource(R.drawable.group_down);
					} else if
					(iAction == MotionEvent.ACTION_UP && isExpanded) {
						btn.setBackgroundResource(R.drawable.group_down);
						listView.collapseGroup(groupPosition);
					} else if
					(iAction == MotionEvent.ACTION_UP && !isExpanded) {
						btn.setBackgroundResource(R.drawable.group_up);
						listView.expandGroup(groupPosition);
						// If the row's bottom plus 100 pixels passes the list's bottom, the group
						// is scrolled to the top so its children come into view. For example, with
						// a list bottom of 1200, a row ending at 1150 gives 1250 and scrolls,
						// while one ending at 1000 does not.
						if(v.getBottom()+100>listView.getBottom()){
							listView.setSelectedGroup(groupPosition);
						}
					}else if
					(iAction == MotionEvent.ACTION_CANCEL && isExpanded) {
						btn.setBackgroundResource(R.drawable.group_up);
					} else if
					(iAction == MotionEvent.ACTION_CANCEL && !isExpanded) {
						btn.setBackgroundResource(R.drawable.group_down);
					}
					return true;
				}
			});

			Map<String,Object> map = dataList.get(groupPosition);

			// toString throws if a group has no "cdbzMc" value.
			holder.bzmc.setText(map.get("cdbzMc").toString());


			return view;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isexp, View view, ViewGroup viewGroup) {
			ChildViewHolder holder;

			if (view == null) {
				view = inflater.inflate(R.layout.ship_fleet_list_child_item, null);
				holder = new ChildViewHolder();
				holder.fleet_child_bc = (TextView) view.findViewById(R.id.fleet_child_bc);
				holder.fleet_cbcd_edt = (TextView) view.findViewById(R.id.fleet_cbcd_edt);
				holder.fleet_cbkd_edt = (TextView) view.findViewById(R.id.fleet_cbkd_edt);
				holder.fleet_jfjs_edt = (TextView) view.findViewById(R.id.fleet_jfjs_edt);
				holder.fleet_xs_edt = (TextView) view.findViewById(R.id.fleet_xs_edt);

				view.setTag(holder);
			}else{
				holder = (ChildViewHolder) view.getTag();
			}

			// Barge fields are read by dotted keys such as "cb.cmch", and any missing value shows
			// as empty text.
			Map<String,Object> bc = (Map)((List)((Map)dataList.get(groupPosition)).get("cdbzmx")).get(childPosition);

			holder.fleet_child_bc.setText((bc.get("cb.cmch")!=null)?bc.get("cb.cmch").toString():"");
			holder.fleet_cbcd_edt.setText((bc.get("cb.cbcd")!=null)?bc.get("cb.cbcd").toString():"");
			holder.fleet_cbkd_edt.setText((bc.get("cb.cbkd")!=null)?bc.get("cb.cbkd").toString():"");
			holder.fleet_jfjs_edt.setText((bc.get("cb.jfjs")!=null)?bc.get("cb.jfjs").toString():"");
			holder.fleet_xs_edt.setText((bc.get("cb.cbxs")!=null)?bc.get("cb.cbxs").toString():"");

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private final class ViewHolder {
			ImageButton expandableBtn;
			TextView bzmc;
			ImageButton delete;
			ViewGroup mViewGroup;
		}
		private final class ChildViewHolder {
			TextView fleet_child_bc;
			TextView fleet_cbcd_edt;
			TextView fleet_cbkd_edt;
			TextView fleet_jfjs_edt;
			TextView fleet_xs_edt;
		}
	}
}
