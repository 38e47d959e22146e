/*
 * Shows a grid of interest items fetched from the server, lets the user toggle them, and sends the
 * chosen ids back. onCreateView builds the handler and an adapter over the shared interesets list,
 * then starts a background fetch. That thread posts its raw reply to IntersetHandler as message 1,
 * and the handler parses it on the main thread and refills the list. Tapping an item flips its
 * selection flag in place. The submit view gathers the selected ids and posts them from another
 * thread, and the handler's CHOSEDINTEREST branch broadcasts a replacefragment action when the
 * reply reports success.
 */
package com.norravo.yunxinet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.adapter.IntersetAdapter;
import com.norravo.yunxinet.entity.Intereset;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntersetFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gvInterset;
    /**
     * The adapter, the tap listener and the handler all work on this one list, which is why each
     * change to it is followed by notifyDataSetChanged.
     */
    private List<Intereset> interesets = new ArrayList<>();
    private IntersetAdapter adapter;
    private IntersetHandler handler;
    /**
     * Message code for the submit reply. It only has to differ from 1, the code used for the fetch
     * reply.
     */
    private final static int CHOSEDINTEREST = 48946;
    private TextView tvGetInterest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interset,null);
        initView(view);
        // The handler and adapter must exist before the request starts, because the worker thread
        // posts to handler and the handler then notifies adapter.
        handler = new IntersetHandler();
        adapter = new IntersetAdapter(getActivity(),interesets);
        gvInterset.setAdapter(adapter);
        sendIntersetListReq();
        return view;
    }

    private void initView(View view){
        gvInterset = (GridView)view.findViewById(R.id.gv_interset);
        tvGetInterest = (TextView)view.findViewById(R.id.tv_getinterset);
        gvInterset.setOnItemClickListener(this);
        tvGetInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects ids, in list order, from items whose selection flag is set. With
                // nothing selected, an empty list is still submitted.
                List<String> interesetschosedid = new ArrayList<>();
                for(int i=0;i<interesets.size();i++){
                    if(interesets.get(i).isselect()){
                        interesetschosedid.add(interesets.get(i).get_id());
                    }
                }
                sendchosedIntersetListReq(interesetschosedid);
                Log.e("-----","onclick");
            }
        });

    }

    /**
     * Runs on a worker thread because POST hands back the reply body as a String, so the call
     * blocks until the reply arrives.
     */
    private void sendchosedIntersetListReq(final List<String> interesetschosed){
        new Thread(){
            @Override
            public void run() {
                // The request body is a bare JSON array of id strings, for example ["a1","b2"]
                // when two items are selected.
                JSONArray jsonArray = new JSONArray();
                Iterator<String> iterator = interesetschosed.iterator();
                while(iterator.hasNext()){
                    String str = iterator.next();
                    jsonArray.put(str);
                }
                NetLibs netLibs = new NetLibs();
                String backStr = netLibs.POST(getActivity(),"/front/topic/modinterests",jsonArray.toString());
                JHLog.log("兴趣列表",backStr);
                Message message = Message.obtain();
                message.what = CHOSEDINTEREST;
                message.obj = backStr;
                // The reply goes to the main thread through the handler; no view is touched from
                // this worker thread.
                handler.sendMessage(message);

            }
        }.start();

    }

    private void sendIntersetListReq(){
        new Thread(){
            @Override
            public void run() {
                NetLibs netLibs = new NetLibs();
                // Sends an empty body. The handler then parses the reply as JSON with a code field
                // and a val array.
                String backStr = netLibs.POST(getActivity(),"/front/topic/getinterests","");
                JHLog.log("兴趣列表",backStr);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = backStr;
                handler.sendMessage(message);
            }
        }.start();
    }


    /**
     * Toggles the tapped item, so selected becomes unselected and the reverse; position indexes
     * interesets directly, and the redraw shows the new state.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(interesets.get(position).isselect()){
            interesets.get(position).setIsselect(false);
        }else{
            interesets.get(position).setIsselect(true);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Bound to the thread that created it, which is the main thread in onCreateView, so it can
     * update the adapter and show toasts.
     */
    private class IntersetHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // 界面已离开时不再处理回复
            if (getActivity() == null) return;
            if(msg.what == 1){
                String data = msg.obj.toString();
                try {
                    JSONObject object = new JSONObject(data);
                    // Only code 1 fills the list. Any other code leaves it as it is and shows
                    // nothing; a parse error shows the connection toast.
                    if(object.getInt("code") == 1){
                        JSONArray jsonArray = object.getJSONArray("val");
                        // The list is cleared before items are added, so a repeated fetch replaces
                        // the contents instead of appending duplicates.
                        interesets.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Gson gson = new Gson();
                            // Gson maps each array element onto an Intereset by field name.
                            Intereset intereset = gson.fromJson(jsonObject.toString(),Intereset.class);
                            interesets.add(intereset);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"连接错误，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what == CHOSEDINTEREST){
                String data = msg.obj.toString();
                try {
                    JSONObject object = new JSONObject(data);
                    // Code 1 broadcasts the replacefragment action to whatever receiver is
                    // registered for it. Any other code shows the add-interest failure toast, and
                    // malformed JSON shows the connection toast.
                    if(object.getInt("code") == 1){
                        Intent intent = new Intent();
                        intent.setAction("replacefragment");
                        getActivity().sendBroadcast(intent);
                    }else {
                        Toast.makeText(getActivity(),"添加兴趣失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"连接错误，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
