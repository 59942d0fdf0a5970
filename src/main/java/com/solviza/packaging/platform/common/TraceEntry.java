/*
 * Holds one labelled trace record with a value, offset, limit, total and kind; toString joins them
 * as label(kind) value offset limit total.
 */
package com.solviza.packaging.platform.common;

class TraceEntry {
	String	label;
	String	value;
	long   	offset;
	long   	limit;
	long  	total;
	int 	kind;
	
	public TraceEntry(String label, String value, long offset, long limit, long total, int kind) {
		this.label	= label;
		this.value	= value;
		this.offset	= offset;
		this.limit	= limit;
		this.total	= total;
		this.kind		= kind;
	}
		
	public String toString() {
		return label + "(" + kind + ") " + value + " " + offset + " " + limit + " " + total;
	}
}
