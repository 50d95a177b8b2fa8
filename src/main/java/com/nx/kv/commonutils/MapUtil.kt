/*
 * Opens route planning in an installed map app, or shows a short message through L when that app's
 * package is missing. Each open method first asks isAvilible, then builds a URI with the
 * destination name URI-encoded, and launches it. The Gaode variants target the app with
 * setPackage, while the Baidu variants parse an intent: URI that carries the package name itself.
 */
package com.nx.kv.commonutils

import android.content.Context
import android.content.Intent

import com.nx.kv.baselibrary.log.L

import java.net.URISyntaxException

object MapUtil {

    fun openGDMapCar(context: Context, currentLat: Double, currentLon: Double,
                     targetLat: Double, targetLon: Double, name: String) {
        //打开高德地图
        if (isAvilible(context, "com.autonavi.minimap")) {
            // Coordinates are inserted as Double text, and the start point gets a fixed label. The
            // only difference from openGDMap is the t value.
            val intent = Intent("android.intent.action.VIEW", android.net.Uri.parse(
                    "amapuri://route/plan/?sid=BGVIS1&" + "slat=" + currentLat + "&" + "slon=" + currentLon + "&" + "sname=" + "我的位置" + "&" + "did=BGVIS2" + "&dlat=" + targetLat + "&" + "dlon=" + targetLon + "&dname=" + android.net.Uri.encode(name) + "&dev=" + 0 + "&" + "t=" + "2"))
            // Pinning the package makes only that app receive the intent.
            intent.setPackage("com.autonavi.minimap")
            context.startActivity(intent)
        } else {
            L.showShort("您尚未安装高德地图")
        }

    }

    fun openBaiduMapCar(context: Context, currentLat: Double, currentLon: Double,
                        targetLat: Double, targetLon: Double, name: String) {
        //打开百度地图
        if (isAvilible(context, "com.baidu.BaiduMap")) {
            try {
                // Intent.getIntent parses the intent: URI, including the scheme and package after
                // #Intent; a malformed string is only logged. This variant asks for walking mode.
                context.startActivity(Intent.getIntent(
                        "intent://map/direction?destination=latlng:"
                                + targetLat + "," + targetLon + "|name:" + android.net.Uri.encode(name) + //终点
                                "&mode=walking&" + //导航路线方式
                                "&src=#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"))
            } catch (e: URISyntaxException) {
                L.e(e.message)
            }

        } else {//未安装
            L.showShort("您尚未安装百度地图")

        }
    }


    fun openGDMap(context: Context, currentLat: Double, currentLon: Double,
                  targetLat: Double, targetLon: Double, name: String) {
        //打开高德地图
        if (isAvilible(context, "com.autonavi.minimap")) {
            val intent = Intent("android.intent.action.VIEW", android.net.Uri.parse(
                    "amapuri://route/plan/?sid=BGVIS1&" + "slat=" + currentLat + "&" + "slon=" + currentLon + "&" + "sname=" + "我的位置" + "&" + "did=BGVIS2" + "&dlat=" + targetLat + "&" + "dlon=" + targetLon + "&dname=" + android.net.Uri.encode(name) + "&dev=" + 0 + "&" + "t=" + "0"))
            intent.setPackage("com.autonavi.minimap")
            context.startActivity(intent)
        } else {//未安装
            L.showShort("您尚未安装高德地图")

        }
    }

    fun openBaiduMap(context: Context, currentLat: Double, currentLon: Double,
                     targetLat: Double, targetLon: Double, name: String) {
        //打开百度地图
        if (isAvilible(context, "com.baidu.BaiduMap")) {//传入指定应用包名
            try {
                // Same as openBaiduMapCar, except that it declares gcj02 coordinates and asks for
                // driving mode.
                context.startActivity(Intent.getIntent(
                        "intent://map/direction?destination=latlng:"
                                +targetLat+","+ targetLon+ "|name:"+android.net.Uri.encode(name)+ //终点
                                "&coord_type=gcj02&" +//坐标类型
                                "mode=driving&" + //导航路线方式
                                "&src=#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"))
            } catch (e: URISyntaxException) {
                L.e(e.message)
            }

        } else {//未安装
            L.showShort("您尚未安装百度地图")

        }
    }

    /**
     * 判断手机是否安装指定的软件
     *
     * @param context
     * @return true 存在，false 不存在
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        //获取packagemanager
        val packageManager = context.packageManager
        //获取所有已安装程序的包信息
        val packageInfos = packageManager.getInstalledPackages(0)
        //用于存储所有已安装程序的包名
        val packageNames = ArrayList<String>()
        //从packageInfos中将包名逐一取出，压入packageNames中
        for (i in packageInfos.indices) {
            // Every installed package is listed and compared by exact name, in a linear scan on
            // each call. On recent Android versions the list holds only the packages visible to
            // this app.
            val packName = packageInfos[i].packageName
            packageNames.add(packName)
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName)
    }
}
