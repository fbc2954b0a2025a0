/*
 * Decides whether a URL should be blocked, returning true to block. checkUrl first applies
 * exception and blacklist patterns from UrlPatternStore, then looks the URL up in the in-memory
 * UrlCache. On a miss it asks the remote rating service through UrlRemoteChecker and caches a
 * successful answer. UrlCheckResultHandler.markBlocked turns the cached or fresh rating into the
 * verdict. One shared instance holds the cache, handler, pattern store and preferences, and
 * results also land in the caller's UrlCacheEntry.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import com.pelsavio.tmmssuite.core.sys.AppLog;
import com.pelsavio.tmmssuite.core.sys.ObjectRegistry;
import com.pelsavio.tmmssuite.wtp.WtpKeys;
import com.pelsavio.tmmssuite.wtp.prefs.WtpPrefs;
import com.pelsavio.tmmssuite.wtp.urlpattern.UrlPatternStore;
import com.pelsavio.tmmssuite.wtp.urlpattern.UrlCheckResultHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class UrlChecker {
    private static UrlChecker instance = null;
    protected UrlCache cache = null;
    protected UrlCheckResultHandler blockResolver = null;
    protected UrlPatternStore patternStore = UrlPatternStore.getInstance();
    private WtpPrefs prefs = WtpPrefs.getInstance();
    
    private UrlChecker() {
        this.cache = new UrlCache();
        this.blockResolver = new UrlCheckResultHandler();
    }

    /**
     * Lazily creates the single instance. The application Context must already be in
     * ObjectRegistry, because the prefs field initializer calls WtpPrefs.getInstance and the
     * constructor loads the cache from the database.
     */
    public static UrlChecker getInstance() {
        if (instance == null) {
            instance = new UrlChecker();
        }
        return instance;
    }

    /**
     * Returns true only when the URL matches both exception types, 1 for PC and 0 for WRS.
     * Otherwise it may set blockedFlag, with blockedType 3 for a PC blacklist match or 2 for a WRS
     * one, each only when that feature's preference is on and the URL is not excepted for it. It
     * still returns false in that case, and the caller reads the verdict from entry. PC is tested
     * first, so a URL on both blacklists gets type 3.
     */
    private boolean checkExceptions(String url, UrlCacheEntry entry) {
        if (entry != null && url != null && url.length() != 0) {
            boolean pcException = this.patternStore.matchesType(1, url);
            if (pcException) {
                entry.pcException = true;
                AppLog.debug("PC exception: "+url);
            }
            boolean wrsException = this.patternStore.matchesType(0, url);
            if (wrsException) {
                entry.wrsException = true;
                AppLog.debug("WRS exception: "+url);
            }

            if (entry.pcException && entry.wrsException) {	
                return true;
            } else if (entry.checkLists) {
                boolean pcBlockedFlag = (Boolean) prefs.get(WtpPrefs.PC_STATUS) && !entry.pcException && this.patternStore.matchesType(3, url);
                if (pcBlockedFlag) {
                    entry.blockedFlag = true;
                    entry.blockedType = 3;	
                    AppLog.debug("PC blacklist: "+url);
                    return false;	
                }

                boolean wrsBlockedFlag = (Boolean) prefs.get(WtpPrefs.WRS_STATUS) && !entry.wrsException && this.patternStore.matchesType(2, url);	
                if (wrsBlockedFlag) {
                    entry.blockedFlag = true;
                    entry.blockedType = 2;
                    
                    return false;	
                }
            }
        }
        return false;
    }

    public static String[] splitUrl(String url) {
        String[] parts = new String[4];
        String orgUrl = url;

        try {
            // Lower-cased for the key only; the last returned element keeps the caller's case.
            String lowerCaseUrl = url.toLowerCase(Locale.ENGLISH);
            URL urlObject = new URL(lowerCaseUrl);

            if (url.startsWith("http://")) {
                orgUrl = url.substring("http://".length());
            } else if (url.startsWith("https://")) {
                orgUrl = url.substring("https://".length());
            }
            int port = urlObject.getPort();
            // With no explicit port, the scheme's default port is used and the whole lowered URL,
            // query included, stays the key.
            if (port == -1) {
                port = urlObject.getDefaultPort();
                if (port == -1) {
                    if (lowerCaseUrl.startsWith("https://")) {
                        port = 443;
                    } else {
                        port = 80;
                    }
                }
                parts[2] = "false";
            } else {
                lowerCaseUrl = urlObject.getHost() + urlObject.getPath();
                parts[2] = "true";
            }

            if (lowerCaseUrl.startsWith("http://")) {
                lowerCaseUrl = lowerCaseUrl.substring("http://".length());
            } else if (lowerCaseUrl.startsWith("https://")) {
                lowerCaseUrl = lowerCaseUrl.substring("https://".length());
            }

            parts[0] = lowerCaseUrl;
            parts[1] = String.valueOf(port);
        } catch (MalformedURLException e) {
            // A malformed URL leaves parts[0] to parts[2] null. parts[3] is still set, to the
            // unchanged input, since the throw happens before any scheme stripping.
            e.printStackTrace();
        }
        parts[3] = orgUrl;

        return parts;
    }

    /**
     * Returns true to block. The exception and blacklist checks run before the cache, so they
     * apply even to cached URLs, and a URL matching both exception types is allowed at once.
     */
    public boolean checkUrl(String cacheUrl, String port, String portOnUrl, UrlCacheEntry entry, String orgUrl) {
        boolean ret = false;
        if (cacheUrl == null || cacheUrl.length() <= 0 || port == null 
                || portOnUrl == null || entry == null
                || orgUrl == null) {
            AppLog.info("In checkUrl, parameter error");
            return ret;
        }

        ret = this.checkExceptions(orgUrl, entry);
        if (ret) {
            AppLog.info("In checkUrl, Both exception list contains the Url");
            return false;
        }

        if (entry.blockedFlag && entry.blockedType == 3) {
            AppLog.debug(orgUrl + "in black list of PC");
            return true;
        }

        if (entry.blockedFlag || entry.blockedType == 2) {
            AppLog.debug(orgUrl + "in black list of WRS");
            return true;
        }

        // A cache hit fills entry's rating fields, and the stored result alone decides the
        // outcome.
        ret = this.cache.checkUrl(cacheUrl, port, portOnUrl, entry);
        if (ret) {
            ret = this.blockResolver.markBlocked(entry);
            if (ret) {
                AppLog.debug("in m_urlCacher, nBlockedType = " + entry.blockedType
                        + " nResType = " + entry.type + " nResScore = " + entry.score + " nResRisk = " + entry.risk);
                return ret;
            } else {
                AppLog.info("In m_urlCacher, result is not blocked");
                return ret;
            }
        } else {
            // On a cache miss, the remote service is asked at the server URL registered under
            // WtpKeys.serverUrlKey. Only a successful answer is cached, so failed lookups are
            // retried next time and return false.
            ret = UrlRemoteChecker.checkUrlRemote(cacheUrl, port, entry,
                    ((ServerUrlProvider) ObjectRegistry.get(WtpKeys.serverUrlKey)).getServerUrl());
            if (ret) {
                // The map keeps this same entry object, so any later change to entry, including by
                // markBlocked or a caller's reset, is also seen by future cache hits.
                this.cache.addUrl(cacheUrl, port, portOnUrl, entry);
                ret = this.blockResolver.markBlocked(entry);
                if (ret) {
                    AppLog.debug("in m_blockChecker, nBlockedType = " + entry.blockedType
                            + " nResType = " + entry.type + " nResScore = " + entry.score + " nResRisk = " + entry.risk);
                    return ret;
                }
            }
            AppLog.info("In m_blockChecker, result is not blocked");
            return ret;
        }
    }
}
