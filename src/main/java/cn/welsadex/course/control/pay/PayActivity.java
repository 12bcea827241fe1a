package cn.welsadex.course.control.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.events.CoursePurchaseEvent;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.order.AlipayOrder;
import cn.welsadex.order.OrderBase;
import cn.welsadex.order.PaymentOrder;
import cn.welsadex.pay.channel.PayCallback;
import cn.welsadex.pay.channel.PaymentManager;

/**
 * Buys one course: shows its title and price (in cents) and pays it through Alipay or UnionPay.
 * Result 300002 is a paid order: it posts a CoursePurchaseEvent for the course and closes.
 */
public class PayActivity extends SwipeBackBaseActivity {

    public static final String EXTRA_COURSE = "course";
    public static final String EXTRA_PRICE = "price";
    public static final String EXTRA_SOURCE = "source";

    private Course course;
    private int price;
    private int source;

    private RadioButton alipayRadio;
    private RadioButton unionpayRadio;
    private Button payButton;
    private PaymentManager paymentManager;

    public static void start(Activity activity, CourseDetail courseDetail) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(EXTRA_COURSE, courseDetail.getBaseCourse());
        intent.putExtra(EXTRA_PRICE, courseDetail.getPrice());
        activity.startActivity(intent);
    }

    /** The old course's price is in yuan. */
    public static void start(Context context, Course course, int source) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(EXTRA_COURSE, course);
        intent.putExtra(EXTRA_PRICE, course.getPrice() == null ? 0 : Math.round(course.getPrice() * 100));
        intent.putExtra(EXTRA_SOURCE, source);
        context.startActivity(intent);
    }

    @Override
    protected String getStatisticTag() {
        return "PayActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        course = getIntent().getParcelableExtra(EXTRA_COURSE);
        price = getIntent().getIntExtra(EXTRA_PRICE, 0);
        source = getIntent().getIntExtra(EXTRA_SOURCE, -1);
        if (course == null) {
            finish();
            return;
        }

        LImageRTextTitle titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.pay_course_title);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.pay_course_name)).setText(course.getTitle());
        ((TextView) findViewById(R.id.pay_course_price)).setText(FileSizeUtil.formatYuanTwoDecimals(price));
        alipayRadio = (RadioButton) findViewById(R.id.alipay_radiobutton);
        unionpayRadio = (RadioButton) findViewById(R.id.unionpay_radiobutton);
        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });

        paymentManager = PayClientFactory.createPaymentClient(this);
        paymentManager.setHandler(new Handler());
        paymentManager.setCallback(payCallback);
    }

    private void submitOrder() {
        OrderBase order = new OrderBase();
        order.setUserId(AccountManager.getInstance().getUserId());
        order.setToken(AccountManager.getInstance().getToken());
        order.setCourseId(course.getId());
        order.setOrderType("course");
        order.setTransferType(Integer.toString(1));
        order.setFee(price);
        order.setSource(source);
        order.setChannel(AppUtils.getChannel(this));
        try {
            if (unionpayRadio.isChecked()) {
                PaymentOrder porder = new PaymentOrder(order);
                porder.setTitle(course.getTitle());
                porder.setNotifyUrl(ApiUrls.unionPayCallbackUrl());
                porder.setFee(price);
                paymentManager.pay(porder);
            } else {
                AlipayOrder porder = new AlipayOrder(order);
                porder.setSubject(course.getTitle());
                porder.setBody(course.getTitle());
                porder.setNotifyUrl(ApiUrls.alipayCallbackUrl());
                paymentManager.pay(porder);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.pay_course_failed, -1), Toast.LENGTH_SHORT).show();
        }
    }

    private PayCallback payCallback = new PayCallback() {
        @Override
        public void onStart() {
            payButton.setEnabled(false);
        }

        @Override
        public void onResult(int result) {
            payButton.setEnabled(true);
            if (result == 300002) {
                course.setPurchased(true);
                EventBus.getDefault().post(new CoursePurchaseEvent(course));
                Toast.makeText(PayActivity.this, R.string.pay_course_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(PayActivity.this, getString(R.string.pay_course_failed, result), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(int channel, int errorCode, String errorMsg) {
            payButton.setEnabled(true);
            Toast.makeText(PayActivity.this, getString(R.string.pay_course_failed, errorCode), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVerified() {
        }

        @Override
        public void onFinish() {
            payButton.setEnabled(true);
        }
    };
}
