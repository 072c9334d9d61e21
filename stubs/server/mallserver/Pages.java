package mallserver;

/**
 * The H5 pages of the backend replacement (see MallServer), served under /webviews. The app calls
 * the functions in SCRIPT after each page loads; the pages call back through window.calriria.
 */
final class Pages {

    private static final String SCRIPT = "<script>"
            + "function set(id,v){var e=document.getElementById(id);if(e&&v!=null&&v!='null'){"
            + "if(e.tagName=='INPUT')e.value=v;else e.innerHTML=v;}}"
            + "function getProductStr(s){set('done',s);}"
            + "function getUserId(t){set('j',t);}"
            + "function getLaderType(d){if(d)set('level',d);}"
            + "function getMobileTel(v){set('mobile',v);}"
            + "function getIdType(v){set('idtype',v);}"
            + "function getUsername(v){set('name',v);}"
            + "function getIdNo(v){set('idno',v);}"
            + "function toList(){if(window.calriria)calriria.callNativeToProductList();}"
            + "</script>";

    private Pages() {
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title>" + SCRIPT
                + "</head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** The page at /webviews/NAME, or null. */
    static String page(String name) {
        switch (name) {
            case "questionnaire.html":
                return questionnaire();
            case "risk.html":
                return html("风险测评结果", "<p>您的风险承受能力：<b id=\"level\">暂无测评结果</b></p>"
                        + "<p><input type=\"button\" id=\"done\" value=\"确定\" onclick=\"toList()\"></p>"
                        + "<p><a href=\"questionnaire.html\">重新测评</a></p>");
            case "helpful.html":
                return html("帮助中心", "<p>注册：在登录页点击“注册”，用手机号和短信验证码完成注册。</p>"
                        + "<p>预约：完成实名认证和风险测评后，在产品详情页填写金额即可预约，预约后可在“预约流水”中查看或取消。</p>"
                        + "<p>理财师：在“设置”中可指定或解除专属理财师。</p>");
            case "regard.html":
                return html("关于我们", "<p>财富商城为客户提供现金管理、债权投资、股权投资、海外投资等理财产品的查询与预约服务。</p>");
            case "checkout.html":
                return html("合格投资者证明标准", "<p>具备相应风险识别能力和风险承担能力，投资于单只产品不低于100万元，且符合下列条件之一：</p>"
                        + "<p>1. 净资产不低于1000万元的单位；</p><p>2. 金融资产不低于300万元或者最近三年个人年均收入不低于50万元的个人。</p>");
            case "promise.html":
                return html("承诺函和收入证明模板", "<p>本人承诺：本人为符合规定的合格投资者，所提供的资产及收入证明真实、准确、完整。</p>"
                        + "<p>收入证明：兹证明______为我单位员工，近三年年均收入为______万元。</p>");
            default:
                return null;
        }
    }

    private static String questionnaire() {
        StringBuilder levels = new StringBuilder();
        for (int i = 5; i >= 1; i--) {
            levels.append("<p><label><input type=\"radio\" name=\"risk_level\" value=\"").append(i)
                    .append(i == 5 ? "\" checked>" : "\">").append(Store.RISK_DIC[i]).append("</label></p>");
        }
        return html("风险测评", "<p>姓名：<span id=\"name\"></span></p><p>手机号：<span id=\"mobile\"></span></p><p>证件号码：<span id=\"idno\"></span></p>"
                + "<form method=\"post\" action=\"riskSubmit.action\"><input type=\"hidden\" id=\"j\" name=\"j\">"
                + "<p>您能承受的投资风险与期望的收益：</p>" + levels
                + "<p><input type=\"submit\" value=\"提交\"></p></form>");
    }

    /** The reply to the questionnaire's submit; a null level means the submit was refused. */
    static String result(String level) {
        if (level == null) {
            return html("风险测评", "<p>提交失败：请重新登录后再测评。</p>");
        }
        return html("风险测评", "<p>测评完成，您的风险承受能力为：<b>" + level + "</b></p>"
                + "<p><input type=\"button\" id=\"done\" value=\"确定\" onclick=\"toList()\"></p>"
                + "<script>if(window.calriria)calriria.callNativeToWeb();</script>");
    }
}
