/*
 * Lets the user look up barges by the text typed into a search field and collect them in a
 * checkable list, then hand the checked ones back to the caller. initializData creates the
 * settings service and the list adapter, and empties the shared LctCommon.bcArray. bcxxTj sends
 * the lookup, and its observer's updateUI appends each new result to the adapter as a checked row.
 * Each getView call points bcList at the adapter's list, and the duplicate check reads bcList. The
 * confirm button copies checked rows into LctCommon.bcArray, sets RESULT_OK when any were copied,
 * and finishes the activity.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.service.SettingService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.sdgh.lct.widget.RegisterDialog;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitListActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class BargeAddition extends AppBaseRetrofitListActivity {
    private NavigationBar navbar;

    private SettingService settingService;

    private BargeListAdapter mAdapter;

    /**
     * Rows already shown, used for the duplicate-name check in updateUI; it is only an empty list
     * until getView first runs, and afterwards it is the adapter's own dataList object.
     */
    private List<JSONObject> bcList = new ArrayList<>();

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.ship_add_bc;
    }

    @Override
    protected void setupView() {
        navbar = (NavigationBar) findViewById(R.id.title);
        navbar.setTitle("添加驳船");
        // Clears the list divider so rows sit directly against each other.
        this.getListView().setDivider(null);
        ImageButton mImageButton = (ImageButton) findViewById(R.id.ship_btn_bochuan_tianjia);
        mImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bcxxTj();
            }
        });

        Button barge_btn_add = (Button) findViewById(R.id.barge_btn_add);
        barge_btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cdIds = "";
                // Walks every adapter row and appends each checked one to the shared bcArray,
                // which initializData emptied, so only this screen's selections are returned.
                for (int i = 0; i < mAdapter.dataList.size(); i++) {
                    JSONObject barge = mAdapter.dataList.get(i);
                    if (barge.getBooleanValue("checked")) {
                        LctCommon.bcArray.add(barge);
                        cdIds += barge.getString("cbId") + ",";
                    }
                }
                // The result is set only when something was selected; with nothing checked the
                // activity finishes without calling setResult, so the caller gets Android's
                // default canceled result.
                if (LctCommon.bcArray.size()>0){
                    Intent intent = new Intent();
                    setResult(RESULT_OK , intent);
                }
                // Closes this screen through ActivityManager, looked up by this class's name.
                ActivityManager.finishActivityByName(
                        BargeAddition.class.getName());
            }
        });

    }

    @Override
    protected void initializData() {
        settingService = retrofit.create(SettingService.class);
        mAdapter = new BargeListAdapter();
        // Replaces the shared array with a new empty one so selections from an earlier visit are
        // not carried into this one.
        LctCommon.bcArray = new JSONArray();
        setListAdapter(mAdapter);
    }

    /**
     * 添加驳船
     *
     */
    private void bcxxTj() {
        EditText editText = (EditText) findViewById(R.id.ship_txt_bochuan_xx);
        // The input is trimmed before the empty check, so surrounding spaces do not reach the
        // request.
        String bcxx = editText.getText().toString().trim();
        if (Common.stringIsNull(bcxx)) {
            ActivityUtils.show(BargeAddition.this,getString(R.string.barge_add_null_input));
            return;
        }

        // Looks up the barge by the entered text; the observer below handles the reply.
        Observable<HttpRequst<JSONObject>> observable = settingService.getBcxxByCmch(bcxx);
        BaseObserver<HttpRequst<JSONObject>> observer = new BaseObserver<HttpRequst<JSONObject>>() {

            @Override
            protected String getUrl() {
                return "data/dzsb/getBcxxByCmch";
            }

            @Override
            protected String getFun() {
                return "getBcxxByCmch";
            }

            @Override
            protected Context getActivityContext() {
                return BargeAddition.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // On failure the error goes to LctCommon.throwExce, the progress dialog is closed
                // and a generic error message is shown.
                LctCommon.throwExce(e);
                ActivityUtils.dismissProgressDialog();
                ActivityUtils.show(BargeAddition.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<JSONObject> objectHttpRequst) throws Exception {
                // The progress dialog is closed before any branching, so every reply path leaves
                // it dismissed.
                ActivityUtils.dismissProgressDialog();
                String code = objectHttpRequst.getCode();
                String msg = objectHttpRequst.getMsg();
                JSONObject data = objectHttpRequst.getData();
                boolean isExistBc = false;
                // Code "0000" carries the ship; any other code shows the server's message.
                if ("0000".equals(code)) {
                    // A flag of "-1" means no ship matched, and a dialog says so instead of a row
                    // being added.
                    String noBc = data.getString("flag");
                    if ("-1".equals(noBc)) {
                        Intent intent = new Intent(BargeAddition.this, RegisterDialog.class);
                        intent.putExtra("content", "未找到该船");
                        startActivity(intent);
                    } else {
                        String cmch = data.getString("cmch");
                        // Duplicates are detected by comparing cmch with each row in bcList; the
                        // loop does not stop at the first match but only sets the flag.
                        if (bcList.size() > 0) {
                            for (int i = 0; i < bcList.size(); i++) {
                                if (bcList.get(i).getString("cmch").equals(cmch)) {
                                    isExistBc = true;
                                }
                            }
                            if (isExistBc) {
                                Intent intent = new Intent(BargeAddition.this, RegisterDialog.class);
                                intent.putExtra("content", "该船舶已添加");
                                startActivity(intent);
                            } else {

                                // Only a non-empty data object becomes a row; it starts checked,
                                // so a newly found barge is selected unless the user unticks it.
                                if (data.size() > 0) {
                                    data.put("checked", true);
                                    mAdapter.add(data);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ActivityUtils.show(BargeAddition.this, getString(R.string.barge_msg_not_found));
                                }
                            }
                        } else {
                            // With no rows yet there is nothing to compare against, so the result
                            // is added under the same non-empty rule without the duplicate check.
                            if (data.size() > 0) {
                                data.put("checked", true);
                                mAdapter.add(data);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ActivityUtils.show(BargeAddition.this, getString(R.string.barge_msg_not_found));
                            }
                        }
                    }

                } else {
                    ActivityUtils.show(BargeAddition.this, msg);
                }
            }
        };
        doObservable(observable, observer, "0", 3, 3);
    }


    private class BargeListAdapter extends BaseAdapter {

        /**
         * This list is replaced by a rebuilt copy on every checkbox tap, which is why bcList is
         * re-pointed in getView.
         */
        private List<JSONObject> dataList = new ArrayList<JSONObject>();

        private LayoutInflater inflater;

        // 存放已经生成好的 item的view
        private Map<Integer, View> viewMap = new HashMap<Integer, View>();

        public BargeListAdapter() {
            inflater = getLayoutInflater();

        }

        public void add(JSONObject object) {
            // An object equal to one already held is not added a second time.
            if (!dataList.contains(object))
                dataList.add(object);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int id) {
            // The row position doubles as the item id.
            return id;
        }

        @Override
        public View getView(final int i, View view, ViewGroup vg) {
            ViewHolder holder;
            // Row views are cached by position in viewMap instead of reusing the recycled view
            // argument, so each position is inflated once and then keeps its holder for the
            // adapter's lifetime.
            View cellView = viewMap.get(i);
            if (cellView == null) {
                holder = new ViewHolder();
                cellView = inflater.inflate(R.layout.barge_list_item, null);
                holder.mCheckBox = (ImageView) cellView.findViewById(R.id.barge_list_chkbox);
                holder.cmch = (TextView) cellView.findViewById(R.id.barge_list_item_cmch);
                holder.cbcd = (TextView) cellView.findViewById(R.id.barge_item_info_cbcd);
                holder.cbkd = (TextView) cellView.findViewById(R.id.barge_item_info_cbkd);
                holder.cbxs = (TextView) cellView.findViewById(R.id.barge_item_info_cbxs);
                holder.zzdw = (TextView) cellView.findViewById(R.id.barge_item_info_zzdw);
                holder.jfjs = (TextView) cellView.findViewById(R.id.barge_item_info_jfjs);
                cellView.setTag(holder);
                viewMap.put(i, cellView);

            } else {
                holder = (ViewHolder) cellView.getTag();
            }
            // Fields are written on every call, because a cached view can be asked to show a list
            // that was rebuilt by a checkbox tap.
            JSONObject barge = dataList.get(i);
            holder.cmch.setText(barge.getString("cmch"));
            holder.cbcd.setText(barge.getString("cbcd"));
            holder.cbkd.setText(barge.getString("cbkd"));
            holder.cbxs.setText(barge.getString("cbxs"));
            holder.zzdw.setText(barge.getString("zzdw"));
            holder.jfjs.setText(barge.getString("jfjs"));
            // Each row reaches this point with "checked" set, either by updateUI or by the toggle
            // rebuild, so the box image reflects that flag.
            if (barge.getBoolean("checked")) {
                holder.mCheckBox.setBackgroundResource(R.drawable.cybz_yes);
            } else {
                holder.mCheckBox.setBackgroundResource(R.drawable.cybz_no);
            }
            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap rebuilds the whole list as new objects: each row is reparsed from its
                    // JSON text, only the tapped position i has "checked" inverted, and only the
                    // listed fields are copied, so any other keys are dropped. For example, three
                    // rows checked true, true, true with position 1 tapped become true, false,
                    // true.
                    List<JSONObject> array = new ArrayList<>();
                    for (int j = 0; j < dataList.size(); j++) {
                        JSONObject object = new JSONObject();
                        if (i == j) {
                            JSONObject jsonObject = JSON.parseObject(dataList.get(j).toString());
                            if (jsonObject.getBoolean("checked")) {
                                object.put("checked", false);
                            } else {
                                object.put("checked", true);
                            }
                        } else {
                            JSONObject jsonObject = JSON.parseObject(dataList.get(j).toString());
                            object.put("checked", jsonObject.getBoolean("checked"));
                        }
                        JSONObject jsonObject = JSON.parseObject(dataList.get(j).toString());
                        object.put("cbId", jsonObject.getString("cbId"));
                        object.put("cbcd", jsonObject.getString("cbcd"));
                        object.put("cbkd", jsonObject.getString("cbkd"));
                        object.put("cbxs", jsonObject.getString("cbxs"));
                        object.put("cmch", jsonObject.getString("cmch"));
                        object.put("jfjs", jsonObject.getString("jfjs"));
                        object.put("zd", jsonObject.getString("zd"));
                        object.put("zzdw", jsonObject.getString("zzdw"));
                        array.add(object);
                    }
                    // The new list replaces the old one and the adapter redraws; bcList follows on
                    // the next getView call.
                    dataList = array;
                    notifyDataSetChanged();
                }
            });
            // bcList shares this same list object, so the duplicate check in updateUI sees rows as
            // last drawn.
            bcList = dataList;
            return cellView;
        }

        /**
         * Holds the checkbox image and the six text views of one inflated row, found once and
         * stored as the view's tag.
         */
        private class ViewHolder {

            ImageView mCheckBox;

            TextView cmch;

            TextView cbcd;

            TextView cbkd;

            TextView cbxs;

            TextView zzdw;

            TextView jfjs;

        }
    }

}
