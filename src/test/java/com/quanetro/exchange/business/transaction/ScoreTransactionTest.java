/*
 * Drives the point trading screens under Robolectric: the limit buy/sell screen, the merchant
 * picker, the confirm screen with its PIN keyboard, and the result screen. Each test prepares
 * users, bindings, resting orders and transaction passwords through AppTestSupport. It then builds
 * each activity from the intent the previous screen started, and returns results with
 * receiveResult the way the system would deliver them. Helpers type into a field and capture the
 * toast it raised, tap PIN digits on the number keyboard, wait for the two-button failure dialog,
 * check started-for-result intents, and search a view tree for a text. tearDown logs out after
 * each test.
 */
package com.quanetro.exchange.business.transaction;

import static com.quanetro.exchange.AppTestSupport.row;
import static com.quanetro.exchange.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanetro.exchange.AppTestSupport;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.transaction.activity.BindMerchantWebViewActivity;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionActivity;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionConfirmActivity;
import com.quanetro.exchange.business.transaction.activity.ScoreTransactionSuccessActivity;
import com.quanetro.exchange.business.transaction.activity.SelectMerchantListActivity;
import com.quanetro.exchange.business.home.request.model.AssetsCommonModel;
import com.quanetro.exchange.business.ordercenter.activity.OrderDetailActivity;
import com.quanetro.exchange.business.security.activity.CheckPhoneNumberForResetActivity;
import com.quanetro.exchange.business.security.activity.SetTransactionPasswordActivity;
import com.quanetro.exchange.common.remote.RequestMethod;
import com.quanetro.exchange.common.remote.ServerUrl;
import com.quanetro.exchange.common.remote.response.JsonModel;
import com.quanetro.exchange.common.widget.input.NumberKeyboardActivity;
import com.google.gson.reflect.TypeToken;
import com.quanetro.exchange.common.redirect.Keyword;
import com.quanetro.exchange.common.redirect.KeywordRedirect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * J14 (limit buy/sell screen), J15 (picking the merchant), J16 (confirming with the PIN) and J17
 * (the result screen), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTransactionTest {

    /**
     * Logs out after every test so the next registerAndLogin starts clean.
     */
    @After
    public void tearDown() {
        AppTestSupport.logout();
    }

    /** Types into a field and returns the toast it caused, or null. */
    private static String type(Activity a, int id, String value) {
        // Reset first so that a null result means this setText raised no toast; text watchers run
        // synchronously inside setText.
        ShadowToast.reset();
        ((EditText) a.findViewById(id)).setText(value);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sellLinkLocksTheMerchantLoadsBalancesAndChecksInputBeforeConfirming() {
        // A fresh user with FFC0 bound, so the sell screen has a point balance to show.
        AppTestSupport.registerAndLogin("abc123");
        AppTestSupport.bindMember("FFC0");
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("exCode", "FFC0");
        params.put("merchantName", "邻里超市积分");
        // The POINT_SALE keyword carries the merchant code and name; the app starts the sell
        // screen, and the test takes that started intent.
        KeywordRedirect.gotoKeyword(app, Keyword.POINT_SALE, params);
        Intent link = shadowOf(app).getNextStartedActivity();
        link.putExtra("pageStatus", 1); // the link's mode wins over the extra
        ScoreTransactionActivity a = Robolectric.buildActivity(ScoreTransactionActivity.class, link).setup().get();
        // Waits until the point balance has loaded (no longer "0") and the price field has been
        // filled from the market.
        AppTestSupport.waitFor(() -> !text(a, R.id.tv_transaction_enable_score).equals("0")
                && text(a, R.id.et_transaction_score_price).length() > 0);

        assertEquals("积分卖出", a.getTitleBar().getTitle().toString());
        assertEquals("确认卖出", text(a, R.id.tv_transaction_score_confirm));
        assertEquals("预估获得代币", text(a, R.id.tv_transaction_use_daibi_number_title));
        // In sell mode the token-balance row, the merchant arrow and the quantity icon are hidden,
        // and tapping the merchant row only raises a toast.
        assertEquals(View.GONE, a.findViewById(R.id.llyt_transaction_daibi_number).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_transaction_score_type_arrow).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_transaction_score_transactionNumber).getVisibility());
        a.findViewById(R.id.llyt_transaction_score_type).performClick();
        assertEquals("选定商户不可更改", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        String points = text(a, R.id.tv_transaction_enable_score);
        // The integer part of the balance, e.g. "125.00" gives 125; one more than this is typed
        // later to exceed the balance.
        int available = (int) Double.parseDouble(points);
        // The balance string is passed as the message so a failure shows the actual text.
        assertTrue(points, available > 0 && points.endsWith(".00"));
        assertTrue(text(a, R.id.et_transaction_score_price).matches("\\d+\\.\\d\\d"));

        // Five-price panel toggles.
        a.findViewById(R.id.tv_transaction_score_fivePrice).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.myView_scoreFivePrice).getVisibility());
        a.findViewById(R.id.tv_transaction_score_fivePrice).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.myView_scoreFivePrice).getVisibility());

        // The help opens the sell explanation over the screen.
        a.findViewById(R.id.tv_transaction_score_transactionType_help).performClick();
        // The help text opens in a popup window, found as the latest popup shown by the
        // application.
        PopupWindow help = shadowOf(app).getLatestPopupWindow();
        assertTrue(help.isShowing());
        assertTrue(findText(help.getContentView(), "限价卖出说明") != null);
        // The close icon inside the popup dismisses it.
        help.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(help.isShowing());

        // Price watcher.
        assertEquals(null, type(a, R.id.et_transaction_score_price, "2.5"));
        // A refused price leaves the field at its previous value, so after "100" and after "2.555"
        // it still reads 2.5.
        assertEquals("输入价格超过上限", type(a, R.id.et_transaction_score_price, "100"));
        assertEquals("2.5", text(a, R.id.et_transaction_score_price));
        assertEquals("小数点后不能超过两位", type(a, R.id.et_transaction_score_price, "2.555"));
        assertEquals("2.5", text(a, R.id.et_transaction_score_price));
        // Plus and minus step by 0.01: 2.5 + 0.01 = 2.51, then two steps down give 2.49.
        a.findViewById(R.id.tv_transaction_score_price_plus).performClick();
        assertEquals("2.51", text(a, R.id.et_transaction_score_price));
        a.findViewById(R.id.tv_transaction_score_price_minus).performClick();
        a.findViewById(R.id.tv_transaction_score_price_minus).performClick();
        assertEquals("2.49", text(a, R.id.et_transaction_score_price));

        // Quantity watcher: zero clears, more than the points is refused, else the estimate.
        assertEquals(null, type(a, R.id.et_transaction_score_transactionNumber, "0"));
        assertEquals("", text(a, R.id.et_transaction_score_transactionNumber));
        assertEquals(View.GONE, a.findViewById(R.id.tv_transaction_score_transactionNumber_cancel).getVisibility());
        assertEquals(null, type(a, R.id.et_transaction_score_transactionNumber, "3"));
        // The estimate is price times quantity to two decimals: 2.49 × 3 = 7.47.
        assertEquals("7.47", text(a, R.id.tv_transaction_use_daibi_number));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_transaction_score_transactionNumber_cancel).getVisibility());
        // One point above the integer balance is refused and the field keeps "3".
        assertEquals("可用积分余额不足",
                type(a, R.id.et_transaction_score_transactionNumber, String.valueOf(available + 1)));
        assertEquals("3", text(a, R.id.et_transaction_score_transactionNumber));

        // Confirm checks, then the confirm screen.
        type(a, R.id.et_transaction_score_price, "0");
        a.findViewById(R.id.tv_transaction_score_confirm).performClick();
        assertEquals("交易价格不能为0", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_transaction_score_price, "1.5");
        a.findViewById(R.id.tv_transaction_score_transactionNumber_cancel).performClick();
        a.findViewById(R.id.tv_transaction_score_confirm).performClick();
        assertEquals("交易数量不能空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_transaction_score_transactionNumber, "40");
        // 1.5 × 40 = 60.00.
        assertEquals("60.00", text(a, R.id.tv_transaction_use_daibi_number));
        a.findViewById(R.id.tv_transaction_score_confirm).performClick();
        // The confirm screen is started for result with request 3001. The price is reformatted to
        // two decimals ("1.5" becomes "1.50"), the quantity goes as typed, and actionType 0 marks
        // a sell.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3001, started.requestCode);
        Intent confirm = started.intent;
        assertEquals(ScoreTransactionConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("FFC0", confirm.getStringExtra("exCode"));
        assertEquals("邻里超市积分", confirm.getStringExtra("merchantName"));
        assertEquals(0, confirm.getIntExtra("actionType", -1));
        assertEquals("1.50", confirm.getStringExtra("price"));
        assertEquals("40", confirm.getStringExtra("number"));
        // An OK result from the confirm screen finishes the trade screen.
        shadowOf(a).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickedMerchantFillsTheBuyScreenWhichAllowsSpendingExactlyTheAvailableTokens() {
        // This user has nothing bound until FFC1 is bound further down.
        AppTestSupport.registerAndLogin("abc123");
        Application app = RuntimeEnvironment.getApplication();

        // Nothing bound: the "no binding" header, every row unbound with a bind button.
        SelectMerchantListActivity s = Robolectric.buildActivity(SelectMerchantListActivity.class,
                new Intent(app, SelectMerchantListActivity.class)).setup().get();
        ListView lv = s.findViewById(R.id.lv_transaction_selectMerchantList);
        // ListView.getAdapter includes header views in its count, so more than three entries means
        // data rows have arrived.
        AppTestSupport.waitFor(() -> lv.getAdapter().getCount() > 3);
        assertEquals("选择商家会员账号", s.getTitleBar().getTitle().toString());
        assertEquals(2, lv.getHeaderViewsCount());
        View first = row(lv, 0);
        assertEquals("未绑定积分", ((TextView) first.findViewById(R.id.tv_transaction_selectMerchantList_top_title)).getText());
        first.findViewById(R.id.tv_transaction_selectMerchantList_bind).performClick();
        Intent bind = shadowOf(s).getNextStartedActivity();
        assertEquals(BindMerchantWebViewActivity.class.getName(), bind.getComponent().getClassName());
        // The bind button of the first unbound row starts the binding page with that merchant's
        // code.
        assertEquals("FFC001", bind.getStringExtra("exCode"));

        // Bound one and spent all but 3.30 tokens on a resting buy order.
        AppTestSupport.bindMember("FFC1");
        AppTestSupport.setTransactionPassword("135790");
        // The buy reserves 0.10 × 99967 = 9996.70 tokens; 3.30 left afterwards means the new user
        // held 10000.00.
        AppTestSupport.order("buy", "FFC1", "0.10", "99967", "135790");

        // pageStatus 1 selects buy mode; no merchant is given, so the screen starts without one.
        Intent buyIntent = new Intent(app, ScoreTransactionActivity.class).putExtra("pageStatus", 1);
        ScoreTransactionActivity a = Robolectric.buildActivity(ScoreTransactionActivity.class, buyIntent).setup().get();
        AppTestSupport.waitFor(() -> text(a, R.id.tv_transaction_daibi_number).equals("3.30"));
        assertEquals("积分买入", a.getTitleBar().getTitle().toString());
        assertEquals("确认买入", text(a, R.id.tv_transaction_score_confirm));
        assertEquals("预估消耗代币", text(a, R.id.tv_transaction_use_daibi_number_title));
        // In buy mode the point balance is hidden and the quantity icon is shown; with no merchant
        // chosen, both the icon and confirm only raise toasts.
        assertEquals(View.GONE, a.findViewById(R.id.llyt_transaction_enable_score).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_transaction_score_transactionNumber).getVisibility());
        a.findViewById(R.id.iv_transaction_score_transactionNumber).performClick();
        assertEquals("请先选择积分", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_transaction_score_confirm).performClick();
        assertEquals("请选择交易积分", ShadowToast.getTextOfLatestToast());
        // The merchant row starts the picker for result with request 3000.
        a.findViewById(R.id.llyt_transaction_score_type).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3000, started.requestCode);
        assertEquals(SelectMerchantListActivity.class.getName(), started.intent.getComponent().getClassName());

        // The picker again (now with the bound one checked): bound first, then the others.
        started.intent.putExtra("exCode", "FFC1");
        s = Robolectric.buildActivity(SelectMerchantListActivity.class, started.intent).setup().get();
        ListView lv2 = s.findViewById(R.id.lv_transaction_selectMerchantList);
        AppTestSupport.waitFor(() -> lv2.getAdapter().getCount() > 3);
        // Once something is bound, only one header is left.
        assertEquals(1, lv2.getHeaderViewsCount());
        first = row(lv2, 0);
        View second = row(lv2, 1);
        // The bound merchant comes first, checked and without a bind button; the next row is the
        // first unbound one and shows the section header.
        assertEquals("悦途酒店积分", ((TextView) first.findViewById(R.id.tv_transaction_selectMerchantList_name)).getText());
        assertEquals("已绑定积分", ((TextView) first.findViewById(R.id.tv_transaction_selectMerchantList_top_title)).getText());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_transaction_selectMerchantList_selected).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_transaction_selectMerchantList_bind).getVisibility());
        assertEquals("未绑定积分", ((TextView) second.findViewById(R.id.tv_transaction_selectMerchantList_top_title)).getText());
        assertEquals(View.VISIBLE, second.findViewById(R.id.llyt_transaction_selectMerchantList_top).getVisibility());
        // Tapping the row finishes the picker with RESULT_OK; its result intent is then passed
        // back to the trade screen.
        first.findViewById(R.id.llyt_transaction_selectMerchantList_item).performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());

        // The merchant's name comes from the picker's result, and the price is refilled for that
        // merchant.
        AppTestSupport.waitFor(() -> text(a, R.id.et_transaction_score_price).length() > 0);
        assertEquals("悦途酒店积分", text(a, R.id.tv_transaction_score_type));
        // With a merchant chosen, the quantity icon is hidden again.
        assertEquals(View.GONE, a.findViewById(R.id.iv_transaction_score_transactionNumber).getVisibility());
        // The five-price panel holds the resting buy order.
        boolean shown = false;
        for (int id : new int[] {R.id.tv_transaction_fivePriceView_buy_1_number, R.id.tv_transaction_fivePriceView_buy_2_number,
                R.id.tv_transaction_fivePriceView_buy_3_number, R.id.tv_transaction_fivePriceView_buy_4_number,
                R.id.tv_transaction_fivePriceView_buy_5_number}) {
            // Any of the five buy levels may hold the order, depending on other orders on the
            // shared server.
            shown |= text(a, id).equals("99967");
        }
        assertTrue(shown);
        // Exactly the available tokens is allowed (1.1 x 3 = 3.30 exactly); one cent more is not.
        assertEquals(null, type(a, R.id.et_transaction_score_price, "1.1"));
        assertEquals(null, type(a, R.id.et_transaction_score_transactionNumber, "3"));
        // 1.1 × 3 = 3.30, exactly the available tokens, so it is accepted.
        assertEquals("3.30", text(a, R.id.tv_transaction_use_daibi_number));
        // 1.1 × 4 = 4.40 exceeds 3.30; the quantity stays at 3.
        assertEquals("可用代币余额不足", type(a, R.id.et_transaction_score_transactionNumber, "4"));
        assertEquals("3", text(a, R.id.et_transaction_score_transactionNumber));
        // 1.11 × 3 = 3.33 exceeds 3.30; the price reverts to 1.1.
        assertEquals("可用代币余额不足", type(a, R.id.et_transaction_score_price, "1.11"));
        assertEquals("1.1", text(a, R.id.et_transaction_score_price));
    }

    /**
     * Indexed by digit value, so c - '0' maps the character '7' to index 7.
     */
    private static final int[] DIGITS = {R.id.tv_number_keyboard_0, R.id.tv_number_keyboard_1,
            R.id.tv_number_keyboard_2, R.id.tv_number_keyboard_3, R.id.tv_number_keyboard_4, R.id.tv_number_keyboard_5,
            R.id.tv_number_keyboard_6, R.id.tv_number_keyboard_7, R.id.tv_number_keyboard_8, R.id.tv_number_keyboard_9};

    /** Opens the PIN keyboard the screen asked for (request 999), taps the digits, hands back its result. */
    private static void enterPin(Activity screen, String pin) {
        // The PIN screen must have been started for result with request 999.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(999, started.requestCode);
        NumberKeyboardActivity k = Robolectric.buildActivity(NumberKeyboardActivity.class, started.intent).setup().get();
        // The keyboard must stay open until the last digit and close on it, so a six-digit PIN
        // finishes it on the sixth tap.
        for (char c : pin.toCharArray()) {
            assertFalse(k.isFinishing());
            k.findViewById(DIGITS[c - '0']).performClick();
        }
        assertTrue(k.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
        // The keyboard's own result code and intent go back to the calling screen.
        shadowOf(screen).receiveResult(started.intent, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
    }

    /** Waits for the failure dialog and returns it. */
    private static Dialog failureDialog(String title) {
        // The server's reply arrives asynchronously, so this polls until a dialog is showing; the
        // title identifies which failure it is.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) d.findViewById(R.id.tv_dialog_twoButton_title)).getText().toString());
        return d;
    }

    /**
     * Checks the class and request code of the next for-result start; the reset-phone screen must
     * also get resetForWhat 0.
     */
    private static void assertStarted(Activity a, Class<?> cls, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        if (cls == CheckPhoneNumberForResetActivity.class) {
            assertEquals(0, started.intent.getIntExtra("resetForWhat", -1));
        }
    }

    @Test
    public void confirmTakesThePinFromTheKeyboardAndPlacesTheOrderOnTheServer() {
        AppTestSupport.registerAndLogin("abc123");
        // FFC2 is bound so the confirm screen has a merchant to trade.
        AppTestSupport.bindMember("FFC2");
        // Built directly with actionType 1 (buy), price 0.35 and quantity 3, without going through
        // the trade screen.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ScoreTransactionConfirmActivity.class)
                .putExtra("exCode", "FFC2").putExtra("merchantName", "畅行加油积分").putExtra("actionType", 1)
                .putExtra("price", "0.35").putExtra("number", "3");
        ScoreTransactionConfirmActivity c = Robolectric.buildActivity(ScoreTransactionConfirmActivity.class, in)
                .setup().get();
        assertEquals("确认订单", c.getTitleBar().getTitle().toString());
        assertEquals("买入", text(c, R.id.tv_transaction_confirmOrder_actionType));
        assertEquals(c.getResources().getColor(R.color.text_red),
                ((TextView) c.findViewById(R.id.tv_transaction_confirmOrder_actionType)).getCurrentTextColor());
        assertEquals("预估消耗代币", text(c, R.id.tv_transaction_confirmOrder_totalPrice_title));
        assertEquals("畅行加油积分", text(c, R.id.tv_transaction_confirmOrder_scoreType));
        assertEquals("0.35 代币/积分", text(c, R.id.tv_transaction_confirmOrder_price));
        assertEquals("3分", text(c, R.id.tv_transaction_confirmOrder_number));
        // 0.35 × 3 = 1.05.
        assertEquals("1.05", text(c, R.id.tv_transaction_confirmOrder_totalPrice));
        assertEquals("限价委托", text(c, R.id.tv_transaction_confirmOrder_orderType));

        // No transaction password yet: the screen that sets one.
        View confirm = c.findViewById(R.id.btn_transaction_confirmOrder);
        // With no transaction password, the set-password screen opens with request 2000.
        // showPrompt is false here, unlike the binding page's redirect.
        confirm.performClick();
        ShadowActivity.IntentForResult set = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(SetTransactionPasswordActivity.class.getName(), set.intent.getComponent().getClassName());
        assertEquals(2000, set.requestCode);
        assertFalse(set.intent.getBooleanExtra("showPrompt", true));
        assertEquals(1, set.intent.getIntExtra("pageStatus", -1));
        assertEquals(10, set.intent.getIntExtra("actionType", -1));

        AppTestSupport.setTransactionPassword("246810");
        // A wrong PIN: the server refuses, the dialog offers 忘记密码 ...
        confirm.performClick();
        // A wrong PIN brings up the failure dialog; its cancel button leads to the reset-phone
        // screen with request 2002.
        enterPin(c, "123456");
        Dialog d = failureDialog("交易密码错误");
        assertEquals("重新输入", ((TextView) d.findViewById(R.id.tv_dialog_twoButton_confirm)).getText().toString());
        d.findViewById(R.id.tv_dialog_twoButton_cancel).performClick();
        assertStarted(c, CheckPhoneNumberForResetActivity.class, 2002);
        // ... as does the keyboard's own link ...
        confirm.performClick();
        // The keyboard's forget-password link finishes it with a result that the confirm screen
        // turns into the same reset request.
        ShadowActivity.IntentForResult kb = shadowOf(c).getNextStartedActivityForResult();
        NumberKeyboardActivity k = Robolectric.buildActivity(NumberKeyboardActivity.class, kb.intent).setup().get();
        k.findViewById(R.id.tv_forget_password).performClick();
        shadowOf(c).receiveResult(kb.intent, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
        assertStarted(c, CheckPhoneNumberForResetActivity.class, 2002);
        // ... and 重新输入 reopens the keyboard, where the right PIN places the order.
        ShadowDialog.reset();
        confirm.performClick();
        enterPin(c, "111111");
        // The dialog's confirm button starts the keyboard again, and the next enterPin consumes
        // that new start.
        failureDialog("交易密码错误").findViewById(R.id.tv_dialog_twoButton_confirm).performClick();
        enterPin(c, "246810");
        // The order is placed asynchronously; peek waits for the success screen without consuming
        // its intent.
        AppTestSupport.waitFor(() -> shadowOf(c).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult success = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(ScoreTransactionSuccessActivity.class.getName(), success.intent.getComponent().getClassName());
        assertEquals(3002, success.requestCode);
        assertEquals(1, success.intent.getIntExtra("actionType", -1));
        assertTrue(success.intent.getStringExtra("orderId").length() > 0);
        // The reserved token balance fetched from ASSETS_DAIBI equals the buy's 1.05, which shows
        // the order reached the server.
        assertEquals("1.05", AppTestSupport.<AssetsCommonModel>call(ServerUrl.ASSETS_DAIBI, new HashMap<>(), true,
                new TypeToken<JsonModel<AssetsCommonModel>>() {}.getType(), RequestMethod.GET).getData().getReservedBalance());

        // An OK from the success screen finishes the confirm screen with OK as well.
        shadowOf(c).receiveResult(success.intent, Activity.RESULT_OK, null);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one; returns null when
     * none matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition rechecks instanceof, so a view that is not a group has no children
        // searched.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void resultScreenTellsWhatWasSubmittedAndClosesTheTradeScreens() {
        // Only the server is started; no user logs in for these screens.
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Without pageStatus the trade screen shows its error in a one-button dialog.
        ScoreTransactionActivity trade = Robolectric.buildActivity(ScoreTransactionActivity.class,
                new Intent(app, ScoreTransactionActivity.class)).setup().get();
        assertEquals("页面类型异常", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_oneButton_content)).getText().toString());
        // The trade and confirm screens are left open so the final check can show that the result
        // screen finishes them too.
        ScoreTransactionConfirmActivity confirm = Robolectric.buildActivity(ScoreTransactionConfirmActivity.class,
                new Intent(app, ScoreTransactionConfirmActivity.class).putExtra("actionType", 0)
                        .putExtra("price", "1.00").putExtra("number", "1")).setup().get();
        ScoreTransactionSuccessActivity sold = Robolectric.buildActivity(ScoreTransactionSuccessActivity.class,
                new Intent(app, ScoreTransactionSuccessActivity.class).putExtra("actionType", 0).putExtra("orderId", "7"))
                .setup().get();
        assertEquals("提交成功", sold.getTitleBar().getTitle().toString());
        assertEquals("订单提交成功", text(sold, R.id.btn_transaction_success_title));
        assertEquals("您的积分卖出订单已委托成功!成交后,我们将会以消息推送形式通知您!您也可以通过首页-交易查询关注交易进度。",
                text(sold, R.id.btn_transaction_success_detail));
        // Check-order starts the order detail with the orderId and finishes the result screen, the
        // trade screen and the confirm screen.
        sold.findViewById(R.id.btn_transaction_success_checkOrder).performClick();
        Intent detail = shadowOf(sold).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("orderId"));
        assertTrue(sold.isFinishing() && trade.isFinishing() && confirm.isFinishing());

        // A cancel request: the texts, and 完成 gives RESULT_OK.
        ScoreTransactionSuccessActivity cancelled = Robolectric.buildActivity(ScoreTransactionSuccessActivity.class,
                new Intent(app, ScoreTransactionSuccessActivity.class).putExtra("actionType", 2).putExtra("orderId", "8"))
                .setup().get();
        assertEquals("撤单请求发送成功", text(cancelled, R.id.btn_transaction_success_title));
        assertEquals("您的撤单请求已发送成功,您也可以通过首页-交易查询来看此订单。", text(cancelled, R.id.btn_transaction_success_detail));
        // The done button is found in the title bar by its text, since the test has no id for it.
        findText(cancelled.getTitleBar(), "完成").performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cancelled).getResultCode());
    }
}
