package com.drabera.hnacommon.network.listener;

import com.drabera.hnacommon.exception.TXBaseException;
import com.drabera.hnacommon.task.TXTask;

/**
 * 响应
 */
public interface NetworkResponse< TASK extends TXTask,SUCCESS_MODEL,ERROR_MODEL,EXCEPTION extends TXBaseException> {

    /**
     * 网络包请求成功
     *
     * @param response
     */
    void onSuccessResponse(TASK task, SUCCESS_MODEL response);

    /**
     * 网络请求失败
     *
     * @param exception
     * @param response
     */
    void onError(TASK task, EXCEPTION exception, ERROR_MODEL response);

    /**
     * 网络请求完成
     * @param task
     * @return
     */
    boolean networkFinish(TASK task);
}
