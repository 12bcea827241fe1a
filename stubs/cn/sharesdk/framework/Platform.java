// Stand-in for ShareSDK's Platform: a share target (only used as a type here).
package cn.sharesdk.framework;

public abstract class Platform {

    public abstract String getName();
}
