/*
 * Sends a credit-earning report for the current user with the given reason and does not wait on
 * the outcome: success is ignored and errors are only printed.
 */
package cn.welsadex.course.control.account.credit;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CreditApi;
import cn.welsadex.course.domain.entity.Credit;
import cn.welsadex.course.domain.entity.user.User;

public class CreditHelper {
	
	public static void reportCredit(String reason){
		User user = AccountManager.getInstance().getCurrentUser();
		// With no current user nothing is sent.
		if(user != null){
			// The string passed last is the request's extra data, naming this caller.
			CreditApi.getInstance().getCredit(user.getId(), user.getToken(), 
					reason, new BaseApi.ApiCallback<Credit>() {

						@Override
                        public void onSuccess(Credit t, Object reqData) {

                        }

						@Override
						public void onError(Exception error, Object reqData) {	
							error.printStackTrace();
						}
					}, "CreditHelper");
		}
	}
	

}
