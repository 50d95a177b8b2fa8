/*
 * A RecyclerView adapter that lists nearby Bluetooth LE devices. Each row shows a model name
 * picked from the device name, the MAC address and a connect button. Devices are added one at a
 * time with a full refresh. removeDevice and the two clear methods filter the list by key or by
 * the connection state BleManager reports, but they do not notify, so the caller must refresh the
 * view afterwards. Tapping a row's button passes that row's BleDevice to the listener set through
 * setAdapterClickListener, which must be set before any tap.
 */
package com.evderel.ct_android.page.qrcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evderel.ct_android.R;
import com.blankj.utilcode.util.LogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class NearByBlueAdapter extends RecyclerView.Adapter<NearByBlueAdapter.VH> {


    private NearByBlueAdapterInterface nearByBlueAdapterInterface;
    private final Context context;
    /**
     * Public, so code outside this class can change it; any such change needs a notify call before
     * the list redraws.
     */
    public List<BleDevice> bleDeviceList = new ArrayList<>();

    public NearByBlueAdapter(Context context) {
        this.context = context;
    }


    /**
     * With no duplicate check, adding the same device twice lists it twice, and removeDevice would
     * then drop both copies.
     */
    public void addDevice(BleDevice bleDevice) {
        LogUtils.i("BleDevice");
        bleDeviceList.add(bleDevice);
        this.notifyDataSetChanged();
    }

    public void removeDevice(BleDevice bleDevice) {
        // Removes every device with the same key, not just the first. After a removal the index
        // steps back because later items shift down. For [A, B, C] with B and C matching, removing
        // B at index 1 moves C to index 1, and the step back lets the loop check C next.
        for (int index = 0; index < bleDeviceList.size(); index++) {
            BleDevice device = bleDeviceList.get(index);
            if (bleDevice.getKey().equals(device.getKey())) {
                bleDeviceList.remove(index);
                index--;
            }
        }

    }
    /**
     * Keeps only devices BleManager reports as not connected, using the same step-back loop as
     * removeDevice.
     */
    public void clearConnectedDevice() {
        for (int index = 0; index < bleDeviceList.size(); index++) {
            BleDevice device = bleDeviceList.get(index);
            if (BleManager.getInstance().isConnected(device)) {
                bleDeviceList.remove(index);
                index--;
            }
        }
    }

    /**
     * The reverse of clearConnectedDevice: only connected devices remain.
     */
    public void clearScanDevice() {
        for (int index = 0; index < bleDeviceList.size(); index++) {
            BleDevice device = bleDeviceList.get(index);
            if (!BleManager.getInstance().isConnected(device)) {
                bleDeviceList.remove(index);
                index--;
            }
        }
    }

    /**
     * Drops every device but leaves the redraw to the caller, like the removal methods.
     */
    public void clear() {
        bleDeviceList.clear();
    }

    public void setAdapterClickListener(NearByBlueAdapterInterface nearByBlueAdapterInterface) {
        this.nearByBlueAdapterInterface = nearByBlueAdapterInterface;
    }

    @Override
    public VH onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blue, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        BleDevice item = bleDeviceList.get(position);

        // The first matching model substring wins. A name matching none shows no model name.
        if (item.getName().contains("RTL6300")){
            holder.name.setText("RTL6300");
        }else if (item.getName().contains("NUQ3000M")) {
            holder.name.setText("NUQ3000M");
        }else if (item.getName().contains("NUQ2000M")) {
            holder.name.setText("NUQ2000M");
        }else if (item.getName().contains("NUQ2002")) {
            holder.name.setText("NUQ2002");
        }else if (item.getName().contains("NUQ3002M2")) {
            holder.name.setText("NUQ3002M2");
        }else if (item.getName().contains("NUQ3003M2")) {
            holder.name.setText("NUQ3003M2");
        }else {
            holder.name.setText("");
        }

        holder.mac.setText("MAC:" + item.getMac());

        // The listener captures this row's device, so rebinding a recycled holder replaces it with
        // the new row's device.
        holder.connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nearByBlueAdapterInterface.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bleDeviceList.size();
    }

    /**
     * Holds the row's views, found once when the holder is created.
     */
    public class VH extends RecyclerView.ViewHolder {
        TextView name;
        TextView mac;
        Button connect;

        public VH(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            mac = view.findViewById(R.id.mac);
            connect = view.findViewById(R.id.connect);
        }
    }
}
