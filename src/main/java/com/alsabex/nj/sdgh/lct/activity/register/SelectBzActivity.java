/*
 * Screen that builds the shared ship list held in LctCommon.bcList. A name typed in the text box
 * is looked up through RegistService.getBcxxByCmch, and the returned TBcInfo is appended unless a
 * row with the same cmch is already there. Rows are shown through a CommonAdapter on a
 * DragListView. Dragging reorders the shared list in place via onDragItemChange, and each row's
 * delete button goes through a confirm dialog to deleteView. A group picked in SelectCybzActivity
 * comes back through onActivityResult, which rebinds the adapter.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TBcInfo;
import com.alsabex.nj.sdgh.lct.service.RegistService;
import com.alsabex.nj.sdgh.lct.widget.DragItemChangeListener;
import com.alsabex.nj.sdgh.lct.widget.DragListView;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.sdgh.lct.widget.RegisterDialog;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

//选择驳船
public class SelectBzActivity extends AppBaseRetrofitActivity implements DragItemChangeListener {
    /**
     * Built in initializData from the Retrofit instance and used by bcxxTj, so lookups need
     * initializData to have run first.
     */
    private RegistService registService;
    private NavigationBar navbar;
    /**
     * Replaced by each setAdapter call; deleteView, bcxxTj and onDragItemChange notify whichever
     * instance is current.
     */
    private CommonAdapter<TBcInfo> commonAdapter;
    private DragListView drag_list_view;

    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the Retrofit held by LctApplication instead of building one per screen; the cast
        // requires the app's Application class to be LctApplication.
        return ((LctApplication)getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_bz;
    }

    @Override
    protected void setupView() {
        navbar = findViewById(R.id.title);
        navbar.setTitle("驳船选择");

        drag_list_view = findViewById(R.id.drag_list_view);
        // drag_list_view has to be assigned before setAdapter, which attaches the adapter and this
        // screen's drag listener to it.
        setAdapter();

        // The add button only triggers bcxxTj; the typed name is read at click time, not when the
        // screen is set up.
        ImageButton mImageButton = findViewById(R.id.ship_btn_bochuan_tianjia);
        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bcxxTj();
            }
        });

        Button cybz_select = findViewById(R.id.cybz_select);
        cybz_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectBzActivity.this,SelectCybzActivity.class);
                // Request code 0 must match case 0 in onActivityResult, or the list is not
                // bound again to the chosen group.
                startActivityForResult(intent,0);
            }
        });

        Button select_bc_submit = findViewById(R.id.select_bc_submit);
        select_bc_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 1 with an intent that carries no extras; the chosen ships stay in
                // LctCommon.bcList rather than being packed into the result.
                setResult(1,intent);
                finish();
            }
        });
    }

    @Override
    protected void initializData() {
        // Creates the service proxy used by bcxxTj; until this runs, registService is null.
        registService = retrofit.create(RegistService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a title-less confirm dialog for one row. Cancel and the close image button both just
     * dismiss it; only the confirm text dismisses and then calls deleteView with the same TBcInfo
     * instance the row was bound to.
     */
    private void showQXSBConfirm(TBcInfo tBcInfo) {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown before setContentView swaps in the inflated layout, and its views
        // are looked up in viewDialog, not in the activity.
        builder.show();
        View viewDialog = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_zdy_dialog, null);
        builder.setContentView(viewDialog);
        TextView sctp_ts = viewDialog.findViewById(R.id.sctp_ts);
        // The prompt names the row's cmch, so the user can see which ship the confirm will remove.
        sctp_ts.setText("确定要删除"+ tBcInfo.getCmch() + "吗？");
        TextView textViewa;
        textViewa = viewDialog.findViewById(R.id.gzsb_top_cancel);
        textViewa.setText(getString(R.string.login_btn_fb_cancel));
        textViewa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        ImageButton del = viewDialog.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        TextView textViewb=viewDialog.findViewById(R.id.gzsb_top_queding);
        textViewb.setText(getString(R.string.login_btn_fb_ok));
        textViewb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                deleteView(tBcInfo);
            }
        });
    }

    /**
     * Removes a ship from the shared list without contacting a server: getUrl returns null and the
     * stream is a single empty string, so the only work done is in updateUI. subscribeOn io with
     * observeOn mainThread makes updateUI run on the main thread, where the adapter may be
     * touched.
     */
    private void deleteView(TBcInfo tBcInfo){
        BaseObserver<String> baseObserver = new BaseObserver<String>() {
            @Override
            protected String getUrl() {
                return null;
            }

            @Override
            protected String getFun() {
                return "deleteView";
            }

            @Override
            protected Context getActivityContext() {
                return SelectBzActivity.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // On error, any progress dialog is closed, the exception goes to
                // LctCommon.throwExce and the generic error text is shown; the list is left as it
                // was.
                ActivityUtils.dismissProgressDialog();
                LctCommon.throwExce(e);
                ActivityUtils.show(SelectBzActivity.this,getString(R.string.error));

            }

            @Override
            protected void updateUI(String result) throws Exception {
                // remove relies on TBcInfo equality, which is identity unless TBcInfo overrides
                // equals. The instance passed in is the one bound to the row; if it was already
                // removed (a second confirm on the same row), the list is left unchanged.
                LctCommon.bcList.remove(tBcInfo);
                commonAdapter.setListData(LctCommon.bcList);
                commonAdapter.notifyDataSetChanged();
            }
        };
        Observable<String> observable = Observable.just("");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    @Override
    public void onDragItemChange(int dragSrcPosition, int dragPosition) {
            TBcInfo bcInfo = LctCommon.bcList.get(dragSrcPosition);
            LctCommon.bcList.remove(dragSrcPosition);
            LctCommon.bcList.add(dragPosition, bcInfo);
            commonAdapter.notifyDataSetChanged();
        }

    /**
     * Looks up the ship named in the text box and appends it to the shared list. The text is
     * trimmed first, so surrounding spaces are never sent; if Common.stringIsNull accepts it, a
     * prompt is shown and no request is made.
     */
    private void bcxxTj() {
        EditText ship_txt_bochuan_xx = findViewById(R.id.ship_txt_bochuan_xx);
        String bcxx = ship_txt_bochuan_xx.getText().toString().trim();
        if (Common.stringIsNull(bcxx)) {
            ActivityUtils.show(this,getString(R.string.barge_add_null_input));
        } else {
            Observable<HttpRequst<TBcInfo>> observable = registService.getBcxxByCmch(bcxx);
            BaseObserver<HttpRequst<TBcInfo>> observer = new BaseObserver<HttpRequst<TBcInfo>>() {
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
                    return SelectBzActivity.this;
                }

                @Override
                protected void handleException(ApiException e) {
                    // A failed call adds nothing: the error goes to LctCommon.throwExce, the
                    // progress dialog closes and the generic error text is shown.
                    LctCommon.throwExce(e);
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(SelectBzActivity.this,getString(R.string.error));
                }

                @Override
                protected void updateUI(HttpRequst<TBcInfo> objectHttpRequst) throws Exception {
                    // The progress dialog is closed before the response is examined, so it closes
                    // on every outcome, including codes that are then ignored.
                    ActivityUtils.dismissProgressDialog();
                    String code = objectHttpRequst.getCode();
                    objectHttpRequst.getMsg();
                    TBcInfo data = objectHttpRequst.getData();
                    // Only a code of "0000" is acted on; any other code leaves the list unchanged
                    // and shows no message.
                    if ("0000".equals(code)){
                        boolean isExistBc = false;
                        String noBc = data.getFlag();
                        // A flag of "-1" opens RegisterDialog with a not-found message instead of
                        // adding the returned object.
                        if ("-1".equals(noBc)) {
                            Intent intent = new Intent(SelectBzActivity.this, RegisterDialog.class);
                            intent.putExtra("content","未找到该船");
                            startActivity(intent);
                        } else {
                            String cmch = data.getCmch();
                            // With an empty list the duplicate scan is skipped and the ship is
                            // added directly; otherwise every existing entry is compared by cmch.
                            if (LctCommon.bcList.size()>0){
                                for (int i=0;i<LctCommon.bcList.size();i++){
                                    // The scan does not stop at the first match, but the flag only
                                    // goes from false to true, so the outcome is the same.
                                    // Example: entries with cmch X and Y and a response for X set
                                    // isExistBc, and RegisterDialog reports the ship as already
                                    // added.
                                    if (LctCommon.bcList.get(i).getCmch().equals(cmch)){
                                        isExistBc=true;
                                    }
                                }
                                if (isExistBc) {
                                    Intent intent = new Intent(SelectBzActivity.this, RegisterDialog.class);
                                    intent.putExtra("content", "该船舶已添加");
                                    startActivity(intent);
                                } else {
                                    if (data != null) {
                                        LctCommon.bcList.add(data);
                                        // setListData followed by notifyDataSetChanged makes the
                                        // new ship appear as the last row.
                                        commonAdapter.setListData(LctCommon.bcList);
                                        commonAdapter.notifyDataSetChanged();
                                    } else {
                                        ActivityUtils.show(SelectBzActivity.this, getString(R.string.barge_msg_not_found));
                                    }
                                }
                            } else {
                                if (data != null) {
                                    LctCommon.bcList.add(data);
                                    commonAdapter.setListData(LctCommon.bcList);
                                    commonAdapter.notifyDataSetChanged();
                                } else {
                                    ActivityUtils.show(SelectBzActivity.this, getString(R.string.barge_msg_not_found));
                                }
                            }

                        }
                    }
                }
            };
            doObservable(observable, observer,"0", 3, 3);
        }
    }

    /**
     * Binds the list to the shared LctCommon.bcList, so edits made here, in deleteView or in
     * onDragItemChange show up on any screen that reads that list. It runs when the screen opens
     * (so a ship can be added by name before a group is chosen) and again when
     * SelectCybzActivity returns, because an empty group replaces the list object.
     */
    private void setAdapter() {
        // setViewHolder stores each row's views in the CommonViewHolder by id, and setObject reads
        // them back to fill in the TBcInfo for that row.
        commonAdapter = new CommonAdapter<TBcInfo>(this,LctCommon.bcList,R.layout.activity_select_bc_list_item) {

            @Override
            protected void setViewHolder(View view, TBcInfo tBcInfo, CommonViewHolder commonViewHolder) {
                TextView barge_list_item_cmch = view.findViewById(R.id.barge_list_item_cmch);
                commonViewHolder.set(R.id.barge_list_item_cmch,barge_list_item_cmch);

                TextView barge_item_info_cbcd = view.findViewById(R.id.barge_item_info_cbcd);
                commonViewHolder.set(R.id.barge_item_info_cbcd,barge_item_info_cbcd);

                TextView barge_item_info_cbkd = view.findViewById(R.id.barge_item_info_cbkd);
                commonViewHolder.set(R.id.barge_item_info_cbkd,barge_item_info_cbkd);

                TextView barge_item_info_cbxs = view.findViewById(R.id.barge_item_info_cbxs);
                commonViewHolder.set(R.id.barge_item_info_cbxs,barge_item_info_cbxs);

                TextView barge_item_info_zzdw = view.findViewById(R.id.barge_item_info_zzdw);
                commonViewHolder.set(R.id.barge_item_info_zzdw,barge_item_info_zzdw);

                TextView barge_item_info_jfjs = view.findViewById(R.id.barge_item_info_jfjs);
                commonViewHolder.set(R.id.barge_item_info_jfjs,barge_item_info_jfjs);

                Button delete_bc = view.findViewById(R.id.delete_bc);
                commonViewHolder.set(R.id.delete_bc,delete_bc);
            }

            @Override
            protected void setObject(View view, TBcInfo tBcInfo, CommonViewHolder commonViewHolder) {
                TextView barge_list_item_cmch = (TextView) commonViewHolder.get(R.id.barge_list_item_cmch);
                barge_list_item_cmch.setText(tBcInfo.getCmch());

                TextView barge_item_info_cbcd = (TextView) commonViewHolder.get(R.id.barge_item_info_cbcd);
                barge_item_info_cbcd.setText(tBcInfo.getCbcd());

                TextView barge_item_info_cbkd = (TextView) commonViewHolder.get(R.id.barge_item_info_cbkd);
                barge_item_info_cbkd.setText(tBcInfo.getCbkd());

                TextView barge_item_info_cbxs = (TextView) commonViewHolder.get(R.id.barge_item_info_cbxs);
                barge_item_info_cbxs.setText(tBcInfo.getCbxs());

                TextView barge_item_info_zzdw = (TextView) commonViewHolder.get(R.id.barge_item_info_zzdw);
                barge_item_info_zzdw.setText(tBcInfo.getZzdw());

                TextView barge_item_info_jfjs = (TextView) commonViewHolder.get(R.id.barge_item_info_jfjs);
                barge_item_info_jfjs.setText(tBcInfo.getJfjs());

                Button delete_bc = (Button) commonViewHolder.get(R.id.delete_bc);
                // The listener is set on every bind, so the button always acts on the TBcInfo from
                // the latest bind of this row view.
                delete_bc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drag_list_view.stopDrag();
                        showQXSBConfirm(tBcInfo);
                    }
                });
            }
        };
        drag_list_view.setAdapter(commonAdapter);
        drag_list_view.setDragImageSourceId(R.id.select_bc_content);
        // Reorders reported by the list come back to this activity's onDragItemChange.
        drag_list_view.setDragItemChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (data != null) {
                    setAdapter();
                }
                break;
            default:
                break;
        }
    }
}
