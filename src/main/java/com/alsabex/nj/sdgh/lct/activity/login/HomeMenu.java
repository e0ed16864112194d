package com.alsabex.nj.sdgh.lct.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.setting.SettingPage;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.service.HomeMenuService;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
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
    private HomeMenuService homeMenuService;
    private List<String> menuList = new ArrayList<>();
    private CommonAdapter<String> menuAdapter;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_home_menu;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void setupView() {
        homeMenuService = retrofit.create(HomeMenuService.class);
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    loadMenu();
                }
            }
        };
        GridView home_menu_grid = findViewById(R.id.home_menu_grid);
        menuAdapter = new CommonAdapter<String>(this, menuList, R.layout.home_menu_item) {
            @Override
            protected void setViewHolder(View item, String code, CommonViewHolder holder) {
                holder.set(R.id.menu_name, item.findViewById(R.id.menu_name));
            }

            @Override
            protected void setObject(View item, String code, CommonViewHolder holder) {
                ((TextView) holder.get(R.id.menu_name)).setText(MENU_NAME.get(code));
            }
        };
        home_menu_grid.setAdapter(menuAdapter);
        home_menu_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenu(menuList.get(position));
            }
        });
    }

    @Override
    protected void initializData() {
        loadMenu();
        if (LctCommon.SHIP_INFO.get("cbId") != null) {
            loadShipType(LctCommon.SHIP_INFO.get("cbId").toString());
        }
    }

    /**
     * 按菜单编码打开页面
     */
    private void openMenu(String code) {
        Class<?> page = null;
        switch (code) {
            case LctConstant.MENU_CODE_SZ:
                page = SettingPage.class;
                break;
            default:
                break;
        }
        if (page != null) {
            startActivity(new Intent(this, page));
        }
    }

    /**
     * 获取账号的功能模块，转换为菜单编码
     */
    private void loadMenu() {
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
                for (Object model : (List<?>) objectHttpRequst.getData()) {
                    // 模块编码转菜单编码，没有对应关系的编码即为菜单编码
                    String code = LctCommon.model.containsKey(model.toString()) ? LctCommon.model.get(model.toString()) : model.toString();
                    if (MENU_NAME.containsKey(code)) {
                        menus.add(code);
                    }
                }
                menuList.clear();
                menuList.addAll(menus);
                menuAdapter.notifyDataSetChanged();
            }
        }, "0", 3, 3);
    }

    /**
     * 获取船舶登记类型
     */
    private void loadShipType(String cbId) {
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
                if (LctConstant.HTTP_CODE_ZERO.equals(mapHttpRequst.getCode()) && mapHttpRequst.getData().get("cbdjlx") != null) {
                    LctCommon.CBDJ_TYPE_SHIP = mapHttpRequst.getData().get("cbdjlx").toString();
                }
            }
        }, "0", 3, 3);
    }
}
