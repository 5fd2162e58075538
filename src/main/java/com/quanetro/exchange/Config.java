package com.quanetro.exchange;

/**
 * 配置文件 描述：主要用于App配置 命名规则：全大写命名便于辨识
 */
public class Config {
	/**
	 * 环境选择：正式/测试
	 */
	public static enum Environment {
		PROD("生产"), // 生产环境
		TEST("测试");// 測試環境

		private Environment(String disDesc) {
		}

		/**
		 * True only for PROD; TEST gives false.
		 */
		public boolean isProd() {
			return this == PROD;
		}
	}
	/**
	 * 是否debug
	 */
	public static final boolean IS_DEBUG = false;
	/**
	 * 环境 测试/生产
	 */
	public static Environment ENVIRONMENT = Environment.PROD;
	
	
}
