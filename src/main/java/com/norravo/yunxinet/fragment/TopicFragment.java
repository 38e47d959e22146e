/*
 * Lists recommended topics in a list that loads more when pulled up. A floating button opens
 * AddTopicActivity, and tapping a row opens TopicActivity with that topic's id. onCreateView sets
 * up the list, shows a loading dialog and calls Sendreq, which posts a fixed size parameter from a
 * worker thread and passes the raw reply to TopicHandler. The handler appends the parsed topics to
 * the shared list, and one second later it refreshes the list, closes the dialog and ends the
 * load-more state. onDestroy drops pending handler work and releases the dialog.
 */
package com.norravo.yunxinet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.activity.AddTopicActivity;
import com.norravo.yunxinet.activity.TopicActivity;
import com.norravo.yunxinet.adapter.TopicAdapter;
import com.norravo.yunxinet.entity.Topic;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.ProgressDialogUtil;
import com.norravo.yunxinet.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xlvTopic;
    private FloatingActionButton fab;
    private TopicAdapter adapter;
    /**
     * The list only grows: each reply appends its topics, so loading more adds to what is shown
     * rather than replacing it.
     */
    private List<Topic> topics = new ArrayList<>();
    private TopicHandler handler;
    private ProgressDialogUtil progressDialogUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("-----","oncreateview");
        // Created before Sendreq runs, because the worker thread posts its reply to this handler.
        handler = new TopicHandler();
        progressDialogUtil = new ProgressDialogUtil(getActivity());
        View view = inflater.inflate(R.layout.fragment_topic,null);
        xlvTopic = (XListView)view.findViewById(R.id.xlv_topic);
        // Only pull-up loading is enabled, and each load-more triggers another full Sendreq.
        xlvTopic.setPullLoadEnable(true);
        xlvTopic.setPullRefreshEnable(false);
        adapter = new TopicAdapter(getActivity(),topics);
        xlvTopic.setAdapter(adapter);
        xlvTopic.setXListViewListener(this);
        xlvTopic.setOnItemClickListener(this);
        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(getActivity(),AddTopicActivity.class);
                startActivity(intent);
            }
        });
        progressDialogUtil.setProgressDialog("加载中......");
        Sendreq();
        return view;
    }

    private void Sendreq(){
        new Thread(){
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    // The body is just {"size":"large"}. No page or offset is sent, so every call
                    // sends the same request.
                    object.put("size","large");
                    JHLog.log("发送的参数",object.toString());
                    JHLog.log("url","http://www.sample-site.example");

                    NetLibs netLibs = new NetLibs();
                    String backStr = netLibs.POST(getActivity(),"/front/topic/getrecommendlist",object.toString());
                    JHLog.log("返回的参数",backStr);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = backStr;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("eeeee",e.toString());

                }

            }
        }.start();
    }


    @Override
    public void onRefresh() {

    }

    /**
     * Reuses the initial request, and the topics from each reply are appended to the list.
     */
    @Override
    public void onLoadMore() {
        Sendreq();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        Topic topic = topics.get(position-1);
        Intent intent = new Intent(getActivity(), TopicActivity.class);
        intent.putExtra("topicid",topic.get_id());
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delayed Runnable and any queued reply, so neither touches the list or the
        // dialog after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        progressDialogUtil.cancelDialog();
        progressDialogUtil.setDialogNull();
    }

    private class TopicHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // Scheduled before parsing, so the refresh, dialog close and stopLoadMore run one
                // second later whether parsing succeeds or fails.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        progressDialogUtil.cancelDialog();
                        xlvTopic.stopLoadMore();
                    }
                },1000);
                String data =   msg.obj.toString();
                JHLog.log("rece data",data.toString());
                try {
                    JSONObject object = new JSONObject(data);
                    // Any code other than 1 adds nothing, but the delayed Runnable still ends the
                    // loading state.
                    if(object.getInt("code") == 1){
                        JSONArray jsonArray = object.getJSONArray("val");
                        JHLog.log("----",jsonArray.length()+"");
                        for(int i=0;i<jsonArray.length();i++){
                            Gson gson = new Gson();
                            Topic topic = gson.fromJson(jsonArray.getJSONObject(i).toString(),Topic.class);
                            // Appended without a duplicate check, so a topic returned by two calls
                            // shows up twice.
                            topics.add(topic);

                        }
                        // Refreshes right away; the delayed Runnable refreshes again when it
                        // closes the dialog.
                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing code or val field, shows the data-error toast,
                    // and any topics already appended stay in the list.
                    Toast.makeText(getActivity(),"数据异常",Toast.LENGTH_SHORT).show();
                    JHLog.log("exception",e.toString());
                }

            }
        }
    }
}
