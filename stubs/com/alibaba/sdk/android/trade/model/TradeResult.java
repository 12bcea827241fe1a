// Stand-in for the Alibaba TAE/Baichuan SDK's TradeResult: the ids of the orders paid.
package com.alibaba.sdk.android.trade.model;

import java.util.List;

public class TradeResult {

    public List<Long> paySuccessOrders;
}
