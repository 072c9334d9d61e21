package com.calriria.mall.model;

import java.util.List;

/**
 * Every field is a raw string or list and defaults to null when nothing assigns it.
 */
public class ProductModel extends BaseModel {

    public String amount_max; //最大金额
    public String amount_min; //最小金额
    public String apply_date; //申购日期，yyyyMMdd
    public String apply_sum; //申购金额
    public String bonus_type; //产品收益方式 1-分红收益 2-利息收益
    public String bonus_type_key;
    public String broker_name;
    public String busin_name;
    public String change_date; //变更日期  20151012
    public String client_id; //基金客户号，加密
    public String description; //比较基准
    public String effective_date; //到期日期
    public String end_date; //产品最后一个交易日
    public String expected_profit; //参考收益率 适用于定向增发计划
    public String expected_profit_max;
    public String expected_profit_min;
    public String fin_objective; //投资目标
    public String fund_code; //基金代码,6位产品代码。生成预约单时使用，删除预约单时不需要使用
    public String fund_name; //基金名称
    public String fund_name_short; //基金简称 如果没有就是名称  产品简称
    public String fund_status; // 基金状态 0-正常 1-不够起投金额限制募集 2-投资者满人数不能购买 3-创建后状态 4-成立后状态不接受购买 5-成立后状态不接受追加
    public String idNo; //证件号码
    public String idType; //证件类型
    public String integral;
    public String invest_start_max; //金额范围单位
    public String invest_start_min; //金额范围单位
    public String isRisk;
    public String is_cancel;
    public String is_certification;
    public String issue_date; //发行日期
    public String issue_end_date; //发行结束日期
    public String issue_scale; //发行规模
    public String manager_name;
    public String memo; //  业绩比较基准
    public String min_balance;
    public String mobile_tel;
    public String net_val; //基金单位净值 理财产品净值 ---------
    public String net_val_date; //净值公布日期 ---------
    public String operate;
    public String order_balance;
    public String order_no; //预约流水号
    public String order_status; //预约状态 付款成功状态才显示操作
    public String order_time; //预约时间
    public String orgContactName;
    public String prod_term; //产品期限
    public String product_name;
    public String profit;
    public String profit_class; //风险等级（收益级别） R1 R2 R3 R4 R5
    public String project_code; //产品买卖用
    public String project_name; //产品名称
    public String project_status; //定向增发计划状态 0-定向增发计划尚未募集，1-定向增发计划已经开始募集，2-定向增发计划已经开始  XXX-否则按XXX显示
    public String repayment_source; //还款来源
    public String reserve_base_balance; //预约基础份额
    public String risk_level;
    public String risk_level_ori;
    public String setup_date; //成立日 ---------
    public String subscribe_unit;
    public String total_asset;
    public String total_net_value; //累计净值 ---------
    public String total_share;
    public String total_share_assets; //个人总份额  持仓用
    public String trade_confirm_type;
    public String trade_status_name; //显示状态 付款成功状态才显示值
    public String userRiskLevelDic;
    public String username;

    //持仓列表用
    public List<ProductModel> mGushouList;

    /**
     * Only the exact string "2" counts as authenticated, and a null is_certification throws
     * NullPointerException, as in UserModel.isAuthOk.
     */
    public boolean isAuthOk(){
        return is_certification.equals("2");
    }

}
