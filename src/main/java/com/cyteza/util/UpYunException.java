/*
 * Exception that carries an error code and message, plus a public request url, time, string to
 * sign and signed flag that callers fill in after construction; toString leaves out null strings
 * but always prints time and the flag.
 */
package com.cyteza.util;

/**
 * 又拍云自定义异常
 */
public class UpYunException extends Exception {
	/** 错误码 */
	public int code;
	/** 错误信息 */
	public String message;
	/** 错误请求URL */
	public String url;
	/** 异常时间戳 */
	public long time;
	/** 待签名字符串 */
	public String signString;
	/** 是否为认证签名信息 */
	public boolean signed;

	public UpYunException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "UpYunException [code=" + code + ", "
				+ (message != null ? "message=" + message + ", " : "")
				+ (url != null ? "url=" + url + ", " : "") + "time=" + time
				+ ", "
				+ (signString != null ? "signString=" + signString + ", " : "")
				+ "isSigned=" + signed + "]";
	}
	
}
