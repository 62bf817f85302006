/*
 * Empty model class with no fields or methods.
 */
package com.misato.hailagou.model;

public class CommodityListModel {
}
