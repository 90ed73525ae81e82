/*
 * Declares refresh and reset operations; each implementer defines their meaning.
 */
package com.beltara.jinhuobao.view;

public interface Refreshable {
	public void refresh();
	public void reset();
}
