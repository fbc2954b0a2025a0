/*
 * Holds the fixed URL opened in place of the block page.
 */
package com.pelsavio.tmmssuite.ext.wtp.resource;

public class BlockPageUrls {

	/**
	 * Opened instead of the block page when block.html can't be written.
	 */
	public static final String fallbackUrl = "about:blank";
}
