package mallserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory state of the backend replacement (see MallServer) and its seed data. Records are plain
 * string maps whose keys are the field names the app's models read.
 */
class Store {

    /** The UserModel fields regUserQuery reports, all strings, "" when unknown. */
    static final String[] USER_KEYS = {"client_name", "cust_no", "cust_type", "id_kind_gb", "id_no", "address",
            "mobile_tel", "binding_mobile_tel", "create_date", "e_mail", "trade_prove_result", "risk_level",
            "risk_level_dic", "bank_account", "bank_name", "main_broker_name", "integral", "integral_date",
            "member_level", "total_asset", "mail_outdate", "is_certification", "org_contact_name"};
    /** Risk levels "1".."5" of a user, on the scale of the product filter (1 进取 .. 5 保守). */
    static final String[] RISK_DIC = {"", "进取型", "成长型", "平衡型", "稳健型", "保守型"};
    /** Product risk codes "1".."6" as the app labels them. */
    static final String[] RISK_TEXT = {"", "高风险", "中高风险", "中等风险", "中低风险", "低风险", "无风险"};
    static final String[] MANAGERS = {"", "华信信托有限公司", "安泰人寿保险股份有限公司", "博远基金管理有限公司",
            "恒益私募基金管理有限公司", "东方证券股份有限公司", "鼎盛投资（有限合伙）"};
    static final String[] OBJECTIVES = {"", "短期流动性管理，投资于货币市场工具", "投资于优质企业及城投平台债权",
            "投资于成长期企业股权", "投资于境外债券、股票及基金", "为客户提供财富传承及综合金融服务"};

    static class User {
        final Map<String, String> fields = new LinkedHashMap<>();
        String password, token = UUID.randomUUID().toString().replace("-", "");
        /** Qualified-investor state as uploadInfo reports it: 99 未认定, 1 待审核, 98 已认定 ... */
        String investorState = "99";
        /** Last SMS code of type 14 (real-name authentication) sent for this user. */
        String certCode;
        int fails;
        final List<Map<String, String>> relations = new ArrayList<>(), orders = new ArrayList<>(),
                holdings = new ArrayList<>(), trades = new ArrayList<>(), points = new ArrayList<>(),
                messages = new ArrayList<>();
        final List<byte[]> uploads = new ArrayList<>();

        String get(String k) {
            return str(fields.get(k));
        }
    }

    static class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        String captcha = "";
        User user;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Map<String, String>> brokers = new LinkedHashMap<>();
    final Map<String, Map<String, String>> products = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> tiers = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** SMS codes by phone + "/" + type, and the last code sent to each phone. */
    final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();
    int seq = 1000;
    String appVersion;
    String appForce = "0";

    Store(String appVersion) {
        this.appVersion = appVersion;
        seed();
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static String date(String pattern, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    static String now() {
        return date("yyyy-MM-dd HH:mm:ss", 0);
    }

    User userByToken(String token) {
        for (User u : users.values()) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    /** A broker by job number, with or without its "H". */
    Map<String, String> broker(String account) {
        return brokers.get(str(account).replace("H", "").trim());
    }

    User addUser(String phone, String password, String custType) {
        User u = new User();
        for (String k : USER_KEYS) {
            u.fields.put(k, "");
        }
        u.fields.put("cust_no", "C" + (10000000 + users.size() + 1));
        u.fields.put("cust_type", custType);
        u.fields.put("mobile_tel", phone);
        u.fields.put("binding_mobile_tel", phone);
        u.fields.put("create_date", now());
        u.fields.put("member_level", "普通会员");
        u.fields.put("mail_outdate", "0");
        u.fields.put("is_certification", "1");
        u.password = password;
        users.put(phone, u);
        return u;
    }

    /** Adds a relation to a broker; is_main "1" makes it the user's exclusive adviser. */
    void relate(User u, String account, String isMain, String relationType) {
        u.relations.add(rec("broker_account", broker(account).get("broker_account"), "is_main", isMain,
                "relation_type", relationType));
    }

    // code, category 1-5, name, bonus "2" 类固收 / "3" 浮收, risk "1"(high)-"5", mandator 1-6, term in months,
    // minimum, step and scale in 万, project_status ("2" open, "3" full, "1" not yet), then three profit tiers
    // (类固收) or net value and total net value (浮收)
    private void product(String code, int type, String name, String bonus, int risk, int mandator, int term,
                         int min, int step, int scale, String status, String... rates) {
        int start = status.equals("1") ? 5 : -10;
        Map<String, String> m = rec("fund_code", code, "fund_name", name, "project_name", name, "product_name", name,
                "product_type", "" + type, "bonus_type", bonus.equals("2") ? "类固收" : "浮收", "bonus_type_key", bonus,
                "risk_level", RISK_TEXT[risk], "risk_level_ori", "" + risk, "mandator_type", "" + mandator,
                "manager_name", MANAGERS[mandator], "prod_term", "" + term, "min_balance", "" + min,
                "reserve_base_balance", "" + step, "issue_scale", "" + scale, "project_status", status,
                "issue_date", date("yyyy-MM-dd", start), "issue_end_date", date("yyyy-MM-dd", start + 30),
                "setup_date", date("yyyy-MM-dd", start + 31), "effective_date", date("yyyy-MM-dd", start + 31),
                "end_date", date("yyyy-MM-dd", start + 31 + term * 30), "fin_objective", OBJECTIVES[type],
                "repayment_source", "底层资产到期兑付及投资收益");
        List<Map<String, String>> t = new ArrayList<>();
        if (bonus.equals("2")) {
            int[] bounds = {min, min * 3, min * 10, scale};
            for (int i = 0; i < 3; i++) {
                t.add(rec("profit", rates[i], "amount_min", "" + bounds[i], "amount_max", "" + bounds[i + 1]));
            }
            m.put("expected_profit_min", rates[0]);
            m.put("expected_profit_max", rates[2]);
        } else {
            m.put("net_val", rates[0]);
            m.put("total_net_value", rates[1]);
            m.put("net_val_date", date("yyyy-MM-dd", -1));
        }
        products.put(code, m);
        tiers.put(code, t);
    }

    /** Copies the product fields the account lists show into a record of the user's. */
    Map<String, String> of(String code, String... kv) {
        Map<String, String> p = products.get(code), m = rec(kv);
        for (String k : new String[]{"fund_code", "fund_name", "bonus_type", "setup_date", "end_date"}) {
            m.put(k, p.get(k));
        }
        return m;
    }

    private void seed() {
        // broker state: "0" active, "1" resigned, "2" locked
        brokers.put("1001", rec("broker_account", "H1001", "broker_name", "王芳", "mobile_tel", "13900001001",
                "dpt_name", "北京分公司", "state", "0"));
        brokers.put("1002", rec("broker_account", "H1002", "broker_name", "刘强", "mobile_tel", "13900001002",
                "dpt_name", "上海分公司", "state", "0"));
        brokers.put("1003", rec("broker_account", "H1003", "broker_name", "陈静", "mobile_tel", "13900001003",
                "dpt_name", "深圳分公司", "state", "1"));
        brokers.put("1004", rec("broker_account", "H1004", "broker_name", "赵磊", "mobile_tel", "13900001004",
                "dpt_name", "广州分公司", "state", "2"));

        product("P1001", 1, "现金管理稳盈1号", "2", 5, 1, 6, 100, 10, 5000, "2", "5.2", "5.5", "5.8");
        product("P1002", 1, "现金管理月月盈", "3", 4, 3, 3, 100, 10, 3000, "2", "1.0235", "1.1520");
        product("P1003", 1, "现金管理日日金", "2", 5, 2, 12, 100, 10, 2000, "3", "4.8", "5.0", "5.2");
        product("P1004", 1, "现金管理季季红", "2", 4, 5, 9, 300, 50, 8000, "1", "5.6", "5.9", "6.2");
        product("P2001", 2, "城投债权精选2期", "2", 3, 1, 24, 100, 10, 10000, "2", "7.0", "7.3", "7.6");
        product("P2002", 2, "企业债优选基金", "3", 3, 3, 18, 100, 10, 5000, "2", "1.0812", "1.2350");
        product("P2003", 2, "应收账款收益权1号", "2", 2, 6, 12, 300, 100, 6000, "1", "8.0", "8.4", "8.8");
        product("P2004", 2, "供应链金融收益权2号", "2", 3, 1, 12, 100, 10, 5000, "2", "6.5", "6.8", "7.1");
        product("P2005", 2, "地方政府债精选", "2", 4, 5, 6, 100, 10, 4000, "2", "4.6", "4.9", "5.2");
        product("P2006", 2, "信用债增强基金", "3", 3, 3, 24, 100, 10, 6000, "2", "1.0450", "1.1030");
        product("P3001", 3, "成长股权母基金", "3", 1, 4, 60, 300, 100, 20000, "2", "1.2500", "1.3100");
        product("P3002", 3, "新兴产业并购1期", "3", 2, 6, 36, 300, 100, 15000, "3", "1.1020", "1.1020");
        product("P3003", 3, "定增精选计划", "2", 2, 5, 24, 100, 50, 8000, "2", "7.5", "8.0", "8.5");
        product("P4001", 4, "全球配置QDII", "3", 2, 3, 12, 100, 10, 5000, "2", "0.9850", "1.0520");
        product("P4002", 4, "美元债精选", "2", 3, 2, 24, 300, 50, 6000, "2", "5.0", "5.3", "5.6");
        product("P4003", 4, "海外地产收益1号", "2", 1, 1, 36, 300, 100, 10000, "1", "8.5", "8.8", "9.2");
        product("P5001", 5, "家族信托服务", "3", 4, 1, 120, 1000, 100, 50000, "2", "1.0000", "1.0000");
        product("P5002", 5, "保险金信托计划", "2", 5, 2, 60, 100, 10, 5000, "2", "4.5", "4.8", "5.0");
        product("P5003", 5, "艺术品收益权1期", "3", 1, 6, 24, 100, 10, 3000, "3", "1.0500", "1.0800");

        // A: personal, certified, evaluated (平衡型), adviser H1001, holdings, bookings, trades, points, messages
        User a = addUser("13800000001", "abc123", "1");
        a.fields.putAll(rec("client_name", "张伟", "id_kind_gb", "0", "id_no", "110101198503071234",
                "address", "北京市朝阳区建国路88号", "create_date", date("yyyy-MM-dd HH:mm:ss", -400),
                "e_mail", "zhangwei@example.com", "risk_level", "3", "risk_level_dic", "平衡型",
                "bank_account", "6222021234567890123", "bank_name", "中国工商银行", "member_level", "黄金会员",
                "is_certification", "2"));
        a.investorState = "98";
        relate(a, "1001", "1", "1");
        relate(a, "1002", "0", "2");
        a.holdings.add(of("P2001", "total_asset", "1000000.00", "total_share", "1000000.00"));
        a.holdings.add(of("P1002", "total_asset", "515400.00", "total_share", "503566.34"));
        a.orders.add(of("P1001", "order_no", "R20000001", "product_name", "现金管理稳盈1号", "prod_term", "6",
                "order_balance", "200", "order_time", date("yyyy-MM-dd HH:mm:ss", -3), "broker_account", "H1001",
                "broker_name", "王芳", "order_status", "已预约", "is_cancel", "0"));
        a.orders.add(of("P2002", "order_no", "R20000002", "product_name", "企业债优选基金", "prod_term", "18",
                "order_balance", "100", "order_time", date("yyyy-MM-dd HH:mm:ss", -20), "broker_account", "H1002",
                "broker_name", "刘强", "order_status", "已确认", "is_cancel", "1"));
        a.trades.add(of("P4001", "busin_name", "赎回", "apply_sum", "30", "trade_confirm_type", "304568.53",
                "apply_date", date("yyyyMMdd", -30)));
        a.trades.add(of("P1002", "busin_name", "申购", "apply_sum", "50", "trade_confirm_type", "503566.34",
                "apply_date", date("yyyyMMdd", -60)));
        a.trades.add(of("P2001", "busin_name", "认购", "apply_sum", "100", "trade_confirm_type", "1000000.00",
                "apply_date", date("yyyyMMdd", -90)));
        a.points.add(rec("count", "500", "operate", "兑换减少", "desceiption", "积分兑换礼品",
                "change_date", date("yyyy-MM-dd HH:mm:ss", -10)));
        a.points.add(rec("count", "300", "operate", "风险评估测试增加", "desceiption", "完成风险测评",
                "change_date", date("yyyy-MM-dd HH:mm:ss", -60)));
        a.points.add(rec("count", "1000", "operate", "交易增加", "desceiption", "认购城投债权精选2期",
                "change_date", date("yyyy-MM-dd HH:mm:ss", -90)));
        a.points.add(rec("count", "200", "operate", "登录增加", "desceiption", "每日登录奖励",
                "change_date", date("yyyy-MM-dd HH:mm:ss", -340)));
        a.messages.add(rec("inner_msg_id", "M3", "msg_title", "预约成功", "msg_content", "您已预约现金管理稳盈1号200万。",
                "msg_date", date("yyyy-MM-dd HH:mm:ss", -3)));
        a.messages.add(rec("inner_msg_id", "M2", "msg_title", "积分到账", "msg_content", "您完成风险测评获得300积分。",
                "msg_date", date("yyyy-MM-dd HH:mm:ss", -60)));
        a.messages.add(rec("inner_msg_id", "M1", "msg_title", "认购确认", "msg_content", "您认购的城投债权精选2期已确认份额。",
                "msg_date", date("yyyy-MM-dd HH:mm:ss", -88)));

        // B: personal, neither certified nor evaluated, nothing held
        addUser("13800000002", "abc123", "1");

        // C: institution, certified and evaluated (成长型), adviser H1002
        User c = addUser("13800000003", "abc123", "0");
        c.fields.putAll(rec("client_name", "华融投资管理有限公司", "org_contact_name", "李娜", "id_kind_gb", "1",
                "id_no", "91110105MA01ABCD2X", "address", "上海市浦东新区世纪大道100号", "e_mail", "contact@example.com",
                "risk_level", "2", "risk_level_dic", "成长型", "is_certification", "2"));
        relate(c, "1002", "1", "1");
        c.messages.add(rec("inner_msg_id", "M4", "msg_title", "欢迎", "msg_content", "欢迎使用财富商城机构服务。",
                "msg_date", date("yyyy-MM-dd HH:mm:ss", -5)));
    }
}
