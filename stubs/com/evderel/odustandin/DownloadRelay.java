// Stand-in for the ODU, the outdoor unit the app sets up over Bluetooth LE (a simulated device).
// This file: the hook for the eSIM download relay. The ODU drives an SM-DP+ download through the
// app: it pushes HttpProxy requests ({"HttpProxyCmd":step,"HttpReq":{...}}), the app posts their
// bodies to the SM-DP+ and sends the answer back ({"HttpProxyCmd":step,"HttpResp":...}).
// SmdpDownloadRelay carries the steps.
package com.evderel.odustandin;

import com.google.gson.JsonElement;

import java.util.List;

public interface DownloadRelay {

    /**
     * PUT /restful/euicc/ex_dl_profile with the activation code ("1$<SM-DP+ address>$<matching id>");
     * returns the messages the ODU pushes after its acknowledgement (normally the
     * initiateAuthentication request).
     */
    List<String> start(String activationCode, OduDevice device);

    /**
     * One relayed SM-DP+ answer; returns the ODU's next messages (the next HttpProxy request,
     * {"HttpProxyCmd":"done"} or {"HttpProxyCmd":"fail"}).
     */
    List<String> onHttpResp(String step, JsonElement httpResp, OduDevice device);

    /**
     * PUT /restful/euicc/profile_op enabled, disabled or deleted this profile (operation "enable",
     * "disable", "delete"); returns the ODU's next message (its notification for the SM-DP+ as a
     * handleNotification request, or done).
     */
    String onProfileOp(String operation, String iccid, String notificationAddress, OduDevice device);
}
