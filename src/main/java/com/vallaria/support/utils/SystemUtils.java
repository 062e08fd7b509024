/*
 * Device helpers: a random device id created once and persisted under device_id in the mc.db
 * preferences file, and the first non-loopback IPv4 address among the network interfaces.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class SystemUtils {
    private static final String FILE_NAME = "mc.db";

    /**
     * 设备id: 第一次生成后保存, 之后一直使用同一个
     */
    public static String getUUID(Context context) {
        String uuid = SharedPreferencesUtil.getSimpleString(context, FILE_NAME, "device_id");
        // On a fresh install the read returns the empty default, so an id is generated and saved;
        // later calls get the stored one back.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.saveSimpleInfo(context, FILE_NAME, "device_id", uuid);
        }
        return uuid;
    }

    /**
     * 设备的第一个非回环 IPv4 地址, 没有时返回 ""
     */
    public static String getPhoneIp(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped; when several qualify, interface
                    // order decides which is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("getPhoneIp error:" + e.getMessage());
        }
        return "";
    }
}
