package cn.welsadex.course.config;

/**
 * 包含应用的一些配置常量
 */
public class AppConfig {


    /**
     * app id
     * */
    public static String appId = "YOUR_APP_ID";

}
