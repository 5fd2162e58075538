/*
 * Builds content-service URLs from the shared server base; for example, QUERY_PIC_BAR gives base +
 * /cms/query_pic_bar.
 */
package com.quanetro.exchange.common.remote;

/**
 * 内容管理接口地址：基地址加 /cms/ 与接口名的小写
 */
public enum CmsUrl {
	QUERY_PIC_BAR, QUERY_ANNOUNCEMENT, QUERY_UPGRADE;

	public String getUrl() {
		return ServerUrl.getBase() + "/cms/" + name().toLowerCase();
	}
}
