/*
 * Thread that reads an input stream to its end, one line at a time. When given a list, it adds the
 * value of each line that starts with "package:", ignoring case, to that list. Example: the line "
 * package:a.b.c " is trimmed and "a.b.c" is added. Lines with other text are logged at debug
 * level. The reader and the stream are both closed when reading stops.
 */
package com.pelsavio.tmmssuite.core.process;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.AppLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

class PackageListReader extends Thread {

    InputStream stream = null;

    List packages = null;

    PackageListReader(InputStream is) {
        this.stream = is;
    }

    PackageListReader(InputStream is, List list) {
        this.stream = is;
        packages = list;
    }

    @Override
    public void run() {

        String line;
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream));
        try {

            while ((line = reader.readLine()) != null) {

                // Without a list, lines are still read so that the stream is drained to its end.
                if (packages == null) {
                    continue;
                }

                if (!TextUtils.isEmpty(line)) {

                    String trimmed = line.trim();

                    if (trimmed.toLowerCase().startsWith("package:")) {

                        // Cuts at the first colon; any later colons stay in the stored value.
                        int idx = trimmed.indexOf(":");
                        packages.add(trimmed.substring(idx + 1));
                    } else {
                        AppLog.debug("not package info:" + line);
                    }
                }
            }

        } catch (Exception e) {

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ex) {

            }
        }
    }
}
