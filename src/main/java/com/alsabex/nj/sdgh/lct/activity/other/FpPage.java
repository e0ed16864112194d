/*
 * Lists the TFp records stored in the local "LCT_DATA" database whose CODE is "CODE_FP", and lets
 * the user add, edit or delete them through dialogs. Each change goes first to the server through
 * OtherService.saveBill from saveFp. Only a reply code of "0000" makes saveFp change the local
 * record, after which updateAdapter re-reads the list on the main thread and shows a message. When
 * the page is opened with type "0", tapping a row returns that row's id and title to the caller
 * with result code 1000 and closes the page.
 */
package com.alsabex.nj.sdgh.lct.activity.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.payment.OrderPayPage;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TFp;
import com.alsabex.nj.sdgh.lct.service.OtherService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class FpPage extends AppBaseRetrofitActivity {
    private TextView btn;
    private ListView listView;
    /**
     * Taken from the launching intent's "type" extra; "0" switches row taps into pick-and-return
     * mode, and any other value leaves taps without effect.
     */
    private String type;
    private NavigationBar navBar;
    private OtherService otherService;
    private Database database;
    private CommonAdapter<TFp> commonAdapter;
    /**
     * Used as the result data carrier for setResult; it is built once in initializData and reused
     * on each pick.
     */
    private Intent registerPage = null;

    @Override
    protected Retrofit setupRetrofit() {
        LctApplication application=(LctApplication)getApplication();
        return application.retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_fp_page;
    }

    @Override
    protected void setupView() {
        navBar = (NavigationBar) findViewById(R.id.order_navbar);
        btn = (TextView) findViewById(R.id.fp_btn_add);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty bundle carries no "id", so the confirm button in the dialog takes the
                // create path rather than the update path.
                showFpConfirm(new Bundle());
            }
        });

        listView = (ListView) findViewById(R.id.order_listview_id);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // type is set in initializData, so this listener relies on that having run before
                // any tap.
                if (type.equals("0")) {
                    // Both values are read back from the row's TextViews, so they are whatever
                    // setObject last wrote there: the record id and its fpmc text.
                    registerPage.putExtra("fpId", ((TextView) view.findViewById(R.id.fp_id)).getText());
                    registerPage.putExtra("fpTitle", ((TextView) view.findViewById(R.id.order_type)).getText());
                    setResult(1000, registerPage);
                    finish();
                }

            }
        });
    }

    @Override
    protected void initializData() {

        database=Database.getDatabase(this,"LCT_DATA");
        otherService=this.retrofit.create(OtherService.class);
        // The intent has to carry a "type" extra, because it is compared with equals straight
        // away.
        type = getIntent().getStringExtra("type");
        if(type.equals("0")) {
            navBar.setTitle(R.string.get_fp);
        }else{
            navBar.setTitle(R.string.get_fp_gl);
        }
        if(registerPage == null){
            registerPage = new Intent(this,OrderPayPage.class);
        }

        // The same CODE = "CODE_FP" query is repeated in updateAdapter, and new records are given
        // this code before saving, so they show up here.
        List<TFp> tFps = database.getInfoByKey(TFp.class,"CODE","CODE_FP");
        commonAdapter = new CommonAdapter<TFp>(this,tFps,R.layout.activity_fp_page_list_item) {
            @Override
            protected void setViewHolder(View child, TFp data, CommonViewHolder commonViewHolder) {
                TextView fp_id = (TextView) child.findViewById(R.id.fp_id);
                commonViewHolder.set(R.id.fp_id,fp_id);

                TextView order_type = (TextView) child.findViewById(R.id.order_type);
                commonViewHolder.set(R.id.order_type,order_type);

                TextView fp_name = (TextView) child.findViewById(R.id.fp_name);
                commonViewHolder.set(R.id.fp_name,fp_name);

                TextView fp_remarks = (TextView) child.findViewById(R.id.fp_remarks);
                commonViewHolder.set(R.id.fp_remarks,fp_remarks);

                ImageView update = (ImageView) child.findViewById(R.id.update);
                commonViewHolder.set(R.id.update,update);

                ImageView delete = (ImageView) child.findViewById(R.id.delete);
                commonViewHolder.set(R.id.delete,delete);
            }

            @Override
            protected void setObject(View child, TFp data, CommonViewHolder commonViewHolder) {
                final TextView fp_id = (TextView) commonViewHolder.get(R.id.fp_id);
                // The id is written as text because the row click, edit and delete handlers all
                // read it back from this TextView as the key.
                fp_id.setText(String.valueOf(data.getId()));

                final TextView order_type = (TextView) commonViewHolder.get(R.id.order_type);
                order_type.setText(data.getFpmc());

                final TextView fp_name = (TextView) commonViewHolder.get(R.id.fp_name);
                fp_name.setText(data.getDwmc());

                final TextView fp_remarks = (TextView) commonViewHolder.get(R.id.fp_remarks);
                fp_remarks.setText(data.getNsrsbh());

                ImageView update = (ImageView) commonViewHolder.get(R.id.update);
                ImageView delete = (ImageView) commonViewHolder.get(R.id.delete);

                // 修改
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id",fp_id.getText().toString());
                        bundle.putString("fpmc",order_type.getText().toString());
                        bundle.putString("gldw",fp_name.getText().toString());
                        bundle.putString("nsrsbm",fp_remarks.getText().toString());
                        showFpConfirm(bundle);
                    }
                });

                // 删除
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the id text on; the record itself is loaded from the database
                        // only when deletion is confirmed.
                        showQXSBConfirm(fp_id.getText().toString());
                    }
                });

            }
        };

        listView.setAdapter(commonAdapter);
    }

    // 校验输入
    private boolean check(Bundle bundle) {
        // Returns true only when both "title" and "name" pass CommonUtils.isNull. It shows a
        // message for the first field that fails, and "remark" is never checked.
        boolean result = false;
        if(CommonUtils.isNull(bundle.getString("title"))){
            ActivityUtils.show(this,"请输入发票标题");
        }else if(CommonUtils.isNull(bundle.getString("name"))){
            ActivityUtils.show(this,"请输入单位名称");
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Asks for confirmation before a delete. The cancel text and the close image button only
     * dismiss the dialog, while the confirm text starts the server delete.
     */
    private void showQXSBConfirm(final String id) {
        // 定义Builder对象，当前打开的Activity
        final Dialog builder = new Dialog(this);
        // 去掉标题栏
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.show();
        // 自定义dialog界面
        View viewDialog = LayoutInflater.from(getApplicationContext())
                .inflate(
                        R.layout.activity_zdy_dialog, null);

        // 把自定义的布局设置给dialog
        builder.setContentView(viewDialog);

        // 取消按钮（中间的按钮）
        TextView textViewa = (TextView) viewDialog.findViewById(R.id.gzsb_top_cancel);
        textViewa.setText(getString(R.string.login_btn_fb_cancel));
        textViewa.setOnClickListener(new View.OnClickListener() { // 设置监听
            public void onClick(View arg0) {// 实现监听，点击事件
                builder.dismiss(); // 消失
            }
        });

        ImageButton del = (ImageButton) viewDialog.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        // 确定按钮
        TextView textViewb = (TextView) viewDialog.findViewById(R.id.gzsb_top_queding);
        textViewb.setText(getString(R.string.login_btn_fb_ok));
        textViewb.setOnClickListener(new View.OnClickListener() { // 设置监听
            public void onClick(View arg0) {// 实现监听，点击事件

                builder.dismiss(); // 消失
                // The server request is built from the stored record's zjId. scFlag "1" goes along
                // with it, and the row is removed locally only after the server answers "0000".
                TFp tFp = database.getInfoById(TFp.class,id);
                Map<String,String> map = new HashMap<>();
                map.put("zjId",tFp.getZjId());
                map.put("scFlag","1");
                saveFp(map,"delete",tFp);
            }
        });
    }


    /**
     * Shares one dialog between create and edit. The fields are prefilled from the bundle, and on
     * confirm the entered text is written back into that same bundle under "title", "name" and
     * "remark". Whether an "id" key exists decides between a new record and an update.
     */
    private void showFpConfirm(final Bundle bundle) {
        // 定义Builder对象，当前打开的Activity
        final Dialog builder = new Dialog(this,R.style.dialog_win_style);
        // 去掉标题栏
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.show();
        // 自定义dialog界面
        View viewDialog = LayoutInflater.from(getApplicationContext())
                .inflate(
                        R.layout.activity_fp_dialog, null);

        // 把自定义的布局设置给dialog
        builder.setContentView(viewDialog);

        final EditText fpmc = (EditText) viewDialog.findViewById(R.id.fpmc_add_edit);
        // A missing key gives an empty field, so the add dialog opens blank.
        fpmc.setText(bundle.get("fpmc")==null?"":bundle.get("fpmc").toString());
        // Only a hardware Enter key event is consumed, with a message. IME actions arrive with a
        // null event and fall through to default handling by returning false. The next two fields
        // use the same listener.
        fpmc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if(keyEvent != null && keyEvent.getKeyCode()== KeyEvent.KEYCODE_ENTER){
                    ActivityUtils.show(FpPage.this,"不可输入换行符");
                    result = true;
                }
                return result;
            }
        });

        final EditText gldw = (EditText) viewDialog.findViewById(R.id.fpmc_gldw_add_edit);
        gldw.setText(bundle.get("gldw")==null?"":bundle.get("gldw").toString());
        gldw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if(keyEvent != null && keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER){
                    ActivityUtils.show(FpPage.this,"不可输入换行符");
                    result = true;
                }
                return result;
            }
        });

        final EditText nsrsbm = (EditText) viewDialog.findViewById(R.id.fp_nsrsbm_add_edit);
        nsrsbm.setText(bundle.get("nsrsbm")==null?"":bundle.get("nsrsbm").toString());
        nsrsbm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if(keyEvent != null && keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER){
                    ActivityUtils.show(FpPage.this,"不可输入换行符");
                    result = true;
                }
                return result;
            }
        });

        // 中间的按钮,取消
        TextView textViewa = (TextView) viewDialog.findViewById(R.id.cancel);
        textViewa.setOnClickListener(new View.OnClickListener() { // 设置监听
            public void onClick(View arg0) {// 实现监听，点击事件
                builder.dismiss(); // 消失
            }
        });

        // 确定按钮
        TextView textViewb = (TextView) viewDialog.findViewById(R.id.queding);
        textViewb.setOnClickListener(new View.OnClickListener() { // 设置监听
            public void onClick(View arg0) {// 实现监听，点击事件
                bundle.putString("title",fpmc.getText().toString());
                bundle.putString("name",gldw.getText().toString());
                bundle.putString("remark",nsrsbm.getText().toString());
                // When validation fails the dialog stays open, so the user can correct the input
                // without retyping everything.
                if(check(bundle)){
                    builder.dismiss(); // 消失
                    if(bundle.get("id") == null){
                        Map<String,String> map = new HashMap<>();
                        TFp tFp = new TFp();
                        map.put("fpmc",bundle.getString("title"));
                        tFp.setFpmc(bundle.getString("title"));

                        map.put("dwmc",bundle.getString("name"));
                        tFp.setDwmc(bundle.getString("name"));

                        map.put("nsrsbh",bundle.getString("remark"));
                        tFp.setNsrsbh(bundle.getString("remark"));

                        // This code is what the list query filters on; without it a saved record
                        // would not appear after refresh.
                        tFp.setCode("CODE_FP");

                        // LctCommon.SHIP_INFO must already hold "cbId" and "cmch", because
                        // toString is called on both values. The edit branch below needs them too.
                        map.put("cbId",LctCommon.SHIP_INFO.get("cbId").toString());
                        map.put("cmch",LctCommon.SHIP_INFO.get("cmch").toString());
                        // The new TFp has no zjId yet; saveFp fills it in from the server's reply
                        // data before storing it.
                        saveFp(map,"save",tFp);
                    }else{
                        Map<String,String> map = new HashMap<>();
                        // The edit starts from the stored record, so fields not shown in the
                        // dialog keep their values when it is written back.
                        TFp tFp = database.getInfoById(TFp.class,bundle.getString("id"));
                        map.put("zjId",tFp.getZjId());
                        map.put("fpmc",bundle.getString("title"));
                        tFp.setFpmc(bundle.getString("title"));

                        map.put("dwmc",bundle.getString("name"));
                        tFp.setDwmc(bundle.getString("name"));

                        map.put("nsrsbh",bundle.getString("remark"));
                        tFp.setNsrsbh(bundle.getString("remark"));

                        tFp.setCode("CODE_FP");

                        map.put("cbId",LctCommon.SHIP_INFO.get("cbId").toString());
                        map.put("cmch",LctCommon.SHIP_INFO.get("cmch").toString());
                        saveFp(map,"update",tFp);
                    }
                }
            }
        });
    }

    /**
     * All three actions go through the same saveBill request, and type only chooses what happens
     * locally once the reply arrives. tFp is the object that is deleted, updated or saved on
     * success.
     */
    private void saveFp(Map<String,String> map,final String type,final TFp tFp) {
        Observable<HttpRequst<String>> observable=otherService.saveBill(map);
        BaseObserver<HttpRequst<String>> observer=new BaseObserver<HttpRequst<String>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/saveBill";
            }

            @Override
            protected String getFun() {
                return "deleteFp";
            }

            @Override
            protected Context getActivityContext() {
                return FpPage.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // On an exception nothing is written locally, so the list and the database stay as
                // they were before the attempt.
                LctCommon.throwExce(e);
                ActivityUtils.show(FpPage.this,FpPage.this.getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<String> stringHttpRequst) throws Exception {
                String code = stringHttpRequst.getCode();
                String data = stringHttpRequst.getData();
                // The constant is compared first, so a null code falls into the failure branch
                // instead of throwing.
                if("0000".equals(code)){
                    String msg = "";
                    if("delete".equals(type)){
                        database.deleteInfo(tFp);
                        msg = "发票删除成功";
                    }else if("update".equals(type)){
                        // For update and save, the reply's data string becomes the record's zjId,
                        // which later edits and deletes send back to the server.
                        tFp.setZjId(data);
                        database.updateInfo(tFp);
                        msg = "发票修改成功";
                    }else{
                        tFp.setZjId(data);
                        database.saveInfo(tFp);
                        msg = "发票保存成功";
                    }
                    updateAdapter(msg);
                }else{
                    // The failure message is chosen by type as well. The local record is left
                    // untouched, so it matches what the server reported.
                    String msg = "";
                    if("delete".equals(type)){
                        msg = "发票删除失败";
                    }else if("update".equals(type)){
                        msg = "发票修改失败";
                    }else{
                        msg = "发票保存失败";
                    }
                    ActivityUtils.show(FpPage.this,msg);
                }
            }
        };
        doObservable(observable,observer,"0",3,3);
    }

    /**
     * Emits a single empty string, subscribed on the io scheduler and observed on the main thread.
     * updateUI therefore re-queries the database and refreshes the adapter on the main thread,
     * after the current work has finished.
     */
    private void updateAdapter(final String msg) {
        BaseObserver<String> observer=new BaseObserver<String>() {

            @Override
            protected String getUrl() {
                return null;
            }

            @Override
            protected String getFun() {
                return "backgroudTask";
            }

            @Override
            protected Context getActivityContext() {
                return FpPage.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // Unlike the saveFp observer, this one dismisses the progress dialog before
                // reporting the error.
                ActivityUtils.dismissProgressDialog();
                LctCommon.throwExce(e);
                ActivityUtils.show(FpPage.this,FpPage.this.getString(R.string.error));
            }

            @Override
            protected void updateUI(String s) throws Exception {
                // The whole list is re-read rather than patched, so one path covers rows that were
                // added, changed or removed.
                List<TFp> tFps = database.getInfoByKey(TFp.class,"CODE","CODE_FP");
                commonAdapter.setListData(tFps);
                commonAdapter.notifyDataSetChanged();
                ActivityUtils.show(FpPage.this,msg);
            }
        };
        Observable<String> observable=Observable.just("");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
