/*
 * Tests the wallet screen: the displayed balance and bound card, withdrawals through the cash
 * dialog, and binding a bank card with an SMS code. The wallet helper sets the balance on the
 * backend after sign-in and can bind a card over the API before the screen opens, so the screen's
 * first load shows both. withdraw drives the MoneyEditDialog found under the cash tag. Balances
 * are checked on screen and on the backend as strings with two decimals.
 */
package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.Spinner;
import android.widget.TextView;

import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.MoneyEditDialog;

import org.junit.Test;

/** My wallet: balance and bound card, withdrawals, and binding a bank card. */
public class WalletJobsTest extends AppTest {

    private static final String PHONE = "13800000001";

    /** Signs in with the given balance (and a bound card), and opens the wallet from my profile. */
    private MyWalletActivity wallet(String balance, boolean card) {
        IndexActivity index = signedIn(PHONE, "secret1", "小明");
        // The balance is set after sign-in but before the wallet opens, so the wallet's load reads
        // the new value.
        backend.setBalance(PHONE, balance);
        if (card) {
            // A type-5 code is requested first, so the bind call can pass the SMS check with the
            // code the backend just issued.
            api("/api/v1/code", "phone", PHONE, "type", "5");
            api("/api/v1/user/bind_unionpay", "access_token", BaseApplication.getAccessToken(context),
                    "unionpay_card", "6222001234567890", "unionpay_name", "王小明", "unionpay_bankname", "中国银行",
                    "code", backend.lastSmsCode(PHONE, "5"));
        }
        click(index, R.id.personal_info_container);
        app.waitFor(UserCenterActivity.class, 5000);
        // Short looper runs let each screen finish loading before the next step.
        app.run(500);
        app.top(UserCenterActivity.class).walletClick(null);
        MyWalletActivity wallet = app.waitFor(MyWalletActivity.class, 5000);
        app.run(500);
        return wallet;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Types an amount into the withdraw dialog and confirms it. */
    private void withdraw(MyWalletActivity wallet, String amount) {
        wallet.getCash(null);
        app.run(300);
        // The dialog is a platform fragment, so it is found through getFragmentManager rather than
        // the support manager.
        MoneyEditDialog dialog = (MoneyEditDialog) wallet.getFragmentManager().findFragmentByTag("cash");
        ((TextView) dialog.getView().findViewById(R.id.et_label)).setText(amount);
        dialog.getView().findViewById(R.id.sure_button).performClick();
        app.run(800);
    }

    @Test
    public void walletShowsBalanceAndCardAndWithdrawTakesFromTheBalance() {
        MyWalletActivity wallet = wallet("100", true);
        assertEquals("100.00", text(wallet, R.id.tvMoney));
        // The card shows as the bank name, then the number's first four digits, four stars and the
        // last four: 6222001234567890 becomes 6222****7890.
        assertEquals("中国银行6222****7890", text(wallet, R.id.tvInfo));
        assertEquals("100.00", text(wallet, R.id.tvBalance));
        withdraw(wallet, "30");
        assertEquals("提现成功", lastToast());
        // Taking 30 from 100 leaves 70.00 on the backend, and both balance labels must show the
        // same.
        assertEquals("70.00", backend.balance(PHONE));
        assertEquals("70.00", text(wallet, R.id.tvBalance));
        assertEquals("70.00", text(wallet, R.id.tvMoney));
    }

    @Test
    public void emptyOrTooLargeAmountIsRefused() {
        MyWalletActivity wallet = wallet("100", true);
        withdraw(wallet, "");
        assertEquals(context.getString(R.string.input_error_money_null), lastToast());
        // The dialog left from the empty attempt is cancelled before the next one opens under the
        // same tag.
        wallet.getFragmentManager().findFragmentByTag("cash").getView().findViewById(R.id.cancle_button).performClick();
        withdraw(wallet, "100.01");
        // One cent over the balance is refused, and the backend balance stays at 100.00.
        assertEquals("可提现余额不足", lastToast());
        assertEquals("100.00", backend.balance(PHONE));
    }

    @Test
    public void bankCardIsBoundWithTheSmsCodeAndShownInTheWallet() {
        MyWalletActivity wallet = wallet("0", false);
        wallet.bind(null);
        CardBindActivity bind = app.waitFor(CardBindActivity.class, 5000);
        app.run(500);
        Spinner banks = view(bind, R.id.spBank);
        // The bank spinner holds five entries. Entry 3 is the bank whose name appears in the final
        // card label.
        assertEquals(5, banks.getCount());
        banks.setSelection(3);
        app.run(300);
        type(bind, R.id.etName, "王小明");
        type(bind, R.id.etNumber, "6217000011112222");
        type(bind, R.id.etConfirmNumber, "6217000011112222");
        click(bind, R.id.btnSendMsg);
        String code = backend.lastSmsCode(PHONE, "5");
        type(bind, R.id.etMeaasge, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.btnBind);
        assertEquals("验证码错误", lastToast());
        // A wrong code keeps the bind screen on top.
        assertSame(bind, app.top());
        type(bind, R.id.etMeaasge, code);
        click(bind, R.id.btnBind);
        app.waitFor(MyWalletActivity.class, 5000);
        app.run(500);
        // The wallet instance opened at the start must show the new card once the bind screen
        // closes.
        assertEquals("中国建设银行6217****2222", text(wallet, R.id.tvInfo));
    }
}
