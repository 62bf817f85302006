/*
 * Supplies reflective Type objects that describe generic targets for Gson. defaultType builds a
 * ParameterizedType at runtime from a raw class and its arguments. The other methods capture fixed
 * HttpResult forms through TypeToken subclasses, because generic arguments are erased at runtime.
 */
package com.misato.hailagou.constant;

import com.google.gson.reflect.TypeToken;
import com.misato.hailagou.model.ActivityModel;
import com.misato.hailagou.model.BankModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class GsonType {

    /**
     * For example, defaultType(List.class, BankModel.class) describes List<BankModel>. The owner
     * type is null, and the argument array is returned as given rather than copied.
     */
    public static ParameterizedType defaultType(final Class rawType,final Type... typeArguments){
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public static Type BankListType(){
        return new TypeToken<HttpResult<List<BankModel>>>(){}.getType();
    }

    public static Type ActivityListType(){
        return new TypeToken<HttpResult<List<ActivityModel>>>(){}.getType();
    }

    public static Type BooleanType(){
        return new TypeToken<HttpResult<Boolean>>(){}.getType();
    }

    public static Type IntegerType(){
        return new TypeToken<HttpResult<Integer>>(){}.getType();
    }

}
