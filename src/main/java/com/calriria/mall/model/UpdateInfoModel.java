/*
 * Serializable record of one version-update entry; is_force and type hold their codes as strings,
 * so compare them as text.
 */
package com.calriria.mall.model;

public class UpdateInfoModel extends BaseModel {

    public String ver_no; //版本号
    public String is_force; //是否强制更新 0-不是 1-是
    public String down_url; //下载地址
    public String memo; //描述信息
    public String type; //设备平台类型 1-iOS 2-Android 3-WP7

    @Override
    public String toString() {
        // Each value sits in single quotes, so an unset ver_no prints as ver_no='null'.
        return "UpdateInfoModel{" +
                "ver_no='" + ver_no + '\'' +
                ", is_force='" + is_force + '\'' +
                ", down_url='" + down_url + '\'' +
                ", memo='" + memo + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
