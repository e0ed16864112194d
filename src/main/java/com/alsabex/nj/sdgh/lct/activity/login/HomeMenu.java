/*
 * Home screen that shows the account's function menu as a grid and opens the matching page or
 * dialog when an entry is tapped. setupView creates the services, the adapter and the static
 * handler; initializData then loads the menu and starts ship-specific requests. loadMenu therefore
 * depends on setupView having run first. loadMenu converts the server's module codes into menu
 * codes and keeps only codes that have a label in MENU_NAME. A broadcast receiver reacts to
 * background events by redrawing the grid, opening status dialogs or checking for a new version,
 * and any screen can post what=1 to the static handler to reload the menu.
 */
package com.alsabex.nj.sdgh.lct.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.info.ShortMsgXiangQing;
import com.alsabex.nj.sdgh.lct.activity.map.MapActivity;
import com.alsabex.nj.sdgh.lct.activity.payment.OrderPage;
import com.alsabex.nj.sdgh.lct.activity.register.RegisterPage;
import com.alsabex.nj.sdgh.lct.activity.setting.SettingPage;
import com.alsabex.nj.sdgh.lct.activity.waiting.ShipWaittingTotalPage;
import com.alsabex.nj.sdgh.lct.activity.water.WaterQueryActivity;
import com.alsabex.nj.sdgh.lct.activity.wlzx.WlzxActivity;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TDxx;
import com.alsabex.nj.sdgh.lct.service.DownloadService;
import com.alsabex.nj.sdgh.lct.service.DynamicService;
import com.alsabex.nj.sdgh.lct.service.HomeMenuService;
import com.alsabex.nj.sdgh.lct.service.InfoService;
import com.alsabex.nj.sdgh.lct.service.LSQRService;
import com.alsabex.nj.sdgh.lct.service.LoginService;
import com.alsabex.nj.sdgh.lct.widget.CheckStatusDialog;
import com.alsabex.nj.sdgh.lct.widget.ShipActivateDialog;
import com.alsabex.nj.sdgh.lct.widget.ShipStatueDialog;
import com.alsabex.nj.sdgh.lct.widget.SimpleDialog;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Retrofit;

/**
 * 主菜单：按账号的功能模块显示入口
 */
public class HomeMenu extends AppBaseRetrofitActivity {
    /**
     * Maps each menu code to its grid label and also acts as the filter in loadMenu, where a code
     * with no entry here is dropped. Grid order comes from the server list, not from this map.
     */
    private static final Map<String, String> MENU_NAME = new HashMap<>();

    static {
        MENU_NAME.put(LctConstant.MENU_CODE_DZSB, "电子申报");
        MENU_NAME.put(LctConstant.MENU_CODE_DZQK, "待闸情况");
        MENU_NAME.put(LctConstant.MENU_CODE_ZFJL, "缴费记录");
        MENU_NAME.put(LctConstant.MENU_CODE_DXX, "短消息");
        MENU_NAME.put(LctConstant.MENU_CODE_THGG, "通航公告");
        MENU_NAME.put(LctConstant.MENU_CODE_SWCX, "水位查询");
        MENU_NAME.put(LctConstant.MENU_CODE_WLZX, "物流资讯");
        MENU_NAME.put(LctConstant.MENU_CODE_SZ, "设置");
        MENU_NAME.put(LctConstant.MENU_CODE_DZHDT, "电子航道图");
    }

    /**
     * 其他页面通过它刷新菜单（what=1）
     */
    private static Handler mainHandler;
    /**
     * Created from the shared Retrofit instance in setupView, so both services are null until
     * then.
     */
    private HomeMenuService homeMenuService;
    private InfoService infoService;
    /**
     * Backing list shared with menuAdapter. loadMenu refills it in place with clear and addAll
     * instead of assigning a new list, so the adapter keeps pointing at the same object.
     */
    private List<String> menuList = new ArrayList<>();
    private CommonAdapter<String> menuAdapter;
    /**
     * Holds the version prompt currently on screen so that a repeated version broadcast replaces
     * it rather than stacking a second dialog.
     */
    private AlertDialog updateDialog;

    /**
     * 后台服务的广播：新公告数量、船舶状态确认、船舶状态消息、账号停用、版本检查
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Flag "1" opens the status-check dialog. Any other flag only redraws the grid,
                // which re-reads LctConstant.THGG_NUM for the notice counter.
                case "action.updateUI":
                    if ("1".equals(intent.getStringExtra("flag"))) {
                        startActivity(new Intent(HomeMenu.this, CheckStatusDialog.class));
                    } else {
                        menuAdapter.notifyDataSetChanged();
                    }
                    break;
                case "action.shipStatue":
                    startActivity(new Intent(HomeMenu.this, ShipStatueDialog.class).putExtra("msg", intent.getStringExtra("msg")));
                    break;
                case "action.checkActivate":
                    startActivity(new Intent(HomeMenu.this, ShipActivateDialog.class));
                    break;
                case "action.checkVersion":
                    checkVersion();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the handler created in setupView. It is null before any HomeMenu has run setupView
     * and is overwritten each time one does.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the application-wide Retrofit instance instead of building a new one.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // The status bar style is applied as a side effect of supplying the layout id.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_home_menu;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void setupView() {
        homeMenuService = retrofit.create(HomeMenuService.class);
        infoService = retrofit.create(InfoService.class);
        // Handler created without an explicit Looper, so it is bound to the thread that runs
        // setupView. what == 1 triggers loadMenu and every other value is ignored.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    loadMenu();
                }
            }
        };
        GridView home_menu_grid = findViewById(R.id.home_menu_grid);
        // Adapter items are menu code strings, not labels. The visible text is looked up from
        // MENU_NAME on each bind.
        menuAdapter = new CommonAdapter<String>(this, menuList, R.layout.home_menu_item) {
            @Override
            protected void setViewHolder(View item, String code, CommonViewHolder holder) {
                holder.set(R.id.menu_name, item.findViewById(R.id.menu_name));
            }

            // Example: code MENU_CODE_THGG with THGG_NUM 3 gives the label "通航公告(3)". With 0, or
            // for any other code, only the plain name is shown.
            @Override
            protected void setObject(View item, String code, CommonViewHolder holder) {
                // 通航公告显示新公告数量
                boolean newThgg = LctConstant.MENU_CODE_THGG.equals(code) && LctConstant.THGG_NUM > 0;
                ((TextView) holder.get(R.id.menu_name)).setText(MENU_NAME.get(code) + (newThgg ? "(" + LctConstant.THGG_NUM + ")" : ""));
            }
        };
        home_menu_grid.setAdapter(menuAdapter);
        home_menu_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes menuList, the same list the adapter renders, so the tapped cell
                // and the code always match.
                openMenu(menuList.get(position));
            }
        });
        // Each action handled by the receiver's switch must be added here or it is never
        // delivered. Registration here is paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.updateUI");
        filter.addAction("action.shipStatue");
        filter.addAction("action.checkActivate");
        filter.addAction("action.checkVersion");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initializData() {
        // The menu loads in every case. The ship-type request and the two background services
        // start only when SHIP_INFO holds a cbId.
        loadMenu();
        if (LctCommon.SHIP_INFO.get("cbId") != null) {
            loadShipType(LctCommon.SHIP_INFO.get("cbId").toString());
            startService(new Intent(this, DynamicService.class));
            startService(new Intent(this, LSQRService.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registerReceiver from setupView before the base class tears the screen down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 按菜单编码打开页面
     */
    private void openMenu(String code) {
        // Codes that map to a page start that activity. THGG and DXX open dialogs instead and
        // leave page null, and unknown codes do nothing.
        Class<?> page = null;
        switch (code) {
            case LctConstant.MENU_CODE_DZQK:
                page = ShipWaittingTotalPage.class;
                break;
            case LctConstant.MENU_CODE_SWCX:
                page = WaterQueryActivity.class;
                break;
            case LctConstant.MENU_CODE_WLZX:
                page = WlzxActivity.class;
                break;
            case LctConstant.MENU_CODE_DZHDT:
                page = MapActivity.class;
                break;
            case LctConstant.MENU_CODE_DZSB:
                page = RegisterPage.class;
                break;
            case LctConstant.MENU_CODE_THGG:
                loadThgg();
                break;
            case LctConstant.MENU_CODE_DXX:
                showDxx();
                break;
            case LctConstant.MENU_CODE_SZ:
                page = SettingPage.class;
                break;
            case LctConstant.MENU_CODE_ZFJL:
                page = OrderPage.class;
                break;
            default:
                break;
        }
        if (page != null) {
            startActivity(new Intent(this, page));
        }
    }

    /**
     * 通航公告：列出公告，点击查看详情
     */
    private void loadThgg() {
        // The counter is cleared and the grid redrawn before the request is sent, so the badge
        // disappears even if the list request fails.
        LctConstant.THGG_NUM = 0;
        menuAdapter.notifyDataSetChanged();
        // Requested with an empty parameter map.
        doObservable(infoService.thggList(new HashMap<String, String>()), new BaseObserver<HttpRequst<JSONArray>>() {
            @Override
            protected String getUrl() {
                return "data/access/thggList";
            }

            @Override
            protected String getFun() {
                return "thggList";
            }

            @Override
            protected Context getActivityContext() {
                return HomeMenu.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(HomeMenu.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<JSONArray> jsonArrayHttpRequst) throws Exception {
                // A non-success code shows the server message and opens no dialog.
                if (!LctConstant.HTTP_CODE_ZERO.equals(jsonArrayHttpRequst.getCode())) {
                    ActivityUtils.show(HomeMenu.this, jsonArrayHttpRequst.getMsg());
                    return;
                }
                // Dialog rows are built in array order from each item's "ggbt". The row index
                // "which" then reads "thggId" from the same position. For example, tapping the
                // second row loads item 1's id.
                final JSONArray thggs = jsonArrayHttpRequst.getData();
                String[] titles = new String[thggs.size()];
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = thggs.getJSONObject(i).getString("ggbt");
                }
                new AlertDialog.Builder(HomeMenu.this).setTitle(MENU_NAME.get(LctConstant.MENU_CODE_THGG)).setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadThggInfo(thggs.getJSONObject(which).getString("thggId"));
                    }
                }).show();
            }
        }, "0", 3, 3);
    }

    /**
     * 通航公告详情
     */
    private void loadThggInfo(String thggId) {
        // Loads the detail of one notice by its id.
        doObservable(infoService.thggInfo(thggId), new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/access/thggInfo";
            }

            @Override
            protected String getFun() {
                return "thggInfo";
            }

            @Override
            protected Context getActivityContext() {
                return HomeMenu.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(HomeMenu.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> objectHttpRequst) throws Exception {
                if (!LctConstant.HTTP_CODE_ZERO.equals(objectHttpRequst.getCode())) {
                    ActivityUtils.show(HomeMenu.this, objectHttpRequst.getMsg());
                    return;
                }
                Intent intent = new Intent(HomeMenu.this, ShortMsgXiangQing.class);
                // The response data is serialised back into a JSON string and passed to the detail
                // page as the "DETAIL" extra.
                intent.putExtra("DETAIL", JSON.toJSONString(objectHttpRequst.getData()));
                startActivity(intent);
            }
        }, "0", 3, 3);
    }

    /**
     * 短消息：列出本船收到的消息，点击查看
     */
    private void showDxx() {
        // Messages come from the local database, not the server, matched on the CODE column
        // against the ship's cbId. String.valueOf turns a missing cbId into the text "null", which
        // is then used as the key.
        final List<TDxx> dxxes = Database.getDatabase(this, LctConstant.DB_NAME).getInfoByKey(TDxx.class, "CODE", String.valueOf(LctCommon.SHIP_INFO.get("cbId")));
        String[] titles = new String[dxxes.size()];
        for (int i = 0; i < titles.length; i++) {
            // Each row is the message title and its send time separated by two spaces.
            titles[i] = dxxes.get(i).getXxbt() + "  " + dxxes.get(i).getFssj();
        }
        new AlertDialog.Builder(this).setTitle(MENU_NAME.get(LctConstant.MENU_CODE_DXX)).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "which" indexes dxxes directly because the titles were built in the same order.
                TDxx tDxx = dxxes.get(which);
                Intent intent = new Intent(HomeMenu.this, SimpleDialog.class);
                intent.putExtra("xxId", tDxx.getXxId());
                intent.putExtra("fssj", tDxx.getFssj());
                intent.putExtra("title", tDxx.getXxbt());
                intent.putExtra("content", tDxx.getXxnr());
                startActivity(intent);
            }
        }).show();
    }

    /**
     * 获取账号的功能模块，转换为菜单编码
     */
    private void loadMenu() {
        // The account flag from SHIP_INFO is sent as a string and selects which modules the server
        // returns.
        Observable<HttpRequst<Object>> observable = homeMenuService.functionModel(String.valueOf(LctCommon.SHIP_INFO.get("flag")));
        doObservable(observable, new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/access/functionModel";
            }

            @Override
            protected String getFun() {
                return "functionModel";
            }

            @Override
            protected Context getActivityContext() {
                return HomeMenu.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(HomeMenu.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> objectHttpRequst) throws Exception {
                if (!LctConstant.HTTP_CODE_ZERO.equals(objectHttpRequst.getCode())) {
                    ActivityUtils.show(HomeMenu.this, objectHttpRequst.getMsg());
                    return;
                }
                List<String> menus = new ArrayList<>();
                // Each module code is translated through LctCommon.model when a mapping exists and
                // is otherwise used unchanged. It is kept only if MENU_NAME has a label for it, so
                // an unmapped, unknown code is silently dropped. Server order is preserved, and a
                // repeated code would appear twice.
                for (Object model : (List<?>) objectHttpRequst.getData()) {
                    // 模块编码转菜单编码，没有对应关系的编码即为菜单编码
                    String code = LctCommon.model.containsKey(model.toString()) ? LctCommon.model.get(model.toString()) : model.toString();
                    if (MENU_NAME.containsKey(code)) {
                        menus.add(code);
                    }
                }
                // The list is replaced only after a successful response, so a failed or rejected
                // request leaves the previous menu on screen.
                menuList.clear();
                menuList.addAll(menus);
                menuAdapter.notifyDataSetChanged();
            }
        }, "0", 3, 3);
    }

    /**
     * 版本检查：与登录页相同的接口和判断，有新版本时提示更新
     */
    @SuppressWarnings("unchecked")
    private void checkVersion() {
        // Uses the same update endpoint and current version value as the login page.
        doObservable(retrofit.create(LoginService.class).checkUpdate(LoginActivity.app_version), new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/access/checkUpdate";
            }

            @Override
            protected String getFun() {
                return "checkVersion";
            }

            @Override
            protected Context getActivityContext() {
                return HomeMenu.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // Errors are only passed to LctCommon.throwExce. Unlike the user-triggered
                // requests, no toast is shown.
                LctCommon.throwExce(e);
            }

            @Override
            protected void updateUI(HttpRequst<Object> objectHttpRequst) throws Exception {
                // "0007" 不用更新；"0000" 时 status 1 即时更新、2 计划更新
                if (LctConstant.HTTP_CODE_ZERO.equals(objectHttpRequst.getCode())) {
                    // The data is cast unchecked to a map. Any non-success code is ignored without
                    // telling the user.
                    showUpdate((Map<String, Object>) objectHttpRequst.getData());
                }
            }
        }, "0", 3, 3);
    }

    private void showUpdate(final Map<String, Object> version) {
        // Status "2" shows an information-only dialog with planTime. Status "1" offers a download,
        // with a "later" button only when "necessary" does not equal
        // LoginActivity.NECESSARY_UPDATE; a required update therefore leaves only the download
        // button on a non-cancelable dialog. Any other status returns without showing anything.
        String status = (String) version.get("status");
        // The earlier prompt is dismissed before the status is checked, so even a response that
        // shows nothing clears a stale dialog.
        if (updateDialog != null) {
            updateDialog.dismiss();//先把上次的提示框取消
            updateDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setMessage((String) version.get("v-desc"));
        if ("2".equals(status)) {
            builder.setTitle("软件版本计划更新（计划更新时间：" + version.get("planTime") + "）").setPositiveButton("确定", null);
        } else if ("1".equals(status)) {
            builder.setTitle("软件版本更新").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    download(version);
                }
            });
            if (!LoginActivity.NECESSARY_UPDATE.equals(version.get("necessary"))) {
                builder.setNegativeButton("下次再说", null);
            }
        } else {
            return;
        }
        updateDialog = builder.show();
    }

    /**
     * 下载地址与登录页相同：downUrl 为完整地址时直接使用，否则拼上 address
     */
    private void download(Map<String, Object> version) {
        // address is normalised to start with "/", for example "app/x.apk" becomes "/app/x.apk".
        // If downUrl is null, the URL is the Retrofit base URL plus that path. A downUrl ending in
        // ".apk" is used as is, and otherwise the path is appended to it. For example, downUrl "D"
        // with address "f.apk" gives "D/f.apk".
        String address = (String) version.get("address");
        String path = address.startsWith("/") ? address : "/" + address;
        String downUrl = (String) version.get("downUrl");
        String url = downUrl == null ? retrofit.baseUrl() + path : downUrl.endsWith(".apk") ? downUrl : downUrl + path;
        // Shows the update progress dialog, then hands the URL and a fixed apk file name to
        // DownloadService.
        ActivityUtils.showProgressDialogUpdate(this);
        startService(new Intent(this, DownloadService.class).putExtra("app_url", url).putExtra("apk_name", "LCTCode.apk")
                .putExtra("name", "LCTCode").putExtra("app_name", getString(R.string.app_name)));
    }

    /**
     * 获取船舶登记类型
     */
    private void loadShipType(String cbId) {
        // Fetches the ship's registration type for the given cbId.
        doObservable(homeMenuService.cbzt(cbId), new BaseObserver<HttpRequst<Map<String, Object>>>() {
            @Override
            protected String getUrl() {
                return "data/access/cbzt";
            }

            @Override
            protected String getFun() {
                return "cbzt";
            }

            @Override
            protected Context getActivityContext() {
                return HomeMenu.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
            }

            @Override
            protected void updateUI(HttpRequst<Map<String, Object>> mapHttpRequst) throws Exception {
                // CBDJ_TYPE_SHIP changes only on success with a non-null "cbdjlx", otherwise it
                // keeps whatever value it already had.
                if (LctConstant.HTTP_CODE_ZERO.equals(mapHttpRequst.getCode()) && mapHttpRequst.getData().get("cbdjlx") != null) {
                    LctCommon.CBDJ_TYPE_SHIP = mapHttpRequst.getData().get("cbdjlx").toString();
                }
            }
        }, "0", 3, 3);
    }
}
