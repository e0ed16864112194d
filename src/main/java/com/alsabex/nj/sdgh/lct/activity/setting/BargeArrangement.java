/*
 * Lets the user build an ordered list of barges in a grid, reorder it, delete entries, mark one as
 * selected and then either save it to the server as a named group or, when the "isReg" extra is
 * set, hand it back to the caller. The activity and its inner adapter share the bargeList,
 * checkedPosition and levelPosition fields, and the adapter reads the activity field directly
 * rather than its own copy. Other screens return barges through onActivityResult under request
 * codes 0 to 3. initializData relies on setupView having run first, because it reads isReg and
 * gridView, which setupView sets.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.service.SettingService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Retrofit;

public class BargeArrangement extends AppBaseRetrofitActivity {
	private NavigationBar navbar;
	
	private GridView gridView;
	private GridViewAdapter mAdapter;
	private List<JSONObject> bargeList;
	
	/**
	 * Index into bargeList of the selected grid cell, or -1 when none is selected; move, the
	 * delete handler and fleet loading all keep it in step with the list.
	 */
	private int checkedPosition = -1;
	private static final int UPDATE_SUCCESS = 11;
	
	private String flag;
	/**
	 * Index of the barge last long-pressed; results for request codes 2 and 3 write their value
	 * onto that barge.
	 */
	private int levelPosition = -1;
	private boolean isReg = false;
	private SettingService settingService;

	@Override
	protected Retrofit setupRetrofit() {
		return ((LctApplication) getApplication()).retrofit;
	}

	@Override
	protected int getLayoutId() {
		// Sets the status bar as a side effect of the layout lookup, so it takes effect before the
		// layout is inflated.
		Common.setStatusBarNoColor(this);
		return R.layout.ship_barge_arrange;
	}

	@Override
	protected void setupView() {
		navbar = (NavigationBar) findViewById(R.id.title);
		navbar.setTitle("添加编组");
		flag = getIntent().getStringExtra("flag");
		
		// 设置添加拖
		ImageButton mImageButton = (ImageButton) findViewById(R.id.barage_arrange_btn_add);
		mImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
		    	intent.setClass(getApplicationContext(), BargeAddition.class);
		    	// Request code 0 is matched in onActivityResult, which reads the added barges from
		    	// LctCommon.bcArray rather than from the returned intent.
		    	startActivityForResult(intent, 0);
			}
		});
		
		gridView = (GridView) findViewById(R.id.barge_arrange_grid);
		
		// 上移按钮
		Button qyBtn = (Button) findViewById(R.id.barge_arrange_move_up);
		qyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定是否有选择
				if (checkedPosition == 0 || checkedPosition == -1) {
					return;
				}
				move(-1);
			}
		});
		// 下移按钮
		Button hyBtn = (Button) findViewById(R.id.barge_arrange_move_down);
		hyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定是否有选择
				if (checkedPosition == bargeList.size() - 1
						|| checkedPosition == -1) {
					return;
				}
				move(1);
			}
		});
		
		TextView mTextView = (TextView) findViewById(R.id.fleet_info_lt);
		// LctCommon.SHIP_INFO must already hold a "cmch" entry, because toString is called on it
		// directly.
		mTextView.setText(LctCommon.SHIP_INFO.get("cmch").toString());
		
		/*
		 * 名称和拖输入完成确认操作
		 */
		final Button barge_arrange_btn_ok = (Button) findViewById(R.id.barge_arrange_btn_ok);
		barge_arrange_btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once to block repeat submissions. Every failure path below turns it
				// back on, while success finishes the activity instead.
				barge_arrange_btn_ok.setEnabled(false);

				String bzmc = ((EditText) findViewById(R.id.barge_arrange_txt_bzmc)).getText().toString().trim();
				// 判断输入框是否为空
				if (Common.stringIsNull(bzmc)) {
					barge_arrange_btn_ok.setEnabled(true);
					ActivityUtils.show(BargeArrangement.this, getString(R.string.barge_arrange_msg_bzmc_null));
					return;
				}
				if (bargeList.size() == 0) {
					barge_arrange_btn_ok.setEnabled(true);
					ActivityUtils.show(BargeArrangement.this, getString(R.string.barge_arrange_msg_bc_null));
					return;
				}
				Map<String, Object> map = new HashMap<>();
				map.put("bzmc", bzmc);
				map.put("zdId", LctCommon.SHIP_INFO.get("cbId"));
				// Barge "cbId" values are sent in current grid order. For example, barges with ids
				// A then B give the string ["A","B"], so the order the user arranged is the order
				// stored.
				JSONArray bzmx = new JSONArray();
				for (int i = 0; i < bargeList.size(); i++){
					bzmx.put(bargeList.get(i).getString("cbId"));
				}
				map.put("bzmx", bzmx.toString());
				Observable<HttpRequst<JSONObject>> observable = settingService.saveCdbz(map);

				BaseObserver<HttpRequst<JSONObject>> observer = new BaseObserver<HttpRequst<JSONObject>>() {
					@Override
					protected String getUrl() {
						return "data/dzsb/saveCdbz";
					}

					@Override
					protected String getFun() {
						return "saveCdbz";
					}

					@Override
					protected Context getActivityContext() {
						return BargeArrangement.this;
					}

					@Override
					protected void handleException(ApiException e) {
						LctCommon.throwExce(e);
						ActivityUtils.dismissProgressDialog();
						ActivityUtils.show(BargeArrangement.this,getString(R.string.error));
						barge_arrange_btn_ok.setEnabled(true);
					}

					@Override
					protected void updateUI(HttpRequst<JSONObject> t) throws Exception {
						ActivityUtils.dismissProgressDialog();
						String code = t.getCode();
						t.getMsg();
						JSONObject data = t.getData();
						// Only outer code "0000" with inner code "0" counts as success. Any other
						// outer code shows the server's message and re-enables the button.
						if ("0000".equals(code)){
							if ("0".equals(data.getString("code"))){
								// The saved group's "cdbzmx" is re-parsed into fastjson objects.
								// Each element is cast to JSONObject, so it must be an object and
								// not a plain value.
								com.alibaba.fastjson.JSONArray cdbzmx = com.alibaba.fastjson.JSONArray.parseArray(data.getJSONObject("bzInfo").get("cdbzmx").toString());
								List<JSONObject> jsonObjects = new ArrayList<>();
								for (Object o: cdbzmx){
									jsonObjects.add((JSONObject) o);
								}
								// A local copy of the new group, with these four keys, is appended
								// to the shared "cdbzS" list in SHIP_INFO. That entry must already
								// be a List of JSONObject, or the cast fails.
								JSONObject bzInfo = new JSONObject();
								bzInfo.put("cdbzMc",data.getJSONObject("bzInfo").getString("cdbzMc"));
								bzInfo.put("cdbzId",data.getJSONObject("bzInfo").getString("cdbzId"));
								bzInfo.put("cb.cmch",data.getJSONObject("bzInfo").getString("cb.cmch"));
								bzInfo.put("cdbzmx",jsonObjects);
								((List<JSONObject>) LctCommon.SHIP_INFO.get("cdbzS")).add(bzInfo);
								ActivityUtils.show(BargeArrangement.this,getString(R.string.barge_arrange_msg_save_success));
								// 直接返回
								Intent intent = new Intent();
								// Result code 1 tells the caller that a group was saved.
								setResult(1, intent);
								ActivityManager.finishActivityByName(BargeArrangement.class
										.getName());
							}else {
								barge_arrange_btn_ok.setEnabled(true);
								ActivityUtils.show(BargeArrangement.this,"未查询到船队");
							}
						}else {
							barge_arrange_btn_ok.setEnabled(true);
							ActivityUtils.show(BargeArrangement.this,t.getMsg());
						}
					}
				};
				doObservable(observable, observer, "0", 3, 3);
			}
		});
		
		getIntent().getStringExtra("regInfo");
		isReg = getIntent().getBooleanExtra("isReg", false);

		// Registration mode hides the name and input rows and gives the add button a different
		// job.
		if(isReg){
			this.isReg = true;
			
			// 隐藏船队名称选择
			RelativeLayout bzmcLayout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_bzmc);
			bzmcLayout.setVisibility(View.GONE);
			
			// 隐藏船队录入
			RelativeLayout ltLayout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_lt);
			ltLayout.setVisibility(View.GONE);
			
			// 设置拖页面点击完成按钮
			mImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bargeList.size() == 0){
						ActivityUtils.show(BargeArrangement.this, getString(R.string.barge_arrange_msg_bc_null));
						return;
					}
					com.alibaba.fastjson.JSONArray cdxx = new com.alibaba.fastjson.JSONArray(); //驳船ID集合
					com.alibaba.fastjson.JSONArray cckjb = new com.alibaba.fastjson.JSONArray(); //仓口级别
					com.alibaba.fastjson.JSONArray czjb = new com.alibaba.fastjson.JSONArray();//产质级别
					com.alibaba.fastjson.JSONArray cacheBargeArray = new com.alibaba.fastjson.JSONArray();
					for (int i = 0; i < bargeList.size(); i++){

						JSONObject bc = bargeList.get(i);
						cdxx.add(bc.getString("cbId"));

						// The three arrays are filled in parallel, so index i in cdxx, cckjb and
						// czjb always refers to the same barge. A missing "cck" or "cz" gets a
						// fixed default, which is also written into the barge object so that
						// cacheCdxx carries the same values.
						if (bc.containsKey("cck")){
							cckjb.add(bc.getString("cck"));
						} else {
							cckjb.add("BABA244F52C1B617E04010AC0C054AF8");
                            bc.put("cck","BABA244F52C1B617E04010AC0C054AF8");
						}
						if (bc.containsKey("cz")){
							czjb.add(bc.getString("cz"));
						} else {
							czjb.add("H986EE84C5901576E04010AC0C052577");
                            bc.put("cz","H986EE84C5901576E04010AC0C052577");
						}

						cacheBargeArray.add(bc);
					}
					Intent intent = new Intent();
					intent.putExtra("cdxx", cdxx.toString());
					intent.putExtra("cckjb", cckjb.toString());
					intent.putExtra("czjb", czjb.toString());
					// bcsl is the barge count, equal to the length of each of the three arrays.
					intent.putExtra("bcsl",bargeList.size());
					intent.putExtra("cacheCdxx",cacheBargeArray.toString());
					setResult(RESULT_OK, intent);
					ActivityManager.finishActivityByName(BargeArrangement.class.getName());
				}
			});

			// 设置选择船队按钮出现
			ImageButton fleetButton = (ImageButton) findViewById(R.id.barge_arrange_btn_fleet);
			fleetButton.setVisibility(View.VISIBLE);
			fleetButton.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("select", true);
			    	intent.setClass(BargeArrangement.this, FleetList.class);
			    	// Request code 1 gets its result as a "BCArray" JSON string, which replaces
			    	// the whole grid.
			    	startActivityForResult(intent, 1);
				}
			});
		}
	}

	@Override
	protected void initializData() {
		// The OK button's save call uses settingService, so it depends on this method having run.
		settingService = retrofit.create(SettingService.class);
		bargeList = new ArrayList<JSONObject>();
		mAdapter = new GridViewAdapter();

		if(this.isReg){
			// 初始化数据
			String barge = getIntent().getStringExtra("barge");
			// Barges passed in through the "barge" extra are loaded only when parsing gives a
			// non-null array; otherwise the grid starts empty and the button row is left as it
			// was.
			com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSON.parseArray(barge);
			if(array != null){
				for(int i = 0; i < array.size(); i++){
					JSONObject job = array.getJSONObject(i);
					// The adapter's add skips entries already present, so duplicates in the extra
					// are dropped.
					mAdapter.add(job);
				}
				
				// 输入有驳船时显示按钮
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_btns);
				if(layout.getVisibility() == View.GONE){
					layout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		gridView.setAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored here; a non-null intent alone triggers the update.
		if (requestCode == 0 && data != null) {
			// 输入有驳船时显示按钮
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_btns);
			if(layout.getVisibility() == View.GONE){
				layout.setVisibility(View.VISIBLE);
			}
			
			for(int i = 0; i < LctCommon.bcArray.size(); i++){
				mAdapter.add(LctCommon.bcArray.getJSONObject(i));
			}
			mAdapter.notifyDataSetChanged();
		}
		if (requestCode == 1 && data != null) {
			// 输入有驳船时显示按钮
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.barge_arrange_layout_btns);
			if(layout.getVisibility() == View.GONE){
				layout.setVisibility(View.VISIBLE);
			}
			
			// Choosing a fleet replaces the list rather than adding to it, and clears the
			// selection so the old index cannot point into the new list. The adapter reads the
			// bargeList field, so the new list is what the grid shows.
			bargeList = new ArrayList<JSONObject>();
			checkedPosition = -1;
			com.alibaba.fastjson.JSONArray bcArray = com.alibaba.fastjson.JSON.parseArray(data.getStringExtra("BCArray"));
			for(int i = 0; i < bcArray.size(); i++){
				mAdapter.add(bcArray.getJSONObject(i));
			}
			mAdapter.notifyDataSetChanged();
		}
		// Request 2 stores the returned "xtzdId" as the long-pressed barge's "cz", and request 3
		// stores it as its "cck". Nothing is stored unless a long press has set levelPosition.
		if (requestCode == 2 && data != null) {
			if(levelPosition != -1){
				JSONObject bc = bargeList.get(levelPosition);
				bc.put("cz", data.getStringExtra("xtzdId"));
			}
		}
		if (requestCode == 3 && data != null) {
			if(levelPosition != -1){
				JSONObject bc = bargeList.get(levelPosition);
				bc.put("cck", data.getStringExtra("xtzdId"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Moves the selected barge by offset and keeps it selected. Example: with [A,B,C] and
	 * checkedPosition 1, move(-1) removes B to leave [A,C], inserts it at 0 to give [B,A,C], and
	 * sets checkedPosition to 0. Callers must check the bounds first.
	 */
	private void move(int offset) {
		JSONObject checked = bargeList.get(checkedPosition);
		bargeList.remove(checkedPosition);

		bargeList.add(checkedPosition + offset, checked);
		checkedPosition += offset;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Relies on the cell layout's child order, with child 1 as the delete button and child 2 as
	 * the check mark. The check mark's visibility is what the cell click handler reads to decide
	 * whether to select or deselect.
	 */
	private void setBargeStyle(boolean checked, View view){
		ViewGroup viewGroup = (ViewGroup) view;
		
		if (checked) {// 设置选中的样式
			viewGroup.setBackgroundResource(R.drawable.group_bg_g_select);
			viewGroup.getChildAt(1).setBackgroundResource(R.drawable.btn_delete_g);
			viewGroup.getChildAt(2).setVisibility(View.VISIBLE);
		} else {// 取消选中的样式
			viewGroup.setBackgroundResource(R.drawable.group_bg_g);
			viewGroup.getChildAt(1).setBackgroundResource(R.drawable.btn_delete_g);
			viewGroup.getChildAt(2).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Overrides add, remove and getCount to work on the activity's bargeList field. Its add does
	 * not notify, so callers call notifyDataSetChanged themselves after adding.
	 */
	class GridViewAdapter extends ArrayAdapter<JSONObject> {
		public GridViewAdapter() {
			super(BargeArrangement.this, R.layout.ship_barge, bargeList);
		}

		@Override
		public void add(JSONObject object) {
			// contains uses equals, so an object equal to one already in the list is not added a
			// second time.
			if (!bargeList.contains(object)) { // 不让存放重复的值
				bargeList.add(object);
			}
		}
		
		@Override
		public void remove(JSONObject object) {
			bargeList.remove(object);
		}
		
		@Override
		public int getCount() {
			return bargeList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// Recycled cells reuse their ViewHolder from the tag instead of looking the child
			// views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ship_barge, parent, false);
				holder = new ViewHolder();
				holder.cmch = (TextView) convertView.findViewById(R.id.barge_cmch);
				holder.delete = (ImageButton) convertView.findViewById(R.id.barge_delete);
				holder.checked = (ImageView) convertView.findViewById(R.id.barge_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cmch.setText(bargeList.get(position).getString("cmch"));
			// Keeps the selection on the same barge after a removal. For example, with
			// checkedPosition 3, deleting position 1 shifts it to 2, and deleting the selected
			// cell clears it.
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bargeList.remove(position);
					if (checkedPosition != -1) {
						if (position == checkedPosition) {
							checkedPosition = -1;
						} else if (position < checkedPosition) {
							checkedPosition = checkedPosition - 1;
						}
					}
					notifyDataSetChanged();
				}
			});
			// 设置对应的样式
			if (position == checkedPosition) {
				setBargeStyle(true, convertView);
			} else {
				setBargeStyle(false, convertView);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final ViewHolder holder = (ViewHolder) v.getTag();
					// Toggles the selection. The full refresh then redraws the cell that was
					// previously selected as unselected.
					if (holder.checked.getVisibility() != View.VISIBLE) {// 设置选中的样式
						checkedPosition = position;
						setBargeStyle(true, v);
					} else {// 取消选中的样式
						setBargeStyle(false, v);
						checkedPosition = -1;
					}
					notifyDataSetChanged();
				}
			});
			// Long press is wired only in registration mode. It records the barge for the request
			// 2 and 3 results and returns false, so the long press is reported as not consumed.
			if(isReg){
				// 设置长按事件
				convertView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						levelPosition = position;
						openOptionsMenu();
						return false;
					}
				});
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView cmch;
			ImageButton delete;
			ImageView checked;
		}
	}
}
