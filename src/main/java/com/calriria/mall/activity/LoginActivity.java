/*
 * Declares an empty LoginActivity class with no members.
 */
package com.calriria.mall.activity;

public class LoginActivity {}
