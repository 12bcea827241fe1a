package cn.welsadex.course.control.wallet;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
import cn.welsadex.course.control.wallet.balance.ReChargeActivity;
import cn.welsadex.course.control.wallet.redeem.RedeemActivity;
import cn.welsadex.course.domain.entity.user.User;

/** The wallet as the Me tab opens it, a recharge through the unpaid billing stand-in, and the redeem code entry. */
@RunWith(AppTestRunner.class)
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
        User user = new User();
        user.setId("u1");
        user.setToken("t1");
        AccountManager.getInstance().loginUser(RuntimeEnvironment.getApplication(), user);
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

    @Test
    public void walletShowsTheStoredBalanceAndLeadsToRecharge() throws Exception {
        AccountStorage.getInstance().saveBalance(RuntimeEnvironment.getApplication(), 3650);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WalletActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();

        assertEquals("36.5", ((TextView) wallet.findViewById(R.id.account_amount_textview)).getText().toString());

        wallet.findViewById(R.id.recharge_btn).performClick();
        assertEquals(ReChargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeEndsUnpaidAndAnEmptyAmountSendsNothing() throws Exception {
        ReChargeActivity recharge = Robolectric.buildActivity(ReChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReChargeActivity.class)).setup().get();

        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals(recharge.getString(R.string.pay_input_error), ShadowToast.getTextOfLatestToast());

        ((EditText) recharge.findViewById(R.id.recharge_edittext)).setText("12");
        recharge.findViewById(R.id.recharge_btn).performClick();
        waitFor(1000);
        assertFalse(recharge.getString(R.string.pay_recharge_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(recharges.events.isEmpty());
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
}
