/*
 * Serializable record of six public string fields, with no logic.
 */
package com.calriria.mall.model;

public class TypeModel extends BaseModel{

    public String caption;
    public String English;
    public String key_no;
    public String key_value;
    public String memo;
    public String sys_name;
}
