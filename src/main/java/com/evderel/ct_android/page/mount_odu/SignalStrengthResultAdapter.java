/*
 * A RecyclerView adapter that lists signal strength test results. Each row shows a level label, a
 * time, an RSRP value and a marker on the first row only. Results are appended through
 * addSignalStrengthResult, which refreshes the whole list. Rows bind from that list by position,
 * and the numeric level becomes a localized string read through the context given at construction.
 */
package com.evderel.ct_android.page.mount_odu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evderel.ct_android.R;
import com.evderel.ct_android.bean.SignalStrengthBean;
import com.nx.kv.commonutils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SignalStrengthResultAdapter extends RecyclerView.Adapter<SignalStrengthResultAdapter.VH> {


    private SignalStrengthResultAdapter signalStrengthResultAdapter;
    private final Context context;
    /**
     * Starts empty and only grows, because addSignalStrengthResult appends; earlier results keep
     * their positions ahead of later ones.
     */
    private List<SignalStrengthBean> signalStrengthResultItems = new ArrayList<>();

    public SignalStrengthResultAdapter(Context context) {
        this.context = context;
    }


    /**
     * Appends with no duplicate check and redraws every row; an empty list still triggers the
     * refresh.
     */
    public void addSignalStrengthResult(List<SignalStrengthBean> signalStrengthBeans){
        signalStrengthResultItems.addAll(signalStrengthBeans);
        this.notifyDataSetChanged();
    }

    public void setAdapterClickListener(SignalStrengthResultAdapter signalStrengthResultAdapter){
        this.signalStrengthResultAdapter = signalStrengthResultAdapter;
    }

    @Override
    public VH onCreateViewHolder( final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.signal_result_item, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        SignalStrengthBean item = signalStrengthResultItems.get(position);

        // Levels 0 to 5 map to texts from no signal to excellent; any other value leaves the label
        // empty.
        String level = "";

        switch (item.getLevel()){
            case 0 :
                level = context.getString(R.string.no_signal);
                break;
            case 1 :
                level = context.getString(R.string.poor);
                break;
            case 2 :
                level = context.getString(R.string.fair_to_poor);
                break;
            case 3 :
                level = context.getString(R.string.fair);
                break;
            case 4 :
                level = context.getString(R.string.good);
                break;
            case 5 :
                level = context.getString(R.string.excellent);
                break;
        }

        holder.level.setText(level);


        // The numeric time is turned into a string and formatted as 24-hour hours, minutes and
        // seconds, with no date part.
        holder.time.setText(DateUtil.INSTANCE.timeStampToDate(String.valueOf(item.getTime()),"HH:mm:ss"));

        // -10000 marks a missing RSRP reading
        if (item.getRsrp() == -10000){
            holder.rsrp.setText("N/A");
        }else {
            holder.rsrp.setText(String.valueOf(item.getRsrp()));
        }

        // The marker goes to whatever item sits at position 0, so list order decides which row
        // carries it. Both branches set visibility because holders are recycled, and a holder
        // reused from row 0 would otherwise keep its marker. INVISIBLE keeps the icon's space in
        // the layout.
        if (position == 0){
            holder.lastTest.setVisibility(View.VISIBLE);
        }else {
            holder.lastTest.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return signalStrengthResultItems.size();
    }

    /**
     * Looks up the row's views once per holder so that binding does not repeat the searches.
     */
    public class VH extends RecyclerView.ViewHolder {
        TextView level;
        TextView time;
        TextView rsrp;
        ImageView lastTest;

        public VH(View view) {
            super(view);
            level = view.findViewById(R.id.level);
            time = view.findViewById(R.id.time);
            rsrp = view.findViewById(R.id.rsrp);
            lastTest = view.findViewById(R.id.last_test);
        }
    }
}
