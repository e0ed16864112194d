/*
 * Shows one message passed in the Intent extras, marks matching local records as read, and reports
 * each newly read record to the server. setupView sets up the service, the views, the button and
 * the Intent, and initializData then reads the ship id and opens the "LCT_DATA" database.
 * initMessage fills in the title, send time and HTML content, then changes each matching row with
 * state "0" to "1". For each such row, saveRead posts the message id and ship id through
 * InfoService. The complete button opens DdxxActivity and finishes this screen.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.info.DdxxActivity;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TDxx;
import com.alsabex.nj.sdgh.lct.service.InfoService;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * description：调度信息
 */
public class DdxxDialog extends AppBaseRetrofitActivity {
    private static final String TAG = "DdxxDialog";
    private static final int SVAE_READ = 0x108;//调度信已读消息

    //模块
    private Database database;

    //参数
    private Intent intent;
    private String shipId;

    //service
    private InfoService infoService;

    //View
    private TextView messageTitle;
    private TextView sendTime;
    private TextView messageContent;
    private TextView btnComplete;

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ddxx_dialog;
    }

    @Override
    protected void setupView() {
        infoService = retrofit.create(InfoService.class);
        // An empty BitmapDrawable replaces the window's default background behind the dialog
        // layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        messageTitle = (TextView) findViewById(R.id.message_title);
        sendTime = (TextView) findViewById(R.id.message_send_time);
        messageContent = (TextView) findViewById(R.id.message_content);
        btnComplete = (TextView) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DdxxDialog.this, DdxxActivity.class);
                startActivity(intent);
                // The scheduling screen is started first, then this activity is finished by class
                // name through ActivityManager.
                ActivityManager.finishActivityByName(DdxxDialog.class.getName());
            }
        });
        intent = getIntent();
    }

    @Override
    protected void initializData() {
        database = Database.getDatabase(this, "LCT_DATA");
        // String.valueOf turns a missing "cbId" into the text "null" instead of throwing, and that
        // text is then sent to the server.
        shipId = String.valueOf(LctCommon.SHIP_INFO.get("cbId"));
        initMessage();
    }

    private void initMessage(){
        messageTitle.setText(intent.getStringExtra("title"));
        sendTime.setText(intent.getStringExtra("fssj"));
        messageContent.setText(Html.fromHtml(intent.getStringExtra("content")));
        String messageId= intent.getStringExtra("xxId");
        // The lookup may return zero or several rows for one message id; each is checked on its
        // own.
        List<TDxx> tDxxes = database.getInfoByKey(TDxx.class, "XXID", messageId);
        for (TDxx tDxx: tDxxes) {
            // Only rows still at "0" are changed and reported, so opening the same message again
            // sends nothing.
            if (tDxx.getState().equals("0")) {
                tDxx.setState("1");
                //更新已读
                database.updateInfo(tDxx);
                // The local row is saved as read before the server call, and a failed call does
                // not undo it.
                saveRead(tDxx.getXxId());
            }
        }
    }


    private void saveRead(String xxId) {
        // The request body has exactly two keys, the message id and the ship id.
        Map<String, String> map = new HashMap<>();
        map.put("xxId", xxId);
        map.put("cbId", shipId);

        Observable<HttpRequst<String>> observable = infoService.saveDxxDetailByDxxId(map);
        BaseObserver<HttpRequst<String>> observer = new BaseObserver<HttpRequst<String>>() {

            @Override
            protected String getUrl() {
                return "data/dzsb/saveDxxDetailByDxxId";
            }

            @Override
            protected String getFun() {
                return "saveRead";
            }

            @Override
            protected Context getActivityContext() {
                return DdxxDialog.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // Errors go to LctCommon.throwExce and then show a generic error toast.
                LctCommon.throwExce(e);
                ActivityUtils.show(DdxxDialog.this, DdxxDialog.this.getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<String> stringHttpRequst) throws Exception {
                String code = stringHttpRequst.getCode();
                String msg = stringHttpRequst.getMsg();
                // Any code other than "0000" shows the server's own message text.
                if (!"0000".equals(code)) {
                    ActivityUtils.show(DdxxDialog.this.getApplicationContext(), msg);
                }
            }
        };

        // The request runs on the io scheduler and the observer is called back on the main thread,
        // so its toasts can run directly.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

}
