/*
 * Serializable record of one customer and adviser link, made of seven public string fields with no
 * checks.
 */
package com.calriria.mall.model;

public class FinanceAdviserModel extends BaseModel {

    public String broker_account; //理财师account
    public String broker_name; //理财师姓名
    public String cust_no; //客户编号
    public String dpt_name; //分公司名称
    public String is_main;
    public String mobile_tel;  //客户手机
    public String relation_type;
}
