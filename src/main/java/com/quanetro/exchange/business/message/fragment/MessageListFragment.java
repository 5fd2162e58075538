/*
 * Shows one category of messages, chosen by index, as a list that pages from the server and is
 * kept in listData, which the adapter draws from. onActivityCreated sets up listView before
 * onResume, and requestMessageList depends on listView existing. onResume loads the first page
 * only while the list is empty. A pull-down reloads from the start. A pull-up sends the createTime
 * of the last row received as the startRow cursor. For index 0 the user must be logged in;
 * otherwise each request ends at once without a call to the server.
 */
package com.quanetro.exchange.business.message.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.common.user.UserSession;
import com.quanetro.exchange.business.message.adapter.MessageListAdapter;
import com.quanetro.exchange.business.message.model.MessageListModel;
import com.quanetro.exchange.business.message.model.MessageModel;
import com.quanetro.exchange.common.base.BaseFragment;
import com.quanetro.exchange.common.remote.HttpError;
import com.quanetro.exchange.common.remote.HttpHandler;
import com.quanetro.exchange.common.remote.RequestClient;
import com.quanetro.exchange.common.remote.RequestHelper;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.util.ToastUtils;
import com.quanetro.exchange.common.widget.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListFragment extends BaseFragment {

    private XListView listView;
    /**
     * This list is handed to the adapter when the adapter is built. Rows are cleared and added
     * here, and each change is followed by notifyDataSetChanged.
     */
    private List<MessageModel> listData = new ArrayList<>();
    private MessageListAdapter listAdapter;
    /**
     * When true, the next response replaces the list; when false, it is appended. The field is set
     * when a request starts and read in the callback, so it holds the value from the request
     * started most recently.
     */
    private boolean isHeadTriggerd = true;
    /**
     * Message category. It is sent to the server as index + 1, so index 0 becomes type "1", and a
     * comment below marks 0 as trade messages.
     */
    private int index = 0;


    public static MessageListFragment newInstance(int index){
        MessageListFragment fragment = new MessageListFragment();
        fragment.index = index;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the fragment with the no-argument constructor, which drops the
        // index set by newInstance, so the index is restored from the saved state.
        if (savedInstanceState != null) index = savedInstanceState.getInt("index");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Loading only while the list is empty keeps pages already loaded when the user returns to
        // this screen.
        if(listData == null || listData.isEmpty() ){
            requestMessageList("");
        }

    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (XListView) getView().findViewById(R.id.lv_order_list);
        listView.showHeader(true);
        // The footer stays hidden until a non-empty page arrives, so a pull-up cannot start before
        // a cursor exists.
        listView.showFooter(false);
        listView.setCallback(new XListView.Callback() {
            @Override
            public void onHeaderTriggerd() {
                requestMessageList("");
            }

            @Override
            public void onFooterTriggerd() {
                requestMessageList(loadMoreMessageTimeStamp);
            }
        });

        listAdapter = new MessageListAdapter(this.getActivity(), listData, index);
        // The flag stays false until the first response, and it is set to true after each
        // successful load.
        listAdapter.setAfterRequest(false);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }
    /**
     * Paging cursor: the createTime of the last row in the most recent non-empty page. It is null
     * until such a page arrives.
     */
    String loadMoreMessageTimeStamp;

    private void requestMessageList(String timestamp){
        // With no login, both pull indicators are closed so the loading animation stops, and no
        // request is sent.
        if(index == 0 && !UserSession.INSTANCE.isLogin()){ //未登录 ，0标识交易消息，需要登录后才能查看
            listView.headerFinished(false);
            listView.footerFinished();
            return ;
        }

        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(index + 1));
        // A non-empty timestamp means a load-more request, which appends rows. An empty or null
        // timestamp reloads from the start, which clears the list when the response arrives.
        if(!TextUtils.isEmpty(timestamp)){
            map.put("startRow", timestamp);
            isHeadTriggerd = false;
        }else{
            isHeadTriggerd = true;
        }
        map.put("pagesize", "20");

        // This call comes after every parameter has been put into the map.
        RequestHelper.getRequestSign(map);

        RequestClient.request(getActivity(), ServerUrl.GET_MESSAGE_LIST.getUrl(), map, new HttpHandler<JsonModel<MessageListModel>>() {
            @Override
            public void onSuccess(JsonModel<MessageListModel> rsp) {
                dismissLoading();
                MessageListModel resultData = rsp.getData();

                if (rsp.isSuccess() && resultData != null) {
                    List<MessageModel> listTemp = rsp.getData().getData();

                    int size = listTemp.size();

                    // On a reload, old rows are dropped before the new page is added, so repeated
                    // pull-downs do not duplicate rows.
                    if(isHeadTriggerd){
                        listData.clear();
                    }

                    listData.addAll(listTemp);

                    // If a page of 20 rows ends with createTime T, the next pull-up sends
                    // startRow=T. An empty page marks the end of the list.
                    if (size > 0) {

                        MessageModel lastModel = listTemp.get(size - 1);
                        loadMoreMessageTimeStamp = lastModel.getCreateTime();
                        listView.showFooter(true);
                    } else {
                        listView.reachEnd();
                    }
                    listAdapter.setAfterRequest(true);
                    listAdapter.notifyDataSetChanged();
                } else {
                    // getActivity is null once the fragment has been detached, so the toast is
                    // skipped in that case.
                    if (getActivity() != null) ToastUtils.showToast(getActivity().getApplicationContext(), rsp.getInfo());
                }
                listView.headerFinished(true);
                listView.footerFinished();
            }

            @Override
            public void onFailure(HttpError errCode, String json) {
                dismissLoading();
                listView.headerFinished(false);
                listView.footerFinished();
            }
        }
        , new TypeToken<JsonModel<MessageListModel>>() {
        }.getType()
        , RequestMethod.GET);
    }


}
