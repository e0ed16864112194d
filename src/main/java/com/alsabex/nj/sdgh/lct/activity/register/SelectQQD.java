/*
 * Shows a searchable list of origin and destination places (TYjqqd records with CODE "CODE_YJQQD"
 * from the local "LCT_DATA" database), grouped under letter headers, and returns the tapped place
 * to the caller. initializData loads and sorts the records, then wires the letter bar and the
 * search box. The tYjqqds field is shared: the adapter, the letter bar and listSortByName all work
 * on it, and filterData replaces it on each text change. The placeFlag extra decides whether a tap
 * returns strQD/strQDId with result 1000 or endZD/endZDId with result 1001.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.entiy.TPlace;
import com.alsabex.nj.sdgh.lct.entiy.TYjqqd;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;

/**
 * 选择起迄地
 */

public class SelectQQD extends AppBaseRetrofitActivity {
    private ListView mListView;
    private QuickIndexBar mIndexBar;
    private TextView mTextView;
    /**
     * Created with the activity on the main thread; it only schedules hiding the centred letter
     * overlay.
     */
    private Handler mHandler = new Handler();
    /**
     * The list currently shown. filterData replaces it with a new list rather than changing it in
     * place, and it stays null until initializData runs.
     */
    private List<TYjqqd> tYjqqds = null;
    private Database database;
    private String placeFlag;
    private SelectGridAdapter selectGridAdapter;
    private TYjqqd tYjqqd;
    private List<TPlace> ltPlaces;
    private EditText mEtSearchName;

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // The status-bar styling is applied as a side effect of the base class asking for the
        // layout id.
        Common.setStatusBarNoColor(this);
        return R.layout.select_qqd_layout;
    }

    @Override
    protected void setupView() {
        NavigationBar select_qqd_navbar = (NavigationBar) findViewById(R.id.select_qqd_navbar);
        select_qqd_navbar.setTitle("起讫点选择");

        mListView = (ListView) findViewById(R.id.lv_main);
        mIndexBar = (QuickIndexBar) findViewById(R.id.bar);
        mTextView = (TextView) findViewById(R.id.tv_center);
        mEtSearchName = (EditText) findViewById(R.id.qqd_txt_xx);
    }

    @Override
    protected void initializData() {
        //查询数据库所有的起迄点
        database = Database.getDatabase(this, "LCT_DATA");
        // Only the exact value "start" selects the origin branch in the click handler; any other
        // value, including null, selects the destination branch.
        placeFlag = getIntent().getStringExtra("placeFlag");
        tYjqqds = database.getInfoByKey(TYjqqd.class, "CODE", "CODE_YJQQD");
        // If the query returns null, no adapter is attached and the list stays empty.
        if (tYjqqds != null) {
            listSortByName();
            selectGridAdapter = new SelectGridAdapter(this, tYjqqds);
            mListView.setAdapter(selectGridAdapter);
        }
        // 设置字母条的触摸监听
        mIndexBar.setOnLetterUpdateListener(new QuickIndexBar.OnLetterUpdateListener() {
            /**
             * 当某个字母被触摸到的时候回调
             */
            @Override
            public void onLetterUpdate(String letter) {
                showToast(letter);

                // Jumps to the first item whose getQp() starts with the touched letter, ignoring
                // case. For example, with "beijing" then "changsha", touching "C" fails at i=0 and
                // selects position 1. "历史" is tested in the same loop, so it selects position 0 at
                // the first item that does not match.
                for (int i = 0; i < tYjqqds.size(); i++) {
                    String current = tYjqqds.get(i).getQp().charAt(0) + "";

                    if (letter.equalsIgnoreCase(current)) {// 忽略大小写
                        mListView.setSelection(i);// 跳到对应的索引

                        break;
                    }else if ("历史".equals(letter)){
                        mListView.setSelection(0);

                        break;
                    }
                }
            }
        });
        // 文本改变事件处理
        mEtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, from onTextChanged.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    /**
     * 根据输入的信息进行内容过滤
     */
    @SuppressLint("DefaultLocale")
    private void filterData(String filterStr) {
        //过滤后的列表
        tYjqqds = new ArrayList<>();
        // Each call re-reads the full set from the database, so removing characters widens the
        // result again instead of narrowing an already filtered list.
        List<TYjqqd> allPlaces = database.getInfoByKey(TYjqqd.class, "CODE", "CODE_YJQQD");

        if (TextUtils.isEmpty(filterStr)) {
            tYjqqds = allPlaces;
        } else {
            for (TYjqqd yjqqd : allPlaces) {
                String name = yjqqd.getQqdmc();
                // A record matches if its getQqdmc() contains the input, or its getJp() or getQp()
                // starts with it, all compared in upper case. A null name, getJp() or getQp()
                // throws here.
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || yjqqd.getJp().toUpperCase().startsWith(
                        filterStr.toString().toUpperCase()) || yjqqd.getQp().toUpperCase().startsWith(
                        filterStr.toString().toUpperCase())) {
                    tYjqqds.add(yjqqd);
                }
            }
        }
        // 按名称排序
        listSortByName();
        // 传入过滤后的数据
        selectGridAdapter = new SelectGridAdapter(this, tYjqqds);
        mListView.setAdapter(selectGridAdapter);
    }

    /**
     * 显示当前字母到中间
     */
    private void showToast(String letter) {
        mTextView.setText(letter);
        mTextView.setVisibility(View.VISIBLE);
        // Cancelling pending callbacks means rapid letter changes keep the overlay visible until
        // 500 ms after the last one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTextView.setVisibility(View.INVISIBLE);
            }
        }, 500);
    }

    /**
     * Keeps the list reference it is given, so getItem and the click handler read the same list
     * the adapter was built with.
     */
    class SelectGridAdapter extends BaseAdapter {
        private Context mContext;
        private List<TYjqqd> list = null;

        public SelectGridAdapter(Context mContext, List<TYjqqd> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         */
        public void updateListView(List<TYjqqd> list) {
            this.list = list;
            notifyDataSetChanged();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //1.convertView为null,创建新的实例
            if (convertView == null) {
                // The row is inflated without a parent; later binds reuse the holder stored in the
                // tag.
                convertView = View.inflate(SelectQQD.this, R.layout.item_select_qqd_list, null);
                holder = new ViewHolder();
                holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                //2.holder存储tv_index, tv_name在holder中(控件设置缓存)
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A header letter is shown only on the first row of each run of items whose getQp()
            // shares a first character. Position 0 always shows one because previousLetter stays
            // null. For example, "anqing", "anshan", "beijing" give a header "a" on row 0, none on
            // row 1 and "b" on row 2. An empty getQp() throws on charAt(0).
            String currentLetter = ((TYjqqd) getItem(position)).getQp().charAt(0) + "";
            String previousLetter = null;


            if (position != 0) {
                previousLetter = ((TYjqqd) getItem(position - 1)).getQp().charAt(0) + "";
            }

            if (TextUtils.equals(currentLetter, previousLetter)) {
                //两个item索引相同
                holder.tv_index.setVisibility(View.GONE);
            } else {
                //首个item或两个item索引不相同
                holder.tv_index.setVisibility(View.VISIBLE);
            }

            holder.tv_name.setText(((TYjqqd) getItem(position)).getQqdmc());
            holder.tv_index.setText(currentLetter);
            // The listener is set on the name text at each bind and captures this row's final
            // position.
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // RegisterPage is only named in the intent. The intent is returned through
                    // setResult and is never started.
                    Intent intentImage = new Intent(SelectQQD.this, RegisterPage.class);
                    if ("start".equals(placeFlag)){
                        //为起始地点
                        intentImage.putExtra("strQD", list.get(position).getQqdmc());
                        intentImage.putExtra("strQDId", list.get(position).getQqdId());
                        setResult(1000, intentImage);
                    }else{
                        //为终点
                        intentImage.putExtra("endZD", list.get(position).getQqdmc());
                        intentImage.putExtra("endZDId", list.get(position).getQqdId());
                        setResult(1001, intentImage);
                    }
                    SelectQQD.this.finish();
                }
            });
            return convertView;
        }


    }

    /**
     * Caches the two text views of a row so getView skips findViewById on reused rows.
     */
    class ViewHolder {
        TextView tv_index;// 首字母
        TextView tv_name;// 名称
    }

    /**
     * Sorts tYjqqds in place by getQqdmc() using a Chinese Collator, with a new Collator created
     * on each comparison. The letter headers and the letter bar assume this order keeps items with
     * the same getQp() first character together, although only names are compared.
     */
    public void listSortByName() {
        Collections.sort(tYjqqds, new Comparator<TYjqqd>() {

            @Override
            public int compare(TYjqqd o1, TYjqqd o2) {
                Collator c = Collator.getInstance(Locale.CHINESE);//在这里创建 Collator 对象
                return c.compare(o1.getQqdmc(), o2.getQqdmc());      //按中文排序

            }
        });

    }
}
