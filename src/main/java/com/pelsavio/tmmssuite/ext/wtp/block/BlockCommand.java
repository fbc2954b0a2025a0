/*
 * Shows a block page when a URL is stopped. execute reads the URL, its cache entry and the browser
 * flags, and logs the URL. It then resolves launcher components, and showBlockPage writes the page
 * through createBlockPage and opens it in the matching browser. Static fields keep the resolved
 * components and the latest flags across executions. Page assets are copied from the APK assets
 * into private files and, when external storage is mounted, into an external directory, so the
 * browser finds them beside the page.
 */
package com.pelsavio.tmmssuite.ext.wtp.block;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.BaseCommand;
import com.pelsavio.tmmssuite.core.sys.AppLog;
import com.pelsavio.tmmssuite.core.sys.ObjectRegistry;
import com.pelsavio.tmmssuite.ext.wtp.resource.BlockPageUrls;
import com.pelsavio.tmmssuite.ext.wtp.resource.BlockPages;
import com.pelsavio.tmmssuite.wtp.WtpKeys;
import com.pelsavio.tmmssuite.wtp.list.UrlLogger;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlCacheEntry;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlChecker;
import com.pelsavio.tmmssuite.wtp.web.BrowserHistoryCheck;
import com.pelsavio.tmmssuite.wtp.web.KindleBrowser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BlockCommand extends BaseCommand {
    /**
     * True from API 14 on, where the stock browser is opened with a search intent carrying the
     * page URL.
     */
    private static final boolean supportsSearchIntent = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
    /**
     * Order matters: element 0 is the page handed to the browser, and the last element is the
     * marker that ensureResources checks to decide whether every asset must be copied again.
     */
    private static final String[] resourceFiles = {
        "redirect.html",
        "block_pc.png",
        "block_wtp.png",
        "bg_w.png",
        "block.css",
        "blank.html",
        "separator.png",
        "line_content.png",
        "redirect.js",
        "banner_logo.png"
    };

    /**
     * Returns the first launcher entry of the package, falling back to its service info when it
     * has no activity info. Returns null for a null context, an empty package name or no match; an
     * empty result list also gives null because the loop never runs.
     */
    private static ComponentName findLauncher(Context context, String pkg) {
        if (context == null || pkg == null || pkg.length() == 0) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkg);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos == null) {
            AppLog.error(pkg+" has no launcher");
        } else {
            AppLog.debug(pkg+" has launcher: "+infos.size());
            for (ResolveInfo info : infos) {
                ComponentInfo componentInfo = info.activityInfo;
                if (componentInfo == null) {
                    componentInfo = info.serviceInfo;
                }
                AppLog.debug(pkg+" has launcher: "+componentInfo.name);
                return new ComponentName(pkg, componentInfo.name);
            }
        }

        return null;
    }

    private static ComponentName chromeComponent = null;
    private static ComponentName chromeBetaComponent = null;
    private static ComponentName browserComponent = null;
    private static boolean isChrome = false;
    private static boolean isChromeBeta = false;
    private static boolean isSamsungS4 = false;

    /**
     * Writes the HTML for the entry's blocked type to block.html and returns the path of
     * redirect.html in the same directory, or null when writing fails. Types 0 and 1 also pass the
     * category type and screen orientation, and type 0 the risk; types 2 and 3 pass only the URL.
     * An unknown type still writes an empty block.html.
     */
    @SuppressLint("WorldReadableFiles")
    private String createBlockPage(String url, UrlCacheEntry entry, Context context, boolean isFromChrome, boolean isFromSamsungS4) {
        FileOutputStream fos = null;
        String content = "";
        ensureResources(context);

        if (entry.blockedType == 0) {
            content = BlockPages.createWrsRiskPage(
                    context,
                    url,
                    entry.type,
                    entry.risk,
                    context.getResources().getConfiguration().orientation,
                    context.getPackageCodePath(),
                    true);
        } else if (entry.blockedType == 1){
            content = BlockPages.createPcCategoryPage(
                    context,
                    url,
                    entry.type,
                    context.getResources().getConfiguration().orientation,
                    context.getPackageCodePath(),
                    true);
        } else if (entry.blockedType == 2) {
            content = BlockPages.createWrsPage(
                    context,
                    url,
                    context.getPackageCodePath(),
                    true);
        } else if (entry.blockedType == 3) {
        	content = BlockPages.createPcPage(
                    context,
                    url,
                    context.getPackageCodePath(),
                    true);
        }  else {
            // bad case
            AppLog.error("Function blockPageCreate, unkown block type : " + entry.blockedType);
        }

        // decide whether the page is written to external storage
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	// Only this local copy of the flag changes, so showBlockPage still uses the caller's
        	// value to pick the browser and the intent action.
        	isFromChrome = false;
        } else {
        	AppLog.debug("External storage mounted");
        	// Kindle on API 14+ or a Samsung S4 also gets the external copy; e.g. Chrome false
        	// with Kindle installed on API 19 gives true.
        	isFromChrome = isFromChrome || (KindleBrowser.isKindleInstalled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        	isFromChrome = isFromChrome || isFromSamsungS4;
        }

	    try {
	        if(isFromChrome) {
	            fos = new FileOutputStream(new File(getBlockDirectory() + File.separator + "block.html"));
	        } else {
	            // World-readable mode lets a browser in another app read the private file.
	            fos = context.openFileOutput("block.html", Context.MODE_WORLD_READABLE);
	        }
	        fos.write(content.getBytes());
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return null;
	    } catch (IOException e) {
            e.printStackTrace();
            return null;
        }  finally {
	        if(fos != null) {
	            try {
	                fos.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }

        // Uses the same flag as the write above, so redirect.html is opened from the directory
        // where block.html now lies; e.g. the internal case gives filesDir plus /redirect.html.
        return isFromChrome ? (getBlockDirectory() + File.separator + resourceFiles[0]) : (getFilesDirPrefix(context) + resourceFiles[0]);
    }

    /**
     * Copies every listed asset; ensureResources also calls it when the marker file is missing.
     */
    public static void copyResources(Context context) {
        for(String file:resourceFiles) {
            copyResource(context, file, true);
        }
    }

    /**
     * Streams one asset in 1024-byte chunks to the private file and, when requested and storage is
     * mounted, to the external directory in the same pass. An IOException is only printed and can
     * leave partial copies; each stream that was opened is closed in finally.
     */
    @SuppressLint("WorldReadableFiles")
    private static void copyResource(Context context, String resource, boolean copyToSdcard) {
        FileOutputStream externalOut = null;
        FileOutputStream internalOut = null;
        InputStream in = null;
        boolean sdcardMounted = false;

        String state = Environment.getExternalStorageState();
        if(copyToSdcard && state.equals(Environment.MEDIA_MOUNTED)) {
            sdcardMounted = true;
        }

        try {
            in = context.getAssets().open(resource);
            internalOut = context.openFileOutput(resource, Context.MODE_WORLD_READABLE);
            if(sdcardMounted) {
                externalOut = new FileOutputStream(new File(getBlockDirectory() + File.separator + resource));
            }

            byte[] buffer = new byte[1024];
            for(int bytesRead = in.read(buffer, 0, buffer.length); bytesRead > 0; bytesRead = in.read(buffer, 0, buffer.length)) {
                internalOut.write(buffer, 0, bytesRead);
                if(externalOut != null) {
                    externalOut.write(buffer, 0, bytesRead);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(internalOut != null) {
                try {
                    internalOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(externalOut != null) {
                try {
                    externalOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Logs through the registry's application context rather than the context argument, with the
     * risk turned into a string.
     */
    private void logBlockedUrl(String url, UrlCacheEntry entry, Context context) {
        AppLog.debug("Log insert!");
        UrlLogger.logUrl(
                (Context)ObjectRegistry.get(AppKeys.appContextKey),
                entry.blockedType,
                url,
                entry.type,
                String.valueOf(entry.risk));
    }

    /**
     * Builds one browser intent and starts it, returning silently when url, entry or context is
     * null. The stock browser on API 14+ (neither Chrome nor S4) gets ACTION_SEARCH with the page
     * URL in the query extra; every other case gets ACTION_VIEW with the URL as data. The three
     * checks of that condition must stay identical.
     */
    private void showBlockPage(String url, String portOnUrl, UrlCacheEntry entry, Context context, boolean isFromChrome, boolean isFromChromeBeta, boolean isFromSamsungS4) {
        if (url == null || entry == null || context == null) {
            return;
        }

        AppLog.debug("in showBlockPage, isFromChrome: " + isFromChrome + ", wtpEntry: " + entry.toString());
        Intent intent = new Intent();
        if (supportsSearchIntent && !isFromChrome && !isFromSamsungS4) {
            intent.setAction(Intent.ACTION_SEARCH);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
        }
        // Starting an activity from a context that is not an activity requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!isFromChrome) {
            // launch stock browser
            intent.setComponent(browserComponent);
            // An S4 request opens the stock component but names the Samsung browser as application
            // id; otherwise no new tab is asked for.
            if(isFromSamsungS4) {
                intent.putExtra("com.android.browser.application_id", "com.sec.android.app.sbrowser");
            } else {
              intent.putExtra("create_new_tab", false); // restore browser
            }
        } else if (isFromChromeBeta){
            // Chrome Beta is chosen only when both the Chrome and Chrome Beta flags are set.
            intent.setComponent(chromeBetaComponent);
            intent.putExtra("com.android.browser.application_id", "com.chrome.beta");
        } else {
            intent.setComponent(chromeComponent);
            intent.putExtra("com.android.browser.application_id", "com.android.chrome");
        }

        // null when the block page could not be written
        String blockPage = createBlockPage(url, entry, context, isFromChrome, isFromSamsungS4);
        // When the page could not be written, the browser gets the fallback URL instead, through
        // the same extra or data slot.
        if(blockPage != null) {
            if (supportsSearchIntent && !isFromChrome && !isFromSamsungS4) {
                intent.putExtra(SearchManager.QUERY, "file://" + blockPage);
            } else {
                intent.setDataAndType(Uri.parse("file://" + blockPage), "text/html");
            }
        } else {
            if (supportsSearchIntent && !isFromChrome && !isFromSamsungS4) {
                intent.putExtra(SearchManager.QUERY, BlockPageUrls.fallbackUrl);
            } else {
                intent.setData(Uri.parse(BlockPageUrls.fallbackUrl));
            }
        }

        try {
            // A missing browser is ignored, so execute still reports success.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser to handle the intent
        }
    }

    /**
     * Creates the directory on first use; the result of mkdirs is not checked, so a later write
     * there throws FileNotFoundException if the directory could not be made.
     */
    private static String getBlockDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory()+File.separator+".tmms_files");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static void resolveChromeComponents(Context context) {
        // && binds tighter than ||, so both launchers are looked up again when the request is not
        // from Chrome, or when Chrome is unresolved and Chrome Beta is either not requested or
        // unresolved. E.g. Chrome true, Beta false and Chrome already found skips the lookup.
        if(!isChrome || (!isChromeBeta || chromeBetaComponent == null) && chromeComponent == null) {
            chromeComponent = findLauncher(context, "com.android.chrome");
            chromeBetaComponent = findLauncher(context, "com.chrome.beta");
        }
    }

    private String getFilesDirPrefix(Context context) {
        String filesDir = context.getFilesDir().getAbsolutePath();
        if(!filesDir.endsWith("/")) {
            filesDir += "/";
        }
        return filesDir;
    }

    private void ensureResources(Context context) {
        // A marker missing externally while storage is mounted, or missing privately
        // (openFileInput then throws FileNotFoundException), makes every asset be copied again;
        // other IOExceptions from close are only printed.
        try{
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(getBlockDirectory() + File.separator + resourceFiles[resourceFiles.length-1]);
                if(!file.exists()) {
                    throw new FileNotFoundException();
                }
            }
            context.openFileInput(resourceFiles[resourceFiles.length-1]).close();
        } catch (FileNotFoundException e){
            copyResources(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute() {
        // The three flag casts unbox Boolean, so each key must be set or a NullPointerException
        // follows.
        Context context = (Context)ObjectRegistry.get(AppKeys.appContextKey);

        String blockUrl = (String)get(WtpKeys.blockUrlKey);
        UrlCacheEntry wtpEntry = (UrlCacheEntry)get(WtpKeys.urlEntryKey);
        isChrome = (Boolean)get(WtpKeys.isChromeKey);
        isChromeBeta = (Boolean)get(WtpKeys.isChromeBetaKey);
        isSamsungS4 = (Boolean)get(WtpKeys.isSamsungS4Key);
        // Element 3 of the split URL is what gets logged and shown; element 2 is passed as
        // portOnUrl.
        String[] urlInfo = UrlChecker.splitUrl(blockUrl);

        logBlockedUrl(urlInfo[3], wtpEntry, context);
        // Refreshed on every run, before showBlockPage reads it for the stock browser intent.
        browserComponent = BrowserHistoryCheck.browserComponent;

        // resolve chrome components
        resolveChromeComponents(context);

        showBlockPage(urlInfo[3], urlInfo[2], wtpEntry, context, isChrome, isChromeBeta, isSamsungS4);

        // Types 0 and 2 count as WRS blocks; 1, 3 and any other value are logged as PC.
        if( (wtpEntry.blockedType == 0)|| (wtpEntry.blockedType == 2 )){
            AppLog.debug("url blocked by WRS: " + wtpEntry.blockedType);
        } else {
            AppLog.debug("url blocked by PC:" + wtpEntry.blockedType);
        }
        return true;
    }
}
