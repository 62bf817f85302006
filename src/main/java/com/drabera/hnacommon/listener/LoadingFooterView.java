/*
 * Empty marker interface; implementing it adds no methods.
 */
package com.drabera.hnacommon.listener;

public interface LoadingFooterView {
}
