/*
 * Empty base type that several beans extend; it declares no fields or methods.
 */
package com.soldelio.showcase.bean;

public class BaseBean {
}
