/*
 * Shows the paged orders of one order kind, chosen by num, in an XListView. Each request fetches
 * 20 orders from the order-list endpoint: page 0 replaces the shared list and later pages are
 * appended. Pulling the header reloads page 0, and pulling the footer loads the next page until a
 * short page marks the end. A cancel goes from the adapter callback to a confirm dialog, then a
 * POST to the cancel endpoint, then the success page. num and isCancelList are saved in the
 * instance state so they survive recreation.
 */
package com.quanetro.exchange.business.ordercenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.ordercenter.activity.OrderDetailActivity;
import com.quanetro.exchange.business.ordercenter.adapter.OrderListAdapter;
import com.quanetro.exchange.business.ordercenter.request.model.OrderCancelModel;
import com.quanetro.exchange.business.ordercenter.request.model.OrderListModel;
import com.quanetro.exchange.business.ordercenter.request.model.OrderModel;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionSuccessActivity;
import com.quanetro.exchange.business.transaction.utils.TransactionIntentParam;
import com.quanetro.exchange.common.base.BaseFragment;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.ToastUtils;
import com.quanetro.exchange.common.widget.dialog.CommonTwoButtonDialog;
import com.quanetro.exchange.common.widget.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends BaseFragment implements OrderListAdapter.ItemCancelListener {

    private XListView listView;
    private OrderListAdapter listAdapter;
    private String dateType = "0";
    /**
     * Zero-based. A pull-down or a resume resets it to 0, and a footer load moves it forward
     * before requesting and back when that request fails.
     */
    private int pageNo = 0;
    private final int pageSize = 20;
    /**
     * The same list object is given to the adapter, and only updateOrderList changes it.
     */
    private List<OrderModel> listData = new ArrayList<>();
    /**
     * Sent to the server as orderKind and given to the adapter as its tab index.
     */
    private int num =0;
    private boolean isCancelList;

    public OrderListFragment() {
    }

    /**
     * Uses a normal (non-cancel) list.
     */
    public static OrderListFragment newInstance(int num) {
       return newInstance(num, false);
    }

    /**
     * The fields are set directly on the new instance. onSaveInstanceState and onCreate carry them
     * across recreation.
     */
    public static OrderListFragment newInstance(int num, boolean isCancelList) {
        OrderListFragment fragment = new OrderListFragment();
        fragment.num = num;
        fragment.isCancelList = isCancelList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated through the empty constructor gets these values back only from
        // here.
        if (savedInstanceState != null) {
            num = savedInstanceState.getInt("num");
            isCancelList = savedInstanceState.getBoolean("isCancelList");
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_list_fragment,null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("num", num);
        outState.putBoolean("isCancelList", isCancelList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // getView is available here because the content view was created earlier in the lifecycle.
        listView = (XListView) getView().findViewById(R.id.lv_order_list);
        listView.showHeader(true);
        listView.showFooter(true);
        listView.setCallback(new XListView.Callback() {

            @Override
            public void onHeaderTriggerd() {
                 pageNo = 0;
                requestOrderList(pageNo,pageSize);
            }

            @Override
            public void onFooterTriggerd() {
                // The page moves forward before the request. onFailure moves it back so the same
                // page is asked for again.
                pageNo++;
                requestOrderList(pageNo,pageSize);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Skips the placeholder row that the adapter shows for an empty list.
                if(listData != null && listData.size() > 0){
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    // position is offset by one for the list header
                    if(position-1 < 0){
                        intent.putExtra("orderId",listData.get(0).getOrderId());
                    }else{
                        intent.putExtra("orderId",listData.get(position-1).getOrderId());
                    }
                    startActivity(intent);
                }
            }
        });
        // The adapter's type and empty-state text come from num and isCancelList.
        listAdapter = new OrderListAdapter(getActivity(), listData,this,num,isCancelList);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page on every resume, including after returning from the cancel
        // result page; later pages load again from the footer.
        pageNo = 0;
        // Shows the footer again before the reload from page 0.
        listView.showFooter(true);
        requestOrderList(pageNo,pageSize);
    }



    /**
     * number is the zero-based page. number 0 also decides whether the list is cleared before the
     * results are added.
     */
    private void requestOrderList(final int number, final int size) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("orderKind",String.valueOf(num));
        map.put("page",String.valueOf(number));
        map.put("pagesize",String.valueOf(size));
        RequestHelper.getRequestSign(map);
        RequestClient.request(getActivity(), ServerUrl.GET_ORDER_LIST.getUrl(), map,
                new HttpHandler<JsonModel<OrderListModel>>() {
                    @Override
                    public void onSuccess(JsonModel<OrderListModel> rsp) {
                        dismissLoading();

                        if (rsp.isSuccess()) {
                            // A missing body is treated as an empty page. On page 0 this clears
                            // the list, so the placeholder appears.
                            if (rsp.getData() == null || rsp.getData().getData() == null) {
                                    if (rsp.getData() == null || rsp.getData().getData() == null){
                                        updateOrderList(new ArrayList<OrderModel>(),  number == 0);
                                    }
                                listView.reachEnd();
                            } else {
                                // The list is cleared only when this request was for page 0,
                                // whatever pageNo holds now.
                                updateOrderList(rsp.getData().getData(),  number == 0);
                                // A page shorter than the page size is taken as the end: 7 of 20
                                // stops paging, while 20 of 20 leaves the footer active.
                                if(rsp.getData().getData().size() != size){
                                    listView.reachEnd();
                                }
                            }
                        } else {
                            // On a server-side error the list is left unchanged and only the
                            // message is shown.
                            if (getActivity() != null) ToastUtils.showToast(getActivity().getApplicationContext(), rsp.getInfo());
                        }
                        // Both the header and the footer are finished, since either one may have
                        // started this request.
                        listView.headerFinished(true);
                        listView.footerFinished();
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {
                        dismissLoading();
                        // A failed page is asked for again by the next pull-up.
                        if (number > 0) pageNo = number - 1;
                        listView.headerFinished(false);
                        listView.footerFinished();
                    }
                }, new TypeToken<JsonModel<OrderListModel>>() {
                }.getType(), RequestMethod.GET);
    }

    /**
     * For example, page 0 with 20 orders followed by page 1 with 20 leaves 40 rows. A later
     * pull-down clears them back to the first page.
     */
    private void updateOrderList(List<OrderModel> data,  boolean needClearData) {
        if (needClearData){
            listData.clear();
        }
        listData.addAll(data);
        listAdapter.notifyDataSetChanged();
    }




    @Override
    public void cancel(final int position) {
        final CommonTwoButtonDialog dialog = new CommonTwoButtonDialog(getActivity());
        dialog.setDialog("确认要取消订单吗?","","确定","取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The order is read from listData when the user confirms, not when the
                        // dialog opens.
                        requestCancelOrder(listData.get(position));
                    }
                }
                , null);
        dialog.show();

    }

    /**
     * Sends the order's id, side, exchange code and cancel amount.
     */
    private void requestCancelOrder(final OrderModel model){
        String cancelAmount = model.getOrderCancelAmount();
        // An empty cancel amount or "0" stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(cancelAmount) || TextUtils.equals(cancelAmount,"0")){
            ToastUtils.showToast(getActivity().getApplicationContext(),"撤单数量异常");
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("orderId",model.getOrderId());
        map.put("orderSide",model.getOrderSide());
        map.put("exCode",model.getExCode());
        map.put("amount",cancelAmount);
        RequestHelper.getRequestSign(map);
        RequestClient.request(getActivity(), ServerUrl.ORDER_CANCEL.getUrl(), map,
                new HttpHandler<JsonModel<OrderCancelModel>>() {
                    @Override
                    public void onSuccess(JsonModel<OrderCancelModel> rsp) {
                        dismissLoading();
                        if (rsp.isSuccess()) {
                            // The list itself is not changed here. onResume reloads page 0 when
                            // the user comes back.
                            gotoSuccessPage(model.getOrderId());
                        } else {
                            if (getActivity() != null) ToastUtils.showToast(getActivity().getApplicationContext(), rsp.getInfo());
                        }
                        listView.headerFinished(true);
                    }

                    @Override
                    public void onFailure(HttpError errCode, String json) {
                        dismissLoading();
                        listView.headerFinished(false);
                    }
                }, new TypeToken<JsonModel<OrderCancelModel>>() {
                }.getType(), RequestMethod.POST);

    }


    /**
     * Starts the success page through the host activity's startActivityForResult, so the result
     * goes to the activity and not to this fragment.
     */
    private void gotoSuccessPage(final String id){
        // Nothing to show once the user has left the list.
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), ScoreTransactionSuccessActivity.class);
        intent.putExtra("actionType", TransactionIntentParam.ACTION_TYPE_CANCEL_ORDER);
        intent.putExtra("orderId", id);
        getActivity().startActivityForResult(intent, TransactionIntentParam.ACTIVITY_RESULT_CODE_TRANSACTION_SUCCESS);

    }
}
