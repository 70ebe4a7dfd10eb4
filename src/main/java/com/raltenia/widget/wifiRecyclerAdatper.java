/*
 * Feeds a list of wifiBean entries into RecyclerView rows built from wifi_view. Each row shows the
 * SSID in white, a selection image when the entry's state is true and a signal icon picked by
 * level. Each holder stores its bound position and reports clicks on the SSID text through
 * OnItemClickLitener. The adapter keeps the caller's list itself, so changes to that list,
 * clearData included, show only after the adapter is notified.
 */
package com.raltenia.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenia.rxdrone.R;

import java.util.List;

public class wifiRecyclerAdatper extends RecyclerView.Adapter<wifiRecyclerAdatper.MyViewHolder>{

    private List<wifiBean> mDatas;
    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Receives the clicked view and the position stored at bind time.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Holders capture the listener when they are created, so set it before the RecyclerView builds
     * rows; holders made earlier keep the older listener or null.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public wifiRecyclerAdatper(Context context, List<wifiBean> datas) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_view, parent, false);
        MyViewHolder holder = new MyViewHolder(view, mOnItemClickLitener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String ssid = mDatas.get(position).getWifiSSID();
        int level = mDatas.get(position).getLevel();
        boolean state = mDatas.get(position).getState();

        holder.ssid.setTextColor(Color.WHITE);
        holder.ssid.setText(ssid);
        if(state){
            holder.select.setVisibility(View.VISIBLE);
        }
        else{
            holder.select.setVisibility(View.INVISIBLE);
        }
        // Levels 4 down to 1 pick matching icons; 0, negative values or anything above 4 fall back
        // to icon_wifi1.
        if(level == 4){
            holder.strength.setImageResource(R.drawable.icon_wifi4);
        }
        else if(level == 3){
            holder.strength.setImageResource(R.drawable.icon_wifi3);
        }
        else if(level == 2){
            holder.strength.setImageResource(R.drawable.icon_wifi2);
        }
        else if(level == 1){
            holder.strength.setImageResource(R.drawable.icon_wifi1);
        }
        else{
            holder.strength.setImageResource(R.drawable.icon_wifi1);
        }
        // Position is refreshed on every bind because holders are reused for other rows.
        holder.itemView.setTag(position);
        holder.setPosition(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
    View.OnLongClickListener,View.OnTouchListener{
        private OnItemClickLitener mListener;
        TextView ssid;
        ImageView select;
        ImageView strength;

        private int position;
        /**
         * No click handler is registered here, so rows built with this constructor never report
         * clicks.
         */
        public MyViewHolder(View view)
        {
            super(view);
            ssid = (TextView) view.findViewById(R.id.wifi_ssid);
            ssid.setTextColor(Color.WHITE);
            select = (ImageView) view.findViewById(R.id.select_img);
            strength = (ImageView) view.findViewById(R.id.wifi_img);
        }
        public void setPosition(int posi) {
            this.position = posi;
        }

        public MyViewHolder(View view,OnItemClickLitener listener) {
            super(view);
            ssid = (TextView) view.findViewById(R.id.wifi_ssid);
            ssid.setTextColor(Color.WHITE);
            select = (ImageView) view.findViewById(R.id.select_img);
            strength = (ImageView) view.findViewById(R.id.wifi_img);
            mListener = listener;
            // Only the SSID text is clickable; taps elsewhere in the row report nothing.
            ssid.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, position);
            }
        }

        /**
         * Reports the same as a click and consumes the event when a listener exists.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, position);
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mListener != null) {
                mListener.onItemClick(v, position);
                return true;
            }
            return false;
        }
    }

    /**
     * Empties the shared list in place without notifying observers.
     */
    public void clearData(){
        mDatas.clear();
    }

}
