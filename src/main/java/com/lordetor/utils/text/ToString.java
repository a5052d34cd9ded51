/*
 * Describes an object one named field at a time, each call returning a ToString so calls chain.
 */
package com.lordetor.utils.text;

public interface ToString {
	
	ToString appendField(String fieldName, int fieldValue);
	
	ToString appendField(String fieldName, long fieldValue);
	
	ToString appendField(String fieldName, double fieldValue);
	
	ToString appendField(String fieldName, Object fieldValue);
}
