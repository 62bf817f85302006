package com.drabera.hnacommon.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drabera.hnacommon.exception.TXBaseException;
import com.drabera.hnacommon.task.NetworkTask;

/**
 * TXResponce with empty bodies; override what is needed.
 */
public class SimpleTXResponce<T> implements TXResponce<T> {

    @Override
    public void onSuccess(@NonNull T t) {
    }

    @Override
    public void onError(@NonNull TXBaseException exception, @Nullable String message) {
    }

    /**
     * @return true while the caller still wants onSuccess/onError
     */
    @Override
    public boolean onFinish(@NonNull NetworkTask task) {
        return true;
    }
}
