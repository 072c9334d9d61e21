/*
 * Serializable record of one product booking; amounts and times are kept as strings too, so any
 * numeric use needs parsing by the caller.
 */
package com.calriria.mall.model;

public class ProductBookingModel extends BaseModel {

    public String client_id; //基金客户号，加密
    public String client_name; //客户姓名
    public String fund_code; //6位产品代码。生成预约单时使用，删除预约单时不需要使用
    public String fund_name;
    public String fund_name_short; //产品简称
    public String order_balance;
    public String order_no; //预约流水号
    public String order_status; //预约状态。生成预约单时使用，删除预约单时不需要使用
    public String order_time; //预约时间
}
