/*
 * Builds preset scan settings for the reader library. One method makes a MyKad card config that
 * turns on the landmark, hologram and front-and-back checks and leaves the optional fields unread.
 * The other makes a passport config left at its defaults. Each call returns a new object, so one
 * caller's changes do not reach another.
 */
package com.example.flutter_auth.capture;

import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;

/**
 * 创建默认配置类对象
 */
public final class ScanConfigFactory {
    public static final ScanConfigFactory INSTANCE = new ScanConfigFactory();

    private ScanConfigFactory() {
    }

    /**
     * 创建身份证的默认配置类
     */
    public final MyKadConfig createMyKadConfig() {
        MyKadConfig config = new MyKadConfig();
        //功能相关选项的设置
        config.setScanDefaultConfig(true);
        config.setCheckLandmark(true);//检测是否存在地标
        config.setCheckHologram(true); //检测是否存在全息图
        config.setCheckHoloSwap(false);//不校验全息图位置
        config.setCheckFontSize(false);//默认不需要校验字号
        config.setScanFrontBack(true); // 扫描正反面

        // 根据需要扫描ic中的字段
        config.setScanCitizen(false); // 默认不需要扫描国籍字段
        config.setScanReligion(false); // 默认不读取宗教信息
        config.setScanGender(false); // 不扫描性别字段信息
        config.setScanOldICNumber(false); // 默认不读取旧IC号码
        config.setRejectOldIC(false); //  默认不拒绝旧 IC
        // One stable frame is requested, the lowest positive count.
        config.setStableFrame(1); // 稳定帧数
        //不检测全息材质
        config.setCheckHoloMaterial(false);
        return config;
    }

    /**
     * 创建护照的默认配置类
     */
    public final PassportConfig createPassportConfig() {
        PassportConfig config = new PassportConfig();
        // No setters are called, so every passport option keeps the value the PassportConfig
        // constructor gives it.
        return config;
    }
}
