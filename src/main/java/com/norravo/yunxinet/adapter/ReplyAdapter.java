/*
 * Binds Reply entries into list rows that show the author, time, like count and HTML content with
 * inline images, and loads the author's photo through Glide. Each row's like count and reply label
 * get click handlers. A like tap posts the topic and reply ids on a worker thread and hands the
 * raw response to the activity's handler. A reply tap goes to the listener given through
 * setOnReplyListener, which must be set before any reply label is tapped.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.activity.ReplyAyctivity;
import com.norravo.yunxinet.entity.Reply;
import com.norravo.yunxinet.util.JHLog;
import com.norravo.yunxinet.util.NetLibs;
import com.norravo.yunxinet.util.UrlImageGetter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复适配器
 */
public class ReplyAdapter extends LocalBaseAdapter {
    /**
     * Java runs this field initializer after the base constructor returns, so getData() sees the
     * base class's state as the constructor left it; getView reads rows from it by position.
     */
    private List<Reply> replies=getData();
    private ReplyAyctivity.ReplyHandler handler;
    private OnreplyListener onreplyListener;

    public ReplyAdapter(Context context, List data, ReplyAyctivity.ReplyHandler handler) {
        super(context, data);
        this.handler=handler;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // A null view means a new row: inflate it, look up its child views once and keep them in a
        // ViewHolder set as the tag; a recycled row reuses that holder.
        if(view==null){
            vh=new ViewHolder();
            view=getLayoutInflator().inflate(R.layout.item_topic_reply,viewGroup,false);
            vh.tvContent=((TextView) view.findViewById(R.id.tv_item_reply_content));
            vh.tvZan=((TextView) view.findViewById(R.id.tv_item_topic_zan));
            vh.ivPhoteo=((ImageView) view.findViewById(R.id.iv_item_reply_photo));
            vh.tvCommit=((TextView) view.findViewById(R.id.tv_item_topic_reply));
            vh.tvTime=((TextView) view.findViewById(R.id.tv_item_reply_time));
            vh.tvUser=((TextView) view.findViewById(R.id.tv_item_reply_username));
            view.setTag(vh);
        }else{
            vh= (ViewHolder) view.getTag();
        }
        // Declared final so the click listeners below can capture the row's Reply.
        final Reply reply= replies.get(i);

        vh.tvTime.setText(reply.getAddtime());
        // Html.fromHtml turns the content's markup into styled text, and UrlImageGetter supplies
        // drawables for its img tags into tvContent; no custom tag handler is passed.
        vh.tvContent.setText(Html.fromHtml(reply.getContent(),new UrlImageGetter(getContext(),vh.tvContent), null));
        vh.tvZan.setText(reply.getLikes()+"");
        // A target name of "0" marks a direct comment: user A shows "A 评论：", while a reply to B
        // shows "A 回复 B:"; getReplyTargetname() must not be null here.
        if(reply.getReplyTargetname().equals("0")){
            vh.tvUser.setText(reply.getRelusername()+" 评论：");
        }else{
            vh.tvUser.setText(reply.getRelusername()+" 回复 "+reply.getReplyTargetname()+":");
        }
        // Listeners are set again on every bind, so a recycled row acts on the Reply it now shows,
        // not the one it was built for.
        vh.tvZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendZanreq(reply,i);
            }
        });
        vh.tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onreplyListener.onReply(reply);
            }
        });
        // The photo URL is the fixed host plus the relative path stored on the reply; the launcher
        // icon is shown if loading fails.
        Glide.with(getContext())
                .load("http://www.app.example"+ reply.getReluserphoto())
                .error(R.mipmap.ic_launcher)
                .into(vh.ivPhoteo);
        return view;
    }

    /**
     * 发送点赞请求
     * @param i
     */
    private void sendZanreq(final Reply reply, final int i) {
        // The request runs on a plain thread rather than the caller's thread, and its result is
        // passed back through the handler, which runs handleMessage on its own looper's thread.
        new Thread(){
            @Override
            public void run() {
                try {
                    JSONObject object=new JSONObject();
                    object.put("id",reply.getTopicid());
                    object.put("replyid",reply.get_id());
                    JHLog.log("发送的参数",object.toString());
                    JHLog.log("url","http://www.app.example");
                    // The JSON object is sent as a string body to the relative path; NetLibs
                    // builds the full request from the context.
                    String backStr=new NetLibs().POST(getContext(),"/front/topic/liketopic",object.toString());
                    JHLog.log("返回的回复信息",backStr);
                    // Message.obtain takes a message from the shared pool; arg1 holds the row
                    // position so the handler can match the result to row i, and obj holds the raw
                    // response text.
                    Message message=Message.obtain();
                    message.what=222;
                    message.arg1=i;
                    message.obj=backStr;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    JHLog.log("eeeee",e.toString());
                }

            }
        }.start();
    }

    /**
     * Held as each row's tag so findViewById runs once per inflated row rather than on every bind.
     */
    private class ViewHolder{
        ImageView ivPhoteo;
        TextView tvUser;
        TextView tvTime;
        TextView tvContent;
        TextView tvZan;
        TextView tvCommit;
        TextView tvShare;
        TextView tvjubao;
    }

    public void setOnReplyListener(OnreplyListener onreplyListener){
        this.onreplyListener=onreplyListener;
    }

    /**
     * Implemented by the owner of the list to learn which Reply the user chose to answer.
     */
    public interface  OnreplyListener{
       void onReply(Reply reply);
    }
}
