/*
 * Empty Serializable base that the shown model classes extend.
 */
package com.calriria.mall.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
