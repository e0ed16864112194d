/*
 * Backs a list of orders with a paged "load more" footer: the list holds the loaded TOrder rows
 * and, while dynamic loading is on, one trailing empty TOrder whose position lastIndex records and
 * which getView draws as the footer instead of an order. Callers turn the footer on with
 * setDynamicLoadingData(true), record the page with setPage, and call doLoad to ask the subclass's
 * loadData for the next page. addItems then drops the footer before appending, and complete
 * switches the footer text to the no-more-orders message. Taps on the pay button of an unpaid row
 * go to the subclass's callback.
 */
package com.alsabex.nj.sdgh.lct.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.entiy.TOrder;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class OrderListViewAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Orders in display order; while dynamic loading is on, the last element is an empty
	 * placeholder with no id.
	 */
	private List<TOrder> ltOrders = new ArrayList<TOrder>(5);
	/** 是否加在数据 */
	private boolean isLoad = false;
	/** 最下面一行Inex */
	private int lastIndex = -1;
	/** 查询数据当前页 */
	private int currpage = 0;
	/** 查询数据页大小 */
	private int pagesize = 0;
	/** 是否加在完成 */
	private boolean isloadcomplete = false;
	/**
	 * Holder of the row last bound as the footer. It is static, so every adapter instance shares
	 * it, and complete and doLoad change that row's widgets directly without a rebind.
	 */
	private static OrderItemViewHolder itemViewLastHolder;
	
	/**
	 * 未缴费状态
	 */
	private static final String STATUS_PAY_NONE = "0";
	
	/**查询信息在布局中的控件*/
	private enum orderViewEnum{
		/**
		 * Each constant pairs a view id in the row layout with the widget class its accessor must
		 * match; the one-argument constructor defaults the class to TextView.
		 */
		ORDERINFO(R.id.order_info,LinearLayout.class),
		CREATETIME(R.id.order_createTime),
		ORDERNO(R.id.order_no),
		TYPE(R.id.order_type),
		AMOUNT(R.id.order_amount),
		MONEY(R.id.money),
		PAYEE(R.id.payee_name),
		REMARKS(R.id.order_remarks),
		STATUS(R.id.order_status),
		STATUSLAYOUT(R.id.order_status_layout,LinearLayout.class),
		PAYBUTTON(R.id.order_pay_btn,ImageView.class),
		LOADMORE(R.id.load_more),
		LOADINGWAITE(R.id.loading_waite,ProgressBar.class);
		/**关联ID值，唯一，做查询键*/
		private int value;
		private Class<?> type ;
		
		orderViewEnum(int value){
			this.value = value;
			this.type = TextView.class ;
		}
		
		orderViewEnum(int value , Class<?> type){
			this.value = value;
			this.type = type;
		}
		/**指定的View视图对象*/
		private static List<View> act = new ArrayList<View>(1);
		/**View对象缓存*/
		@SuppressLint("UseSparseArrays")
		private static Map<Integer,View> cacheView = new HashMap<Integer , View>();
		/**
		 * 从缓存中获取控件，视图变化时清空缓存
		 * @param convertView
		 * @return View
		 */
		public View getView(View convertView){
			// The cache serves only the most recently passed row view: passing a different view
			// clears it, so after lookups on row A, the first lookup on row B runs findViewById
			// again instead of returning A's widgets.
			if (!act.contains(convertView)){
				act.clear();
				act.add(convertView);
				cacheView.clear();
			}
			// Keyed by layout id, so each widget is looked up once per row view; an id missing
			// from the view caches and returns null.
			if (!cacheView.containsKey(value)){
				cacheView.put(value, convertView.findViewById(value));
			}
			return cacheView.get(value);
		}
		
		public TextView getTextView(View convertView){
			// Guards the cast: asking CREATETIME, declared as TextView, for a LinearLayout throws
			// this RuntimeException instead of a ClassCastException.
			if (!type.equals(TextView.class)){
				throw new RuntimeException("类型异常：类型应该为TextView");
			}
			return (TextView)getView(convertView);
		}
		
		public LinearLayout getLinearLayout(View convertView){
			if (!type.equals(LinearLayout.class)){
				throw new RuntimeException("类型异常：类型应该为LinearLayout");
			}
			return (LinearLayout)getView(convertView);
		}
		
		public ImageView getImageView(View convertView){
			if (!type.equals(ImageView.class)){
				throw new RuntimeException("类型异常：类型应该为ImageView");
			}
			return (ImageView)getView(convertView);
		}
		public ProgressBar getProgressBar(View convertView){
			if (!type.equals(ProgressBar.class)){
				throw new RuntimeException("类型异常：类型应该为ProgressBar");
			}
			return (ProgressBar)getView(convertView);
		}
	}
	
	/**
	 * Stored as the row view's tag so that a recycled row reuses its widgets without new lookups.
	 */
	private class OrderItemViewHolder{
		LinearLayout orderInfoLayout;
		TextView orderCreateTimeView;
		TextView orderNoView;
		TextView orderTypeView;
		TextView orderAmountView;
		TextView orderMonetView;
		TextView payeeNameView;
		TextView orderRemarksView;
		LinearLayout orderStatusLayout;
		ImageView orderPayBtn;
		TextView loadMoreView;
		ProgressBar loadingWaiteBar;
	}

	/**
	 * @param context
	 */
	public OrderListViewAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**	返回适配器适配的数据量
	 * @return int
	 */
	@Override
	public int getCount() {
		return ltOrders.size();
	}
	
	/**	返回指定位置对应的数据对象
	 * @param position
	 * @return TOrder
	 */
	@Override
	public Object getItem(int position) {
		return ltOrders.get(position);
	}

	/**	返回指定位置对应的ID
	 * @param position
	 * @return long
	 */
	@Override
	public long getItemId(int position) {
		return ltOrders.size()>0?position:0;
	}
	
	/**	追加数据
	 * @param ltOrder
	 */
	public void addItems(List<TOrder> ltOrder){
		// Drops the trailing placeholder (null id) so that new items are not appended after the
		// footer. No new placeholder is added afterwards, and no row is the footer until
		// setDynamicLoadingData(true) adds one again.
		if(getCount()>0){
			TOrder lastOrder = ltOrders.get(getCount()-1);
			if(CommonUtils.isNull(lastOrder.getId())){
				ltOrders.remove(lastOrder);
				lastIndex = -1;
			}
		}
		ltOrders.addAll(ltOrder);
	}
	
	/**	追加数据
	 * @param order
	 */
	public void addItem(TOrder order){
		// As in addItems: the placeholder goes, and no row is the footer until it is added again.
		if(getCount()>0){
			TOrder lastOrder = ltOrders.get(getCount()-1);
			if(CommonUtils.isNull(lastOrder.getId())){
				ltOrders.remove(lastOrder);
				lastIndex = -1;
			}
		}
		if(getCount()>=getCount()-1){
			int pos = -1 ;
			// Any order with the same order number is removed first, so re-adding an order moves
			// it to the end instead of duplicating it; getOrderNo of the new order must not be
			// null.
			for (int i = 0; i < ltOrders.size(); i++) {
				if(order.getOrderNo().equals(ltOrders.get(i).getOrderNo())){
					pos = i ;
					break ;
				}
			}
			if(pos!=-1){
				ltOrders.remove(ltOrders.get(pos));
			}
		}
		ltOrders.add(order);
		// Unlike addItems, this refreshes the list itself.
		this.notifyDataSetChanged();
	}
	
	/**	清空数据，重新从第一页加载
	 */
	public void clear(){
		ltOrders.clear();
		isloadcomplete = false;
		// The list was just emptied, so turning the footer off only resets lastIndex; the list is
		// not refreshed here.
		setDynamicLoadingData(false);
	}
	
	/**	开启动加在功能
	 * @param isLoad
	 * @return OrderListViewAdapter
	 */
	public OrderListViewAdapter setDynamicLoadingData(boolean isLoad){
		this.isLoad = isLoad;
		if(isLoad){
			// The placeholder has no id, which is how addItems and addItem recognise it; with 10
			// orders loaded it becomes element 10, and lastIndex is 10.
			TOrder order = new TOrder();
			ltOrders.add(order);
			lastIndex = getCount()-1;
		}else{
			lastIndex = -1;
		}
		return this;
	}
	
	/**	设置加在完成
	 * @return OrderListViewAdapter
	 */
	public OrderListViewAdapter complete(){
		isloadcomplete = true ;
		// Updates only a footer row that has already been bound; otherwise getView applies the
		// text when the footer is next drawn.
		if(itemViewLastHolder!=null){
			itemViewLastHolder.loadMoreView.setText(context.getString(R.string.order_none));
		}
		return this ;
	}
	
	/** 数据当前页来源
	 * @param currpage 当前页
	 * @param pagesize 页大小
	 * @return OrderListViewAdapter
	 */
	public OrderListViewAdapter setPage(int currpage,int pagesize){
		this.currpage =currpage;
		this.pagesize = pagesize;
		return this;
	}

	/**	加在数据
	 */
	public void doLoad(){
		// After complete, calls do nothing until clear resets the flag.
		if(!isloadcomplete){
			// Needs a footer already bound by getView, since itemViewLastHolder is used directly.
			// It swaps the load-more text for the progress bar and asks for page currpage+1: after
			// setPage(2, 20) it calls loadData(3, 20).
			itemViewLastHolder.loadMoreView.setVisibility(View.GONE);
			itemViewLastHolder.loadingWaiteBar.setVisibility(View.VISIBLE);
			loadData(currpage+1, pagesize);
		}
	}

	/**
	 * 每个ITEM默认视图
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TOrder order = (TOrder) this.getItem(position);
		OrderItemViewHolder orderItemHolder ;
		// A new row resolves every widget once through the enum cache and keeps the holder as its
		// tag for later reuse.
		if(convertView==null){
			orderItemHolder=new OrderItemViewHolder();
			convertView=View.inflate(context, R.layout.activity_order_page_list_item, null);
			orderItemHolder.orderInfoLayout = orderViewEnum.ORDERINFO.getLinearLayout(convertView); 
			orderItemHolder.orderCreateTimeView = orderViewEnum.CREATETIME.getTextView(convertView);
			orderItemHolder.orderNoView = orderViewEnum.ORDERNO.getTextView(convertView); 
			orderItemHolder.orderTypeView = orderViewEnum.TYPE.getTextView(convertView); 
			orderItemHolder.orderAmountView = orderViewEnum.AMOUNT.getTextView(convertView); 
			orderItemHolder.orderMonetView = orderViewEnum.MONEY.getTextView(convertView); 
			orderItemHolder.payeeNameView = orderViewEnum.PAYEE.getTextView(convertView);
			orderItemHolder.orderRemarksView = orderViewEnum.REMARKS.getTextView(convertView);
			orderItemHolder.orderStatusLayout = orderViewEnum.STATUSLAYOUT.getLinearLayout(convertView);
			orderItemHolder.orderPayBtn = orderViewEnum.PAYBUTTON.getImageView(convertView);
			orderItemHolder.loadMoreView = orderViewEnum.LOADMORE.getTextView(convertView); 
			orderItemHolder.loadingWaiteBar = orderViewEnum.LOADINGWAITE.getProgressBar(convertView);
			convertView.setTag(orderItemHolder);
		}else{
			orderItemHolder=(OrderItemViewHolder) convertView.getTag();	
		}
		// The placeholder is drawn as the footer only while dynamic loading is on and it sits at
		// lastIndex; the order details are hidden.
		if(isLoad&&lastIndex==position){
			itemViewLastHolder = orderItemHolder;
			// Loading is finished: show the no-more-orders text and hide the spinner.
			if(isloadcomplete){
				orderItemHolder.orderInfoLayout.setVisibility(View.GONE);
				orderItemHolder.loadMoreView.setVisibility(View.VISIBLE);
				orderItemHolder.loadMoreView.setText(context.getString(R.string.order_none));
				orderItemHolder.loadingWaiteBar.setVisibility(View.GONE);
			}else{
				// The progress bar is not touched here, so it keeps whatever state doLoad or an
				// earlier bind left.
				orderItemHolder.loadMoreView.setVisibility(View.VISIBLE);
				orderItemHolder.orderInfoLayout.setVisibility(View.GONE);
			}
		}else{
			// A recycled view may have been the footer, so the order section is shown again and
			// the footer widgets are hidden at the end of this branch.
			orderItemHolder.orderInfoLayout.setVisibility(View.VISIBLE);
			orderItemHolder.orderCreateTimeView.setText(order.getCreateTime());
			orderItemHolder.orderNoView.setText(order.getOrderNo()); 
			orderItemHolder.orderTypeView.setText(order.getType()); 
			orderItemHolder.orderAmountView.setText(order.getAmount()); 
			orderItemHolder.payeeNameView.setText(order.getPayeeName());
			orderItemHolder.orderRemarksView.setText(order.getRemarks());
				// Status "0" means unpaid: the pay button takes the place of the status layout.
				if (STATUS_PAY_NONE.equals(order.getStatus())) {//没有缴费的状态
					orderItemHolder.orderStatusLayout.setVisibility(View.GONE);
					orderItemHolder.orderPayBtn.setVisibility(View.VISIBLE);
					final int currentIndex = position ;
					orderItemHolder.orderPayBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The order is read again at tap time by the bound position, so the
							// callback gets whatever order holds that position when the button is
							// tapped.
							TOrder order = (TOrder) OrderListViewAdapter.this.getItem(currentIndex);
							callback(order);
						}
					});
				}else{//已经缴费
					// Paid rows hide the pay button; any listener set earlier stays on the hidden
					// button.
					orderItemHolder.orderStatusLayout.setVisibility(View.VISIBLE);
					orderItemHolder.orderPayBtn.setVisibility(View.GONE);
				}
			orderItemHolder.loadMoreView.setVisibility(View.GONE);
			orderItemHolder.loadingWaiteBar.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**	加在数据逻辑处理
	 * @param currpage
	 * @param pagesize
	 */
	protected abstract void loadData(int currpage,int pagesize);
	
	/**
	 * 回调函数，接受来自按钮的操作请求
	 * @param order
	 */
	protected abstract void callback(TOrder order);

}
