/*
 * Groups player enums; only Resolution has constants, the other two have none.
 */
package com.melnodex.oldboy.e.state;

/**
 * 播放器相关枚举定义
 */
public class PlayerEnums {
	public enum EmptyKindOne {
	    ;
	}

	public enum EmptyKindTwo {
	    ;
	}

	/**
	 * 清晰度
	 */
	public enum Resolution {
		STANDARD, HEIGHT,SUPER, P1080;
	}
}
