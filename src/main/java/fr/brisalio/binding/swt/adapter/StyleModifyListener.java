/*
 * Declares one no-argument callback, modifiedStyle, with no return value.
 */
package fr.brisalio.binding.swt.adapter;

public interface StyleModifyListener {
	public void modifiedStyle();
}
