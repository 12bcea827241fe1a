package cn.welsadex.course.control.wallet;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountStorage;
import cn.welsadex.course.control.events.CountEvent;
import cn.welsadex.course.control.settings.AccountSecurityActivity;
import cn.welsadex.course.control.wallet.balance.ReChargeActivity;
import cn.welsadex.course.control.wallet.redeem.RedeemActivity;
import cn.welsadex.course.domain.entity.user.User;

/** The wallet as the Me tab opens it and its history paging, a recharge through the unpaid billing stand-in, and the redeem code entry. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalletActivityTest {

    public static class Recharges {
        final List<CountEvent> events = new ArrayList<CountEvent>();

        public void onEvent(CountEvent event) {
            events.add(event);
        }
    }

    private final Recharges recharges = new Recharges();

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/wallet"));
        AccountTests.signIn("u1", "t1");
        EventBus.getDefault().register(recharges);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recharges);
    }

    private static void waitFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int payOrderRequests() {
        int count = 0;
        for (String request : BackendServer.requests()) {
            if (request.contains("pay/order")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void walletShowsTheStoredBalanceAndLeadsToRecharge() throws Exception {
        AccountStorage.getInstance().saveBalance(RuntimeEnvironment.getApplication(), 100);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WalletActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();

        // the balance the server answers (3650 cents) replaces the stored one and is stored
        TextView amount = (TextView) wallet.findViewById(R.id.account_amount_textview);
        for (int i = 0; i < 200 && !"36.50".equals(amount.getText().toString()); i++) {
            waitFor(50);
        }
        assertEquals("36.50", amount.getText().toString());
        assertEquals(3650, AccountStorage.getInstance().getBalance(wallet));

        wallet.findViewById(R.id.recharge_btn).performClick();
        assertEquals(ReChargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedFurtherPageKeepsTheHistoryAndCanBeRetried() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/wallet-history"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WalletActivity.start(caller);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView history = (ListView) wallet.findViewById(R.id.redenvelope_listview);
        View content = wallet.findViewById(R.id.balance_data_view);
        for (int i = 0; i < 200 && content.getVisibility() != View.VISIBLE; i++) {
            waitFor(50);
        }
        // a full page of 20 rows, between the list's header and its load-more footer
        assertEquals(22, history.getAdapter().getCount());

        // the next page fails: the server answers nothing now
        BackendServer.start(new File("src/test/resources/settings/none"));
        View footer = history.getAdapter().getView(21, null, history);
        int sent = BackendServer.requests().size();
        footer.performClick();
        for (int i = 0; i < 200 && BackendServer.requests().size() == sent; i++) {
            waitFor(50);
        }
        waitFor(1000);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(22, history.getAdapter().getCount());

        // a tap on the footer asks for the page again
        sent = BackendServer.requests().size();
        footer.performClick();
        for (int i = 0; i < 100 && BackendServer.requests().size() == sent; i++) {
            waitFor(50);
        }
        assertTrue(BackendServer.requests().subList(sent, BackendServer.requests().size()).toString().contains("start=20"));
    }

    @Test
    public void rechargeEndsUnpaidAndAnEmptyAmountSendsNothing() throws Exception {
        ReChargeActivity recharge = Robolectric.buildActivity(ReChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReChargeActivity.class)).setup().get();

        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals(recharge.getString(R.string.pay_input_error), ShadowToast.getTextOfLatestToast());

        ((EditText) recharge.findViewById(R.id.recharge_edittext)).setText("12");
        recharge.findViewById(R.id.recharge_btn).performClick();
        // the Alipay stand-in answers "cancelled" (6001): the order is not paid
        String alipayUnpaid = String.format(recharge.getString(R.string.pay_unsuccess_retrun_code), 6001);
        for (int i = 0; i < 200 && !alipayUnpaid.equals(ShadowToast.getTextOfLatestToast()); i++) {
            waitFor(50);
        }
        assertEquals(alipayUnpaid, ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.requests().toString().contains("notifyFee=1200"));

        // the UnionPay plugin stand-in answers "cancelled" (9999)
        ((android.widget.RadioButton) recharge.findViewById(R.id.unionpay_radiobutton)).setChecked(true);
        recharge.findViewById(R.id.recharge_btn).performClick();
        String unionpayUnpaid = String.format(recharge.getString(R.string.pay_unsuccess_retrun_code), 9999);
        for (int i = 0; i < 200 && !unionpayUnpaid.equals(ShadowToast.getTextOfLatestToast()); i++) {
            waitFor(50);
        }
        assertEquals(unionpayUnpaid, ShadowToast.getTextOfLatestToast());
        assertTrue(recharges.events.isEmpty());
    }

    @Test
    public void anAccountTheServerHasNotVerifiedIsSentToAccountSecurity() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/wallet-unverified"));
        ReChargeActivity recharge = Robolectric.buildActivity(ReChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReChargeActivity.class)).setup().get();
        ((android.widget.RadioButton) recharge.findViewById(R.id.unionpay_radiobutton)).setChecked(true);
        ((EditText) recharge.findViewById(R.id.recharge_edittext)).setText("12");
        recharge.findViewById(R.id.recharge_btn).performClick();
        View notVerified = recharge.findViewById(R.id.account_not_verify_view);
        for (int i = 0; i < 200 && notVerified.getVisibility() != View.VISIBLE; i++) {
            waitFor(50);
        }
        assertEquals(View.VISIBLE, notVerified.getVisibility());

        notVerified.performClick();
        assertEquals(AccountSecurityActivity.class.getName(),
                shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redeemKeepsAShortCodeFromBeingSent() throws Exception {
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedeemActivity.class)).setup().get();
        waitFor(100);
        EditText code = (EditText) redeem.findViewById(R.id.edittext);
        assertFalse(redeem.findViewById(R.id.redeem_btn).isEnabled());
        code.setText("ABC");
        assertFalse(redeem.findViewById(R.id.redeem_btn).isEnabled());
        code.setText("ABCD1234");
        assertTrue(redeem.findViewById(R.id.redeem_btn).isEnabled());
        for (String request : BackendServer.requests()) {
            assertFalse(request.contains("redEnvelope"));
        }
    }
    @Test
    public void aRedeemedCodeShowsInTheOldWalletsRedEnvelopeTab() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        cn.welsadex.course.control.account.wallet.WalletActivity.start(caller, 1);
        Activity oldWallet = Robolectric.buildActivity(cn.welsadex.course.control.account.wallet.WalletActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        waitFor(100);
        ListView envelopes = (ListView) oldWallet.findViewById(R.id.red_envelope_list);
        assertEquals(0, envelopes.getAdapter().getCount());

        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedeemActivity.class)).setup().get();
        waitFor(100);
        ((EditText) redeem.findViewById(R.id.edittext)).setText("ABCD1234");
        redeem.findViewById(R.id.redeem_btn).performClick();
        for (int i = 0; i < 200 && !redeem.isFinishing(); i++) {
            waitFor(50);
        }
        assertTrue(redeem.isFinishing());
        assertEquals(String.format(redeem.getString(R.string.redeem_redenvelope_success), 12.5f),
                ShadowToast.getTextOfLatestToast());

        assertEquals(1, envelopes.getAdapter().getCount());
        assertEquals(redeem.getString(R.string.red_envelope_item, redeem.getString(R.string.redeem), "12.50"),
                envelopes.getAdapter().getItem(0));
        assertEquals("12.50", ((TextView) oldWallet.findViewById(R.id.red_envelope_balance)).getText().toString());
    }

    @Test
    public void oldRechargeRejectsAnEmptyAmountAndSendsNothing() throws Exception {
        Activity recharge = Robolectric.buildActivity(cn.welsadex.course.control.account.wallet.balance.ReChargeActivity.class,
                new Intent()).setup().get();
        int orders = payOrderRequests();
        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals(recharge.getString(R.string.pay_input_error), ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.recharge_edittext)).setText("0");
        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals(recharge.getString(R.string.pay_input_error), ShadowToast.getTextOfLatestToast());
        waitFor(200);
        assertEquals(orders, payOrderRequests());
    }

    @Test
    public void oldRechargeSendsTheOrderAndItsSignAndEndsUnpaid() throws Exception {
        Activity recharge = Robolectric.buildActivity(cn.welsadex.course.control.account.wallet.balance.ReChargeActivity.class,
                new Intent()).setup().get();
        ((EditText) recharge.findViewById(R.id.recharge_edittext)).setText("12");
        // the Alipay stand-in answers "cancelled" (6001), then the UnionPay plugin stand-in (9999)
        for (int code : new int[] {6001, 9999}) {
            int sent = BackendServer.requests().size();
            recharge.findViewById(R.id.recharge_btn).performClick();
            String unpaid = String.format(recharge.getString(R.string.pay_unsuccess_retrun_code), code);
            for (int i = 0; i < 200 && !unpaid.equals(ShadowToast.getTextOfLatestToast()); i++) {
                waitFor(50);
            }
            assertEquals(unpaid, ShadowToast.getTextOfLatestToast());
            String requests = BackendServer.requests().subList(sent, BackendServer.requests().size()).toString();
            assertTrue(requests, requests.contains("notifyFee=1200") && requests.contains("/sign"));
            ((android.widget.RadioButton) recharge.findViewById(R.id.unionpay_radiobutton)).setChecked(true);
        }
    }
}
