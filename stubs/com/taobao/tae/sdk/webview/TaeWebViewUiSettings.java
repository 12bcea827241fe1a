// Stand-in for the Alibaba TAE SDK's TaeWebViewUiSettings: the trade page's look (no settings are used).
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
