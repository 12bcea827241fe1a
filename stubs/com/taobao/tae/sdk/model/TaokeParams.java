// Stand-in for the Alibaba TAE SDK's TaokeParams: the affiliate id passed with a trade page.
package com.taobao.tae.sdk.model;

public class TaokeParams {

    public String pid;
}
