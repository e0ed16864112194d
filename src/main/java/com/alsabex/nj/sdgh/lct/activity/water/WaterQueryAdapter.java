/*
 * Holds the JSON rows of the water list and binds each one to a row view. Rows only grow, through
 * addItem, which refreshes the whole list after each append; the class has no removal, so the list
 * is cleared by building a new adapter. Binding reads five string fields from the row's object and
 * writes them into seven TextViews, with the ZS and CREATETIME values each shown twice.
 */
package com.alsabex.nj.sdgh.lct.activity.water;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class WaterQueryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> listData;

    public WaterQueryAdapter(Context context) {
        mContext = context;
        listData = new ArrayList<>();
    }

    /**
     * notifyDataSetChanged rebinds every visible row on each call, so adding n items causes n full
     * refreshes.
     */
    public void addItem(JSONObject data) {
        listData.add(data);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout. attachToRoot is false because RecyclerView attaches the view
        // itself.
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_water, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;

        try {

            // All five reads happen before any setText, so a missing key throws before any view is
            // changed, and this row's views keep their earlier contents.
            JSONObject o = listData.get(position);
            String djczsmc = o.getString("DJCZSMC");
            String xyswz = o.getString("XYSWZ");
            String zs = o.getString("ZS");
            String syswz = o.getString("SYSWZ");
            String createtime = o.getString("CREATETIME");

            myHolder.tv_czsName.setText("" + djczsmc);
            myHolder.tv_name1_top.setText("" + zs);
            myHolder.tv_time1_top.setText("" + createtime);
            myHolder.tv_water1.setText("" + syswz);
            myHolder.tv_name1_down.setText("" + zs);
            myHolder.tv_time1_down.setText("" + createtime);
            myHolder.tv_water2.setText("" + xyswz);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    /**
     * The seven TextViews are looked up once per inflated view, so rebinding a recycled row does
     * no lookups.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_czsName, tv_name1_top, tv_time1_top, tv_water1, tv_name1_down, tv_time1_down, tv_water2;

        public MyHolder(View itemView) {
            super(itemView);
            tv_czsName = itemView.findViewById(R.id.tv_czsName);
            tv_name1_top = itemView.findViewById(R.id.tv_name1_top);
            tv_time1_top = itemView.findViewById(R.id.tv_time1_top);
            tv_water1 = itemView.findViewById(R.id.tv_water1);
            tv_name1_down = itemView.findViewById(R.id.tv_name1_down);
            tv_time1_down = itemView.findViewById(R.id.tv_time1_down);
            tv_water2 = itemView.findViewById(R.id.tv_water2);
        }
    }
}
