/*
 * Adds page display and last and numbered next page navigation to the form actions.
 */
package com.fr.android.report.event;

public interface Operator extends IFFormOperator {
	void showPages();
	
	void doLastPage();
	
	void doNextPage(int page_n);
}
