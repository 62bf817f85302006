package com.drabera.hnacommon.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drabera.hnacommon.exception.TXBaseException;
import com.drabera.hnacommon.task.NetworkTask;

/**
 * Callbacks for one request: success with a non-null result, error with an exception and an
 * optional message, and a finish that decides whether loadingView state changes go on.
 */
public interface TXResponce<T> {

    /**
     * 网络请求成功
     * 如果不想在onFinish中改变loadingView的状态，
     * 在这里显示loadingView
     *
     * @param t
     */
    void onSuccess(@NonNull  T t);

    /**
     * 网络请求失败
     * 如果不想在onFinish中改变loadingView的状态，
     * 在这里显示loadingView
     *
     * @param exception 请求异常信息
     * @param message   不为null显示toast
     */
    void onError(@NonNull TXBaseException exception, @Nullable String message);

    /**
     *
     * 网络请求完成
     *
     * @param task 结束的网络任务
     * @return 是否继续执行loadingView的状态改变
     */
    boolean onFinish(@NonNull NetworkTask task);
}
