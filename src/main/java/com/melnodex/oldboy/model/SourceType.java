package com.melnodex.oldboy.model;

/**
 * toString yields the stored key that fromString reads back.
 */
public enum SourceType {
	Melnodex("melnodex"),
	Youku("youku");

	private String value = "melnodex";
	
	SourceType(String value){
		this.value = value;
	}
	
	public String toString() {
		return this.value;
	}
	
	/**
	 * Anything other than "youku", including null, maps to Melnodex.
	 */
	public static SourceType fromString(String str) {
		if ("youku".equals(str)){
			return SourceType.Youku;
		}
		return SourceType.Melnodex;
	}
}
