/*
 * Serializable record of one message: id, content, date and title, all strings.
 */
package com.calriria.mall.model;

public class HelpCenter extends BaseModel {

    public String inner_msg_id;
    public String msg_content;
    public String msg_date;
    public String msg_title;
}
