package com.tallanor.helpeach.backend;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.tallanor.helpeach.backend.Store.map;

/**
 * Stand-in for the app's server, wallet area: balance and bound bank card, the bank list, binding
 * a card (with a type-5 SMS code), withdrawals, and the order info handed to the Alipay/WeChat
 * billing stand-ins (which answer unpaid; Backend.markPaid stands for their later notice).
 */
class Wallet {

    private final Backend b;

    Wallet(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("/api/v1/user/get_unionpay", q -> {
            Store.User u = q.user();
            return map("unionpay_card", u.cardNo, "unionpay_name", u.cardName, "unionpay_bankname", u.cardBank,
                    "balance", Store.money(u.balance));
        });
        r.put("/api/v1/user/get_banks", q -> {
            q.user();
            List<Object> banks = new ArrayList<>();
            for (JsonElement e : b.store.data.getAsJsonArray("banks")) {
                banks.add(map("bank_name", e.getAsString()));
            }
            return map("banks", banks);
        });
        r.put("/api/v1/user/bind_unionpay", this::bind);
        r.put("/api/v1/user/withdraw_cash", this::withdraw);
    }

    private Object bind(Backend.Req q) {
        Store.User u = q.user();
        String card = q.need("unionpay_card", "请输入银行卡号").replace(" ", "");
        String name = q.need("unionpay_name", "请输入持卡人姓名");
        String bank = q.need("unionpay_bankname", "请选择银行");
        if (!card.matches("\\d{12,19}")) {
            throw new Backend.Refused(400, "银行卡号不正确");
        }
        boolean known = false;
        for (JsonElement e : b.store.data.getAsJsonArray("banks")) {
            known |= e.getAsString().equals(bank);
        }
        if (!known) {
            throw new Backend.Refused(400, "不支持该银行");
        }
        b.store.useCode(u.phone, "5", q.s("code"));
        u.cardNo = card;
        u.cardName = name;
        u.cardBank = bank;
        return null;
    }

    private Object withdraw(Backend.Req q) {
        Store.User u = q.user();
        BigDecimal amount;
        try {
            amount = new BigDecimal(q.need("balance", "请输入提现金额"));
        } catch (NumberFormatException e) {
            throw new Backend.Refused(400, "金额格式不正确");
        }
        if (amount.signum() <= 0) {
            throw new Backend.Refused(400, "提现金额必须大于0");
        }
        if (u.cardNo == null) {
            throw new Backend.Refused(400, "请先绑定银行卡");
        }
        if (amount.compareTo(u.balance) > 0) {
            throw new Backend.Refused(400, "余额不足");
        }
        u.balance = u.balance.subtract(amount);
        b.store.withdrawals.add(map("user_id", u.id, "amount", Store.money(amount), "card", u.cardNo,
                "time", Store.time(b.store.now())));
        return null;
    }

    /** The data of PayResp for Alipay ("3": alipay_info.order_info) or WeChat ("4": weixin_info). */
    static Map<String, Object> onlinePayInfo(String type, String tradeNo, String subject, BigDecimal total) {
        if (type.equals("3")) {
            return map("alipay_info", map("order_info", "partner=\"helpeach\"&out_trade_no=\"" + tradeNo
                    + "\"&subject=\"" + subject.replace("\"", "'") + "\"&total_fee=\"" + Store.money(total) + "\""));
        }
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        return map("weixin_info", map("appid", "wxhelpeach", "partnerid", "helpeach", "prepayid", "wx" + tradeNo,
                "package_value", "Sign=WXPay", "noncestr", Store.md5(tradeNo + stamp).substring(0, 16),
                "timestamp", stamp, "sign", Store.md5(tradeNo + total)));
    }
}
