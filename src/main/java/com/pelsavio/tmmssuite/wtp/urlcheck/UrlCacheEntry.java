/*
 * Carries one URL's rating and blocking state between the checker, the cache and the remote
 * lookup, as plain public fields that each stage reads and writes in place.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

public class UrlCacheEntry {
	public int type;
	public int score;
	public int risk;
	public boolean blockedFlag;
	public int blockedType;
	public boolean pcException;
	public boolean wrsException;
	public boolean ratingException;
	public boolean cacheHit;
	public boolean checkLists = true;
	
	public UrlCacheEntry() {
		this.reset();
	}
	
	/**
	 * Lets one object be reused across checks. blockedType -1 stands for no blocking list;
	 * UrlChecker sets 3 for the PC blacklist and 2 for the WRS blacklist. checkLists true lets
	 * checkExceptions consult the blacklists.
	 */
	public void reset() {
		this.type = 0;
		this.score = 100;
		this.risk = 0;
		this.blockedFlag = false;
		this.blockedType = -1;	
		this.pcException = false;
		this.wrsException = false;
		this.ratingException = false;		
		this.cacheHit = false;
		this.checkLists = true;
	}
	
	@Override
	public String toString() {
		String ret = "";
		ret += "nResType: ";
		ret += this.type;
		ret += ", nResScore: ";
		ret += this.score;
		ret += ", nResRisk: ";
		ret += this.risk;
		ret += ", bBlockedFlag: ";
		ret += this.blockedFlag;
		ret += ", nBlockedType: ";
		ret += this.blockedType;
		ret += ", bPCException: ";
		ret += this.pcException;
		ret += ", bWRSException: ";
		ret += this.wrsException;
		ret += ", bRatingException: ";
		ret += this.ratingException;
		ret += ", bCahceHit: ";		
		ret += this.cacheHit;
		return ret;
	}
}
