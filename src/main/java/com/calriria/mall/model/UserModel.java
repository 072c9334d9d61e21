/*
 * Serializable customer profile whose fields are all strings, plus yes/no checks derived from
 * them. isAuthOk compares is_certification to "2". isBindPhone, isBindMail, isBindBankCard and
 * isRiskEvaluation each test a single field with TextUtils.isEmpty, so only null or "" counts as
 * missing. toString lists every field in declaration order.
 */
package com.calriria.mall.model;

import android.text.TextUtils;

public class UserModel extends BaseModel {

    public String client_name; //客户姓名
    public String cust_no; //客户编号
    public String cust_type; //客户类型
    public String id_kind_gb; //证件类型
    public String id_no; //证件号码
    public String address; //联系地址
    public String mobile_tel; //手机号码
    /**
     * isBindPhone reads this field, not mobile_tel, so a customer can have mobile_tel set and
     * still count as unbound.
     */
    public String binding_mobile_tel; //手机号码
    public String create_date; //开户时间
    public String e_mail; //Email
    public String trade_prove_result; //客户是否已交易
    public String risk_level; //风险级别
    public String risk_level_dic; //风险级别中文
    public String bank_account; //银行账号
    public String bank_name; //银行名字
    public String main_broker_name; //理财师姓名
    public String integral; //当前积分
    public String integral_date; //积分截止时间
    public String member_level; //会员级别
    public String total_asset; //总资产
    public String mail_outdate; //邮箱失效日期
    /**
     * Matched as exact text, so "02" or " 2" does not count as authenticated.
     */
    public String is_certification; //是否认证 0 不处理 1生成认证请求但未认证 2 已认证 3认证失败
    public String org_contact_name;

    /**
     * Only "2" (已认证) counts as authenticated; "0", "1" and "3" do not. A null is_certification
     * throws NullPointerException.
     */
    public boolean isAuthOk(){
        if(is_certification.equals("2")){
            return true;
        }
        return false;
    }

    /**
     * Content is not checked: " " has length 1, so a single space counts as a bound phone.
     */
    public boolean isBindPhone(){
        if(TextUtils.isEmpty(binding_mobile_tel)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Only e_mail is tested; mail_outdate plays no part in the result.
     */
    public boolean isBindMail(){
        if(TextUtils.isEmpty(e_mail)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * bank_account alone decides the result; bank_name may be empty.
     */
    public boolean isBindBankCard(){
        if(TextUtils.isEmpty(bank_account)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Reads risk_level_dic, not risk_level: a filled risk_level with an empty risk_level_dic gives
     * false.
     */
    public boolean isRiskEvaluation(){
        if(TextUtils.isEmpty(risk_level_dic)){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public String toString() {
        // Null fields print as 'null' and empty ones as '', so the two cases stay distinguishable
        // in logs.
        return "UserModel{" +
                "client_name='" + client_name + '\'' +
                ", cust_no='" + cust_no + '\'' +
                ", cust_type='" + cust_type + '\'' +
                ", id_kind_gb='" + id_kind_gb + '\'' +
                ", id_no='" + id_no + '\'' +
                ", address='" + address + '\'' +
                ", mobile_tel='" + mobile_tel + '\'' +
                ", binding_mobile_tel='" + binding_mobile_tel + '\'' +
                ", create_date='" + create_date + '\'' +
                ", e_mail='" + e_mail + '\'' +
                ", trade_prove_result='" + trade_prove_result + '\'' +
                ", risk_level='" + risk_level + '\'' +
                ", risk_level_dic='" + risk_level_dic + '\'' +
                ", bank_account='" + bank_account + '\'' +
                ", bank_name='" + bank_name + '\'' +
                ", main_broker_name='" + main_broker_name + '\'' +
                ", integral='" + integral + '\'' +
                ", integral_date='" + integral_date + '\'' +
                ", member_level='" + member_level + '\'' +
                ", total_asset='" + total_asset + '\'' +
                ", mail_outdate='" + mail_outdate + '\'' +
                ", is_certification='" + is_certification + '\'' +
                '}';
    }
}
