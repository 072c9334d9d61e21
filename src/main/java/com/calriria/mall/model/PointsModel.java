package com.calriria.mall.model;

/**
 * Every value is stored as a string, so count and change_date need parsing before any arithmetic
 * or date use.
 */
public class PointsModel extends BaseModel{

    public String change_date; //变更日期，格式为 yyyy-MM-dd HH:mm:ss
    public String count;  //变更积分,2级分类下的奇数积分是减少,偶数积分是增加
    public String desceiption; //描述
    public String operate;  //2级分类，10:登录, 11:交易, 20:风险评估测试, 22:认证申请 ,其他
}
