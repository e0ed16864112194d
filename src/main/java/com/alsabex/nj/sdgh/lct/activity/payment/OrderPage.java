/*
 * Lists the ship's gate-fee orders and leads the user from a chosen order to the pay page.
 * initializData builds a paged adapter and requests page 1 of 10 rows. queryOrderData passes a
 * "0000" response to initListView, which turns each JSON row into a TOrder through formatter and
 * the orderEnum keys. A tap on a row, or the adapter's callback once it confirms the order is
 * still unpaid, calls viewDetails, which fetches the details and opens OrderPayPage. The static
 * clickTimes blocks repeated taps until a failure or onResume clears it, and the static MyHander
 * lets other screens ask for a full reload.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.adapter.OrderListViewAdapter;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TOrder;
import com.alsabex.nj.sdgh.lct.service.OrderService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * @ClassName:OrderPage
 * @Function：闸费缴纳订单列表
 */
public class OrderPage extends AppBaseRetrofitActivity {
    /**
     * Serves as the request code for OrderPayPage and as the message what that MyHander answers
     * with a reload; the same value 1 does both jobs.
     */
    public final static int NOTICE_ORDER_PAGE_UPDATE = 1;
    private static final String TAG = "OrderPage";
    /**
     * Static, so its value outlives this instance and is shared with any other OrderPage: 0 lets a
     * tap open an order, 1 means a details request is running or the pay page is open.
     */
    private static int clickTimes = 0;
    private OrderService orderService;
    private ListView listView;
    private OrderListViewAdapter orderListViewAdapter;
    /**
     * Created once in setupView and reused for every order, so each launch overwrites the data and
     * order extras of the previous one.
     */
    private Intent intentPayPage = null;
    /**
     * Set in setupView; before that getMainHandler returns null, and afterwards it points to the
     * most recently set up OrderPage.
     */
    private static MyHander myHander;

    /**
     * Other screens post NOTICE_ORDER_PAGE_UPDATE to this handler to reload the list.
     */
    public static Handler getMainHandler() {
        return myHander;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the pay page the guard set by viewDetails is lifted, so another order can
        // be opened.
        clickTimes = 0;
    }

    @Override
    protected Retrofit setupRetrofit(){
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_order_page;
    }

    @Override
    protected void initializData() {
        // type comes from the starting intent: "0" and "2" close any open ZfView, and "2" also
        // shows the failed-payment dialog; MyHander removes it before a reload so neither step
        // repeats.
        String type = getIntent().getStringExtra("type");
        Log.d(TAG, "initializData: type=" + type);
        if (type != null) {
            if (type.equals("0") || type.equals("2")) {
                ActivityManager.finishActivityByName(ZfView.class.getName());
            }
            if (type.equals("2"))
                showPayDialog();
        }
        // The adapter is built only once. A later reload through the handler reuses it, and its
        // first page replaces the rows (see initListView).
        if (orderListViewAdapter == null) {
            orderListViewAdapter = new OrderListViewAdapter(mContext) {
                @Override
                protected void loadData(int page, int pageSize) {
                    Bundle bundle = new Bundle();
                    Map<String,String> params = new HashMap<String,String>();
                    // Every list request filters by the same cbId from LctCommon.SHIP_INFO; page
                    // and pageSize from the adapter become the n and s fields.
                    params.put("cbId", LctCommon.SHIP_INFO.get("cbId").toString());
                    params.put("n", String.valueOf(page));
                    params.put("s", String.valueOf(pageSize));
                    queryOrderData(params);
                    // Each load lifts the tap guard again.
                    clickTimes = 0;
                }

                @Override
                protected void callback(final TOrder order) {
                    // Ignored while a details request or the pay page holds the guard.
                    if (clickTimes == 0) {
                        // 点击回调方法
                        // 通过接口验证是否已被支付
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("cbId", LctCommon.SHIP_INFO.get("cbId").toString());
                        // As many orders as the list holds are checked, so an order from a later
                        // page is found too.
                        params.put("n", "1");
                        params.put("s", String.valueOf(getCount()));
                        Observable<HttpRequst<String>> observable = orderService.getZfjnListByCbId(params);
                        BaseObserver<HttpRequst<String>> httpObserver = new BaseObserver<HttpRequst<String>>() {
                            @Override
                            protected String getUrl() {
                                return "data/dzsb/getZfjnListByCbId";
                            }

                            @Override
                            protected String getFun() {
                                return "queryOrderData";
                            }

                            @Override
                            protected Context getActivityContext() {
                                return OrderPage.this;
                            }


                            @Override
                            protected void handleException(ApiException e) {
                                LctCommon.throwExce(e);
                                ActivityUtils.show(OrderPage.this, getString(R.string.error));
                            }
                            @Override
                            protected void updateUI(HttpRequst<String> value) throws Exception {
                                String code = value.getCode();
                                String msg = value.getMsg();
                                String response = value.getData();
                                JSONObject jsonObject = JSON.parseObject(response);
                                if (jsonObject != null && !jsonObject.isEmpty()) {
                                    JSONArray dataArray = jsonObject.getJSONArray("result");
                                    int currpage = jsonObject.getInteger("currpage");
                                    // An empty or missing result only ends the adapter's loading
                                    // state, with no message to the user.
                                    if (dataArray != null && !dataArray.isEmpty()) {
                                        boolean isFind = false;
                                        for (int index = 0; index < dataArray.size(); index++) {
                                            JSONObject object = dataArray.getJSONObject(index);
                                            TOrder item = formatter(object);
                                            // The tapped order counts as payable only if a row
                                            // with the same order number still has status "0"; a
                                            // row without sfjf also reads as "0" through the
                                            // STATUS default.
                                            if (item.getOrderNo().equals(order.getOrderNo()) &&
                                                    "0".equals(item.getStatus())) {
                                                isFind = true;
                                                break;
                                            }
                                        }
                                        // On a match the details flow runs as for a direct tap;
                                        // otherwise the order is reported paid, a waiting
                                        // PayWaittingPage is closed and this list finishes itself.
                                        if (isFind) {
                                            viewDetails(order);
                                        } else {
                                            Log.d(TAG, "updateUI: 已经付款...");
                                            ActivityUtils.show(OrderPage.this,"已经付款!");
                                            if(PayWaittingPage.instance!=null)
                                                PayWaittingPage.instance.finish();
                                            // Finishing by class name closes this page after the
                                            // paid notice.
                                            ActivityManager.finishActivityByName(OrderPage.class.getName());
                                        }
                                    } else
                                        orderListViewAdapter.complete();
                                } else
                                    orderListViewAdapter.complete();
                            }
                        };
                        OrderPage.this.doObservable(observable,httpObserver,"0",3,3);
                    }
                }

            };
        }
        // The first load always asks for page 1 with 10 rows, the same size initListView passes to
        // setPage; any exception while building the parameters or starting the request is printed
        // and the list keeps its current rows.
        try {
            Map<String,String> params = new HashMap<String,String>();
            params.put("cbId", LctCommon.SHIP_INFO.get("cbId").toString());
            params.put("n", "1");
            params.put("s", "10");
            queryOrderData(params);
            clickTimes = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user the payment failed because the order was already paid or deleted; the single
     * OK button only closes the dialog.
     */
    private void showPayDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("缴费失败!\n失败原因：此订单已支付或已被删除!")
                .setPositiveButton("确定", null)
                .setNegativeButton(null, null)
                .create();
        dialog.show();
    }

    /**
     * Results from OrderPayPage are not read here; the list reloads only through MyHander.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void setupView() {
        // initializData and every request use orderService, so this must run before them.
        orderService =  retrofit.create(OrderService.class);
        // Replaced on each setupView, so the static handler targets the newest instance.
        myHander = new MyHander();
        if (intentPayPage == null)
            intentPayPage = new Intent(this, OrderPayPage.class);
        NavigationBar navBar = (NavigationBar) findViewById(R.id.order_navbar);
        navBar.setTitle("闸费缴纳");
        listView = (ListView) findViewById(R.id.order_listview_id);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: first visible 0 and last visible 7 give num 8; with 5 rows
                    // everything fits and loading completes, with 10 rows the next page is
                    // requested once row index 9 is the last visible one.
                    int num = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;//当前显示条数
                    if (orderListViewAdapter.getCount() <= num) {
                        orderListViewAdapter.complete();
                    } else {
                        if (view.getLastVisiblePosition() == orderListViewAdapter.getCount() - 1) {
                            orderListViewAdapter.doLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        //列表内容管理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                TOrder order = (TOrder) orderListViewAdapter.getItem(position);
                // Only rows with status "1" open directly; tapping any other row just clears the
                // guard.
                if ("1".equals(order.getStatus())) {
                    if (clickTimes == 0) {
                        Log.d(TAG, "onItemClick: order="+order.toString());
                        viewDetails(order);
                    }
                } else
                    clickTimes = 0;
            }
        });
    }
    /**
     * Parses one page of the list response; currpage from the server is handed back to the adapter
     * with a fixed size of 10, which must match the s the requests send.
     */
    private void initListView(String response) {
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject != null && !jsonObject.isEmpty()) {
            JSONArray dataArray = jsonObject.getJSONArray("result");
            int currpage = jsonObject.getInteger("currpage");
            // The first page starts the list again, so a reload does not add to the old rows.
            if (currpage == 1)
                orderListViewAdapter.clear();
            if (dataArray != null && !dataArray.isEmpty()) {
                Log.d(TAG, "initListView:  dataArray.size()="+ dataArray.size());
                for (int i = 0; i < dataArray.size(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    orderListViewAdapter.addItem(formatter(object));
                }
                // Dynamic loading is switched on only after a non-empty page; an empty page calls
                // complete instead, as the scroll listener does when all rows fit.
                orderListViewAdapter.setDynamicLoadingData(true).setPage(currpage, 10);
            } else
                orderListViewAdapter.complete();
        } else
            orderListViewAdapter.complete();
        // The adapter is attached on the first response only; later responses just refresh the
        // rows.
        if (listView.getAdapter() == null)
            listView.setAdapter(orderListViewAdapter);
        else
            orderListViewAdapter.notifyDataSetChanged();
    }

    /**
     * The guard blocks a second call until the response comes back: a failed response clears it,
     * and so does onResume after the pay page.
     */
    private synchronized void viewDetails(final TOrder order) {
        if (clickTimes == 0) {
            clickTimes++;
            //加载数据
            loadOrderDetails(order.getId(),order);
        }
    }

    /**
     * Maps each TOrder field to its JSON key; a dotted key such as cbdj.djczsj is looked up as one
     * literal key, not as a nested path.
     */
    private static enum orderEnum {
        PJID("cbjfpjId"),
        ORDERNO("ddlsh"),
        PAYEE("czs"),
        PAYEENAME("czsmc"),
        PAYEENAME_SIMPLE("orgSimpleName"),
        AMOUNT("sfje"),
        STATUS("sfjf","0"),
        CREATETIME("cbdj.djczsj"),
        PAYTIME("cbdj.jfczsj"),
        REMARKS("djh");

        private String key = null;
        /**
         * Returned when the key is absent; only STATUS overrides it, with "0".
         */
        private String defaultValue = "";

        orderEnum(String key) {
            this.key = key;
        }

        orderEnum(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String value(JSONObject obj) {
            // A key that is present with a null value gives null, not the default.
            return obj.containsKey(key) ? obj.getString(key) : defaultValue;
        }
    }

    /**
     * Builds a TOrder from one result row: missing fields become empty strings, status becomes
     * "0", and the type is fixed.
     */
    private static TOrder formatter(JSONObject source) {
        TOrder target = new TOrder();
        target.setId(orderEnum.PJID.value(source));
        target.setOrderNo(orderEnum.ORDERNO.value(source));
        target.setAmount(orderEnum.AMOUNT.value(source));
        target.setCreateTime(orderEnum.CREATETIME.value(source));
        target.setPayeeId(orderEnum.PAYEE.value(source));
        target.setPayeeName(orderEnum.PAYEENAME.value(source));
        target.setRemarks(orderEnum.REMARKS.value(source));
        target.setStatus(orderEnum.STATUS.value(source));
        target.setType("过闸费"); //类型，写死的值
        return target;
    }

    /**
     * Fetches one page of orders; on code "0000" the data string goes to initListView, otherwise
     * the data string itself is shown as the message.
     */
    private void queryOrderData(Map<String,String> map) {
        Observable<HttpRequst<String>> observable = orderService.getZfjnListByCbId(map);
        BaseObserver<HttpRequst<String>> httpObserver = new BaseObserver<HttpRequst<String>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/getZfjnListByCbId";
            }

            @Override
            protected String getFun() {
                return "queryOrderData";
            }

            @Override
            protected Context getActivityContext() {
                return OrderPage.this;
            }
            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(OrderPage.this, getString(R.string.error));
            }
            @Override
            protected void updateUI(HttpRequst<String> value) throws Exception {
                String code = value.getCode();
                String msg = value.getMsg();
                String data = value.getData();
                Log.d(TAG, "updateUI: data="+data);
                if("0000".equals(code))
                    initListView(data);
                else{
                    ActivityUtils.show(OrderPage.this,data);
                }
            }
        };
        doObservable(observable,httpObserver,"0",3,3);
    }

    /**
     * Fetches one order's details by its cbjfpjId value and, on code "0000", starts OrderPayPage
     * with the raw data string and the TOrder as extras; an error code or a failed request resets
     * clickTimes so the user can tap again.
     */
    private void loadOrderDetails(String orderId, final TOrder order) {
        Map<String,String> map = new HashMap<String,String>();
        map.put("zfjnId",orderId);
        Observable<HttpRequst<Object>> httpRequstObservable = orderService.getZfjnByZfjnId(map);
        Log.d(TAG, "loadOrderDetails: orderId="+orderId);
        Log.d(TAG, "loadOrderDetails: observable="+httpRequstObservable);
        BaseObserver<HttpRequst<Object>> httpObserver = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/getZfjnByZfjnId";
            }

            @Override
            protected String getFun() {
                return "loadOrderDetails";
            }

            @Override
            protected Context getActivityContext() {
                return OrderPage.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(OrderPage.this, getString(R.string.error));
                clickTimes = 0;
            }

            @Override
            protected void updateUI(HttpRequst<Object> value) throws Exception {
                String code = value.getCode();
                String msg = value.getMsg();
                // The cast throws if the data is not a String, so the service must deliver it as
                // JSON text.
                String response = (String) value.getData();

                JSONObject jsonObject = JSON.parseObject(response);
                Log.d(TAG, "updateUI: code="+code);
                Log.d(TAG, "updateUI: msg="+msg);
                Log.d(TAG, "updateUI: data="+response);
                if("0000".equals(code)){
                    intentPayPage.putExtra("data",response);
                    intentPayPage.putExtra("order",order);
                    // The guard stays set while OrderPayPage is open; onResume clears it on
                    // return.
                    startActivityForResult(intentPayPage,NOTICE_ORDER_PAGE_UPDATE);
                }else{
                    ActivityUtils.show(OrderPage.this,msg);
                    clickTimes = 0;
                }
            }
        };
        doObservable(httpRequstObservable,httpObserver,"0",3,3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Bound to the looper of the thread that created it in setupView.
     */
    public class MyHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reruns the full initial load. Its first page replaces the rows of the adapter.
                // The opening type was handled once already.
                case NOTICE_ORDER_PAGE_UPDATE:
                    getIntent().removeExtra("type");
                    initializData();
                    break;
            }
        }
    }

}
