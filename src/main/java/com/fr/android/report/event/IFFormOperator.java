/*
 * Declares the filter and collection actions a form operator must supply.
 */
package com.fr.android.report.event;

public interface IFFormOperator {
    void doFilter();

    void doCollection();
}
