/*
 * Holds network constants plus two small helpers. The constants are key strings, base hosts,
 * request paths, H5 page paths under /webviews/ and tag strings named after screens.
 * isNetworkConnected asks the system connectivity service for the active network. getParameters
 * builds a fresh map seeded with the stored cookie, the kind of map JsonParse.mapToJson nests
 * under "params". The bases and some paths are static but not final, so they can be reassigned
 * while the app runs. The final constants keep the value they get at class load.
 */
package com.calriria.mall.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calriria.mall.utils.LocalInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static; nothing here needs an instance.
 */
public class DataHandler {

    /**
     * Six distinct key strings; MSG ("msg") and MESSAGE ("message") are different keys and are not
     * interchangeable.
     */
    public static final String STATUS = "status";
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String DATA="data";
    public static final String FORCE_FLAG="force";
    public static final String MESSAGE = "message";
    public static final String HTTP_RESPONSE_CODE="CF0004";
    public static final int SMS_MESSAGE_interval=100000;

    /**
     * Not final, so it can be changed at runtime. The paths below begin with a slash and name no
     * host, so a base like this has to be put in front of them.
     */
    public static String URL_DOMAIN = "https://apps.finmall.example/api";
    /**
     * Also not final, but URL_H5_TEST copies the value it holds when the class loads.
     */
    public static String URL_H5 = "https://as.finmall.example";
    /**
     * Has no initializer, so it stays null until some code assigns it.
     */
    public static String URL_DOMAIN_PC;

    //产品列表
    public static String PRODUCT_LIST_URL = "/app/fundQuery.action";
    //产品明细
    public static String PRODUCT_DETAIL_URL= "/app/fundDetail.action";
    //理财师明细
    public static String LICAISHI_LIST_URL= "/app/custBroRelQuery.action";
    //产品预约
    public static String PRODUCT_BOOKING_URL = "/app/fundReserve.action";
    //产品类型查询
    public static String PRODUCT_TYPE_URL = "/app/dictQuery.action";
    //注册用户信息查询（手机号查询用）
    public static String USER_INFO_URL = "/app/regUserQuery.action";
    //预约关系查询（预约单查询用）
    public static String BOOKING_INFO_URL = "/app/appointProjectQuery.action";
    //产品预约列表删除
    public static String CANCLE_BOOKING_URL = "/app/fundReserveCancel.action";
    //收益级别查询
    public static String SHOUYI_LEVEL_URL = "/app/profitClassQuery.action";
    //用户总资产
    public static String USER_ZONGZICHAN_URL = "/app/custTotalAssetQuery.action";
    //用户等级
    public static String USER_LEVEL_URL = "/app/memberLevel.action";
    //持仓产品
    public static String CHICANGCHANPIN_URL = "/app/custDetailAssetQuery.action";
    //预约流水
    public static String BOOK_FLOW_URL = "/app/appointFundQuery.action";
    //交易流水
    public static String JIAOYI_FLOW_URL = "/app/dealFundQuery.action";
    //所有积分
    public static String JIFENLIEBIAO_URL = "/app/pointsFlow.action";
    //积分月
    public static String JIFENYUE_URL = "/app/pointsCount.action";
    //即将到期积分
    public static String JIJIANGDAOQIJIFEN_URL = "/app/pointsThisMonth.action";
    //消息列表
    public static String MESSAGELIST_URL = "/app/myMessage.action";
    //获取图片验证码
    public static final String IMG_CODE = "/app/imgCode.action?type=2";
    //登录
    public static final String LOGIN_URL = "/app/loginCheck.action";
    //认证成功后返回银行风险的H5页面
    public static final String AUTH_OK_CALL_PC = "/app/m2sUnion.action";
    //风险测评后刷新用户信息
    public static final String PENGXIANCEPING_USERINFO_REFRESH = "/app/m2s.action";
    //注销
    public static final String LOGIN_OUT = "/app/loginOut.action";
    //检测登录状态
    public static final String IS_LOGIN = "/isLogin.action";
    //跳转到银行风险测评页面
    public static final String RISK_TEST_H5 = "/webviews/questionnaire.html";
    //有风险测评结果时的H5页面
    public static final String RISK_HASDATA_TEST_H5 = "/webviews/risk.html";
    //机构跳转到银行风险测评页面
    public static final String RISK_TEST_H5_JIGOU = "/webviews/orgquestionnaire.html";
    //有风险测评结果时的H5页面
    public static final String RISK_HASDATA_TEST_H5_JIGOU = "/webviews/orgrisk.html";
    //跳转到H5的关于我们页面
    public static final String ABOUT_US = "/webviews/regard.html";
    //跳转到H5的投资产品承诺书页面
    public static final String PROMISE = "/webviews/promise.html";
    //跳转到H5的帮助中心说明页面
    public static final String HELP_CENTER = "/webviews/helpful.html";
    /**
     * Like the other /webviews/ constants, this is a relative page path with no host.
     */
    public static final String STANDARD = "/webviews/checkout.html";
    //个人客户快速注册
    public static final String CUST_REGIST = "/app/custRegist.action";
    //客户理财师关系维护
    public static final String CUSTOMER_BROKER_MAINTENANCE = "/app/customerBrokerMaintenance.action";
    //注册用户快速查询_注册/绑定 之前
    public static final String REG_USER_QUERY = "/app/regUserQuery.action";
    //注册成功后的转换
    public static final String CONVERT_REG_USER = "/app/convertRegUser.action";
    //绑定手机前获取验证码
    public static final String MESSAGE_CERT_SEND = "/app/messageCertSend.action";
    //绑定手机
    public static final String PHONE_CERT_SUBMIT = "/app/phoneCertSubmit.action";
    //绑定邮箱
    public static final String BINDING_MAIL = "/app/bindingMail.action";
    //修改地址
    public static final String CHANGE_ADDRESS = "/app/changeAddresss.action";
    //修改邮箱
    public static final String CHANGE_MAIL = "/app/sendCertificationMail.action";
    //修改密码
    public static final String MODIFY_PASSWORD = "/app/modifyPassword.action";
    //忘记密码，验证手机号码
    public static final String FORGET_VERIFY_PHONE = "/app/forgetPwdVerifyPhone.action";
    //忘记密码验证码校验
    public static final String VALIDATE_SMS_CODE = "/app/validateSmsCode.action";
    //忘记密码重置密码
    public static final String RESET_PWD = "/app/resetPwd.action";
    //字典查询
    public static final String DICT_QUERY = "/app/dictQuery.action";
    //APP升级版本判断
    public static final String APP_UPDATE_QUERY = "/app/appUpdateQuery.action";
    //产品预约查询
    public static final String APPOINT_FUNDQUERY = "/app/appointFundQuery.action";
    //产品持仓查询
    public static final String DEAL_FUND_QUERY = "/app/dealFundQuery.action";
    //我的理财师查询
    public static final String CUST_BROREL_QUERY = "/app/custBroRelQuery.action";
    //积分流水
    public static final String INTEGRAL_FLOW_QUERY = "/app/integralFlowQuery.action";
    //上传
    public static final String UPLOAD = "/app/upload.action";
    //上传信息
    public static final String UPLOAD_INFO = "/app/uploadInfo.action";

    //获取验证码
    public static final String GET_VERIFICATION_CODE_TAG = "getVerificationCode";
    //获取特殊验证码
    public static final String GET_SPECIAL_VERIFICATION_CODE_TAG = "getSpecialVerificationCode";

    //注册
    public final static String REGISTER_FRAGMENT = "registerFragment";
    //我的
    public final static String MY_ACCOUNT = "MyAccountFragment";
    //登录
    public final static String LOGIN = "LoginFragment";
    //设置
    public final static String SET_FRAGMENT = "SetFragment";
    //修改密码
    public final static String CHANGE_PWD = "ChangePwdFragment";
    //修改手机号
    public final static String CHANGE_PHONE_NO_FRAGMENT = "ChangePhoneNOFragment";
    //忘记密码
    public final static String FORGET_PWD_ONE = "ForgetPwdOneFragment";
    //忘记密码
    public final static String FORGET_PWD_TWO = "ForgetPwdTwoFragment";
    //绑定邮箱
    public final static String MAIL_VERIFICATION = "MailVerificationFragment";
    //绑定手机
    public final static String PHONE_VERIFICATION = "PhoneVerificationFragment";
    //站内消息
    public final static String MESSAGE_FRAGMENT = "MessageFragment";
    //产品详情
    public final static String PRODUCT_DETAIL = "ProductDetailFragment";
    //投资者适当性帐户认证
    public final static String QUALIFIED_INVESTORS = "QualifiedInvestorsCertificationFragment";
    //银行卡管理
    public final static String BANK_CARD_FRAGMENT = "BankCardFragment";
    //客户理财师
    public final static String BIND_FINANCCE_ADVISER_FRAGMENT = "BindFinanceAdviserFragment";
    //投资者适当性风险测评
    public final static String RIST_TEST = "RiskTestFragment";
    //预约流水
    public final static String BOOK_FLOW_FRAGMENT = "BookFlowFragment";
    //交易流水
    public final static String SUCCESS_FLOW = "SuccessFlowFragment";
    //积分流水
    public final static String POINTS_FLOW = "PointsFlowFragment";
    //预约确认
    public final static String BOOKING_CONFIRM_FRAGMENT = "BookingConfirmFragment";
    //联系信息
    public final static String CONNACT_INFO = "ConnactInforFragment";
    //我的流水
    public final static String MY_FLOW = "MyFlowFragment";
    //产品搜索历史
    public final static String PRODUCT_SEARCH_HISTORY = "ProductSearchHistoryFragment";
    //产品列表
    public final static String PRODUCT_LISTVIEW = "ProductListViewFragment";
    /**
     * Tag strings are fixed literals; nothing links them to a class, so renaming a class elsewhere
     * leaves these values unchanged.
     */
    public final static String AUTHENTICATION_FRAGMENT = "AuthenticationFragment";
    public final static String AUTHENTICATION_TWO_FRAGMENT = "AuthenticationTwoFragment";
    public final static String AUTHENTICATION_RESULT_FRAGMENT = "AuthenticationResultFragment";
    public final static String ACCOUNT_SECURITY_FRAGMENT = "AccountSecurityFragment";
    /**
     * PRODUCT_FRAGMENT_OLD and PRODUCT differ by the "Old" suffix and are separate tags.
     */
    public final static String PRODUCT_FRAGMENT_OLD = "ProductFragmentOld";
    public final static String PRODUCT = "ProductFragment";
    /**
     * Copied once during static initialization, after URL_H5 is set above. If URL_H5 is later
     * reassigned, this constant keeps the earlier host.
     */
    public static final String URL_H5_TEST = DataHandler.URL_H5 ;
    /**
     * Sits one level deeper than the other /app/ paths, under /app/unionCertification/.
     */
    public static final String TO_UNION_CERTIFICATION ="/app/unionCertification/toUnionCertification.action";

    /**
     * 检查网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Needs a non-null Context; reading the active network also requires the
        // ACCESS_NETWORK_STATE permission.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no default network, for example with all radios off, which
        // the next line treats as disconnected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a link is still being set up, so true does
        // not mean requests will succeed yet.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /***
     * 请求的时候参数
     **/
    public static Map<String, String> getParameters() {
        // A new map on each call, so parameters one caller adds never leak into another request.
        Map<String, String> parameters = new HashMap<>();
        // Whatever getCookie returns goes in under the key "set_Cookie" as is; HashMap also
        // accepts a null value here.
        parameters.put("set_Cookie", LocalInfoUtils.getInstance().getCookie());
        return parameters;
    }


    //证件类型
    public static final String idTypes[] = {"身份证", "军官证", "护照", "回乡证", "台胞证", "警官证", "士兵证", "其他证件"};

    //设置更新类型
    public static final String CHECK_FOR_UPDATES = "check_for_updates";

}
