/*
 * String constants naming income filter periods, a data report type, batch management actions and
 * a home-data reload.
 */
package com.misato.hailagou.event

/**
 * Declared as plain val rather than const val, so from Java they are read through getters on
 * EventTypeConstant.INSTANCE and are not compile-time constants.
 */
object EventTypeConstant {
    /**
     * 统计数据筛选
     */
    val INCOME_FILTER_WEEK = "income_filter_7"
    val INCOME_FILTER_MONTH= "income_filter_30"
    val INCOME_FILTER_BEFORE_MONTH= "income_filter_before_30"
    val INCOME_FILTER_ALL = "income_filter_all"

    /**
     * 数据统计类型Tag
     */
    val DATA_REPORT_TYPE = "data_report_7"

    /**
     * 批量管理
     */
    val BATCH_MANAGE = "batchManage"

    /**
     * 取消批量管理
     */
    val CANCEL_BATCH_MANAGE = "cancelBatchManage"

    /**
     * 取消批量管理后
     */
    val CANCEL_BATCH_MANAGE_AFTER = "cancelBatchManageAfter"

    /**
     * 全选
     */
    val BATCH_MANAGE_SELECT_ALL = "batch_manage_select_all"

    /**
     * 下架
     */
    val BATCH_MANAGE_XJ = "Batch_manage_xj"

    /**
     * 上架
     */
    val BATCH_MANAGE_SJ = "Batch_manage_sj"

    /**
     * 删除
     */
    val BATCH_MANAGE_DELETE = "Batch_manage_delete"

    /**
     * 重新加载首页数据
     */
    val RELOAD_HOMEDATA = "RELOAD_HOMEDATA"


}
