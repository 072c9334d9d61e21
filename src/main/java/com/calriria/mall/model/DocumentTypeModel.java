/*
 * Serializable model holding one document-type string, set in the constructor.
 */
package com.calriria.mall.model;

public class DocumentTypeModel extends BaseModel {
    public String type; //证件类型

    public DocumentTypeModel(String type) {
        this.type = type;
    }
}
