/*
 * Shows the cached ship record as a read-only screen, with a name and phone line at the top and a
 * list of label/value rows below. setupView binds the views. initializData then reads
 * LctCommon.SHIP_INFO, builds one JSONObject per column with the keys "text" and "label", and
 * gives the list to a CommonAdapter that fills each row. Values are read only while the screen is
 * set up, so later changes to SHIP_INFO show only after it is built again.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.internal.LinkedTreeMap;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class ShipInfo extends AppBaseRetrofitActivity {
    /**
     * Each key is matched literally against the map, so "cblx.zdnr" needs an entry with that whole
     * name, dot included; it is not a nested lookup.
     */
    private static final String[] shipColumn = new String[]{"cjh","cblx.zdnr","ctcllx.zdnr","zd","jfjs","cbzc","zdck","zdxs"};
    /**
     * Paired with shipColumn by index. Both arrays hold eight entries, and the loop runs to
     * shipColumn's length, so the two must stay the same size.
     */
    private static final String[] shipLabel = new String[]{"船检号","船舶类型","船体材料","总吨","准载吨位","船舶长度","船舶宽度","船舶型深"};
    private NavigationBar navBar;
    private ListView lvShip;
    private TextView ship_info_name;
    private TextView ship_info_tel;

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication)getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.ship_ship_info;
    }

    @Override
    protected void setupView() {
        if(navBar==null)
            navBar = findViewById(R.id.ship_info_navbar);
        if(lvShip==null)
            lvShip = findViewById(R.id.ship_listview);
        ship_info_name = findViewById(R.id.ship_info_name);
        ship_info_tel = findViewById(R.id.ship_info_tel);
    }

    @Override
    protected void initializData() {
        navBar.setTitle("船舶信息");
        LinkedTreeMap shipInfo = LctCommon.SHIP_INFO;
        // String.valueOf turns a missing or null value into the text "null".
        ship_info_name.setText(String.valueOf(shipInfo.get("cmch")));
        ship_info_tel.setText(String.valueOf(shipInfo.get("scdh")));
        List<JSONObject> list = new ArrayList<>();
        for(int i=0;i<shipColumn.length;i++){
            JSONObject item = new JSONObject();
            // An absent key gives an empty cell instead of "null", but a key that is present with
            // a null value still shows "null".
            item.put("text",shipInfo.containsKey(shipColumn[i])?String.valueOf(shipInfo.get(shipColumn[i])):"");
            item.put("label",shipLabel[i]);
            list.add(item);
        }
        CommonAdapter<JSONObject> commonAdapter = new CommonAdapter<JSONObject>(this,list,R.layout.ship_info_page_list_item) {
            @Override
            protected void setViewHolder(View convertView, JSONObject objData, CommonViewHolder viewHolder) {
                TextView item_label = convertView.findViewById(R.id.item_label);
                viewHolder.set(R.id.item_label,item_label);

                TextView item_text = convertView.findViewById(R.id.item_text);
                viewHolder.set(R.id.item_text,item_text);
            }

            @Override
            protected void setObject(View convertView, JSONObject objData, CommonViewHolder viewHolder) {
                TextView item_label = viewHolder.get(R.id.item_label);
                item_label.setText(objData.getString("label"));

                TextView item_text = viewHolder.get(R.id.item_text);
                item_text.setText(objData.getString("text"));
            }
        };
        lvShip.setAdapter(commonAdapter);
    }
}
