// Stand-in for the Sina Weibo SDK's WeiboMultiMessage: a Weibo share of text and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
